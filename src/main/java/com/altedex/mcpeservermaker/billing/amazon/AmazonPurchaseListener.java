/*
 * Receives the Amazon in-app purchasing callbacks, logs each response as JSON, and acts only when
 * the request status is SUCCESSFUL. A completed purchase stores the buyer's user id and
 * marketplace in CreditPurchasing and sends the receipt to HttpHelper.verifyPurchase. A
 * purchase-updates response sends every receipt in the batch the same way and asks for more
 * batches while any remain. A user-data response only stores the user id and marketplace in this
 * listener's own fields. The other statuses fall through with no action, so nothing downstream
 * learns of them.
 */
package com.altedex.mcpeservermaker.billing.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.altedex.mcpeservermaker.GetCredits;
import com.altedex.mcpeservermaker.billing.CreditPurchasing;
import com.altedex.mcpeservermaker.net.HttpHelper;

import org.json.JSONException;

public class AmazonPurchaseListener implements PurchasingListener {
    /**
     * Written only by onUserDataResponse after a successful user-data request; null until then.
     */
    private String currentUserId;
    private String currentMarketplace;

    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse) {
        // A JSONException here only prints a stack trace, and handling of the response goes on
        // below.
        try {
            System.out.println(productDataResponse.toJSON().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        try {
            System.out.println("Purchase response: " + response.toJSON().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case FAILED: break;
            case INVALID_SKU: break;
            case NOT_SUPPORTED: break;
            case SUCCESSFUL:
                //gets the userId and marketplace of the response and sets as the current userId and marketplace
                CreditPurchasing.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                // Verification gets the receipt id, SKU and user id together, with
                // GetCredits.instance as its context.
                HttpHelper.verifyPurchase(GetCredits.instance, response.getReceipt().getReceiptId(), response.getReceipt().getSku(), response.getUserData().getUserId());
                break;

        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        try {
            System.out.println("Purchase response: " + response.toJSON().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case FAILED: break;
            case NOT_SUPPORTED: break;
            case SUCCESSFUL:
                for (final Receipt receipt : response.getReceipts()) {
                    final String id = receipt.getReceiptId();
                    final String skuId = receipt.getSku();
                    // Each receipt gets its own verification call, tagged with the same user id
                    // from the response.
                    HttpHelper.verifyPurchase(GetCredits.instance, id, skuId, response.getUserData().getUserId());
                }
                // Passing false continues after the previous batch instead of starting over. The
                // next batch comes back through this same method, so the paging repeats until
                // hasMore is false.
                if (response.hasMore())
                    PurchasingService.getPurchaseUpdates(false);
                break;

        }
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        try {
            System.out.println("Purchase response: " + response.toJSON().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case FAILED: break;
            case NOT_SUPPORTED: break;
            case SUCCESSFUL:
                currentUserId = response.getUserData().getUserId();
                currentMarketplace = response.getUserData().getMarketplace();
                break;
        }
    }

}
