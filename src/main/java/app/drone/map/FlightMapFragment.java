package app.drone.map;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.briritor.app.x8d.R;
import com.briritor.x8sdk.entity.FLatLng;

import app.base.BaseFragment;
import app.control.PrefKeys;
import app.control.DeviceState;
import geo.CoordinateConverter;
import app.map.overlay4.AmapOverlay;
import app.map.overlay4.LatLngShapeData;
import app.ui.panel.MapTypeListener;
import app.playback.HomeInfoPlayback;
import app.playback.NoFlyZonePlayback;
import app.playback.SportStatePlayback;
import app.state.ShapeType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A fragment that displays the flight map using AMap and keeps track of the
 * drone's position, draws its flight path, draws no-fly zones, and
 * handles map-type switching through a shared preference.
 */
public class FlightMapFragment extends BaseFragment implements AMap.InfoWindowAdapter {

    private TextureMapView mapView;
    private AMap aMap;
    private SharedPreferences prefs;
    private Marker homeMarker;
    private Marker aircraftMarker;
    private Marker targetMarker;
    private Bitmap.Config bitmapConfig;
    private AmapOverlay overlayDrawer;
    private Polyline pathLine;
    /**
     * Created lazily by getPathPoints and appended to by updateAircraftLocation.
     */
    private volatile List<LatLng> pathPoints;
    private MapTypeListener listener;
    private UiSettings uiSettings;
    /** One-shot flag: when true, the next path update re-centers the camera on the path. */
    private boolean followCamera = true;


    /**
     * The map is fetched and configured once per map view. Each call still rewrites the stored type and
     * replaces overlayDrawer. This needs prefs, so it must run after onCreate.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            // The initial map type follows the device mode, not the stored preference.
            aMap.setMapType((DeviceState.getInstance().getMode() == PrefKeys.defaultCount) ?
                    AMap.MAP_TYPE_NORMAL : AMap.MAP_TYPE_SATELLITE);
            uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            aMap.setInfoWindowAdapter(this);
        }

        // The stored map type is set to the map's current type on every init.
        prefs.edit().putInt("DroneMapType", aMap.getMapType()).commit();

        // addPointMarker reads this config, so it must be set before the first aircraft update.
        bitmapConfig = Bitmap.Config.ARGB_8888;
        // The overlay is bound to the current aMap. drawAreaShape does nothing while this is null.
        overlayDrawer = new AmapOverlay(aMap);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void initEvents() {
    }

    @Override
    public int getLayoutId() {
        // There is no layout resource, because onCreateView builds the map view itself.
        return 0;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Shows the marker title, which the update methods set to "lat，lon".
        View view = LayoutInflater.from(getActivity()).
                inflate(R.layout.x8d_play_back_inforwindow, null);


        TextView droneLocation = (TextView) view.findViewById(R.id.drone_location);

        droneLocation.setText(marker.getTitle());

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // No custom info-window content beyond getInfoWindow().
        return null;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MapTypeListener, or this cast throws
        // ClassCastException.
        listener = (MapTypeListener) activity;
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new TextureMapView(getActivity());
        // The map view must receive the saved state before initMap calls getMap.
        mapView.onCreate(savedInstanceState);
        aMap = null;
        homeMarker = null;
        aircraftMarker = null;
        targetMarker = null;
        pathLine = null;
        initMap();
        return mapView;
    }

    @Override
    public void onDestroy() {
        // Removed markers and the removed line are nulled, so a later update creates them anew.
        if (listener != null) {
            listener = null;
        }

        if (homeMarker != null) {
            homeMarker.remove();
            homeMarker = null;
        }

        if (aircraftMarker != null) {
            aircraftMarker.remove();
            aircraftMarker = null;
        }

        if (pathLine != null) {
            pathLine.remove();
            pathLine = null;
        }

        if (targetMarker != null) {
            targetMarker.remove();
            targetMarker = null;
        }

        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Toggles between normal and satellite map types and persists the choice.
     *
     * @return the newly selected map type (AMap.MAP_TYPE_NORMAL or AMap.MAP_TYPE_SATELLITE)
     */
    public int toggleMapType() {
        // Currently in normal mode: switch to satellite, persist, and update the map.
        int mapType = AMap.MAP_TYPE_NORMAL;
        // Any stored value other than normal counts as satellite, so the next toggle goes back to
        // normal.
        if (prefs.getInt("DroneMapType", AMap.MAP_TYPE_NORMAL) == AMap.MAP_TYPE_NORMAL) {
            mapType = AMap.MAP_TYPE_SATELLITE;
            prefs.edit().putInt("DroneMapType", mapType).commit();
        } else {
            // Otherwise switch back to normal map mode.
            prefs.edit().putInt("DroneMapType", AMap.MAP_TYPE_NORMAL).commit();
        }
        // The preference is written even when no map exists yet.
        if (aMap != null) {
            aMap.setMapType(mapType);
        }
        return mapType;
    }

