package com.altedex.mcpeservermaker;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SignInTest extends AppTest {

    @Test
    public void signingInShowsTheServer() throws Exception {
        String email = newUser(true);
        MainActivity main = signIn(email);
        assertEquals("My Server", ((TextView) main.findViewById(R.id.serverName)).getText().toString());
        assertEquals("Server Online", ((TextView) main.findViewById(R.id.serverStatus)).getText().toString());
    }
}
