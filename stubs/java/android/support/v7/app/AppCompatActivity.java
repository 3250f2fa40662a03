// Stand-in for the support library's AppCompatActivity: a plain Activity whose support action bar
// wraps the platform action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }
}
