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
import com.briritor.app.x8p.map.view.google.FimiGMapScaleView;
import com.briritor.x8sdk.entity.FLatLng;

import java.util.List;

import app.ack.AckNoFlyNormal;
import app.ack.HomeLocation;
import app.callbacks.FirmwareProvider;
import app.callbacks.FlightState;
import app.callbacks.SnapshotListener;
import app.control.PrefKeys;
import app.core2.DroneHub;
import app.map.overlay.AbstractMapController;
import app.map.overlay4.MapShapeOverlay;
import app.map.overlay4.ZoneShape;
import app.state.ShapeType;
import app.vellatro.FollowPointOverlay;
import app.vellatro.LocationMapHelper;
import app.vellatro.OrbitOverlay;
import app.vellatro.VellaTroMapController;
import geo.CoordinateConverter;
import map.model.MapPoint;

/**
 * Drives a Google map through the AbstractMapController calls: the x8p twin of
 * MicrosoftMapView. The view is created in onCreate and the overlays once the map is ready (the
 * callback), so the other calls must follow that.
 */
public class BasicMapController extends AbstractMapController {

    private MapView mapView;
    private GoogleMap googleMap;
    private LocationMapHelper mapController;
    private FollowPointOverlay pointTool;
    private MapShapeOverlay overlayDrawer;
    private OrbitOverlay polygonTool;
    private VellaTroMapController lineTool;
    /**
     * Set to true only at the end of the map's ready callback and never reset.
     */
    private boolean mapLoaded;
    private FirmwareProvider aiMode;
    private FimiGMapScaleView scaleView;

    public BasicMapController(Context context) {
        super(context);
    }

    /**
     * Puts the home marker at the point. In the point-to-point and line modes it also draws a
     * range circle of radius 1000.0 around that point.
     */
    private void handleTap(LatLng latLng) {
        if (mapController != null) {
            mapController.setHomePosition(latLng);
        }
        if (aiMode != null) {
            switch (aiMode.getFirmware()) {
                case AI_POINT_TO_POINT:
                    pointTool.drawCircle(latLng.latitude, latLng.longitude, 1000.0);
                    break;
                case AI_LINE:
                    lineTool.updateCircle(latLng.latitude, latLng.longitude, 1000.0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setMapView(FirmwareProvider firmwareProvider) {
        this.aiMode = firmwareProvider;
    }

    /** 1 road, 2 satellite, 4 satellite with labels: Google's own map type numbers. */
    @Override
    public void setMode(int type) {
        googleMap.setMapType(type);
    }

    @Override
    public void resetBearing() {
        CameraPosition position = googleMap.getCameraPosition();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(position.target, position.zoom, position.tilt, 0)));
    }

    /** Moves the camera to the aircraft, converted to map coordinates, at zoom 17. */
    @Override
    public void setMarker(FlightState droneState, boolean follow) {
        FLatLng latLng = CoordinateConverter.convert(DroneHub.getInstance().getAircraft().getLatitude(),
                DroneHub.getInstance().getAircraft().getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), 17));
        updateScale();
    }

    /** Hands the listener the map view as it is drawn now. */
    @Override
    public void setData(SnapshotListener callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()),
                Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    @Override
    public VellaTroMapController getLineView() {
        return this.lineTool;
    }

    @Override
    public FollowPointOverlay getRouteView() {
        return this.pointTool;
    }

    @Override
    public OrbitOverlay getPointView() {
        return this.polygonTool;
    }

