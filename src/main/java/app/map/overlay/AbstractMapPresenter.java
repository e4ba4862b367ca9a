/*
 * Declares the map operations a map backend supplies beyond the MapLifecycle callbacks: setting up
 * the view, moving, zooming, rotating, locking and reading the camera, and handing out the overlay
 * objects. Only the context is stored here, and every other operation is left to subclasses.
 */
package app.map.overlay;

import android.content.Context;

import com.briritor.app.x8p.map.view.google.FimiGMapScaleView;

import app.callbacks.FirmwareProvider;

import map.model.MapPoint;

public abstract class AbstractMapPresenter implements MapLifecycle {

    /**
     * Stored once by the constructor and never read in this class, so it is kept for subclasses.
     */
    protected Context context;

    protected AbstractMapPresenter(Context context) {
        this.context = context;
    }

    /**
     * Does nothing by default.
     */
    public void resetState(){

    }

    public abstract void setMapView(FirmwareProvider activity);

    public abstract void panTo(double lat, double lng);

    public abstract boolean isMapReady();

    public abstract MapPoint getCenterPoint();

    /**
     * getPointView, getLineView and getRouteView hand out the camera, waypoint-line and
     * follow-track overlays as AbstractMapCamera, AbstractMapView and AbstractMapTrack.
     */
    public abstract AbstractMapCamera getPointView();

    public abstract void lockMap();

    public abstract void unlockMap();

    public abstract void moveTo(double lat, double lng);

    public abstract void setZoomLevel(float zoomLevel);

    public abstract float getZoom();

    public abstract void setRotation(float degree);

    public abstract void hide();

    public abstract AbstractMapView getLineView();

    public abstract AbstractMapTrack getRouteView();

    public abstract boolean isFollowing();

    public abstract double[] getCenter();

    public abstract void locatePhone();

    public abstract void zoomTo(double lat, double lng, int zoom);

    public abstract double[] getBounds();

    public abstract void setCenter(double latitude, double longitude);

    public abstract void reload();

    public abstract void setAnchor(double u, double v);

    public abstract void setScaleView(FimiGMapScaleView fimiGMapScale0View);
}
