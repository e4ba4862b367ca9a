/*
 * Shows and drives a Microsoft Maps vector view behind the MapInteractionView calls. A
 * MapLocationLayer holds the phone, drone and home icons and the track, an AiRouteMapOverlay draws
 * route lines, a MicrosoftOverlay draws no-fly zones, and a MicrosoftCircleOverlay goes into the
 * inherited aiOverlay. onCreate builds the view and all of these and then sets loaded, so every
 * other call needs it to have run first; the lifecycle calls pass through to the view and to the
 * location updates. Drone, home and track coordinates pass through CoordinateConverter.convert
 * first, while no-fly zone points are used as given. The class listens to its own camera changes
 * to keep an attached scale view in step with zoom and latitude.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.briritor.app.x8p.map.view.google.FimiGMapScaleView;
import com.briritor.x8sdk.entity.FLatLng;
import com.microsoft.maps.CaptureScreenShotListener;
import com.microsoft.maps.CopyrightDisplay;
import com.microsoft.maps.GeoboundingBox;
import com.microsoft.maps.Geopoint;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapAnimationKind;
import com.microsoft.maps.MapCameraChangedEventArgs;
import com.microsoft.maps.MapRenderMode;
import com.microsoft.maps.MapScene;
import com.microsoft.maps.MapStyleSheets;
import com.microsoft.maps.MapView;
import com.microsoft.maps.OnMapCameraChangedListener;

import java.util.List;

import app.ack.AckNoFlyNormal;
import app.control.PrefKeys;
import app.map.overlay2.MapInteractionView;
import app.map.overlay2.MapPolylineOverlay;
import app.map.overlay4.GeoShapeData;
import app.map.overlay4.MicrosoftCircleOverlay;
import app.map.overlay4.MicrosoftOverlay;
import app.map.overlay4.TerrainGeopoint;
import app.map2.AiRouteMapOverlay;
import app.map2.MapLocationLayer;
import app.state.ShapeType;
import app.ui.panel.SnapshotListener;
import geo.CoordinateConverter;
import map.model.MapPoint;

/**
 * The x8d map on Microsoft (Bing) maps, the one the screen remote controller uses: phone
 * location, drone and home markers, the waypoint route and the no-fly zones. The map view and
 * every overlay are made in onCreate, so the other calls must follow it.
 */
public class ChinaMapPresenter extends MapInteractionView implements OnMapCameraChangedListener {

    /**
     * Created in onCreate and returned by getView; every camera call reads or sets its scene.
     */
    private MapView mapView;
    /**
     * Owns the phone, drone and home icons, the track and the location updates; the route overlay
     * is handed this same instance.
     */
    private MapLocationLayer locationController;
    private AiRouteMapOverlay lineOverlay;
    /**
     * Draws the no-fly zones; drawNoFlyZone returns early while it is null.
     */
    private MicrosoftOverlay zoneOverlay;
    /**
     * Null until attachScaleView; onMapCameraChanged skips the scale update while it is null.
     */
    private FimiGMapScaleView scaleView;
    /**
     * Null until setSnapshotListener; refresh does nothing while it is null.
     */
    private SnapshotListener snapshotListener;
    /**
     * Set only at the end of onCreate and never cleared, so isMapReady stays true after onDestroy.
     */
    private boolean loaded;

