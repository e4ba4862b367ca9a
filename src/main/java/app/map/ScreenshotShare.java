/*
 * Builds a combined screenshot: two SnapshotTasks grab a map snapshot and a video frame, which are
 * set as backgrounds on the map-video controller. The whole window is then captured and saved as a
 * PNG under Pictures/sar. The static capturing flag is set when capture starts and cleared in
 * release, which runs from the video frame callback and also removes the backgrounds and recycles
 * both task bitmaps.
 */
package app.map;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.widget.X8ToastUtil;

import app.ui.panel.ImageCallback;
import app.util2.CalendarFields;

import java.io.IOException;
import java.io.OutputStream;

public class ScreenshotShare {

    public static boolean capturing = false;

    private SnapshotTask viewTask;
    private SnapshotTask mapTask;

    boolean viewCaptured, mapCaptured;

    /**
     * Returns the display width and then its height in pixels, as floats.
     */
    public static float [] getScreenSize(Context context) {
        float [] size = new float[2];
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
        return size;
    }
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the system status bar dimension; getIdentifier gives 0 when it is absent, so
        // the height then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }
    public static void saveScreenshot(Activity activity) {
        Bitmap bm = captureWindow(activity);
        // The timestamp pattern gives a 14-digit name, followed by .png.
        String timeStr = CalendarFields.formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
        String fileName = timeStr + ".png";
        String directory = Environment.DIRECTORY_PICTURES + "/sar";
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH is only set from Android Q on, where the column exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cv.put(MediaStore.Images.Media.RELATIVE_PATH, directory);
        }
        // DATE_ADDED is in seconds, hence the division of the millisecond clock.
        cv.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        ContentResolver cr = activity.getContentResolver();
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        try {
            OutputStream ops = cr.openOutputStream(uri);
            try {
                bm.compress(Bitmap.CompressFormat.PNG, 100, ops);
                ops.flush();
            } finally {
                ops.close();
            }
            // The values are cleared so that the update below changes only IS_PENDING.
            cv.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cv.put(MediaStore.Images.Media.IS_PENDING, 0);
                cr.update(uri, cv, null, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        X8ToastUtil.showToast(activity, activity.getString(R.string.x8_ai_fly_sar_save_pic_tip), Toast.LENGTH_SHORT);
    }

    public static Bitmap captureWindow(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap ret = view.getDrawingCache();
        int statusBarHeight = getStatusBarHeight(activity);
        Bitmap bitmap = null;
        // Crops the drawing cache from its top-left corner to the display size taken from the
        // display metrics.
        bitmap = Bitmap.createBitmap(ret, 0, 0, (int)ScreenshotShare.getScreenSize(activity)[0], (int)ScreenshotShare.getScreenSize(activity)[1]);
        view.destroyDrawingCache();
        return bitmap;
    }

    public void release(final X8sMainActivity activity) {
        saveScreenshot(activity);
        activity.getMapVideoController().clearBackgrounds();
        // The window is saved while the backgrounds are still shown, and the bitmaps are recycled
        // only after the controller's backgrounds are cleared.
        viewTask.recycleResult(); mapTask.recycleResult();
        capturing = false;
    }

    public void startCapture(final X8sMainActivity activity) {
        capturing = true;
        mapTask = new SnapshotTask(activity, new ImageCallback() {
            @Override
            public void onImage(Bitmap bitmap) {
                activity.getMapVideoController().setSmallScreenBackground(bitmap);
                mapCaptured = true;
            }
        }, 0);
        // The map task runs with mode 0; its callback sets the small-screen background.
        mapTask.execute("");
        viewTask = new SnapshotTask(activity, new ImageCallback() {
            @Override
            public void onImage(Bitmap bitmap) {
                activity.getMapVideoController().setFullScreenBackground(bitmap);
                viewCaptured = true;
                // The video frame, taken in mode 1, triggers release and the save without checking
                // mapCaptured.
                release(activity);
            }
        }, 1);
        viewTask.execute("");
    }

}
