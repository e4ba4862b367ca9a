package app.ui.panel;

import android.graphics.Rect;

import map.model.MapPoint;

/**
 * Supplies the component's bounds and view mode, and receives index, position, fullscreen and
 * point selection changes; a selection also carries whether it came from the map.
 */
public interface CameraViewCallback {
    /**
     * Returns the current bounds of the component.
     *
     * @return Rect containing the component's bounds.
     */
    Rect getBounds();

    /**
     * Returns the current view mode.
     *
     * @return integer representing the view mode.
     */
    int getViewMode();

    /**
     * Called with the route's point count.
     */
    void onPointCountChanged(int count);

    /**
     * Called with the route point reached (its 1-based number) and its action.
     */
    void onPointReached(int pointNumber, int action);

    /**
     * Called with whether another interest point may be added.
     */
    void setCanAddPoint(boolean canAdd);

    /**
     * Called when a map point's selection changes.
     *
     * @param altitude        the point's altitude
     * @param point           the point
     */
    void onPointSelectionChanged(boolean selected, float altitude, MapPoint point, boolean fromMap);
}
