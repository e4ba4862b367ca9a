/*
 * Shows and drives a Google Maps MapView behind the MapInteractionView calls. A MapLocationTracker
 * holds the phone, drone and home markers and the flown path, a RouteMapOverlay draws route lines,
 * a MapShapeOverlay draws no-fly zones, and a MapOverlayRenderer goes into the inherited
 * aiOverlay. onCreate builds the view, but the GoogleMap and all of these are made only when
 * getMapAsync delivers the map, and loaded turns true at that moment, so callers need isMapReady
 * before the other calls. Drone, home and track coordinates pass through
 * CoordinateConverter.convert, while no-fly zone points are used as given. No camera listener is
 * set, so each camera call here refreshes the attached scale view itself.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.briritor.app.x8p.map.view.google.FimiGMapScaleView;
import com.briritor.x8sdk.entity.FLatLng;

import java.util.List;

import app.ack.AckNoFlyNormal;
import app.control.PrefKeys;
import app.map.overlay2.MapInteractionView;
import app.map.overlay2.MapPolylineOverlay;
import app.map.overlay3.MapLocationTracker;
import app.map.overlay3.MapOverlayRenderer;
import app.map.overlay3.RouteMapOverlay;
import app.map.overlay4.MapShapeOverlay;
import app.map.overlay4.ZoneShape;
import app.state.ShapeType;
import app.ui.panel.SnapshotListener;
import geo.CoordinateConverter;
import map.model.MapPoint;

/**
 * The x8d map on Google Maps, the one used outside China: phone location, drone and home markers,
 * the waypoint route and the no-fly zones. The map view and every overlay are made in onCreate, so the other calls must
 * follow it.
 */
public class OfflineMapPresenter extends MapInteractionView {

    /**
     * Created in onCreate; getView returns it and refresh draws it into a bitmap.
     */
    private MapView mapView;
    /**
     * Null until the getMapAsync callback runs; every camera and style call goes through it.
     */
    private GoogleMap googleMap;
    /**
     * Null until the map callback runs, which is why onResume checks it.
     */
    private MapLocationTracker locationController;
    private RouteMapOverlay lineOverlay;
    /**
     * Null until the map callback runs; drawNoFlyZone returns early until then.
     */
    private MapShapeOverlay zoneOverlay;
    /**
     * Null until attachScaleView; updateScale skips the update while it is null.
     */
    private FimiGMapScaleView scaleView;
    private SnapshotListener snapshotListener;
    /**
     * Set only inside the map callback and never cleared.
     */
    private boolean loaded;

    public OfflineMapPresenter(Context context) {
        super(context);
    }

    /** The Google map is ready at once in this build, so its overlays are made here too. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mapView = new MapView(context);
        mapView.onCreate(savedInstanceState);
        // The lambda runs later, once the GoogleMap is available; until then googleMap,
        // locationController and the overlays are null.
        mapView.getMapAsync(map -> {
            googleMap = map;
            // Zoom buttons, compass and tilt gestures are turned off; zoomIn, zoomOut and
            // showCompass take their place, and setTilt does nothing.
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            locationController = new MapLocationTracker(googleMap, context);
            locationController.setFollowCamera(true);
            // locationController is built first because both the route overlay and the AI overlay
            // are given it.
            lineOverlay = new RouteMapOverlay(context, googleMap, locationController);
            zoneOverlay = new MapShapeOverlay(googleMap);
            aiOverlay = new MapOverlayRenderer(context, googleMap, locationController);
            // Last step, so a true value means every member above is set.
            loaded = true;
        });
    }

    /**
     * Starts the phone location once the view is on screen and tells the listener the map is
     * there.
     */
    @Override
    public void onMapReady() {
        // Needs the map callback to have run, since locationController is made there.
        locationController.startTracking();
        if (listener != null) {
            listener.onMapChanged();
        }
    }

    @Override
    public View getView() {
        return mapView;
    }

