/*
 * Captures one bitmap on a background thread, either a map snapshot (mode 0) or a video frame (any
 * other mode), and hands it to the BitmapReceiver on the UI thread. doInBackground installs a
 * callback that writes the shared bitmap field, then polls that field until it is set or about one
 * second passes; a timeout delivers null.
 */
package app.agps;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.briritor.app.x8p.ui.activity.X8sMainActivity;

import app.callbacks.BitmapCallback;
import app.callbacks.BitmapReceiver;
import app.callbacks.SnapshotListener;

public class SnapshotTask extends AsyncTask<String, String, Bitmap> {

    private X8sMainActivity activity;

    private BitmapReceiver listener;

    private int mode;

    /**
     * Volatile because the capture callback and the polling loop may run on different threads, and
     * the loop must see the write.
     */
    private volatile Bitmap bitmap = null;

    public SnapshotTask(X8sMainActivity activity, BitmapReceiver listener, int mode) {
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        if (mode == 0) {

            activity.getMainPanelController().setMapListener(new SnapshotListener() {
                @Override
                public void onSnapshotReady(Bitmap data) {

                    bitmap = data;
                }
            });
        } else {

            // Only non-zero mode drops the video frame listener after the bitmap arrives.
            activity.getMainPanelController().setVideoCallback(new BitmapCallback() {
                @Override
                public void onBitmap(Bitmap data) {

                    bitmap = data;

                    activity.getMainPanelController().pauseVideo();
                }
            });
        }

        // 最多等待约 1s 获取截图
        for (int i = 0; i < 100; i++) {
            // 100 checks spaced by 10 ms sleeps; an interruption is only logged and polling
            // continues.
            if (bitmap != null) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        // Receives null when no bitmap arrived in time, so the receiver must handle null.
        listener.onBitmapReceived(result);
    }

    /**
     * Frees the captured bitmap, the same object handed to the receiver, so it must not be drawn
     * afterwards.
     */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
