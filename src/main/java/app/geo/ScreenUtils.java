/*
 * Static screen helpers: they compare a size with the 16:9 ratio and fit a 16:9 box inside it,
 * switch an activity window to immersive full screen with a transparent navigation bar, and test
 * the configuration's screen-size class. The only link between them is that `adjustedSize` relies
 * on `isWideScreen`.
 */
package app.geo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.Window;

public class ScreenUtils {

    /**
     * 16:9屏幕比例
     */
    public static float aspectRatio = 16f / 9;

    /**
     * 判断屏幕是否宽屏
     */
    public static boolean isWideScreen(Point screenSize) {
        // Zero height counts as wide, which avoids dividing by zero; `adjustedSize` then returns 0
        // × 0.
        if (screenSize.y == 0) return true;
        // Float division, so 2400 × 1080 gives about 2.22, which is wide.
        return screenSize.x / (screenSize.y * 1.f) >= aspectRatio;
    }

    /**
     * 按 16:9 比例计算适配屏幕的窗口大小
     */
    public static float[] adjustedSize(Point screenSize) {
        float[] size = new float[2];
        // Wide screens keep full height and a narrower width: 2400 × 1080 gives 1920 × 1080.
        // Others keep full width: 1080 × 1920 gives 1080 × 607.5.
        if (isWideScreen(screenSize)) {
            size[0] = aspectRatio * screenSize.y;
            size[1] = screenSize.y;
        } else {
            size[0] = screenSize.x;
            size[1] = size[0] / aspectRatio;
        }
        return size;
    }

    public static void setTransparentNavBar(Activity activity) {
        Window window = activity.getWindow();
        window.setNavigationBarColor(Color.parseColor("#00000000"));
        View decorView = window.getDecorView();
        decorView.setBackgroundColor(Color.BLACK);
        int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Hides the status and navigation bars, with sticky immersive mode bringing them back only
        // temporarily on a swipe.
        decorView.setSystemUiVisibility(uiVisibility);
    }

    public static boolean isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // The mask isolates the size bits, so both large and extra-large layouts return true.
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
