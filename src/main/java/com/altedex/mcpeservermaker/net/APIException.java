/*
 * Carries a server error's description and endpoint code, read from the first object of a JSON
 * array under the keys "Endpoint Error" and "Description". HttpDispatcher builds it from non-200
 * response bodies.
 */
package com.altedex.mcpeservermaker.net;

import android.app.Activity;
import android.content.Intent;

import com.altedex.mcpeservermaker.Login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIException extends Exception {
    //2 is needs to relogin
    private String description;
    private int endpointCode;

    /**
     * If parsing fails, only the stack trace is printed and the fields keep their defaults: code 0
     * and a null description.
     */
    public APIException(JSONArray code) {
        try {
            JSONObject obj = code.getJSONObject(0);
            endpointCode = obj.getInt("Endpoint Error");
            description = obj.getString("Description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public APIException(JSONArray code, Activity activity) {
        try {
            JSONObject obj = code.getJSONObject(0);
            endpointCode = obj.getInt("Endpoint Error");
            description = obj.getString("Description");
            // Code 2 starts Login as a new task with the back stack cleared; a null activity skips
            // this.
            if (endpointCode == 2 && activity != null) {
                Intent login = new Intent(activity, Login.class);
                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(login);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public APIException(String description) {
        // -1 here, while a JSON constructor that fails to parse leaves 0.
        endpointCode = -1;
        this.description = description;
    }
    public String getDescription() {
        return description;
    }
    public int getEndpointError() {
        return endpointCode;
    }
}
