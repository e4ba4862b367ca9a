package app.callbacks;

import android.graphics.Rect;

import map.model.MapPoint;

/**
 * Sets the preview's state, mode, size and visibility, and reads back its rect and orientation.
 */
public interface PanelCallback {
    void onPointSelectionChanged(boolean selected, float altitude, MapPoint point, boolean fromMap);

    Rect getPreviewRect();

    int getOrientation();

    void onPointCountChanged(int count);

    void onPointReached(int pointNumber, int action);

    void setCanAddPoint(boolean canAdd);
}
