// The host's part of the start command: stands in for the device the app runs on. It starts the
// backend stand-in, points the app's BASE_URL at it, opens the app's launcher (Login) under
// Robolectric and prints what the screen shows. Run it with the README's start command.
package host;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.altedex.mcpeservermaker.Login;
import com.altedex.mcpeservermaker.net.HttpDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = new BackendStandIn(0);
        backend.start();
        HttpDispatcher.BASE_URL = backend.url();
        System.out.println("Backend stand-in at " + backend.url());
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpDispatcher.service;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + login.getClass().getSimpleName() + " (" + login.getTitle() + ")");
        print(login.getWindow().getDecorView());
        backend.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof EditText)
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        else if (view instanceof TextView)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
