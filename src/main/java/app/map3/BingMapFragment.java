/*
 * Shows a drone's flight on a vector Bing map inside a fragment. onCreate loads the preferences,
 * and onCreateView then builds the map view, so initMap can store the chosen style. Drone, home
 * and route updates convert the drone position with CoordinateConverter, then move or create icons
 * and redraw a dashed route on the view's element layer. While autoCenter is set, the camera is
 * centered once. No-fly-zone playback records become circle, sector or polygon overlays through a
 * PolygonOverlay bound to the same view. The road or aerial style is kept under the DroneMapType
 * preference, and toggleMapType flips it.
 */
package app.map3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8p.R;
import com.briritor.x8sdk.entity.FLatLng;
import com.microsoft.maps.CopyrightDisplay;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapAnimationKind;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapIcon;
import com.microsoft.maps.MapImage;
import com.microsoft.maps.MapPolyline;
import com.microsoft.maps.MapRenderMode;
import com.microsoft.maps.MapScene;
import com.microsoft.maps.MapStyleSheet;
import com.microsoft.maps.MapStyleSheets;
import com.microsoft.maps.MapView;

import app.base.BaseFragment;
import app.callbacks.UpdateListener;
import app.control.PrefKeys;
import app.control.DeviceState;
import app.map.shape.PolygonOverlay;
import app.map.shape.PositionData;
import app.map.shape.TerrainGeopath;
import app.map.shape.TerrainGeopoint;
import app.playback.HomeInfoPlayback;
import app.playback.NoFlyZonePlayback;
import app.playback.SportStatePlayback;

import app.state.ShapeType;

import geo.CoordinateConverter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * droneIcon, homeIcon and routePolyline are only created while mapView exists, and onDestroyView
 * clears them before mapView, so none of them outlives its view. The update methods therefore do
 * nothing visible between onDestroyView and the next onCreateView.
 */
public class BingMapFragment extends BaseFragment {
    private MapView mapView;
    private SharedPreferences prefs;
    /**
     * Set in onAttach from the host activity and dropped in onDestroy.
     */
    private UpdateListener callback;

    private MapIcon droneIcon;
    private MapIcon homeIcon;
    private MapElementLayer elementLayer;
    private MapPolyline routePolyline;
    private PolygonOverlay shapeDrawer;
    /**
     * While true, the next route update that has at least one waypoint moves the camera and clears
     * this flag. setAutoCenter(true) arms it again.
     */
    private boolean autoCenter = true;
    /**
     * Created lazily by getTrackPoints. It collects each distinct drone position from
     * updateDroneLocation and is handed whole to updateRoute, so the drawn line is the full
     * history rather than the latest step.
     */
    private volatile List<Geoposition> trackPoints;

