package app.agps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.widget.X8ToastUtil;

import java.io.IOException;

import app.util2.AppLog;
import app.util2.CalendarFields;
import app.util2.MediaStoreSaver;

/**
 * The SAR page's screenshot. The map and video frames are laid over their views (the live views
 * do not draw into a window capture), the window is saved to the gallery, and the frames are
 * taken away again. One capture runs at a time (isRunning).
 */
public class ScreenShotTask {
    public static volatile boolean isRunning;

    private SnapshotTask mapTask;
    private SnapshotTask videoTask;

    public void start(final X8sMainActivity activity) {
        isRunning = true;
        mapTask = new SnapshotTask(activity,
                bitmap -> activity.getMainPanelController().setShotBackground(bitmap), 0);
        mapTask.execute("");
        videoTask = new SnapshotTask(activity, bitmap -> {
            activity.getMainPanelController().setFullscreenBackground(bitmap);
            finish(activity);
        }, 1);
        videoTask.execute("");
    }

    private void finish(X8sMainActivity activity) {
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        String name = CalendarFields.formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".jpg";
        try {
            MediaStoreSaver.getInstance().saveImage(activity, shot, name);
            X8ToastUtil.showToast(activity, activity.getString(R.string.x8_ai_fly_sar_save_pic_tip), Toast.LENGTH_SHORT);
        } catch (IOException e) {
            AppLog.error("ScreenShotTask", "screenshot not saved", e);
        }
        shot.recycle();
        activity.getMainPanelController().clearBackgrounds();
        mapTask.recycleBitmap();
        videoTask.recycleBitmap();
        isRunning = false;
    }
}
