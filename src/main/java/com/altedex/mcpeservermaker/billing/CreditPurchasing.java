/*
 * Buys credit packs through the in-app billing helper and sends each completed purchase to
 * HttpHelper.verifyPurchase, keyed by its SKU. initialise must run first: it builds the shared
 * IabHelper, starts its setup and creates the listener that purchase passes on, and in the Amazon
 * build it also registers an Amazon listener. The purchaseN methods launch a flow for one SKU,
 * while consumeItem and consumeAllPurchases replay owned purchases. Each path that succeeds ends
 * in bought. destroy disposes the helper and unbinds the billing service.
 */
package com.altedex.mcpeservermaker.billing;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.IInAppBillingService;
import com.altedex.mcpeservermaker.Constants;
import com.altedex.mcpeservermaker.GetCredits;
import com.altedex.mcpeservermaker.R;
import com.altedex.mcpeservermaker.ToastUtil;
import com.altedex.mcpeservermaker.billing.amazon.AmazonPurchaseListener;
import com.altedex.mcpeservermaker.billing.iab.IabHelper;
import com.altedex.mcpeservermaker.billing.iab.IabResult;
import com.altedex.mcpeservermaker.billing.iab.Inventory;
import com.altedex.mcpeservermaker.billing.iab.Purchase;
import com.altedex.mcpeservermaker.net.HttpHelper;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreditPurchasing {

    private static final String BUY_250_CREDITS_SKU = "com.renualsoftware.minecraftpe.minecraftpeservers.buy_250_credits";
    private static final String BUY_1500_CREDITS_SKU = "com.renualsoftware.minecraftpe.minecraftpeservers.buy_1500_credits";
    private static final String BUY_5000_CREDITS_SKU = "com.renualsoftware.minecraftpe.minecraftpeservers.buy_5000_credits";
    private static final String BUY_10000_CREDITS_SKU = "com.renualsoftware.minecraftpe.minecraftpeservers.buy_10000_credits";
    private static final String BUY_250000_CREDITS_SKU = "com.renualsoftware.minecraftpe.minecraftpeservers.buy_250000_credits";
    private static final String BUY_25000_CREDITS_SKU_AMAZON = "com.renualsoftware.minecraftpe.minecraftpeservers.buy_25000_credits";
    private static final String BUY_70000_CREDITS_SKU = "com.renualsoftware.minecraftpe.minecraftpeservers.buy_70000_credits";
    private static final String BUY_125000_CREDITS_SKU = "com.renualsoftware.minecraftpe.minecraftpeservers.buy_125000_credits";

    /**
     * Shared by every method here. initialise sets it and destroy clears it, so calls made before
     * initialise or after destroy meet a null helper.
     */
    public static IabHelper mHelper;
    /**
     * Not assigned in this class. consumeAllPurchases reads mService, and destroy unbinds
     * mServiceConn only while mService is non-null.
     */
    public static ServiceConnection mServiceConn;
    public static IInAppBillingService mService;
    /**
     * Created in initialise and passed to every purchase flow that is launched.
     */
    private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    /**
     * Sends a purchase to server verification when its SKU matches one of the seven known packs.
     * Any other SKU does nothing, and a null sku throws NullPointerException. For example, a sku
     * equal to BUY_5000_CREDITS_SKU sends token and orderID to verifyPurchase along with that same
     * constant.
     */
    public static void bought(String sku, String token, String orderID) {
        if (sku.equals(BUY_250_CREDITS_SKU))
            HttpHelper.verifyPurchase(GetCredits.instance, token, BUY_250_CREDITS_SKU, orderID);
        else if (sku.equals(BUY_1500_CREDITS_SKU))
            HttpHelper.verifyPurchase(GetCredits.instance, token, BUY_1500_CREDITS_SKU, orderID);
        else if (sku.equals(BUY_5000_CREDITS_SKU))
            HttpHelper.verifyPurchase(GetCredits.instance, token, BUY_5000_CREDITS_SKU, orderID);
        else if (sku.equals(BUY_10000_CREDITS_SKU))
            HttpHelper.verifyPurchase(GetCredits.instance, token, BUY_10000_CREDITS_SKU, orderID);
        else if (sku.equals(BUY_250000_CREDITS_SKU))
            HttpHelper.verifyPurchase(GetCredits.instance, token, BUY_250000_CREDITS_SKU, orderID);
        else if (sku.equals(BUY_70000_CREDITS_SKU))
            HttpHelper.verifyPurchase(GetCredits.instance, token, BUY_70000_CREDITS_SKU, orderID);
        else if (sku.equals(BUY_125000_CREDITS_SKU))
            HttpHelper.verifyPurchase(GetCredits.instance, token, BUY_125000_CREDITS_SKU, orderID);
    }

    /**
     * Reads owned in-app items from the billing service with API version 3 and no continuation
     * token, and passes each one to bought. Any exception stops the loop and is logged to
     * Crashlytics, whether it comes from a null mService or from malformed purchase JSON.
     */
    public static void consumeAllPurchases() {
        try {
            Bundle ownedItems = mService.getPurchases(3, GetCredits.instance.getPackageName(),
                    "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            // A response code of 0 means success. Other codes fall through with nothing logged.
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems
                        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems
                        .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ownedItems.getStringArrayList("DETAILS_LIST");
                ArrayList<String> signatureList = ownedItems
                        .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (purchaseDataList.size() == 0) {
                    Log.i("iap", "No non-consumed purchases");
                }
                // The three lists are parallel: index i in the SKU, data and signature lists
                // describes the same purchase. So the token for purchase 2 comes from the JSON at
                // purchaseDataList index 2.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String sku = ownedSkus.get(i);
                    Log.i("iap", "sku: " + sku);
                    Log.i("iap", "data: " + purchaseData);
                    JSONObject o = new JSONObject(purchaseData);
                    // getString throws if the key is missing, and the catch below then skips all
                    // remaining purchases.
                    String purchaseToken = o.getString("purchaseToken");
                    String orderID = o.getString("orderId");
                    String signature = signatureList.get(i);

                    bought(sku, purchaseToken, orderID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Runs an asynchronous chain: query the inventory, consume the owned purchase for sku, then on
     * success verify it through bought. mHelper must already be set up. A failure at either step
     * shows a toast instead.
     */
    public static void consumeItem(final String sku, final Activity activity) {
        // Create listener
        IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
                new IabHelper.OnConsumeFinishedListener() {
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        if (result.isSuccess() == true) {
                            bought(sku, purchase.getToken(), purchase.getOrderId());
                        } else {
                            ToastUtil.createToast(activity.getResources().getString(R.string.failure), GetCredits.instance);
                        }
                    }
                };

        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    ToastUtil.createToast(activity.getResources().getString(R.string.failz), GetCredits.instance);
                } else {
                    // Looks up the purchase for this sku in the returned inventory. The consume
                    // result arrives in the listener above.
                    mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
                }
            }
        };

        // Query inventory to consume
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    /**
     * Each release step has its own try, so a failure while disposing the helper still lets the
     * service be unbound. If dispose throws, mHelper is not reset to null.
     */
    public static void destroy() {
        try {
            if (mHelper != null) mHelper.dispose();
            mHelper = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mService != null) {
                GetCredits.instance.unbindService(mServiceConn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares billing for later calls. startSetup reports back asynchronously, and its callback
     * only logs the outcome, so a setup failure is never shown to the user.
     */
    public static void initialise(Activity activity) {
        // The Amazon build also takes its purchases, and any still unverified, from Amazon.
        if (Constants.AMAZON_APK) {
            PurchasingService.registerListener(activity.getApplicationContext(), new AmazonPurchaseListener());
            // Passing false asks Amazon only for updates since the last call, not the full
            // purchase history.
            PurchasingService.getPurchaseUpdates(false);
        }
        String base64Key = Constants.BASE_64_KEY;
        // The helper is built on GetCredits.instance rather than the activity argument, so that
        // instance must already exist.
        mHelper = new IabHelper(GetCredits.instance, base64Key);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("app", "In-app Billing setup failed: " + result);
                } else {
                    // Hooray, IAB is fully set up.
                    Log.d("app", "In-app Billing is set up OK");
                }
            }
        });

        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // Failed flows return quietly. Successful ones pass on only the SKUs that bought
                // also handles.
                if (result.isFailure()) {
                    return;
                } else if (purchase.getSku().equals(BUY_250_CREDITS_SKU) || purchase.getSku().equals(BUY_1500_CREDITS_SKU) || purchase.getSku().equals(BUY_5000_CREDITS_SKU) || purchase.getSku().equals(BUY_10000_CREDITS_SKU) || purchase.getSku().equals(BUY_250000_CREDITS_SKU) || purchase.getSku().equals(BUY_70000_CREDITS_SKU) || purchase.getSku().equals(BUY_125000_CREDITS_SKU)) {
                    bought(purchase.getSku(), purchase.getToken(), purchase.getOrderId());
                }
            }
        };
    }

    /**
     * Starts the purchase flow with request code 1001 and also passes item as the extra data. Any
     * exception, such as a null mHelper before initialise, is caught and shown as a toast.
     */
    public static void purchase(GetCredits activity, String item) {
        System.out.println("Requesting the " + item);
        try {
            mHelper.launchPurchaseFlow(activity, item, 1001, CreditPurchasing.mPurchaseFinishedListener, item);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.createToast(activity.getString(R.string.unablet), activity);
        }
    }

    /**
     * Each purchaseN method uses the activity only to read the openbill string. The toast and the
     * purchase flow both run on GetCredits.instance.
     */
    public static void purchase10000Credits(Activity activity) {
        ToastUtil.createToast(activity.getString(R.string.openbill) , GetCredits.instance);
        purchase(GetCredits.instance, BUY_10000_CREDITS_SKU);
    }

    public static void purchase125000Credits(Activity activity) {
        ToastUtil.createToast(activity.getString(R.string.openbill), GetCredits.instance);
        purchase(GetCredits.instance, BUY_125000_CREDITS_SKU);
    }

    public static void purchase1500Credits(Activity activity) {
        ToastUtil.createToast(activity.getString(R.string.openbill), GetCredits.instance);
        purchase(GetCredits.instance, BUY_1500_CREDITS_SKU);
    }

    public static void purchase25000Credits(Activity activity) {
        ToastUtil.createToast(activity.getString(R.string.openbill), GetCredits.instance);
        purchase(GetCredits.instance, BUY_250000_CREDITS_SKU);
    }

    public static void purchase250Credits(Activity activity) {
        ToastUtil.createToast(activity.getString(R.string.openbill), GetCredits.instance);
        purchase(GetCredits.instance, BUY_250_CREDITS_SKU);
    }

    public static void purchase5000Credits(Activity activity) {
        ToastUtil.createToast(activity.getString(R.string.openbill), GetCredits.instance);
        purchase(GetCredits.instance, BUY_5000_CREDITS_SKU);
    }

    public static void purchase70000Credits(Activity activity) {
        ToastUtil.createToast(activity.getString(R.string.openbill), GetCredits.instance);
        purchase(GetCredits.instance, BUY_70000_CREDITS_SKU);
    }

    /**
     * Only prints the values; nothing is stored.
     */
    public static void setAmazonUserId(String userId, String marketPlace) {
        System.out.println("Hi: " + userId + " " + marketPlace);
    }

}
