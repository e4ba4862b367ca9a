/*
 * AsyncTask that registers a snapshot listener on the map (mode 0) or on the video player (any
 * other mode). It polls on its worker thread until the listener stores a bitmap, then hands the
 * result to an ImageCallback on the UI thread.
 */
package app.map;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.briritor.app.x8d.ui.activity.X8sMainActivity;

import app.ui.panel.BitmapCallback;
import app.ui.panel.ImageCallback;
import app.ui.panel.SnapshotListener;

public class SnapshotTask extends AsyncTask<String, String, Bitmap> {

    private int mode;
    /**
     * Volatile because the listener writes it from its own callback while doInBackground polls it.
     */
    private volatile Bitmap result = null;
    private ImageCallback callback;
    private X8sMainActivity activity;

    public SnapshotTask(final X8sMainActivity activity, ImageCallback callback, int mode) {
        this.activity = activity;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        if (mode == 0) {
            activity.getMapVideoController().setMapListener(new SnapshotListener() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    result = bitmap;
                }
            });
        } else {
            activity.getMapVideoController().setPlayerListener(new BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    result = bitmap;
                    // The player listener unregisters the bitmap listener once a frame arrives.
                    activity.getMapVideoController().getVideoView().clearBitmapListener();
                }
            });
        }
        // Wait up to about a second for the snapshot callback to deliver a bitmap.
        for (int i = 0; i < 100; i++) {
            if (result != null) return result;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // After 100 polls of 10 ms, roughly one second, this returns null if no bitmap came.
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The callback receives null when the wait timed out.
        callback.onImage(bitmap);
    }

    public void recycleResult() {
        if (result == null) return;
        // Checking isRecycled first avoids recycling the bitmap twice.
        if (!result.isRecycled()) result.recycle();
    }

}
