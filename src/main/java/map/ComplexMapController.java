/*
 * Puts an AMap view behind the shared map-controller calls. onCreate builds the MapView, takes its
 * AMap at once and creates one location manager that the follow, orbit-route and line overlays all
 * receive, plus a zone drawer; it then sets mapLoaded and fires the base class callback. Drone
 * positions pass through CoordinateConverter before they reach a marker or the camera, and
 * getBounds converts the phone's position back. Lifecycle calls go to both the MapView and the
 * location manager, and several methods use aMap or mapController directly, so they rely on
 * onCreate having run.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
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
import app.map.overlay4.AmapOverlay;
import app.map.overlay4.LatLngShapeData;
import app.state.ShapeType;
import galbevan.AiFollowOverlay;
import galbevan.CircleRouteOverlay;
import galbevan.GalbeVanMapController;
import galbevan.MapLocationManager;
import geo.CoordinateConverter;
import map.model.MapPoint;

/**
 * Drives an AMap (Gaode) map through the AbstractMapController calls: the x8p twin of
 * MicrosoftMapView. The view and all overlays are created in onCreate, so the other calls must
 * follow it.
 */
public class ComplexMapController extends AbstractMapController {

    private MapView mapView;
    private AMap aMap;
    /**
     * One manager shared by the three overlays through their constructors; it holds the home,
     * handpiece and phone markers that the getters below read.
     */
    private MapLocationManager mapController;
    private AiFollowOverlay pointTool;
    private AmapOverlay overlayDrawer;
    private CircleRouteOverlay polygonTool;
    private GalbeVanMapController lineTool;
    /**
     * Set at the end of onCreate and never reset; getZoom and isFollowing report nothing until it
     * is true.
     */
    private boolean mapLoaded;
    /**
     * Null until setMapView; while null, handleTap places only the home marker and draws no range
     * circle.
     */
    private FirmwareProvider aiMode;
    /**
     * Optional; updateScale does nothing while it is null.
     */
    private FimiGMapScaleView scaleView;

    public ComplexMapController(Context context) {
        super(context);
    }

