package app.map.overlay2;

import android.content.Context;

import com.briritor.app.x8d.R;

import app.core2.DroneHub;
import app.state.AiRouteType;
import app.ui.panel.ProviderHolder;
import app.ui.panel.SnapshotListener;
import map.model.MapPoint;

/**
 * 支持交互的地图View
 */
public abstract class MapInteractionView extends BaseMapView {
    /**
     * Only one listener is kept: setting a new one replaces the old, and null clears it.
     */
    protected OnMapChangedListener listener;
    /**
     * This defaults to true. The class only stores the flag, and subclasses decide what it gates.
     */
    protected boolean interactive = true;

    protected MapInteractionView(Context context) {
        super(context);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public abstract void setSnapshotListener(SnapshotListener snapshotListener);


    public interface OnMapChangedListener {
        void onMapChanged();
    }

    public void setOnMapChangedListener(OnMapChangedListener listener) {
        this.listener = listener;
    }

    // ========== 地图控制 ==========
    public abstract void setMapType(int type);

    public abstract void clearOverlays();

    // ========== 手机、飞机与返航点 ==========
    public abstract void moveToPhone();

    public abstract void moveToDrone();

    public abstract void moveToHome();

    /**
     * The position is the drone's (WGS-84); the icon is used when the marker is first placed.
     */
    public abstract void addDroneMarker(double latitude, double longitude, int iconRes);

    /** The drone's position (WGS-84) with the flight screen's drone icon. */
    public void setDronePosition(double latitude, double longitude) {
        addDroneMarker(latitude, longitude, R.drawable.icon_fly_handpiece_location);
    }

    public abstract void addHomeMarker(double latitude, double longitude);

    public abstract void setDroneHeading(float heading);

    /** The phone's compass heading (degrees) turns the phone's marker. */
    public abstract void setAngle(float heading);

    /** The drone's position (WGS-84) extends its flight track. */
    public abstract void addTrackPoint(double latitude, double longitude);

    /**
     * Turns the map back to north up, as a tap on the compass does.
     */
    public abstract void showCompass();

    // ========== 返航 ==========
    /** The map is loaded, so a return home to the phone can read its location. */
    public boolean isReady() {
        return isMapReady();
    }

    /** Accuracy in metres of the phone's last fix, 0 before any. */
    public abstract float getAccuracy();

    /**
     * The phone's (the person's) position in WGS-84 as {latitude, longitude}, or null before the
     * first fix.
     */
    public abstract double[] getPersonLocation();

    /** The AI page on screen tells the map which route a tap edits; null while none is open. */
    private ProviderHolder routeTypeProvider;

    public void setRouteTypeProvider(ProviderHolder provider) {
        this.routeTypeProvider = provider;
    }

    /** The point-to-point page's name for setRouteTypeProvider. */
    public void setRouteMode(ProviderHolder provider) {
        setRouteTypeProvider(provider);
    }

    /** The route type the open AI page edits, or null when no AI page has set one. */
    public AiRouteType getRouteType() {
        return routeTypeProvider == null ? null : routeTypeProvider.getProvider();
    }

    /** The aircraft's present position as a map point (the first leg of a route starts there). */
    public MapPoint getAircraftPoint() {
        MapPoint point = new MapPoint();
        point.latitude = DroneHub.getInstance().getAircraft().getLatitude();
        point.longitude = DroneHub.getInstance().getAircraft().getLongitude();
        return point;
    }

    // ========== AI 页面的地图层 ==========
    /**
     * The AI pages' overlay (the x8d counterpart of the x8p point view): the surround circle and
     * its centre, the gravitation ellipse. Set by the presenter whose map has one; null on others.
     */
    protected MapCircleOverlay aiOverlay;
    private MapTrackHelper trackHelper;

    public MapCircleOverlay getAiOverlay() {
        return aiOverlay;
    }

    /** The point-to-point target; made on first use over the AI overlay. */
    public MapTrackHelper getTrackHelper() {
        if (trackHelper == null && aiOverlay != null) {
            trackHelper = new MapTrackHelper(aiOverlay);
        }
        return trackHelper;
    }
}
