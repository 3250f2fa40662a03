package com.altedex.mcpeservermaker.net;

import org.json.JSONArray;

public abstract class HttpCallback {

    public abstract void handleCallback(JSONArray response);
    public void handleException(String err) {
        // Local failures are reported as HTTP 408 with endpoint code -1.
        handleException(new APIException(err), 408);
    }
    public abstract void handleException(APIException errorCode, int httpResponseCode);
}
