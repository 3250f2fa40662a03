/*
 * Opens each Support page from a signed-in MainActivity by its title (rollback, repair, refer,
 * reboot, unban, password reset, map reset, FAQ, help, address, status) and checks the page's
 * toasts and dialogs together with the actions the backend recorded on the account's server. Tests
 * set backend state first (backups, status, credits, suspension) and then sign in or reload, so
 * the app reads that state on load. The helpers either press a button and wait, or press a
 * dialog's positive button and wait, so each assertion runs after the reply is handled.
 * HttpHelper.progress and its alreadyCalled flag are static and shared across pages, which is why
 * some tests reset them partway through.
 */
package com.altedex.mcpeservermaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.altedex.mcpeservermaker.net.HttpDispatcher;
import com.altedex.mcpeservermaker.net.HttpHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import backend.BackendStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SupportTest extends AppTest {

    /**
     * Looks up a string resource through the application context, so no activity is needed.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Waits after the click because most buttons send a request whose toast or dialog the test
     * reads next.
     */
    static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        waitForRequests();
    }

    static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Returns null when no toast has been shown, which some tests assert directly.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses the positive button of the latest dialog and waits for what it sends. */
    static AlertDialog confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRequests();
        return dialog;
    }

    /**
     * Clears HttpHelper's private static alreadyCalled by reflection, passing null as the target
     * because the field is static. Tests call it before each click that creates a server, so every
     * such click starts with the flag false.
     */
    static void allowServerCreation() throws Exception {
        Field field = HttpHelper.class.getDeclaredField("alreadyCalled");
        field.setAccessible(true);
        field.setBoolean(null, false);
    }

    @Test
    public void rollbackListsBackupsAndRestoresOne() throws Exception {
        String email = newUser(true);
        BackendStandIn.Server server = backend.account(email).server;
        // Each backup carries an id and a time in seconds, and 1600086400 is exactly one day
        // (86400 s) after 1600000000.
        server.backups.add(new BackendStandIn.Backup(7, 1600000000));
        server.backups.add(new BackendStandIn.Backup(9, 1600086400));
        Support page = open(signIn(email), "Rollback");
        ListView list = (ListView) page.findViewById(R.id.listView2);
        // The pattern names no locale or time zone, so it uses the JVM defaults, and the expected
        // strings are built the same way. Seconds are multiplied by 1000 to get milliseconds, so
        // 1600000000 becomes 1600000000000L.
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        assertEquals(format.format(new Date(1600000000000L)), list.getAdapter().getItem(0));
        assertEquals(format.format(new Date(1600086400000L)), list.getAdapter().getItem(1));
        // Item 1 is the backup with id 9, so confirming records "restore 9" and nothing else.
        shadowOf(list).performItemClick(1);
        assertEquals(str(R.string.revertnbacvl), shadowOf(confirm()).getTitle());
        assertEquals(str(R.string.werestored), toast());
        assertEquals(Collections.singletonList("restore 9"), server.actions);
    }

    @Test
    public void rollbackWithoutBackupsShowsTheToast() throws Exception {
        Support page = open(signIn(newUser(true)), "Rollback");
        // An empty list together with the nobackups toast shows that the page handled zero
        // backups.
        assertEquals(0, ((ListView) page.findViewById(R.id.listView2)).getAdapter().getCount());
        assertEquals(str(R.string.nobackups), toast());
    }

    @Test
    public void repairResetsDataOnlyWhenTheStatusAllows() throws Exception {
        String email = newUser(true);
        MainActivity main = signIn(email);
        // The first repair runs with the status newUser set up, and the backend records "reset
        // data" with no toast shown.
        click(open(main, "Repair"), R.id.repairButton);
        assertEquals(str(R.string.rusure), shadowOf(confirm()).getTitle());
        // the backend refuses (error toast) unless the server may be reset
        assertFalse(HttpHelper.progress.isShowing());
        assertNull(toast());
        assertEquals(Collections.singletonList("reset data"), backend.account(email).server.actions);
        // Stores status 2, then buttonHandler reloads MainActivity so the page sees the new
        // status.
        backend.account(email).server.status = 2;
        main.buttonHandler();
        waitForRequests();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(open(main, "Repair"), R.id.repairButton);
        assertEquals(str(R.string.notstate), toast());
        // The latest dialog is unchanged, so no confirmation was opened for this status.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void referShowsTheReferCode() throws Exception {
        String email = newUser(true);
        Support page = open(signIn(email), "Refer a Friend");
        assertEquals("Your Referral Code: " + backend.account(email).referCode, text(page, R.id.textView33));
    }

    @Test
    public void rebootAfterConfirmationBringsTheServerBack() throws Exception {
        String email = newUser(true);
        // Starts from status 6, and after confirming, the backend reports status 1 and the
        // plswaitdf toast appears.
        backend.account(email).server.status = 6;
        Support page = open(signIn(email), "Reboot");
        click(page, R.id.rebootButton);
        confirm();
        assertEquals(1, backend.account(email).server.status);
        assertEquals(str(R.string.plswaitdf), toast());
        // refused for a suspended server, after a MOTD change has cleared the shared dialog
        backend.account(email).server.status = 3;
        HttpHelper.progress = null;
        click(page, R.id.rebootButton);
        confirm();
        assertEquals("Your server is suspended, please unsuspend it first.", toast());
    }

    @Test
    public void unbanSendsThePlayerAndTheIp() throws Exception {
        String email = newUser(true);
        Support page = open(signIn(email), "Unban");
        HttpHelper.progress = null; // as a MOTD change leaves it
        // The description must include the backend host's /ip page.
        assertTrue(text(page, R.id.descriptionText).contains("http://" + BackendStandIn.HOST + "/ip"));
        type(page, R.id.editText7, "bob");
        click(page, R.id.button2);
        assertEquals("bob has been unbanned.", toast());
        // The player and the IP go through separate fields and buttons, and the backend records
        // both in click order.
        type(page, R.id.editText8, "203.0.113.9");
        click(page, R.id.button3);
        assertEquals("203.0.113.9 has been unbanned.", toast());
        assertEquals(Arrays.asList("unban player bob", "unban ip 203.0.113.9"), backend.account(email).server.actions);
    }

    @Test
    public void resetPassResetsThePlayersPassword() throws Exception {
        String email = newUser(true);
        Support page = open(signIn(email), "Reset Player Password");
        type(page, R.id.editText7, "bob");
        click(page, R.id.button2);
        // Exactly one action is recorded, naming the player typed into editText7.
        assertEquals(Collections.singletonList("reset password bob"), backend.account(email).server.actions);
        assertEquals("bob has had their password reset.", toast());
    }

    @Test
    public void resetMapOnlyAsksForConfirmation() throws Exception {
        String email = newUser(true);
        Support page = open(signIn(email), "Reset Map");
        click(page, R.id.rebootButton);
        // confirm() returns the dialog it pressed, so its title and closed state can be checked
        // afterwards.
        AlertDialog dialog = confirm();
        assertEquals("Are you sure?", shadowOf(dialog).getTitle());
        assertFalse(dialog.isShowing());
        // No toast appears and the page stays open: only the confirmation runs.
        assertNull(toast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void faqShowsQuestionsAndAnswersFromTheBackend() throws Exception {
        Support page = open(signIn(newUser(true)), "FAQ");
        ExpandableListView list = (ExpandableListView) page.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The four groups come from the backend's FAQ data, and the first question is checked by
        // its text.
        assertEquals(4, adapter.getGroupCount());
        assertEquals("How do I join my server?", ((TextView) adapter.getGroupView(0, false, null, list)).getText().toString());
        // A click at flat position 0 targets group 0 and expands it, so its first child answer can
        // be read.
        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));
        assertTrue(((TextView) adapter.getChildView(0, 0, true, null, list)).getText().toString().startsWith("In Minecraft PE open Play"));
    }

    @Test
    public void helpButtonsOpenThePagesAndTheMail() throws Exception {
        Support page = open(signIn(newUser(true)), "Help");
        int[] buttons = {R.id.facebookbutton, R.id.twitterbutton};
        String[] urls = {"https://www.facebook.com/servermaker", "https://twitter.com/servermaker"};
        // Parallel arrays pair each button with the URL its ACTION_VIEW intent must carry.
        for (int i = 0; i < buttons.length; i++) {
            click(page, buttons[i]);
            Intent view = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
        click(page, R.id.emailButton);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in the chooser's EXTRA_INTENT and must address only the
        // single support recipient.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void dataShowsAddressAndPort() throws Exception {
        String email = newUser(true);
        Support page = open(signIn(email), "Server Address");
        BackendStandIn.Server server = backend.account(email).server;
        // Both lines read the ip and the port from the same backend server record.
        assertEquals("Server Address: " + server.ip, text(page, R.id.descriptionText));
        assertEquals("Port: " + server.port, text(page, R.id.textView11));
    }

    /** Gives the server this status, reloads the main screen and opens the status page, whose list explains the status. */
    private static Support status(MainActivity main, String email, int status) throws Exception {
        backend.account(email).server.status = status;
        main.buttonHandler();
        waitForRequests();
        Support page = open(main, "Server Status");
        ExpandableListAdapter adapter = ((ExpandableListView) page.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        // The group label must equal MainActivity.getStatusCode for the same status, so the page
        // and the main screen use the same wording.
        assertEquals(MainActivity.getStatusCode(status, page), adapter.getGroup(0));
        return page;
    }

    @Test
    public void statusButtonActsPerStatus() throws Exception {
        String email = newUser(true);
        MainActivity main = signIn(email);
        // Statuses 0, 1 and 5 only show a toast, paired by index: 0 gives donotserb, 1 gives
        // serbon and 5 gives stillreboot.
        int[] statuses = {0, 1, 5};
        int[] toasts = {R.string.donotserb, R.string.serbon, R.string.stillreboot};
        for (int i = 0; i < statuses.length; i++) {
            click(status(main, email, statuses[i]), R.id.button);
            assertEquals(str(toasts[i]), toast());
        }
        // wake, unsuspend (the credits cover a day), reboot
        for (int s : new int[]{2, 3, 6}) {
            Support page = status(main, email, s);
            // For status 3 the button must read unsuspendbut while the account still has its
            // credits.
            if (s == 3)
                assertEquals(str(R.string.unsuspendbut), ((Button) page.findViewById(R.id.button)).getText().toString());
            click(page, R.id.button);
            // Each of 2, 3 and 6 must end with the backend status at 1.
            assertEquals(1, backend.account(email).server.status);
        }
        // a refused unsuspend or recreate closes its progress dialog
        for (int s : new int[]{3, 4}) {
            Support page = status(main, email, s);
            // The refusal is set up after status(), so the reload still reached the backend, and
            // allowServerCreation ensures the earlier flag does not decide the click.
            refuseEverything();
            allowServerCreation();
            click(page, R.id.button);
            assertFalse(HttpHelper.progress.isShowing());
            // Points BASE_URL back at backend.url() so the next pass's reload reaches the backend
            // again.
            HttpDispatcher.BASE_URL = backend.url();
        }
    }

    @Test
    public void statusCreditRuleGuardsUnsuspendAndRecreate() throws Exception {
        String email = newUser(true);
        BackendStandIn.Account account = backend.account(email);
        MainActivity main = signIn(email);
        // With zero credits the status 3 button reads suspended instead of unsuspendbut, and
        // clicking it only shows moremoolahpls while the status stays 3.
        account.credits = 0;
        Support page = status(main, email, 3);
        assertEquals(str(R.string.suspended), ((Button) page.findViewById(R.id.button)).getText().toString());
        click(page, R.id.button);
        assertEquals(str(R.string.moremoolahpls), toast());
        assertEquals(3, account.server.status);
        // Restores the credits so the creation passes are not refused for lack of credit.
        account.credits = BackendStandIn.STARTING_CREDITS;
        // a removed server, then a suspended account, get a fresh server
        for (int suspended = 0; suspended < 2; suspended++) {
            account.suspended = suspended;
            int oldId = account.server.id;
            // Pass 0 uses status 4 with suspended 0, and pass 1 uses status 1 with suspended 1,
            // where the button reads makebaby.
            page = status(main, email, suspended == 0 ? 4 : 1);
            if (suspended == 1)
                assertEquals(str(R.string.makebaby), ((Button) page.findViewById(R.id.button)).getText().toString());
            allowServerCreation();
            click(page, R.id.button);
            // A different server id, status 1 and a finishing page together show that a new server
            // replaced the old one.
            assertNotEquals(oldId, account.server.id);
            assertEquals(1, account.server.status);
            assertTrue(page.isFinishing());
        }
    }
}