    /**
     * Updates the drone's home position: if the home marker does not exist yet,
     * creates it; otherwise, moves it to the new location.
     */
    public void updateHomePoint(HomeInfoPlayback homePoint) {
        // Converted the same way as the aircraft position, so the home and aircraft markers share
        // one coordinate system.
        FLatLng fLatLng = CoordinateConverter.convert(homePoint.getHomeLatitude(), homePoint.getHomeLongitude());
        LatLng home = new LatLng(fLatLng.latitude, fLatLng.longitude);
        if (homeMarker == null) {
            // With no map yet nothing is created, and the next call tries again.
            if (aMap != null) {
                homeMarker = aMap.addMarker(new MarkerOptions().
                        icon(BitmapDescriptorFactory.fromResource(R.drawable.home_point)).
                        position(home));
            }
        } else {
            homeMarker.setPosition(home);
        }
    }

    /**
     * Builds shape data from the no-fly zone and draws it with the overlay in
     * the given style.
     */
    private void drawAreaShape(NoFlyZonePlayback zone, ShapeType type) {
        if (overlayDrawer == null) {
            return;
        }
        LatLngShapeData shape = new LatLngShapeData();
        shape.setVertex1(new LatLng(zone.getNfzPoint().latitude, zone.getNfzPoint().longitude));
        // Zone B points go into vertices 6–7 and C points into 4–5. The CANDY order below
        // therefore reads center, D1, B1, C1, A1, A2, C2, B2, D2 in zone terms.
        if (zone.getPolygonShape() == 2) {
            shape.setVertex2(new LatLng(zone.getA1Point().latitude, zone.getA1Point().longitude));
            shape.setVertex3(new LatLng(zone.getA2Point().latitude, zone.getA2Point().longitude));
            shape.setVertex6(new LatLng(zone.getB1Point().latitude, zone.getB1Point().longitude));
            shape.setVertex7(new LatLng(zone.getB2Point().latitude, zone.getB2Point().longitude));
            shape.setVertex4(new LatLng(zone.getC1Point().latitude, zone.getC1Point().longitude));
            shape.setVertex5(new LatLng(zone.getC2Point().latitude, zone.getC2Point().longitude));
            shape.setVertex8(new LatLng(zone.getD1Point().latitude, zone.getD1Point().longitude));
            shape.setVertex9(new LatLng(zone.getD2Point().latitude, zone.getD2Point().longitude));
        }
        shape.setVertexCount(zone.getPolygonShape());
        shape.setIndex(zone.getHeightLimit());
        // ZIndex here carries the zone's height-limit radius, and it is passed to drawCircle
        // below.
        shape.setZIndex(zone.getHeightLimitRadius());
        shape.setRadius(zone.getNoflyRadius());
        shape.getPoints().clear();
        // Points are copied only for shape 3. zone.getPoints() must hold at least getNumEdges()
        // entries. Otherwise IRREGULAR draws an empty array.
        if (zone.getNumEdges()>0&&zone.getPolygonShape() == 3){
            for (int i = 0; i <zone.getNumEdges(); i++) {
               FLatLng point= zone.getPoints().get(i);
                shape.getPoints().add(new LatLng(point.latitude, point.longitude));
            }
        }
        shape.setStyle(type);

        LatLng center = shape.getVertex1();
        LatLng a1 = shape.getVertex2();
        LatLng a2 = shape.getVertex3();
        LatLng b1 = shape.getVertex4();
        LatLng b2 = shape.getVertex5();
        LatLng c1 = shape.getVertex6();
        LatLng c2 = shape.getVertex7();
        LatLng d1 = shape.getVertex8();
        LatLng d2 = shape.getVertex9();
        if (shape.getStyle() == ShapeType.CANDY) {
            LatLng[] vertices = {center, d1, c1, b1, a1, a2, b2, c2, d2};
            overlayDrawer.drawRegion(vertices);
        } else if (shape.getStyle() == ShapeType.CIRCLE) {
            overlayDrawer.drawCircle(center, shape.getRadius(), shape.getZIndex(), zone.isForbidden());
        } else if (shape.getStyle() == ShapeType.IRREGULAR) {
            List<LatLng> list = shape.getPoints();
            LatLng[] vertices = new LatLng[list.size()];
            list.toArray(vertices);
            overlayDrawer.drawPolygon(vertices, zone.isForbidden());

        }

    }


