/*
 * Shows the signed-in user's server and leads to every page that changes it. Each resume calls
 * buttonHandler, which loads the server info from the backend, copies it into static fields,
 * PremiumFeatures and a SettingsPasser held in a static field, then redraws the screen. A user
 * whose status is 0 has a server created, and the load is repeated a few times. Most buttons and
 * the page list act on that SettingsPasser and do nothing while it is null. A page opened from the
 * list gets the SettingsPasser, and its result can hand back a changed copy, which stands until
 * the reload in onResume replaces it.
 */
package com.altedex.mcpeservermaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altedex.mcpeservermaker.net.APIException;
import com.altedex.mcpeservermaker.net.HttpCallback;
import com.altedex.mcpeservermaker.net.HttpDispatcher;
import com.altedex.mcpeservermaker.net.HttpHelper;
import com.crashlytics.android.Crashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen that sign-in opens: the user's server as the backend reports it, the actions on
 * it, and the list of every settings, support, credits and map page. Each return to this screen
 * loads the server again.
 */
public class MainActivity extends AppCompatActivity {

    public static boolean DEBUG_ON = false;
    /**
     * These are static so other pages can read them without this activity; buttonHandler
     * overwrites the ones it reads on each load.
     */
    public static int userCredits;
    public static int dailyCredits;
    public static boolean locked;
    /**
     * True when the backend's map_type is 0, and false for any other value.
     */
    public static boolean mapType;
    public static String motd;
    public static long lastRebootRequest;
    public static String RCON_PASS;

    /**
     * Plugins the user can buy. The ordinal is the featureId the backend knows them by. State 0 is
     * not bought, 1 bought and on, 2 bought and off; states and prices come with the server info.
     */
    public enum PremiumFeatures {
        /**
         * Declaration order matters: buttonHandler sets the i-th constant from the i-th entry of
         * the backend's plugins array, so inserting or reordering constants shifts every later
         * feature's state and cost.
         */
        ADMIN_FUN, ALWAYS_SPAWN, ECONOMY, FACTIONS, LAND_PROTECTION, MODIFY_RANKS, PLAYER_KITS,
        USER_ACTIONS, WORLDEDIT, UNLIMITED_WORLD, UNBAN_ITEMS, MOBS, NETHER, REDSTONE, WEATHER,
        SLAPPER, WARPS, CUSTOM_DOMAIN, ITEM_DISPLAY, STATUS_SIGN, PVP_ARENA, RCON, DONATEMESSAGE,
        LIGHTNING_STRIKE, VIP_SLOTS, CHAT_FILTER, RESET_MINE, MORE_COMMANDS, KILL_RATE, BASIC_HUD,
        I_CONTROL_YOU, HEALTH_STATS, VOICE_SERVER, SERVER_FORUM, SERVER_LOVE, TAP2DO, CHEST_LOCKER,
        CHEST_SHOP, CLEAR_LAGG, AFKKICK, INVSEE, BLOODFX, SNOWBALL_PEARL;

        /**
         * Held by the enum constants themselves, so these values are shared app-wide and keep the
         * last load's numbers until they are overwritten.
         */
        private int state;
        private int cost;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getCost() {
            return cost;
        }

        public void setCost(int cost) {
            this.cost = cost;
        }
    }

    /**
     * Status labels by status code; 8 shares the label of 7, as on Support's status page.
     */
    private static final int[] STATUS_LABELS = {R.string.noserbz, R.string.onlineserbz, R.string.sleepzing, R.string.suspended,
            R.string.removedserba, R.string.rebootz, R.string.failztoboot, R.string.taking_backup, R.string.taking_backup};

