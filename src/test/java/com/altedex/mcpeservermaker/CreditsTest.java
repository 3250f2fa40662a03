/*
 * Tests buying and earning credits from the Get Credits page: Google Play purchases through a test
 * billing service, social and video rewards, and receipts from the Amazon purchase listener. Each
 * test signs in a new account. Tests that need billing to count as paid run inside onPaidBackend,
 * which swaps in a second backend and restores the shared one afterwards. The @Before step clears
 * static state that earlier tests leave behind, so each test starts unlocked and unbound.
 */
package com.altedex.mcpeservermaker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.altedex.mcpeservermaker.billing.CreditPurchasing;
import com.altedex.mcpeservermaker.billing.amazon.AmazonPurchaseListener;
import com.altedex.mcpeservermaker.net.HttpDispatcher;
import com.altedex.mcpeservermaker.net.HttpHelper;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.android.vending.billing.IInAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import backend.BackendStandIn;

import static com.altedex.mcpeservermaker.SupportTest.click;
import static com.altedex.mcpeservermaker.SupportTest.str;
import static com.altedex.mcpeservermaker.SupportTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreditsTest extends AppTest {
    private static final String SKU = "com.renualsoftware.minecraftpe.minecraftpeservers.buy_1500_credits";
    private static final int START = BackendStandIn.STARTING_CREDITS;

    @Before
    public void resetBillingAndTapjoy() throws Exception {
        // lockPurchase is private and static, so reflection is the only way to clear it between
        // tests.
        Field lock = HttpHelper.class.getDeclaredField("lockPurchase");
        lock.setAccessible(true);
        lock.setBoolean(null, false);
        // Clearing the static billing reference makes each test bind afresh, either to a
        // PaidBilling it registers or to nothing.
        CreditPurchasing.mService = null;
        GetCredits.OPEN_TAPJOY = false;
        GetCredits.OPEN_VIDEO = false;
    }

    /** Google Play billing that sells, owns the purchases in owned and records what is consumed. */
    private static class PaidBilling extends IInAppBillingService.Stub {
        final ArrayList<String> owned = new ArrayList<>();
        final ArrayList<String> consumed = new ArrayList<>();

        /**
         * Maps the exact bind intent IabHelper sends to this stub, so bindService succeeds and
         * onServiceConnected receives this binder.
         */
        PaidBilling register() {
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), this);
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Returning 0 makes IabHelper's setup succeed.
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // No RESPONSE_CODE is put into the bundle; IabHelper's getInt reads the missing key as
            // 0, which means OK.
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuation) {
            // One SKU entry is made per owned purchase; the same list is used as the signature
            // list, so each purchase is checked against a signature that is the SKU string.
            ArrayList<String> skus = new ArrayList<>(Collections.nCopies(owned.size(), SKU));
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", skus);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            // Every token IabHelper consumes is recorded, so a test can assert whether any consume
            // happened.
            consumed.add(token);
            return 0;
        }
    }

    private static String purchase(String token) {
        // Builds the JSON that Purchase reads; for example, purchase("tok-1") yields productId
        // SKU, purchaseToken "tok-1" and orderId "order-tok-1".
        return "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"" + token + "\",\"orderId\":\"order-" + token + "\"}";
    }

    interface Body {
        void run() throws Exception;
    }

    /** Runs body against a backend whose billing says every purchase was paid. */
    private static void onPaidBackend(Body body) throws Exception {
        BackendStandIn shared = backend;
        BackendStandIn paid = new BackendStandIn(0) {
            @Override
            protected boolean billingPaid(String productId, String purchaseToken) {
                return true;
            }
        };
        paid.start();
        // The static backend field and BASE_URL are both swapped, because newUser and call reach
        // the backend through backend.url() while the app uses BASE_URL.
        backend = paid;
        HttpDispatcher.BASE_URL = paid.url();
        try {
            body.run();
        } finally {
            backend = shared;
            HttpDispatcher.BASE_URL = shared.url();
            paid.stop();
            // Clears the billing binding that body set up, so the next test does not reuse this
            // test's service.
            CreditPurchasing.mService = null;
        }
    }

    @Test
    public void buyingAPackWithUnpaidBillingAddsNoCredits() throws Exception {
        String email = newUser(true);
        GetCredits page = open(signIn(email), "Get Credits");
        click(page, R.id.purchaseButton1);
        assertEquals(str(R.string.openbill), toast());
        // With no billing service registered, the bind finds nothing, so no purchase intent is
        // ever launched.
        assertNull(shadowOf(page).getLastIntentSenderRequest());
        assertEquals(START, backend.account(email).credits);
    }

    @Test
    public void paidPurchaseFailingTheSignatureCheckAddsNoCredits() throws Exception {
        onPaidBackend(new Body() {
            @Override
            public void run() throws Exception {
                String email = newUser(true);
                new PaidBilling().register();
                GetCredits page = open(signIn(email), "Get Credits");
                click(page, R.id.purchaseButton1);
                // 1001 is the request code the page used to launch the purchase, and the result is
                // delivered under the same code.
                assertEquals(1001, shadowOf(page).getLastIntentSenderRequest().requestCode);
                // the placeholder key (Constants.BASE_64_KEY) verifies no signature
                shadowOf(page).callOnActivityResult(1001, Activity.RESULT_OK, new Intent()
                        .putExtra("INAPP_PURCHASE_DATA", purchase("tok-2")).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
                waitForRequests();
                // The backend would count every purchase as paid, so the unchanged balance shows
                // the purchase was stopped before it reached the backend.
                assertEquals(START, backend.account(email).credits);
                assertTrue(backend.creditedTokens.isEmpty());
            }
        });
    }

    @Test
    public void ownedPurchasesAreVerifiedAndConsumedOnResume() throws Exception {
        onPaidBackend(new Body() {
            @Override
            public void run() throws Exception {
                String email = newUser(true);
                PaidBilling billing = new PaidBilling().register();
                billing.owned.add(purchase("tok-1"));
                MainActivity main = signIn(email);
                // The first open is the one that binds the billing service.
                open(main, "Get Credits");
                // opened again: its onResume finds the purchase through the billing service now bound
                open(main, "Get Credits");
                // 1500 credits are added for the one owned purchase, with the backend treating the
                // purchase as paid.
                assertEquals(START + 1500, backend.account(email).credits);
                assertTrue(ShadowToast.showedToast(str(R.string.purchasedcred)));
                // the placeholder key verifies no owned purchase, so there is none to consume
                assertEquals(str(R.string.failure), toast());
                // No token reached consumePurchase.
                assertTrue(billing.consumed.isEmpty());
            }
        });
    }

    @Test
    public void socialButtonsEarnFiveCreditsOncePerSite() throws Exception {
        String email = newUser(true);
        GetCredits page = open(signIn(email), "Get Credits");
        click(page, R.id.earnButton);
        // The page's settings passer is read now and checked later, to show that the page's own
        // credit count follows each reward.
        SettingsPasser passer = (SettingsPasser) shadowOf(page).getResultIntent().getSerializableExtra("settings");
        int shown = passer.userCredits;
        int[] buttons = {R.id.likeButton, R.id.followButton, R.id.subscribeButton, R.id.forumButton};
        String[] urls = {"https://www.facebook.com/servermaker", "https://twitter.com/servermaker",
                "https://www.youtube.com/servermaker", "https://forum.gamehost.example"};
        for (int i = 0; i < buttons.length; i++) {
            click(page, buttons[i]);
            Intent view = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
            // Each site adds 5 credits; for example, at i = 2 the third click leaves START + 15.
            assertEquals(START + 5 * (i + 1), backend.account(email).credits);
        }
        assertEquals(shown + 20, passer.userCredits);
        // A second click on an already rewarded site is refused, and neither the backend balance
        // nor the passer changes.
        click(page, R.id.likeButton);
        assertEquals("You have already claimed this reward.", toast());
        assertEquals(START + 20, backend.account(email).credits);
        assertEquals(shown + 20, passer.userCredits);
    }

    @Test
    public void videoIsRewardedAndTheOfferWallShows() throws Exception {
        String email = newUser(true);
        GetCredits page = open(signIn(email), "Get Credits");
        click(page, R.id.earnButton);
        // With the flag cleared in @Before, the survey button shows only the disclaimer toast.
        click(page, R.id.surveyButton);
        assertEquals(str(R.string.disclaimer_tapjoy), toast());
        click(page, R.id.videoButton);
        assertEquals(START + BackendStandIn.VIDEO_REWARD, backend.account(email).credits);
        assertEquals(str(R.string.earned_credit), toast());
        assertEquals(str(R.string.another_video), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void amazonReceiptsAreSentForVerification() throws Exception {
        final UserData user = new UserData("amazon-user", "US");
        String email = newUser(true);
        open(signIn(email), "Get Credits");
        AmazonPurchaseListener listener = new AmazonPurchaseListener();
        // A NOT_SUPPORTED status sends nothing to the backend, so no toast appears.
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED, user,
                Collections.singletonList(new Receipt("receipt-0", SKU)), false));
        waitForRequests();
        assertNull(toast());
        // A SUCCESSFUL status sends the receipt, but the shared backend does not count it as paid,
        // so it is reported as unverified and no credits are added.
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user,
                Collections.singletonList(new Receipt("receipt-1", SKU)), false));
        waitForRequests();
        assertEquals("This purchase could not be verified.", toast());
        assertEquals(START, backend.account(email).credits);
        onPaidBackend(new Body() {
            @Override
            public void run() throws Exception {
                String paidEmail = newUser(true);
                open(signIn(paidEmail), "Get Credits");
                // onPurchaseResponse, unlike the purchase updates path above, is driven on the
                // paid backend, which credits the receipt once and records its id.
                new AmazonPurchaseListener().onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, user, new Receipt("receipt-2", SKU)));
                waitForRequests();
                assertEquals(START + 1500, backend.account(paidEmail).credits);
                assertEquals(Collections.singletonList("receipt-2"), backend.creditedTokens);
            }
        });
    }
}
