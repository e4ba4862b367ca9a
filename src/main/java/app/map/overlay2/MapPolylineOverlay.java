package app.map.overlay2;

import app.ack.FlyPointData;
import app.ack.PointInfo;

import app.ui.panel.CameraViewCallback;

import com.google.android.gms.maps.model.Polyline;
import com.microsoft.maps.MapPolyline;

import java.util.ArrayList;
import java.util.List;

import map.model.MapPoint;

/**
 * Each map SDK has its own polyline class, so one list is kept per SDK. All three start empty and
 * are never null here.
 */
public abstract class MapPolylineOverlay extends MapOverlayStyle {

    protected List<Polyline> googlePolylines = new ArrayList<>();
    protected List<com.amap.api.maps.model.Polyline> amapPolylines = new ArrayList<>();
    protected List<MapPolyline> microsoftPolylines = new ArrayList<>();

    public abstract void setPolylineVisible(MapPoint point, boolean visible);

    public abstract void showStartMarker(MapPoint startPoint);

    public abstract void drawRoutes(List<PointInfo> routes);

    public abstract void setRouteData(CameraViewCallback data);

    public abstract void clearPolylines();

    public abstract void setPolylineStyle(int style, boolean isActive);

    public abstract void updateViewport(double centerLat, double centerLng, float zoom, float intZoom);

    /**
     * This takes the previous and the current point lists. drawSegments works on FlyPointData,
     * while drawPolylinePair below takes plain MapPoint.
     */
    public abstract void drawSegments(List<FlyPointData> oldPoints, List<FlyPointData> newPoints);

    public abstract void drawPolylinePair(List<MapPoint> oldPoints, List<MapPoint> newPoints);

    public abstract void resetPolylines();

    public abstract void addPointAt(MapPoint point, int index);

    public abstract void removePoint(MapPoint point);

    public abstract void removeAllPoints();

    public abstract void setPolylineColor(int colorRes, int colorCode);

    public abstract void setLineWidth(int width);

    public abstract boolean isEmpty();

    public abstract void hideLines();

    public abstract void showLines();

    public abstract void setZIndex(int zIndex);

    public abstract void animateLines();

    public abstract void stopAnimation();

    public abstract void setPoints(List<MapPoint> points);

    public abstract void setDashed(boolean dashed);

    /**
     * Distance and bearing both take a pair of points rather than raw coordinates, unlike
     * MapCircleOverlay.measureDistance.
     */
    public abstract float getSegmentDistance(MapPoint marker, MapPoint marker1);

    public abstract int getPointCount();

    public abstract float getLineLength();

    public abstract List<MapPoint> getPoints();

    public abstract MapPoint getLastPoint();

    public abstract List<MapPoint> getCoordinates();

    public abstract float getBearing(MapPoint marker, MapPoint marker1);

    public abstract boolean isClosed();
}
