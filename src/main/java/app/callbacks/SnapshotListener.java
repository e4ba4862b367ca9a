/*
 * Receives a finished snapshot bitmap through one callback.
 */
package app.callbacks;

import android.graphics.Bitmap;

public interface SnapshotListener {
    void onSnapshotReady(Bitmap snapshot);
}
