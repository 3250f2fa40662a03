// Stand-in for the support library's ActionBar: passes calls on to the platform action bar, or
// does nothing when the window has none.
package android.support.v7.app;

public class ActionBar {
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    public void setDisplayOptions(int options) {
        if (platform != null) {
            platform.setDisplayOptions(options);
        }
    }

    public void setCustomView(int resId) {
        if (platform != null) {
            platform.setCustomView(resId);
        }
    }
}
