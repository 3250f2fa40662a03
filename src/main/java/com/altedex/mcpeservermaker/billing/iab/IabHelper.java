/*
 * Binds Google Play's billing service, checks that it supports in-app items, then starts
 * purchases, lists owned purchases and consumes them. Each purchase's signed JSON is checked
 * against the app's RSA key before it becomes a Purchase. startSetup must report success before
 * launchPurchaseFlow, which throws otherwise; the other service calls use mService as it stands. A
 * purchase flow spans two calls: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult matches, clears and answers them. dispose unbinds the service and clears
 * the setup state.
 */
package com.altedex.mcpeservermaker.billing.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Drives Google Play's in-app billing service for CreditPurchasing: setup, the purchase flow,
 * inventory and consumption. Every listener runs on the main looper.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also reported by startSetup itself when bindService fails, not only by the service.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Failures found here rather than reported by the billing service.
     */
    public static final int IABHELPER_ERROR = -1000;
    /**
     * Passed as the API version to every service call.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private Context mContext;
    private String mSignatureBase64;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Records whether bindService succeeded, so dispose unbinds only a connection that exists.
     */
    private boolean mBound = false;
    /**
     * Becomes true only when isBillingSupported returns 0; dispose resets it.
     */
    private boolean mSetupDone = false;
    /**
     * The request code and listener below describe a single pending purchase flow, and a second
     * launch overwrites both.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The key is the app's base64-encoded RSA public key, against which purchase signatures are
     * checked.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service and reports whether it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped; mSetupDone stays as it was.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // A remote failure is turned into IABHELPER_ERROR, so the setup listener is
                    // still called once the connection is made.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (Exception e) {
                    response = IABHELPER_ERROR;
                }
                // Any nonzero code, for example 3, leaves mSetupDone false and yields the "Billing
                // is not supported" message.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful" : "Billing is not supported"));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package keeps the bind from resolving to
        // another app's service.
        serviceIntent.setPackage("com.android.vending");
        mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        // When binding fails, the listener is called synchronously here; when it succeeds, the
        // call comes later from onServiceConnected.
        if (!mBound)
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
    }

    /**
     * Asks the service for a buy intent and starts it; the answer comes back through
     * handleActivityResult under requestCode. A refusal is reported at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (!mSetupDone)
            throw new IllegalStateException("In-app billing is not set up");
        try {
            // If the service has since disconnected, mService is null and the resulting exception
            // ends in the catch below.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // Bundle.getInt returns 0 when the key is missing, so a bundle without RESPONSE_CODE
            // counts as OK.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Both values are stored before the intent is started so that handleActivityResult can
            // match the result that comes back.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Clearing the listener makes handleActivityResult ignore any later result for this
            // failed launch.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to start the purchase"), null);
        }
    }

    /**
     * Returns false when the result is not the purchase flow's; otherwise reports the purchase,
     * or the failure, to the flow's listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // mRequestCode is 0 before any launch, so the null listener check is what rejects results
        // when no flow is pending.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each flow is answered once and the listener may
        // start a new flow.
        mPurchaseListener = null;
        // A missing RESPONSE_CODE extra defaults to OK, so only a non-OK result code, a null
        // intent or an explicit nonzero code counts as failure.
        if (data == null || resultCode != Activity.RESULT_OK || data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Purchase canceled or failed"), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A null purchase data or signature string throws inside verifySignature and so fails this
        // check.
        if (!verifySignature(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Signature verification failed"), null);
            return true;
        }
        try {
            // Purchase throws when productId is absent from the JSON, and that case becomes the
            // failure below.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to read the purchase"), null);
        }
        return true;
    }

    /**
     * The service call runs synchronously on the calling thread; only the listener call is posted
     * to the main looper.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        IabResult result;
        try {
            // A null continuation token reads only the first page of owned purchases, and no later
            // page is requested.
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> purchases = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The data and signature lists are read as index-aligned, so the i-th signature
                // belongs to the i-th purchase.
                for (int i = 0; i < purchases.size(); i++) {
                    // Only purchases signed with the app's key are owned.
                    if (verifySignature(purchases.get(i), signatures.get(i)))
                        inventory.addPurchase(new Purchase(purchases.get(i)));
                }
            }
            // The service's own code is kept, so a nonzero response reaches the listener with an
            // empty inventory.
            result = new IabResult(response, "Inventory refresh");
        } catch (Exception e) {
            // Purchases added before the exception stay in the inventory that is handed to the
            // listener.
            result = new IabResult(IABHELPER_ERROR, "Error refreshing inventory");
        }
        final IabResult finalResult = result;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(finalResult, inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        IabResult result;
        try {
            // The token comes from the Purchase JSON's purchaseToken field, which is empty when
            // that field is absent.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            result = new IabResult(response, "Consume of sku " + purchase.getSku());
        } catch (Exception e) {
            result = new IabResult(IABHELPER_ERROR, "Error consuming purchase");
        }
        final IabResult finalResult = result;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, finalResult);
            }
        });
    }

    /**
     * After this call, launchPurchaseFlow throws until startSetup succeeds again.
     */
    public void dispose() {
        if (mBound)
            mContext.unbindService(mServiceConn);
        mBound = false;
        mSetupDone = false;
        mService = null;
    }

    /**
     * SHA1withRSA over the purchase data, checked with the key given to the constructor. A key or
     * signature that can't be read fails the check.
     */
    private boolean verifySignature(String signedData, String signature) {
        try {
            // The key is decoded and parsed again on every check; a malformed key throws and the
            // check returns false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the purchase JSON string as the
            // service returned it.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
