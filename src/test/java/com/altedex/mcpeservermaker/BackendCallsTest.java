/*
 * Tests HttpHelper and HttpDispatcher calls made directly from test code rather than from a
 * screen: setting the economy tax, raw downloads that end in data or an exception, and push key
 * registration with and without a type. Each test signs in a new account with a server, makes the
 * call, waits for the request pool to drain, then checks the backend account or the callback's
 * fields.
 */
package com.altedex.mcpeservermaker;

import com.altedex.mcpeservermaker.net.HttpDispatcher;
import com.altedex.mcpeservermaker.net.HttpHelper;
import com.altedex.mcpeservermaker.net.RawCallback;

import org.json.JSONArray;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import backend.BackendStandIn;

import static com.altedex.mcpeservermaker.SupportTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BackendCallsTest extends AppTest {

    /**
     * Records whichever of the two callbacks fires, so a test can assert that one field is set and
     * the other is null.
     */
    private static class Download extends RawCallback {
        /**
         * Volatile so the test thread sees values written by whatever thread runs the callback.
         */
        volatile byte[] data;
        volatile Exception error;

        @Override
        public void onDownload(byte[] data) {
            this.data = data;
        }

        @Override
        public void onException(Exception e) {
            error = e;
        }
    }

    @Test
    public void setTaxSetsTheEconomyTax() throws Exception {
        String email = newUser(true);
        HttpHelper.setTax(signIn(email), "10");
        waitForRequests();
        assertEquals(10, backend.account(email).server.tax);
        assertEquals("Your Economy Tax has been set.", toast());
    }

    @Test
    public void rawDownloadHandsBackTheBodyOrTheError() throws Exception {
        MainActivity main = signIn(newUser(true));
        Download found = new Download();
        Download missing = new Download();
        HttpDispatcher.rawDownload(backend.url() + "/app/version/android/1", found, main);
        // Both downloads are queued before a single wait, so they run concurrently on the pool.
        HttpDispatcher.rawDownload(backend.url() + "/no/such/route", missing, main);
        waitForRequests();
        assertNull(found.error);
        assertEquals(1, new JSONArray(new String(found.data, StandardCharsets.UTF_8)).getJSONObject(0).getInt("currentVersion"));
        assertNull(missing.data);
        assertTrue(missing.error.getMessage().contains("Unknown route"));
    }

    @Test
    public void registerPushKeyStoresTheKeyWithAndWithoutAType() throws Exception {
        String email = newUser(true);
        signIn(email);
        // The account is fetched once and read again after each call, which shows that the backend
        // updates this same object in place.
        BackendStandIn.Account account = backend.account(email);
        HttpHelper.registerPushKey("push-key-1", 2);
        waitForRequests();
        assertEquals("push-key-1", account.pushToken);
        assertEquals("2", account.pushType);
        HttpHelper.registerPushKey("push-key-2");
        waitForRequests();
        assertEquals("push-key-2", account.pushToken);
        // The one-argument overload leaves the stored type null even though a type of "2" was
        // stored before it.
        assertNull(account.pushType);
    }
}
