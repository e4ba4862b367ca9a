/*
 * Shows a drone's flight on a Google map hosted in a fragment. onCreateView builds the MapView and
 * requests the map asynchronously. Markers, route and zones can appear only once onMapReady has
 * stored the map and run initMap. Drone updates move a rotated drone marker, a blank info marker
 * whose window shows the coordinates via this class's adapter, and a dashed route over the
 * accumulated track, centering the camera once while autoCenter is set. No-fly-zone records become
 * circle, nine-point or polygon overlays through a MapShapeOverlay. The normal or satellite type
 * is kept in the DroneMapType preference and reported to the host.
 */
package app.map3;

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

import com.briritor.app.x8p.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.base.BaseFragment;
import app.callbacks.UpdateListener;
import app.map.overlay4.MapShapeOverlay;
import app.map.overlay4.ZoneShape;
import app.playback.HomeInfoPlayback;
import app.playback.NoFlyZonePlayback;
import app.playback.SportStatePlayback;

import app.state.ShapeType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The marker and route methods check googleMap or the marker they need. Calls made before
 * onMapReady or after onDestroyView therefore add nothing.
 */
public class GoogleMapFragment extends BaseFragment implements OnMapReadyCallback,
        GoogleMap.InfoWindowAdapter {
    private UpdateListener callback;

    private MapView mapView;
    protected GoogleMap googleMap;
    private Marker homeMarker;
    private Marker droneMarker;
    private Polyline routePolyline;
    private Circle outerCircle;
    private Circle innerCircle;
    private MapShapeOverlay shapeDrawer;
    private SharedPreferences prefs;
    /**
     * Assigned in initMap and read by addInfoMarker, which only proceeds when googleMap is set,
     * and googleMap is set just before initMap runs.
     */
    private Bitmap.Config bitmapConfig;
    /**
     * While true, the next route update with a live map moves the camera and clears this flag.
     * setAutoCenter(true) arms it again.
     */
    private boolean autoCenter = true;
    /**
     * Created lazily by getTrackPoints and filled by updateDroneLocation. The whole list is passed
     * to updateRoute, so the line shows the full history.
     */
    private volatile List<LatLng> trackPoints;
    /**
     * Carries the coordinate info window above the drone. It is created on the first sample and
     * re-shown by updateDroneLocation and by map clicks.
     */
    private Marker infoMarker;
    private List<Circle> circles = new CopyOnWriteArrayList<>();
    /**
     * The route pattern starts with a 20-pixel gap, then a 20-pixel dash, repeating along the
     * line.
     */
    private final static PatternItem dashItem = new Dash(20);
    private final static PatternItem gapItem = new Gap(20);
    private final static List<PatternItem> dashPattern = Arrays.asList(gapItem, dashItem);

    /**
     * Resets the map to the normal type on every setup and stores that type, so the first
     * toggleMapType afterwards switches to satellite. The host learns the current type through
     * callback.update.
     */
    private void initMap() {
        prefs.edit().putInt("DroneMapType", GoogleMap.MAP_TYPE_NORMAL).apply();
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        bitmapConfig = Bitmap.Config.ARGB_8888;
        if (callback != null) {
            callback.update(googleMap.getMapType());
        }

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        googleMap.setTrafficEnabled(false);
        googleMap.setIndoorEnabled(false);
        // A map click closes an open info window, so the coordinate window is shown again on each
        // tap.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (infoMarker != null) {
                    infoMarker.showInfoWindow();
                }
            }
        });

        // This fragment supplies the info window view itself. The shape drawer needs the live map,
        // so drawShape returns early until this point has run.
        googleMap.setInfoWindowAdapter(GoogleMapFragment.this);
        shapeDrawer = new MapShapeOverlay(googleMap);
    }

    @Override
    protected void initData() {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement UpdateListener, or this cast throws ClassCastException
        // during attach.
        callback = (UpdateListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ready before onCreateView, so initMap and toggleMapType can use it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view is the fragment's root. getMapAsync returns at once, and onMapReady
        // supplies the map later, so googleMap stays null until then.
        mapView = new MapView(requireActivity());
        mapView.onCreate(savedInstanceState);
        mapView.setEnabled(true);
        mapView.setClickable(true);
        mapView.getMapAsync(this);
        return mapView;
    }

    @Override
    public void onDestroy() {
        // Drops the host reference and removes any circles still on the map before the fragment is
        // destroyed.
        if (callback != null) {
            callback = null;
        }
        if (outerCircle != null) {
            outerCircle.remove();
            outerCircle = null;
        }
        if (innerCircle != null) {
            innerCircle.remove();
            innerCircle = null;
        }
        circles.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The map view is destroyed together with the fragment's view, and the references to its
        // markers and lines are dropped so a recreated map gets new ones.
        super.onDestroyView();
        if (mapView != null) {
            mapView.onDestroy();
        }
        googleMap = null;
        homeMarker = null;
        droneMarker = null;
        infoMarker = null;
        routePolyline = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            this.googleMap = googleMap;
            initMap();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Update drone map marker and cover route polyline
     */
    public void updateDroneTrack(LatLng goalPos, List<LatLng> waypoints) {
        // A null goal or list changes nothing. This path puts the coordinate title on the drone
        // marker itself and opens its window. The window view comes from getInfoWindow, which
        // reads that title.
        if (goalPos == null || waypoints == null) {
            return;
        }
        if (droneMarker != null) {
            droneMarker.setPosition(goalPos);
        } else {
            droneMarker = addDroneMarker(goalPos);
            // Centering the anchor at 0.5/0.5 keeps the image's middle on the position, and marker
            // rotation turns around that anchor.
            if (droneMarker != null) {
                droneMarker.setAnchor(0.5f, 0.5f);
            }
        }
        if (droneMarker != null) {
            String latString = formatCoord(goalPos.latitude);
            String lngString = formatCoord(goalPos.longitude);
            // The title uses a full-width comma. For example, 22.5 and 113.25 give
            // "22.50000000，113.25000000".
            droneMarker.setTitle(latString + "，" + lngString);
            droneMarker.showInfoWindow();
        }
        updateRoute(waypoints);
    }

    /**
     * A negative heading is first shifted into 0 to 360, then the map bearing is subtracted. A
     * heading of -90 becomes 270, and with a bearing of 45 the marker is rotated 225. No-op
     * without a drone marker.
     */
    public void updateDroneRotation(float headingDegrees) {
        if (droneMarker != null) {
            float beardingDegrees = getMapBearing();

            float rotation = headingDegrees < 0 ? 360 + headingDegrees : headingDegrees;
            droneMarker.setRotation(rotation - beardingDegrees);
        }
    }

    /**
     * Stored 1, the normal type, switches to satellite; any other stored value switches to normal.
     * The preference is written asynchronously with apply even without a map. Returns 1 for normal
     * and 2 for satellite.
     */
    public int toggleMapType() {
        int styleSheet;
        if (prefs.getInt("DroneMapType", GoogleMap.MAP_TYPE_NORMAL) == 1) {
            prefs.edit().putInt("DroneMapType", GoogleMap.MAP_TYPE_SATELLITE).apply();
            styleSheet = GoogleMap.MAP_TYPE_SATELLITE;
        } else {
            prefs.edit().putInt("DroneMapType", GoogleMap.MAP_TYPE_NORMAL).apply();
            styleSheet = GoogleMap.MAP_TYPE_NORMAL;
        }
        if (googleMap != null) {
            googleMap.setMapType(styleSheet);
        }
        return styleSheet == GoogleMap.MAP_TYPE_NORMAL ? 1 : 2;
    }

    /**
     * Creates the polyline on the first call and afterwards replaces its points with the whole
     * list. If no map exists yet, routePolyline stays null and the next call tries again.
     */
    public void updateRoute(List<LatLng> waypoints) {
        if (waypoints == null) {
            return;
        }

        if (routePolyline == null) {
            routePolyline = addRoutePolyline(waypoints);
        } else {
            routePolyline.setPoints(waypoints);
        }
        // Centers once per arming. The flag is cleared, then the camera jumps without animation to
        // the first waypoint at zoom 18.
        if (autoCenter && googleMap != null) {
            setAutoCenter(false);
            googleMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(waypoints.get(0), 18));
        }
    }

    /**
     * Returns null without a map, so callers keep droneMarker null and retry on their next update.
     */
    private Marker addDroneMarker(LatLng droneLocation) {
        if (googleMap == null) {
            return null;
        }
        return googleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_fly_handpiece_location))
                .position(droneLocation)
        );
    }

    // Blank marker that carries the info window above the drone position
    private Marker addInfoMarker(LatLng droneLocation) {
        if (googleMap == null) {
            return null;
        }
        // A new ARGB_8888 bitmap is fully transparent, so only the info window shows. A vertical
        // anchor of 4 puts the position four icon heights below the image's top. The 20-pixel
        // image therefore sits 60 to 80 pixels above the drone, with its window above that.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, bitmapConfig);
        return googleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(droneLocation)
                .anchor(0.5f, 4f)
        );
    }

    /**
     * Falls back to 0 when there is no map, no camera position, or the read throws. The marker
     * then rotates by the drone heading alone.
     */
    private synchronized float getMapBearing() {
        try {
            if (googleMap != null) {
                CameraPosition position = googleMap.getCameraPosition();
                if (position != null) {
                    return position.bearing;
                }
            }
        } catch (Exception e) {
            return 0f;
        }
        return 0f;
    }

    /**
     * Builds a 3-pixel line in RGB (242, 188, 13) through all waypoints, dashed with dashPattern.
     * Returns null without a map.
     */
    private Polyline addRoutePolyline(List<LatLng> waypoints) {
        if (googleMap == null) {
            return null;
        }
        PolylineOptions options = new PolylineOptions()
                .addAll(waypoints)
                .color(Color.rgb(242, 188, 13))
                .width(3f);
        options.pattern(dashPattern);

        return googleMap.addPolyline(options);
    }

    /**
     * String.format with "%.8f" uses the default locale, so the decimal separator follows it.
     * Values are rounded to eight decimals.
     */
    private synchronized String formatCoord(final double coord) {
        return String.format("%.8f", coord);
    }

    /**
     * Copies a playback zone into a new ZoneShape and draws it according to identifier. The center
     * is always set. Shape value 2 sets eight corner points, and value 3 with a positive edge
     * count copies the vertices.
     */
    private void drawShape(NoFlyZonePlayback project, ShapeType identifier) {
        if (shapeDrawer == null) {
            return;
        }
        // The builder is filled anew from the project passed on each call.
        ZoneShape shapeBuilder = new ZoneShape();
        shapeBuilder.setFirstPoint(new LatLng(project.getNfzPoint().latitude,
                project.getNfzPoint().longitude));
        // Cleared before any vertices are added. Shapes other than 3, or 3 with zero edges, leave
        // it empty.
        shapeBuilder.getPoints().clear();
        if (project.getPolygonShape() == 2) {
            shapeBuilder.setSecondPoint(new LatLng(project.getA1Point().latitude,
                    project.getA1Point().longitude));
            shapeBuilder.setThirdPoint(new LatLng(project.getA2Point().latitude,
                    project.getA2Point().longitude));

            shapeBuilder.setSixthPoint(new LatLng(project.getB1Point().latitude,
                    project.getB1Point().longitude));
            shapeBuilder.setSeventhPoint(new LatLng(project.getB2Point().latitude,
                    project.getB2Point().longitude));

            shapeBuilder.setFourthPoint(new LatLng(project.getC1Point().latitude,
                    project.getC1Point().longitude));
            shapeBuilder.setFifthPoint(new LatLng(project.getC2Point().latitude,
                    project.getC2Point().longitude));

            shapeBuilder.setEighthPoint(new LatLng(project.getD1Point().latitude,
                    project.getD1Point().longitude));
            shapeBuilder.setNinthPoint(new LatLng(project.getD2Point().latitude,
                    project.getD2Point().longitude));
        } else if (project.getPolygonShape() == 0) {
            shapeBuilder.setRadius(project.getNoflyRadius());
        } else if (project.getNumEdges() > 0 && project.getPolygonShape() == 3) {
            for (int m = 0; m < project.getNumEdges(); m++) {
                LatLng latLng = new LatLng(project.getPoints().get(m).latitude
                        , project.getPoints().get(m).longitude);

                shapeBuilder.getPoints().add(new LatLng(latLng.latitude
                        , latLng.longitude));
            }
        }

        shapeBuilder.setSequence(project.getPolygonShape());
        // setFillAlpha receives the height limit and setZIndex the height-limit radius. The circle
        // branch reads getZIndex back as its third argument.
        shapeBuilder.setFillAlpha(project.getHeightLimit());
        shapeBuilder.setZIndex(project.getHeightLimitRadius());
        shapeBuilder.setRadius(project.getNoflyRadius());
        shapeBuilder.setOverlayStyle(identifier);
        LatLng pointA = shapeBuilder.getFirstPoint();
        LatLng pointB = shapeBuilder.getSecondPoint();
        LatLng pointC = shapeBuilder.getThirdPoint();
        LatLng pointD = shapeBuilder.getFourthPoint();
        LatLng pointE = shapeBuilder.getFifthPoint();

        LatLng pointF = shapeBuilder.getSixthPoint();
        LatLng pointG = shapeBuilder.getSeventhPoint();
        LatLng pointH = shapeBuilder.getEighthPoint();
        LatLng pointI = shapeBuilder.getNinthPoint();
        // The array runs center, D1, B1, C1, A1, A2, C2, B2, D2. The eighth point holds D1, the
        // sixth B1, the fourth C1, the second A1, the third A2, the fifth C2, the seventh B2 and
        // the ninth D2.
        if (shapeBuilder.getOverlayStyle() == ShapeType.CANDY) {
            LatLng[] positions = new LatLng[]{pointA, pointH, pointF, pointD,
                    pointB, pointC, pointE, pointG, pointI};
            shapeDrawer.addHexagonGrid(positions);
        } else if (shapeBuilder.getOverlayStyle() == ShapeType.CIRCLE) {
            // Draws around the zone center with the no-fly radius and the height-limit radius,
            // plus the forbidden flag.
            shapeDrawer.addCircleOverlay(pointA
                    , shapeBuilder.getRadius(), shapeBuilder.getZIndex(), project.isForbidden());
        } else if (shapeBuilder.getOverlayStyle() == ShapeType.IRREGULAR) {
            // Copied into an array of exactly the list's size. With zero edges an empty array is
            // passed.
            List<LatLng> geoPositions = shapeBuilder.getPoints();
            LatLng[] positions = new LatLng[geoPositions.size()];
            geoPositions.toArray(positions);
            shapeDrawer.addPolygonOverlay(positions, project.isForbidden());
        }
    }

    /**
     * Shape values 0 and 1 both draw a circle, 2 the nine-point shape and 3 a polygon. Any other
     * value draws nothing.
     */
    public void drawShapeForMode(NoFlyZonePlayback project) {
        switch (project.getPolygonShape()) {
            case 0:
            case 1:
                drawShape(project, ShapeType.CIRCLE);
                break;
            case 2:
                drawShape(project, ShapeType.CANDY);
                break;
            case 3:
                drawShape(project, ShapeType.IRREGULAR);
                break;
        }
    }

    /**
     * Creates the list on first call and returns the same instance afterwards, so all updates
     * share one track.
     */
    public List<LatLng> getTrackPoints() {
        if (trackPoints == null) {
            trackPoints = new LinkedList<>();
        }
        return trackPoints;
    }

    /**
     * Uses the sample's coordinates as they are, without altitude. The point is appended only if
     * no equal LatLng is already in the track, and contains scans the whole list.
     */
    public void updateDroneLocation(SportStatePlayback stateBeam) {
        LatLng goalPos = new LatLng(stateBeam.getLatitude(), stateBeam.getLongitude());
        List<LatLng> tcts = getTrackPoints();
        if (!tcts.contains(goalPos)) {
            tcts.add(goalPos);
        }
        // The first sample only creates and anchors the marker. Rotation is applied from the next
        // sample on.
        if (droneMarker == null) {
            droneMarker = addDroneMarker(goalPos);
            if (droneMarker != null) {
                droneMarker.setAnchor(0.5f, 0.5f);
            }
        } else {
            updateDroneRotation(stateBeam.getHeadingDegrees());
            droneMarker.setPosition(goalPos);
        }
        String droneLatLng = formatCoord(goalPos.latitude) + "，" + formatCoord(goalPos.longitude);
        // The first sample creates the info marker without a title. From the next sample on, it
        // gets the coordinate text, follows the drone and reopens its window.
        if (infoMarker == null) {
            infoMarker = addInfoMarker(goalPos);
        } else {
            infoMarker.setTitle(droneLatLng);
            infoMarker.setPosition(goalPos);
            infoMarker.showInfoWindow();
        }
        // The route is redrawn from the whole accumulated track.
        updateRoute(tcts);
    }

    /**
     * The first call with a live map adds the home marker, and later calls only move it. Without a
     * map nothing happens, and a later call adds it.
     */
    public void updateHomeLocation(HomeInfoPlayback homeInfoBeam) {
        LatLng goalPos = new LatLng(homeInfoBeam.getHomeLatitude(), homeInfoBeam.getHomeLongitude());
        if (homeMarker == null) {
            if (googleMap != null) {
                homeMarker = googleMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_point))
                        .position(goalPos));
            }
        } else {
            homeMarker.setPosition(goalPos);
        }
    }

    /**
     * Passing true makes the next route update with a live map recenter the camera once.
     */
    public void setAutoCenter(boolean autoCenter) {
        this.autoCenter = autoCenter;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.x8s21_play_back_inforwindow, null);
        TextView textView = v.findViewById(R.id.drone_location);
        textView.setText(marker.getTitle());
        return v;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