    /** Only the two stored preference values change the map type. */
    @Override
    public void setMapMode(int type) {
        if (type == PrefKeys.defaultCount) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (type == PrefKeys.defaultLevel) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    @Override
    public View getMapView() {
        return this.mapView;
    }

    /**
     * Shape 2 (candy) passes its centre and eight corners, circles their no-fly and height-limit
     * radii, irregular zones their vertices. Zones reported before the map is ready are dropped.
     */
    @Override
    public void drawNoFlyZone(AckNoFlyNormal params, ShapeType type) {
        if (overlayDrawer == null) {
            return;
        }
        ZoneShape data = new ZoneShape();
        data.setFirstPoint(toLatLng(params.getCenter()));
        if (params.getPolygonShape() == 2) {
            data.setSecondPoint(toLatLng(params.getA1()));
            data.setThirdPoint(toLatLng(params.getA2()));
            data.setFourthPoint(toLatLng(params.getC1()));
            data.setFifthPoint(toLatLng(params.getC2()));
            data.setSixthPoint(toLatLng(params.getB1()));
            data.setSeventhPoint(toLatLng(params.getB2()));
            data.setEighthPoint(toLatLng(params.getD1()));
            data.setNinthPoint(toLatLng(params.getD2()));
        }
        data.setRadius(params.getNoflyRadius());
        data.setZIndex(params.getHeightLimitRadius());
        if (params.getPolygonShape() == 3) {
            for (int i = 0; i < params.getNumEdges(); i++) {
                data.getPoints().add(toLatLng(params.getPoints().get(i)));
            }
        }
        data.setOverlayStyle(type);
        if (type == ShapeType.CANDY) {
            LatLng[] vertices = {data.getFirstPoint(), data.getEighthPoint(), data.getSixthPoint(),
                    data.getFourthPoint(), data.getSecondPoint(), data.getThirdPoint(), data.getFifthPoint(),
                    data.getSeventhPoint(), data.getNinthPoint()};
            overlayDrawer.addHexagonGrid(vertices);
        } else if (type == ShapeType.CIRCLE) {
            overlayDrawer.addCircleOverlay(data.getFirstPoint(), data.getRadius(), data.getZIndex(), params.isForbidden());
        } else if (type == ShapeType.IRREGULAR) {
            List<LatLng> list = data.getPoints();
            overlayDrawer.addPolygonOverlay(list.toArray(new LatLng[0]), params.isForbidden());
        }
    }

    private static LatLng toLatLng(FLatLng point) {
        return new LatLng(point.latitude, point.longitude);
    }

    /** A drone position (WGS-84) in the map's coordinates, where the map's taps and markers are. */
    private static LatLng toMap(double lat, double lng) {
        return toLatLng(CoordinateConverter.convert(lat, lng));
    }

    /** The aircraft moved: its marker follows in map coordinates, and so does the first leg of the route. */
    @Override
    public void moveTo(double lat, double lng) {
        LatLng latLng = toMap(lat, lng);
        if (mapController != null) {
            mapController.setFlyPosition(latLng);
        }
        // The follow target's line tracks the aircraft only in flight mode 4.
        if (DroneHub.getInstance().getAircraft().getFlightMode() == 4) {
            pointTool.updateLine(latLng);
        }
        if (lineTool != null) {
            lineTool.updateFirstSegment();
        }
    }

    @Override
    public void zoomTo(double lat, double lng, int iconRes) {
        if (mapController != null) {
            mapController.setFlyMarker(toMap(lat, lng), iconRes);
        }
    }

    @Override
    public void panTo(double latitude, double longitude) {
    }

    @Override
    public void locatePhone() {
        if (mapController != null) {
            mapController.moveCameraToMe();
        }
    }

    @Override
    public void setZoomLevel(float angle) {
        mapController.setFlyHeading(angle);
    }

    @Override
    public void hide() {
        mapController.clearMarkers();
    }

    /**
     * This returns the phone fix's accuracy, not a camera zoom, as the Microsoft twin does. It is
     * 0 until the map has loaded.
     */
    @Override
    public float getZoom() {
        return mapLoaded && mapController != null ? mapController.getAccuracy() : 0;
    }

    @Override
    public MapPoint getCenterPoint() {
        MapPoint point = new MapPoint();
        LatLng home = mapController.getHomePosition();
        if (home != null) {
            point.latitude = home.latitude;
            point.longitude = home.longitude;
        }
        return point;
    }

    @Override
    public double[] getCenter() {
        return mapController != null ? mapController.getFlyPositionArray() : null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        mapView = new MapView(context);
        mapView.onCreate(bundle);
        mapView.getMapAsync(map -> {
            googleMap = map;
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            mapController = new LocationMapHelper(googleMap, context);
            mapController.setFollowCamera(interactive);
            // The map may come after onResume, which then had no client to connect.
            mapController.connectClient();
            pointTool = new FollowPointOverlay(context, googleMap, mapController);
            polygonTool = new OrbitOverlay(context, googleMap, mapController);
            lineTool = new VellaTroMapController(context, googleMap, mapController);
            overlayDrawer = new MapShapeOverlay(googleMap);
            mapLoaded = true;
            if (callback != null) {
                callback.onActionDone();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (mapController != null) {
            mapController.disconnectClient();
        }
    }

    private void updateScale() {
        if (scaleView != null) {
            CameraPosition position = googleMap.getCameraPosition();
            scaleView.updateScale(position.zoom, position.target.latitude);
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        if (mapController != null) {
            mapController.disconnectClient();
        }
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        if (mapController != null) {
            mapController.connectClient();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (mapView != null) {
            mapView.onSaveInstanceState(bundle);
        }
    }

    /**
     * This returns [latitude, longitude] of the phone, converted back to the drone's coordinates.
     * It is null when there is no fix.
     */
    @Override
    public double[] getBounds() {
        double[] temp = new double[2];
        LatLng phone = mapController.getMyPosition();
        if (phone != null) {
            FLatLng fLatLng = CoordinateConverter.toFLatLng(phone.latitude, phone.longitude);
            temp[0] = fLatLng.latitude;
            temp[1] = fLatLng.longitude;
        }
        return phone != null ? temp : null;
    }

    @Override
    public boolean isFollowing() {
        return mapLoaded && mapController != null && mapController.getHomePosition() != null;
    }

    @Override
    public boolean isMapReady() {
        return mapLoaded;
    }

    @Override
    public void lockMap() {
        if (mapController != null) {
            mapController.centerOnFly();
        }
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toMap(latitude, longitude), 17));
        updateScale();
    }

    /** Centres on the aircraft's home point at zoom 17. */
    @Override
    public void unlockMap() {
        HomeLocation homeLocation = DroneHub.getInstance().getAircraft().getRemoteInfo();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                toMap(homeLocation.getLatitude(), homeLocation.getLongitude()), 17));
        updateScale();
    }

    /** Zoom 15.5 shows a wider area than the 17 used by setMarker and unlockMap. */
    @Override
    public void reload() {
        FLatLng latLng = CoordinateConverter.convert(DroneHub.getInstance().getAircraft().getLatitude(),
                DroneHub.getInstance().getAircraft().getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), 15.5f));
        updateScale();
    }

    @Override
    public void setRotation(float value) {
        mapController.setMyHeading(value);
    }

    /** This uses the same path as a tap: home marker plus an optional range circle. */
    @Override
    public void setAnchor(double latitude, double longitude) {
        handleTap(toMap(latitude, longitude));
    }

    @Override
    public void setScaleView(FimiGMapScaleView scaleView) {
        this.scaleView = scaleView;
        updateScale();
    }

    @Override
    public void addTrackPoint(double latitude, double longitude) {
        if (mapController != null) {
            mapController.addTrackPoint(toMap(latitude, longitude));
        }
    }
}
