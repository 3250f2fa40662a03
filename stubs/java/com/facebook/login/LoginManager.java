// Stand-in for the Facebook SDK's LoginManager: logging in starts a sign-in screen whose intent
// carries the token of the one stand-in account; its result, handed to the CallbackManager,
// answers the callback registered with that manager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final int LOGIN_REQUEST_CODE = 0xFB;
    private static final String EXTRA_TOKEN = "access_token";
    private static final String TOKEN = "facebook-token:player@example.com";
    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;
    private String loggedInToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallback(CallbackManager callbackManager,
                                              FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_TOKEN, TOKEN);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** Called by the CallbackManager the activity hands its result to. */
    public synchronized boolean onActivityResult(CallbackManager manager, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || manager != callbackManager) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onCancel();
            return true;
        }
        loggedInToken = token;
        callback.onSuccess(new LoginResult(new AccessToken(token)));
        return true;
    }

    public synchronized void logOut() {
        loggedInToken = null;
    }
}
