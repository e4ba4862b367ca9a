package app.map.overlay;

import com.google.android.gms.maps.model.Polyline;
import com.microsoft.maps.MapPolyline;

import app.callbacks.PanelCallback;

import app.ack.FlyPointData;
import app.ack.FlightStatus;
import app.ack.PointInfo;
import app.map.overlay2.MapPolylineOverlay;
import map.model.MapPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Route overlay drawn on whichever map library is active. Each subclass keeps its drawn lines in
 * the list whose polyline type matches its library.
 */
public abstract class AbstractMapView extends AbstractMapStyle {

    /**
     * One list per polyline type: the com.google, com.amap and com.microsoft classes. Subclasses
     * normally fill just one of them.
     */
    protected List<Polyline> polylines = new ArrayList<>();
    protected List<com.amap.api.maps.model.Polyline> amapPolylines = new ArrayList<>();
    protected List<MapPolyline> microPolylines = new ArrayList<>();

    /**
     * getPoints covers all points, while getSelectedPoints and getSelectedPoint report only those
     * marked selected.
     */
    public abstract List<MapPoint> getPoints();

    public abstract List<MapPoint> getSelectedPoints();

    public abstract MapPoint getSelectedPoint();

    public abstract int getPointCount();

    public abstract boolean isReady();

    public abstract float getLineLength();

    public abstract boolean isDrawing();

    public abstract void setCurrentPoint(MapPoint mapPoint);

    public abstract void updatePoint(MapPoint point, int pos);

    public abstract void drawOverlays(List<PointInfo> linesInfo);

    public abstract void addInterestPointAt(int screenX, int screenY);

    public abstract void setPointSelected(MapPoint point, boolean isSelect);

    public abstract void removePoint(MapPoint point);

    public abstract float distanceBetween(MapPoint point1, MapPoint point2);

    public abstract float angleBetween(MapPoint startPoint, MapPoint endPoint);

    public abstract void drawLines(List<FlyPointData> waypoints, List<FlyPointData> interestPoints);

    public abstract void drawPoints(List<MapPoint> waypoints, List<MapPoint> interestPoints);

    public abstract void removeAll();

    public abstract void setOverlayListener(PanelCallback cb);

    public abstract void setMapType(int type);

    public abstract void setZoom(int zoom);

    public abstract void addWaypointAt(double latitude, double longitude, float altitude, float heading);

    public abstract void setPoints(List<MapPoint> list);

    public abstract void clearRoute();

    public abstract void finish();

    public abstract void clear();

    public abstract void reset();

    public abstract void setEditable(boolean isEditable);

    public abstract void setRunningPoint(int index, boolean showAction);

    public abstract void refresh();

    public abstract void hideAll();

    // ---- The line flown by the x8p waypoint-line page (the twin of MapPolylineOverlay's).

    /** The route page's starting line speed, 2 m/s (its speed bar's 20 tenths). */
    private static final float ROUTE_SPEED = 2.0f;

    /** Flight time in seconds of the whole route at the route page's starting speed. */
    public float getDuration() {
        return getLineLength() / ROUTE_SPEED;
    }

    /** The line runs: the first leg is drawn as the one being flown. */
    public void startRunning() {
        setRunningPoint(0, true);
    }

    /**
     * Marks the leg the aircraft (WGS-84) flies: the leg whose ends it lies nearest between; its
     * far end is selected when flying forward, its near end when flying back.
     */
    public void updateProgress(FlightStatus position, boolean forward) {
        List<MapPoint> points = getPoints();
        if (position == null || points == null || points.size() < 2) {
            return;
        }
        int leg = MapPolylineOverlay.flownLeg(points, position.getLatitude(), position.getLongitude(), this::distanceBetween);
        setRunningPoint(forward ? leg + 1 : leg, true);
    }
}
