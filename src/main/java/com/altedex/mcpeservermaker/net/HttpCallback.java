/*
 * Receives HttpDispatcher results: a parsed JSON array on success, or an APIException with an HTTP
 * status.
 */
package com.altedex.mcpeservermaker.net;

import java.net.HttpURLConnection;

import org.json.JSONArray;

public abstract class HttpCallback {

    public abstract void handleCallback(JSONArray response);
    /**
     * A plain message is wrapped with endpoint code -1 and reported as HTTP 408.
     */
    public void handleException(String err) {
        handleException(new APIException(err), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
    }
    public abstract void handleException(APIException exception, int httpResponseCode);
}
