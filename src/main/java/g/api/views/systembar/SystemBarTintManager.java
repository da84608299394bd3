package g.api.views.systembar;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints the status bar of an activity's window.
 */
public class SystemBarTintManager {

    private final Window window;
    private boolean tintEnabled;

    public SystemBarTintManager(Activity activity) {
        window = activity.getWindow();
    }

    public void setTintEnabled(boolean enabled) {
        tintEnabled = enabled;
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Takes effect only while tint is enabled.
     */
    public void setTintColor(int color) {
        if (tintEnabled) {
            window.setStatusBarColor(color);
        }
    }
}
