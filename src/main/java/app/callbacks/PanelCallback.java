package app.callbacks;

import android.graphics.Rect;

import map.model.MapPoint;

/**
 * Tells the panel of the route points on the map (a selection, the point reached, the count and
 * whether more may be added), and reads back its rect and orientation.
 */
public interface PanelCallback {
    void onPointSelectionChanged(boolean selected, float altitude, MapPoint point, boolean fromMap);

    Rect getPreviewRect();

    int getOrientation();

    void onPointCountChanged(int count);

    void onPointReached(int pointNumber, int action);

    void setCanAddPoint(boolean canAdd);
}
