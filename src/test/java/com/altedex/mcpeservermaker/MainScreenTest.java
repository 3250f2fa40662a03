/*
 * Robolectric tests of MainActivity after sign-in. They cover the server summary and the version
 * dialog; the buttons that rename, change game mode or map type, wake the server and play; the
 * page list and the settings each page hands back; the social links; and how
 * MinecraftUtil.addServer rewrites the game's server list file. Server state is arranged on the
 * backend account before signIn and read back after waitForRequests. Several tests call
 * refuseEverything and then check that HttpHelper.progress was dismissed. Files the tests write
 * are removed: serverList deletes the list first, and removeWorld runs after every test.
 */
package com.altedex.mcpeservermaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altedex.mcpeservermaker.net.HttpDispatcher;
import com.altedex.mcpeservermaker.net.HttpHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {
    private static final String GAME = "com.mojang.minecraftpe";

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BackendStandIn.Server server(String email) {
        return backend.account(email).server;
    }

    /** Opens the dialog behind a main screen button and picks an entry of its list. */
    private static void choose(MainActivity main, int button, int item) {
        main.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        waitForRequests();
    }

    private static File serverList() {
        // Reads the private path constant through ReflectionHelpers, creates its folders and
        // deletes any old file, so each test starts with no list.
        File file = new File((String) ReflectionHelpers.getStaticField(MinecraftUtil.class, "MINECRAFT_EXTERNAL_SERVERS_FILE"));
        file.getParentFile().mkdirs();
        file.delete();
        return file;
    }

    @Test
    public void showsTheServerAndTheVersionDialog() throws Exception {
        String email = newUser(true);
        // Set before sign-in so the credits line is formatted with 321.
        backend.account(email).credits = 321;
        MainActivity main = signIn(email);
        BackendStandIn.Server server = server(email);
        assertEquals("My Server", text(main, R.id.serverName));
        assertEquals(BackendStandIn.HOST + ":" + server.port, text(main, R.id.serverAddress));
        assertEquals(main.getString(R.string.onlineserbz), text(main, R.id.serverStatus));
        assertEquals(main.getString(R.string.yourcredits, 321), text(main, R.id.creditsText));
        assertEquals(main.getString(R.string.dailycost, backend.account(email).dailyUsage), text(main, R.id.dailyText));
        // Right after sign-in, the newest alert dialog is the version notice.
        AlertDialog version = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.latestup), shadowOf(version).getTitle().toString());
        assertEquals(main.getString(R.string.okaaaa), version.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void aUserWithoutAServerGetsOne() throws Exception {
        // Clearing the flag lets createServer send in this run even if an earlier test already
        // used it.
        ReflectionHelpers.setStaticField(HttpHelper.class, "alreadyCalled", false);
        String email = newUser(false);
        MainActivity main = signIn(email);
        assertNotNull(server(email));
        // Until the new server is loaded, the screen shows "No Server Found!".
        assertEquals("No Server Found!", text(main, R.id.serverName));
        // Advancing the main looper by three seconds runs the delayed reload that picks up the new
        // server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForRequests();
        assertEquals("My Server", text(main, R.id.serverName));
        assertEquals(BackendStandIn.HOST + ":" + server(email).port, text(main, R.id.serverAddress));
    }

    @Test
    public void reloadsWithoutAServerStopAfterFiveInARow() throws Exception {
        // createServer sends once per app run: a second account without a server keeps none
        ReflectionHelpers.setStaticField(HttpHelper.class, "alreadyCalled", true);
        MainActivity main = signIn(newUser(false));
        main.buttonHandler(); // as a second onResume does
        waitForRequests();
        // Requests sent so far, so the assertions below count only the timed reloads.
        int sent = SENT.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForRequests();
        assertEquals(sent + 1, SENT.get());
        // Ten more two-second steps add only three further requests, which shows the reloads stop
        // instead of repeating.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitForRequests();
        }
        // the second onResume's load was the second of the five
        assertEquals(sent + 4, SENT.get());
    }

    @Test
    public void renameChangesTheServerName() throws Exception {
        String email = newUser(true);
        MainActivity main = signIn(email);
        main.findViewById(R.id.renameButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Castle");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRequests();
        assertEquals("Castle", server(email).name);
        assertEquals("Castle", text(main, R.id.serverName));
        // From here on every request is refused; the progress dialog must still be dismissed.
        refuseEverything();
        main.findViewById(R.id.renameButton).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Keep");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRequests();
        assertFalse(HttpHelper.progress.isShowing());
    }

    @Test
    public void gameModeIsChanged() throws Exception {
        String email = newUser(true);
        choose(signIn(email), R.id.gamemodeButton, 1);
        assertEquals(1, server(email).gamemode);
    }

    @Test
    public void mapTypeIsChangedAndTheScreenReloads() throws Exception {
        String email = newUser(true);
        MainActivity main = signIn(email);
        // Changed on the backend only, so seeing it on screen after the choice proves the screen
        // reloaded.
        server(email).name = "Reloaded";
        choose(main, R.id.maptypeButton, 1);
        assertEquals(1, server(email).mapType);
        assertEquals(main.getString(R.string.successcha), ShadowToast.getTextOfLatestToast());
        assertEquals("Reloaded", text(main, R.id.serverName));
        // Clears earlier toasts so the last check looks only at the refused attempt.
        ShadowToast.reset();
        refuseEverything();
        choose(main, R.id.maptypeButton, 0);
        assertFalse(HttpHelper.progress.isShowing());
        assertFalse(ShadowToast.showedToast(main.getString(R.string.successcha)));
    }

    @Test
    public void wakeUpASleepingServer() throws Exception {
        String email = newUser(true);
        server(email).status = 2;
        MainActivity main = signIn(email);
        View wake = main.findViewById(R.id.wakeButton);
        // Status 2 shows the wake button.
        assertEquals(View.VISIBLE, wake.getVisibility());
        refuseEverything();
        wake.performClick();
        waitForRequests();
        // The refused request still dismisses the progress dialog; the URL is then restored for
        // the real attempt.
        assertFalse(HttpHelper.progress.isShowing());
        HttpDispatcher.BASE_URL = backend.url();
        wake.performClick();
        waitForRequests();
        assertEquals(1, server(email).status);
        assertEquals(main.getString(R.string.availshort), ShadowToast.getTextOfLatestToast());
        // Once status is 1, the wake button is hidden.
        assertEquals(View.GONE, wake.getVisibility());
    }

    @Test
    public void playAddsTheServerAndStartsTheGame() throws Exception {
        String email = newUser(true);
        MainActivity main = signIn(email);
        File list = serverList();
        main.findViewById(R.id.playButton).performClick();
        assertEquals(main.getString(R.string.nogame), ShadowToast.getTextOfLatestToast());
        // Without the game installed, play shows nogame and writes no server list.
        assertFalse(list.exists());

        // Registers the game's package with a launcher activity so the play button can find and
        // start it.
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        packages.installPackage(info);
        ComponentName game = new ComponentName(GAME, GAME + ".MainActivity");
        packages.addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(game, filter);
        main.findViewById(R.id.playButton).performClick();
        // Each line has the form index:name:host:port, and this server becomes entry 1.
        assertEquals("1:My Server:" + BackendStandIn.HOST + ":" + server(email).port, Files.readAllLines(list.toPath()).get(0));
        assertEquals(GAME, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * levelname.txt inside a "world" folder under MapSelect's maps folder.
     */
    private static final File WORLD = new File(MapSelect.MINECRAFT_MAPS_FOLDER + "world/levelname.txt");

    @After
    public void removeWorld() {
        // The file is deleted first because File.delete removes only an empty folder.
        WORLD.delete();
        WORLD.getParentFile().delete();
    }

    @Test
    public void everyPageHandsBackTheSettings() throws Exception {
        // A world, so that "Submit a Map" reaches its return button.
        WORLD.getParentFile().mkdirs();
        Files.write(WORLD.toPath(), "World".getBytes());
        MainActivity main = signIn(newUser(true));
        ListView list = (ListView) main.findViewById(R.id.pageList);
        Intent intent = null, result = null;
        // Opens each page in the list and checks that it hands back settings.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shadowOf(list).performItemClick(i);
            intent = shadowOf(main).getNextStartedActivityForResult().intent;
            // The started intent is only recorded, so the page is built from it here and taken
            // through its lifecycle with setup.
            Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            waitForRequests();
            View back = page.findViewById(R.id.returnButton);
            // Pages with no working return button are finished directly instead.
            if (back != null && back.hasOnClickListeners())
                back.performClick();
            else
                page.finish();
            assertTrue(page.isFinishing());
            result = shadowOf(page).getResultIntent();
            // The failure message is the list label of the page that handed back nothing.
            assertNotNull(list.getAdapter().getItem(i).toString(), result.getSerializableExtra("settings"));
        }
        MainActivity.resetDeployState();
        // The last page's result goes back to the main screen.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result);
        shadowOf(list).performItemClick(0);
        // The next page must receive that same SettingsPasser object.
        assertSame(result.getSerializableExtra("settings"), shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("settings"));
    }

    @Test
    public void socialPagesOpenTheirSites() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        opens(activity, MainActivity.getOpenFacebookIntent(activity), "facebook.com");
        opens(activity, MainActivity.getOpenTwitterIntent(activity), "twitter.com");
        opens(activity, MainActivity.getOpenYoutubeIntent(activity), "youtube.com");
        opens(activity, MainActivity.getForumIntent(activity), "forum.");
    }

    /**
     * getNextStartedActivity removes each intent as it reads it, so the calls must follow the
     * order in which the intents were started.
     */
    private static void opens(Activity activity, Intent sent, String host) {
        assertTrue(sent.filterEquals(shadowOf(activity).getNextStartedActivity()));
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The host must contain the given fragment; the data string is the failure message.
        assertTrue(sent.getDataString(), sent.getData().getHost().contains(host));
    }

    @Test
    public void addServerKeepsValidEntriesAndDropsRepeats() throws Exception {
        File list = serverList();
        // Seven lines: "too:few" has too few fields, and "x" and "port" are not numbers where
        // numbers are expected.
        Files.write(list.toPath(), Arrays.asList("1:Alpha:a.example:1", "2:Old:play.example.net:5", "too:few",
                "x:Bad:b.example:2", "3:Bad:c.example:port", "4:Gamma:d.example:4", "5:Copy:a.example:1"));
        // addServer returns true, and the three malformed lines do not appear in the rewritten
        // file.
        assertTrue(MinecraftUtil.instance.addServer("New", "play.example.net", 5));
        // Parsed: Alpha, Old, Gamma, Copy; Old has the new ip:port and Copy repeats Alpha's.
        assertEquals(Arrays.asList("5:New:play.example.net:5", "1:Alpha:a.example:1", "3:Gamma:d.example:4"), Files.readAllLines(list.toPath()));
    }
}
