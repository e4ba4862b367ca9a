/*
 * Abstract map view that keeps the Context given at construction for subclasses and declares
 * camera, zoom, style, overlay and map-information operations for each map implementation to
 * supply. It extends MapViewDelegate's view and lifecycle contract without implementing it. Apart
 * from the constructor, onMapReady is the only method with a body, and it does nothing unless a
 * subclass overrides it.
 */
package app.map.overlay2;

import android.content.Context;

import com.briritor.app.x8p.map.view.google.FimiGMapScaleView;

import map.model.MapPoint;

public abstract class BaseMapView implements MapViewDelegate {

    protected Context context;

    protected BaseMapView(Context context) {
        this.context = context;
    }

    public abstract void setMapStyle(int style);

    public abstract void setCenter(double latitude, double longitude);

    public abstract void setRotation(float bearing);

    public abstract void setTilt(double delta, double animateTime);


    public abstract void attachScaleView(FimiGMapScaleView scaleView);

    public abstract void refresh();

    public abstract void reset();

    public abstract void moveCameraTo(double latitude, double longitude);

    public abstract void animateCamera(double latitude, double longitude, int zoomLevel);

    public abstract void panTo(double latitude, double longitude);

    public abstract void zoomIn();

    public abstract void setZoom(float zoomLevel);

    public abstract void zoomOut();

    public abstract float getZoom();

    // ========== 叠加层管理 ==========
    public abstract MapPolylineOverlay getLineOverlay();

    // ========== 地图信息获取 ==========
    public abstract MapPoint getCenter();

    public abstract double[] getCenterArray();

    public abstract double[] getBounds();


    public void onMapReady(){

    }

    /**
     * MapInteractionView.isReady returns this value, so a subclass's answer here decides whether
     * that class treats the map as ready.
     */
    public abstract boolean isMapReady();

    public abstract boolean isLoaded();


    public abstract void clearMap();
}
