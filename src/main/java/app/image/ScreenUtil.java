/*
 * Screen helpers: fitting a 16:9 image inside a given size, checking the configured screen-size
 * class, and switching an Activity window to full-screen immersive mode.
 */
package app.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import com.briritor.app.x8p.R;

public class ScreenUtil {
    public static float aspectRatio = 16.0f / 9.0f;

    /***
     * 屏幕宽高比是否大于等于16:9
     * @param size 屏幕大小
     * @return 宽屏幕true/否则false
     */
    public static boolean isWideScreen(Point size) {
        // A zero height counts as wide, which also avoids dividing by zero.
        if (size.y == 0)
            return true;
        return size.x / (size.y * 1.0f) >= aspectRatio;
    }

    /**
     * 适配模式
     * @param size 屏幕尺寸
     * @return 图片实际应该显示的尺寸
     */
    public static float[] fitSize(Point size) {
        float[] imgSize = new float[2];
        // Fits the largest 16:9 box: 2400x1080 is wider than 16:9, so height limits it to
        // 1920x1080, while 1080x1920 gives 1080x607.5.
        if (isWideScreen(size)) {
            imgSize[0] = size.y * aspectRatio;
            imgSize[1] = size.y;
        } else {
            imgSize[0] = size.x;
            imgSize[1] = size.x / aspectRatio;
        }

        return imgSize;
    }

    /**
     * 是否为大屏幕
     * @param context  当前上下文
     * @return 大屏幕:true/否则false
     */
    public static boolean isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masking keeps only the size bits, so both LARGE and XLARGE count as large.
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 设置沉浸式模式
     * @param activity 当前Activity
     */
    @SuppressLint("ResourceAsColor")
    public static void setImmersive(Activity activity) {
        // The #AARRGGBB value has zero alpha, leaving the navigation bar transparent over the
        // black decor background.
        activity.getWindow().setNavigationBarColor(Color.parseColor("#00000000"));

        View decorView = activity.getWindow().getDecorView();
        decorView.setBackgroundColor(activity.getResources().getColor(R.color.black));

        // Sticky immersive shows the bars only briefly after a swipe, and the layout flag lets
        // content extend under the hidden navigation bar.
        long visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        decorView.setSystemUiVisibility((int) visibility);
    }
}
