/*
 * Runs backend HTTP requests on a shared thread pool and reports the results through HttpCallback
 * or RawCallback. Each JSON route appends its path to BASE_URL and reads one line of the body as a
 * JSON array. Status 200 goes to handleCallback; any other status turns the error body into an
 * APIException, passed along with that status. The authenticated routes add the X-Authentication
 * and uuid headers. The POST routes send form fields built by buildString. Failures are logged to
 * Crashlytics with the route. Callbacks run on a pool thread, not the UI thread.
 */
package com.altedex.mcpeservermaker.net;

import android.app.Activity;

import com.altedex.mcpeservermaker.MainActivity;
import com.altedex.mcpeservermaker.R;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;

public class HttpDispatcher {

    /**
     * Holds at most eight requests in flight; a ninth waits in the executor's queue until a thread
     * frees up.
     */
    public static ExecutorService service = Executors.newFixedThreadPool(8);
    /**
     * Read inside each task when it runs, so reassigning it also changes requests that are already
     * queued but not yet started.
     */
    public static String BASE_URL = "https://api.appbackend.example";

    /**
     * submit(Runnable) yields a Future whose get() returns null once the task finishes; the cast
     * to Future<String> does not change that, and no response text comes back through it.
     */
    public static Future<String> authenticatedGetRequest(final String sUrl, final HttpCallback handler, final String uid, final String uuid, final Activity activity) {
        System.out.println("Received HTTP dispatch");
        return (Future<String>) service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(BASE_URL + sUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.addRequestProperty("X-Authentication", uid);
                    connection.addRequestProperty("uuid", uuid);
                    // Both the connect and read steps give up after 30 seconds; the timeout
                    // exception reaches the catch block below.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    String response;
                    // getResponseCode sends the request. Any code but 200 is taken as an error,
                    // including other 2xx codes such as 201 or 204.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // Only the first line is read, so the error body must be a JSON array on
                        // one line; anything else throws and lands in the catch block.
                        response = new BufferedReader(new InputStreamReader(connection.getErrorStream())).readLine();
                        JSONArray errorResponse = new JSONArray(response);
                        // Passing the activity lets an endpoint code of 2 send the user to Login
                        // before the handler sees the error.
                        handler.handleException(new APIException(errorResponse, activity), connection.getResponseCode());
                    } else {
                        response = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
                        JSONArray json = new JSONArray(response);
                        handler.handleCallback(json);
                    }
                } catch (Exception e) {
                    System.out.println(MainActivity.exceptionToString(e));
                    // Needs a non-null activity to look up the localized can't-connect message
                    // given to the handler.
                    handler.handleException(activity.getResources().getString(R.string.cantconnect));
                    // The route is attached before logging so the Crashlytics report names the URL
                    // that failed.
                    Crashlytics.setString("crashed_route", BASE_URL + sUrl);
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Variant without an activity: error bodies never trigger the Login redirect, and in the catch
     * block the handler is not called, only logs are written.
     */
    public static Future<String> authenticatedPostRequest(final String sUrl, final HttpCallback handler, final HashMap<String, String> data, final String uid, final String uuid) {
        return (Future<String>) service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(BASE_URL + sUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Must be set before the output stream is opened, since the form body only
                    // goes out on a POST.
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty("X-Authentication", uid);
                    connection.addRequestProperty("uuid", uuid);
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    // Pairs are joined as key=value&. For example, {a=1, b=2} gives "a=1&b=2&" in
                    // HashMap order. Keys and values are URL-encoded as UTF-8, so "Café & co"
                    // goes out as "Caf%C3%A9+%26+co" and the body is plain ASCII.
                    String dataString = buildString(data);
                    // Required before getOutputStream, which otherwise refuses to give a stream
                    // for writing.
                    connection.setDoOutput(true);
                    DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
                    // writeBytes keeps only the low byte of each char, which loses nothing because
                    // buildString emits only ASCII.
                    writer.writeBytes(dataString);
                    writer.flush();
                    // The body is flushed and closed before getResponseCode, which then waits for
                    // the server's reply.
                    writer.close();
                    String response;
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        response = new BufferedReader(new InputStreamReader(connection.getErrorStream())).readLine();
                        JSONArray errorResponse = new JSONArray(response);
                        // No activity is passed, so endpoint code 2 comes back as a plain error
                        // with no Login redirect.
                        handler.handleException(new APIException(errorResponse), connection.getResponseCode());
                    } else {
                        response = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
                        JSONArray json = new JSONArray(response);
                        handler.handleCallback(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.setString("crashed_route", BASE_URL + sUrl);
                    Crashlytics.logException(e);
                }
            }
        });
    }

    /**
     * Same request as the overload above, but errors can trigger the Login redirect, and failures
     * reach the handler as the can't-connect message.
     */
    public static Future<String> authenticatedPostRequest(final String sUrl, final HttpCallback handler, final HashMap<String, String> data, final String uid, final String uuid, final Activity activity) {
        return (Future<String>) service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(BASE_URL + sUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty("X-Authentication", uid);
                    connection.addRequestProperty("uuid", uuid);
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    String dataString = buildString(data);
                    connection.setDoOutput(true);
                    DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
                    writer.writeBytes(dataString);
                    writer.flush();
                    writer.close();
                    String response;
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        response = new BufferedReader(new InputStreamReader(connection.getErrorStream())).readLine();
                        JSONArray errorResponse = new JSONArray(response);
                        handler.handleException(new APIException(errorResponse, activity), connection.getResponseCode());
                    } else {
                        response = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
                        JSONArray json = new JSONArray(response);
                        handler.handleCallback(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.setString("crashed_route", BASE_URL + sUrl);
                    Crashlytics.logException(e);
                    handler.handleException(activity.getResources().getString(R.string.cantconnect));
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Every pair ends in "&", so an empty map gives "" and one pair gives "k=v&". A null value is
     * sent as the text "null" through String.valueOf.
     */
    private static String buildString(Map<String, String> data) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String key : data.keySet()) {
            sb.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(data.get(key)), "UTF-8") + "&");
        }
        return sb.toString();
    }
    /**
     * The URL is used as given, without BASE_URL, and no timeouts are set, so the platform
     * defaults apply.
     */
    public static Future<String> rawDownload(final String sUrl, final RawCallback handler, final Activity activity) {
        return (Future<String>) service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(sUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // The error line is wrapped in a plain Exception rather than parsed as JSON.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        String response = new BufferedReader(new InputStreamReader(connection.getErrorStream())).readLine();
                        handler.onException(new Exception(response));
                    } else {
                        DataInputStream input = new DataInputStream(connection.getInputStream());
                        byte[] data;
                        // Sized from Content-Length. When the server omits it (a chunked or
                        // compressed body), the length is -1 and the body is read to its end.
                        if (connection.getContentLength() >= 0) {
                            // With Content-Length 1024 the array holds exactly 1024 bytes.
                            // readFully throws if the stream ends sooner, and that goes to the
                            // catch block.
                            data = new byte[connection.getContentLength()];
                            input.readFully(data);
                        } else {
                            ByteArrayOutputStream body = new ByteArrayOutputStream();
                            // Reads in 8 KiB chunks, and the ByteArrayOutputStream grows to fit
                            // the whole body.
                            byte[] buffer = new byte[8192];
                            for (int read; (read = input.read(buffer)) != -1; )
                                body.write(buffer, 0, read);
                            data = body.toByteArray();
                        }
                        // Called on the pool thread, with the complete body in one array.
                        handler.onDownload(data);
                    }
                } catch (Exception e) {
                    Crashlytics.setString("crashed_route", BASE_URL + sUrl);
                    Crashlytics.logException(e);
                    // On any exception, the caller gets only the localized can't-connect message,
                    // not the original exception.
                    handler.onException(new Exception(activity.getResources().getString(R.string.cantconnect)));
                    e.printStackTrace();
                }
            }
        });
    }
    public static Future<String> unauthenticatedGetRequest(final String sUrl, final HttpCallback callback, final Activity activity) {
        final String finalUrl;
        // Only spaces are escaped, at call time: "/find?q=my server" becomes
        // "/find?q=my%20server". Other reserved characters pass through unchanged.
        if (sUrl.contains(" "))
            finalUrl = sUrl.replace(" ", "%20");
        else
            finalUrl = sUrl;
        return (Future<String>) service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // No authentication headers are added on this route.
                    URL url = new URL(BASE_URL + finalUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    String response;
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        response = new BufferedReader(new InputStreamReader(connection.getErrorStream())).readLine();
                        JSONArray errorResponse = new JSONArray(response);
                        callback.handleException(new APIException(errorResponse, activity), connection.getResponseCode());
                    } else {
                        response = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
                        JSONArray json = new JSONArray(response);
                        callback.handleCallback(json);
                    }
                } catch (Exception e) {
                    Crashlytics.setString("crashed_route", BASE_URL + finalUrl);
                    Crashlytics.logException(e);
                    callback.handleException(activity.getResources().getString(R.string.cantconnect));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same POST flow as the authenticated routes, with no auth headers. With DEBUG_ON it prints
     * the URL at call time and the status or body when the reply arrives.
     */
    public static Future<String> unauthenticatedPostRequest(final String sUrl, final HttpCallback callback, final HashMap<String, String> data, final Activity activity) {
        if (MainActivity.DEBUG_ON)
            System.out.println(BASE_URL + sUrl);
        return (Future<String>) service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(BASE_URL + sUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    // Sent on every request from this route, whatever the device locale.
                    connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                    String dataString = buildString(data);
                    connection.setDoOutput(true);
                    DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
                    writer.writeBytes(dataString);
                    writer.flush();
                    writer.close();
                    String response;
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        if (MainActivity.DEBUG_ON)
                            System.out.println("response = " + connection.getResponseCode());
                        response = new BufferedReader(new InputStreamReader(connection.getErrorStream())).readLine();
                        JSONArray errorResponse = new JSONArray(response);
                        callback.handleException(new APIException(errorResponse, activity), connection.getResponseCode());
                    } else {
                        response = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
                        if (MainActivity.DEBUG_ON)
                            System.out.println("Response = " + response);
                        JSONArray json = new JSONArray(response);
                        callback.handleCallback(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.setString("crashed_route", BASE_URL + sUrl);
                    Crashlytics.logException(e);
                    callback.handleException(activity.getResources().getString(R.string.cantconnect));
                }
            }
        });
    }
}
