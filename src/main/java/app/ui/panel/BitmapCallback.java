package app.ui.panel;

import android.graphics.Bitmap;

/**
 * Single-method callback that hands one Bitmap result to its caller.
 */
public interface BitmapCallback {
    /**
     * Provides a Bitmap image result to the caller.
     */
    void onBitmap(Bitmap bitmap);
}
