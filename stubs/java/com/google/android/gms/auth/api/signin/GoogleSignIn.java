// Stand-in for Google Sign-In's GoogleSignIn: makes sign-in clients and reads the signed-in
// account back from the sign-in screen's result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ID_TOKEN);
        if (idToken == null) {
            return new Task<GoogleSignInAccount>(null,
                    new IllegalStateException("Google sign-in failed: no id token in the result"));
        }
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(idToken), null);
    }
}
