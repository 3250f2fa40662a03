/*
 * Starts the app: until a flag in the "PREFERENCES" file says the device is registered, each start
 * sends the device's Android ID and model to the backend, and then each button is wired to a
 * sign-in path. Email sign-in, registration and the forgotten-password request go straight to
 * HttpHelper or the Register screen. Google and Facebook sign-in first open their own screens, and
 * both answers come back through onActivityResult. That method feeds the Facebook SDK's
 * callbackManager and handles Google's id token itself, and each token then goes to HttpHelper.
 * The Facebook path shares one progress dialog with its callbacks through HttpHelper's static
 * progress field.
 */
package com.altedex.mcpeservermaker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.altedex.mcpeservermaker.analytics.AnalyticsTrackers;
import com.altedex.mcpeservermaker.net.HttpHelper;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.Arrays;

/**
 * The app's start: sign in with email and password, Google or Facebook, register, or ask for a
 * forgotten password. The first start also registers the device.
 */
public class Login extends AppCompatActivity {

    /**
     * Created in onCreate before any button can start Facebook sign-in; onActivityResult needs it
     * set, since every result is passed to it.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Sets up the analytics holder on the app's first screen, so later getInstance calls find
        // it instead of throwing.
        AnalyticsTrackers.initialize(this);

        // Later starts skip this once the backend has recorded the device.
        if (!getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).getBoolean("appRegistered", false))
            HttpHelper.registerDevice(this, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), Build.MODEL);

        final EditText email = (EditText) findViewById(R.id.emailField);
        final EditText password = (EditText) findViewById(R.id.passwordField);
        ((Button) findViewById(R.id.loginButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time, so the text typed last is sent; empty text
                // goes to login as is, with no check here.
                HttpHelper.login(Login.this, email.getText().toString(), password.getText().toString());
            }
        });
        ((Button) findViewById(R.id.registerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Register.class));
            }
        });
        ((Button) findViewById(R.id.forgotButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                builder.setTitle(R.string.forgotpass);
                builder.setMessage(R.string.enteremail);
                final EditText input = new EditText(Login.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                builder.setView(input);
                builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shown before the request starts and handed to forgotPassword along with
                        // it; show with indeterminate true and no cancel flag gives a spinner that
                        // the back key does not close.
                        ProgressDialog progress = ProgressDialog.show(Login.this, getString(R.string.plswaih), getString(R.string.sendingemail), true);
                        HttpHelper.forgotPassword(Login.this, input.getText().toString(), progress);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });
        ((Button) findViewById(R.id.googleButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asking for an id token with the server client id makes the returned account
                // carry a token issued for that id, which onActivityResult sends on.
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.server_client_id)).build();
                // This request code is the one onActivityResult checks to recognise Google's
                // answer.
                startActivityForResult(GoogleSignIn.getClient(Login.this, options).getSignInIntent(), HttpHelper.GOOGLE_AUTH_FAILURE_CODE);
            }
        });

        callbackManager = CallbackManager.Factory.create();
        // Results reach this callback only because onActivityResult passes every activity result
        // to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The dialog from the Facebook button is not dismissed here; only the token is
                // passed on.
                HttpHelper.signInWithFacebook(Login.this, loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                // Closes the dialog the Facebook button stored in HttpHelper.progress before
                // sign-in began.
                HttpHelper.progress.dismiss();
            }

            @Override
            public void onError(FacebookException exception) {
                // Dismisses the same shared dialog, then shows the SDK's error text.
                HttpHelper.progress.dismiss();
                ToastUtil.createToast(exception.getMessage(), Login.this);
            }
        });
        ((Button) findViewById(R.id.facebookButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in HttpHelper's static field so the Facebook callbacks above can dismiss
                // this same dialog.
                HttpHelper.progress = ProgressDialog.show(Login.this, getString(R.string.plswaih), getString(R.string.attemptlogin), true);
                // Asks only for the email permission; the answer returns through onActivityResult
                // and then callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(Login.this, Arrays.asList("email"));
            }
        });

        // Replaces the default title bar with the app's custom action bar layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
    }

    /**
     * The Google sign-in screen answers here with the account's id token; the Facebook one's
     * result goes on to the callback registered with callbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called for every result, Google's included; the Facebook SDK acts only on request codes
        // it issued itself.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // A canceled Google screen is not RESULT_OK and is dropped without any message.
        if (requestCode == HttpHelper.GOOGLE_AUTH_FAILURE_CODE && resultCode == RESULT_OK) {
            try {
                // getResult throws when the sign-in task failed, which lands in the catch below.
                HttpHelper.signInWithGoogle(this, GoogleSignIn.getSignedInAccountFromIntent(data).getResult().getIdToken());
            } catch (Exception e) {
                e.printStackTrace();
                // Logged to Crashlytics only; the user sees no message and stays on this screen.
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Recorded in the "PREFERENCES" file once the backend has registered this device.
     */
    public void setAppRegistered() {
        // apply saves in the background, so the flag is readable at once in this process even
        // before it reaches disk.
        getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("appRegistered", true).apply();
    }
}
