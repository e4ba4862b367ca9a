package app.ui.panel;

import android.graphics.Bitmap;

/**
 * Single-method callback delivering one Bitmap for display or further processing.
 */
public interface ImageCallback {
    /**
     * Called when an image (Bitmap) is ready for display or processing.
     *
     * @param bitmap The Bitmap result.
     */
    void onImage(Bitmap bitmap);
}