    /**
     * Enables or disables automatic camera following of the path.
     * When enabled, the next path update re-centers the map on the first point of the path.
     */
    public void setFollowCamera(boolean follow) {
        this.followCamera = follow;
    }

    /**
     * Draws a flight-restriction (no-fly) area from zone using the configured shape
     * type; does nothing for unrecognized shape values.
     */
    public void drawShape(NoFlyZonePlayback zone) {
        // Shapes 0 and 1 are both drawn as circles. Any other value draws nothing.
        switch (zone.getPolygonShape()) {
            case 0:
            case 1:
                drawAreaShape(zone, ShapeType.CIRCLE);
                break;
            case 2:
                drawAreaShape(zone, ShapeType.CANDY);
                break;
            case 3:
                drawAreaShape(zone, ShapeType.IRREGULAR);
                break;
            default:
                break;
        }

    }

    /**
     * Returns the live list, not a copy.
     */
    public List<LatLng> getPathPoints() {
        if (pathPoints == null) {
            pathPoints = new LinkedList<LatLng>();
        }
        return pathPoints;
    }

    /**
     * A missing map or camera, or any exception, yields bearing 0, so the marker then uses the
     * heading alone.
     */
    private synchronized float getCameraBearing() {
        try {
            if (aMap != null) {
                CameraPosition cameraPosition = aMap.getCameraPosition();
                if (cameraPosition != null) {
                    return cameraPosition.bearing;
                }
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Rotates the aircraft marker from the reported heading, compensated by the
     * current map camera bearing.
     */
    private void rotateMarker(float headingDegrees) {
        if (aircraftMarker != null) {
            float bearing = getCameraBearing();
            // Example: heading 90 with camera bearing 30 gives a marker angle of -60.
            aircraftMarker.setRotateAngle(-headingDegrees + bearing);
        }

    }

    /**
     * Advances the flight path with the drone's latest sport state: creates or
     * moves the aircraft marker, updates the tracking point marker, and refreshes
     * the path polyline.
     */
    public void updateAircraftLocation(SportStatePlayback state) {
        FLatLng fLatLng = CoordinateConverter.convert(state.getLatitude(), state.getLongitude());
        LatLng mapLatLng = new LatLng(fLatLng.latitude, fLatLng.longitude);

        // Keep track of drone's flight path
        List<LatLng> points = getPathPoints();
        // Skips a point equal to any point already in the path, not just the last one. Each call
        // scans the whole list.
        if (!points.contains(mapLatLng)) { // 判断是否存在
            points.add(mapLatLng);
        }

        if (aircraftMarker == null) {
            // The first fix only places the marker. Rotation applies from the second update on.
            aircraftMarker = addAircraftMarker(mapLatLng);
            if (aircraftMarker != null) {
                // A centered anchor makes rotation turn the icon around its position.
                aircraftMarker.setAnchor(0.5f, 0.5f);
            }
        } else {
            // Rotate marker to the reported heading.
            rotateMarker(state.getHeadingDegrees());

            // update marker
            aircraftMarker.setPosition(mapLatLng);
        }
        String latitude = formatCoordinate(mapLatLng.latitude);
        String longitude = formatCoordinate(mapLatLng.longitude);

        // A new target marker gets no title. Title and info window appear from the next update on.
        if (targetMarker == null) {
            targetMarker = addPointMarker(mapLatLng);
        } else {
            targetMarker.setPosition(mapLatLng);
            // Example: "22.54321000，113.95000000", joined with a full-width comma.
            targetMarker.setTitle(latitude + "，" + longitude);
            targetMarker.showInfoWindow();

        }
        // Passes the live path, so the line shows every point collected so far.
        updatePolyline(points);
    }

    /**
     * Only latLng is converted, and the list points are used as given. All but the last list
     * element are copied. For example, 5 points give 4, and 0 or 1 points give an empty list.
     */
    public void updateTrack(LatLng latLng, List<LatLng> list_latlng) {
        if (latLng == null || list_latlng == null) {
            return;
        }
        FLatLng fLatLng = CoordinateConverter.convert(latLng.latitude, latLng.longitude);
        LatLng mapLatLng = new LatLng(fLatLng.latitude, fLatLng.longitude);

        List<LatLng> list = new ArrayList<>();
        for (int i = 0; i < list_latlng.size()-1; i++) {
            list.add(i, list_latlng.get(i));
        }

        if (aircraftMarker != null) {
            aircraftMarker.setPosition(mapLatLng);
        } else {
            aircraftMarker = addAircraftMarker(mapLatLng);
            if (aircraftMarker != null) {
                aircraftMarker.setAnchor(0.5f, 0.5f);
            }
        }
        if (aircraftMarker != null) {
            String latitude = formatCoordinate(mapLatLng.latitude);
            String longitude = formatCoordinate(mapLatLng.longitude);
            aircraftMarker.setTitle(latitude + "，" + longitude);
            aircraftMarker.showInfoWindow();
        }
        updatePolyline(list);
    }

    /**
     * Refreshes the flight-path polyline and re-centers the camera on the path
     * when camera following is enabled.
     */
    private void updatePolyline(List<LatLng> points) {
        if (points == null) {
            return;
        }
        if (pathLine == null) {
            pathLine = createPolyline(points);
        } else {
            pathLine.setPoints(points);
        }
        // One-shot flag. The camera jumps to the first point at zoom 17, and an empty list
        // leaves the flag set for a later update.
        if (followCamera && aMap != null && !points.isEmpty()) {
            // Consume the one-shot flag so subsequent updates do not recenter.
            setFollowCamera(false);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0),17));
        }
    }


