/*
 * Adapts a com.microsoft.maps MapView to the AbstractMapController interface used for the drone
 * map. onCreate builds the map, hides its on-screen buttons, creates one LocationOverlay shared by
 * the follow-point, line and polygon tools, and adds a PolygonOverlay for no-fly zones. It then
 * marks the map loaded and fires the inherited callback. Drone positions arrive as raw latitude
 * and longitude and pass through CoordinateConverter.convert before reaching the map, while
 * getBounds converts back with toFLatLng. Most methods use mapView or mapController, so onCreate
 * must run before them, and the lifecycle methods forward to the MapView and start or stop
 * tracking.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import app.ack.AckNoFlyNormal;
import app.ack.HomeLocation;
import app.fentalia.GalbeVanMapOverlay;
import app.fentalia.FollowPointOverlay;
import app.fentalia.LocationOverlay;
import app.fentalia.MapOverlayLayer;
import app.callbacks.FirmwareProvider;
import app.callbacks.FlightState;
import app.callbacks.SnapshotListener;
import app.control.PrefKeys;
import app.core2.DroneHub;
import app.map.overlay.AbstractMapController;
import app.map.shape.PolygonOverlay;
import app.map.shape.PositionData;
import app.map.shape.TerrainGeopoint;

import app.state.ShapeType;

import com.briritor.app.x8p.map.view.google.FimiGMapScaleView;
import com.briritor.x8sdk.entity.FLatLng;
import com.microsoft.maps.CaptureScreenShotListener;
import com.microsoft.maps.CopyrightDisplay;
import com.microsoft.maps.Geopoint;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapAnimationKind;
import com.microsoft.maps.MapCameraChangedEventArgs;
import com.microsoft.maps.MapRenderMode;
import com.microsoft.maps.MapScene;
import com.microsoft.maps.MapStyleSheets;
import com.microsoft.maps.MapView;
import com.microsoft.maps.OnMapCameraChangedListener;

import geo.CoordinateConverter;

import map.model.MapPoint;

import java.util.List;

public class MicrosoftMapView extends AbstractMapController implements OnMapCameraChangedListener {

    private MapView mapView;
    private LocationOverlay mapController;
    private FollowPointOverlay pointTool;
    private PolygonOverlay overlayDrawer;
    private MapOverlayLayer polygonTool;
    private GalbeVanMapOverlay lineTool;
    /**
     * Set true only at the end of onCreate. Until then getZoom returns 0 and isFollowing and
     * isMapReady return false.
     */
    private boolean mapLoaded;
    public MicrosoftMapView(Context context) {
        super(context);
    }
    /**
     * Read by handleTap to choose which tool draws the 1000.0 circle. It stays null until
     * setMapView is called, and while it is null taps only move the home icon.
     */
    private FirmwareProvider aiMode;
    /**
     * Only set through setScaleView. While it is null, camera changes update nothing.
     */
    private FimiGMapScaleView scaleView;

    /**
     * Puts the home icon on the given map point. Then, for AI_POINT_TO_POINT, pointTool draws a
     * 1000.0 circle around it, and for AI_LINE, lineTool does. Other firmware values draw nothing
     * extra. Callers pass points already converted to map coordinates.
     */
    private void handleTap(TerrainGeopoint geopoint) {
        if (mapController != null) {
            mapController.showHomeIcon(geopoint);
        }
        if (aiMode != null) {
            switch (aiMode.getFirmware()) {
                case AI_POINT_TO_POINT:
                    pointTool.drawCircle(geopoint.getPosition().getLatitude(),geopoint.getPosition().getLongitude(),1000.0);
                    break;
                case AI_LINE:
                    lineTool.drawRangeCircle(geopoint.getPosition().getLatitude(),geopoint.getPosition().getLongitude(),1000.0);
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void setMapView(FirmwareProvider firmwareProvider) {
        // Only stores the provider. Its firmware is read again on each later setAnchor, so a mode
        // change takes effect at the next call.
        this.aiMode = firmwareProvider;
    }

    @Override
    public void setMode(int type) {
        // 1 gives the road style, 2 gives aerial, and any other value gives aerial with overlay.
        // Buildings are turned off after every change.
        if (type == 1) {
            mapView.setMapStyleSheet(MapStyleSheets.roadLight());
        } else if (type == 2) {
            mapView.setMapStyleSheet(MapStyleSheets.aerial());
        } else {
            mapView.setMapStyleSheet(MapStyleSheets.aerialWithOverlay());
        }
        mapView.setBuildingsVisible(false);
    }



    @Override
    public void resetBearing() {
        mapView.rotateTo(0);
    }

    @Override
    public void setMarker(FlightState droneState, boolean follow) {
        // Both parameters are unused: the position and heading always come from the aircraft in
        // DroneHub, converted to map coordinates.
        FLatLng latLng = CoordinateConverter.convert(DroneHub.getInstance().getAircraft().getLatitude(), DroneHub.getInstance().getAircraft().getLongitude());
        float angle = DroneHub.getInstance().getAircraft().getHeading();
        TerrainGeopoint homeLocation =  new TerrainGeopoint(latLng.latitude, latLng.longitude, angle);
        // Jumps straight to zoom level 17, centred on the aircraft, without animation.
        mapView.setScene(MapScene.createFromLocationAndZoomLevel(homeLocation, 17), MapAnimationKind.NONE);
    }

    @Override
    public void setData(SnapshotListener callback) {
        // The capture is asynchronous, so the callback runs when the map delivers the bitmap,
        // possibly after setData has returned.
        mapView.beginCaptureImage(new CaptureScreenShotListener() {
            @Override
            public void onCaptureScreenShotCompleted(Bitmap bitmap) {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    @Override
    public GalbeVanMapOverlay getLineView() {
        return this.lineTool;
    }

    @Override
    public FollowPointOverlay getRouteView() {
        return this.pointTool;
    }

    @Override
    public MapOverlayLayer getPointView() {
        return this.polygonTool;
    }

    @Override
    public void setMapMode(int type) {
        // Only the two PrefKeys values change the style. Any other value leaves the current style
        // as it is.
        if (type == PrefKeys.defaultCount) {
            mapView.setMapStyleSheet(MapStyleSheets.roadLight());
        } else if (type == PrefKeys.defaultLevel) {
            mapView.setMapStyleSheet(MapStyleSheets.aerial());
        }
    }

    @Override
    public View getMapView() {
        return this.mapView;
    }

    @Override
    public void drawNoFlyZone(AckNoFlyNormal params, ShapeType type) {
        // Returns quietly before onCreate, when no overlay drawer exists yet.
        if(null == this.overlayDrawer){
            return;
        }
        PositionData position = new PositionData();
        position.setPointA(new Geoposition(params.getCenter().latitude, params.getCenter().longitude));
        if (params.getPolygonShape() == 2) {
            position.setPointD(new Geoposition(params.getA1().latitude, params.getA1().longitude));
            position.setPointE(new Geoposition(params.getA2().latitude, params.getA2().longitude));
            position.setPointF(new Geoposition(params.getB1().latitude, params.getB1().longitude));
            position.setPointG(new Geoposition(params.getB2().latitude, params.getB2().longitude));
            position.setPointB(new Geoposition(params.getC1().latitude, params.getC1().longitude));
            position.setPointC(new Geoposition(params.getC2().latitude, params.getC2().longitude));
            position.setPointH(new Geoposition(params.getD1().latitude, params.getD1().longitude));
            position.setPointI(new Geoposition(params.getD2().latitude, params.getD2().longitude));
        }
        // The shape number, height limit, height-limit radius and no-fly radius are stored in the
        // index, mode, offset and level fields. addCircle later receives level and offset, in that
        // order.
        position.setIndex(params.getPolygonShape());
        position.setMode(params.getHeightLimit());
        position.setOffset(params.getHeightLimitRadius());
        position.setLevel(params.getNoflyRadius());
        // Clearing first means only the vertices added below are drawn for an irregular zone.
        position.getPoints().clear();
        if (params.getNumEdges() > 0) {
            // Vertices are copied only for shape 3, taking the first getNumEdges() entries.
            // getPoints() must hold at least that many, or get(i) throws.
            if (params.getPolygonShape() == 3) {
                for (int i = 0; i < params.getNumEdges(); i++) {
                    FLatLng fLatLng = params.getPoints().get(i);
                    position.getPoints().add(new Geoposition(fLatLng.latitude, fLatLng.longitude));
                }
            }
        }
        position.setLinkedItem(type);
        Geoposition pointA = position.getPointA();
        Geoposition pointB = position.getPointB();
        Geoposition pointC = position.getPointC();
        Geoposition pointD = position.getPointD();
        Geoposition pointE = position.getPointE();
        Geoposition pointF = position.getPointF();
        Geoposition pointG = position.getPointG();
        Geoposition pointH = position.getPointH();
        Geoposition pointI = position.getPointI();
        // The drawn form follows the type argument, not params.getPolygonShape(). For CANDY the
        // nine points go in the order centre, D1, B1, A1, C1, C2, A2, B2, D2.
        if (position.getLinkedItem() == ShapeType.CANDY) {
            Geoposition[] positions = {pointA, pointH, pointF, pointD, pointB, pointC, pointE, pointG, pointI};
            this.overlayDrawer.addSector(positions);
        } else if (position.getLinkedItem() == ShapeType.CIRCLE) {
            // A circle takes centre A, the no-fly radius, the height-limit radius and whether
            // flight is forbidden.
            this.overlayDrawer.addCircle(pointA, position.getLevel(), position.getOffset(), params.isForbidden());
        } else if (position.getLinkedItem() == ShapeType.IRREGULAR) {
            // For IRREGULAR the list is copied into an array, which is empty when the shape is not
            // 3 or there are no edges. Any other type draws nothing.
            List<Geoposition> inputList = position.getPoints();
            Geoposition[] positions = new Geoposition[inputList.size()];
            inputList.toArray(positions);
            this.overlayDrawer.addPolygon(positions, params.isForbidden());
        }

    }

    /** A drone position (WGS-84) in the map's coordinates, where the map's taps and markers are. */
    private static TerrainGeopoint toMap(double lat, double lng) {
        FLatLng latLng = CoordinateConverter.convert(lat, lng);
        return new TerrainGeopoint(latLng.latitude, latLng.longitude);
    }

    @Override
    public void moveTo(double lat, double lng) {
        // Shows the flight icon at the converted point. In flight mode 4 the follow-point tool's
        // target also moves there, and the line tool's start polyline is refreshed on every call.
        TerrainGeopoint geopoint = toMap(lat, lng);
        if (mapController != null) {
            mapController.showFlightIcon(geopoint);
        }
        if(DroneHub.getInstance().getAircraft().getFlightMode() == 4){
            pointTool.updateTarget(geopoint.getPosition());
        }
        if (lineTool != null) {
            lineTool.updateStartPolyline();
        }
    }

    @Override
    public void zoomTo(double lat, double lng, int angle) {
        TerrainGeopoint geopoint = toMap(lat, lng);
        if (mapController != null) {
            // The angle goes to the overlay together with the point, so the icon's position and
            // rotation change in one call.
            mapController.showFlightIconWithResource(geopoint, angle);
        }
    }

    @Override
    public void panTo(double latitude, double longitude) {
    }


    @Override
    public void locatePhone() {
        if (mapController != null) {
            mapController.centerOnLocation();
        }
    }
    
    @Override
    public void setZoomLevel(float angle) {
        // The value is applied as a rotation of the flight icon. mapController must exist, so this
        // needs onCreate first.
        mapController.rotateFlightIcon(angle);
    }

    @Override
    public void hide() {
        // Clears the overlay's icons; the map itself stays visible.
        mapController.clearIcons();
    }

    @Override
    public float getZoom() {
        // Stays 0 until the map is loaded and the overlay exists. After that, the overlay's
        // accuracy value is returned as a float.
        float zoom = 0;
        if (mapLoaded) {
            if (mapController != null) {
                zoom = (float) mapController.getAccuracy();
            }
        }
        return zoom;
    }

    @Override
    public MapPoint getCenterPoint() {
        MapPoint point = new MapPoint();
        // Built from the home icon's location and left in map coordinates, unlike getBounds, which
        // converts back. With no home location, the point keeps its unset fields.
        Geopoint geopoint = mapController.getHomeLocation();
        if (geopoint != null) {
            point.latitude = geopoint.getPosition().getLatitude();
            point.longitude = geopoint.getPosition().getLongitude();
        }
        return point;
    }
    @Override
    public double[] getCenter() {
        double[] temp = null;
        if (mapController != null) {
            // Stays null before onCreate. Otherwise it is the array the overlay returns for the
            // flight icon.
            temp = mapController.getFlightLatLng();
        }
        return temp;
    }



    @Override
    public void onCreate(Bundle bundle) {
        // Uses vector rendering. The MapView must exist and receive onCreate(bundle) before its
        // options and overlays are set.
        this.mapView = new MapView(context, MapRenderMode.VECTOR);
        mapView.setCredentialsKey("YOUR_BING_MAPS_KEY");
        mapView.onCreate(bundle);
        mapView.getUserInterfaceOptions().setCompassButtonVisible(false);
        mapView.getUserInterfaceOptions().setStylePickerButtonVisible(false);
        mapView.getUserInterfaceOptions().setTiltButtonVisible(false);
        mapView.getUserInterfaceOptions().setUserLocationButtonVisible(false);
        mapView.getUserInterfaceOptions().setZoomButtonsVisible(false);
        mapView.getUserInterfaceOptions().setCopyrightDisplay(CopyrightDisplay.ALLOW_HIDING);
        mapView.setBuildingsVisible(false);
        // One LocationOverlay is shared by the three tools created next, so the icons and tool
        // drawings work on the same state. Following is enabled according to the inherited
        // interactive flag.
        mapController = new LocationOverlay(context, mapView);
        mapController.setFollowEnabled(interactive);
        pointTool = new FollowPointOverlay(context,mapView,mapController);
        polygonTool = new MapOverlayLayer(context,mapView,mapController);
        lineTool = new GalbeVanMapOverlay(context,mapView,mapController);

        overlayDrawer = new PolygonOverlay(mapView);
        // Registering for camera changes keeps the scale bar in step with zoom and pan.
        mapView.addOnMapCameraChangedListener(this);
        // The flag and the callback come last, so anyone notified already finds every tool and
        // overlay in place.
        mapLoaded = true;
        if (callback != null) {
            callback.onActionDone();
        }
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Tracking is stopped after the map is destroyed. mapController must already have been
        // created by onCreate.
        mapController.stopTracking();
    }

    @Override
    public boolean onMapCameraChanged(MapCameraChangedEventArgs mapCameraChangedEventArgs) {
        if(mapView != null && scaleView != null){
            Geoposition geoposition = mapView.getCenter().getPosition();
            if(geoposition != null){
                // The scale uses latitude as well as zoom because, on a Mercator map, ground
                // distance per pixel shrinks away from the equator.
                scaleView.updateScale((float) mapView.getZoomLevel(), geoposition.getLatitude());
            }
        }

        return false;
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        // Pausing the overlay here and restarting its tracking in onResume keeps location updates
        // tied to the host lifecycle.
        mapController.onPause();
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        mapController.startTracking();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (mapView != null) {
            mapView.onSaveInstanceState(bundle);
        }
    }

    @Override
    public double[] getBounds() {
        // This returns [latitude, longitude] of the phone's location icon, converted back to the
        // drone's coordinates. It is null before the phone's first fix.
        Geopoint flightGeopoint = mapController.getLocation();
        double[] temp = new double[2];
        if (flightGeopoint != null) {
            FLatLng fLatLng = CoordinateConverter.toFLatLng(flightGeopoint.getPosition().getLatitude(), flightGeopoint.getPosition().getLongitude());
            temp[0] = fLatLng.latitude;
            temp[1] = fLatLng.longitude;
        }
        // temp holds two zeros until it is filled, but it is returned only when a location exists.
        return flightGeopoint != null ? temp : null;
    }

    @Override
    public boolean isFollowing() {
        if (mapLoaded) {
            // True only once the map is loaded and a home location has been placed.
            if (mapController != null && mapController.getHomeLocation() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isMapReady() {
        return mapLoaded;
    }

    @Override
    public void lockMap() {
        if (mapController != null) {
            mapController.centerOnFlight();
        }
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        if (mapController != null) {
            // The coordinates are converted to map space first, and then the overlay moves the
            // view there.
            TerrainGeopoint geopoint = toMap(latitude, longitude);
            mapController.moveTo(geopoint.getPosition().getLatitude(), geopoint.getPosition().getLongitude());
        }
    }

    @Override
    public void unlockMap() {
        HomeLocation homeLocation = DroneHub.getInstance().getAircraft().getRemoteInfo();
        TerrainGeopoint geopoint = toMap(homeLocation.getLatitude(), homeLocation.getLongitude());
        // Centres on the position from the aircraft's remote info, not the aircraft itself, at
        // zoom 17 with no animation.
        mapView.setScene(MapScene.createFromLocationAndZoomLevel(geopoint, 17), MapAnimationKind.NONE);
    }

    @Override
    public void reload() {
        FLatLng latLng = CoordinateConverter.convert(DroneHub.getInstance().getAircraft().getLatitude(), DroneHub.getInstance().getAircraft().getLongitude());
        TerrainGeopoint geopoint = new TerrainGeopoint(latLng.latitude, latLng.longitude);
        // Uses the same aircraft position as setMarker, but with no heading and a wider zoom of
        // 15.5.
        mapView.setScene(MapScene.createFromLocationAndZoomLevel(geopoint, 15.5), MapAnimationKind.NONE);
    }

    @Override
    public void setRotation(float value) {
        // Rotates the location icon, which is separate from the flight icon that setZoomLevel
        // turns.
        mapController.rotateLocationIcon(value);
    }

    @Override
    public void setAnchor(double latitude, double longitude) {
        TerrainGeopoint geopoint = toMap(latitude, longitude);
        // Treats the coordinate like a tap: it is converted, then passed to handleTap for the home
        // icon and any firmware circle.
        handleTap(geopoint);
    }

    @Override
    public void setScaleView(FimiGMapScaleView scaleView) {
        this.scaleView = scaleView;
    }

    @Override
    public void addTrackPoint(double latitude, double longitude) {
        if (mapController != null) {
            // Track points are converted to map coordinates before being added, matching the
            // flight icon positions set by moveTo.
            mapController.addTrackPoint(toMap(latitude, longitude).getPosition());
        }
    }
}
