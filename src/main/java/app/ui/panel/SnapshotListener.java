/*
 * Single-method callback that delivers a snapshot Bitmap.
 */
package app.ui.panel;

import android.graphics.Bitmap;

public interface SnapshotListener {
    void onSnapshotReady(Bitmap snapshot);
}
