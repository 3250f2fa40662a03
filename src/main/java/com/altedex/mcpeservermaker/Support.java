/*
 * Shows one support screen for a game server, chosen by the "page" string extra, using the server
 * details in the SettingsPasser passed as the "settings" extra. onCreate sets the layout for that
 * page and wires its buttons to HttpDispatcher or HttpHelper requests, confirmation dialogs and
 * toasts. The rollback and FAQ pages fill their lists from authenticated GET responses, and the
 * status page builds an explanation list for the current server status. Both list kinds go through
 * createList, which binds question strings and per-question answer lists to an ExpandableListView
 * via MyExpandableAdapter. Every page ends with a return button that hands the same SettingsPasser
 * back to MainActivity as the activity result.
 */
package com.altedex.mcpeservermaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altedex.mcpeservermaker.analytics.AnalyticsTrackers;
import com.altedex.mcpeservermaker.net.APIException;
import com.altedex.mcpeservermaker.net.HttpCallback;
import com.altedex.mcpeservermaker.net.HttpDispatcher;
import com.altedex.mcpeservermaker.net.HttpHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tapjoy.Tapjoy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Support extends AppCompatActivity
{
    /**
     * Backup ids from the last list response, kept parallel by index to backupTimes so that a
     * tapped row position finds its id. The field is static, so it is shared by every instance of
     * the activity and emptied at the start of each onCreate.
     */
    public static ArrayList<String> backupIds = new ArrayList<>();
    /**
     * Formatted backup times. The rollback ArrayAdapter is built on this very list, so appending
     * to it and then calling notifyDataSetChanged is what makes new rows appear.
     */
    public static ArrayList<String> backupTimes = new ArrayList<>();
    /**
     * Server details read from the intent in onCreate and returned to MainActivity by the return
     * button. Most pages read its fields, so a missing "settings" extra fails the first time a
     * field is read.
     */
    private SettingsPasser passer;
    /**
     * Successful restores in this activity instance. It starts at 0 for each new screen, and from
     * the third success on, every success also shows the assistance dialog.
     */
    private int rollbacks = 0;
    /**
     * FAQ questions, matched by index with faqAnswers, where each entry is a one-element list
     * holding the answer text, the child-list shape MyExpandableAdapter is given elsewhere too.
     * Both lists grow on each setQuestions response and are never cleared.
     */
    private ArrayList<String> faqQuestions = new ArrayList<>();
    private ArrayList<Object> faqAnswers = new ArrayList<>();

    /**
     * Binds every question as a group with its answer list as children. The click listener returns
     * false so the default expand and collapse still happen. The group at index answers.size() - 4
     * also opens a store listing; with 10 answers that is the group at index 6.
     */
    public void createList(final ArrayList questions, final ArrayList answers)
    {
        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        expandableListView.setDividerHeight(1);
        expandableListView.setGroupIndicator(null);
        expandableListView.setClickable(true);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                if (groupPosition == answers.size() - 4)
                {
                    Uri uri = Uri.parse("market://details?id=com.example.serverapp");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The store link is started only when at least one installed activity can
                    // handle the market URI, so a device without a store app does not throw
                    // ActivityNotFoundException.
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0)
                    {
                        Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
                        appStoreIntent.setData(uri);
                        startActivity(appStoreIntent);
                    }
                }
                return false;
            }
        });
        MyExpandableAdapter mExpandableAdapter = new MyExpandableAdapter(questions, answers);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mExpandableAdapter.setInflater(inflater, this);
        expandableListView.setAdapter(mExpandableAdapter);
    }

    /**
     * Shows only the entry for serverStatus, picked from the full question and answer lists, as a
     * single group. Statuses 0 through 7 index directly, so status 3 shows questions.get(3) with
     * answers.get(3). A status below 0 or above 8 makes get throw IndexOutOfBoundsException before
     * any adapter is set.
     */
    public void createList(final ArrayList questions, final ArrayList answers, final int serverStatus)
    {
        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        expandableListView.setDividerHeight(1);
        //set the group indicator to null
        expandableListView.setGroupIndicator(null);
        expandableListView.setClickable(true);

        ArrayList<String> statusList = new ArrayList<>();
        ArrayList<Object> descList = new ArrayList<>();
        // status 8 shares the entry of status 7
        statusList.add((String) questions.get((serverStatus == 8 ? serverStatus - 1 : serverStatus)));
        descList.add(answers.get((serverStatus == 8 ? serverStatus - 1 : serverStatus)));

        // The adapter receives the one-element lists, not the full ones, so the screen holds only
        // the matching status explanation.
        MyExpandableAdapter mExpandableAdapter = new MyExpandableAdapter(statusList, descList);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mExpandableAdapter.setInflater(inflater, this);
        expandableListView.setAdapter(mExpandableAdapter);
        try
        {
            // descList always holds exactly one element here, so this expands group 0 and the
            // single explanation is already open when the screen appears.
            expandableListView.expandGroup(descList.size() - 1);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both extras are required. A null page throws on the first equals call below. A page
        // value that matches no branch leaves no layout set, so the returnButton lookup at the end
        // of onCreate finds no view.
        passer = (SettingsPasser) getIntent().getSerializableExtra("settings");
        String page = getIntent().getStringExtra("page");

        // The static lists can still hold rows from an earlier screen; clearing them keeps row
        // positions lined up with the ids of the response about to arrive.
        backupIds.clear();
        backupTimes.clear();

        if (page.equals("rollback"))
        {
            setContentView(R.layout.rollback);

            // Overrides getView only to force white text on each row; everything else is the stock
            // simple_list_item_1 row bound to backupTimes.
            final ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, backupTimes)
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    View view = super.getView(position, convertView, parent);
                    TextView text = (TextView) view;
                    text.setTextColor(Color.WHITE);
                    return view;
                }
            };

            final ListView lv = (ListView) findViewById(R.id.listView2);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    lv.setAdapter(adapter);
                }
            });
            // Fetches this server's backups. Each element must carry an "id" string and a
            // "timestamp" in seconds. A JSONException on any element stops the loop and skips the
            // refresh call, leaving the rows parsed so far in both lists.
            HttpDispatcher.authenticatedGetRequest("/servers/backup/list/" + passer.serverId, new HttpCallback()
            {
                @Override
                public void handleCallback(JSONArray jsonArrayResult)
                {
                    try
                    {
                        int backups = jsonArrayResult.length();
                        // An empty array only shows a toast; the list stays empty and the ids list
                        // stays empty too.
                        if (backups == 0)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(Support.this, getResources().getString(R.string.nobackups), Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                        for (int i = 0; i < backups; i++)
                        {
                            JSONObject object = jsonArrayResult.getJSONObject(i);
                            backupIds.add(object.getString("id"));
                            long seconds = object.getLong("timestamp");
                            Calendar instance = Calendar.getInstance();
                            // Seconds are scaled to milliseconds, so a timestamp of 90 becomes
                            // 90000. SimpleDateFormat then renders a weekday, day, month, year and
                            // 24-hour time in the device's default locale and time zone.
                            instance.setTimeInMillis(seconds * 1000);
                            Date date = instance.getTime();
                            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
                            String strDate = sdf.format(date);
                            // Ids and times are appended in the same iteration, which keeps index
                            // i in both lists pointing at the same backup.
                            backupTimes.add(strDate);
                        }
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void handleException(APIException apiException, int httpResponseCode)
                {
                    if (MainActivity.DEBUG_ON)
                        System.out.println(apiException.getDescription() + " -- " + apiException.getEndpointError());
                }
            }, HttpHelper.SESSION_KEY, HttpHelper.EMAIL, this);
            // A tap on a row asks for confirmation, then posts a restore for the backup id at the
            // same position together with this server's id.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> a, final View v, final int position, long id)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Support.this);
                            builder.setTitle(getResources().getString(R.string.revertnbacvl));
                            builder.setMessage(getResources().getString(R.string.loseprogress));
                            builder.setPositiveButton(getResources().getString(R.string.yesrevert), new DialogInterface.OnClickListener()
                            {
                                public void onClick(final DialogInterface dialog, int whichButton)
                                {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    if (MainActivity.DEBUG_ON)
                                        System.out.println("Backup id = " + backupIds.get(position));
                                    // position comes from the tapped row, which indexes
                                    // backupTimes; backupIds.get(position) finds the matching id
                                    // only because both lists were filled in the same order.
                                    params.put("id", backupIds.get(position));
                                    params.put("serverid", String.valueOf(passer.serverId));
                                    HttpDispatcher.authenticatedPostRequest("/servers/backup/restore", new HttpCallback()
                                    {
                                        @Override
                                        public void handleCallback(JSONArray result)
                                        {
                                            try
                                            {
                                                JSONObject resultSet = result.getJSONObject(0);
                                                JsonWrapper wrapper = new JsonWrapper(resultSet);
                                                // Only a "success" result changes the screen; any
                                                // other value leaves it as it is and shows no
                                                // message.
                                                if (wrapper.getString("result").equals("success"))
                                                {
                                                    runOnUiThread(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            // Runs on the main thread, so the dismiss, the
                                                            // counter increment and the assistance check happen
                                                            // in order there for each successful reply.
                                                            dialog.dismiss();
                                                            rollbacks++;
                                                            Toast.makeText(Support.this, getResources().getString(R.string.werestored), Toast.LENGTH_LONG).show();
                                                            // With three successes the dialog appears on the
                                                            // third; a fourth and later success shows it again,
                                                            // because the check is at least 3 and the counter is
                                                            // never reset.
                                                            if (rollbacks >= 3)
                                                            {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(Support.this);
                                                                builder.setTitle(getResources().getString(R.string.assistance));
                                                                builder.setMessage(getResources().getString(R.string.assistdesc));
                                                                builder.setPositiveButton(getResources().getString(R.string.closist), new DialogInterface.OnClickListener()
                                                                {
                                                                    public void onClick(DialogInterface dialog, int whichButton)
                                                                    {
                                                                        dialog.cancel();
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                                builder.show();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }

                                        // A failed restore dismisses the confirmation dialog and
                                        // shows the server's error description as a long toast;
                                        // the debug print only runs when DEBUG_ON is set.
                                        @Override
                                        public void handleException(final APIException e, int httpResponseCode)
                                        {
                                            if (MainActivity.DEBUG_ON) System.out.println(e.getDescription());
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    dialog.dismiss();
                                                    Toast.makeText(Support.this, e.getDescription(), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }, params, HttpHelper.SESSION_KEY, HttpHelper.EMAIL, Support.this);
                                    // Runs straight after the request is dispatched, not after the
                                    // reply, so it only redraws the rows already in backupTimes.
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            builder.setNegativeButton(getResources().getString(R.string.dontrevert), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    });
                }
            });
            if (MainActivity.DEBUG_ON) System.out.println("ServerID: " + passer.serverId);
        }
        else if (page.equals("repair"))
        {
            setContentView(R.layout.repair);
            ((Button) findViewById(R.id.repairButton)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Repair is offered only when the server is on, rebooting or failed to boot,
                    // statuses 1, 5 and 6 by the labels in the status switch below; any other
                    // state gets the not-in-state toast and no request.
                    if (passer.serverStatus == 1 || passer.serverStatus == 5 || passer.serverStatus == 6)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Support.this);
                        builder.setTitle(getResources().getString(R.string.rusure));
                        builder.setPositiveButton(getResources().getString(R.string.yesure), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // The reset request runs only after the user confirms; the
                                // negative button just cancels the dialog.
                                HttpHelper.resetPlayerData(Support.this);
                            }
                        });

                        builder.setNegativeButton(getResources().getString(R.string.cancelll), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                    else
                    {
                        Toast.makeText(Support.this, getResources().getString(R.string.notstate), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        else if (page.equals("refer"))
        {
            // Shows the referral code in green inside the HTML label built from
            // passer.referalCode.
            setContentView(R.layout.referfriend);
            ((TextView) findViewById(R.id.textView33)).setText(Html.fromHtml("Your Referral Code: <font color='green'>" + passer.referalCode + "</font>"));
        }
        else if (page.equals("reboot"))
        {
            setContentView(R.layout.reboot);
            ((Button) findViewById(R.id.rebootButton)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Support.this);
                    builder.setTitle(getResources().getString(R.string.rusures));
                    builder.setMessage(getResources().getString(R.string.serbaoff));
                    builder.setPositiveButton(getResources().getString(R.string.iunderstan), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Reboot is requested only after the user confirms the warning dialog.
                            HttpHelper.rebootServer(Support.this);
                        }
                    });

                    builder.setNegativeButton(getResources().getString(R.string.cancels), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });
        }
        else if (page.equals("unban"))
        {
            setContentView(R.layout.unban);

            TextView descriptionText = (TextView) findViewById(R.id.descriptionText);
            final EditText playerName = (EditText) findViewById(R.id.editText7);
            final EditText ipAddress = (EditText) findViewById(R.id.editText8);
            Button unbanPlayer = (Button) findViewById(R.id.button2);
            Button unbanIP = (Button) findViewById(R.id.button3);

            // Replaces the [DOMAINHERE] token in the layout's own text with the server IP as green
            // HTML, so the address appears only if the layout text carries that exact token.
            descriptionText.setText(Html.fromHtml(descriptionText.getText().toString().replace("[DOMAINHERE]", "<font color='green'>http://" + passer.serverIP + "/ip</font>")));

            unbanPlayer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The request dismisses the shared progress dialog, so it is shown first.
                    HttpHelper.progress = ProgressDialog.show(Support.this, getString(R.string.plswait), getString(R.string.updatename), true);
                    // The player name is sent as typed, with no trimming or empty check, together
                    // with this server's id.
                    HttpHelper.unbanPlayer(Support.this, passer.serverId, playerName.getText().toString());
                }
            });

            unbanIP.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The request dismisses the shared progress dialog, so it is shown first.
                    HttpHelper.progress = ProgressDialog.show(Support.this, getString(R.string.plswait), getString(R.string.updatename), true);
                    // The IP text is sent as typed, with no trimming or empty check, together with
                    // this server's id.
                    HttpHelper.unbanIP(Support.this, passer.serverId, ipAddress.getText().toString());
                }
            });
        }
        else if (page.equals("resetpass"))
        {
            setContentView(R.layout.resetpass);

            final EditText playerName = (EditText) findViewById(R.id.editText7);
            Button resetPass = (Button) findViewById(R.id.button2);

            resetPass.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The request dismisses the shared progress dialog, so it is shown first.
                    HttpHelper.progress = ProgressDialog.show(Support.this, getString(R.string.plswait), getString(R.string.updatename), true);
                    // The player name is passed as typed to the password reset request.
                    HttpHelper.resetPlayerPass(Support.this, playerName.getText().toString());
                }
            });
        }
        else if (page.equals("resetmap"))
        {
            setContentView(R.layout.resetmap);
            ((Button) findViewById(R.id.rebootButton)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Support.this);
                    builder.setTitle("Are you sure?");
                    builder.setMessage("If you agree to reset your map then you will lose your map and the only way of getting it back is if a rollback is available in which case it probably won't be, this is permanent!");
                    builder.setPositiveButton(getResources().getString(R.string.iunderstan), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    });

                    builder.setNegativeButton(getResources().getString(R.string.cancels), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });
        }
        else if (page.equals("faq"))
        {
            setContentView(R.layout.faq);
            // The FAQ list is empty until setQuestions gets its response and builds the list on
            // the main thread.
            setQuestions();
        }
        else if (page.equals("help"))
        {
            setContentView(R.layout.help);

            ((Button) findViewById(R.id.facebookbutton)).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Facebook and Twitter buttons delegate to static helpers on MainActivity,
                    // passing this activity as the context.
                    MainActivity.getOpenFacebookIntent(Support.this);
                }
            });
            ((Button) findViewById(R.id.twitterbutton)).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    MainActivity.getOpenTwitterIntent(Support.this);
                }
            });
            ((Button) findViewById(R.id.emailButton)).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Builds a plain-text email to the support address with subject and body
                    // prefilled from string resources, then lets the user pick an app through a
                    // chooser.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.helpo));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.enterissue));
                    startActivity(Intent.createChooser(emailIntent, ""));
                }
            });


        }
        else if (page.equals("data"))
        {
            setContentView(R.layout.data);
            TextView descriptionText = (TextView) findViewById(R.id.descriptionText);
            TextView text = (TextView) findViewById(R.id.textView11);
            TextView textView12 = (TextView) findViewById(R.id.textView12);

            // Address and port are shown in green after white labels; SPANNABLE keeps the styled
            // text from Html.fromHtml editable as spans.
            descriptionText.setText(Html.fromHtml("<font color='white'>Server Address:</font> <font color='green'>" + passer.serverIP + "</font>"), TextView.BufferType.SPANNABLE);
            text.setText(Html.fromHtml("<font color='white'>Port:</font> <font color='green'>" + passer.port + "</font>"), TextView.BufferType.SPANNABLE);
            textView12.setText("RCON Password: ");
        }
        else if (page.equals("status"))
        {
            setContentView(R.layout.status);

            final Button statusButton = (Button) findViewById(R.id.button);

            // Credits count as enough when dailyCredits <= userCredits, so 10 daily with 10 held
            // passes. Status 3 with enough credits shows the unsuspend label; otherwise
            // server_suspended == 1 picks a second label; otherwise MainActivity.getStatusCode
            // gives the label for the status.
            if (passer.serverStatus == 3 && passer.dailyCredits <= passer.userCredits)
                statusButton.setText(getResources().getString(R.string.unsuspendbut));
            else if (passer.server_suspended == 1)
                statusButton.setText(getResources().getString(R.string.makebaby));
            else statusButton.setText(MainActivity.getStatusCode(passer.serverStatus, this));

            statusButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Each status maps to one action: a toast for none, on and rebooting, a wake
                    // request for sleep, an unsuspend or recreate request when credits allow, and
                    // a reboot for a failed boot.
                    switch (passer.serverStatus)
                    {
                        case 0://none
                            Toast.makeText(Support.this, getResources().getString(R.string.donotserb), Toast.LENGTH_LONG).show();
                            break;
                        case 1://on
                            Toast.makeText(Support.this, getResources().getString(R.string.serbon), Toast.LENGTH_LONG).show();
                            break;
                        case 2://sleep
                            HttpHelper.wakeUpServer(Support.this, passer.serverId, null);
                            break;
                        case 3://sus
                            // Not enough credits shows a toast and breaks out of the switch, so
                            // the server_suspended check below still runs.
                            if (passer.dailyCredits > passer.userCredits)
                            {
                                Toast.makeText(Support.this, getResources().getString(R.string.moremoolahpls), Toast.LENGTH_LONG).show();
                                break;
                            }
                            HttpHelper.unsuspendServer(Support.this, passer.serverId);
                            break;
                        case 4://removed
                            // Status 4 returns instead of breaking, so the server_suspended check
                            // after the switch is skipped; statuses 7 and 8 match no case and go
                            // straight to that check.
                            if (passer.dailyCredits > passer.userCredits)
                            {
                                Toast.makeText(Support.this, getResources().getString(R.string.moremoolahpls), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The true argument is passed through to HttpHelper.createServer for a
                            // server being recreated from here.
                            HttpHelper.createServer(Support.this, true);
                            return;
                        case 5://reboot
                            Toast.makeText(Support.this, getResources().getString(R.string.stillreboot), Toast.LENGTH_LONG).show();
                            break;
                        case 6://failed to boot
                            HttpHelper.rebootServer(Support.this);
                            break;
                    }
                    // Runs after every case except status 4, so a flagged server can get both its
                    // status action and a recreate request; status 2 with server_suspended 1 sends
                    // a wake request and then createServer when credits allow.
                    if (passer.server_suspended == 1)
                    {
                        if (passer.dailyCredits > passer.userCredits)
                            Toast.makeText(Support.this, getResources().getString(R.string.moremoolahpls), Toast.LENGTH_LONG).show();
                        else HttpHelper.createServer(Support.this, true);
                    }
                }
            });
            // Builds eight questions and eight one-element answer lists, one per status 0 through
            // 7, then createList shows only the entry for passer.serverStatus.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ArrayList<String> question = new ArrayList<String>()
                    {
                        {
                            add(getResources().getString(R.string.noserbz));
                            add(getResources().getString(R.string.onlineserbz));
                            add(getResources().getString(R.string.sleepzing));
                            add(getResources().getString(R.string.suspended));
                            add(getResources().getString(R.string.removedserba));
                            add(getResources().getString(R.string.rebootz));
                            add(getResources().getString(R.string.failztoboot));
                            add(getResources().getString(R.string.taking_backup));
                        }
                    };
                    ArrayList<Object> answer = new ArrayList<Object>()
                    {
                        {
                            // Each answer is wrapped in its own list because the adapter treats
                            // every answer entry as a group's child list.
                            add(new ArrayList<String>()
                            {
                                {
                                    add(getResources().getString(R.string.noget));
                                }
                            });
                            add(new ArrayList<String>()
                            {
                                {
                                    add(getResources().getString(R.string.urserbaison));
                                }
                            });
                            add(new ArrayList<String>()
                            {
                                {
                                    add(getResources().getString(R.string.sleepinserbaa));
                                }
                            });
                            add(new ArrayList<String>()
                            {
                                {
                                    add(getResources().getString(R.string.plsstop));
                                }
                            });
                            add(new ArrayList<String>()
                            {
                                {
                                    add(getResources().getString(R.string.suspendedd));
                                }
                            });
                            add(new ArrayList<String>()
                            {
                                {
                                    add(getResources().getString(R.string.rebootin));
                                }
                            });
                            add(new ArrayList<String>()
                            {
                                {
                                    add(getResources().getString(R.string.cantstarrt));
                                }
                            });
                            add(new ArrayList<String>()
                            {
                                {
                                    add(getResources().getString(R.string.period_backups));
                                }
                            });
                        }
                    };
                    createList(question, answer, passer.serverStatus);
                }
            });
        }
        ((Button) findViewById(R.id.returnButton)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends passer back unchanged as the "settings" extra with RESULT_OK, so
                // MainActivity receives the same server details it passed in.
                Intent data = new Intent(Support.this, MainActivity.class);
                data.putExtra("settings", passer);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // Replaces the default title with the custom actionbar layout; getSupportActionBar must
        // return a bar, which depends on the activity theme.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        try
        {
            // Records a screen view named after this class's simple name; any exception is printed
            // and ignored so a tracker failure does not stop the screen from opening.
            Tracker gaTracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
            gaTracker.setScreenName(getClass().getSimpleName());
            gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        try
        {
            // Tapjoy is told the activity started; any exception is printed and swallowed so the
            // SDK cannot stop the activity from starting.
            Tapjoy.onActivityStart(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop()
    {
        try
        {
            // Tapjoy is notified before super.onStop, the mirror order of onStart; exceptions are
            // printed and swallowed.
            Tapjoy.onActivityStop(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onStop();
    }


    /**
     * Requests the FAQ in the device language as an ISO 639 three-letter code and fills
     * faqQuestions and faqAnswers from the reply. It is called once, from the faq page in
     * onCreate.
     */
    public void setQuestions()
    {
        String localTag = "eng";
        try
        {
            // getISO3Language throws MissingResourceException when the locale has no three-letter
            // code; localTag then keeps its "eng" default.
            localTag = Locale.getDefault().getISO3Language();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // An empty code or "und", the ISO 639 code for an undetermined language, also falls back
        // to "eng", so the request always carries a language.
        localTag = localTag.equals("") || localTag.equals("und") ? "eng" : localTag;
        HttpDispatcher.authenticatedGetRequest("/user/faq?language=" + localTag, new HttpCallback()
        {
            @Override
            public void handleCallback(JSONArray jsonArrayResult)
            {
                try
                {
                    int questions = jsonArrayResult.length();
                    // Each element must carry "question" and "answer"; a JSONException stops the
                    // loop and skips createList, leaving earlier entries in the fields but nothing
                    // shown.
                    for (int i = 0; i < questions; i++)
                    {
                        JsonWrapper question = new JsonWrapper(jsonArrayResult.getJSONObject(i));
                        faqQuestions.add(question.getString("question"));
                        ArrayList<String> answers = new ArrayList<>();
                        answers.add(question.getString("answer"));
                        faqAnswers.add(answers);
                    }
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The list is built on the main thread from the fields themselves, so
                            // a later call would show questions from both responses.
                            createList(faqQuestions, faqAnswers);
                        }
                    });
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(APIException e, int httpResponseCode)
            {
                // A failed FAQ request is only printed when DEBUG_ON is set; the user sees an
                // empty list and no message.
                if (MainActivity.DEBUG_ON) System.out.println(e.getDescription());
            }
        }, HttpHelper.SESSION_KEY, HttpHelper.EMAIL, this);
    }
}
