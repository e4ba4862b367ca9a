package app.map.overlay2;

import app.callbacks.PanelCallback;
import app.core2.DroneHub;
import app.map.overlay.AbstractMapTrack;
import app.ui.panel.CameraViewCallback;
import map.model.MapPoint;

/**
 * The x8d point-to-point target on the map, one of the AbstractMapTrack family: while taps are
 * taken (clearLine) a tap places the point, start confirms it and records its distance to the
 * drone, addPoint shows the target a running task reports. It draws through the map's circle
 * overlay (its marker), so it works on every map that has one. Positions are WGS-84.
 */
public class MapTrackHelper extends AbstractMapTrack {

    private final MapCircleOverlay overlay;
    private CameraViewCallback callback;
    private PanelCallback listener;
    private MapPoint point;
    private boolean takingTaps;
    private int progress;

    public MapTrackHelper(MapCircleOverlay overlay) {
        this.overlay = overlay;
    }

    /** The x8d pages hear of a placed point through onPointSelectionChanged(true, altitude, point, false). */
    public void setTrackCallback(CameraViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setTrackListener(PanelCallback cb) {
        this.listener = cb;
    }

    /** A tap on the map; ignored unless taps are taken. */
    public void onMapTapped(double latitude, double longitude) {
        if (!takingTaps) {
            return;
        }
        showPoint(latitude, longitude, defaultAltitude());
    }

    /** Altitude starts at 5 and takes the rounded aircraft altitude when airborne above 5. */
    private float defaultAltitude() {
        float altitude = 5;
        if (DroneHub.getInstance().getAircraft().isAirborne()) {
            int current = Math.round(DroneHub.getInstance().getAircraft().getAltitude());
            if (current > 5) {
                altitude = current;
            }
        }
        return altitude;
    }

    private void showPoint(double latitude, double longitude, float altitude) {
        if (point == null) {
            point = new MapPoint();
        }
        point.latitude = latitude;
        point.longitude = longitude;
        point.altitude = altitude;
        overlay.moveCircle(latitude, longitude);
        if (callback != null) {
            callback.onPointSelectionChanged(true, altitude, point, false);
        }
        if (listener != null) {
            listener.onPointSelectionChanged(true, altitude, point, false);
        }
    }

    /** Confirms the point: its distance to the drone is recorded. */
    @Override
    public void start() {
        if (point != null) {
            point.distance = overlay.measureDistance(point.longitude, point.latitude,
                    DroneHub.getInstance().getAircraft().getLongitude(),
                    DroneHub.getInstance().getAircraft().getLatitude());
        }
    }

    /** Removes the point and its marker. */
    @Override
    public void pause() {
        overlay.hideCircle();
        point = null;
    }

    @Override
    public void stop() {
        takingTaps = false;
        overlay.setTapTarget(null);
    }

    @Override
    public MapPoint getCurrentPoint() {
        return point;
    }

    /** The target a running task reports (latitude, longitude, altitude). */
    @Override
    public void addPoint(double lat, double lng, int pos) {
        showPoint(lat, lng, pos);
    }

    /** The page's height bar sets the point's altitude. */
    @Override
    public void setStrokeWidth(float width) {
        if (point != null) {
            point.altitude = width;
        }
    }

    /** Progress of the flight to the point, as the drone reports it. */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** Taps place the point from now on. */
    @Override
    public void clearLine() {
        takingTaps = true;
        overlay.setTapTarget(this);
    }

    /** Taps no longer move the point. */
    @Override
    public void hideLine() {
        takingTaps = false;
        overlay.setTapTarget(null);
    }
}
