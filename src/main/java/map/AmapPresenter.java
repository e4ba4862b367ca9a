/*
 * Runs the MapInteractionView calls on an AMap MapView. onCreate builds the view, the location
 * controller and the line, zone and circle overlays, and later calls hand work to these or move
 * the AMap camera directly. Each camera move is followed by updateScale, so an attached scale view
 * keeps up with zoom and centre changes. Drone, home and track positions are converted into the
 * map's frame before they reach the controller, and the phone fix is converted back in
 * getPersonLocation.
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
import com.amap.api.maps.model.VisibleRegion;
import com.briritor.app.x8p.map.view.google.FimiGMapScaleView;
import com.briritor.x8sdk.entity.FLatLng;

import java.util.List;

import app.ack.AckNoFlyNormal;
import app.control.PrefKeys;
import app.map.overlay2.MapInteractionView;
import app.map.overlay2.MapPolylineOverlay;
import app.map.overlay4.AmapCircleOverlay;
import app.map.overlay4.AmapOverlay;
import app.map.overlay4.LatLngShapeData;
import app.state.ShapeType;
import app.sydaria.GalbeVanManager;
import app.sydaria.MapLocationController;
import app.ui.panel.SnapshotListener;
import geo.CoordinateConverter;
import map.model.MapPoint;

/**
 * The x8d map on AMap (Gaode): phone location, drone and home markers, the waypoint route and
 * the no-fly zones. The map view and every overlay are made in onCreate, so the other calls must
 * follow it.
 */
public class AmapPresenter extends MapInteractionView {

    private MapView mapView;
    private AMap aMap;
    /**
     * Owns the phone, drone and home markers, the flown track and the phone location client; the
     * line overlay also uses it.
     */
    private MapLocationController locationController;
    private GalbeVanManager lineOverlay;
    /**
     * Stays null until onCreate, and drawNoFlyZone does nothing while it is null.
     */
    private AmapOverlay zoneOverlay;
    private FimiGMapScaleView scaleView;
    /**
     * Stays null until setSnapshotListener is called, and refresh does nothing while it is null.
     */
    private SnapshotListener snapshotListener;
    /**
     * Set at the end of onCreate and never cleared.
     */
    private boolean loaded;

