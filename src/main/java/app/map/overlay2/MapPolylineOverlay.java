package app.map.overlay2;

import app.ack.FlyPointData;
import app.ack.PointInfo;

import app.ui.panel.CameraViewCallback;

import com.google.android.gms.maps.model.Polyline;
import com.microsoft.maps.MapPolyline;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import map.model.MapPoint;
import com.briritor.x8sdk.entity.FLatLng;
import geo.CoordinateConverter;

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

    public abstract void setRunningPoint(int index, boolean showAction);

    public abstract void addWaypointAt(double latitude, double longitude, float altitude, float heading);

    /**
     * This takes the waypoints and the interest points. drawSegments works on FlyPointData,
     * while drawPolylinePair below takes plain MapPoint.
     */
    public abstract void drawSegments(List<FlyPointData> waypoints, List<FlyPointData> interestPoints);

    public abstract void drawPolylinePair(List<MapPoint> waypoints, List<MapPoint> interestPoints);

    public abstract void resetPolylines();

    public abstract void setInterestPoint(MapPoint interestPoint, int index);

    public abstract void removePoint(MapPoint point);

    public abstract void removeAllPoints();

    public abstract void addInterestPointAt(int screenX, int screenY);

    public abstract void setLineWidth(int width);

    public abstract boolean isFarFromHome();

    public abstract void hideLines();

    public abstract void showLines();

    public abstract void setZIndex(int zIndex);

    public abstract void animateLines();

    public abstract void stopAnimation();

    public abstract void setPoints(List<MapPoint> points);

    public abstract void removeSelectedOrLast(boolean removeSelected);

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

    // ========== 执行中的航线 ==========
    /** The route page's starting line speed, 2 m/s (its speed bar's 20 tenths). */
    private static final float ROUTE_SPEED = 2.0f;

    /** Flight time in seconds of the whole route at the route page's starting speed. */
    public float getDuration() {
        return getLineLength() / ROUTE_SPEED;
    }

    /** The task runs: the first leg is drawn as the one being flown. */
    public void markRunning() {
        setRunningPoint(0, true);
    }

    /**
     * Marks the leg the aircraft (WGS-84) flies: the leg whose ends it lies nearest between; its
     * far end is selected when flying forward, its near end when flying back.
     */
    public void drawAircraft(FLatLng position, boolean forward) {
        // The route's points (getPoints are the interest points, GalbeVanManager).
        List<MapPoint> points = getCoordinates();
        if (points == null || points.size() < 2) {
            return;
        }
        int leg = flownLeg(points, position.latitude, position.longitude, this::getSegmentDistance);
        setRunningPoint(forward ? leg + 1 : leg, true);
    }

    /**
     * The leg of a route (points as on the map) that the aircraft (WGS-84) lies nearest between,
     * measured with the layer's own distance.
     */
    public static int flownLeg(List<MapPoint> points, double latitude, double longitude,
                               BiFunction<MapPoint, MapPoint, Float> distance) {
        FLatLng onMap = CoordinateConverter.convert(latitude, longitude);
        MapPoint aircraft = new MapPoint();
        aircraft.latitude = onMap.latitude;
        aircraft.longitude = onMap.longitude;
        int leg = 0;
        float best = Float.MAX_VALUE;
        for (int i = 0; i + 1 < points.size(); i++) {
            // Zero when the aircraft is on the straight leg, growing as it strays from it.
            float detour = distance.apply(points.get(i), aircraft) + distance.apply(aircraft, points.get(i + 1))
                    - distance.apply(points.get(i), points.get(i + 1));
            if (detour < best) {
                best = detour;
                leg = i;
            }
        }
        return leg;
    }
}