    public ChinaMapPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Vector rendering is fixed here, at construction; setMapType and setMapStyle only swap
        // the style sheet afterwards.
        mapView = new MapView(context, MapRenderMode.VECTOR);
        mapView.setCredentialsKey("YOUR_BING_MAPS_KEY");
        // Forwards the saved state so the view can restore itself; the Bundle may be null on a
        // first start.
        mapView.onCreate(savedInstanceState);
        // The built-in buttons are hidden; this class offers its own calls in their place, such as
        // showCompass, setMapType, moveToPhone, zoomIn and zoomOut.
        mapView.getUserInterfaceOptions().setCompassButtonVisible(false);
        mapView.getUserInterfaceOptions().setStylePickerButtonVisible(false);
        mapView.getUserInterfaceOptions().setTiltButtonVisible(false);
        mapView.getUserInterfaceOptions().setUserLocationButtonVisible(false);
        mapView.getUserInterfaceOptions().setZoomButtonsVisible(false);
        mapView.getUserInterfaceOptions().setCopyrightDisplay(CopyrightDisplay.ALLOW_HIDING);
        mapView.setBuildingsVisible(false);
        locationController = new MapLocationLayer(context, mapView);
        locationController.setFollowLocation(true);
        // locationController must exist before this line, because the route overlay is given it.
        lineOverlay = new AiRouteMapOverlay(context, mapView, locationController);
        zoneOverlay = new MicrosoftOverlay(mapView);
        // aiOverlay is a field inherited from MapInteractionView; this class only fills it.
        aiOverlay = new MicrosoftCircleOverlay(context, mapView);
        // Registered after every overlay exists; from here on each camera move calls
        // onMapCameraChanged.
        mapView.addOnMapCameraChangedListener(this);
        // Set only after every member above exists, so a true value means all of them can be used.
        loaded = true;
    }

    /**
     * Starts the phone location once the view is on screen and tells the listener the map is
     * there.
     */
    @Override
    public void onMapReady() {
        // Location updates also start in onResume, so they run whichever of the two comes first.
        locationController.startLocationUpdates();
        // listener comes from the superclass and may be unset.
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
        // The view is resumed before location restarts; onPause and onDestroy likewise handle the
        // view first and the location after.
        mapView.onResume();
        locationController.startLocationUpdates();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        locationController.pauseLocationUpdates();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        locationController.disableLocationUpdates();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onMapCameraChanged(MapCameraChangedEventArgs args) {
        if (scaleView != null) {
            // Reads zoom and centre latitude from the view, never from args, which is why
            // attachScaleView can pass null. Latitude matters because on a Mercator map the ground
            // distance per pixel at a given zoom shrinks toward the poles.
            scaleView.updateScale((float) mapView.getZoomLevel(), mapView.getCenter().getPosition().getLatitude());
        }
        return false;
    }

    /**
     * Shape 2 (candy) passes its centre and eight corners, circles their no-fly and height-limit
     * radii, irregular zones their vertices.
     */
    @Override
    public void drawNoFlyZone(AckNoFlyNormal zone, ShapeType shape) {
        // Zones reported before onCreate are dropped, not queued.
        if (zoneOverlay == null) {
            return;
        }
        GeoShapeData data = new GeoShapeData();
        // The centre is set for every shape; for circles it is the only point used.
        data.setVertex1(toGeoposition(zone.getCenter()));
        // Polygon shape 2 fills eight more vertices from the A, B, C and D pairs; other shapes
        // leave them unset.
        if (zone.getPolygonShape() == 2) {
            data.setVertex2(toGeoposition(zone.getA1()));
            data.setVertex3(toGeoposition(zone.getA2()));
            data.setVertex4(toGeoposition(zone.getC1()));
            data.setVertex5(toGeoposition(zone.getC2()));
            data.setVertex6(toGeoposition(zone.getB1()));
            data.setVertex7(toGeoposition(zone.getB2()));
            data.setVertex8(toGeoposition(zone.getD1()));
            data.setVertex9(toGeoposition(zone.getD2()));
        }
        // The no-fly radius and the height-limit radius ride in the radius and z-index slots;
        // drawCircle receives both.
        data.setRadius(zone.getNoflyRadius());
        data.setZIndex(zone.getHeightLimitRadius());
        // Shape 3 copies the first getNumEdges points, so getPoints must hold at least that many
        // or get throws IndexOutOfBoundsException.
        if (zone.getPolygonShape() == 3) {
            for (int i = 0; i < zone.getNumEdges(); i++) {
                data.getPoints().add(toGeoposition(zone.getPoints().get(i)));
            }
        }
        // The drawing is chosen by the shape argument, while the vertices above were chosen by
        // getPolygonShape, so the two must agree: CANDY needs polygon shape 2 and IRREGULAR needs
        // 3. Any other shape draws nothing.
        data.setStyle(shape);
        if (shape == ShapeType.CANDY) {
            // The region goes out as centre, D1, B1, C1, A1, A2, C2, B2, D2: vertex 8 holds D1, 6
            // holds B1, 4 holds C1, and so on.
            Geoposition[] vertices = {data.getVertex1(), data.getVertex8(), data.getVertex6(), data.getVertex4(),
                    data.getVertex2(), data.getVertex3(), data.getVertex5(), data.getVertex7(), data.getVertex9()};
            zoneOverlay.drawRegion(vertices);
        } else if (shape == ShapeType.CIRCLE) {
            // isForbidden is passed through alongside both radii.
            zoneOverlay.drawCircle(data.getVertex1(), data.getRadius(), data.getZIndex(), zone.isForbidden());
        } else if (shape == ShapeType.IRREGULAR) {
            List<Geoposition> list = data.getPoints();
            // Zero edges give an empty array.
            zoneOverlay.drawPolygon(list.toArray(new Geoposition[0]), zone.isForbidden());
        }
    }

    /** The zones come in the map's frame already (AckNoFlyNormal converts them). */
    private static Geoposition toGeoposition(FLatLng point) {
        return new Geoposition(point.latitude, point.longitude);
    }

    @Override
    public void setViewMode(int viewMode) {
        // View modes use the same numbers as setMapType.
        setMapType(viewMode);
    }

    /** 1 road, 2 aerial, any other value aerial with labels. */
    @Override
    public void setMapType(int type) {
        if (type == 1) {
            mapView.setMapStyleSheet(MapStyleSheets.roadLight());
        } else if (type == 2) {
            mapView.setMapStyleSheet(MapStyleSheets.aerial());
        } else {
            mapView.setMapStyleSheet(MapStyleSheets.aerialWithOverlay());
        }
        // Buildings are hidden again after each style sheet change, as in onCreate.
        mapView.setBuildingsVisible(false);
    }

    /** The stored style: defaultCount is the road map, defaultLevel the aerial map. */
    @Override
    public void setMapStyle(int style) {
        // Any other value leaves the style sheet as it is.
        if (style == PrefKeys.defaultCount) {
            mapView.setMapStyleSheet(MapStyleSheets.roadLight());
        } else if (style == PrefKeys.defaultLevel) {
            mapView.setMapStyleSheet(MapStyleSheets.aerial());
        }
    }

    @Override
    public void setSnapshotListener(SnapshotListener snapshotListener) {
        this.snapshotListener = snapshotListener;
    }

    /** Hands the listener an image of the map as it is drawn now. */
    @Override
    public void refresh() {
        if (snapshotListener != null) {
            // The image arrives later through the capture callback, not before refresh returns;
            // the listener field is read when it arrives.
            mapView.beginCaptureImage(new CaptureScreenShotListener() {
                @Override
                public void onCaptureScreenShotCompleted(Bitmap bitmap) {
                    snapshotListener.onSnapshotReady(bitmap);
                }
            });
        }
    }

    /** Removes the drone and home icons and the route. */
    @Override
    public void clearOverlays() {
        locationController.clearIcons();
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
        // Only the heading returns to north; icons, route and track are untouched.
        showCompass();
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        moveCameraTo(latitude, longitude);
    }

    /** Turns the phone icon to the phone's heading. */
    @Override
    public void setRotation(float bearing) {
        // setAngle does the same thing.
        locationController.rotateLocationIcon(bearing);
    }

    /** The tilt button is hidden on this map; the tilt stays as it is. */
    @Override
    public void setTilt(double delta, double animateTime) {
    }

    @Override
    public void attachScaleView(FimiGMapScaleView scaleView) {
        this.scaleView = scaleView;
        // Fills the scale at once from the current camera; the null argument is never read.
        onMapCameraChanged(null);
    }

    /** Keeps the zoom. */
    @Override
    public void moveCameraTo(double latitude, double longitude) {
        // MapAnimationKind.NONE makes the jump immediate, and the current zoom is reused: at zoom
        // 14.5 the camera lands on the point still at 14.5.
        mapView.setScene(MapScene.createFromLocationAndZoomLevel(new Geopoint(latitude, longitude),
                mapView.getZoomLevel()), MapAnimationKind.NONE);
    }

    @Override
    public void animateCamera(double latitude, double longitude, int zoomLevel) {
        // Jumps without animation, like moveCameraTo, but sets the given whole-number zoom.
        mapView.setScene(MapScene.createFromLocationAndZoomLevel(new Geopoint(latitude, longitude), zoomLevel),
                MapAnimationKind.NONE);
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
        // The current centre is reused, so only the zoom changes; the value is not range-checked
        // here.
        mapView.setScene(MapScene.createFromLocationAndZoomLevel(mapView.getCenter(), zoomLevel),
                MapAnimationKind.NONE);
    }

    @Override
    public float getZoom() {
        // The view reports a double, which is narrowed to float.
        return (float) mapView.getZoomLevel();
    }

    @Override
    public MapPolylineOverlay getLineOverlay() {
        return lineOverlay;
    }

    @Override
    public MapPoint getCenter() {
        // This is the camera centre, not the phone or drone position.
        Geoposition center = mapView.getCenter().getPosition();
        MapPoint point = new MapPoint();
        point.latitude = center.getLatitude();
        point.longitude = center.getLongitude();
        return point;
    }

    @Override
    public double[] getCenterArray() {
        Geoposition center = mapView.getCenter().getPosition();
        return new double[]{center.getLatitude(), center.getLongitude()};
    }

    /** The visible corners: north-west latitude and longitude, then south-east. */
    @Override
    public double[] getBounds() {
        GeoboundingBox box = mapView.getBounds();
        return new double[]{box.getNorthwestCorner().getLatitude(), box.getNorthwestCorner().getLongitude(),
                box.getSoutheastCorner().getLatitude(), box.getSoutheastCorner().getLongitude()};
    }

    @Override
    public boolean isMapReady() {
        return loaded;
    }

    @Override
    public boolean isLoaded() {
        // Stricter than isMapReady: it also needs a phone fix from the location layer.
        return loaded && locationController.getLocation() != null;
    }

    @Override
    public void moveToPhone() {
        locationController.centerOnLocation();
    }

    @Override
    public void moveToDrone() {
        locationController.zoomToHandpiece();
    }

    @Override
    public void moveToHome() {
        TerrainGeopoint home = locationController.getHomeLocation();
        // With no home set yet, the camera stays where it is.
        if (home != null) {
            moveCameraTo(home.getPosition().getLatitude(), home.getPosition().getLongitude());
        }
    }

    @Override
    public void addDroneMarker(double latitude, double longitude, int iconRes) {
        // Drone and home coordinates are converted by CoordinateConverter.convert before becoming
        // map points, a step the no-fly zones skip.
        FLatLng position = CoordinateConverter.convert(latitude, longitude);
        locationController.setHandpieceLocationWithIcon(new TerrainGeopoint(position.latitude, position.longitude),
                iconRes);
    }

    @Override
    public void addHomeMarker(double latitude, double longitude) {
        FLatLng position = CoordinateConverter.convert(latitude, longitude);
        locationController.setHomeLocation(new TerrainGeopoint(position.latitude, position.longitude));
    }

    @Override
    public void setDroneHeading(float heading) {
        locationController.rotateHandpieceIcon(heading);
    }

    @Override
    public void showCompass() {
        // Sets the map heading back to north; zoom and centre stay as they are.
        mapView.rotateTo(0);
    }

    @Override
    public float getAccuracy() {
        return locationController.getAccuracy();
    }

    @Override
    public double[] getPersonLocation() {
        TerrainGeopoint phone = locationController.getLocation();
        // Null while the location layer has no fix; otherwise a two-element latitude, longitude
        // array.
        return phone == null ? null
                : new double[]{phone.getPosition().getLatitude(), phone.getPosition().getLongitude()};
    }

    @Override
    public void setAngle(float heading) {
        // Same as setRotation: both turn the phone icon.
        locationController.rotateLocationIcon(heading);
    }

    @Override
    public void addTrackPoint(double latitude, double longitude) {
        // Converted the same way as the drone and home markers, then handed over as a Geoposition.
        locationController.addTrackPoint(toGeoposition(CoordinateConverter.convert(latitude, longitude)));
    }
}
