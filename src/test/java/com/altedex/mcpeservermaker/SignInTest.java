/*
 * Drives the sign-in screens (Login, Register, the forgotten-password dialog, Google and Facebook
 * sign-in) under Robolectric against the shared `backend` object inherited from AppTest, and
 * checks both what the screens show and what the backend recorded. Small helpers build an
 * activity, type credentials and press buttons or dialog buttons, then either call waitForRequests
 * or idle the main looper so that replies are handled before assertions run. Tests read shared
 * static state on HttpHelper (progress, EMAIL, SESSION_KEY), so a check on the progress dialog
 * refers to whichever dialog the latest request used.
 */
package com.altedex.mcpeservermaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.altedex.mcpeservermaker.net.HttpHelper;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {
    /**
     * Fixed account used by player() and by the Google and Facebook tests, which expect
     * HttpHelper.EMAIL to equal it after sign-in.
     */
    private static final String PLAYER = "player@example.com";

    /**
     * setup() runs the activity through create, start and resume, so any request Login sends on
     * start is already queued when waitForRequests is called.
     */
    private static Login start() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        waitForRequests();
        return login;
    }

    /**
     * Both fields are set before the click because the button handler reads them at click time,
     * and the wait lets the resulting request and its reply finish.
     */
    private static void fill(Activity activity, String email, String password, int button) {
        ((EditText) activity.findViewById(R.id.emailField)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordField)).setText(password);
        activity.findViewById(button).performClick();
        waitForRequests();
    }

    /**
     * Idling the main looper runs the work the click posted, such as starting the next activity,
     * before the caller inspects it.
     */
    private static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next launch in
     * order.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void assertDialog(Activity activity, int title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    /** The "register" prompt, whose positive button opens Register. */
    private static void assertRegisterPrompt(Activity activity) {
        // Title and message both come from resource strings, and the positive button must launch
        // Register, checked through the next started activity.
        assertDialog(activity, R.string.opzz, activity.getString(R.string.regispls));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Register.class.getName(), started(activity));
    }

    /**
     * Puts the backend into the wanted state for PLAYER: it removes the account when it should be
     * unregistered, and creates it through /user/create only when it is missing, so calling this
     * twice with true adds no duplicate.
     */
    private static void player(boolean registered) throws Exception {
        if (!registered)
            backend.accounts.remove(PLAYER);
        else if (backend.account(PLAYER) == null)
            call("/user/create", "email=" + PLAYER + "&password=" + PASSWORD + "&", null, null);
    }

    @Test
    public void signInOpensMainWithTheSession() throws Exception {
        String email = newUser(true);
        Login login = start();
        fill(login, email, PASSWORD, R.id.loginButton);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing "suspended" extra fail the check instead of reading as
        // 0.
        assertEquals(0, intent.getIntExtra("suspended", -1));
        assertEquals(backend.account(email).referCode, intent.getStringExtra("referalCode"));
        // The backend's session map must bind HttpHelper.SESSION_KEY to this email, which later
        // authenticated calls rely on.
        assertEquals(email, backend.sessions.get(HttpHelper.SESSION_KEY));
        // MainActivity is built from the very intent Login sent, which checks that its extras are
        // enough to load the server name.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitForRequests();
        assertEquals("My Server", ((TextView) main.findViewById(R.id.serverName)).getText().toString());

        // Reuses the same Login, where a wrong password ends in the register prompt rather than an
        // error dialog.
        fill(login, email, "wrong-password", R.id.loginButton);
        assertRegisterPrompt(login);
    }

    @Test
    public void registerCreatesTheAccountAndSignsIn() throws Exception {
        Login login = start();
        login.findViewById(R.id.registerButton).performClick();
        // Register is built from the intent Login started, so it receives whatever extras Login
        // put on it.
        Register register = Robolectric.buildActivity(Register.class, shadowOf(login).getNextStartedActivity()).setup().get();
        fill(register, "newcomer@example.com", "secret-pass", R.id.registerButton);
        // The dialog title is checked before the click, and the stored password shows that the
        // form values reached the backend unchanged.
        assertEquals(login.getString(R.string.created), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("secret-pass", backend.account("newcomer@example.com").password);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitForRequests();
        assertEquals(MainActivity.class.getName(), started(register));

        // Registering the same email again must produce the regisr dialog carrying the backend's
        // error text.
        fill(register, "newcomer@example.com", "other-pass", R.id.registerButton);
        assertDialog(register, R.string.regisr, "That email address is already registered.");
        // With refuseEverything in effect, a registration attempt must still leave the shared
        // progress dialog closed.
        refuseEverything();
        fill(register, "latecomer@example.com", "secret-pass", R.id.registerButton);
        assertFalse(HttpHelper.progress.isShowing());
    }

    /**
     * Opens the forgot dialog, types into its view (an EditText) and confirms, then scans all
     * shown dialogs and keeps the last ProgressDialog; it returns null when none was shown.
     */
    private static ProgressDialog forgot(Login login, String email) {
        login.findViewById(R.id.forgotButton).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(email);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitForRequests();
        ProgressDialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog)
                progress = (ProgressDialog) dialog;
        return progress;
    }

    @Test
    public void forgottenPasswordSendsTheEmail() throws Exception {
        String email = newUser(false);
        Login login = start();
        // For a known email the progress dialog is closed, and the toast joins two strings around
        // the email as wesentem + email + shortwhile.
        assertFalse(forgot(login, email).isShowing());
        assertEquals(login.getString(R.string.wesentem) + email + login.getString(R.string.shortwhile), ShadowToast.getTextOfLatestToast());

        // An unknown email shows the backend's error text as the toast.
        assertFalse(forgot(login, "nobody@example.com").isShowing());
        assertEquals("No account uses that email address.", ShadowToast.getTextOfLatestToast());
    }

    /** Taps a sign-in button, hands the sign-in screen's result back to Login and returns its request code. */
    private static int signInWith(Login login, int button) throws InterruptedException {
        login.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // Passes the launch intent back as the result data with RESULT_OK, so Login's result
        // handler gets the same extras it sent.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, request.intent);
        // Both waits run, so the answer from the sign-in screen and any backend request it
        // triggers complete before the request code is returned.
        waitForAnswers();
        waitForRequests();
        return request.requestCode;
    }

    @Test
    public void googleSignInOpensMain() throws Exception {
        player(true);
        Login login = start();
        // The request code Login used for the Google screen must equal
        // HttpHelper.GOOGLE_AUTH_FAILURE_CODE.
        assertEquals(HttpHelper.GOOGLE_AUTH_FAILURE_CODE, signInWith(login, R.id.googleButton));
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals(PLAYER, HttpHelper.EMAIL);
        assertFalse(HttpHelper.progress.isShowing());
    }

    @Test
    public void facebookSignInOpensMainAndARefusalLogsOut() throws Exception {
        // The first pass has no account, so the backend refuses the Facebook sign-in.
        player(false);
        Login login = start();
        signInWith(login, R.id.facebookButton);
        // Reads LoginManager's private loggedInToken by reflection, where null shows that the
        // refusal logged the Facebook session out.
        assertNull(ReflectionHelpers.getField(LoginManager.getInstance(), "loggedInToken"));
        assertFalse(HttpHelper.progress.isShowing());
        assertRegisterPrompt(login);

        // The second pass, now with an account, runs on the same Login instance.
        player(true);
        signInWith(login, R.id.facebookButton);
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals(PLAYER, HttpHelper.EMAIL);
    }

    @Test
    public void firstStartRegistersTheDeviceOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID lets the test find the device entry the app registers.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-first-start");
        Login login = start();
        // remove() both checks that the model was stored under this id and clears the entry, so
        // the later containsKey check only sees a new registration.
        assertEquals(Build.MODEL, backend.registeredDevices.remove("device-first-start"));
        // This flag in "PREFERENCES" is what the second start is expected to honour by not
        // registering again.
        assertTrue(login.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).getBoolean("appRegistered", false));
        start();
        assertFalse(backend.registeredDevices.containsKey("device-first-start"));
    }

    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        MainActivity main = signIn(newUser(true));
        // Dropping the session from the backend's map means the next authenticated call from
        // MainActivity comes back without a valid session.
        backend.sessions.remove(HttpHelper.SESSION_KEY);
        main.buttonHandler();
        waitForRequests();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        // Comparing the whole flag int means no flags other than these two may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertEquals("Your session has expired, please sign in again", ShadowToast.getTextOfLatestToast());
    }
}
