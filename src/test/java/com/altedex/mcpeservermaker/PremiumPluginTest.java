/*
 * Robolectric tests of the pages that sell and toggle premium plugins, reusing FeaturesTest's
 * static helpers. signInWith creates an account with a credit balance and, optionally, one
 * plugin's state before signIn, so the main screen loads them; state reads the backend's
 * pluginStates by enum ordinal. In these tests, state 0 goes with a plugin not yet bought, 2 with
 * bought and disabled, and 1 with enabled. buy confirms the price dialog and then calls reload,
 * because the page finishes after a purchase.
 */
package com.altedex.mcpeservermaker;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;

import backend.BackendStandIn;

import static com.altedex.mcpeservermaker.FeaturesTest.*;
import static com.altedex.mcpeservermaker.MainActivity.PremiumFeatures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremiumPluginTest extends AppTest {

    /** Each premium page's list label and the plugin it sells. */
    private static final String[] PREMIUM = {"Economy=ECONOMY", "World Edit=WORLDEDIT", "Land Protection=LAND_PROTECTION",
            "Unlimited World=UNLIMITED_WORLD", "Factions=FACTIONS", "Unban Items=UNBAN_ITEMS", "Always Spawn=ALWAYS_SPAWN",
            "Modify Ranks=MODIFY_RANKS", "Player Kits=PLAYER_KITS", "User Actions=USER_ACTIONS", "Admin Fun=ADMIN_FUN",
            "PVP Arena=PVP_ARENA", "Status Signs=STATUS_SIGN", "Item Display=ITEM_DISPLAY", "Lightning Strike=LIGHTNING_STRIKE",
            "VIP Slots=VIP_SLOTS", "Chat Filter=CHAT_FILTER", "Reset Mine=RESET_MINE", "More Commands=MORE_COMMANDS",
            "Kill Rate=KILL_RATE", "Basic HUD=BASIC_HUD", "I Control You=I_CONTROL_YOU", "Health Stats=HEALTH_STATS",
            "Slapper=SLAPPER", "Server Love=SERVER_LOVE", "Tap to Do=TAP2DO", "Chest Lock=CHEST_LOCKER", "Chest Shops=CHEST_SHOP",
            "Clear Lagg=CLEAR_LAGG", "AFK Kick=AFKKICK", "Inventory See=INVSEE", "Blood FX=BLOODFX", "Snowball Teleportation=SNOWBALL_PEARL"};

    private String email;
    private MainActivity main;

    private void signInWith(int credits, MainActivity.PremiumFeatures owned, int state) throws Exception {
        email = newUser(true);
        backend.account(email).credits = credits;
        // Only set when a plugin is given, before sign-in, so the main screen loads this state.
        if (owned != null)
            server(email).pluginStates[owned.ordinal()] = state;
        main = signIn(email);
    }

    private int state(MainActivity.PremiumFeatures feature) {
        return server(email).pluginStates[feature.ordinal()];
    }

    /**
     * Depth-first search of the view tree for a TextView whose text matches exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /** Buys the plugin on its page (confirming the price), then lets the main screen load again. */
    private void buy(String label, MainActivity.PremiumFeatures feature) throws Exception {
        Features page = open(main, label);
        assertEquals(str(R.string.purcha), ((ToggleButton) page.findViewById(R.id.toggleButton)).getTextOff());
        click(page, R.id.toggleButton);
        AlertDialog dialog = dialog();
        // The positive button shows the feature's cost, for example "Pay 500 Credits" when getCost
        // returns 500.
        assertEquals(label, "Pay " + feature.getCost() + " Credits", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm(null);
        // A bought plugin starts disabled, in state 2.
        assertEquals(label, 2, state(feature));
        assertTrue(page.isFinishing());
        reload(main);
    }

    @Test
    public void everyPremiumPageBuysAndEnablesItsPlugin() throws Exception {
        signInWith(100000, null, 0);
        // Running balance: each purchase subtracts the plugin's price from
        // BackendStandIn.PLUGIN_PRICES at its ordinal.
        int credits = 100000;
        for (String entry : PREMIUM) {
            String label = entry.split("=")[0];
            MainActivity.PremiumFeatures feature = MainActivity.PremiumFeatures.valueOf(entry.split("=")[1]);
            assertTrue(label, shows(open(main, label).getWindow().getDecorView(), str(R.string.notpurchased)));
            buy(label, feature);
            credits -= BackendStandIn.PLUGIN_PRICES[feature.ordinal()];
            assertEquals(label, credits, backend.account(email).credits);
            Features page = open(main, label);
            assertTrue(label, shows(page.getWindow().getDecorView(), str(R.string.purchased)));
            // Clicking the toggle on a bought page enables the plugin, giving state 1.
            click(page, R.id.toggleButton);
            assertEquals(label, 1, state(feature));
            assertEquals(label, "Enabled", ((ToggleButton) page.findViewById(R.id.toggleButton)).getText().toString());
            click(page, R.id.viewDesc);
            assertTrue(label, shadowOf(dialog()).getMessage().length() > 0);
            // Not every page has button6; where it exists, it opens a "vnd.youtube:" link.
            if (page.findViewById(R.id.button6) != null) {
                click(page, R.id.button6);
                assertTrue(label, shadowOf(page).getNextStartedActivity().getData().toString().startsWith("vnd.youtube:"));
            }
        }
    }

    @Test
    public void premiumPageDisablesItsPlugin() throws Exception {
        // Economy already enabled, so its page opens with the toggle checked.
        signInWith(500, ECONOMY, 1);
        Features page = open(main, "Economy");
        ToggleButton toggle = (ToggleButton) page.findViewById(R.id.toggleButton);
        assertTrue(toggle.isChecked());
        click(page, R.id.toggleButton);
        assertEquals(2, state(ECONOMY));
        assertEquals("Disabled", toggle.getText().toString());
        // The settings handed back record the disabled state 2.
        assertEquals(2, handedBack(page).premiumFeatures[ECONOMY.ordinal()].getState());
    }

    @Test
    public void buyingWithTooFewCreditsShowsNotEnough() throws Exception {
        signInWith(500, null, 0);
        click(open(main, "Economy"), R.id.toggleButton);
        // Confirming the price with 500 credits ends in the opz dialog, and both the state and the
        // balance stay unchanged.
        confirm(null);
        assertEquals(str(R.string.opz), title(dialog()));
        assertEquals(0, state(ECONOMY));
        assertEquals(500, backend.account(email).credits);
    }

    @Test
    public void statusSignsEnableIsRecordedInTheSettings() throws Exception {
        // Starts bought and disabled; the toggle enables it.
        signInWith(500, STATUS_SIGN, 2);
        Features page = open(main, "Status Signs");
        click(page, R.id.toggleButton);
        assertEquals(1, state(STATUS_SIGN));
        assertEquals(1, handedBack(page).premiumFeatures[STATUS_SIGN.ordinal()].getState());
    }

    @Test
    public void genericPluginPageBuysAndEnables() throws Exception {
        signInWith(10000, null, 0);
        Features page = open(main, "Custom Domain Plugin");
        // The page is titled "Custom Domain", and button6 only shows "Coming soon!".
        assertEquals("Custom Domain", text(page, R.id.forumURL));
        click(page, R.id.button6);
        assertEquals("Coming soon!", toast());
        click(page, R.id.viewDesc);
        assertEquals(str(R.string.custom_domain_desc), shadowOf(dialog()).getMessage().toString());
        buy("Custom Domain Plugin", CUSTOM_DOMAIN);
        page = open(main, "Custom Domain Plugin");
        assertEquals(str(R.string.purchased), text(page, R.id.textView14));
        click(page, R.id.toggleButton);
        assertEquals(1, state(CUSTOM_DOMAIN));
        assertEquals("Enabled", ((ToggleButton) page.findViewById(R.id.toggleButton)).getText().toString());
    }

    @Test
    public void voiceServerBuyEnableShowsDetailsAndDisable() throws Exception {
        signInWith(10000, null, 0);
        buy("Voice Server", VOICE_SERVER);
        Features page = open(main, "Voice Server");
        click(page, R.id.toggleButton);
        assertEquals(1, state(VOICE_SERVER));
        // Enabling the voice server closes the page, so the main screen is reloaded before the
        // details are read.
        assertTrue(page.isFinishing());
        reload(main);
        page = open(main, "Voice Server");
        BackendStandIn.Server s = server(email);
        assertEquals("Voice Server: voice.gamehost.example", text(page, R.id.descriptionText));
        assertEquals("Voice port: " + s.voicePort, text(page, R.id.textView11));
        assertEquals("Admin Username: SuperUser", text(page, R.id.textView13));
        assertEquals("Admin Password: " + s.voicePassword, text(page, R.id.textView12));
        // On this page the reset button turns the plugin off again, back to state 2.
        click(page, R.id.resetRconPasswordButton);
        assertEquals(2, state(VOICE_SERVER));
    }

    @Test
    public void serverForumBuyEnableShowsInstructionsAndDisable() throws Exception {
        signInWith(10000, null, 0);
        buy("Server Forum", SERVER_FORUM);
        Features page = open(main, "Server Forum");
        click(page, R.id.toggleButton);
        assertEquals(1, state(SERVER_FORUM));
        reload(main);
        page = open(main, "Server Forum");
        String instructions = text(page, R.id.descriptionText);
        // The instructions hold the forum address followed by a newline, and a "redis_" name built
        // from the server id.
        assertTrue(instructions.contains("http://forum." + BackendStandIn.HOST + "\n"));
        assertTrue(instructions.contains("redis_" + server(email).id + "."));
        click(page, R.id.resetRconPasswordButton);
        assertEquals(2, state(SERVER_FORUM));
    }

    @Test
    public void consoleBuyShowsRconDetailsAndResetsPassword() throws Exception {
        signInWith(10000, null, 0);
        buy("Console", RCON);
        Features page = open(main, "Console");
        BackendStandIn.Server s = server(email);
        String password = s.rconPassword;
        assertEquals("RCON IP: " + BackendStandIn.HOST, text(page, R.id.descriptionText));
        assertEquals("RCON Port: " + s.port, text(page, R.id.textView11));
        assertEquals("RCON Password: " + password, text(page, R.id.textView12));
        click(page, R.id.resetRconPasswordButton);
        // Resetting gives a new RCON password and closes the page.
        assertNotEquals(password, s.rconPassword);
        assertTrue(page.isFinishing());
        // On (state 1) the page keeps its toggle, which turns it off.
        s.pluginStates[RCON.ordinal()] = 1;
        reload(main);
        page = open(main, "Console");
        click(page, R.id.toggleButton);
        assertEquals(2, state(RCON));
    }
}
