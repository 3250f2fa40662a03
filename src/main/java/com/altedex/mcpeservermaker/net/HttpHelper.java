/*
 * Wraps the app's calls to its backend REST API. Each public static method builds a form map of
 * strings and passes it, with an endpoint path and an anonymous HttpCallback, to HttpDispatcher.
 * The callback then reads the first JSON object of the response array. Three sign-in paths (email
 * and password, Google id token, Facebook access token) post to the same session start endpoint.
 * On success they fill SESSION_KEY and EMAIL, which every authenticated request reads when it is
 * built, so those requests need a sign-in first. Most methods show a blocking dialog in the shared
 * static progress field and close it from the callback via runOnUiThread. Because every caller
 * writes that one field, a callback closes whichever dialog the field holds when it runs.
 */
package com.altedex.mcpeservermaker.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.altedex.mcpeservermaker.DeviceKey;
import com.altedex.mcpeservermaker.GetCredits;
import com.altedex.mcpeservermaker.JsonWrapper;
import com.altedex.mcpeservermaker.Login;
import com.altedex.mcpeservermaker.MainActivity;
import com.altedex.mcpeservermaker.R;
import com.altedex.mcpeservermaker.Register;
import com.altedex.mcpeservermaker.SettingsPasser;
import com.altedex.mcpeservermaker.ToastUtil;
import com.altedex.mcpeservermaker.billing.CreditPurchasing;
import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class which is used for communicating with our backend REST Api.
 * Responses are handled in the request callbacks and any UI work is posted
 * to the UI thread of the given activity.
 * <p>
 * This class has both facebook and google sign on feature. In addition to all of the base functionality
 */
public class HttpHelper {

    //Session Information
    public static String SESSION_KEY = null;
    /**
     * Set together with SESSION_KEY by each successful session start. The email path stores the
     * typed address, while the Google and Facebook paths store the response's fb_id. Both fields
     * are read at the moment each authenticated request is built and passed to HttpDispatcher, so
     * a request built before any sign-in passes null for both.
     */
    public static String EMAIL = null;
    //Progress Dialogs for this activity window & context
    public static ProgressDialog progress;
    /**
     * Created by cancelProgressDialog and dismissed only by toggleFeature's success path. Unlike
     * progress, it carries a button that lets the user close it while the request keeps running.
     */
    public static ProgressDialog cancelDialog;
    public static ProgressDialog createProgress;
    //Session types, sent as "type" when starting a session
    private final static int SESSION_NORMAL = 1;
    /**
     * Sent as the type form field by signInWithFacebook, and SESSION_GOOGLE by startGoogleSession,
     * so the session endpoint knows which credential the map holds. The email login request adds
     * no type field.
     */
    private final static int SESSION_FACEBOOK = 2;
    private final static int SESSION_GOOGLE = 3;
    public final static int GOOGLE_AUTH_FAILURE_CODE = 5000;
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

    //Makes sure createServer only sends its request once
    private static boolean alreadyCalled = false;
    /**
     * Guards verifyPurchase so that a call made while a verification is pending returns without a
     * dialog or request. It is volatile because it is set on the caller's thread and cleared in
     * the callback, and the next caller must see the clear.
     */
    private static volatile boolean lockPurchase = false;

