// Stand-in for the Amazon in-app purchasing SDK's ProductDataResponse: only its status.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's response also carries a request id, user data, product data and unavailable SKUs; this
 * stub keeps only the status.
 */
public class ProductDataResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;

    public ProductDataResponse(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("requestStatus", String.valueOf(requestStatus));
        return json;
    }
}
