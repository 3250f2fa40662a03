// Stand-in for the Amazon in-app purchasing SDK's UserData: the Amazon user id and marketplace.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("marketplace", marketplace);
        return json;
    }
}
