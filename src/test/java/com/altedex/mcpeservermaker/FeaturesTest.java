/*
 * Robolectric tests that drive the Features pages opened from the signed-in main screen, and after
 * each action check both the widgets and the backend's server record. The helpers click and
 * confirm press a view or a dialog's positive button and then call waitForRequests, so every
 * assertion sees the backend after the request has been answered. The helpers dialog, title and
 * toast read the newest dialog or toast. Tests change the backend's server fields directly, then
 * call reload so the main screen loads them again before the next page is opened.
 */
package com.altedex.mcpeservermaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.altedex.mcpeservermaker.net.HttpDispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendStandIn;

import static com.altedex.mcpeservermaker.MainActivity.PremiumFeatures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeaturesTest extends AppTest {

    /**
     * Resolves a string resource against the running application, so assertions compare against
     * the same text the app shows.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The account's live server object: tests write its fields to arrange state and read them back
     * to check what a request changed.
     */
    static BackendStandIn.Server server(String email) {
        return backend.account(email).server;
    }

    static void click(Activity page, int id) {
        // Waiting after the click lets the request the click sent be answered before the caller
        // asserts anything.
        page.findViewById(id).performClick();
        waitForRequests();
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /** Types into the latest dialog's EditText (when given) and presses its positive button. */
    static void confirm(String input) {
        // A null input leaves the dialog's view untouched; this is used for dialogs that only ask
        // for a yes.
        AlertDialog dialog = dialog();
        if (input != null)
            ((EditText) shadowOf(dialog).getView()).setText(input);
        // The cast above assumes the dialog's custom view is itself the EditText.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRequests();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses the return button and gives the settings the page hands back. */
    static SettingsPasser handedBack(Activity page) {
        click(page, R.id.returnButton);
        // Gives null when the page put no "settings" extra in its result.
        return (SettingsPasser) shadowOf(page).getResultIntent().getSerializableExtra("settings");
    }

    /** The main screen loads the server again, as on its return from a page. */
    static void reload(MainActivity main) {
        // Calls buttonHandler directly instead of cycling the activity through its lifecycle.
        main.buttonHandler();
        waitForRequests();
    }

    @Test
    public void adminsLoadAddRemoveAndView() throws Exception {
        String email = newUser(true);
        MainActivity main = signIn(email);
        // Seeded before the page opens, so the page starts with steve as an op and alex
        // whitelisted.
        server(email).ops.add("steve");
        server(email).whitelisted.add("alex");
        Features page = open(main, "Admins/OPs");
        click(page, R.id.addButton);
        confirm("Notch");
        // "Notch" is stored as "notch": the name is lowercased before it reaches the backend.
        assertEquals(Arrays.asList("steve", "notch"), server(email).ops);
        assertEquals("Notch " + str(R.string.isaop), toast());
        // Mistake: the same op again is refused locally, nothing is sent.
        server(email).ops.remove("notch");
        click(page, R.id.addButton);
        confirm("notch");
        assertEquals(str(R.string.alreadyop), toast());
        assertFalse(server(email).ops.contains("notch"));
        click(page, R.id.deleteButton);
        // "Steve" removes the stored "steve", so the match ignores case.
        confirm("Steve");
        assertTrue(server(email).ops.isEmpty());
        click(page, R.id.viewButton);
        assertEquals("notch", shadowOf(dialog()).getMessage().toString());
        SettingsPasser settings = handedBack(page);
        // The page's own list still holds notch, so the settings it hands back list it even though
        // the backend's ops are now empty.
        assertEquals(Arrays.asList("notch"), settings.admins);
        assertEquals(Arrays.asList("alex"), settings.whitelistedPlayers);
    }

    @Test
    public void whitelistToggleAddRemoveAndView() throws Exception {
        String email = newUser(true);
        Features page = open(signIn(email), "Whitelist");
        // Dialog count before the click, so the check after it proves that adding showed no dialog
        // while the whitelist was off.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        click(page, R.id.addButton);
        assertEquals(str(R.string.turnwhitelist), toast());
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
        // Turning the whitelist on is what lets the next add open its name dialog.
        click(page, R.id.toggleButton);
        assertTrue(server(email).whitelist);
        click(page, R.id.addButton);
        confirm("Alex");
        click(page, R.id.addButton);
        confirm("bob");
        assertEquals(Arrays.asList("alex", "bob"), server(email).whitelisted);
        click(page, R.id.deleteButton);
        // "ALEX" removes "alex", leaving only "bob".
        confirm("ALEX");
        assertEquals(Arrays.asList("bob"), server(email).whitelisted);
        click(page, R.id.viewPlayers);
        assertEquals("bob", shadowOf(dialog()).getMessage().toString());
        assertTrue(handedBack(page).whitelist);
    }

    /**
     * The order matters to isOn: the first four labels map to server booleans and the rest map to
     * plugin states.
     */
    private static final String[] TOGGLES = {"PVP", "Always Day", "User Login", "Spawn Protection", "Donate Message", "Warps", "Nether", "Redstone", "Mobs", "Weather"};

    /**
     * Below index 4 it reads a boolean flag; otherwise it checks for plugin state 1. For example,
     * toggle 5 ("Warps") gives plugins[1], which is WARPS, and tests pluginStates[WARPS.ordinal()]
     * == 1.
     */
    private static boolean isOn(BackendStandIn.Server s, int toggle) {
        boolean[] flags = {s.pvp, s.alwaysDay, s.userLogin, s.spawnProtection};
        MainActivity.PremiumFeatures[] plugins = {DONATEMESSAGE, WARPS, NETHER, REDSTONE, MOBS, WEATHER};
        return toggle < 4 ? flags[toggle] : s.pluginStates[plugins[toggle - 4].ordinal()] == 1;
    }

    @Test
    public void plainTogglesFlipTheirSetting() throws Exception {
        String email = newUser(true);
        MainActivity main = signIn(email);
        for (int i = 0; i < TOGGLES.length; i++) {
            Features page = open(main, TOGGLES[i]);
            boolean was = isOn(server(email), i);
            // The spawn protection page also takes a radius: 24 is typed and sent with button4
            // before the toggle is used.
            if (TOGGLES[i].equals("Spawn Protection")) {
                ((EditText) page.findViewById(R.id.editText9)).setText("24");
                click(page, R.id.button4);
                assertEquals(24, server(email).spawnRadius);
            }
            ToggleButton toggle = (ToggleButton) page.findViewById(R.id.toggleButton);
            // The toggle must open showing the server's current state, labelled with the page name
            // on failure.
            assertEquals(TOGGLES[i], was, toggle.isChecked());
            click(page, R.id.toggleButton);
            assertEquals(TOGGLES[i], !was, isOn(server(email), i));
            assertEquals(!was, toggle.isChecked());
            // After the flip, the label reads "Enabled" when the setting was off before and
            // "Disabled" when it was on.
            assertEquals(was ? "Disabled" : "Enabled", toggle.getText().toString());
        }
    }

    @Test
    public void secondClickWithinASecondSendsNothing() throws Exception {
        String email = newUser(true);
        Features page = open(signIn(email), "PVP");
        // Baseline count, so the check below can see how many progress dialogs the two clicks
        // opened.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        // Both clicks run back to back, before any waiting, so the second one arrives while the
        // first is still pending.
        page.findViewById(R.id.toggleButton).performClick();
        page.findViewById(R.id.toggleButton).performClick();
        waitForRequests();
        // One progress dialog: only the first click sent a request.
        assertEquals(dialogs + 1, ShadowAlertDialog.getShownDialogs().size());
        // The single request that went out leaves pvp false and the toggle unchecked.
        assertFalse(server(email).pvp);
        assertFalse(((ToggleButton) page.findViewById(R.id.toggleButton)).isChecked());
    }

    @Test
    public void customRanksChecksCreditsOnlyWhenTurningOn() throws Exception {
        String email = newUser(true);
        // Set before sign-in so the main screen loads a zero balance.
        backend.account(email).credits = 0;
        MainActivity main = signIn(email);
        Features page = open(main, "Custom Ranks");
        click(page, R.id.toggleButton);
        assertEquals(str(R.string.notenough), title(dialog()));
        // A refused toggle must fall back to unchecked and leave customRanks unchanged on the
        // server.
        assertFalse(((ToggleButton) page.findViewById(R.id.toggleButton)).isChecked());
        assertFalse(server(email).customRanks);
        // Turning it off needs no credits.
        server(email).customRanks = true;
        // Reload so the reopened page shows custom ranks as on.
        reload(main);
        click(open(main, "Custom Ranks"), R.id.toggleButton);
        assertFalse(server(email).customRanks);
        // The newest dialog here is some other dialog, not the not-enough-credits one.
        assertFalse(title(dialog()).equals(str(R.string.notenough)));
        // With 500 credits and a reload, turning it on goes through.
        backend.account(email).credits = 500;
        reload(main);
        click(open(main, "Custom Ranks"), R.id.toggleButton);
        assertTrue(server(email).customRanks);
    }

    @Test
    public void togglesRefusedWhileServerRemovedOrAsleep() throws Exception {
        String email = newUser(true);
        // Status 4 makes the toggle show the newserb toast.
        server(email).status = 4;
        MainActivity main = signIn(email);
        click(open(main, "PVP"), R.id.toggleButton);
        assertEquals(str(R.string.newserb), toast());
        // Status 2 makes it show the wakez toast instead.
        server(email).status = 2;
        reload(main);
        click(open(main, "PVP"), R.id.toggleButton);
        assertEquals(str(R.string.wakez), toast());
        // pvp is still true, so neither refused click changed it.
        assertTrue(server(email).pvp);
    }

    @Test
    public void versionListsAndSetsOne() throws Exception {
        String email = newUser(true);
        Features page = open(signIn(email), "Version");
        RadioGroup group = (RadioGroup) page.findViewById(R.id.radioGroup);
        // One radio button per entry in BackendStandIn.VERSIONS, in the same order.
        assertEquals(BackendStandIn.VERSIONS.length, group.getChildCount());
        RadioButton second = (RadioButton) group.getChildAt(1);
        assertEquals(BackendStandIn.VERSIONS[1], second.getText().toString());
        // The first version is the one checked when the page loads.
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        second.performClick();
        waitForRequests();
        // Picking the second button sends "1.1.0", updates the heading and unchecks the first
        // button.
        assertEquals("1.1.0", server(email).version);
        assertEquals("Current Version: 1.1.0", text(page, R.id.textView35));
        assertFalse(((RadioButton) group.getChildAt(0)).isChecked());
    }

    @Test
    public void recentDonatorsListedOrEmptyMessage() throws Exception {
        String email = newUser(true);
        MainActivity main = signIn(email);
        Features page = open(main, "Recent Donators");
        ListView list = (ListView) page.findViewById(R.id.listView4);
        // With no donations, the list holds a single message row.
        assertEquals("There are currently no recent donators that can be found.", list.getAdapter().getItem(0));
        server(email).donations.add(new BackendStandIn.Donation("bob", 50));
        server(email).donations.add(new BackendStandIn.Donation("eve", 7));
        // the answer arrives before the main thread next lays the list out
        list = (ListView) Robolectric.buildActivity(Features.class, page.getIntent()).create().get().findViewById(R.id.listView4);
        // Lets the fresh page's reply arrive first; the layout call then fills the list from it.
        waitForAnswers();
        list.layout(0, 0, 480, 800);
        waitForRequests();
        assertEquals(2, list.getAdapter().getCount());
        // Rows follow the order the donations were added, each formatted as "<name> has donated
        // <n> credits.".
        assertEquals("bob has donated 50 credits.", list.getAdapter().getItem(0));
        assertEquals("eve has donated 7 credits.", list.getAdapter().getItem(1));
    }

    @Test
    public void changePasswordNeedsEightCharacters() throws Exception {
        String email = newUser(true);
        Features page = open(signIn(email), "Change Password");
        EditText field = (EditText) page.findViewById(R.id.editText7);
        // "short12" is seven characters, one short of the eight required, so it is refused and the
        // password stays PASSWORD.
        field.setText("short12");
        click(page, R.id.button2);
        assertEquals("Your new password needs to be atleast 8 characters long!", toast());
        assertEquals(PASSWORD, backend.account(email).password);
        // "newsecret8" is ten characters and is accepted.
        field.setText("newsecret8");
        click(page, R.id.button2);
        assertEquals("newsecret8", backend.account(email).password);
        assertTrue(toast().startsWith("Succesfully changed"));
    }

    /**
     * Types the name into the domain field and presses apply.
     */
    private static void applyDomain(Features page, String name) {
        ((EditText) page.findViewById(R.id.domainInputField)).setText(name);
        click(page, R.id.applyButton);
    }

    @Test
    public void domainsRefuseShortAndBannedNames() throws Exception {
        String email = newUser(true);
        MainActivity main = signIn(email);
        Features page = open(main, "Real Domain");
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        // "abc" is refused before any confirm dialog opens, which the unchanged dialog count
        // shows.
        applyDomain(page, "abc");
        assertEquals(str(R.string.charlength), toast());
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
        applyDomain(page, "MySexServer");
        // Presses the confirm dialog's positive button, which sends the name.
        confirm(null);
        assertEquals(str(R.string.unavaildom), toast());
        // The refused name leaves realDomain unset.
        assertEquals(null, server(email).realDomain);
        applyDomain(page, "myserver");
        confirm(null);
        assertEquals("myserver", server(email).realDomain);
        // An accepted real domain closes the page.
        assertTrue(page.isFinishing());
        page = open(main, "Custom Domain");
        // The custom domain page refuses the same name in lower case.
        applyDomain(page, "mysexserver");
        confirm(null);
        assertEquals(str(R.string.unavaildom), toast());
        applyDomain(page, "CoolCraft");
        confirm(null);
        // The custom domain is stored with its case kept.
        assertEquals("CoolCraft", server(email).domain);
        assertEquals(str(R.string.domainset), toast());
    }

    @Test
    public void worldsAndSlotsChosenFromTheList() throws Exception {
        String email = newUser(true);
        MainActivity main = signIn(email);
        click(open(main, "Worlds"), R.id.button7);
        // List item 2 gives 3 worlds.
        shadowOf(dialog()).clickOnItem(2);
        waitForRequests();
        assertEquals(3, server(email).worlds);
        assertEquals("Succesfully updated to 3 worlds.", toast());
        click(open(main, "Slots"), R.id.button7);
        // List item 4 gives 25 slots.
        shadowOf(dialog()).clickOnItem(4);
        waitForRequests();
        assertEquals(25, server(email).slots);
        assertEquals("Succesfully updated to 25 slots.", toast());
        // With every request refused, picking an item must end with the progress dialog dismissed.
        for (String label : new String[]{"Worlds", "Slots"}) {
            Features page = open(main, label);
            refuseEverything();
            click(page, R.id.button7);
            shadowOf(dialog()).clickOnItem(1);
            waitForRequests();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Sets the dispatcher back to the backend's url so the next label's page reaches it.
            HttpDispatcher.BASE_URL = backend.url();
        }
    }

    @Test
    public void motdSetAndColourCodes() throws Exception {
        String email = newUser(true);
        Features page = open(signIn(email), "MOTD");
        EditText field = (EditText) page.findViewById(R.id.editText7);
        // The field starts with the server's current MOTD.
        assertEquals("Server made with gamehost.example", field.getText().toString());
        // Mixes a newline, a "#a" colour code, "&", "%" and an accented letter; all of them must
        // arrive on the server unchanged.
        field.setText("Welcome!\n#aFish & Chips = 100% Café");
        click(page, R.id.button2);
        assertEquals("Welcome!\n#aFish & Chips = 100% Café", server(email).motd);
        assertEquals("Your MOTD has been set.", toast());
        click(page, R.id.button5);
        String codes = shadowOf(dialog()).getMessage().toString();
        // The colour-code help runs from "#0 - Black" through to "#k - Random".
        assertTrue(codes.contains("\n#0 - Black\n#1 - Blue") && codes.endsWith("#k - Random"));
    }

    @Test
    public void languageSetFromTheList() throws Exception {
        String email = newUser(true);
        Features page = open(signIn(email), "Language");
        // Item 2 opens a confirmation whose message ends with "Deutsch"; confirming stores the
        // code "deu".
        shadowOf((ListView) page.findViewById(R.id.listView3)).performItemClick(2);
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("Deutsch"));
        confirm(null);
        assertEquals("deu", server(email).language);
        assertEquals(str(R.string.modified), toast());
    }

    @Test
    public void importAMapOpensMapSelect() throws Exception {
        String email = newUser(true);
        Features page = open(signIn(email), "Import a Map");
        click(page, R.id.importButton);
        // The import button starts MapSelect with page "import" and settings that carry this
        // server's id.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(MapSelect.class.getName(), intent.getComponent().getClassName());
        assertEquals("import", intent.getStringExtra("page"));
        assertEquals(server(email).id, ((SettingsPasser) intent.getSerializableExtra("settings")).serverId);
    }
}