    /**
     * Every page of the list: its label, the activity that shows it and its "page" extra.
     */
    private static final Object[][] PAGES = {
            {"Server Address", Support.class, "data"},
            {"Server Status", Support.class, "status"},
            {"Get Credits", GetCredits.class, null},
            {"Admins/OPs", Features.class, "admins"},
            {"Whitelist", Features.class, "whitelistedplayers"},
            {"PVP", Features.class, "pvp"},
            {"Always Day", Features.class, "alwaysday"},
            {"User Login", Features.class, "userlogin"},
            {"Spawn Protection", Features.class, "spawnprotection"},
            {"Custom Ranks", Features.class, "customranks"},
            {"Donate Message", Features.class, "donate"},
            {"Warps", Features.class, "warps"},
            {"Nether", Features.class, "nether"},
            {"Redstone", Features.class, "redstone"},
            {"Mobs", Features.class, "mobs"},
            {"Weather", Features.class, "weather"},
            {"Economy", Features.class, "economy"},
            {"World Edit", Features.class, "worldedit"},
            {"Land Protection", Features.class, "landprotection"},
            {"Unlimited World", Features.class, "unlimitedworld"},
            {"Factions", Features.class, "factions"},
            {"Unban Items", Features.class, "unbanitems"},
            {"Always Spawn", Features.class, "alwaysspawn"},
            {"Modify Ranks", Features.class, "modifyranks"},
            {"Player Kits", Features.class, "playerkits"},
            {"User Actions", Features.class, "useractions"},
            {"Admin Fun", Features.class, "adminfun"},
            {"PVP Arena", Features.class, "pvparena"},
            {"Status Signs", Features.class, "statussign"},
            {"Item Display", Features.class, "itemdisplay"},
            {"Lightning Strike", Features.class, "lightningstrike"},
            {"VIP Slots", Features.class, "vipslots"},
            {"Chat Filter", Features.class, "chatfilter"},
            {"Reset Mine", Features.class, "minereset"},
            {"More Commands", Features.class, "morecommands"},
            {"Kill Rate", Features.class, "killrate"},
            {"Basic HUD", Features.class, "basichud"},
            {"I Control You", Features.class, "controlyou"},
            {"Health Stats", Features.class, "healthstats"},
            {"Slapper", Features.class, "slapper"},
            {"Server Love", Features.class, "server_love"},
            {"Tap to Do", Features.class, "tap_to_do"},
            {"Chest Lock", Features.class, "chest_lock"},
            {"Chest Shops", Features.class, "chest_shops"},
            {"Clear Lagg", Features.class, "clear_lagg"},
            {"AFK Kick", Features.class, "afk_kick"},
            {"Inventory See", Features.class, "inventory_see"},
            {"Blood FX", Features.class, "blood_fx"},
            {"Snowball Teleportation", Features.class, "snowball_tele"},
            {"Custom Domain Plugin", Features.class, "custom_domain"},
            {"Voice Server", Features.class, "voice"},
            {"Server Forum", Features.class, "serverforum"},
            {"Console", Features.class, "console"},
            {"Version", Features.class, "version"},
            {"Recent Donators", Features.class, "recentdonars"},
            {"Change Password", Features.class, "change_password"},
            {"Real Domain", Features.class, "real_domain"},
            {"Custom Domain", Features.class, "customdomain"},
            {"Worlds", Features.class, "multiworld"},
            {"Slots", Features.class, "numberofslots"},
            {"MOTD", Features.class, "motd"},
            {"Language", Features.class, "languages"},
            {"Import a Map", Features.class, "mapselect"},
            {"Select a Map", MapSelect.class, "select"},
            {"Submit a Map", MapSelect.class, "submit"},
            {"Rollback", Support.class, "rollback"},
            {"Repair", Support.class, "repair"},
            {"Refer a Friend", Support.class, "refer"},
            {"Reboot", Support.class, "reboot"},
            {"Unban", Support.class, "unban"},
            {"Reset Player Password", Support.class, "resetpass"},
            {"Reset Map", Support.class, "resetmap"},
            {"FAQ", Support.class, "faq"},
            {"Help", Support.class, "help"}
    };

