package app.ui.panel;

import android.graphics.Rect;

import map.model.MapPoint;

/**
 * Supplies the component's bounds and view mode, and receives index, position, fullscreen and zoom
 * changes; zoom also carries resetOnly and centerOnReticle flags.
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
     * Called when the zoom changes.
     *
     * @param newZoom         the current zoom value
     * @param mapPoint        the current map coordinates
     */
    void onZoomChanged(boolean resetOnly, float newZoom, MapPoint mapPoint, boolean centerOnReticle);
}
