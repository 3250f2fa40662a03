// Stand-in for the Amazon in-app purchasing SDK's PurchaseResponse: status, user and receipt of
// one purchase.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the SDK's class, there is no getRequestId here.
 */
public class PurchaseResponse {

    public enum RequestStatus {
        /**
         * The SDK's enum also has ALREADY_PURCHASED, which this stub leaves out.
         */
        SUCCESSFUL, FAILED, INVALID_SKU, NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final UserData userData;
    private final Receipt receipt;

    public PurchaseResponse(RequestStatus requestStatus, UserData userData, Receipt receipt) {
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("requestStatus", String.valueOf(requestStatus));
        json.put("userData", userData == null ? JSONObject.NULL : userData.toJSON());
        json.put("receipt", receipt == null ? JSONObject.NULL : receipt.toJSON());
        return json;
    }
}