    /**
     * Reads and writes prefs, so it can only run after onCreate. It builds a new MapView, layer
     * and shape drawer each time the fragment's view is created.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = new MapView(getContext(), MapRenderMode.VECTOR);
        mapView.setCredentialsKey("YOUR_BING_MAPS_KEY");
        mapView.onCreate(savedInstanceState);
        elementLayer = new MapElementLayer();
        // A single layer holds the drone icon, the home icon and the route, which is why
        // onDestroyView removes them from it.
        mapView.getLayers().add(elementLayer);
        mapView.getUserInterfaceOptions().setCompassButtonVisible(false);
        mapView.getUserInterfaceOptions().setStylePickerButtonVisible(false);
        mapView.getUserInterfaceOptions().setTiltButtonVisible(false);
        mapView.getUserInterfaceOptions().setUserLocationButtonVisible(false);
        mapView.getUserInterfaceOptions().setZoomButtonsVisible(false);
        mapView.getUserInterfaceOptions().setCopyrightDisplay(CopyrightDisplay.ALLOW_HIDING);
        // Mode defaultCount selects the light road style and defaultLevel the aerial one. Any
        // other mode keeps the view's default style, but the stored type still becomes 1.
        if (DeviceState.getInstance().getMode() == PrefKeys.defaultCount) {
            mapView.setMapStyleSheet(MapStyleSheets.roadLight());
        } else if (DeviceState.getInstance().getMode() == PrefKeys.defaultLevel) {
            mapView.setMapStyleSheet(MapStyleSheets.aerial());
        }
        // The stored type is set to match the style applied above (2 for aerial, otherwise 1), so
        // the next toggleMapType switches to the other style.
        prefs.edit().putInt("DroneMapType", DeviceState.getInstance().getMode() != PrefKeys.defaultCount
                && DeviceState.getInstance().getMode() == PrefKeys.defaultLevel ? 2 : 1).commit();
        // drawShape returns early until this exists. It is replaced on every view rebuild, so
        // zones drawn on an earlier view are not carried over.
        shapeDrawer = new PolygonOverlay(mapView);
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
        // onCreate always precedes onCreateView, so prefs is ready when initMap writes
        // DroneMapType.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutId returns 0 and nothing is inflated. The map view built by initMap is itself
        // the fragment's root view.
        initMap(savedInstanceState);
        return mapView;
    }

    @Override
    public void onDestroy() {
        if (callback != null) {
            callback = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Nulling each field after detaching it makes the next view's updates build fresh icons
        // and a fresh route on that view's own layer.
        if (homeIcon != null) {
            elementLayer.getElements().remove(homeIcon);
            homeIcon = null;
        }
        if (droneIcon != null) {
            elementLayer.getElements().remove(droneIcon);
            droneIcon = null;
        }
        if (routePolyline != null) {
            elementLayer.getElements().remove(routePolyline);
            routePolyline = null;
        }


        // The view is destroyed only after its elements are detached. The null check lets this run
        // even when no view was ever created.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Update drone map marker and cover route polyline
     */
    public void updateDroneTrack(Geoposition goalPos, List<Geoposition> waypoints) {
        // A null goal or list leaves icon and route untouched.
        if (goalPos == null || waypoints == null) {
            return;
        }

        // Only the goal is converted. The waypoint copies below keep their coordinates as passed.
        FLatLng fLatLng = CoordinateConverter.convert(goalPos.getLatitude(), goalPos.getLongitude());
        goalPos = new Geoposition(fLatLng.latitude, fLatLng.longitude, goalPos.getAltitude());

        // Copies every waypoint except the last one
        List<Geoposition> branchedWaypoints = new ArrayList<>();
        // With zero or one waypoint this copy is empty, and updateRoute then leaves autoCenter set
        // for a later update.
        for (int i = 0; i < waypoints.size() - 1; i++) {
            branchedWaypoints.add(i, waypoints.get(i));
        }

        // An existing icon is just moved. Otherwise addLocationIcon creates one, which returns
        // null when no map view exists, hence the second check.
        if (droneIcon != null) {
            droneIcon.setLocation(new TerrainGeopoint(goalPos));
        } else {
            droneIcon = addLocationIcon(goalPos);
        }
        if (droneIcon != null) {
            // Title example: a converted position of 22.5, 113.25 gives "(22.50000000,
            // 113.25000000)".
            String latString = formatCoord(goalPos.getLatitude());
            String lngString = formatCoord(goalPos.getLongitude());
            droneIcon.setTitle("(" + latString + ", " + lngString + ")");
        }
        updateRoute(branchedWaypoints);
    }

    /**
     * Stored 1 switches to aerial and stores 2; any other stored value switches to road light and
     * stores 1. The preference is written synchronously with commit even when no map view exists,
     * and the style is applied only to a live view.
     */
    public int toggleMapType() {
        MapStyleSheet styleSheet;
        if (prefs.getInt("DroneMapType", 1) == 1) {
            prefs.edit().putInt("DroneMapType", 2).commit();
            styleSheet = MapStyleSheets.aerial();
        } else {
            prefs.edit().putInt("DroneMapType", 1).commit();
            styleSheet = MapStyleSheets.roadLight();
        }
        if (mapView != null) {
            mapView.setMapStyleSheet(styleSheet);
        }
        return styleSheet == MapStyleSheets.roadLight() ? 1 : 2;
    }

