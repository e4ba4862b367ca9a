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
     * Called when the index changes.
     */
    void onIndexChanged(int mode);

    /**
     * Called when the position changes.
     */
    void onPositionChanged(int x, int y);

    /**
     * Called when the fullscreen state changes.
     */
    void setFullscreen(boolean fullscreen);

    /**
     * Called when a map point's selection changes.
     *
     * @param altitude        the point's altitude
     * @param point           the point
     */
    void onPointSelectionChanged(boolean selected, float altitude, MapPoint point, boolean fromMap);
}
