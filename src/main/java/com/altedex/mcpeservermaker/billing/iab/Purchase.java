package com.altedex.mcpeservermaker.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the purchase data JSON the billing service hands back.
 */
public class Purchase {

    private String sku;
    private String token;
    private String orderId;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject o = new JSONObject(purchaseData);
        sku = o.getString("productId");
        token = o.optString("purchaseToken");
        orderId = o.optString("orderId");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOrderId() {
        return orderId;
    }
}
