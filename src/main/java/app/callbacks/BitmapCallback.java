/*
 * Receives a bitmap once it is available, through a single callback.
 */
package app.callbacks;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bmp);
}
