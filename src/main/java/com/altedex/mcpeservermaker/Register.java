/*
 * Reads the email, password and invite code when Register is tapped and sends them to
 * HttpHelper.register, together with a label made of "Android" and the OS release; handling the
 * answer is left to HttpHelper.
 */
package com.altedex.mcpeservermaker;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.altedex.mcpeservermaker.net.HttpHelper;

/**
 * Creates an account; the "created" dialog's Continue signs in with it.
 */
public class Register extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        final EditText email = (EditText) findViewById(R.id.emailField);
        final EditText password = (EditText) findViewById(R.id.passwordField);
        final EditText inviteCode = (EditText) findViewById(R.id.inviteField);
        ((Button) findViewById(R.id.registerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite code is sent exactly as typed, and as empty text when left blank;
                // nothing is checked here.
                HttpHelper.register(Register.this, email.getText().toString(), password.getText().toString(), "Android " + Build.VERSION.RELEASE, inviteCode.getText().toString());
            }
        });
        // Uses the same custom action bar layout as the sign-in screen.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
    }
}