    /**
     * Puts the home marker at the point. In the point-to-point and line modes it also draws a
     * range circle of radius 1000.0 around that point.
     */
    private void handleTap(LatLng latLng) {
        if (mapController != null) {
            mapController.showHomeMarker(latLng);
        }
        if (aiMode != null) {
            switch (aiMode.getFirmware()) {
                case AI_POINT_TO_POINT:
                    // The radius goes to the overlay unchanged; these two cases use pointTool and
                    // lineTool, which exist only after onCreate.
                    pointTool.drawCircle(latLng.latitude, latLng.longitude, 1000.0);
                    break;
                case AI_LINE:
                    lineTool.drawCircle(latLng.latitude, latLng.longitude, 1000.0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setMapView(FirmwareProvider firmwareProvider) {
        // The stored provider is read again on each handleTap, so a later firmware change picks
        // the other circle without another call.
        this.aiMode = firmwareProvider;
    }

    /** 1 gives the road map, every other value the satellite map. */
    @Override
    public void setMode(int type) {
        // Example: setMode(2) and setMode(4) both give the plain satellite map, since any value
        // but 1 lands here.
        aMap.setMapType(type == 1 ? AMap.MAP_TYPE_NORMAL : AMap.MAP_TYPE_SATELLITE);
    }

    @Override
    public void resetBearing() {
        // changeBearing keeps target, zoom and tilt and only turns the map back to north.
        aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
    }

    /** Moves the camera to the aircraft, converted to map coordinates, at zoom 17. */
    @Override
    public void setMarker(FlightState droneState, boolean follow) {
        // The position is read from the aircraft held by DroneHub, not from droneState.
        FLatLng latLng = CoordinateConverter.convert(DroneHub.getInstance().getAircraft().getLatitude(),
                DroneHub.getInstance().getAircraft().getLongitude());
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), 17));
        // Called after each camera move so the scale bar matches the new zoom and latitude.
        updateScale();
    }

    /** Hands the listener the map view as it is drawn now. */
    @Override
    public void setData(SnapshotListener callback) {
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out (0 by 0)
        // gives a 1 by 1 bitmap instead of an exception; the listener is called at once on this
        // thread.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()),
                Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    @Override
    public GalbeVanMapController getLineView() {
        return this.lineTool;
    }

    @Override
    public AiFollowOverlay getRouteView() {
        return this.pointTool;
    }

    @Override
    public CircleRouteOverlay getPointView() {
        return this.polygonTool;
    }

    /** Only the two stored preference values change the map type. */
    @Override
    public void setMapMode(int type) {
        // Any other value leaves the current map type as it is.
        if (type == PrefKeys.defaultCount) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else if (type == PrefKeys.defaultLevel) {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }
    }

    @Override
    public View getMapView() {
        return this.mapView;
    }

    /**
     * Shape 2 (candy) passes its centre and eight corners, circles their no-fly and height-limit
     * radii, irregular zones their vertices. Zones reported before onCreate are dropped.
     */
    @Override
    public void drawNoFlyZone(AckNoFlyNormal params, ShapeType type) {
        // overlayDrawer is created in onCreate, so this null check is what drops the early zones.
        if (overlayDrawer == null) {
            return;
        }
        LatLngShapeData data = new LatLngShapeData();
        // The centre is set for every shape; for circles it is the only point drawCircle uses.
        data.setVertex1(toLatLng(params.getCenter()));
        if (params.getPolygonShape() == 2) {
            data.setVertex2(toLatLng(params.getA1()));
            data.setVertex3(toLatLng(params.getA2()));
            data.setVertex4(toLatLng(params.getC1()));
            data.setVertex5(toLatLng(params.getC2()));
            data.setVertex6(toLatLng(params.getB1()));
            data.setVertex7(toLatLng(params.getB2()));
            data.setVertex8(toLatLng(params.getD1()));
            data.setVertex9(toLatLng(params.getD2()));
        }
        data.setRadius(params.getNoflyRadius());
        // The height-limit radius rides in the zIndex slot and comes back out as the third
        // argument of drawCircle.
        data.setZIndex(params.getHeightLimitRadius());
        if (params.getPolygonShape() == 3) {
            // Reads the first getNumEdges entries, so the points list must hold at least that
            // many.
            for (int i = 0; i < params.getNumEdges(); i++) {
                data.getPoints().add(toLatLng(params.getPoints().get(i)));
            }
        }
        data.setStyle(type);
        // The drawing is chosen by type, not by getPolygonShape.
        if (type == ShapeType.CANDY) {
            // Traced through the setters, the ring is centre, D1, B1, C1, A1, A2, C2, B2, D2.
            LatLng[] vertices = {data.getVertex1(), data.getVertex8(), data.getVertex6(), data.getVertex4(),
                    data.getVertex2(), data.getVertex3(), data.getVertex5(), data.getVertex7(), data.getVertex9()};
            overlayDrawer.drawRegion(vertices);
        } else if (type == ShapeType.CIRCLE) {
            overlayDrawer.drawCircle(data.getVertex1(), data.getRadius(), data.getZIndex(), params.isForbidden());
        } else if (type == ShapeType.IRREGULAR) {
            List<LatLng> list = data.getPoints();
            // With zero edges this passes an empty array.
            overlayDrawer.drawPolygon(list.toArray(new LatLng[0]), params.isForbidden());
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
        // Converted once so the handpiece marker and the follow line get the same map point.
        LatLng latLng = toMap(lat, lng);
        if (mapController != null) {
            mapController.showHandpieceMarker(latLng);
        }
        // The follow target's line tracks the aircraft only in flight mode 4.
        if (DroneHub.getInstance().getAircraft().getFlightMode() == 4) {
            pointTool.setLineEnd(latLng);
        }
        if (lineTool != null) {
            lineTool.updateFirstSegment();
        }
    }

    @Override
    public void zoomTo(double lat, double lng, int iconRes) {
        if (mapController != null) {
            LatLng latLng = toMap(lat, lng);
            // The converted point is split into latitude and longitude because this manager call
            // takes them separately.
            mapController.showMarkerAtResource(latLng.latitude, latLng.longitude, iconRes);
        }
    }

    @Override
    public void panTo(double latitude, double longitude) {
    }

    @Override
    public void locatePhone() {
        if (mapController != null) {
            mapController.moveToLocationMarker();
        }
    }

    @Override
    public void setZoomLevel(float angle) {
        // The angle turns the handpiece marker; the camera zoom is not touched.
        mapController.rotateHandpieceMarker(angle);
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
        // Also 0 when mapController is null.
        return mapLoaded && mapController != null ? mapController.getAccuracy() : 0;
    }

    @Override
    public MapPoint getCenterPoint() {
        MapPoint point = new MapPoint();
        // Without a home position the MapPoint comes back with its coordinates left as
        // constructed.
        LatLng home = mapController.getHomePosition();
        if (home != null) {
            point.latitude = home.latitude;
            point.longitude = home.longitude;
        }
        return point;
    }

    @Override
    public double[] getCenter() {
        // Null before onCreate; otherwise whatever array the manager gives for the handpiece.
        return mapController != null ? mapController.getHandpieceCoordinates() : null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        mapView = new MapView(context);
        mapView.onCreate(bundle);
        // This MapView hands back its map straight away, so everything below is built in this same
        // call.
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        mapController = new MapLocationManager(context, aMap);
        // The base class's interactive flag reaches the manager before setUpMap runs.
        mapController.setCenterOnFirstFix(interactive);
        mapController.setUpMap();
        pointTool = new AiFollowOverlay(context, aMap, mapController);
        polygonTool = new CircleRouteOverlay(context, aMap, mapController);
        lineTool = new GalbeVanMapController(context, aMap, mapController);
        overlayDrawer = new AmapOverlay(aMap);
        // Set before the callback so a listener that asks isMapReady already sees true.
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
        // Called with no null check, so onDestroy must follow onCreate.
        mapController.destroy();
    }

    private void updateScale() {
        if (scaleView != null) {
            CameraPosition position = aMap.getCameraPosition();
            // Both zoom and latitude are needed because ground distance per pixel changes with
            // latitude as well as zoom.
            scaleView.updateScale(position.zoom, position.target.latitude);
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        // Paired with resume in onResume; both need the manager that onCreate made.
        mapController.pause();
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        mapController.resume();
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
        // Filled only when there is a fix; otherwise the method returns null, not this zeroed
        // array.
        double[] temp = new double[2];
        LatLng phone = mapController.getLocationPosition();
        if (phone != null) {
            // toFLatLng undoes the map conversion, so the result is in the same coordinates that
            // moveTo receives.
            FLatLng fLatLng = CoordinateConverter.toFLatLng(phone.latitude, phone.longitude);
            temp[0] = fLatLng.latitude;
            temp[1] = fLatLng.longitude;
        }
        return phone != null ? temp : null;
    }

    @Override
    public boolean isFollowing() {
        // True only after loading and while the manager reports a home position, such as after
        // handleTap or setAnchor.
        return mapLoaded && mapController != null && mapController.getHomePosition() != null;
    }

    @Override
    public boolean isMapReady() {
        return mapLoaded;
    }

    @Override
    public void lockMap() {
        if (mapController != null) {
            // Centres the camera on the handpiece marker that moveTo keeps up to date.
            mapController.moveCameraToHandpiece();
        }
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toMap(latitude, longitude), 17));
        updateScale();
    }

    /** Centres on the aircraft's home point at zoom 17. */
    @Override
    public void unlockMap() {
        // The home point from the aircraft is in drone coordinates and goes through toMap like
        // every other drone position.
        HomeLocation homeLocation = DroneHub.getInstance().getAircraft().getRemoteInfo();
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                toMap(homeLocation.getLatitude(), homeLocation.getLongitude()), 17));
        updateScale();
    }

    @Override
    public void reload() {
        FLatLng latLng = CoordinateConverter.convert(DroneHub.getInstance().getAircraft().getLatitude(),
                DroneHub.getInstance().getAircraft().getLongitude());
        // Zoom 15.5 shows a wider area than the zoom 17 used by the other camera moves.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), 15.5f));
        updateScale();
    }

    @Override
    public void setRotation(float value) {
        mapController.rotateLocationMarker(value);
    }

    /** This uses the same path as a tap: home marker plus an optional range circle. */
    @Override
    public void setAnchor(double latitude, double longitude) {
        // The anchor comes in drone coordinates, so it is converted before it is handled like a
        // tap.
        handleTap(toMap(latitude, longitude));
    }

    @Override
    public void setScaleView(FimiGMapScaleView scaleView) {
        this.scaleView = scaleView;
        // Updates at once so a newly attached scale bar matches the current camera.
        updateScale();
    }

    @Override
    public void addTrackPoint(double latitude, double longitude) {
        if (mapController != null) {
            // Converted like the other drone positions so the track lines up with the aircraft
            // marker.
            mapController.addTrackPoint(toMap(latitude, longitude));
        }
    }
}
