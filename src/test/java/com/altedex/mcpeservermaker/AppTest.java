package com.altedex.mcpeservermaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.altedex.mcpeservermaker.net.HttpDispatcher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the backend stand-in: one backend for the whole run, one new account per
 * test, and the app's own screens opened from the intents the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PASSWORD = "password123";
    protected static BackendStandIn backend;
    private static final AtomicInteger PENDING = new AtomicInteger();
    /** Every task handed to the app's pool so far. */
    protected static final AtomicInteger SENT = new AtomicInteger();
    private static int users;
    private static HttpServer refusing;

    @Before
    public void pointAtBackend() throws Exception {
        if (backend == null) {
            backend = new BackendStandIn(0);
            backend.start();
            // Counts the requests handed to the app's pool until each has finished.
            HttpDispatcher.service = new ThreadPoolExecutor(8, 8, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
                @Override
                public void execute(Runnable command) {
                    PENDING.incrementAndGet();
                    SENT.incrementAndGet();
                    super.execute(command);
                }

                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    PENDING.decrementAndGet();
                }
            };
        }
        HttpDispatcher.BASE_URL = backend.url();
    }

    /**
     * Points the app, until the next test, at a backend that refuses every request: a change gets a
     * result other than "success".
     */
    protected static void refuseEverything() throws IOException {
        if (refusing == null) {
            refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            refusing.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    // a change is answered with another result; a reload (a GET) with an error
                    boolean get = exchange.getRequestMethod().equals("GET");
                    byte[] body = (get ? "[{\"Endpoint Error\":0,\"Description\":\"Refused\"}]" : "[{\"result\":\"failure\"}]").getBytes("UTF-8");
                    exchange.sendResponseHeaders(get ? 503 : 200, body.length);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                }
            });
            refusing.start();
        }
        HttpDispatcher.BASE_URL = "http://127.0.0.1:" + refusing.getAddress().getPort();
    }

    /**
     * Idles the main looper until no request is pending and no UI work is left.
     */
    protected static void waitForRequests() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (PENDING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle())
                return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits until the pool has no request left without running the UI work they post: the order
     * in which a fast backend answers before the main thread gets to it.
     */
    protected static void waitForAnswers() throws InterruptedException {
        while (PENDING.get() > 0)
            Thread.sleep(5);
    }

    /**
     * Sends one request straight to the backend (test setup only) and returns its answer.
     */
    protected static JSONArray call(String path, String body, String sessionKey, String email) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        if (sessionKey != null) {
            connection.addRequestProperty("X-Authentication", sessionKey);
            connection.addRequestProperty("uuid", email);
        }
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        boolean ok = connection.getResponseCode() == 200;
        return new JSONArray(new BufferedReader(new InputStreamReader(ok ? connection.getInputStream() : connection.getErrorStream())).readLine());
    }

    /**
     * A new registered account, with a server when asked for; returns its email.
     */
    protected static String newUser(boolean withServer) throws Exception {
        String email = "user" + (++users) + "@example.com";
        call("/user/create", "email=" + email + "&password=" + PASSWORD + "&device=test&", null, null);
        if (withServer) {
            String key = call("/session/start", "email=" + email + "&password=" + PASSWORD + "&", null, null).getJSONObject(0).getString("session_key");
            call("/servers/create", "lolcats=othercats&", key, email);
        }
        return email;
    }

    /**
     * Signs in through Login and opens the MainActivity that sign-in starts, its server loaded.
     */
    protected static MainActivity signIn(String email) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        waitForRequests();
        ((EditText) login.findViewById(R.id.emailField)).setText(email);
        ((EditText) login.findViewById(R.id.passwordField)).setText(PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        waitForRequests();
        Intent intent = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitForRequests();
        return main;
    }

    /**
     * Taps the main screen's list entry with this label and opens the page it starts.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(MainActivity main, String label) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.pageList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
                T page = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
                waitForRequests();
                return page;
            }
        }
        throw new AssertionError("No entry " + label);
    }
}