    @Override
    public void onResume() {
        mapView.onResume();
        // The map callback may not have run on the first resume, so tracking starts only once the
        // tracker exists.
        if (locationController != null) {
            locationController.startTracking();
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        locationController.stopTracking();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        locationController.stopTracking();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Shape 2 (candy) passes its centre and eight corners, circles their no-fly and height-limit
     * radii, irregular zones their vertices.
     */
    @Override
    public void drawNoFlyZone(AckNoFlyNormal zone, ShapeType shape) {
        // Zones reported before the map callback are dropped, not queued.
        if (zoneOverlay == null) {
            return;
        }
        ZoneShape data = new ZoneShape();
        // The centre is set for every shape; for circles it is the only point used.
        data.setFirstPoint(toLatLng(zone.getCenter()));
        // Polygon shape 2 fills eight more points from the A, B, C and D pairs; other shapes leave
        // them unset.
        if (zone.getPolygonShape() == 2) {
            data.setSecondPoint(toLatLng(zone.getA1()));
            data.setThirdPoint(toLatLng(zone.getA2()));
            data.setFourthPoint(toLatLng(zone.getC1()));
            data.setFifthPoint(toLatLng(zone.getC2()));
            data.setSixthPoint(toLatLng(zone.getB1()));
            data.setSeventhPoint(toLatLng(zone.getB2()));
            data.setEighthPoint(toLatLng(zone.getD1()));
            data.setNinthPoint(toLatLng(zone.getD2()));
        }
        // The no-fly radius and the height-limit radius ride in the radius and z-index slots;
        // addCircleOverlay receives both.
        data.setRadius(zone.getNoflyRadius());
        data.setZIndex(zone.getHeightLimitRadius());
        // Shape 3 copies the first getNumEdges points, so getPoints must hold at least that many
        // or get throws IndexOutOfBoundsException.
        if (zone.getPolygonShape() == 3) {
            for (int i = 0; i < zone.getNumEdges(); i++) {
                data.getPoints().add(toLatLng(zone.getPoints().get(i)));
            }
        }
        // The drawing is chosen by the shape argument, the points above by getPolygonShape, so
        // CANDY needs polygon shape 2 and IRREGULAR needs 3; any other shape draws nothing.
        data.setOverlayStyle(shape);
        if (shape == ShapeType.CANDY) {
            // Points go out as centre, D1, B1, C1, A1, A2, C2, B2, D2: the eighth point holds D1,
            // the sixth B1, the fourth C1, and so on.
            LatLng[] vertices = {data.getFirstPoint(), data.getEighthPoint(), data.getSixthPoint(),
                    data.getFourthPoint(), data.getSecondPoint(), data.getThirdPoint(), data.getFifthPoint(),
                    data.getSeventhPoint(), data.getNinthPoint()};
            zoneOverlay.addHexagonGrid(vertices);
        } else if (shape == ShapeType.CIRCLE) {
            // isForbidden is passed through alongside both radii.
            zoneOverlay.addCircleOverlay(data.getFirstPoint(), data.getRadius(), data.getZIndex(), zone.isForbidden());
        } else if (shape == ShapeType.IRREGULAR) {
            List<LatLng> list = data.getPoints();
            zoneOverlay.addPolygonOverlay(list.toArray(new LatLng[0]), zone.isForbidden());
        }
    }

    /** The zones come in the map's frame already (AckNoFlyNormal converts them). */
    private static LatLng toLatLng(FLatLng point) {
        return new LatLng(point.latitude, point.longitude);
    }

    @Override
    public void setViewMode(int viewMode) {
        // View modes use the same numbers as setMapType.
        setMapType(viewMode);
    }

    /** 1 road, 2 satellite, 4 satellite with labels: Google's own map type numbers. */
    @Override
    public void setMapType(int type) {
        // The number goes straight to GoogleMap.setMapType, so 3 gives terrain and 0 no base map.
        googleMap.setMapType(type);
    }

    /** The stored style: defaultCount is the road map, defaultLevel the satellite map. */
    @Override
    public void setMapStyle(int style) {
        // Any other value leaves the map type as it is.
        if (style == PrefKeys.defaultCount) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (style == PrefKeys.defaultLevel) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    @Override
    public void setSnapshotListener(SnapshotListener snapshotListener) {
        this.snapshotListener = snapshotListener;
    }

    /** Hands the listener the map view as it is drawn now. */
    @Override
    public void refresh() {
        // Zero width or height means the view is not laid out yet, and Bitmap.createBitmap rejects
        // a zero size, so no snapshot is taken.
        if (snapshotListener != null && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawn synchronously, so the listener gets the bitmap before refresh returns.
            mapView.draw(new Canvas(bitmap));
            snapshotListener.onSnapshotReady(bitmap);
        }
    }

    /** Removes the drone and home markers, the flown track and the route. */
    @Override
    public void clearOverlays() {
        locationController.clearMarkers();
        lineOverlay.removeAllPoints();
    }

    @Override
    public void clearMap() {
        // clearMap also removes the route polylines that clearOverlays leaves in place.
        clearOverlays();
        lineOverlay.clearPolylines();
    }

    @Override
    public void reset() {
        showCompass();
        // Besides turning north, reset also clears the flown path polyline.
        locationController.clearPathPolyline();
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        moveCameraTo(latitude, longitude);
    }

    /** Turns the phone marker to the phone's heading. */
    @Override
    public void setRotation(float bearing) {
        locationController.rotateCurrentMarker(bearing);
    }

    /** Tilt gestures are off on this map; the tilt stays as it is. */
    @Override
    public void setTilt(double delta, double animateTime) {
    }

    @Override
    public void attachScaleView(FimiGMapScaleView scaleView) {
        this.scaleView = scaleView;
        // Fills the scale at once from the current camera.
        updateScale();
    }

    private void updateScale() {
        if (scaleView != null) {
            // Reads zoom and target latitude, since on a Mercator map the ground distance per
            // pixel at a given zoom shrinks toward the poles.
            CameraPosition position = googleMap.getCameraPosition();
            scaleView.updateScale(position.zoom, position.target.latitude);
        }
    }

    /** Keeps the zoom. */
    @Override
    public void moveCameraTo(double latitude, double longitude) {
        // Passes the current zoom, so only the target changes: at zoom 16.2 the camera stays at
        // 16.2.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), getZoom()));
        updateScale();
    }

    @Override
    public void animateCamera(double latitude, double longitude, int zoomLevel) {
        // moveCamera makes the jump immediate, with the given whole-number zoom.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel));
        updateScale();
    }

    @Override
    public void panTo(double latitude, double longitude) {
        moveCameraTo(latitude, longitude);
    }

    @Override
    public void zoomIn() {
        // One level per call from the current, possibly fractional, zoom: 12.4 becomes 13.4.
        setZoom(getZoom() + 1);
    }

    @Override
    public void zoomOut() {
        setZoom(getZoom() - 1);
    }

    @Override
    public void setZoom(float zoomLevel) {
        // zoomTo keeps the camera target and changes only the zoom.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        updateScale();
    }

    @Override
    public float getZoom() {
        return googleMap.getCameraPosition().zoom;
    }

    @Override
    public MapPolylineOverlay getLineOverlay() {
        return lineOverlay;
    }

    @Override
    public MapPoint getCenter() {
        // This is the camera target, not the phone or drone position.
        LatLng target = googleMap.getCameraPosition().target;
        MapPoint point = new MapPoint();
        point.latitude = target.latitude;
        point.longitude = target.longitude;
        return point;
    }

    @Override
    public double[] getCenterArray() {
        LatLng target = googleMap.getCameraPosition().target;
        return new double[]{target.latitude, target.longitude};
    }

    /** The visible corners: top-left latitude and longitude, then bottom-right. */
    @Override
    public double[] getBounds() {
        VisibleRegion region = googleMap.getProjection().getVisibleRegion();
        // farLeft is the top-left screen corner and nearRight the bottom-right; they are
        // north-west and south-east only while the bearing is 0.
        return new double[]{region.farLeft.latitude, region.farLeft.longitude,
                region.nearRight.latitude, region.nearRight.longitude};
    }

    @Override
    public boolean isMapReady() {
        return loaded;
    }

    @Override
    public boolean isLoaded() {
        // Stricter than isMapReady: it also needs a phone fix from the tracker.
        return loaded && locationController.getCurrentPosition() != null;
    }

    @Override
    public void moveToPhone() {
        locationController.moveCameraToCurrent();
    }

    @Override
    public void moveToDrone() {
        locationController.moveCameraToHandpiece();
    }

    @Override
    public void moveToHome() {
        LatLng home = locationController.getHomePosition();
        // With no home set yet, the camera stays where it is.
        if (home != null) {
            moveCameraTo(home.latitude, home.longitude);
        }
    }

    @Override
    public void addDroneMarker(double latitude, double longitude, int iconRes) {
        // Drone and home coordinates are converted by CoordinateConverter.convert before becoming
        // map points, a step the no-fly zones skip.
        FLatLng position = CoordinateConverter.convert(latitude, longitude);
        locationController.setHandpieceMarkerIcon(new LatLng(position.latitude, position.longitude), iconRes);
    }

    @Override
    public void addHomeMarker(double latitude, double longitude) {
        FLatLng position = CoordinateConverter.convert(latitude, longitude);
        locationController.setHomeMarker(new LatLng(position.latitude, position.longitude));
    }

    @Override
    public void setDroneHeading(float heading) {
        locationController.rotateHandpieceMarker(heading);
    }

    @Override
    public void showCompass() {
        CameraPosition position = googleMap.getCameraPosition();
        // Rebuilds the camera with bearing 0, keeping target, zoom and tilt.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(position.target, position.zoom, position.tilt, 0)));
    }

    @Override
    public float getAccuracy() {
        return locationController.getAccuracy();
    }

    @Override
    public double[] getPersonLocation() {
        LatLng phone = locationController.getCurrentPosition();
        // Null while the tracker has no fix; otherwise a two-element latitude, longitude array.
        return phone == null ? null : new double[]{phone.latitude, phone.longitude};
    }

    @Override
    public void setAngle(float heading) {
        // Same as setRotation: both turn the phone marker.
        locationController.rotateCurrentMarker(heading);
    }

    @Override
    public void addTrackPoint(double latitude, double longitude) {
        // Converted the same way as the drone and home markers, then added to the flown path.
        FLatLng position = CoordinateConverter.convert(latitude, longitude);
        locationController.addPathPoint(new LatLng(position.latitude, position.longitude));
    }
}