    /**
     * Example: 22.5 becomes "22.50000000".
     */
    private synchronized String formatCoordinate(double value) {
        return String.format("%.8f", value);
    }



    private Marker addAircraftMarker(LatLng aircraftLatLng) {
        if (aMap == null) {
            return null;
        }
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_fly_handpiece_location)).position(aircraftLatLng);

        Marker marker = aMap.addMarker(options);
        return marker;
    }

    private Marker addPointMarker(LatLng point) {
        if (aMap == null) {
            return null;
        }
        // A new ARGB_8888 bitmap is transparent. An anchor y of 4.0 places the 20-pixel bitmap
        // about 80 pixels above the point, so its info window opens higher.
        Bitmap bmp = Bitmap.createBitmap(20, 20, bitmapConfig);
        return aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bmp))
                .position(point).anchor(0.5f, 4.0f));
    }

    /**
     * Creates a polyline for the given path points.
     *
     * @param points the points of the path line.
     */
    private Polyline createPolyline(List<LatLng> points) {
        // Without a map this returns null, and updatePolyline tries again on the next update.
        if (aMap == null) {
            return null;
        }
        PolylineOptions options = new PolylineOptions();
        options.addAll(points).color(Color.rgb(242, 188, 13)).setDottedLine(true);
        return aMap.addPolyline(options);
    }
}
