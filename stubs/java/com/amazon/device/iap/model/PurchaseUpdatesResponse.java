// Stand-in for the Amazon in-app purchasing SDK's PurchaseUpdatesResponse: status, user and one
// page of receipts, with whether more pages follow.
package com.amazon.device.iap.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's response also carries a request id; this stub has no getRequestId.
 */
public class PurchaseUpdatesResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final UserData userData;
    private final List<Receipt> receipts;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, UserData userData,
                                   List<Receipt> receipts, boolean hasMore) {
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipts = receipts == null ? new ArrayList<Receipt>() : receipts;
        this.hasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public JSONObject toJSON() throws JSONException {
        JSONArray receiptArray = new JSONArray();
        for (Receipt receipt : receipts) {
            receiptArray.put(receipt.toJSON());
        }
        JSONObject json = new JSONObject();
        json.put("requestStatus", String.valueOf(requestStatus));
        json.put("userData", userData == null ? JSONObject.NULL : userData.toJSON());
        json.put("receipts", receiptArray);
        json.put("hasMore", hasMore);
        return json;
    }
}