    /**
     * Decodes the drone bitmap on each call and anchors it at its center, so the middle of the
     * image sits on the coordinate. Returns null without a map view; updateDroneTrack and
     * updateDroneLocation then retry on their next call.
     */
    private MapIcon addLocationIcon(Geoposition goalPos) {
        if (mapView == null) {
            return null;
        }
        MapIcon icon = new MapIcon();
        Bitmap droneBmp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_fly_handpiece_location);
        icon.setImage(new MapImage(droneBmp));
        icon.setLocation(new TerrainGeopoint(goalPos));
        icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
        elementLayer.getElements().add(icon);
        return icon;
    }

    /**
     * Builds a dashed route, 1 wide, in RGB (242, 188, 13) from the list wrapped in a
     * TerrainGeopath, and adds it to the shared layer. Returns null without a map view, leaving
     * routePolyline null so updateRoute tries again next time.
     */
    private MapPolyline createRoute(List<Geoposition> waypoints) {
        if (mapView == null) {
            return null;
        }
        MapPolyline polyline = new MapPolyline();
        polyline.setPath(new TerrainGeopath(waypoints));
        polyline.setStrokeDashed(true);
        polyline.setStrokeColor(Color.rgb(242, 188, 13));
        polyline.setStrokeWidth(1);
        elementLayer.getElements().add(polyline);
        return polyline;
    }

    /**
     * String.format with "%.8f" uses the default locale, so the decimal separator follows it.
     * Values are rounded to eight decimals, e.g. 1.123456789 becomes "1.12345679".
     */
    private synchronized String formatCoord(final double coord) {
        return String.format("%.8f", coord);
    }

    /**
     * Dereferences mapView without a check. Its only caller reaches it when droneIcon exists,
     * which holds only while mapView does.
     */
    private synchronized float getMapHeading() {
        return (float) mapView.getMapCamera().getHeading();
    }

    /**
     * The icon's rotation is the map heading minus the drone heading. With the map at 30 degrees
     * and the drone at 90, setRotation gets -60.
     */
    private void rotateDroneIcon(float headingDegrees) {
        if (droneIcon != null) {
            float mapHeading = getMapHeading();
            droneIcon.setRotation(mapHeading - headingDegrees);
        }
    }

    /**
     * Creates the polyline on first use and afterwards replaces its whole path, so callers must
     * pass the complete list each time.
     */
    private void updateRoute(List<Geoposition> waypoints) {
        if (waypoints == null) {
            return;
        }
        if (routePolyline == null) {
            routePolyline = createRoute(waypoints);
        } else {
            routePolyline.setPath(new TerrainGeopath(waypoints));
        }
        // Centering happens once per arming. The flag is cleared before the camera jumps without
        // animation to the first waypoint at zoom level 17. An empty list leaves the flag set.
        if (autoCenter && mapView != null && !waypoints.isEmpty()) {
            setAutoCenter(false);
            mapView.setScene(MapScene.createFromLocationAndZoomLevel(
                    new TerrainGeopoint(waypoints.get(0)), 17d),
                    MapAnimationKind.NONE);
        }
    }

    /**
     * Copies a playback zone into a new PositionData and draws it according to identifier. The
     * zone center is always set. Shape value 2 adds eight corner points, and value 3 with a
     * positive edge count adds the vertex list.
     */
    private void drawShape(NoFlyZonePlayback project, ShapeType identifier) {
        if (shapeDrawer == null) {
            return;
        }
        PositionData positionData = new PositionData();
        positionData.setPointA(new Geoposition(project.getNfzPoint().latitude,
                project.getNfzPoint().longitude));
        if (project.getPolygonShape() == 2) {
            positionData.setPointB(new Geoposition(project.getA1Point().latitude,
                    project.getA1Point().longitude));
            positionData.setPointC(new Geoposition(project.getA2Point().latitude,
                    project.getA2Point().longitude));

            positionData.setPointF(new Geoposition(project.getB1Point().latitude,
                    project.getB1Point().longitude));
            positionData.setPointG(new Geoposition(project.getB2Point().latitude,
                    project.getB2Point().longitude));

            positionData.setPointD(new Geoposition(project.getC1Point().latitude,
                    project.getC1Point().longitude));
            positionData.setPointE(new Geoposition(project.getC2Point().latitude,
                    project.getC2Point().longitude));

            positionData.setPointH(new Geoposition(project.getD1Point().latitude,
                    project.getD1Point().longitude));
            positionData.setPointI(new Geoposition(project.getD2Point().latitude,
                    project.getD2Point().longitude));
        }
        positionData.setIndex(project.getPolygonShape());
        positionData.setMode(project.getHeightLimit());
        positionData.setOffset(project.getHeightLimitRadius());
        positionData.setLevel(project.getNoflyRadius());
        // Cleared before vertices are copied. Shapes other than 3, or 3 with zero edges, leave the
        // list empty.
        positionData.getPoints().clear();
        if (project.getNumEdges() > 0 && project.getPolygonShape() == 3) {
            for (int m = 0; m < project.getNumEdges(); m++) {
                FLatLng fLatLng = project.getPoints().get(m);
                positionData.getPoints().add(new Geoposition(fLatLng.latitude
                        , fLatLng.longitude));
            }
        }

        positionData.setLinkedItem(identifier);
        Geoposition pointA = positionData.getPointA();
        Geoposition pointB = positionData.getPointB();
        Geoposition pointC = positionData.getPointC();
        Geoposition pointD = positionData.getPointD();
        Geoposition pointE = positionData.getPointE();

        Geoposition pointF = positionData.getPointF();
        Geoposition pointG = positionData.getPointG();
        Geoposition pointH = positionData.getPointH();
        Geoposition pointI = positionData.getPointI();
        // The sector array runs center, D1, B1, C1, A1, A2, C2, B2, D2. As set above, pointH holds
        // D1, pointF B1, pointD C1, pointB A1, pointC A2, pointE C2, pointG B2 and pointI D2.
        if (positionData.getLinkedItem() == ShapeType.CANDY) {
            Geoposition[] positions = new Geoposition[]{pointA, pointH, pointF, pointD,
                    pointB, pointC, pointE, pointG, pointI};
            shapeDrawer.addSector(positions);
        } else if (positionData.getLinkedItem() == ShapeType.CIRCLE) {
            // The circle gets the zone center, the no-fly radius stored as level, and the
            // height-limit radius stored as offset, plus the project's forbidden flag.
            shapeDrawer.addCircle(pointA
                    , positionData.getLevel(), positionData.getOffset(), project.isForbidden());
        } else if (positionData.getLinkedItem() == ShapeType.IRREGULAR) {
            // The vertex list is copied into an array of exactly its size. With no edges the array
            // is empty.
            List<Geoposition> geoPositions = positionData.getPoints();
            Geoposition[] positions = new Geoposition[geoPositions.size()];
            geoPositions.toArray(positions);
            shapeDrawer.addPolygon(positions, project.isForbidden());
        }
    }

    /**
     * Shape values 0 and 1 both draw a circle, 2 a sector and 3 a polygon. Any other value draws
     * nothing.
     */
    public void drawShapeForMode(NoFlyZonePlayback noflyPrj) {
        switch (noflyPrj.getPolygonShape()) {
            case 0:
            case 1:
                drawShape(noflyPrj, ShapeType.CIRCLE);
                break;
            case 2:
                drawShape(noflyPrj,ShapeType.CANDY);
                break;
            case 3:
                drawShape(noflyPrj,ShapeType.IRREGULAR);
                break;
        }
    }

    /**
     * Creates the list on first call and returns the same instance afterwards, so every caller
     * appends to and reads one shared track.
     */
    public List<Geoposition> getTrackPoints() {
        if (trackPoints == null) {
            trackPoints = new LinkedList<>();
        }
        return trackPoints;
    }

    /**
     * Converts the sample, with its height as altitude, and appends it unless an equal position is
     * already in the track. contains scans the whole list, so revisiting an earlier exact point
     * adds nothing.
     */
    public void updateDroneLocation(SportStatePlayback stateBeam) {
        FLatLng fLatLng = CoordinateConverter.convert(stateBeam.getLatitude()
                , stateBeam.getLongitude());
        Geoposition goalPos = new Geoposition(fLatLng.latitude, fLatLng.longitude
                , stateBeam.getHeight());
        List<Geoposition> tcts = getTrackPoints();
        if (!tcts.contains(goalPos)) {
            tcts.add(goalPos);
        }
        String latString = formatCoord(goalPos.getLatitude());
        String lngString = formatCoord(goalPos.getLongitude());
        // On the first sample the icon is only created. Rotation and the coordinate title are
        // applied from the next sample onward.
        if (droneIcon == null) {
            droneIcon = addLocationIcon(goalPos);
        } else {
            rotateDroneIcon(stateBeam.getHeadingDegrees());

            droneIcon.setLocation(new TerrainGeopoint(goalPos));
            droneIcon.setTitle("(" + latString + ", " + lngString + ")");
        }

        // The route is redrawn from the entire accumulated track, not only the newest point.
        updateRoute(tcts);
    }

    /**
     * Places the home icon at the converted position. The first call with a live map creates it,
     * and later calls only move it. Without a map view nothing happens, and a later call creates
     * the icon.
     */
    public void updateHomeLocation(HomeInfoPlayback homeInfoBeam) {
        FLatLng fLatLng = CoordinateConverter.convert(homeInfoBeam.getHomeLatitude()
                , homeInfoBeam.getHomeLongitude());
        Geoposition goalPos = new Geoposition(fLatLng.latitude, fLatLng.longitude
                , homeInfoBeam.getHeight());
        if (homeIcon == null) {
            if(mapView != null){
                homeIcon = new MapIcon();
                Bitmap houseBmp = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.home_point);
                homeIcon.setImage(new MapImage(houseBmp));
                homeIcon.setLocation(new TerrainGeopoint(goalPos));
                elementLayer.getElements().add(homeIcon);
            }

        } else {
            homeIcon.setLocation(new TerrainGeopoint(goalPos));
        }

    }

    /**
     * Passing true makes the next non-empty route update recenter the camera once.
     */
    public void setAutoCenter(boolean autoCenter) {
        this.autoCenter = autoCenter;
    }

}
