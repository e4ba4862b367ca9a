/*
 * Receives one bitmap per call to onBitmapReceived, from any image producer.
 */
package app.callbacks;

import android.graphics.Bitmap;

public interface BitmapReceiver {
    void onBitmapReceived(Bitmap bmp);
}
