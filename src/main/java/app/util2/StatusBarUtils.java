/*
 * Makes an activity's status bar transparent, with the content laid out beneath it.
 */
package app.util2;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

/**
 * The screens' status bar: drawn over the content, transparent, light icons.
 */
public class StatusBarUtils {

    public static void applyStatusBarStyle(Activity activity) {
        // setStatusBarColor takes effect only with the translucent flag cleared and the
        // bar-background flag set.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN draws content under the bar. LAYOUT_STABLE keeps the insets steady.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