    /**
     * Posts the email under the input key to the unauthenticated forgotten-password endpoint. The
     * caller creates and shows the dialog; this method only closes it, once, after the reply or
     * error.
     */
    public static void forgotPassword(final Activity activity, final String email, final ProgressDialog dialog) {
        HashMap<String, String> postMap = new HashMap<>();
        postMap.put("input", email);
        HttpDispatcher.unauthenticatedPostRequest("/user/forgotten", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    // Only a result of success shows the confirmation toast, which joins two
                    // localized pieces around the email. Any other result, or a JSONException
                    // while reading, shows nothing.
                    JSONObject resultSet = response.getJSONObject(0);
                    JsonWrapper wrapper = new JsonWrapper(resultSet);
                    String result = wrapper.getString("result");
                    if (result.equals("success")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, activity.getString(R.string.wesentem) + email + activity.getString(R.string.shortwhile), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try block, so the caller's dialog closes after a success, after
                // any other result and after a parse failure alike.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                // The error path shows the server's description and then closes the dialog in two
                // separate UI posts. Both are queued on the same UI thread and run in the order
                // posted.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_SHORT).show();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        }, postMap, activity);
    }

    /**
     * Sends the installed versionCode in the URL path and shows a dialog built from the server's
     * latest-version data. The server's lockUpgrade flag is stored in MainActivity.locked and
     * decides whether the user may postpone the update.
     */
    public static void appVersionHandling(final Activity activity) {
        PackageInfo info = null;

        try {
            // A NameNotFoundException leaves info null, so v stays -1. That value is still sent as
            // the path segment, but it is excluded from the please-update text below.
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int v = -1;
        if (info != null)
            v = info.versionCode;

        System.out.println("Sending version " + v);
        final int finalVersionUsing = v;
        // With versionCode 42, for example, the request path ends in /app/version/android/42. The
        // version is copied into a final local so the anonymous callback can read it.
        HttpDispatcher.unauthenticatedGetRequest("/app/version/android/" + finalVersionUsing, new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JSONObject resultSet = response.getJSONObject(0);
                    final JsonWrapper wrapper = new JsonWrapper(resultSet);
                    // Stored before the other fields are read. If a later read throws,
                    // MainActivity.locked has already changed but no dialog appears.
                    MainActivity.locked = wrapper.getBoolean("lockUpgrade");
                    final String updateToSend = wrapper.getString("updateToSend");
                    final int currentVersion = wrapper.getInt("currentVersion");

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Closes the shared dialog if an earlier call left one in the field,
                            // so the version dialog is not shown beneath it.
                            if (progress != null)
                                progress.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(activity.getResources().getString(R.string.latestup));
                            String message = activity.getResources().getString(R.string.ourlate) + "\n";
                            message += updateToSend + "\n\n";
                            // Example: running 40 with currentVersion 42 adds the please-update
                            // text. Running 42, or the unknown -1, does not. A running version
                            // above currentVersion, such as 43, also skips it.
                            if (finalVersionUsing < currentVersion && finalVersionUsing != -1)
                                message += activity.getResources().getString(R.string.plsupdate);
                            builder.setMessage(message);
                            // Equal versions get a single OK button. Any difference falls to the
                            // else branch: when unlocked, a later button only closes the dialog;
                            // when locked, no button is added and an extra line of text is
                            // appended instead.
                            if (finalVersionUsing == currentVersion) {
                                builder.setPositiveButton(activity.getResources().getString(R.string.okaaaa), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                            dialog.cancel();
                                        }
                                    }
                                });
                            } else {
                                if (!MainActivity.locked) {
                                    builder.setNegativeButton(activity.getResources().getString(R.string.updasoon), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                                dialog.cancel();
                                            }
                                        }
                                    });
                                } else {
                                    // The message was already handed to the builder above, so it
                                    // has to be set again for the appended line to appear.
                                    message += "\n\n" + activity.getResources().getString(R.string.omgupdate);
                                    builder.setMessage(message);
                                }
                            }
                            // Shown once, after the buttons and message are final.
                            builder.show();
                        }
                    });
                } catch (JSONException e) {
                    // A parse failure is printed and sent to Crashlytics; no dialog is shown and
                    // the shared progress dialog is left as it was.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

            // Request failures are ignored: no dialog is shown and MainActivity.locked keeps its
            // earlier value.
            @Override
            public void handleException(APIException exception, int httpResponseCode) {
            }
        }, activity);
    }

    /**
     * Starts an email and password session. On success it stores the session in the static fields,
     * updates the credit fields and a sign-in counter, and opens MainActivity as a fresh task. Any
     * API error leads to a dialog offering registration.
     */
    public static void login(final Activity activity, final String email, final String password) {

        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("email", email);
        postMap.put("password", password);

        // Sends the default locale's three-letter ISO language, falling back to eng when that code
        // is empty or und. getISO3Language can throw MissingResourceException when no three-letter
        // code exists, hence the try. Example: a German locale sends deu.
        String useLang = "eng";
        try {
            String lang = Locale.getDefault().getISO3Language();
            if (!lang.equals("") && !lang.equals("und"))
                useLang = Locale.getDefault().getISO3Language();
        } catch (Exception e) {
            e.printStackTrace();
        }

        postMap.put("language", useLang);
        // Shown in the shared field. The success path, the parse failure path and the error path
        // each close whatever that field holds.
        progress = ProgressDialog.show(activity, activity.getString(R.string.plswaih), activity.getString(R.string.attemptlogin), true);

        HttpDispatcher.unauthenticatedPostRequest("/session/start", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JSONObject resultSet = response.getJSONObject(0);
                    JsonWrapper wrapper = new JsonWrapper(resultSet);
                    // If any read in this block throws JSONException, the remaining steps are
                    // skipped and the catch only closes the dialog. The credits and session are
                    // written before server_suspended and refer_code are read, so a failure on
                    // those two keeps the new session but does not open MainActivity.
                    String session_key = wrapper.getString("session_key");
                    int credits = wrapper.getInt("credits");
                    int dailyUsage = wrapper.getInt("daily_usage");
                    MainActivity.userCredits = credits;
                    MainActivity.dailyCredits = dailyUsage;
                    SESSION_KEY = session_key;
                    EMAIL = email;
                    final int server_suspended = wrapper.getInt("server_suspended");
                    final String referalCode = wrapper.getString("refer_code");
                    // unique_key is optional. When present it is saved through DeviceKey, and
                    // register later reads it back to send with a new account.
                    if (wrapper.has("unique_key"))
                        DeviceKey.setDeviceKey(activity, wrapper.getString("unique_key"));
                    SharedPreferences prefs = activity.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Counts successful sign-ins across launches in the PREFERENCES file; apply
                    // writes to disk asynchronously. Example: a stored 3 becomes 4, and a first
                    // sign-in stores 1 because the default is 0.
                    int timesLogged = prefs.getInt("timesLogged", 0);
                    timesLogged++;
                    editor.putInt("timesLogged", timesLogged);
                    editor.apply();
                    progress.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent myIntent = new Intent(activity, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK clears every activity of the
                            // existing task, so Back from MainActivity does not return to the
                            // sign-in screens.
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // suspended and referalCode travel as extras for MainActivity to read
                            // when it starts.
                            myIntent.putExtra("suspended", server_suspended);
                            myIntent.putExtra("referalCode", referalCode);
                            activity.startActivity(myIntent);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    // A parse failure only closes the dialog; no message is shown and no activity
                    // is started.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                }

            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {

                // Every API error, whatever its code, gets the same dialog offering registration.
                // The exception is logged to Crashlytics, but its description is not shown to the
                // user.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null)
                            progress.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.opzz);
                        builder.setMessage(R.string.regispls);
                        builder.setPositiveButton(R.string.registeracc, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Register opens on top of the current screen, which stays in the
                                // back stack.
                                Intent intent = new Intent(activity, Register.class);
                                activity.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.okaya, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                        Crashlytics.logException(exception);
                    }
                });

            }
        }, postMap, activity);

    }

    /**
     * Fills the four given views from the voice info endpoint. The host and the admin user name
     * are fixed text; only the port and the password come from the response. A parse failure or
     * request error leaves the views unchanged.
     */
    public static void loadVoiceServerInformation(final Activity activity, final TextView server, final TextView port, final TextView username, final TextView password) {

        // An authenticated GET, so it needs SESSION_KEY and EMAIL to be set by a sign-in before it
        // is called.
        HttpDispatcher.authenticatedGetRequest("/servers/backend/voice/info", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JSONObject resultSet = response.getJSONObject(0);
                    final JsonWrapper result = new JsonWrapper(resultSet);
                    // The views are set on the UI thread because view updates must happen there,
                    // whichever thread delivered the callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            server.setText("Voice Server: voice.gamehost.example");
                            port.setText("Voice port: " + result.getInt("port"));
                            username.setText("Admin Username: SuperUser");
                            password.setText("Admin Password: " + result.getString("password"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void handleException(APIException exception, int httpResponseCode) {

            }
        }, SESSION_KEY, EMAIL, activity);

    }

    /**
     * Posts the device uuid and name without a session. Only a success result calls
     * setAppRegistered on the given Login screen; other results, parse failures and errors do
     * nothing.
     */
    public static void registerDevice(final Login activity, String uuid, String deviceName) {

        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("uuid", uuid);
        postMap.put("device", deviceName);

        HttpDispatcher.unauthenticatedPostRequest("/user/device/create", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JSONObject resultSet = response.getJSONObject(0);
                    JsonWrapper wrapper = new JsonWrapper(resultSet);
                    String result = wrapper.getString("result");
                    if (result.equals("success")) {
                        activity.setAppRegistered();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(APIException exception, int httpResponseCode) {
            }
        }, postMap, activity);
    }

    /**
     * Hands the work to HttpDispatcher.service, so the device identifier lookup and the map
     * building run in that task, not on the caller's thread. The dialog show is posted to the UI
     * queue before the request is even built, so it runs ahead of the success post that dismisses
     * it.
     */
    public static void signInWithGoogle(final Activity activity, String idToken) {
        HttpDispatcher.service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress = ProgressDialog.show(activity, activity.getString(R.string.plswaih), activity.getString(R.string.attemptlogin), true);
                        }
                    });
                    // Does not wait for the dialog to appear. Any exception thrown while building
                    // or sending the request is caught below and only printed.
                    startGoogleSession(activity, idToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the Google session request from the id token, an empty access_token, a device
     * identifier, the Google type and the language. It then posts to the same session endpoint as
     * login.
     */
    private static void startGoogleSession(final Activity activity, String idToken) {

        System.out.println("Authenticating session");

        HashMap<String, String> postMap = new HashMap<String, String>();

        postMap.put("id_token", idToken);
        // The key is present but empty, so the endpoint receives both token fields even though
        // only the id token carries a value.
        postMap.put("access_token", "");


        String deviceKey;
        try {
            // getDeviceId can throw, for example a SecurityException without the phone-state
            // permission. That case, a null, the text null and an empty value all become
            // NOT_FETCHABLE, so device_key is always present in the map.
            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            deviceKey = manager.getDeviceId();
        } catch (Exception e) {
            deviceKey = "NOT_FETCHABLE";
            e.printStackTrace();
        }
        if (deviceKey == null || deviceKey.equals("null") || deviceKey.equals(""))
            deviceKey = "NOT_FETCHABLE";
        postMap.put("device_key", deviceKey);

        // Tells the session endpoint that this map carries a Google credential.
        postMap.put("type", Integer.toString(SESSION_GOOGLE));
        String useLang = "eng";
        try {
            String lang = Locale.getDefault().getISO3Language();
            // Same fallback as login: an empty or und code keeps eng. This copy reuses the value
            // it already read instead of asking the locale twice.
            if (!lang.equals("") && !lang.equals("und"))
                useLang = lang;
        } catch (Exception e) {
            e.printStackTrace();
        }
        postMap.put("language", useLang);

        HttpDispatcher.unauthenticatedPostRequest("/session/start", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JSONObject resultSet = response.getJSONObject(0);
                    JsonWrapper wrapper = new JsonWrapper(resultSet);
                    String session_key = wrapper.getString("session_key");
                    int credits = wrapper.getInt("credits");
                    int dailyUsage = wrapper.getInt("daily_usage");
                    MainActivity.userCredits = credits;
                    MainActivity.dailyCredits = dailyUsage;
                    HttpHelper.SESSION_KEY = session_key;
                    // EMAIL receives the fb_id field here, not an address. Authenticated calls
                    // that follow pass this value in the place where the email path passes the
                    // typed address.
                    HttpHelper.EMAIL = wrapper.getString("fb_id");
                    final int server_suspended = wrapper.getInt("server_suspended");
                    final String referalCode = wrapper.getString("refer_code");

                    // Same optional unique_key handling and sign-in counter as the email login
                    // path.
                    if (wrapper.has("unique_key"))
                        DeviceKey.setDeviceKey(activity, wrapper.getString("unique_key"));

                    SharedPreferences prefs = activity.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    int timesLogged = prefs.getInt("timesLogged", 0);
                    timesLogged++;
                    editor.putInt("timesLogged", timesLogged);
                    editor.apply();
                    // Unlike login, the dialog is closed inside the UI runnable, together with the
                    // navigation.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            Intent myIntent = new Intent(activity, MainActivity.class);
                            myIntent.putExtra("suspended", server_suspended);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            myIntent.putExtra("referalCode", referalCode);
                            activity.startActivity(myIntent);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                }

            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {

                // Same registration dialog as login for any error, with the exception logged to
                // Crashlytics.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null)
                            progress.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.opzz);
                        builder.setMessage(R.string.regispls);
                        builder.setPositiveButton(R.string.registeracc, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, Register.class);
                                activity.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.okaya, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                        Crashlytics.logException(exception);
                    }
                });
            }
        }, postMap, activity);

    }

    //Facebook handling


    public static void signInWithFacebook(final Activity activity, String access_token) {
        // Facebook counterpart of startGoogleSession, but it runs on the caller's thread and shows
        // no dialog of its own. Only its failure paths close the shared progress field; the
        // success path starts MainActivity without touching it.
        System.out.println("Authenticating session");

        HashMap<String, String> postMap = new HashMap<String, String>();

        // Only the access token is sent; no id_token key is added for this type.
        postMap.put("access_token", access_token);


        // Same device identifier rule as startGoogleSession: any exception, a null, the text null
        // or an empty value becomes NOT_FETCHABLE.
        String deviceKey;
        try {
            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            deviceKey = manager.getDeviceId();
        } catch (Exception e) {
            deviceKey = "NOT_FETCHABLE";
            e.printStackTrace();
        }
        if (deviceKey == null || deviceKey.equals("null") || deviceKey.equals(""))
            deviceKey = "NOT_FETCHABLE";

        System.out.println("Access token for FB received");

        postMap.put("device_key", deviceKey);
        postMap.put("type", Integer.toString(SESSION_FACEBOOK));
        String useLang = "eng";
        try {
            String lang = Locale.getDefault().getISO3Language();
            if (!lang.equals("") && !lang.equals("und"))
                useLang = lang;
        } catch (Exception e) {
            e.printStackTrace();
        }
        postMap.put("language", useLang);

        HttpDispatcher.unauthenticatedPostRequest("/session/start", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JSONObject resultSet = response.getJSONObject(0);
                    JsonWrapper wrapper = new JsonWrapper(resultSet);
                    String session_key = wrapper.getString("session_key");
                    int credits = wrapper.getInt("credits");
                    int dailyUsage = wrapper.getInt("daily_usage");
                    MainActivity.userCredits = credits;
                    MainActivity.dailyCredits = dailyUsage;
                    HttpHelper.SESSION_KEY = session_key;
                    // EMAIL again takes fb_id, as in the Google path.
                    HttpHelper.EMAIL = wrapper.getString("fb_id");
                    final int server_suspended = wrapper.getInt("server_suspended");
                    final String referalCode = wrapper.getString("refer_code");

                    if (wrapper.has("unique_key"))
                        DeviceKey.setDeviceKey(activity, wrapper.getString("unique_key"));

                    SharedPreferences prefs = activity.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    int timesLogged = prefs.getInt("timesLogged", 0);
                    timesLogged++;
                    editor.putInt("timesLogged", timesLogged);
                    editor.apply();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent myIntent = new Intent(activity, MainActivity.class);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            myIntent.putExtra("suspended", server_suspended);
                            myIntent.putExtra("referalCode", referalCode);
                            activity.startActivity(myIntent);
                        }
                    });
                } catch (JSONException e) {
                    // Logging out of the Facebook SDK clears its stored login, so the next attempt
                    // goes through Facebook login again instead of reusing this session.
                    LoginManager.getInstance().logOut();
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                }

            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                // Called before the UI post, on whichever thread delivered the error. The dialog
                // that follows is the same registration offer as in the other sign-in paths.
                LoginManager.getInstance().logOut();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null)
                            progress.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.opzz);
                        builder.setMessage(R.string.regispls);
                        builder.setPositiveButton(R.string.registeracc, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, Register.class);
                                activity.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.okaya, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                        Crashlytics.logException(exception);
                    }
                });
            }
        }, postMap, activity);

    }

    /**
     * Posts the mode number with the server ip and port. No state is changed here for any result;
     * every reply that parses, and every error, closes the shared dialog, and errors also toast
     * their description.
     */
    public static void changeGamemode(final Activity activity, final int mode, final String ip, final int port) {
        progress = ProgressDialog.show(activity, activity.getString(R.string.plswa), activity.getString(R.string.updatemap), true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("mode", Integer.toString(mode));
        postMap.put("ip", ip);
        postMap.put("port", Integer.toString(port));
        // Authenticated POST, so SESSION_KEY and EMAIL are read at this point, after the dialog is
        // already showing.
        HttpDispatcher.authenticatedPostRequest("/servers/gamemode/change", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JSONObject resultSet = response.getJSONObject(0);
                    JsonWrapper wrapper = new JsonWrapper(resultSet);
                    String result = wrapper.getString("result");
                    if (result.equals("success")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so a parse failure also closes the dialog.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Takes MainActivity itself rather than any Activity, so the callback can call buttonHandler
     * once the dialog is closed.
     */
    public static void changeMaptype(final MainActivity activity, final int maptype) {
        progress = ProgressDialog.show(activity, activity.getString(R.string.plzwai), activity.getString(R.string.updamap), true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("mapType", Integer.toString(maptype));
        if (MainActivity.DEBUG_ON)
            System.out.println("Sending the map type as " + maptype);
        HttpDispatcher.authenticatedPostRequest("/servers/maps/type", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JSONObject resultSet = response.getJSONObject(0);
                    JsonWrapper wrapper = new JsonWrapper(resultSet);
                    // Made final so the UI runnable below can test the same value to decide on the
                    // toast.
                    final String result = wrapper.getString("result");
                    if (result.equals("success")) {
                        // mapType is true only when the requested type is 0. The success toast
                        // shows only on success; buttonHandler runs whatever the result.
                        MainActivity.mapType = maptype == 0;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            if (result.equals("success"))
                                Toast.makeText(activity, activity.getResources().getString(R.string.successcha), Toast.LENGTH_SHORT).show();
                            // Runs for every result that parses, after the dialog closes, so the
                            // buttons reflect MainActivity.mapType whether or not it changed.
                            activity.buttonHandler();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                // The error path closes the dialog and toasts, but does not call buttonHandler or
                // change mapType.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Enables or disables one named feature through the endpoint given as url. The new state is
     * mirrored into passer and the toggle button only after a success result. featureName is both
     * the dialog title and the switch key, so it must match one of the case labels exactly for
     * passer to change.
     */
    public static void toggleFeature(final Activity activity, final Button button, final String featureName, final String ip, final int port, String url, final boolean state, final SettingsPasser passer) {
        // Status 4, and status 2 or 3, each stop with their own toast before any dialog or request
        // is created.
        if (passer.serverStatus == 4) {
            ToastUtil.createLongToast(activity.getString(R.string.newserb), activity);
            return;
        }
        if (passer.serverStatus == 2 || passer.serverStatus == 3) {
            ToastUtil.createLongToast(activity.getString(R.string.wakez), activity);
            return;
        }
        // The localized word is used in the dialog message and, with its first letter capitalized,
        // as the new button text.
        final String newState;
        if (state) {
            newState = activity.getString(R.string.enabled);
        } else {
            newState = activity.getString(R.string.disabled);
        }
        // Opens cancelDialog rather than progress. Its button lets the user close the dialog while
        // the request continues in the background.
        cancelProgressDialog(featureName, featureName + " " + activity.getString(R.string.nowbeen) + " " + newState + activity.getString(R.string.fewmins), activity.getString(R.string.runinback), activity);
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("ip", ip);
        postMap.put("port", Integer.toString(port));
        // passer.serverId is sent as id alongside the ip and port.
        postMap.put("id", Integer.toString(passer.serverId));
        HttpDispatcher.authenticatedPostRequest(url, new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JSONObject resultSet = response.getJSONObject(0);
                    final JsonWrapper wrapper = new JsonWrapper(resultSet);
                    if (MainActivity.DEBUG_ON)
                        System.out.println("Http response: " + wrapper.toString());
                    String result = wrapper.getString("result");
                    if (result.equals("success")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelDialog.dismiss();
                                // Upper-cases only the first character: a word such as enabled
                                // becomes Enabled. button must be a ToggleButton, because it is
                                // cast for setChecked on the next line.
                                button.setText(newState.substring(0, 1).toUpperCase() + newState.substring(1));
                                ((ToggleButton) button).setChecked(state);
                                if (MainActivity.DEBUG_ON)
                                    System.out.println("Da Callbakcz");
                            }
                        });
                        // Runs on the callback's thread right after the UI post is queued, so
                        // passer can change before the button does. Premium entries store 1 for on
                        // and 2 for off through setState, indexed by the enum ordinal; plain
                        // toggles such as PVP, Whitelist Players and Always Day store the boolean
                        // in their own field. An unmatched name changes nothing.
                        switch (featureName) {
                            case "Admin Fun":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.ADMIN_FUN.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Always Spawn":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.ALWAYS_SPAWN.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Always Day":
                                passer.alwaysDay = state;
                                break;
                            case "Custom Ranks":
                                passer.customRanks = state;
                                break;
                            case "Economy":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.ECONOMY.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Factions":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.FACTIONS.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Land Protection":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.LAND_PROTECTION.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Modify Ranks":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.MODIFY_RANKS.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Player Kits":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.PLAYER_KITS.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "PVP":
                                passer.pvp = state;
                                break;
                            case "Spawn Protection":
                                passer.spawnProtection = state;
                                break;
                            case "User Actions":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.USER_ACTIONS.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "User Login":
                                passer.userLogin = state;
                                break;
                            case "Whitelist Players":
                                passer.whitelist = state;
                                break;
                            case "World Edit":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.WORLDEDIT.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Unlimited World":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.UNLIMITED_WORLD.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Unban Items":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.UNBAN_ITEMS.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Mobs":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.MOBS.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Nether":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.NETHER.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Redstone":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.REDSTONE.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Weather":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.WEATHER.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Slapper":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.SLAPPER.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Warps":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.WARPS.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Custom Domain":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.CUSTOM_DOMAIN.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Item Display":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.ITEM_DISPLAY.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Status Signs":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.STATUS_SIGN.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "PVP Arena":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.PVP_ARENA.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Console":
                                // The label Console maps to the RCON entry of the feature array.
                                passer.premiumFeatures[MainActivity.PremiumFeatures.RCON.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Donate Message":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.DONATEMESSAGE.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Lightning Strike":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.LIGHTNING_STRIKE.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "VIP Slots":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.VIP_SLOTS.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Chat Filter":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.CHAT_FILTER.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Reset Mine":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.RESET_MINE.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "More Commands":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.MORE_COMMANDS.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Kill Rate":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.KILL_RATE.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Basic HUD":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.BASIC_HUD.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "I Control You":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.I_CONTROL_YOU.ordinal()].setState(state ? 1 : 2);
                                break;
                            case "Health Stats":
                                passer.premiumFeatures[MainActivity.PremiumFeatures.HEALTH_STATS.ordinal()].setState(state ? 1 : 2);
                                break;
                        }
                    } else {
                        // A result other than success only prints the response; cancelDialog stays
                        // open and the button keeps its old text and state.
                        System.out.println("#4 " + wrapper.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors only show a long toast with the description. cancelDialog is left showing for
            // the user to close with its button.
            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                if (MainActivity.DEBUG_ON)
                    System.out.println(exception.getDescription());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.createLongToast(exception.getDescription(), activity);
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Shows no dialog, yet both paths dismiss the shared progress field, so the caller must have
     * put a showing dialog there first. The server id and player name are posted to the player
     * unban endpoint.
     */
    public static void unbanPlayer(final Activity activity, int serverId, final String playerName) {
        HashMap<String, String> postMap = new HashMap<String, String>();

        postMap.put("id", String.valueOf(serverId));
        postMap.put("username", playerName);

        HttpDispatcher.authenticatedPostRequest("/servers/infractions/unban/player", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    // Only a success result toasts the name. Any result that parses then closes
                    // the dialog in a second UI post.
                    if (wrapper.getString("result").equals("success")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.createToast(playerName + " has been unbanned.", activity);
                            }
                        });
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                // The error path closes the shared dialog and then toasts the server's
                // description.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Sends only the username; unlike unbanPlayer, no server id goes with it. It has the same
     * precondition that the caller has shown a dialog in the shared field.
     */
    public static void resetPlayerPass(final Activity activity, final String playerName) {
        HashMap<String, String> postMap = new HashMap<String, String>();

        postMap.put("username", playerName);

        HttpDispatcher.authenticatedPostRequest("/servers/game/password/reset", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    // A success toasts the player name; every reply that parses then closes the
                    // shared dialog.
                    if (wrapper.getString("result").equals("success")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.createToast(playerName + " has had their password reset.", activity);
                            }
                        });
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Same shape as unbanPlayer, with the ip in place of the username, posted to the IP unban
     * endpoint.
     */
    public static void unbanIP(final Activity activity, int serverId, final String ip) {
        HashMap<String, String> postMap = new HashMap<String, String>();

        postMap.put("id", String.valueOf(serverId));
        postMap.put("ip", ip);

        HttpDispatcher.authenticatedPostRequest("/servers/infractions/unban/ip", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    // Only a success toasts the address; any parsed result then closes the
                    // caller's dialog.
                    if (wrapper.getString("result").equals("success")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.createToast(ip + " has been unbanned.", activity);
                            }
                        });
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Sets the account password through the authenticated endpoint. SESSION_KEY and EMAIL are not
     * changed, and the success toast tells the user the new password applies from the next
     * sign-in.
     */
    public static void updatePassword(final Activity activity, String password) {
        // The message is fixed English text while the title comes from resources.
        progress = ProgressDialog.show(activity, activity.getString(R.string.plzzwait), "Updating Password...", true);
        HashMap<String, String> postMap = new HashMap<String, String>();

        postMap.put("password", password);

        HttpDispatcher.authenticatedPostRequest("/users/password/set", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    if (wrapper.getString("result").equals("success")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.createToast("Succesfully changed your server maker password!\nNext time you sign in, you can use this new password.", activity);
                            }
                        });
                    }
                    // Every result that parses closes the dialog, whether or not the password
                    // changed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Asks the backend to wake the server with the given id. The request time is recorded in
     * MainActivity.lastRebootRequest before sending, so the timestamp is set even if the request
     * fails.
     */
    public static void wakeUpServer(final Activity activity, int serverId, final Button button) {
        progress = ProgressDialog.show(activity, activity.getString(R.string.plswaitd), activity.getString(R.string.wakingup), true);
        MainActivity.lastRebootRequest = System.currentTimeMillis();
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("id", String.valueOf(serverId));
        HttpDispatcher.authenticatedPostRequest("/servers/wakeup", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JSONObject resultSet = response.getJSONObject(0);
                    JsonWrapper wrapper = new JsonWrapper(resultSet);
                    String result = wrapper.getString("result");
                    // Only success shows the availability toast and refreshes the UI; other
                    // results just close the dialog, as the comment on the else branch notes.
                    if (result.equals("success")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                Toast.makeText(activity, activity.getResources().getString(R.string.availshort), Toast.LENGTH_LONG).show();
                                // Only a MainActivity gets its buttons refreshed. A given button
                                // is hidden after success, and a null button is skipped.
                                if (activity instanceof MainActivity)
                                    ((MainActivity) activity).buttonHandler();
                                if (button != null)
                                    button.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Any other result closes the dialog too.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                // Errors close the dialog and show the description in a single UI post.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * This method shows no progress dialog; its error path dismisses the shared one if one is set.
     */
    public static void rebootServer(final Activity activity) {
        // Sends an empty form, so the session key and email alone accompany the request. The
        // timestamp is stored before sending, as in wakeUpServer.
        HashMap<String, String> postMap = new HashMap<String, String>();
        MainActivity.lastRebootRequest = System.currentTimeMillis();
        HttpDispatcher.authenticatedPostRequest("/servers/reboot", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    String result = wrapper.getString("result");
                    // Success shows a please-wait toast; other results and parse failures show
                    // nothing.
                    if (result.equals("success")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.createToast(activity.getString(R.string.plswaitdf), activity);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                // Null-checked because this method never sets the shared field itself.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null)
                            progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Adds a player to the whitelist of the server at ip and port. A success only prints in debug
     * mode; any result that parses and any error close the dialog.
     */
    public static void whitelistPlayer(final Activity activity, String ip, int port, String username) {
        // The message joins the localized text, a space, the username and an ellipsis.
        progress = ProgressDialog.show(activity, activity.getString(R.string.plzzwait), activity.getString(R.string.whitlistn) + " " + username + "...", true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("ip", ip);
        postMap.put("port", Integer.toString(port));
        postMap.put("username", username);
        HttpDispatcher.authenticatedPostRequest("/servers/whitelist/add", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    String result = wrapper.getString("result");
                    if (result.equals("success")) {
                        if (MainActivity.DEBUG_ON)
                            System.out.println(activity.getString(R.string.success));
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Removal counterpart of whitelistPlayer, posting the same three fields to the remove
     * endpoint.
     */
    public static void unWhitelistPlayer(final Activity activity, String ip, int port, String username) {
        progress = ProgressDialog.show(activity, activity.getString(R.string.plswai), activity.getString(R.string.remov) + username + "...", true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("ip", ip);
        postMap.put("port", Integer.toString(port));
        postMap.put("username", username);
        HttpDispatcher.authenticatedPostRequest("/servers/whitelist/remove", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    String result = wrapper.getString("result");
                    // The success branch only logs in debug mode. The dialog is closed after it
                    // for any result.
                    if (result.equals("success")) {
                        if (MainActivity.DEBUG_ON)
                            System.out.println("Succesfully deleted....");
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Sends the name with ip and port to the op remove endpoint. addAdmin posts the same three
     * fields to op add.
     */
    public static void removeAdmin(final Activity activity, String name, String ip, int port) {
        progress = ProgressDialog.show(activity, activity.getString(R.string.plzzz), activity.getString(R.string.deletin) + name + "...", true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("name", name);
        postMap.put("ip", ip);
        postMap.put("port", Integer.toString(port));
        HttpDispatcher.authenticatedPostRequest("/servers/op/remove", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    String result = wrapper.getString("result");
                    // Success only prints in debug mode; the dismiss that follows runs for every
                    // parsed result.
                    if (result.equals("success")) {
                        if (MainActivity.DEBUG_ON)
                            System.out.println("Succesfully deleted....");
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Posts no fields, so the request carries only the session key and email. The result value
     * changes nothing here; every outcome that parses closes the dialog.
     */
    public static void resetPlayerData(final Activity activity) {
        progress = ProgressDialog.show(activity, activity.getString(R.string.plzzzwa), activity.getString(R.string.resettingdata), true);
        HashMap<String, String> postMap = new HashMap<String, String>();

        HttpDispatcher.authenticatedPostRequest("/servers/resetdata", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    String result = wrapper.getString("result");
                    if (result.equals("success")) {

                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });
                // Printed only in debug mode, after the two UI posts are queued.
                if (MainActivity.DEBUG_ON)
                    System.out.println(exception.getDescription());
            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * tax is passed through as text, with no parsing or range check on this side. The success path
     * sets progress to null after closing it, so later null-checked dismisses in this class skip
     * the closed dialog.
     */
    public static void setTax(final Activity activity, String tax) {
        progress = ProgressDialog.show(activity, activity.getString(R.string.plswait), activity.getString(R.string.updatename), true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("tax", tax);
        HttpDispatcher.authenticatedPostRequest("/servers/plugins/economy/tax", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    String result = wrapper.getString("result");
                    // The confirmation toast runs only for success. The dismiss and null reset
                    // below run for every result that parses.
                    if (result.equals("success")) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "Your Economy Tax has been set.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null)
                                progress.dismiss();
                            progress = null;
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                // The error path closes the dialog but, unlike the success path, leaves the field
                // set.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null)
                            progress.dismiss();

                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Sends the name with the ip and port to the op add endpoint. The dialog title here is fixed
     * English text, while the message is localized.
     */
    public static void addAdmin(final Activity activity, String name, String ip, int port) {
        progress = ProgressDialog.show(activity, "Please Wait", activity.getString(R.string.adding) + " " + name + "...", true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("name", name);
        postMap.put("ip", ip);
        postMap.put("port", Integer.toString(port));
        HttpDispatcher.authenticatedPostRequest("/servers/op/add", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    String result = wrapper.getString("result");
                    // Success only prints in debug mode. The dialog closes for every parsed result
                    // and on every error.
                    if (result.equals("success")) {
                        if (MainActivity.DEBUG_ON)
                            System.out.println("Succesfully added....");
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Uses its own dialog instead of the shared progress field. On any answer or error, both it and
     * the caller's dialog passed as chooser are closed.
     */
    public static void updateSlots(final Activity activity, final DialogInterface chooser, final int slots) {
        // Held in a final local, so this call's own dialog is the one closed, whatever the shared
        // field holds later.
        final ProgressDialog dialog = ProgressDialog.show(activity, activity.getString(R.string.plzwaitd), activity.getString(R.string.updateslot), true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("slots", Integer.toString(slots));
        HttpDispatcher.authenticatedPostRequest("/servers/slots", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {

                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    String result = wrapper.getString("result");
                    if (result.equals("success")) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "Succesfully updated to " + slots + " slots.", Toast.LENGTH_SHORT).show();
                                // On success the chooser is closed first, then the progress
                                // dialog; the error path closes them in the opposite order.
                                chooser.dismiss();
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // Any other result closes the dialog too.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                chooser.dismiss();
                                dialog.dismiss();
                            }
                        });
                    }
                    // Printed after the UI post is queued, only in debug mode.
                    if (MainActivity.DEBUG_ON)
                        System.out.println("The result: " + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        chooser.dismiss();
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Builds the shared cancelDialog with a title, a message and one button labeled cancelText.
     * The listener does nothing itself: pressing a dialog button closes the dialog by default, and
     * no request is stopped. Each call replaces the reference, so an earlier dialog still showing
     * is no longer reachable through this field.
     */
    public static void cancelProgressDialog(String title, String message, String cancelText, final Activity activity) {
        cancelDialog = new ProgressDialog(activity);
        cancelDialog.setTitle(title);
        cancelDialog.setMessage(message);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        cancelDialog.setButton(cancelText, listener);
        cancelDialog.show();
    }

    /**
     * activity is used inside the callbacks without being declared final, relying on it being
     * effectively final. Any response, whatever its result value, is treated as a success.
     */
    public static void setSpawnRadius(Activity activity, int radius) {
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("radius", Integer.toString(radius));
        // A local dialog, so the shared progress field is untouched and other calls cannot close
        // this one.
        final ProgressDialog dialog = ProgressDialog.show(activity, activity.getResources().getString(R.string.loads), activity.getResources().getString(R.string.loaddd), true);
        HttpDispatcher.authenticatedPostRequest("/servers/game/spawnprotection/radius", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                // The response array is never read; the success toast depends only on the request
                // completing without an error.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (dialog != null)
                            dialog.dismiss();
                        ToastUtil.createToast(activity.getResources().getString(R.string.success), activity);
                    }
                });
            }

            @Override
            public void handleException(APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null)
                            dialog.dismiss();
                        ToastUtil.createToast(exception.getDescription(), activity);
                    }
                });
            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Posts an empty form to the console reset endpoint. The activity finishes only if the shared
     * dialog is still showing when the reply arrives; if that dialog was already closed, the
     * screen stays open. Errors close the dialog without any message.
     */
    public static void resetRconPassword(final Activity activity) {
        progress = ProgressDialog.show(activity, activity.getString(R.string.plswait), activity.getString(R.string.updatename), true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        HttpDispatcher.authenticatedPostRequest("/servers/console/reset", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Checking isShowing makes the finish depend on the dialog: a user who
                        // closed it some other way keeps the current screen.
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                            activity.finish();
                        }
                    }
                });
            }

            @Override
            public void handleException(APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progress != null && progress.isShowing())
                            progress.dismiss();
                    }
                });
            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Posts the domain text with domainState under the id key. It uses the same
     * finish-only-while-showing rule as resetRconPassword on any reply, and errors additionally
     * show a long toast.
     */
    public static void registerDomainName(final Activity activity, String domain, int domainState) {
        progress = ProgressDialog.show(activity, activity.getString(R.string.plswait), activity.getString(R.string.updatename), true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("domain", domain);
        postMap.put("id", Integer.toString(domainState));
        HttpDispatcher.authenticatedPostRequest("/servers/domain/real", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                            activity.finish();
                        }
                    }
                });
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null && progress.isShowing())
                            progress.dismiss();
                        ToastUtil.createLongToast(exception.getDescription(), activity);
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Asks the backend to create a server, sending the reset choice as a form value. Without reset
     * it shows nothing and ignores both the result and any error; with reset it shows a dialog and
     * acts on the result as the comment inside explains.
     */
    public static void createServer(final Activity activity, final boolean reset) {
        if (!alreadyCalled) {
            // Set before the request goes out. Any later call in this process, even after a reply
            // or a failure, skips the whole body.
            alreadyCalled = true;
            if (reset) {
                // Posted to the UI queue ahead of the request. The callback's dismiss is posted
                // later, so it always runs after the show.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progress = ProgressDialog.show(activity, activity.getString(R.string.plzwa9t), activity.getString(R.string.deleteold));
                    }
                });
            }

            final HashMap<String, String> postMap = new HashMap<>();

            // The reset flag travels as one of two fixed string values under the same key.
            postMap.put("lolcats", reset ? "lolcats" : "othercats");
            HttpDispatcher.authenticatedPostRequest("/servers/create", new HttpCallback() {
                @Override
                public void handleCallback(JSONArray response) {
                    try {
                        JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                        String result = wrapper.getString("result");
                        // A success without reset has no UI follow-up. With reset, the progress
                        // dialog is closed whatever the result, and on success the deploy state is
                        // cleared and the activity is closed on the UI thread.
                        if (reset)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.dismiss();
                                }
                            });
                        if (reset && result.equals("success")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clears MainActivity's deploy state first, then closes the
                                    // current screen.
                                    MainActivity.resetDeployState();
                                    activity.finish();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void handleException(APIException exception, int httpResponseCode) {
                    // Only the reset path showed a dialog, so only it has something to close on
                    // error; the plain path ignores failures.
                    if (reset) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                            }
                        });
                    }
                }
            }, postMap, SESSION_KEY, EMAIL, activity);
        }
    }

    /**
     * Shows the shared dialog, closable by touching outside, and then asks for confirmation if the
     * feature's getState is 0. For any other state the dialog appears and nothing else happens, so
     * touching outside is the way it closes. The confirmation button either opens a
     * not-enough-credits dialog or posts the purchase.
     */
    public static void purchaseFeature(final Activity activity, final String featureName, final MainActivity.PremiumFeatures feature, final SettingsPasser passer, final ToggleButton button) {
        progress = ProgressDialog.show(activity, activity.getString(R.string.plsaa), activity.getString(R.string.attemptpurch), true);
        progress.setCanceledOnTouchOutside(true);
        System.out.println("Attempting to purchase " + feature.ordinal());
        // A raw HashMap, cast back to HashMap<String, String> when handed to the dispatcher.
        // featureId is the enum ordinal as text, so the order of PremiumFeatures must match what
        // the endpoint expects.
        HashMap postMap = new HashMap<String, String>();
        postMap.put("featureId", Integer.toString(feature.ordinal()));
        if (feature.getState() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.purch) + " " + featureName + activity.getString(R.string.feat));
            builder.setMessage(activity.getString(R.string.onetimefee) + " " + feature.getCost() + " " + activity.getString(R.string.credz) + " " + activity.getString(R.string.unlok));
            builder.setPositiveButton(activity.getString(R.string.pay) + " " + feature.getCost() + " " + activity.getString(R.string.credits), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checks the credit count held in passer, not a fresh server value, and treats
                    // an exact balance as too little. Example: 100 credits and a cost of 100 give
                    // 0, which opens the not-enough dialog; 101 credits pass.
                    if (passer.userCredits - feature.getCost() <= 0) {
                        progress.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.opz);
                        builder.setMessage(activity.getResources().getString(R.string.nocost) + " " + feature.getCost() + " " + activity.getResources().getString(R.string.curcredz) + " " + passer.userCredits + ".");
                        builder.setPositiveButton(R.string.getcre, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the credit screen on top of the current one; the shared
                                // dialog was already closed above.
                                Intent intent = new Intent(activity, GetCredits.class);
                                activity.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.continuez, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        // The purchase request is sent only from this button click, so declining
                        // the confirmation sends nothing.
                        HttpDispatcher.authenticatedPostRequest("/servers/plugins/purchase", new HttpCallback() {
                            @Override
                            public void handleCallback(JSONArray response) {
                                try {
                                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                                    String result = wrapper.getString("result");
                                    if (result.equals("success")) {
                                        // Credits are lowered in passer only after success, so the
                                        // local count reflects the spend without a new fetch. This
                                        // runs on the callback's thread, before the UI post.
                                        passer.userCredits -= feature.getCost();
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                // setTextOff changes the label the toggle shows when
                                                // it is off. The activity then finishes after the
                                                // toast.
                                                button.setTextOff(activity.getString(R.string.disabl));
                                                Toast.makeText(activity, activity.getString(R.string.succepur) + " " + featureName + " " + activity.getString(R.string.canenable), Toast.LENGTH_LONG).show();
                                                activity.finish();
                                            }
                                        });
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Closes the shared dialog for every parsed result,
                                            // success or not.
                                            progress.dismiss();
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void handleException(final APIException exception, int httpResponseCode) {
                                // Errors close the dialog and show the description together in one
                                // UI post.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        progress.dismiss();
                                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }, (HashMap<String, String>) postMap, SESSION_KEY, EMAIL, activity);
                    }
                }
            });
            builder.setNegativeButton(R.string.canc, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining closes the shared dialog and sends no request.
                    progress.cancel();
                    progress.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Claims the credit for a watched video. Only a success result shows a toast, and that toast
     * is wrapped in its own try so a failure while showing it is only printed. Errors toast the
     * description.
     */
    public static void requestVideoReward(final GetCredits activity) {
        HashMap<String, String> postMap = new HashMap<String, String>();
        HttpDispatcher.authenticatedPostRequest("/earning/video/", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    String result = wrapper.getString("result");
                    if (result.equals("success")) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    ToastUtil.createToast(activity.getString(R.string.earned_credit), activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Same pattern as updateSlots without a chooser. The count goes under the world key, and a
     * local dialog is closed after any result that parses and after any error.
     */
    public static void updateWorlds(final Activity activity, final int worlds) {
        final ProgressDialog dialog = ProgressDialog.show(activity, activity.getString(R.string.plzwaitd), activity.getString(R.string.updateslot), true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        // Example: worlds 3 is sent as world=3, and a success toasts that the server now has 3
        // worlds.
        postMap.put("world", Integer.toString(worlds));
        HttpDispatcher.authenticatedPostRequest("/servers/world/set", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    String result = wrapper.getString("result");
                    if (result.equals("success")) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "Succesfully updated to " + worlds + " worlds.", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // Any other result closes the dialog too.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                    if (MainActivity.DEBUG_ON)
                        System.out.println("The result: " + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Sends a store purchase for verification on the server. The item is consumed locally only
     * when the server accepts it or reports endpoint error 24. The device identifier follows the
     * same rule as the sign-in paths.
     */
    public static void verifyPurchase(final Activity activity, String purchaseToken, final String productId, String orderId) {
        if (!lockPurchase) {
            // Set before any dialog or request, so a second call arriving meanwhile sees it and
            // returns at once.
            lockPurchase = true;
            final ProgressDialog dialog = ProgressDialog.show(activity, activity.getString(R.string.plazwate), activity.getString(R.string.verify), true);
            // A raw HashMap like the one in purchaseFeature, cast when passed to the dispatcher.
            HashMap postMap = new HashMap<String, String>();
            postMap.put("product_id", productId);
            postMap.put("purchase_token", purchaseToken);
            // order_id is optional; a null id leaves the key out of the form.
            if (orderId != null)
                postMap.put("order_id", orderId);
            String deviceKey;
            try {
                TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                deviceKey = manager.getDeviceId();
            } catch (Exception e) {
                deviceKey = "NOT_FETCHABLE";
                e.printStackTrace();
            }
            if (deviceKey == null || deviceKey.equals("null") || deviceKey.equals(""))
                deviceKey = "NOT_FETCHABLE";
            // Sent under device here, while the sign-in paths use device_key.
            postMap.put("device", deviceKey);
            HttpDispatcher.authenticatedPostRequest("/user/credits/purchase", new HttpCallback() {
                @Override
                public void handleCallback(JSONArray response) {
                    try {
                        JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                        String result = wrapper.getString("result");
                        if (result.equals("success")) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // consumeItem runs before the dialog closes and the toast
                                    // shows, all on the UI thread.
                                    CreditPurchasing.consumeItem(productId, activity);
                                    dialog.dismiss();
                                    ToastUtil.createToast(activity.getString(R.string.purchasedcred), activity);
                                }
                            });
                        }
                        // Cleared on the callback's thread after the UI post is queued, so the
                        // next verification can proceed whatever the result was.
                        lockPurchase = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void handleException(final APIException exception, int httpResponseCode) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The dialog is a final local, so this call's own dialog is the one
                            // closed.
                            if (dialog != null)
                                dialog.dismiss();
                            // For error 24 the item is consumed anyway, inside its own try, so a
                            // failure there still lets the toast and the Crashlytics log run.
                            if (exception.getEndpointError() == 24) {
                                try {
                                    CreditPurchasing.consumeItem(productId, activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_SHORT).show();
                            Crashlytics.logException(exception);
                        }
                    });
                    // Cleared on every error path so a later verification can run.
                    lockPurchase = false;
                }
            }, (HashMap<String, String>) postMap, SESSION_KEY, EMAIL, activity);
        }
    }

    /**
     * Sets the message of the day for the server at ip and port. The local copy in
     * MainActivity.motd is updated only after success, on the UI thread.
     */
    public static void setMotd(final Activity activity, String ip, int port, final String motd) {
        progress = ProgressDialog.show(activity, activity.getString(R.string.plswait), activity.getString(R.string.updatename), true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("ip", ip);
        postMap.put("port", String.valueOf(port));
        // Newlines are URL-encoded with the rest of the form, so "Hi\nAll" goes out as "Hi%0AAll".
        // MainActivity.motd keeps the original text with real newlines.
        postMap.put("motd", motd);
        HttpDispatcher.authenticatedPostRequest("/servers/motd/set", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    String result = wrapper.getString("result");
                    if (result.equals("success")) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "Your MOTD has been set.", Toast.LENGTH_LONG).show();
                                MainActivity.motd = motd;
                            }
                        });
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null)
                                progress.dismiss();
                            // Nulling the field after closing it matches setTax, so later
                            // null-checked dismisses skip the closed dialog.
                            progress = null;
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the success path, this dismiss has no null check and leaves the
                        // field set.
                        progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Renames the server. A null name opens the dialog and closes it at once, sending nothing;
     * otherwise the name is posted and any reply or error closes the dialog.
     */
    public static void setName(final Activity activity, String name) {
        progress = ProgressDialog.show(activity, activity.getString(R.string.plswait), activity.getString(R.string.updatename), true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        if (name == null) {
            progress.dismiss();
        } else {
            postMap.put("name", name);
            HttpDispatcher.authenticatedPostRequest("/servers/name", new HttpCallback() {
                @Override
                public void handleCallback(JSONArray response) {
                    try {
                        JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                        String result = wrapper.getString("result");
                        // Any result closes the dialog here.
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity != null)
                                        progress.dismiss();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void handleException(final APIException exception, int httpResponseCode) {
                    // Errors close the dialog and toast the description in two ordered UI posts.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }, postMap, SESSION_KEY, EMAIL, activity);
        }
    }

    /**
     * Asks the backend to lift a suspension. The id goes under serverId, not under id as in
     * wakeUpServer.
     */
    public static void unsuspendServer(final Activity activity, int id) {
        progress = ProgressDialog.show(activity, activity.getString(R.string.plswaitdf), activity.getString(R.string.sendingreboot), true);
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("serverId", String.valueOf(id));
        HttpDispatcher.authenticatedPostRequest("/servers/unsuspend", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    String result = wrapper.getString("result");
                    // Any result closes the dialog.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                // Errors close the shared dialog and show the description.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, exception.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, postMap, SESSION_KEY, EMAIL, activity);
    }

    /**
     * Creates an account without a session and, on success, offers to sign in with the same
     * credentials through login. Registration errors show the server's own description.
     */
    public static void register(final Activity activity, final String email, final String password, String os, String invite_code) {

        progress = ProgressDialog.show(activity, activity.getString(R.string.omgpls), activity.getString(R.string.registe), true);

        HashMap<String, String> postMap = new HashMap<>();
        postMap.put("email", email);
        postMap.put("password", password);
        postMap.put("device", os);
        // A key saved through DeviceKey by an earlier sign-in is sent as unique_key. When none is
        // stored, the key is left out.
        String uuid = DeviceKey.readDeviceKey(activity);
        if (uuid != null)
            postMap.put("unique_key", uuid);
        // Same language fallback as the sign-in paths: an empty or und code keeps eng.
        String useLang = "eng";
        try {
            String lang = Locale.getDefault().getISO3Language();
            if (!lang.equals("") && !lang.equals("und"))
                useLang = lang;
        } catch (Exception e) {
            e.printStackTrace();
        }
        postMap.put("language", useLang);
        // invite_code must not be null, since its length is read. An empty code leaves referCode
        // out.
        if (invite_code.length() > 0)
            postMap.put("referCode", invite_code);

        HttpDispatcher.unauthenticatedPostRequest("/user/create", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {
                try {
                    JsonWrapper wrapper = new JsonWrapper(response.getJSONObject(0));
                    String result = wrapper.getString("result");
                    if (result.equals("success")) {
                        // credit is optional, and -1 marks it as absent. Example: credit 50
                        // appends the received text, 50 and the for-free text to the message; 0 or
                        // an absent value appends nothing.
                        int credit_to_give = -1;
                        if (response.getJSONObject(0).has("credit"))
                            credit_to_give = response.getJSONObject(0).getInt("credit");
                        if (MainActivity.DEBUG_ON)
                            System.out.println("The credit response was " + credit_to_give);
                        final int finalCredit = credit_to_give;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(R.string.created);
                                builder.setMessage(activity.getString(R.string.ucanlogin) + (finalCredit > 0 ? (activity.getString(R.string.ureciev) + finalCredit + activity.getString(R.string.forfree)) : ""));
                                builder.setPositiveButton(R.string.continues, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // login shows its own dialog in the shared field and, on
                                        // success, starts MainActivity as a fresh task.
                                        login(activity, email, password);
                                    }
                                });
                                builder.show();
                            }
                        });
                    } else {
                        // Any other result closes the dialog too.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleException(final APIException exception, int httpResponseCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike login's fixed registration offer, registration errors show the
                        // server's description in a dialog with one button.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        progress.dismiss();
                        builder.setTitle(R.string.regisr);
                        builder.setMessage(exception.getDescription());
                        builder.setPositiveButton(R.string.contin, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });
            }
        }, postMap, activity);
    }

    /**
     * Posts a push token with a type number. No activity is passed, so this uses the dispatcher
     * overload without one and nothing here touches the UI. Success is ignored and errors are only
     * printed. SESSION_KEY and EMAIL are read when this is called, so it must follow a sign-in.
     */
    public static void registerPushKey(String key, int pushType) {
        System.out.println("Posting token");
        final HashMap<String, String> map = new HashMap<>();
        map.put("token", key);
        map.put("type", Integer.toString(pushType));
        HttpDispatcher.authenticatedPostRequest("/user/key", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {

            }

            @Override
            public void handleException(APIException exception, int httpResponseCode) {
                System.out.println("Errored with " + exception.getDescription());
            }
        }, map, SESSION_KEY, EMAIL);
    }

    /**
     * Same as the two-argument form, but without the type field.
     */
    public static void registerPushKey(String key) {
        System.out.println("Posting token");
        final HashMap<String, String> map = new HashMap<>();
        map.put("token", key);
        HttpDispatcher.authenticatedPostRequest("/user/key", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray response) {

            }

            @Override
            public void handleException(APIException exception, int httpResponseCode) {
                System.out.println("Errored with " + exception.getDescription());
            }
        }, map, SESSION_KEY, EMAIL);
    }
}