    /**
     * The server as last loaded or handed back by a page; null until loaded and after
     * resetDeployState.
     */
    private static SettingsPasser settings;
    /**
     * Taken from the intent that opened this screen, and used only when the server info has no
     * server_suspended key.
     */
    private int suspended;
    /**
     * Taken from the opening intent, and used as the fallback when the server info has no
     * refer_code.
     */
    private String referalCode;
    /** The one pending reload while no server shows, and how many were scheduled in a row. */
    private final Handler reloadHandler = new Handler(Looper.getMainLooper());
    /**
     * The check is needed because a delayed post can fire after the activity has been destroyed.
     */
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed())
                buttonHandler();
        }
    };
    /**
     * Counts status-0 loads in a row; any load with another status resets it to 0.
     */
    private int reloads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Falls back to 0 when the intent has no "suspended" extra.
        suspended = getIntent().getIntExtra("suspended", 0);
        referalCode = getIntent().getStringExtra("referalCode");
        HttpHelper.appVersionHandling(this);

        ((Button) findViewById(R.id.playButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the game is not installed, only a toast is shown and nothing is launched.
                if (!MinecraftUtil.instance.checkMCPE(MainActivity.this)) {
                    ToastUtil.createToast(getString(R.string.nogame), MainActivity.this);
                    return;
                }
                // Adds the server to the game's list before launch so it appears there; with no
                // server loaded yet, the game opens without it.
                if (settings != null)
                    MinecraftUtil.instance.addServer(settings.serverName, settings.serverIP, settings.port);
                MinecraftUtil.instance.launchMCPE(MainActivity.this);
            }
        });
        final Button wakeButton = (Button) findViewById(R.id.wakeButton);
        wakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 2 makes this button visible, as set in showServer.
                if (settings != null)
                    HttpHelper.wakeUpServer(MainActivity.this, settings.serverId, wakeButton);
            }
        });
        ((Button) findViewById(R.id.renameButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.renametitle);
                final EditText input = new EditText(MainActivity.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field's text is sent and shown untrimmed, so empty text is sent and
                        // shown as well.
                        HttpHelper.setName(MainActivity.this, input.getText().toString());
                        // Shown at once, as the settings pages do; the next load confirms it.
                        if (settings != null) {
                            settings.serverName = input.getText().toString();
                            showServer();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });
        ((Button) findViewById(R.id.gamemodeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.gamemode);
                builder.setItems(R.array.gamemodes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position in R.array.gamemodes; the same index is sent and
                        // its label kept, matching how buttonHandler maps the backend's gamemode
                        // number to a label.
                        if (settings == null)
                            return;
                        HttpHelper.changeGamemode(MainActivity.this, which, settings.serverIP, settings.port);
                        // showServer does not display the gamemode, so nothing is redrawn after
                        // this change.
                        settings.gamemode = getResources().getStringArray(R.array.gamemodes)[which];
                    }
                });
                builder.show();
            }
        });
        ((Button) findViewById(R.id.maptypeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.maptype);
                builder.setItems(R.array.maptypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is sent even with no server loaded; mapType and the settings change
                        // only on the next load.
                        HttpHelper.changeMaptype(MainActivity.this, which);
                    }
                });
                builder.show();
            }
        });

        // Labels are added in PAGES order, so a list position is also the row of PAGES that the
        // click handler reads; the two must stay aligned.
        ArrayList<String> labels = new ArrayList<>();
        for (Object[] page : PAGES)
            labels.add((String) page[0]);
        ListView pageList = (ListView) findViewById(R.id.pageList);
        pageList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        pageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pages need the loaded server, so clicks before the first load, or after
                // resetDeployState, are ignored.
                if (settings == null)
                    return;
                // Column 1 is the activity and column 2 the page extra; for example, position 2
                // opens GetCredits with a null page extra.
                Intent intent = new Intent(MainActivity.this, (Class) PAGES[position][1]);
                intent.putExtra("settings", settings);
                intent.putExtra("page", (String) PAGES[position][2]);
                // Custom Domain is bought and toggled on Features' generic plugin page.
                if ("custom_domain".equals(PAGES[position][2]))
                    intent.putExtra("new_system", new Object[]{"Custom Domain", PremiumFeatures.CUSTOM_DOMAIN, "video_url", R.string.custom_domain_desc, "customdomain"});
                // Every page uses request code 0; onActivityResult does not tell pages apart and
                // only takes back a settings extra.
                startActivityForResult(intent, 0);
            }
        });

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on first show and after every page returns, after onActivityResult, so the
        // backend's answer replaces any settings a page handed back.
        buttonHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without settings, for example from the back key, keeps the current object.
        if (data != null && data.getSerializableExtra("settings") != null)
            settings = (SettingsPasser) data.getSerializableExtra("settings");
    }

    /**
     * Loads the server from the backend into the settings, the static fields and PremiumFeatures,
     * then refreshes the screen. A user without a server is given one.
     */
    public void buttonHandler() {
        // The request uses the session key and email held statically by HttpHelper, so sign-in
        // must have set them first.
        HttpDispatcher.authenticatedGetRequest("/servers/info", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    // Only the first object of the response array is read.
                    JsonWrapper info = new JsonWrapper(response.getJSONObject(0));
                    // Read first because it decides both the shown label and whether a server is
                    // created below.
                    short status = (short) info.getInt("status");
                    userCredits = info.getInt("credits");
                    dailyCredits = info.getInt("daily_usage");
                    mapType = info.getInt("map_type") == 0;
                    motd = text(info, "motd", "");
                    RCON_PASS = text(info, "rcon_pass", "");
                    // A missing plugins key leaves every feature's state and cost as the last load
                    // set them.
                    JSONArray plugins = info.has("plugins") ? info.getArray("plugins") : new JSONArray();
                    PremiumFeatures[] features = PremiumFeatures.values();
                    // The loop is bounded by both lengths: extra backend entries are ignored, and
                    // with fewer entries the remaining constants keep their old values. For
                    // example, entry 2 sets ECONOMY.
                    for (int i = 0; i < plugins.length() && i < features.length; i++) {
                        JSONObject plugin = plugins.getJSONObject(i);
                        features[i].setState(plugin.getInt("state"));
                        features[i].setCost(plugin.getInt("cost"));
                    }
                    String[] gamemodes = getResources().getStringArray(R.array.gamemodes);
                    int gamemode = info.getInt("gamemode");
                    // Settings is built only after every read succeeds, so a JSONException partway
                    // leaves the earlier static fields updated but settings unchanged. A gamemode
                    // outside the array's range, such as -1, becomes "None Selected".
                    settings = new SettingsPasser(info.getInt("id"), status, info.getBoolean("registered"), text(info, "ip", ""), info.getInt("port"),
                            text(info, "name", "No Server Found!"), names(info, "admins"), gamemode >= 0 && gamemode < gamemodes.length ? gamemodes[gamemode] : "None Selected",
                            mapType, info.getBoolean("spawn_protection"), names(info, "whitelisted"), info.getInt("slots"), info.getBoolean("pvp"),
                            info.getBoolean("always_day"), info.getBoolean("user_login"), info.getBoolean("custom_ranks"), userCredits, dailyCredits,
                            info.getBoolean("whitelist"), features, info.getInt("spawn_radius"), text(info, "language", "eng"), motd,
                            text(info, "version", ""), text(info, "refer_code", referalCode), info.has("server_suspended") ? info.getInt("server_suspended") : suspended);
                    // showServer touches views, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showServer();
                        }
                    });
                    if (status == 0) {
                        // Each status-0 load asks for a server again, including the reloads
                        // scheduled just below.
                        HttpHelper.createServer(MainActivity.this, false);
                        // Loads again until the new server shows: one reload pending, five in a row at most.
                        reloadHandler.removeCallbacks(reload);
                        // For example, the sixth status-0 load in a row makes reloads 6 and posts
                        // nothing; a later onResume still loads but counts on from there, so no
                        // further reload is posted.
                        if (++reloads <= 5)
                            reloadHandler.postDelayed(reload, 2000);
                    } else {
                        reloads = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is only logged; the screen keeps whatever it showed last.
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No reload is scheduled after an error; the next onResume tries again.
                        ToastUtil.createToast(exception.getDescription(), MainActivity.this);
                    }
                });
            }
        }, HttpHelper.SESSION_KEY, HttpHelper.EMAIL, this);
    }

    private void showServer() {
        // Nothing is drawn until the first load has set settings.
        if (settings == null)
            return;
        ((TextView) findViewById(R.id.serverName)).setText(settings.serverName);
        ((TextView) findViewById(R.id.serverAddress)).setText(settings.serverIP + ":" + settings.port);
        ((TextView) findViewById(R.id.serverStatus)).setText(getStatusCode(settings.serverStatus, this));
        ((TextView) findViewById(R.id.creditsText)).setText(getString(R.string.yourcredits, settings.userCredits));
        ((TextView) findViewById(R.id.dailyText)).setText(getString(R.string.dailycost, settings.dailyCredits));
        // The wake button appears only for status 2 and is hidden for every other status.
        findViewById(R.id.wakeButton).setVisibility(settings.serverStatus == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * A missing key gives the fallback; a present key is read with getString.
     */
    private static String text(JsonWrapper info, String key, String fallback) {
        return info.has(key) ? info.getString(key) : fallback;
    }

    /**
     * A missing key gives an empty list rather than null.
     */
    private static ArrayList<String> names(JsonWrapper info, String key) throws JSONException {
        ArrayList<String> names = new ArrayList<>();
        JSONArray array = info.has(key) ? info.getArray(key) : new JSONArray();
        for (int i = 0; i < array.length(); i++)
            names.add(array.getString(i));
        return names;
    }

    /**
     * The server is reloaded from the backend before a page opens again.
     */
    public static void resetDeployState() {
        settings = null;
    }

    /**
     * status must be 0 to 8, the indexes of STATUS_LABELS; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getStatusCode(int status, Context context) {
        return context.getString(STATUS_LABELS[status]);
    }

    /**
     * Returns the full stack trace as text, in the same form printStackTrace prints it.
     */
    public static String exceptionToString(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Each of these four methods opens the page itself through openPage and also returns the
     * intent, so starting the returned intent again opens the page twice.
     */
    public static Intent getOpenFacebookIntent(Activity activity) {
        return openPage(activity, "https://www.facebook.com/servermaker");
    }

    public static Intent getOpenTwitterIntent(Activity activity) {
        return openPage(activity, "https://twitter.com/servermaker");
    }

    public static Intent getOpenYoutubeIntent(Activity activity) {
        return openPage(activity, "https://www.youtube.com/servermaker");
    }

    public static Intent getForumIntent(Activity activity) {
        return openPage(activity, "https://forum.gamehost.example");
    }

    /**
     * Builds an ACTION_VIEW intent for the address, starts it on the given activity, and returns
     * it.
     */
    private static Intent openPage(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
        return intent;
    }
}