    public AmapPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mapView = new MapView(context);
        // The MapView gets its onCreate before getMap, as AMap's MapView lifecycle expects.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Rotation gestures are on only for an interactive map.
        aMap.getUiSettings().setRotateGesturesEnabled(interactive);
        locationController = new MapLocationController(context, aMap);
        locationController.setAutoCenter(true);
        // The controller has to exist first, because the line overlay is built on it.
        lineOverlay = new GalbeVanManager(context, aMap, locationController);
        zoneOverlay = new AmapOverlay(aMap);
        aiOverlay = new AmapCircleOverlay(context, aMap);
        // Set last, so isMapReady turns true only after every overlay exists.
        loaded = true;
    }

    /**
     * Starts the phone location once the view is on screen and tells the listener the map is
     * there.
     */
    @Override
    public void onMapReady() {
        locationController.setUpMap();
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
        locationController.resumeMap();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        locationController.pauseMap();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        locationController.releaseLocationClient();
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
        if (zoneOverlay == null) {
            return;
        }
        LatLngShapeData data = new LatLngShapeData();
        data.setVertex1(toLatLng(zone.getCenter()));
        // The eight corners are read only for polygon shape 2; for other shapes they are never
        // filled from the zone.
        if (zone.getPolygonShape() == 2) {
            data.setVertex2(toLatLng(zone.getA1()));
            data.setVertex3(toLatLng(zone.getA2()));
            data.setVertex4(toLatLng(zone.getC1()));
            data.setVertex5(toLatLng(zone.getC2()));
            data.setVertex6(toLatLng(zone.getB1()));
            data.setVertex7(toLatLng(zone.getB2()));
            data.setVertex8(toLatLng(zone.getD1()));
            data.setVertex9(toLatLng(zone.getD2()));
        }
        data.setRadius(zone.getNoflyRadius());
        // The z-index field carries the height-limit radius, which drawCircle gets next to the
        // no-fly radius.
        data.setZIndex(zone.getHeightLimitRadius());
        if (zone.getPolygonShape() == 3) {
            // The first getNumEdges points are copied; for example, numEdges 5 gives a five-vertex
            // polygon.
            for (int i = 0; i < zone.getNumEdges(); i++) {
                data.getPoints().add(toLatLng(zone.getPoints().get(i)));
            }
        }
        data.setStyle(shape);
        // The drawing branch follows the shape argument, not getPolygonShape.
        if (shape == ShapeType.CANDY) {
            // drawRegion receives the centre first, then D1, B1, C1, A1, A2, C2, B2 and D2.
            LatLng[] vertices = {data.getVertex1(), data.getVertex8(), data.getVertex6(), data.getVertex4(),
                    data.getVertex2(), data.getVertex3(), data.getVertex5(), data.getVertex7(), data.getVertex9()};
            zoneOverlay.drawRegion(vertices);
        } else if (shape == ShapeType.CIRCLE) {
            zoneOverlay.drawCircle(data.getVertex1(), data.getRadius(), data.getZIndex(), zone.isForbidden());
        } else if (shape == ShapeType.IRREGULAR) {
            List<LatLng> list = data.getPoints();
            // An empty point list becomes a zero-length array.
            zoneOverlay.drawPolygon(list.toArray(new LatLng[0]), zone.isForbidden());
        }
    }

    /** The zones come in the map's frame already (AckNoFlyNormal converts them). */
    private static LatLng toLatLng(FLatLng point) {
        return new LatLng(point.latitude, point.longitude);
    }

    @Override
    public void setViewMode(int viewMode) {
        setMapType(viewMode);
    }

    /**
     * 1 is the road map; 2 and 4 (satellite with labels) are AMap's satellite map, which carries
     * its labels.
     */
    @Override
    public void setMapType(int type) {
        // Any value other than 1 gives the satellite map, so 2, 4 and anything else end up the
        // same.
        aMap.setMapType(type == 1 ? AMap.MAP_TYPE_NORMAL : AMap.MAP_TYPE_SATELLITE);
    }

    /** The stored style: defaultCount is the road map, defaultLevel the satellite map. */
    @Override
    public void setMapStyle(int style) {
        // Any other value leaves the map type unchanged.
        if (style == PrefKeys.defaultCount) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else if (style == PrefKeys.defaultLevel) {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }
    }

    @Override
    public void setSnapshotListener(SnapshotListener snapshotListener) {
        this.snapshotListener = snapshotListener;
    }

    /** Hands the listener the map view as it is drawn now. */
    @Override
    public void refresh() {
        // Skipped until the view is laid out, because Bitmap.createBitmap rejects a zero width or
        // height.
        if (snapshotListener != null && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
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
        // Does everything clearOverlays does and also removes the polylines.
        clearOverlays();
        lineOverlay.clearPolylines();
    }

    @Override
    public void reset() {
        // Turns the bearing back to north and drops the flown track.
        showCompass();
        locationController.clearTrack();
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        moveCameraTo(latitude, longitude);
    }

    /** Turns the phone marker to the phone's heading. */
    @Override
    public void setRotation(float bearing) {
        locationController.rotateLocationMarker(bearing);
    }

    /** AMap is shown flat here; the tilt stays as it is. */
    @Override
    public void setTilt(double delta, double animateTime) {
    }

    @Override
    public void attachScaleView(FimiGMapScaleView scaleView) {
        this.scaleView = scaleView;
        updateScale();
    }

    private void updateScale() {
        if (scaleView != null) {
            CameraPosition position = aMap.getCameraPosition();
            // The scale needs the latitude as well as the zoom, because the ground distance per
            // pixel changes with latitude.
            scaleView.updateScale(position.zoom, position.target.latitude);
        }
    }

    /** Keeps the zoom. */
    @Override
    public void moveCameraTo(double latitude, double longitude) {
        // The current zoom is read before the move, so the view re-centres at the same level.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), getZoom()));
        updateScale();
    }

    @Override
    public void animateCamera(double latitude, double longitude, int zoomLevel) {
        // Jumps straight to the given level, with no animation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel));
        updateScale();
    }

    @Override
    public void panTo(double latitude, double longitude) {
        moveCameraTo(latitude, longitude);
    }

    @Override
    public void zoomIn() {
        // Adds one level to the current zoom, for example 15.0 to 16.0.
        setZoom(getZoom() + 1);
    }

    @Override
    public void zoomOut() {
        setZoom(getZoom() - 1);
    }

    @Override
    public void setZoom(float zoomLevel) {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        updateScale();
    }

    @Override
    public float getZoom() {
        return aMap.getCameraPosition().zoom;
    }

    @Override
    public MapPolylineOverlay getLineOverlay() {
        return lineOverlay;
    }

    @Override
    public MapPoint getCenter() {
        // The camera target is returned in the map's frame without conversion, unlike
        // getPersonLocation.
        LatLng target = aMap.getCameraPosition().target;
        MapPoint point = new MapPoint();
        point.latitude = target.latitude;
        point.longitude = target.longitude;
        return point;
    }

    @Override
    public double[] getCenterArray() {
        LatLng target = aMap.getCameraPosition().target;
        return new double[]{target.latitude, target.longitude};
    }

    /** The visible corners: top-left latitude and longitude, then bottom-right. */
    @Override
    public double[] getBounds() {
        VisibleRegion region = aMap.getProjection().getVisibleRegion();
        // farLeft and nearRight are the top-left and bottom-right corners while the bearing is 0.
        return new double[]{region.farLeft.latitude, region.farLeft.longitude,
                region.nearRight.latitude, region.nearRight.longitude};
    }

    @Override
    public boolean isMapReady() {
        return loaded;
    }

    @Override
    public boolean isLoaded() {
        // Turns true only after onCreate and a first phone fix; isMapReady needs only onCreate.
        return loaded && locationController.getLocationPosition() != null;
    }

    @Override
    public void moveToPhone() {
        locationController.moveCameraToLocation();
    }

    @Override
    public void moveToDrone() {
        locationController.centerOnHandpiece();
    }

    @Override
    public void moveToHome() {
        LatLng home = locationController.getHomePosition();
        // Home stays null until addHomeMarker has run, and the camera does not move then.
        if (home != null) {
            moveCameraTo(home.latitude, home.longitude);
        }
    }

    @Override
    public void addDroneMarker(double latitude, double longitude, int iconRes) {
        // The drone's WGS-84 position is converted into the map's frame so that it lines up with
        // the AMap tiles.
        FLatLng position = CoordinateConverter.convert(latitude, longitude);
        locationController.placeHandpieceMarker(position.latitude, position.longitude, iconRes);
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
        aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
    }

    @Override
    public float getAccuracy() {
        return locationController.getAccuracy();
    }

    @Override
    public double[] getPersonLocation() {
        // The AMap fix is in the map's frame; the drone takes WGS-84.
        LatLng phone = locationController.getLocationPosition();
        // Null until the location client has a fix.
        if (phone == null) {
            return null;
        }
        FLatLng wgs = CoordinateConverter.toFLatLng(phone.latitude, phone.longitude);
        return new double[]{wgs.latitude, wgs.longitude};
    }

    @Override
    public void setAngle(float heading) {
        // Does the same as setRotation: it turns the phone marker.
        locationController.rotateLocationMarker(heading);
    }

    @Override
    public void addTrackPoint(double latitude, double longitude) {
        // Each track point is converted the same way as the drone marker, so the track lies under
        // it.
        FLatLng position = CoordinateConverter.convert(latitude, longitude);
        locationController.addTrackPoint(new LatLng(position.latitude, position.longitude));
    }
}
