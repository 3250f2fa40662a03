// Stand-in for the Amazon in-app purchasing SDK's UserDataResponse: status and user data.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's response also carries a request id; this stub has no getRequestId.
 */
public class UserDataResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final UserData userData;

    public UserDataResponse(RequestStatus requestStatus, UserData userData) {
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("requestStatus", String.valueOf(requestStatus));
        json.put("userData", userData == null ? JSONObject.NULL : userData.toJSON());
        return json;
    }
}
