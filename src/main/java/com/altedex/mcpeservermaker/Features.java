/*
 * Shows one settings page for a game server, chosen by the launching intent's "page" string; any
 * name that matches no branch is built from a five-element "new_system" argument array instead.
 * Most pages are toggles that send an enable or disable path through HttpHelper.toggleFeature.
 * Premium pages first go through HttpHelper.purchaseFeature while the feature's state is 0. Other
 * pages edit admins, whitelist, game version, domains, MOTD, slots, worlds or language through
 * HttpDispatcher requests, whose callbacks post UI work back with runOnUiThread. Every handler
 * shares passer, which is put into the activity result at start and again by the return button,
 * plus lastClick for the one-second click limit and desc for the description dialog.
 */
package com.altedex.mcpeservermaker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.altedex.mcpeservermaker.net.APIException;
import com.altedex.mcpeservermaker.net.HttpCallback;
import com.altedex.mcpeservermaker.net.HttpDispatcher;
import com.altedex.mcpeservermaker.net.HttpHelper;
import com.crashlytics.android.Crashlytics;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class Features extends AppCompatActivity {
    /**
     * Time in milliseconds of the last accepted toggle click, shared by every toggle handler on
     * the page. It starts at 0, so the first click always passes the 1000 ms test. A rejected
     * click doesn't update it: with an accepted click at t=5000, a click at t=5600 is rejected
     * (600 < 1000) and a click at t=6001 is accepted (1001 ≥ 1000).
     */
    private long lastClick;
    /**
     * Checked as lowercase substrings of a requested domain on the real_domain and customdomain
     * pages. A word anywhere in the input, even inside a longer word, rejects the whole name
     * before any request is sent.
     */
    private final String[] BANNED_WORDS = {"fuck", "nigger", "coon", "koon", "dick", "penis", "cock", "willy", "pussy", "vagina", "twat", "cum", "semen", "cunt", "fag", "gay", "porn", "sex", "nigga", "slut", "bitch", "wank", "tosser", "lesbian", "dildo", "flesh", "ass", "anal"};
    /**
     * Display-only labels for the MOTD colours dialog, appended one per line after its intro text.
     * Nothing in this class parses them or sends them to the server.
     */
    private final String[] COLORS = new String[]{"#0 - Black", "#1 - Blue", "#2 - Green", "#3 - Dark Cyan", "#4 - Red",
            "#5 - Purple", "#6 - Gold", "#7 - Light Grey", "#8 - Light Blue", "#a - Light Green", "#b - Cyan",
            "#c - Light Red", "#d - Pink", "#e - Yellow", "#f - White", "#k - Random"};
    /**
     * Server settings taken from the "settings" extra in onCreate. Handlers read the server IP,
     * port, id, credits and premium feature entries from it, and the admin and whitelist pages
     * change its lists in place.
     */
    private SettingsPasser passer;
    /**
     * Filled by the versions request callback and then read on the UI thread to build one radio
     * button per entry. It is only ever appended to, so a second callback would add a second set
     * of entries.
     */
    private ArrayList<String> versions = new ArrayList<>();
    /**
     * Text for the description dialog bound in setupDefaultButtons. Each page that has a
     * description sets it; a page that never sets it shows an empty message.
     */
    private String desc = "";

    /**
     * Builds the generic premium feature page used by the fallback branch of onCreate. The status
     * label is red for a state below 1 and green otherwise. url is the path segment between
     * "/servers/plugins/" and "/enable" or "/disable", so url "slapper" gives
     * "/servers/plugins/slapper/enable". header is both the page title and the name passed to the
     * HttpHelper calls.
     */
    private void configureLayout(final String header, String videoId, final MainActivity.PremiumFeatures feature, final String url, int descriptionResource) {
        setContentView(R.layout.default_feature);
        final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
        registerVideoListener((Button) findViewById(R.id.button6), videoId);
        // Assigned here so the description dialog, which reads desc only when clicked, shows this
        // feature's resource text.
        desc = getResources().getString(descriptionResource);
        ((TextView) findViewById(R.id.forumURL)).setText(header);

        ((TextView) findViewById(R.id.textView14)).setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
        // State 0 changes only the toggle's off label to the purchase text; the on label keeps its
        // layout value.
        if (feature.getState() == 0) {
            toggle.setTextOff(getResources().getString(R.string.purcha));
        }
        // The toggle starts checked only for state 1; states 0 and 2 both start unchecked.
        toggle.setChecked(feature.getState() == 1);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A click within 1000 ms of the last accepted one sends nothing. The click has
                // already flipped the toggle, so its checked state is reset from whether the
                // feature's state is 2.
                if (System.currentTimeMillis() - lastClick < 1000)
                    toggle.setChecked(feature.getState() == 2); else {
                    lastClick = System.currentTimeMillis();
                    if (feature.getState() == 0) {
                        // With state 0 the click starts a purchase instead of a toggle. The click
                        // flipped the toggle on, so it is forced back off here; purchaseFeature
                        // receives the toggle, the feature and passer.
                        HttpHelper.purchaseFeature(Features.this, header, feature, passer, toggle);
                        ((ToggleButton) v).setChecked(false);
                    } else {
                        // The click has already flipped the toggle, so isChecked gives the
                        // requested state: unchecked sends the disable path with false, checked
                        // sends the enable path with true.
                        if (!toggle.isChecked())
                            HttpHelper.toggleFeature(Features.this, toggle, header, passer.serverIP, passer.port, "/servers/plugins/" + url + "/disable", false, passer);
                        else
                            HttpHelper.toggleFeature(Features.this, toggle, header, passer.serverIP, passer.port, "/servers/plugins/" + url + "/enable", true, passer);
                    }
                }
            }
        });
    }

    /**
     * Binds button to open a YouTube video by id. The id "video_url" opens nothing and shows a
     * "Coming soon!" toast instead. The id is captured when this is called, so later changes
     * elsewhere don't affect the button.
     */
    private void registerVideoListener(Button button, final String videoId) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // String.equals is called on videoId, so a null id would throw at click time
                // rather than here.
                if (videoId.equals("video_url"))
                    ToastUtil.createToast("Coming soon!", Features.this);
                else {
                    // The vnd.youtube scheme needs an installed app that handles it. When none
                    // exists, startActivity throws ActivityNotFoundException and the same id is
                    // opened as a YouTube watch page over http instead.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Binds the description and return buttons when the current layout has them. findViewById
     * returns null for a layout without these ids, so each binding is guarded. onCreate calls this
     * after the page's last setContentView; a call before that would bind to views that are no
     * longer shown.
     */
    private void setupDefaultButtons() {
        Button viewDesc = (Button) findViewById(R.id.viewDesc);
        if (viewDesc != null) {
            viewDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on each click, so it always shows the current value of
                    // desc.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                    builder.setTitle(R.string.feature_description);
                    // desc is read here, at click time, so pages may set it before or after
                    // setContentView.
                    builder.setMessage(desc);
                    builder.setPositiveButton(R.string.ok_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });
        }

        // The return button passes passer back with RESULT_OK. This replaces the result set at the
        // start of onCreate with a new intent that holds the same object.
        Button returnButton = (Button) findViewById(R.id.returnButton);
        if (returnButton != null) {
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent go_back = new Intent(Features.this, MainActivity.class);
                    // Same "settings" key that onCreate reads, so the caller reads the result the
                    // way it built the request.
                    go_back.putExtra("settings", passer);
                    setResult(RESULT_OK, go_back);
                    finish();
                }
            });
        }
    }

    /**
     * Reads passer and the page name from the launching intent, sets a default OK result, then
     * builds exactly one page in the long if/else chain. Each branch calls setContentView before
     * looking up its views. Some branches call it twice, and later lookups use the second layout.
     * After the chain, the default buttons and the custom action bar are bound to whatever layout
     * is current.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent has to carry both extras: passer is used by every page, and
        // page.equals on the line after next throws if "page" is missing.
        passer = (SettingsPasser) getIntent().getSerializableExtra("settings");
        String page = getIntent().getStringExtra("page"); // Page that was clicked
        Intent intent = new Intent();
        intent.putExtra("settings", passer); // Put the settings again incase they were changed
        setResult(RESULT_OK, intent); // Set the result to the intent and ok
        // Page names are compared exactly and in order, so the first equal branch wins. A name
        // equal to none of them reaches the final else, which needs the "new_system" extra.
        if (page.equals("admins")) {
            setContentView(R.layout.admins);
            // Requests the server's admin data with the stored session key and email. The response
            // array holds one object per player, each with a "username" and a numeric "type".
            HttpDispatcher.authenticatedGetRequest("/servers/admindata/" + passer.serverId, new HttpCallback() {
                @Override
                public void handleCallback(final JSONArray array) {
                    // Both lists are rebuilt from the server copy on success, on the UI thread that
                    // also reads them, so names added locally earlier are replaced, not
                    // duplicated. On failure the lists keep whatever passer arrived with.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            passer.admins.clear();
                            passer.whitelistedPlayers.clear();
                            // The loop runs inside the posted runnable, so parsing and list
                            // changes both happen on the UI thread that the add, remove and view
                            // buttons also use.
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JsonWrapper object = new JsonWrapper(array.getJSONObject(i));
                                    String username = object.getString("username");
                                    // Type 0 goes to admins and type 1 to whitelistedPlayers; any
                                    // other type is skipped. A malformed entry throws
                                    // JSONException, and only that entry is lost.
                                    int rank = object.getInt("type");
                                    if (rank == 0) // Admin
                                        passer.admins.add(username);
                                    else if (rank == 1) // Whitelist player
                                        passer.whitelistedPlayers.add(username);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                // A failed request is ignored: the page shows no error and keeps the lists passer
                // arrived with.
                @Override
                public void handleException(APIException exception, int httpResponseCode) {
                }
            }, HttpHelper.SESSION_KEY, HttpHelper.EMAIL, this);
            // The note dialog opens at once, while the admin data request may still be in flight.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.importnot));
            builder.setMessage(getResources().getString(R.string.notedesc));
            builder.setPositiveButton(getResources().getString(R.string.understoo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            });
            builder.show();
            // addButton, deleteButton and viewButton are looked up without null checks, so the
            // admins layout has to contain all three ids.
            Button add = (Button) findViewById(R.id.addButton);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                    builder.setTitle(getResources().getString(R.string.entername));
                    final EditText input = new EditText(Features.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(input);
                    // The positive button is the only path that changes anything; the negative
                    // button just closes the dialog.
                    builder.setPositiveButton(getResources().getString(R.string.makeop), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Names are compared and stored lowercased, so "Steve" and "steve" are
                            // one admin. The list is updated and the toast shown right after
                            // addAdmin is called, without waiting for its result, and the toast
                            // keeps the casing as typed.
                            if (!passer.admins.contains(input.getText().toString().toLowerCase())) {
                                passer.admins.add(input.getText().toString().toLowerCase());
                                HttpHelper.addAdmin(Features.this, input.getText().toString().toLowerCase(), passer.serverIP, passer.port);
                                Toast.makeText(Features.this, input.getText().toString() + " " + getResources().getString(R.string.isaop), Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(Features.this, getResources().getString(R.string.alreadyop), Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });

            // Removal mirrors adding: a new dialog with its own input field, and the same
            // lowercased comparison.
            Button remove = (Button) findViewById(R.id.deleteButton);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                    builder.setTitle(getResources().getString(R.string.removeop));
                    final EditText input = new EditText(Features.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(input);
                    builder.setPositiveButton(getResources().getString(R.string.removeplayer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A name not in the local list sends no request and shows the wasntop
                            // message. The local list can lag behind the server if the admin data
                            // request failed or hasn't returned yet.
                            if (passer.admins.contains(input.getText().toString().toLowerCase())) {
                                passer.admins.remove(input.getText().toString().toLowerCase());
                                Toast.makeText(Features.this, input.getText().toString() + " " + getResources().getString(R.string.notop), Toast.LENGTH_LONG).show();
                                HttpHelper.removeAdmin(Features.this, input.getText().toString().toLowerCase(), passer.serverIP, passer.port);
                            } else
                                Toast.makeText(Features.this, getResources().getString(R.string.wasntop), Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });
            // Shows the local admins list as it is at click time, which may still be the list
            // passer arrived with if the request hasn't returned.
            Button viewButton = (Button) findViewById(R.id.viewButton);
            viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                    builder.setTitle("View Current Admins/OPs");
                    StringBuilder message = new StringBuilder();
                    // Names are joined one per line; a newline goes in only before the second and
                    // later names, so "a" and "b" give two lines with no trailing newline. An
                    // empty list shows a fixed message instead.
                    if (passer.admins.size() > 0) {
                        for (String admin : passer.admins) {
                            if (message.length() > 0)
                                message.append("\n");
                            message.append(admin);
                        }
                    } else
                        message.append("Currently no OPs or Admins.");
                    builder.setMessage(message.toString());
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });
        } else if (page.equals("version")) {
            // Version page: it shows the current version, then builds one radio button per version
            // entry fetched from the server.
            setContentView(R.layout.version);
            final RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup);
            final TextView currentVersion = (TextView) findViewById(R.id.textView35);
            // The layout text holds a "[VERSION]" token, which is replaced with passer.version in
            // green and rendered as HTML.
            currentVersion.setText(Html.fromHtml(currentVersion.getText().toString().replace("[VERSION]", "<font color='green'>" + passer.version + "</font>")));
            // The version list is fetched without the session key and email. The first object of
            // the response holds a "versions" array of display strings.
            HttpDispatcher.unauthenticatedGetRequest("/servers/versions", new HttpCallback() {
                @Override
                public void handleCallback(final JSONArray array) {
                    try {
                        JsonWrapper wrapper = new JsonWrapper(array.getJSONObject(0));
                        JSONArray inner = wrapper.getArray("versions");
                        // Parsing runs in whatever thread calls the callback and appends to the
                        // versions field; only the button building below is posted to the UI
                        // thread.
                        for (int a = 0; a < inner.length(); a++)
                            versions.add(inner.getString(a));
                        System.out.println("Version: " + passer.version);
                        // versions is read from this runnable, after the loop above has finished
                        // adding to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < versions.size(); i++) {
                                    RadioButton btn = new RadioButton(Features.this);
                                    // A button starts checked when passer.version, lowercased,
                                    // contains the entry trimmed, lowercased and stripped of "
                                    // (recommened)". For entry "1.2 (Recommened)" the test string
                                    // is "1.2", so passer.version "v1.2.0" checks it. Being a
                                    // substring test, more than one entry can start checked.
                                    btn.setChecked(passer.version.toLowerCase().contains(versions.get(i).trim().toLowerCase().replace(" (recommened)", "")));
                                    System.out.println("Passer version: " + passer.version + " " + versions.get(i).trim().toLowerCase().replace(" (recommened)", ""));
                                    btn.setLeft(16);
                                    btn.setRight(16);
                                    btn.setText(Html.fromHtml("<font color='white'>" + versions.get(i) + "</font>"), TextView.BufferType.SPANNABLE);
                                    group.addView(btn);
                                    final String versionLocal = versions.get(i);
                                    // versionLocal captures this entry's label, so each button's
                                    // listener sends its own version rather than the last one in
                                    // the loop.
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Every other RadioButton child of the group is
                                            // unchecked, so only the clicked button stays checked;
                                            // views that aren't RadioButtons are left alone.
                                            int count = group.getChildCount();
                                            for (int a = 0; a < count; a++) {
                                                View child = group.getChildAt(a);
                                                if (child instanceof RadioButton) {
                                                    if (!view.equals(child))
                                                        ((RadioButton) child).setChecked(false);
                                                }
                                            }
                                            // The progress dialog is kept in HttpHelper.progress
                                            // so that either callback below can dismiss it once
                                            // the request ends.
                                            HttpHelper.progress = ProgressDialog.show(Features.this, getString(R.string.plzzzwa), "Setting new MCPE version", true);
                                            HashMap<String, String> map = new HashMap<>();
                                            // The label is sent with " (Recommened)" removed and
                                            // then trimmed, so "1.2 (Recommened)" is sent as
                                            // "1.2"; any other suffix is sent as it is.
                                            map.put("version", versionLocal.replace(" (Recommened)", "").trim());
                                            HttpDispatcher.authenticatedPostRequest("/servers/game/version", new HttpCallback() {
                                                @Override
                                                public void handleCallback(JSONArray array) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // On success the whole label is rewritten as
                                                            // "Current Version:" plus the full entry text,
                                                            // suffix included, rather than refilling the
                                                            // [VERSION] token.
                                                            currentVersion.setText(Html.fromHtml("Current Version: <font color='green'>" + versionLocal + "</font>"));
                                                            HttpHelper.progress.dismiss();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void handleException(final APIException ex, int httpResponseCode) {
                                                    // Failure posts two runnables in order, so the
                                                    // progress dialog is dismissed before the toast with
                                                    // the API description appears.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            HttpHelper.progress.dismiss();
                                                        }
                                                    });
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(Features.this, ex.getDescription(), Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                    // The description is printed only when DEBUG_ON; the
                                                    // toast above is shown either way.
                                                    if (MainActivity.DEBUG_ON)
                                                        System.out.println(ex.getDescription());
                                                }
                                            }, map, HttpHelper.SESSION_KEY, HttpHelper.EMAIL, Features.this);
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any failure while parsing, such as an empty array or a missing
                        // "versions" key, is printed and reported to Crashlytics, and no buttons
                        // are added.
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }

                // A failed request leaves the radio group empty and only prints the description
                // when DEBUG_ON.
                @Override
                public void handleException(APIException exception, int httpResponseCode) {
                    if (MainActivity.DEBUG_ON)
                        System.out.println(exception.getDescription());
                }
            }, this);
        } else if (page.equals("recentdonars")) {
            // Recent donations page: a list that shows a loading row until the logs request
            // answers.
            setContentView(R.layout.recentdonars);
            final ArrayList<String> donars = new ArrayList<>();
            // donars is the list that backs the adapter below; later updates change its contents
            // and never replace it.
            donars.add("Loading recent donators..");
            // getView is overridden only to draw each row's text in white on the default one-line
            // item layout.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, donars) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView textView = (TextView) super.getView(position, convertView, parent);
                    textView.setTextColor(Color.WHITE);
                    return textView;
                }
            };
            ((ListView) findViewById(R.id.listView4)).setAdapter(adapter);
            // Authenticated request for the donation logs; each object in the response is expected
            // to carry "username" and "credits".
            HttpDispatcher.authenticatedGetRequest("/servers/donations/logs", new HttpCallback() {
                @Override
                public void handleCallback(JSONArray array) {
                    // The rows are built here and swapped into the list backing the adapter on the
                    // UI thread. The adapter keeps its reference to this same list.
                    final ArrayList<String> rows = new ArrayList<>();
                    // An empty array replaces the rows with a single message.
                    if (array.length() == 0)
                        rows.add("There are currently no recent donators that can be found.");
                    else {
                        // Each entry becomes a sentence row. An entry whose parse throws
                        // JSONException is skipped, so one bad entry doesn't hide the others.
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                // credits is read as a string and placed in the row text
                                // unchanged, so no number formatting is applied.
                                JsonWrapper wrapper = new JsonWrapper(array.getJSONObject(i));
                                String username = wrapper.getString("username");
                                String credits = wrapper.getString("credits");
                                rows.add(username + " has donated " + credits + " credits.");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The swap happens on the UI thread because the adapter reads donars while
                    // drawing; notifyDataSetChanged then redraws the rows.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            donars.clear();
                            donars.addAll(rows);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void handleException(final APIException exception, int httpResponseCode) {
                    // Endpoint error 34 is handled like an empty result and shows the no-donators
                    // row. Any other error keeps the loading row and shows a toast with the
                    // description and the error number.
                    if (exception.getEndpointError() == 34) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                donars.clear();
                                donars.add("There are currently no recent donators that can be found.");
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.createToast(exception.getDescription() + " " + exception.getEndpointError(), Features.this);
                            }
                        });
                    }
                }
            }, HttpHelper.SESSION_KEY, HttpHelper.EMAIL, this);
        } else if (page.equals("spawnprotection")) {
            // Spawn protection page: an on/off toggle plus an optional radius field with an apply
            // button.
            setContentView(R.layout.spawnprotection);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            // The toggle starts from passer.spawnProtection rather than from a premium feature
            // entry.
            toggle.setChecked(passer.spawnProtection);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click closer than 1000 ms to the last accepted one restores the toggle
                    // from passer.spawnProtection and sends nothing.
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(passer.spawnProtection);
                    else {
                        lastClick = System.currentTimeMillis();
                        if (!toggle.isChecked())
                            HttpHelper.toggleFeature(Features.this, toggle, "Spawn Protection", passer.serverIP, passer.port, "/servers/plugins/spawnprotection/disable",
                                    false, passer);
                        else
                            HttpHelper.toggleFeature(Features.this, toggle, "Spawn Protection", passer.serverIP, passer.port, "/servers/plugins/spawnprotection/enable",
                                    true, passer);
                    }
                }
            });
            final Button apply = (Button) findViewById(R.id.button4);
            if (apply != null) {
                // The radius field is prefilled from passer.spawnRadius. A layout without button4
                // gets no radius handling, and without editText9 it gets no prefill.
                final EditText radius = (EditText) findViewById(R.id.editText9);
                if (radius != null)
                    radius.setText(Integer.toString(passer.spawnRadius));
                apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The test reads passer.spawnProtection, not the toggle, so the radius can
                        // be changed only while the stored setting is on.
                        if (!passer.spawnProtection)
                            ToastUtil.createToast("Enable spawn protection to change its radius.", Features.this);
                        else {
                            EditText edit = (EditText) findViewById(R.id.editText9);
                            if (edit != null) {
                                try {
                                    // A value that isn't a number throws NumberFormatException and
                                    // shows the 0 to 32 hint. An input of 0 sends nothing, and any
                                    // other int, such as 12, is passed to setSpawnRadius
                                    // unchanged.
                                    int input = Integer.parseInt(edit.getText().toString());
                                    if (input != 0)
                                        HttpHelper.setSpawnRadius(Features.this, input);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.createToast("Please specify a value between 0 and 32.", Features.this);
                                }
                            }
                        }
                    }
                });
            }
        } else if (page.equals("change_password")) {
            // Password change page with a single field and a submit button.
            setContentView(R.layout.changepassword);
            findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText text = (EditText) findViewById(R.id.editText7);
                    // text.length() counts the characters typed, so a 7-character password is
                    // refused with a toast and an 8-character one is passed to updatePassword.
                    if (text.length() < 8)
                        ToastUtil.createToast("Your new password needs to be atleast 8 characters long!", Features.this);
                    else
                        HttpHelper.updatePassword(Features.this, text.getText().toString());
                }
            });
        } else if (page.equals("pvp")) {
            // PVP page: a plain toggle backed by passer.pvp, with no purchase step.
            setContentView(R.layout.pvp);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            toggle.setChecked(passer.pvp);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast clicks restore the toggle from passer.pvp. Other clicks send
                    // /servers/pvp/enable or /servers/pvp/disable, a path outside
                    // /servers/plugins.
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(passer.pvp);
                    else {
                        lastClick = System.currentTimeMillis();
                        if (!toggle.isChecked())
                            HttpHelper.toggleFeature(Features.this, toggle, "PVP", passer.serverIP, passer.port, "/servers/pvp/disable", false, passer);
                        else
                            HttpHelper.toggleFeature(Features.this, toggle, "PVP", passer.serverIP, passer.port, "/servers/pvp/enable", true, passer);
                    }
                }
            });
        } else if (page.equals("alwaysday")) {
            // Always-day page: a plain toggle backed by passer.alwaysDay that uses the alwaysday
            // plugin paths.
            setContentView(R.layout.alwaysday);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            toggle.setChecked(passer.alwaysDay);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast clicks restore the toggle from passer.alwaysDay and send nothing.
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(passer.alwaysDay);
                    else {
                        lastClick = System.currentTimeMillis();
                        if (!toggle.isChecked())
                            HttpHelper.toggleFeature(Features.this, toggle, "Always Day", passer.serverIP, passer.port, "/servers/plugins/alwaysday/disable", false, passer);
                        else
                            HttpHelper.toggleFeature(Features.this, toggle, "Always Day", passer.serverIP, passer.port, "/servers/plugins/alwaysday/enable", true, passer);
                    }
                }
            });
        } else if (page.equals("userlogin")) {
            // User login page: a plain toggle backed by passer.userLogin. Its plugin path segment
            // is "login".
            setContentView(R.layout.userlogin);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            toggle.setChecked(passer.userLogin);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast clicks restore the toggle from passer.userLogin and send nothing.
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(passer.userLogin);
                    else {
                        lastClick = System.currentTimeMillis();
                        if (!toggle.isChecked())
                            HttpHelper.toggleFeature(Features.this, toggle, "User Login", passer.serverIP, passer.port, "/servers/plugins/login/disable", false, passer);
                        else
                            HttpHelper.toggleFeature(Features.this, toggle, "User Login", passer.serverIP, passer.port, "/servers/plugins/login/enable", true, passer);
                    }
                }
            });
        } else if (page.equals("customranks")) {
            // Custom ranks page: a toggle backed by passer.customRanks with a credit check before
            // it can be turned on.
            setContentView(R.layout.customranks);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            toggle.setChecked(passer.customRanks);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(passer.customRanks);
                    else {
                        lastClick = System.currentTimeMillis();
                        // credits is the balance minus (dailyCredits - 5). With userCredits 20 and
                        // dailyCredits 30 it is 20 - 25 = -5, so turning on shows the not-enough
                        // dialog; with userCredits 40 it is 15 and the enable request goes out.
                        int credits = passer.userCredits - (passer.dailyCredits - 5);
                        // The credit check applies only when the click turns the toggle on. A
                        // click that turns it off goes straight to the disable request.
                        if (toggle.isChecked() && credits <= 0) {
                            // The dialog offers a way to get credits; neither of its buttons sends
                            // a ranks request.
                            AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                            builder.setTitle(getResources().getString(R.string.notenough));
                            builder.setMessage(getResources().getString(R.string.rankscost));
                            builder.setPositiveButton(getResources().getString(R.string.getcreds), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Features.this, GetCredits.class);
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                            // Turns the toggle back off after the dialog opens.
                            toggle.setChecked(false);
                        } else {
                            // Reached when the toggle is being turned off, or turned on with
                            // enough credits.
                            if (!toggle.isChecked()) {
                                HttpHelper.toggleFeature(Features.this, toggle, "Custom Ranks", passer.serverIP, passer.port, "/servers/plugins/customranks/disable", false, passer);
                                // The label is set straight after the request is dispatched,
                                // before any reply comes back.
                                toggle.setText("Disabled");
                            } else {
                                HttpHelper.toggleFeature(Features.this, toggle, "Custom Ranks", passer.serverIP, passer.port, "/servers/plugins/customranks/enable", true, passer);
                                toggle.setText("Enabled");
                            }
                        }
                    }
                }
            });
        } else if (page.equals("real_domain")) {
            // Domain page: refuses short names, asks for confirmation with the cost, then checks
            // BANNED_WORDS before registering.
            setContentView(R.layout.realdomain);
            Button applyButton = (Button) findViewById(R.id.applyButton);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditText input = (EditText) findViewById(R.id.domainInputField);
                    // Names shorter than 4 characters are refused before any dialog; the
                    // banned-word test runs only after the user confirms.
                    if (input.getText().length() < 4)
                        Toast.makeText(Features.this, getResources().getString(R.string.charlength), Toast.LENGTH_LONG).show();
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                        builder.setTitle(getResources().getString(R.string.changeip));
                        // The cost shown here is the fixed 20000 built into the message.
                        builder.setMessage(getResources().getString(R.string.reke) + " 20000 " + getResources().getString(R.string.crednpla));
                        builder.setPositiveButton(getResources().getString(R.string.yechange), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // On a match the dialog closes and the method returns before
                                // registerDomainName, so no request is sent.
                                for (String word : BANNED_WORDS) {
                                    if (input.getText().toString().toLowerCase().contains(word.toLowerCase())) {
                                        dialog.dismiss();
                                        Toast.makeText(Features.this, getResources().getString(R.string.unavaildom), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                // The domain is registered against passer.serverId, unlike the
                                // customdomain page, which posts the server's IP and port.
                                HttpHelper.registerDomainName(Features.this, input.getText().toString(), passer.serverId);
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            });
        } else if (page.equals("whitelistedplayers")) {
            // Whitelist page: a toggle backed by passer.whitelist plus add, remove and view
            // buttons over passer.whitelistedPlayers.
            setContentView(R.layout.whitelistedplayers);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            toggle.setChecked(passer.whitelist);
            // The toggle uses /servers/whitelist paths, outside /servers/plugins.
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(passer.whitelist);
                    else {
                        lastClick = System.currentTimeMillis();
                        if (!toggle.isChecked())
                            HttpHelper.toggleFeature(Features.this, toggle, "Whitelist Players", passer.serverIP, passer.port, "/servers/whitelist/disable", false, passer);
                        else
                            HttpHelper.toggleFeature(Features.this, toggle, "Whitelist Players", passer.serverIP, passer.port, "/servers/whitelist/enable", true, passer);
                    }
                }
            });
            Button add = (Button) findViewById(R.id.addButton);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding needs the toggle checked at click time; the toggle's own state is
                    // tested, not passer.whitelist.
                    if (!toggle.isChecked())
                        Toast.makeText(Features.this, getResources().getString(R.string.turnwhitelist), Toast.LENGTH_SHORT).show();
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                        builder.setTitle(getResources().getString(R.string.namewhite));
                        final EditText input = new EditText(Features.this);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        builder.setView(input);
                        builder.setPositiveButton(getResources().getString(R.string.whitelistplay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Names are compared and stored lowercased, so "Alex" and "alex"
                                // are one entry. The local list and the toast change right after
                                // whitelistPlayer is called, without waiting for its result.
                                if (!passer.whitelistedPlayers.contains(input.getText().toString().toLowerCase())) {
                                    passer.whitelistedPlayers.add(input.getText().toString().toLowerCase());
                                    HttpHelper.whitelistPlayer(Features.this, passer.serverIP, passer.port, input.getText().toString().toLowerCase());
                                    Toast.makeText(Features.this, input.getText().toString() + " " + getResources().getString(R.string.addedwhite), Toast.LENGTH_LONG).show();
                                } else
                                    Toast.makeText(Features.this, getResources().getString(R.string.oppsalready), Toast.LENGTH_LONG).show();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
            });

            // Removing has the same toggle requirement as adding.
            Button remove = (Button) findViewById(R.id.deleteButton);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!toggle.isChecked())
                        Toast.makeText(Features.this, getResources().getString(R.string.turnwhitelist), Toast.LENGTH_SHORT).show();
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                        builder.setTitle(getResources().getString(R.string.nameadd));
                        final EditText input = new EditText(Features.this);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        builder.setView(input);
                        builder.setPositiveButton(getResources().getString(R.string.removeplay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A name missing from the local list sends no request and shows
                                // the tryagain message.
                                if (passer.whitelistedPlayers.contains(input.getText().toString().toLowerCase())) {
                                    passer.whitelistedPlayers.remove(input.getText().toString().toLowerCase());
                                    HttpHelper.unWhitelistPlayer(Features.this, passer.serverIP, passer.port, input.getText().toString().toLowerCase());
                                    Toast.makeText(Features.this, input.getText().toString() + " " + getResources().getString(R.string.hasremoved), Toast.LENGTH_LONG).show();
                                } else
                                    Toast.makeText(Features.this, getResources().getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
            });

            // Shows the local whitelist as it is at click time.
            Button viewPlayers = (Button) findViewById(R.id.viewPlayers);
            viewPlayers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                    builder.setTitle(getResources().getString(R.string.whitelistedpla));
                    StringBuilder message = new StringBuilder();
                    // Unlike the admin view there is no empty-list text, so an empty whitelist
                    // shows an empty message.
                    for (String whitelist : passer.whitelistedPlayers) {
                        if (message.length() > 0)
                            message.append("\n");
                        message.append(whitelist);
                    }
                    builder.setMessage(message.toString());
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });
        } else if (page.equals("multiworld")) {
            // World count page: a button opens a single-choice list of world amounts.
            setContentView(R.layout.multiworld);
            Button worldBtn = (Button) findViewById(R.id.button7);
            worldBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The labels carry prices for display only; the request receives just the
                    // world count.
                    final CharSequence[] items = new CharSequence[8];
                    items[0] = "1 World - 0 credits/day";
                    items[1] = "2 Worlds - 20 credits/day";
                    items[2] = "3 Worlds - 30 credits/day";
                    items[3] = "4 Worlds - 40 credits/day";
                    items[4] = "5 Worlds - 50 credits/day";
                    items[5] = "6 Worlds - 60 credits/day";
                    items[6] = "7 Worlds - 70 credits/day";
                    items[7] = "8 Worlds - 80 credits/day";
                    AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                    builder.setTitle("Select the world amount");
                    // No item is preselected (-1). Each tap sends updateWorlds at once with index
                    // + 1 worlds, so index 3 asks for 4. The call isn't given the dialog, and a
                    // single-choice list without buttons stays open after a tap.
                    builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    HttpHelper.updateWorlds(Features.this, 1);
                                    break;
                                case 1:
                                    HttpHelper.updateWorlds(Features.this, 2);
                                    break;
                                case 2:
                                    HttpHelper.updateWorlds(Features.this, 3);
                                    break;
                                case 3:
                                    HttpHelper.updateWorlds(Features.this, 4);
                                    break;
                                case 4:
                                    HttpHelper.updateWorlds(Features.this, 5);
                                    break;
                                case 5:
                                    HttpHelper.updateWorlds(Features.this, 6);
                                    break;
                                case 6:
                                    HttpHelper.updateWorlds(Features.this, 7);
                                    break;
                                case 7:
                                    HttpHelper.updateWorlds(Features.this, 8);
                                    break;
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } else if (page.equals("numberofslots")) {
            // Slot count page: same pattern as the world page, with eleven choices.
            setContentView(R.layout.numberofslots);
            Button slotsBtn = (Button) findViewById(R.id.button7);
            slotsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slot counts rise by 5 up to 40 and then by 20, so the switch below maps
                    // index to count explicitly: index 7 gives 40 and index 8 gives 60.
                    final CharSequence[] items = new CharSequence[11];
                    items[0] = "5 Slots - 10 Credits/day";
                    items[1] = "10 Slots - 27 Credits/day";
                    items[2] = "15 Slots - 46 Credits/day";
                    items[3] = "20 Slots - 75 Credits/day";
                    items[4] = "25 Slots - 100 Credits/day";
                    items[5] = "30 Slots - 150 Credits/day";
                    items[6] = "35 Slots - 215 Credits/day";
                    items[7] = "40 Slots - 269 Credits/day";
                    items[8] = "60 Slots - 350 Credits/day";
                    items[9] = "80 Slots - 538 Credits/day";
                    items[10] = "100 Slots - 750 Credits/day";
                    AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                    builder.setTitle("Select the slots amount");
                    // Each tap sends updateSlots at once and hands it the dialog, unlike
                    // updateWorlds.
                    builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    HttpHelper.updateSlots(Features.this, dialog, 5);
                                    break;
                                case 1:
                                    HttpHelper.updateSlots(Features.this, dialog, 10);
                                    break;
                                case 2:
                                    HttpHelper.updateSlots(Features.this, dialog, 15);
                                    break;
                                case 3:
                                    HttpHelper.updateSlots(Features.this, dialog, 20);
                                    break;
                                case 4:
                                    HttpHelper.updateSlots(Features.this, dialog, 25);
                                    break;
                                case 5:
                                    HttpHelper.updateSlots(Features.this, dialog, 30);
                                    break;
                                case 6:
                                    HttpHelper.updateSlots(Features.this, dialog, 35);
                                    break;
                                case 7:
                                    HttpHelper.updateSlots(Features.this, dialog, 40);
                                    break;
                                case 8:
                                    HttpHelper.updateSlots(Features.this, dialog, 60);
                                    break;
                                case 9:
                                    HttpHelper.updateSlots(Features.this, dialog, 80);
                                    break;
                                case 10:
                                    HttpHelper.updateSlots(Features.this, dialog, 100);
                                    break;
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } else if (page.equals("motd")) {
            // MOTD page: a text field, a save button and a dialog that lists colour codes.
            setContentView(R.layout.motd);
            Button save = (Button) findViewById(R.id.button2);
            Button colours = (Button) findViewById(R.id.button5);
            final EditText text = (EditText) findViewById(R.id.editText7);
            // The field is prefilled with passer.motd unless that equals the built-in default
            // text, in which case the layout's own content is kept.
            if (!passer.motd.equals("Server created By server-maker.example"))
                text.setText(passer.motd);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Save sends the field text as it is; empty text is sent too.
                    HttpHelper.setMotd(Features.this, passer.serverIP, passer.port, text.getText().toString());
                }
            });
            // The colours dialog only shows information; its single button closes it.
            colours.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                    builder.setTitle("MOTD Colours");
                    StringBuilder message = new StringBuilder();
                    message.append("Put one of the codes below following your text to change its colour in your MOTD\n");
                    // Each COLORS label goes on its own line after the intro sentence.
                    for (String s : COLORS) {
                        message.append("\n").append(s);
                    }
                    builder.setMessage(message.toString());
                    builder.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });
        } else if (page.equals("donate")) {
            // Donate message page: a toggle keyed to the DONATEMESSAGE entry, with no purchase
            // path, so even state 0 goes straight to enable or disable.
            setContentView(R.layout.donate);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.DONATEMESSAGE.ordinal()];
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            // Checked only for state 1; the other states start unchecked.
            if (feature.getState() == 1)
                toggle.setChecked(true);
            else
                toggle.setChecked(false);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fast click sets the toggle to whether the state is 2 and sends nothing.
                    // Other clicks use /servers/donations/message paths.
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2);
                    else {
                        lastClick = System.currentTimeMillis();
                        if (!toggle.isChecked())
                            HttpHelper.toggleFeature(Features.this, toggle, "Donate Message", passer.serverIP, passer.port, "/servers/donations/message/disable", false, passer);
                        else
                            HttpHelper.toggleFeature(Features.this, toggle, "Donate Message", passer.serverIP, passer.port, "/servers/donations/message/enable", true, passer);
                    }
                }
            });
        } else if (page.equals("warps")) {
            // Warps page: the same no-purchase toggle pattern as the donate page, keyed to the
            // WARPS entry and the warps plugin paths.
            setContentView(R.layout.warps);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.WARPS.ordinal()];
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 1)
                toggle.setChecked(true);
            else
                toggle.setChecked(false);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2);
                    else {
                        lastClick = System.currentTimeMillis();
                        if (!toggle.isChecked())
                            HttpHelper.toggleFeature(Features.this, toggle, "Warps", passer.serverIP, passer.port, "/servers/plugins/warps/disable", false, passer);
                        else
                            HttpHelper.toggleFeature(Features.this, toggle, "Warps", passer.serverIP, passer.port, "/servers/plugins/warps/enable", true, passer);
                    }
                }
            });
        } else if (page.equals("nether")) {
            // Nether page: the no-purchase toggle pattern keyed to the NETHER entry; its paths sit
            // under /servers/genysis rather than /servers/plugins.
            setContentView(R.layout.nether);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.NETHER.ordinal()];
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 1)
                toggle.setChecked(true);
            else
                toggle.setChecked(false);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2);
                    else {
                        lastClick = System.currentTimeMillis();
                        // Unchecked sends /servers/genysis/nether/disable and checked sends the
                        // enable path.
                        if (!toggle.isChecked())
                            HttpHelper.toggleFeature(Features.this, toggle, "Nether", passer.serverIP, passer.port, "/servers/genysis/nether/disable", false, passer);
                        else
                            HttpHelper.toggleFeature(Features.this, toggle, "Nether", passer.serverIP, passer.port, "/servers/genysis/nether/enable", true, passer);
                    }
                }
            });
        } else if (page.equals("redstone")) {
            // Redstone page: the no-purchase toggle pattern keyed to the REDSTONE entry, using
            // /servers/genysis/redstone paths.
            setContentView(R.layout.redstone);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.REDSTONE.ordinal()];
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 1)
                toggle.setChecked(true);
            else
                toggle.setChecked(false);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2);
                    else {
                        lastClick = System.currentTimeMillis();
                        if (!toggle.isChecked())
                            HttpHelper.toggleFeature(Features.this, toggle, "Redstone", passer.serverIP, passer.port, "/servers/genysis/redstone/disable", false, passer);
                        else
                            HttpHelper.toggleFeature(Features.this, toggle, "Redstone", passer.serverIP, passer.port, "/servers/genysis/redstone/enable", true, passer);
                    }
                }
            });
        } else if (page.equals("mobs")) {
            // Mobs page: the no-purchase toggle pattern keyed to the MOBS entry, using
            // /servers/genysis/mobs paths.
            setContentView(R.layout.mobs);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.MOBS.ordinal()];
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 1)
                toggle.setChecked(true);
            else
                toggle.setChecked(false);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2);
                    else {
                        lastClick = System.currentTimeMillis();
                        if (!toggle.isChecked())
                            HttpHelper.toggleFeature(Features.this, toggle, "Mobs", passer.serverIP, passer.port, "/servers/genysis/mobs/disable", false, passer);
                        else
                            HttpHelper.toggleFeature(Features.this, toggle, "Mobs", passer.serverIP, passer.port, "/servers/genysis/mobs/enable", true, passer);
                    }
                }
            });
        } else if (page.equals("weather")) {
            // Weather page: the no-purchase toggle pattern keyed to the WEATHER entry, using
            // /servers/genysis/weather paths.
            setContentView(R.layout.weather);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.WEATHER.ordinal()];
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 1)
                toggle.setChecked(true);
            else
                toggle.setChecked(false);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2);
                    else {
                        lastClick = System.currentTimeMillis();
                        if (!toggle.isChecked())
                            HttpHelper.toggleFeature(Features.this, toggle, "Weather", passer.serverIP, passer.port, "/servers/genysis/weather/disable", false, passer);
                        else
                            HttpHelper.toggleFeature(Features.this, toggle, "Weather", passer.serverIP, passer.port, "/servers/genysis/weather/enable", true, passer);
                    }
                }
            });
        } else if (page.equals("economy")) {
            // Economy page: the same purchase-or-toggle flow as configureLayout, written inline
            // with its own layout. It has a video button and uses the economy plugin paths.
            setContentView(R.layout.economy);
            desc = getResources().getString(R.string.eco_feature);
            registerVideoListener((Button) findViewById(R.id.button6), "FNY4ChNvO8M");
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.ECONOMY.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            // State 0 swaps the off label for the purchase text; a click in that state then goes
            // to purchaseFeature instead of a toggle request.
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Fast clicks reset the toggle to whether the state is 2; the purchase and
                    // toggle paths below match configureLayout's.
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Economy", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Economy", passer.serverIP, passer.port, "/servers/plugins/economy/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Economy", passer.serverIP, passer.port, "/servers/plugins/economy/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("worldedit")) {
            // World edit page: the inline purchase-or-toggle flow keyed to the WORLDEDIT entry,
            // with the status label in textView28 and a video button.
            setContentView(R.layout.worldedit);
            registerVideoListener((Button) findViewById(R.id.button6), "VJWqNDy81Gg");
            desc = getResources().getString(R.string.world_featurer);
            TextView text = (TextView) findViewById(R.id.textView28);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.WORLDEDIT.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked((feature.getState() == 1));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "World Edit", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "World Edit", passer.serverIP, passer.port, "/servers/plugins/worldedit/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "World Edit", passer.serverIP, passer.port, "/servers/plugins/worldedit/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("landprotection")) {
            // Land protection page: the inline purchase-or-toggle flow keyed to LAND_PROTECTION,
            // with the status label in textView20 and a video button.
            setContentView(R.layout.landprotection);
            desc = getResources().getString(R.string.land_feat);
            registerVideoListener((Button) findViewById(R.id.button6), "y1fcndTOvSw");
            TextView text = (TextView) findViewById(R.id.textView20);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.LAND_PROTECTION.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked((feature.getState() == 1));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Land Protection", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Land Protection", passer.serverIP, passer.port, "/servers/plugins/landprotection/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Land Protection", passer.serverIP, passer.port, "/servers/plugins/landprotection/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("unlimitedworld")) {
            // Unlimited world page: the inline purchase-or-toggle flow keyed to UNLIMITED_WORLD,
            // with the status label in textView26. No video listener is registered on this page.
            setContentView(R.layout.unlimitedworld);
            desc = getResources().getString(R.string.unlim_feature);
            TextView text = (TextView) findViewById(R.id.textView26);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.UNLIMITED_WORLD.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked((feature.getState() == 1));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Unlimited World", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Unlimited World", passer.serverIP, passer.port, "/servers/plugins/unlimitedworld/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Unlimited World", passer.serverIP, passer.port, "/servers/plugins/unlimitedworld/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("factions")) {
            // Factions page: the inline purchase-or-toggle flow keyed to FACTIONS, with the status
            // label in textView18 and a video button.
            setContentView(R.layout.factions);
            registerVideoListener((Button) findViewById(R.id.button6), "lHyKyrl6bpc");
            desc = getResources().getString(R.string.faction_feat);
            TextView text = (TextView) findViewById(R.id.textView18);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.FACTIONS.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked((feature.getState() == 1));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Factions", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Factions", passer.serverIP, passer.port, "/servers/plugins/factions/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Factions", passer.serverIP, passer.port, "/servers/plugins/factions/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("unbanitems")) {
            // Unban items page: the inline purchase-or-toggle flow keyed to UNBAN_ITEMS, with the
            // status label in textView25 and no video listener.
            setContentView(R.layout.unbanitems);
            desc = getResources().getString(R.string.unban_feat);
            TextView text = (TextView) findViewById(R.id.textView25);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.UNBAN_ITEMS.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked((feature.getState() == 1));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Unban Items", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Unban Items", passer.serverIP, passer.port, "/servers/plugins/unbanitems/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Unban Items", passer.serverIP, passer.port, "/servers/plugins/unbanitems/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("alwaysspawn")) {
            // Always spawn page: the inline purchase-or-toggle flow keyed to ALWAYS_SPAWN, with
            // the status label in textView16 and no video listener.
            setContentView(R.layout.alwaysspawn);
            desc = getResources().getString(R.string.always_featu);
            TextView text = (TextView) findViewById(R.id.textView16);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.ALWAYS_SPAWN.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked((feature.getState() == 1));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Always Spawn", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            // This feature's paths are /servers/alwaysspawn/enable and /disable,
                            // outside /servers/plugins.
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Always Spawn", passer.serverIP, passer.port, "/servers/alwaysspawn/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Always Spawn", passer.serverIP, passer.port, "/servers/alwaysspawn/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("modifyranks")) {
            // Modify ranks page: the inline purchase-or-toggle flow keyed to MODIFY_RANKS, with
            // the status label in textView21 and a video button.
            setContentView(R.layout.modifyranks);
            registerVideoListener((Button) findViewById(R.id.button6), "lqyUzCZlJO8");
            desc = getResources().getString(R.string.mod_feat);
            TextView text = (TextView) findViewById(R.id.textView21);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.MODIFY_RANKS.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked((feature.getState() == 1));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Modify Ranks", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Modify Ranks", passer.serverIP, passer.port, "/servers/plugins/modifyranks/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Modify Ranks", passer.serverIP, passer.port, "/servers/plugins/modifyranks/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("playerkits")) {
            // Player kits page: the inline purchase-or-toggle flow keyed to PLAYER_KITS, with the
            // status label in textView22 and a video button.
            setContentView(R.layout.playerkits);
            registerVideoListener((Button) findViewById(R.id.button6), "ZmsVfOCKycg");
            desc = getResources().getString(R.string.kit_feat);
            TextView text = (TextView) findViewById(R.id.textView22);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.PLAYER_KITS.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked((feature.getState() == 1));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Player Kits", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Player Kits", passer.serverIP, passer.port, "/servers/plugins/playerkits/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Player Kits", passer.serverIP, passer.port, "/servers/plugins/playerkits/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("useractions")) {
            // User actions page: the inline purchase-or-toggle flow keyed to USER_ACTIONS, with
            // the status label in textView27 and no video listener.
            setContentView(R.layout.useractions);
            desc = getResources().getString(R.string.user_feat);
            TextView text = (TextView) findViewById(R.id.textView27);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.USER_ACTIONS.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked((feature.getState() == 1));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "User Actions", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "User Actions", passer.serverIP, passer.port, "/servers/plugins/useractions/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "User Actions", passer.serverIP, passer.port, "/servers/plugins/useractions/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("adminfun")) {
            // Admin fun page: the inline purchase-or-toggle flow keyed to ADMIN_FUN, with the
            // status label in textView15 and a video button.
            setContentView(R.layout.adminfun);
            registerVideoListener((Button) findViewById(R.id.button6), "NcSyDCwq-Us");
            desc = getResources().getString(R.string.admin_feature);
            TextView text = (TextView) findViewById(R.id.textView15);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.ADMIN_FUN.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked((feature.getState() == 1));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Admin Fun", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Admin Fun", passer.serverIP, passer.port, "/servers/plugins/adminfun/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Admin Fun", passer.serverIP, passer.port, "/servers/plugins/adminfun/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("pvparena")) {
            // PVP arena page: the inline purchase-or-toggle flow keyed to PVP_ARENA, with the
            // status label in textView23 and a video button.
            setContentView(R.layout.pvparena);
            registerVideoListener((Button) findViewById(R.id.button6), "zZcRWrHM3Ho");
            desc = getResources().getString(R.string.pvp_are_feat);
            TextView text = (TextView) findViewById(R.id.textView23);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.PVP_ARENA.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked((feature.getState() == 1));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "PVP Arena", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "PVP Arena", passer.serverIP, passer.port, "/servers/plugins/pvparena/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "PVP Arena", passer.serverIP, passer.port, "/servers/plugins/pvparena/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("statussign")) {
            // Status sign page: the inline purchase-or-toggle flow keyed to STATUS_SIGN, with the
            // status label in textView24 and a video button.
            setContentView(R.layout.statussign);
            registerVideoListener((Button) findViewById(R.id.button6), "NzuL9IGhVfM");
            desc = getResources().getString(R.string.sign_feat);
            TextView text = (TextView) findViewById(R.id.textView24);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.STATUS_SIGN.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked((feature.getState() == 1));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Status Signs", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            // The path segment is the plural "statussigns", while the page name
                            // and entry use the singular.
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Status Signs", passer.serverIP, passer.port, "/servers/plugins/statussigns/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Status Signs", passer.serverIP, passer.port, "/servers/plugins/statussigns/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("itemdisplay")) {
            // Item display page: the inline purchase-or-toggle flow keyed to ITEM_DISPLAY, with
            // the status label in textView19 and a video button.
            setContentView(R.layout.itemdisplay);
            registerVideoListener((Button) findViewById(R.id.button6), "uupztGcLxRQ");
            desc = getResources().getString(R.string.item_feat);
            TextView text = (TextView) findViewById(R.id.textView19);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.ITEM_DISPLAY.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked((feature.getState() == 1));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Item Display", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Item Display", passer.serverIP, passer.port, "/servers/plugins/itemdisplay/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Item Display", passer.serverIP, passer.port, "/servers/plugins/itemdisplay/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("customdomain")) {
            // Custom domain page: same length and banned-word checks as real_domain, but the
            // domain is posted directly with the server's IP and port.
            setContentView(R.layout.customdomain);
            Button applyButton = (Button) findViewById(R.id.applyButton);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditText input = (EditText) findViewById(R.id.domainInputField);
                    if (input.getText().length() < 4)
                        Toast.makeText(Features.this, getResources().getString(R.string.charlength), Toast.LENGTH_LONG).show();
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                        builder.setTitle(getResources().getString(R.string.changeip));
                        // The cost in the message is read with getCost from passer's ITEM_DISPLAY
                        // entry.
                        builder.setMessage(getResources().getString(R.string.reke) + " " + passer.premiumFeatures[MainActivity.PremiumFeatures.ITEM_DISPLAY.ordinal()].getCost() + " " + getResources().getString(R.string.crednpla));
                        builder.setPositiveButton(getResources().getString(R.string.yechange), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                for (String word : BANNED_WORDS) {
                                    if (input.getText().toString().toLowerCase().contains(word.toLowerCase())) {
                                        dialog.dismiss();
                                        Toast.makeText(Features.this, getResources().getString(R.string.unavaildom), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                // The post carries ip, port as a decimal string, and the domain
                                // exactly as typed.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("ip", passer.serverIP);
                                map.put("port", String.valueOf(passer.port));
                                map.put("domain", input.getText().toString());
                                HttpDispatcher.authenticatedPostRequest("/servers/domains/set", new HttpCallback() {
                                    @Override
                                    public void handleCallback(JSONArray array) {
                                        try {
                                            JsonWrapper wrapper = new JsonWrapper(array.getJSONObject(0));
                                            // Only a "success" result closes the dialog and shows
                                            // the domainset toast; any other result does nothing
                                            // visible. A JSONException, such as one from an empty
                                            // array, is only printed.
                                            if (wrapper.getString("result").equals("success"))
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialog.dismiss();
                                                        Toast.makeText(Features.this, getResources().getString(R.string.domainset), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void handleException(final APIException exception, int httpResponseCode) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                Toast.makeText(Features.this, exception.getDescription(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }, map, HttpHelper.SESSION_KEY, HttpHelper.EMAIL, Features.this);
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            });
        } else if (page.equals("voice")) {
            // Voice server page: it shows the purchase page, or in state 1 an info layout with a
            // disable button and the server details.
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.VOICE_SERVER.ordinal()];
            setContentView(R.layout.voiceserver);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            // State 0 keeps the purchase layout. State 1 replaces it with voiceinfo, but toggle
            // was found in the first layout, so the later setChecked and click listener apply to
            // that first layout's view.
            if (feature.getState() == 0) {
                toggle.setTextOff(getResources().getString(R.string.purcha));
            } else if (feature.getState() == 1) {
                setContentView(R.layout.voiceinfo);
                Button button = (Button) findViewById(R.id.resetRconPasswordButton);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The disable request is sent and the activity finishes at once, without
                        // waiting for the reply.
                        HttpHelper.toggleFeature(Features.this, toggle, "Voice Server", passer.serverIP, passer.port, "/servers/plugins/voiceserver/disable",
                                false, passer);
                        finish();
                    }
                });
                TextView username = (TextView) findViewById(R.id.textView13);
                TextView password = (TextView) findViewById(R.id.textView12);
                // loadVoiceServerInformation receives the activity and four text views to fill: a
                // description, the view in textView11, a username and a password.
                HttpHelper.loadVoiceServerInformation(this, (TextView) findViewById(R.id.descriptionText), (TextView) findViewById(R.id.textView11),
                        username, password);
            }
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Voice Server", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Voice Server", passer.serverIP, passer.port, "/servers/plugins/voiceserver/disable", false, passer);
                            else {
                                // Enabling sends the request and then finishes the activity, so
                                // the page closes before the reply arrives.
                                HttpHelper.toggleFeature(Features.this, toggle, "Voice Server", passer.serverIP, passer.port, "/servers/plugins/voiceserver/enable", true, passer);
                                finish();
                            }
                        }
                    }
                }
            });
        } else if (page.equals("serverforum")) {
            // Server forum page: it follows the voice page's pattern, with serverforuminfo as the
            // state-1 layout.
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.SERVER_FORUM.ordinal()];
            setContentView(R.layout.serverforum);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0) {
                toggle.setTextOff(getResources().getString(R.string.purcha));
            } else if (feature.getState() == 1) {
                // As on the voice page, toggle still refers to the view in the first layout after
                // this switch.
                setContentView(R.layout.serverforuminfo);
                Button button = (Button) findViewById(R.id.resetRconPasswordButton);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpHelper.toggleFeature(Features.this, toggle, "Server Forum", passer.serverIP, passer.port, "/servers/plugins/serverforum/disable",
                                false, passer);
                        finish();
                    }
                });
                TextView descriptionText = (TextView) findViewById(R.id.descriptionText);
                // The instructions are built from passer.serverIP and passer.serverId when the
                // page opens.
                descriptionText.setText("Installation instructions:\nYou can visit your forum at http://forum." + passer.serverIP + "\nYou have to install it to get " +
                        "started, you can choose all information yourself. You can leave password of redis database blank and the host ip will be redis_" + passer.serverId + ".");
            }
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Server Forum", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Server Forum", passer.serverIP, passer.port, "/servers/plugins/serverforum/disable", false, passer);
                            else {
                                // Enabling finishes the activity straight after the request is
                                // dispatched.
                                HttpHelper.toggleFeature(Features.this, toggle, "Server Forum", passer.serverIP, passer.port, "/servers/plugins/serverforum/enable", true, passer);
                                finish();
                            }
                        }
                    }
                }
            });
        } else if (page.equals("console")) {
            // Console page: purchase-or-toggle flow keyed to the RCON entry, with a data layout in
            // state 2.
            setContentView(R.layout.console);
            TextView text = (TextView) findViewById(R.id.textView17);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.RCON.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            // Here state 2, not state 1, switches to the data layout that shows the connection
            // details and a reset button.
            if (feature.getState() == 0) {
                toggle.setTextOff(getResources().getString(R.string.purcha));
            } else if (feature.getState() == 2) {
                setContentView(R.layout.data);
                TextView descriptionText = (TextView) findViewById(R.id.descriptionText);
                TextView rconPort = (TextView) findViewById(R.id.textView11);
                TextView rconPassword = (TextView) findViewById(R.id.textView12);
                Button reset = (Button) findViewById(R.id.resetRconPasswordButton);
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HttpHelper.resetRconPassword(Features.this);
                    }
                });
                // IP and port come from passer and the password from MainActivity.RCON_PASS as it
                // stands when the page opens; the reset button doesn't refresh these labels here.
                descriptionText.setText("RCON IP: " + passer.serverIP);
                rconPort.setText("RCON Port: " + Integer.toString(passer.port));
                rconPassword.setText("RCON Password: " + MainActivity.RCON_PASS);
            }
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Console", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            // Console paths are /servers/console/enable and /disable, outside
                            // /servers/plugins.
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Console", passer.serverIP, passer.port, "/servers/console/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Console", passer.serverIP, passer.port, "/servers/console/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("lightningstrike")) {
            // Lightning strike page: the inline purchase-or-toggle flow keyed to LIGHTNING_STRIKE,
            // with no video listener.
            setContentView(R.layout.lightningstrike);
            desc = getResources().getString(R.string.lightning_feat);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.LIGHTNING_STRIKE.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Lightning Strike", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Lightning Strike", passer.serverIP, passer.port, "/servers/plugins/lightningstrike/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Lightning Strike", passer.serverIP, passer.port, "/servers/plugins/lightningstrike/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("vipslots")) {
            // VIP slots page: the inline purchase-or-toggle flow keyed to VIP_SLOTS, with a video
            // button.
            setContentView(R.layout.vipslots);
            registerVideoListener((Button) findViewById(R.id.button6), "K3utg-7wFAc");
            desc = getResources().getString(R.string.vip_feat);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.VIP_SLOTS.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "VIP Slots", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "VIP Slots", passer.serverIP, passer.port, "/servers/plugins/vipslots/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "VIP Slots", passer.serverIP, passer.port, "/servers/plugins/vipslots/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("chatfilter")) {
            // Chat filter page: the inline purchase-or-toggle flow keyed to CHAT_FILTER, with a
            // video button.
            setContentView(R.layout.chatfilter);
            registerVideoListener((Button) findViewById(R.id.button6), "IIASI0pGF5Y");
            desc = getResources().getString(R.string.chat_feat);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.CHAT_FILTER.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Chat Filter", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Chat Filter", passer.serverIP, passer.port, "/servers/plugins/chatfilter/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Chat Filter", passer.serverIP, passer.port, "/servers/plugins/chatfilter/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("minereset")) {
            // Mine reset page: the inline purchase-or-toggle flow keyed to RESET_MINE, using the
            // resetmine plugin paths.
            setContentView(R.layout.minereset);
            registerVideoListener((Button) findViewById(R.id.button6), "wCJQd5nIbDw");
            desc = getResources().getString(R.string.mine_feat);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.RESET_MINE.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Reset Mine", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Reset Mine", passer.serverIP, passer.port, "/servers/plugins/resetmine/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Reset Mine", passer.serverIP, passer.port, "/servers/plugins/resetmine/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("morecommands")) {
            // More commands page: the inline purchase-or-toggle flow keyed to MORE_COMMANDS, with
            // a video button.
            setContentView(R.layout.morecommands);
            registerVideoListener((Button) findViewById(R.id.button6), "1o5VMEF4onQ");
            desc = getResources().getString(R.string.commands_feat);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.MORE_COMMANDS.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "More Commands", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "More Commands", passer.serverIP, passer.port, "/servers/plugins/morecommands/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "More Commands", passer.serverIP, passer.port, "/servers/plugins/morecommands/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("killrate")) {
            // Kill rate page: the inline purchase-or-toggle flow keyed to KILL_RATE, with a video
            // button.
            setContentView(R.layout.killrate);
            registerVideoListener((Button) findViewById(R.id.button6), "3eoeyap2fAI");
            desc = getResources().getString(R.string.kills_feat);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.KILL_RATE.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Kill Rate", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Kill Rate", passer.serverIP, passer.port, "/servers/plugins/killrate/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Kill Rate", passer.serverIP, passer.port, "/servers/plugins/killrate/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("basichud")) {
            // Basic HUD page: the inline purchase-or-toggle flow keyed to BASIC_HUD, with no video
            // listener.
            setContentView(R.layout.basichud);
            desc = getResources().getString(R.string.basic_feat);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.BASIC_HUD.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Basic HUD", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Basic HUD", passer.serverIP, passer.port, "/servers/plugins/basichud/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Basic HUD", passer.serverIP, passer.port, "/servers/plugins/basichud/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("controlyou")) {
            // The page name "controlyou" loads the icontrolu layout and the icontrolu plugin
            // paths, keyed to the I_CONTROL_YOU entry.
            setContentView(R.layout.icontrolu);
            desc = getResources().getString(R.string.control_feat);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.I_CONTROL_YOU.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "I Control You", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "I Control You", passer.serverIP, passer.port, "/servers/plugins/icontrolu/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "I Control You", passer.serverIP, passer.port, "/servers/plugins/icontrolu/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("healthstats")) {
            // Health stats page: the inline purchase-or-toggle flow keyed to HEALTH_STATS, with no
            // video listener.
            setContentView(R.layout.healthstats);
            desc = getResources().getString(R.string.health_feat);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.HEALTH_STATS.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Health Stats", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Health Stats", passer.serverIP, passer.port, "/servers/plugins/healthstats/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Health Stats", passer.serverIP, passer.port, "/servers/plugins/healthstats/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("slapper")) {
            // Slapper page: the inline purchase-or-toggle flow keyed to SLAPPER, with a video
            // button.
            setContentView(R.layout.slapper);
            registerVideoListener((Button) findViewById(R.id.button6), "ctMaBzir3w0");
            desc = getResources().getString(R.string.slapperdesc);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.SLAPPER.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Slapper", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Slapper", passer.serverIP, passer.port, "/servers/plugins/slapper/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Slapper", passer.serverIP, passer.port, "/servers/plugins/slapper/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("server_love")) {
            // Server love page: the inline purchase-or-toggle flow keyed to SERVER_LOVE, using the
            // serverlove plugin paths.
            setContentView(R.layout.serverlove);
            registerVideoListener((Button) findViewById(R.id.button6), "ctMaBzir3w0");
            desc = getResources().getString(R.string.server_love_desc);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.SERVER_LOVE.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Server Love", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Server Love", passer.serverIP, passer.port, "/servers/plugins/serverlove/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Server Love", passer.serverIP, passer.port, "/servers/plugins/serverlove/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("tap_to_do")) {
            // Tap-to-do page: the inline purchase-or-toggle flow keyed to TAP2DO, using the
            // taptodo plugin paths.
            setContentView(R.layout.taptodo);
            registerVideoListener((Button) findViewById(R.id.button6), "ctMaBzir3w0");
            desc = getResources().getString(R.string.tap_to_do_desc);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.TAP2DO.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Tap to do", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Tap to do", passer.serverIP, passer.port, "/servers/plugins/taptodo/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Tap to do", passer.serverIP, passer.port, "/servers/plugins/taptodo/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("chest_lock")) {
            // Chest lock page: the inline purchase-or-toggle flow keyed to CHEST_LOCKER, using the
            // chestlocker plugin paths.
            setContentView(R.layout.chest_lock);
            registerVideoListener((Button) findViewById(R.id.button6), "ctMaBzir3w0");
            desc = getResources().getString(R.string.chest_lock_desc);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.CHEST_LOCKER.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Chest Lock", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Chest Lock", passer.serverIP, passer.port, "/servers/plugins/chestlocker/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Chest Lock", passer.serverIP, passer.port, "/servers/plugins/chestlocker/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("chest_shops")) {
            // Chest shops page: the inline purchase-or-toggle flow keyed to CHEST_SHOP, using the
            // chestshop plugin paths.
            setContentView(R.layout.chest_shops);
            registerVideoListener((Button) findViewById(R.id.button6), "ctMaBzir3w0");
            desc = getResources().getString(R.string.chest_shops_desc);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.CHEST_SHOP.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Chest Shops", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Chest Shops", passer.serverIP, passer.port, "/servers/plugins/chestshop/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Chest Shops", passer.serverIP, passer.port, "/servers/plugins/chestshop/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("clear_lagg")) {
            // Clear lagg page: the inline purchase-or-toggle flow keyed to CLEAR_LAGG, using the
            // clearlagg plugin paths.
            setContentView(R.layout.clear_lagg);
            registerVideoListener((Button) findViewById(R.id.button6), "ctMaBzir3w0");
            desc = getResources().getString(R.string.clear_lagg_desc);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.CLEAR_LAGG.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Clear lagg", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Clear lagg", passer.serverIP, passer.port, "/servers/plugins/clearlagg/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Clear lagg", passer.serverIP, passer.port, "/servers/plugins/clearlagg/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("afk_kick")) {
            // AFK kick page: the inline purchase-or-toggle flow keyed to AFKKICK, using the
            // afkkick plugin paths and the afkkick layout.
            setContentView(R.layout.afkkick);
            registerVideoListener((Button) findViewById(R.id.button6), "ctMaBzir3w0");
            desc = getResources().getString(R.string.afk_kick_desc);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.AFKKICK.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "AFK Kick", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "AFK Kick", passer.serverIP, passer.port, "/servers/plugins/afkkick/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "AFK Kick", passer.serverIP, passer.port, "/servers/plugins/afkkick/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("inventory_see")) {
            // Inventory see page: the inline purchase-or-toggle flow keyed to INVSEE, using the
            // invsee plugin paths.
            setContentView(R.layout.inventorysee);
            registerVideoListener((Button) findViewById(R.id.button6), "ctMaBzir3w0");
            desc = getResources().getString(R.string.inventory_see_desc);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.INVSEE.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Inventory See", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Inventory See", passer.serverIP, passer.port, "/servers/plugins/invsee/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Inventory See", passer.serverIP, passer.port, "/servers/plugins/invsee/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("blood_fx")) {
            // Blood FX page: the inline purchase-or-toggle flow keyed to BLOODFX, using the
            // bloodfx plugin paths.
            setContentView(R.layout.bloodfx);
            registerVideoListener((Button) findViewById(R.id.button6), "ctMaBzir3w0");
            desc = getResources().getString(R.string.bloodfx_desc);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.BLOODFX.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "BloodFX", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "BloodFX", passer.serverIP, passer.port, "/servers/plugins/bloodfx/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "BloodFX", passer.serverIP, passer.port, "/servers/plugins/bloodfx/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("snowball_tele")) {
            // Snowball page: the inline purchase-or-toggle flow keyed to SNOWBALL_PEARL, using the
            // snowballpearl plugin paths and the snowballteleportation layout.
            setContentView(R.layout.snowballteleportation);
            registerVideoListener((Button) findViewById(R.id.button6), "ctMaBzir3w0");
            desc = getResources().getString(R.string.snowball_tele_desc);
            TextView text = (TextView) findViewById(R.id.textView14);
            final MainActivity.PremiumFeatures feature = passer.premiumFeatures[MainActivity.PremiumFeatures.SNOWBALL_PEARL.ordinal()];
            text.setText(Html.fromHtml(feature.getState() < 1 ? "<font color='red'>" + getResources().getString(R.string.notpurchased) + "</font>" : "<font color='green'>" + getResources().getString(R.string.purchased) + "</font>"), TextView.BufferType.SPANNABLE);
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
            if (feature.getState() == 0)
                toggle.setTextOff(getResources().getString(R.string.purcha));
            toggle.setChecked(feature.getState() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (System.currentTimeMillis() - lastClick < 1000)
                        toggle.setChecked(feature.getState() == 2); else {
                        lastClick = System.currentTimeMillis();
                        if (feature.getState() == 0) {
                            HttpHelper.purchaseFeature(Features.this, "Snowball teleporation", feature, passer, toggle);
                            ((ToggleButton) v).setChecked(false);
                        } else {
                            if (!toggle.isChecked())
                                HttpHelper.toggleFeature(Features.this, toggle, "Snowball teleporation", passer.serverIP, passer.port, "/servers/plugins/snowballpearl/disable", false, passer);
                            else
                                HttpHelper.toggleFeature(Features.this, toggle, "Snowball teleporation", passer.serverIP, passer.port, "/servers/plugins/snowballpearl/enable", true, passer);
                        }
                    }
                }
            });
        } else if (page.equals("mapselect")) {
            // Map page: its only action opens MapSelect with passer and page "import".
            setContentView(R.layout.mapselect);
            Button importButton = (Button) findViewById(R.id.importButton);
            importButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MapSelect is started with startActivity, not for a result, so nothing it
                    // changes comes back through this activity's result.
                    Intent intent = new Intent(Features.this, MapSelect.class);
                    intent.putExtra("settings", passer);
                    intent.putExtra("page", "import");
                    startActivity(intent);
                }
            });
        } else if (page.equals("languages")) {
            setContentView(R.layout.languages);
            // Three-letter codes sent as "language". LANGUAGE_CODES and LANGUAGES are parallel
            // lists: index i of one names index i of the other. Both must keep the same length and
            // order, 31 entries each.
            final String[] LANGUAGE_CODES = {
                    "eng",
                    "ces",
                    "deu",
                    "ell",
                    "est",
                    "fin",
                    "fra",
                    "gle",
                    "heb",
                    "ind",
                    "ita",
                    "jpn",
                    "kor",
                    "lav",
                    "mlt",
                    "msa",
                    "nld",
                    "nor",
                    "pol",
                    "por",
                    "rus",
                    "spa",
                    "swe",
                    "tgl",
                    "tha",
                    "tlh",
                    "tur",
                    "ukr",
                    "vie",
                    "zho",
                    "ara"
            };
            // Display names in the same order as LANGUAGE_CODES. The list position is used to index
            // both.
            final ArrayList LANGUAGES = new ArrayList<String>() {
                {
                    add("English");
                    add("Čeština");
                    add("Deutsch");
                    add("Ελληνικά");
                    add("Eesti");
                    add("Suomi");
                    add("Français");
                    add("Gaeilge");
                    add("עברית");
                    add("Bahasa Indonesia");
                    add("Italiano");
                    add("日本語");
                    add("한국어");
                    add("Latviešu");
                    add("Malti");
                    add("Bahasa Melayu");
                    add("Nederlands");
                    add("Norsk");
                    add("Polski");
                    add("Português");
                    add("Pycc\u0138\u0438\u0439");
                    add("Español");
                    add("Svenska");
                    add("Tagalog");
                    add("ภาษาอังกฤษ");
                    add("tlhIngan");
                    add("Türkçe");
                    add("Українська");
                    add("Tiếng Việt");
                    add("中文(繁體)");
                    add("العربية");
                }
            };
            // Rows are drawn in white by overriding getView on the default one-line item layout,
            // as on the donations page.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, LANGUAGES) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView textView = (TextView) super.getView(position, convertView, parent);
                    textView.setTextColor(Color.WHITE);
                    return textView;
                }
            };
            // listView3 has to exist in the languages layout; there is no null check here.
            final ListView lv = (ListView) findViewById(R.id.listView3);
            lv.setAdapter(adapter);

            // onCreate already runs on the UI thread, where Activity.runOnUiThread runs the action
            // at once, so the listener is set before onCreate goes on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            // Tapping a row asks for confirmation and names the chosen display
                            // name from LANGUAGES at the same position.
                            AlertDialog.Builder builder = new AlertDialog.Builder(Features.this);
                            builder.setTitle(getResources().getString(R.string.setlang));
                            builder.setMessage(getResources().getString(R.string.changelang) + "\n" + getResources().getString(R.string.newlang) + " " + LANGUAGES.get(position));
                            builder.setPositiveButton(getResources().getString(R.string.yeee), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // The post sends the three-letter code for the tapped row
                                    // together with the server id.
                                    HashMap<String, String> map = new HashMap<>();
                                    // position comes from the list row, so it must be a valid
                                    // index into LANGUAGE_CODES.
                                    map.put("language", LANGUAGE_CODES[position]);
                                    map.put("id", String.valueOf(passer.serverId));
                                    HttpDispatcher.authenticatedPostRequest("/servers/language/set", new HttpCallback() {
                                        @Override
                                        public void handleCallback(JSONArray array) {
                                            try {
                                                JsonWrapper wrapper = new JsonWrapper(array.getJSONObject(0));
                                                String response = wrapper.getString("result");
                                                // Only a "success" result closes the dialog and
                                                // shows the modified toast; any other result leaves
                                                // everything as it is.
                                                if (response.equals("success")) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                            Toast.makeText(Features.this, getResources().getString(R.string.modified), Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void handleException(final APIException exception, int httpResponseCode) {
                                            // On failure the description is printed only when
                                            // DEBUG_ON, and is shown in a toast either way.
                                            if (MainActivity.DEBUG_ON)
                                                System.out.println(exception.getDescription());
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    Toast.makeText(Features.this, exception.getDescription(), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }, map, HttpHelper.SESSION_KEY, HttpHelper.EMAIL, Features.this);
                                    // Runs right after the request is queued, before any reply;
                                    // this handler doesn't change the list's contents.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            // Declining closes the dialog and sends nothing.
                            builder.setNegativeButton(R.string.naaa, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    });
                }
            });
        } else {
            // Fallback for any page name not matched above; the page is described entirely by the
            // "new_system" extra.
            System.out.println("Received request from " + page);
            // The array layout is fixed: [0] header String, [1] PremiumFeatures, [2] video id
            // String, [3] Integer description resource, [4] plugin path segment String. A missing
            // extra or a wrong type at any index throws here.
            Object[] arguments = (Object[]) getIntent().getSerializableExtra("new_system");
            String headerTitle = (String) arguments[0];
            // The feature in the array is used only for its ordinal; the state shown comes from
            // passer's own entry at that index.
            MainActivity.PremiumFeatures feature = (MainActivity.PremiumFeatures) arguments[1];
            String videoId = (String) arguments[2];
            int description = (Integer) arguments[3];
            String url = (String) arguments[4];
            configureLayout(headerTitle, videoId, passer.premiumFeatures[feature.ordinal()], url, description);
        }
        // Runs after every branch, so it binds to the layout each page set last, including the
        // second layout of the voice, forum and console pages.
        setupDefaultButtons();
        // The action bar shows only the custom actionbar layout, set on the next line.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
    }

    /**
     * Starts Tapjoy session tracking for this activity after the platform's own onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Any exception from Tapjoy is printed and swallowed, so the page still opens.
            Tapjoy.onActivityStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops Tapjoy tracking before super.onStop, the reverse of the order in onStart.
     */
    @Override
    protected void onStop() {
        try {
            // As in onStart, a Tapjoy exception is printed and doesn't stop the activity from
            // stopping.
            Tapjoy.onActivityStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

}
