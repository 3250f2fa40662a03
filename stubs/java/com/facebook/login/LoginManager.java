// Stand-in for the Facebook SDK's LoginManager: logging in always succeeds for the one stand-in
// account, answering the last registered callback on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final String TOKEN = "facebook-token:player@example.com";
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private String loggedInToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallback(CallbackManager callbackManager,
                                              FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public synchronized void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        loggedInToken = TOKEN;
        final FacebookCallback<LoginResult> current = callback;
        if (current == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                current.onSuccess(new LoginResult(new AccessToken(TOKEN)));
            }
        });
    }

    public synchronized void logOut() {
        loggedInToken = null;
    }
}
