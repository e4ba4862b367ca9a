package app.map.overlay3;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.FLatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.ui.panel.CameraViewCallback;

import java.util.ArrayList;
import java.util.List;

import app.ack.FlyPointData;
import app.ack.PointInfo;

import app.core2.DroneHub;
import app.geo.GoogleGeoUtils;
import app.format.UnitFormatter;
import app.map.marker.MarkerBitmapFactory;
import app.map.overlay2.MapPolylineOverlay;
import app.map.overlay2.MapOverlayStyle;
import map.model.MapPoint;
import geo.CoordinateConverter;

/**
 * The three listener roles take effect only once bindListeners runs through refreshStyle.
 * onMapClick forwards to onMapTap, onMarkerClick drives the single selection, and the drag
 * callbacks move interest points and re-aim the waypoints linked to them.
 */
public class RouteMapOverlay extends MapPolylineOverlay implements GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMarkerDragListener {


    /**
     * Waypoint markers in route order. Each tag is a MapPoint, and after a renumber its 1-based
     * index equals its position plus one, which the curve slot arithmetic relies on.
     */
    private List<Marker> markers;//全部的轨迹点

    /**
     * One MapPoint per waypoint, in the same order as markers. isFull and getPointCount count this
     * list, and getCoordinates hands it out directly rather than as a copy.
     */
    private List<MapPoint> points;

    /**
     * Interest point pins. Their MapPoint index is 1-based by list position, and waypoints refer
     * to them by object reference through interestPoint, not by index.
     */
    private List<Marker> fixedMarkers;
    /**
     * Small arrow markers drawn along legs, two per leg. onMarkerClick ignores clicks on these,
     * and removal code removes them by object so that index shifts during removal do not skip
     * entries.
     */
    private List<Marker> curveMarkers;

    private GoogleMap map;
    private Context context;
    /**
     * Created lazily by updateCircle and removed and nulled by clearAll.
     */
    private Circle circle;//圆形区域
    private MarkerBitmapFactory iconFactory;
    /**
     * isFull compares the waypoint count with this value by equality. setCanAddPoint is told
     * whether the interest point count is still below it.
     */
    private final int maxPoints = 99;
    /**
     * The one selected marker, either a waypoint or an interest point, or null when nothing is
     * selected. onMarkerClick toggles it, and removeFromPoints, removeSelected, clearFixed and
     * clearAll reset it to null.
     */
    private Marker selectedMarker = null;
    /**
     * Set to false only between addPoint or addInterestPointAt and the onMarkerClick they issue.
     */
    private boolean selectionFromMap = true;
    /**
     * Set by setRouteData. addPoint, createMarkerFor, removeFromPoints and onMarkerClick call it
     * without a null check, so it must be set before any of them run.
     */
    private CameraViewCallback listener;

    /**
     * The 0-based waypoint that setRunningPoint last marked as reached, or -1 for none. The value
     * -1 makes the next setRunningPoint restyle all earlier waypoints first, and it also lets
     * updateFirstLine move the first leg.
     */
    private int selectedIndex = -1;

    /**
     * Supplies the handpiece and home positions that the distance rules and the first polyline leg
     * use.
     */
    private MapLocationTracker dataSource;





    /**
     * 地图点击统一方法
     */
    public void onMapTap(LatLng point) {
        // When map clicks are disabled the tap is dropped silently, with no toast.
        if (!isMapClickEnabled()) {
            return;
        }
        // The tap position is used as given; addWaypointAt is the path that converts coordinates
        // first.
        addPointFromTap(point);
    }


    /**
     * 添加点
     */
    private void addPointFromTap(LatLng point) {
        // With 99 waypoints already stored, a toast explains the limit and nothing is added.
        if (isFull()) {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
            return;
        }
        // With a handpiece position, both the home radius rule and the spacing rule apply, each
        // with its own toast. Without one, only the spacing rule applies, and a rejected tap fails
        // silently.
        if (dataSource.getHandpiecePosition() != null) {
            LatLng last = dataSource.getHandpiecePosition();
            //这个是定点距离离home点1000内 在此之外无法添加点
            boolean isFar = (float) GoogleGeoUtils.distance(point, dataSource.getHomePosition()).getMeters() <= 1000;
            if (isFar) {
                //自由添加点
                if (isFarFromOthers(point)) {
                    // The distance from the handpiece position becomes the point's stored
                    // distance. Passing the handpiece position as last makes redrawPolyline start
                    // the first leg there.
                    float distance = (float) GoogleGeoUtils.distance(point, last).getMeters();
                    addPoint(point, distance, dataSource.getHandpiecePosition(), true, -1f, -1f);
                } else {
                    // The message is formatted with the 10 m spacing limit that isFarFromOthers
                    // enforces.
                    X8ToastUtil.showToast(context, String.format(context.getString(R.string.x8_ai_fly_lines_point_magin), UnitFormatter.formatHeight(10.0f, 0, true)), Toast.LENGTH_SHORT);
                }
            } else {
                X8ToastUtil.showToast(context, String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), UnitFormatter.formatHeight(1000.0f, 0, true)), Toast.LENGTH_SHORT);

            }

        } else {
            if (isFarFromOthers(point)) {
                // Without a handpiece fix, the stored distance is a fixed 100, and null makes the
                // first polyline leg hold only the first waypoint.
                addPoint(point, 100, null, true, -1f, -1f);
            }
        }
    }


    /**
     * 添加点位
     */
    public void addPointWithHeading(LatLng point, float altitude, float heading) {
        // This follows the same checks as addPointFromTap, but when the handpiece position is null
        // nothing is added and no toast is shown.
        if (isFull()) {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
            return;
        }
        if (dataSource.getHandpiecePosition() != null) {
            LatLng last = dataSource.getHandpiecePosition();

            boolean isFar = (float) GoogleGeoUtils.distance(point, dataSource.getHomePosition()).getMeters() <= 1000;
            if (isFar) {
                //距离其他点信息判断
                if (isFarFromOthers(point)) {
                    float distance = (float) GoogleGeoUtils.distance(point, last).getMeters();
                    //添加自定义方向角点
                    addPoint(point, distance, dataSource.getHandpiecePosition(), false, heading, altitude);
                } else {
                    X8ToastUtil.showToast(context, String.format(context.getString(R.string.x8_ai_fly_lines_point_magin), UnitFormatter.formatHeight(10.0f, 0, true)), Toast.LENGTH_SHORT);
                }
            } else {
                X8ToastUtil.showToast(context, String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), UnitFormatter.formatHeight(1000.0f, 0, true)), Toast.LENGTH_SHORT);

            }
        }
    }

    /**
     * 判断距离其他点是否合理
     */
    public boolean isFarFromOthers(LatLng point) {

        // With no waypoints yet, any position is accepted.
        if (points.size() < 1) {
            return true;
        } else {

            for (MapPoint lla : points) {
                // A position within 10 m of any stored waypoint, boundary included, is rejected.
                // For example, 9.8 m returns false. Interest points are not checked.
                if ((float) GoogleGeoUtils.distance(point, new LatLng(lla.latitude, lla.longitude)).getMeters() <= 10.0f) {
                    return false;
                }
            }

            return true;
        }

    }


    /**
     * Only the lists and the icon factory are set up here; the map listeners are attached later by
     * refreshStyle, through bindListeners.
     */
    public RouteMapOverlay(Context Context, GoogleMap map, MapLocationTracker tracker) {
        points = new ArrayList<MapPoint>();

        markers = new ArrayList<>();

        this.context = Context;
        this.map = map;
        this.dataSource = tracker;
        iconFactory = new MarkerBitmapFactory();

        fixedMarkers = new ArrayList<>();

        curveMarkers = new ArrayList<>();
    }

    /**
     * The setters replace any listeners already on the map. applyStyle, resetStyle and
     * clearClickListener each detach some or all of them again.
     */
    private void bindListeners() {
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMarkerDragListener(this);
    }


    /**
     * Rebuilds one polyline per waypoint, so googlePolylines.get(i) always ends at markers.get(i).
     * setRunningPoint relies on that index match to colour legs. The first leg starts at
     * userLocation, or holds a single point when that is null.
     */
    public void redrawPolyline(LatLng userLocation) {
        // Without a data source nothing is redrawn, and the old polylines stay on the map.
        if (dataSource == null)
            return;
        // Old lines are removed from the map before the list is cleared; clearing alone would
        // leave them drawn but untracked.
        if (googlePolylines != null) {
            for (Polyline ditu : googlePolylines) {
                ditu.remove();
            }
            googlePolylines.clear();
        }

        // Example: with user location U and markers m0, m1 and m2, the legs are [U,m0], [m0,m1]
        // and [m1,m2], so the list length equals the marker count.
        for (int i = 0; i < markers.size(); i++) {

            PolylineOptions polylineOptions = new PolylineOptions();
            if (i == 0) {

                if (userLocation != null) {
                    polylineOptions.add(userLocation);
                }
                polylineOptions.add(markers.get(i).getPosition());

            } else {
                polylineOptions.add(markers.get(i - 1).getPosition());
                polylineOptions.add(markers.get(i).getPosition());
            }
            // Every leg starts in defaultLineRes at z-index 3; setRunningPoint later swaps the
            // colours leg by leg.
            polylineOptions.color(context.getResources().getColor(defaultLineRes)).zIndex(3);
            polylineOptions.width(4.0f);
            Polyline polyline = map.addPolyline(polylineOptions);
            polyline.setPattern(MapOverlayStyle.patternItems);
            try {
                googlePolylines.add(polyline);
            } catch (Exception e) {
            }


        }

    }

    /**
     * All three marker kinds are removed from the map first, because clearAll only empties the
     * lists and never removes the markers themselves.
     */
    private void removeAllMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }

        for (Marker m : fixedMarkers) {
            m.remove();
        }

        for (Marker marker : curveMarkers) {
            marker.remove();
        }

        clearAll();

    }

    /**
     * 方向按钮操作轨迹点
     */
    private void moveSelection(boolean removeSelected, LatLng location) {
        // With removeSelected false, the last waypoint is deleted whatever is selected. With true,
        // the selected waypoint or interest point is deleted.
        if (!removeSelected) {
            //删除最后一个点位并选中新的最后一个点位
            if (markers.size() == 0) return;
            // The old selection's point is unflagged so it does not stay drawn as selected once
            // the selection moves.
            if (selectedMarker != null) {
                MapPoint lastPoint = (MapPoint) selectedMarker.getTag();
                lastPoint.selected = false;
            }
            // The last marker is made the selection because removeFromPoints always deletes
            // selectedMarker. removeCurve runs first, while the marker's index still locates its
            // incoming arrows.
            Marker last = markers.get(markers.size() - 1);
            selectedMarker = last;
            removeCurve(last);
            removeFromPoints(location);
            // removeFromPoints has already nulled selectedMarker, so this click selects the new
            // last waypoint rather than toggling it off.
            if (markers.size() > 0) {
                Marker marker = markers.get(markers.size() - 1);
                onMarkerClick(marker);
            }
        } else {
            // Nothing selected means nothing to delete.
            if (selectedMarker == null) return;
            MapPoint selectPoint = (MapPoint) selectedMarker.getTag();
            // interest point
            if (!selectPoint.isInterestPoint) {
                if (selectPoint.interestPoint != null) {
                    // The linked interest pin is un-highlighted before its waypoint disappears.
                    highlightRelated(selectPoint, false);
                }

                // The arrows are removed while the point's index still matches its curve slots;
                // removeFromPoints renumbers the indexes afterwards.
                removeSegmentFor(selectPoint);
                removeFromPoints(location);
                if (markers.size() > 0) {
                    Marker marker = markers.get(markers.size() - 1);
                    onMarkerClick(marker);
                }

                // For a yawMode 0 point, showLines rebuilds every arrow from scratch, because it
                // clears curveMarkers through stopAnimation first.
                if (selectPoint.yawMode == 0) {
                    showLines();
                }
            } else {
                // Deleting an interest point goes through removeSelected, which also unlinks the
                // waypoints that pointed at it.
                removeSelected();
            }
        }
    }


    @Override
    public void showStartMarker(MapPoint point) {
        // The marker is found by reference equality of its tag. Only the first match is refreshed,
        // and the waypoints or pin linked to it are highlighted.
        for (Marker marker : markers) {
            MapPoint tag = (MapPoint) marker.getTag();
            if (point == tag) {
                refreshMarker(marker, point, false);
                highlightRelated(point, true);
                break;
            }
        }
    }

    /**
     * 两点之间的添加曲线点
     */
    public void addCurveSegment(Marker currentMarker, Marker nextMarker, int index) {
        // The two arrows are inserted at index and index+1 rather than appended, so every later
        // leg shifts up by two and the two-per-leg layout holds. nextPoint is re-aimed along the
        // bearing from currentMarker, and both arrows take that same angle.
        MapPoint curPoint = (MapPoint) currentMarker.getTag();
        MapPoint nextPoint = (MapPoint) nextMarker.getTag();
        LatLng[] midPoints = bearingCalculator.interpolatePoints(currentMarker.getPosition(), nextMarker.getPosition(), 3);
        float heading = getBearing(curPoint, nextPoint);
        nextPoint.setAngle(heading);
        float[] bearings = new float[]{nextPoint.showAngle, nextPoint.showAngle};
        for (int i = 0; i < midPoints.length; i++) {
            MapPoint mapPoint = new MapPoint();
            mapPoint.selected = true;
            mapPoint.setAngle(bearings[i]);
            BitmapDescriptor icon = iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, mapPoint.showAngle, true);
            Marker marker = map.addMarker(new MarkerOptions().position(midPoints[i]).icon(icon).anchor(0.5f, 0.5f).draggable(false));
            marker.setTag(mapPoint);
            marker.setFlat(true);
            curveMarkers.add(index + i, marker);
        }
    }

    @Override
    public void setPolylineVisible(MapPoint point, boolean show) {
        // This only changes how related markers are highlighted; no polyline is shown or hidden.
        highlightRelated(point, show);
    }

    @Override
    public void clearPolylines() {
        // Only dragging of the interest pins is switched off; no polyline is touched.
        for (Marker marker : fixedMarkers) {
            marker.setDraggable(false);
        }
    }

    /**
     * 添加选中状态
     */
    @Override
    public void setRunningPoint(int currentLine, boolean animation) {
        // Reporting the same leg again changes nothing and sends no onPointReached callback.
        if (selectedIndex == currentLine) {
            return;
        }
        // The first call after a reset restyles every waypoint before currentLine as passed, and
        // their arrows as type 2. For example, currentLine 3 restyles waypoints 0 to 2, plus the
        // arrows of the legs ending at 1 and 2.
        if (selectedIndex == -1 && currentLine >= 0) {
            for (int i = 0; i < currentLine; i++) {
                // If currentLine runs past the marker list, the whole method returns here, so the
                // current waypoint and the polylines are not restyled.
                if (markers.size() <= i) {
                    return;
                }
                Marker marker = markers.get(i);
                MapPoint point = (MapPoint) marker.getTag();
                point.selected = false;
                applyMarkerStyle(marker, point, false, true);
                updateFixedFor(point, false);
            }

            for (int i = 1; i < currentLine; i++) {
                if (markers.size() <= i) {
                    return;
                }
                Marker m = markers.get(i);
                MapPoint p = (MapPoint) m.getTag();
                // yawMode 0 waypoints only have arrows on legs that end at a linked waypoint, as
                // showLines draws them, so the slot comes from indexOfCurve instead of i-1.
                if (p.yawMode == 0) {
                    if (curveMarkers.size() > 0 && p.interestPoint != null) {
                        // indexOfCurve gives the rank k of this leg among the linked legs, and
                        // that leg's arrows sit at slots k*2 and k*2+1.
                        int rsindex = indexOfCurve(p);
                        if (rsindex >= 0 && curveMarkers.size() > (rsindex * 2 + 1)) {
                            Marker mS = curveMarkers.get(rsindex * 2);
                            Marker mE = curveMarkers.get(rsindex * 2 + 1);
                            setSegmentIcons(mS, mE, p.showAngle, 2);
                        }
                    }
                } else {
                    // Other yaw modes draw arrows on every leg, so the leg ending at waypoint i
                    // owns slots (i-1)*2 and (i-1)*2+1.
                    if (curveMarkers.size() > ((i - 1) * 2 + 1)) {
                        Marker mS = curveMarkers.get((i - 1) * 2);
                        Marker mE = curveMarkers.get((i - 1) * 2 + 1);
                        setSegmentIcons(mS, mE, p.showAngle, 2);
                    }
                }

            }
        }
        // The previously reached waypoint drops back to the passed style, and its interest pin is
        // un-highlighted.
        if (selectedIndex >= 0) {
            Marker marker = markers.get(selectedIndex);
            MapPoint point = (MapPoint) marker.getTag();
            point.selected = false;
            applyMarkerStyle(marker, point, false, true);
            updateFixedFor(point, false);
        }
        // 设置当前选中
        if (currentLine >= markers.size()) {
            return;
        }
        Marker marker = markers.get(currentLine);
        MapPoint point = (MapPoint) marker.getTag();
        point.selected = true;
        // animation is passed as selectedNotNormal, so the action icon appears only when animation
        // is true and the stored isExecuteCurveProcess flag is false.
        refreshDragIcon(marker, point, animation);
        updateFixedFor(point, true);
        selectedIndex = currentLine;

        if (listener != null) {
            // The listener receives a 1-based waypoint number together with the action that
            // drawRoutes assigned.
            listener.onPointReached(currentLine + 1, point.action);
        }
        // googlePolylines.get(i) is the leg arriving at waypoint i. Example: with selectedIndex 2
        // and four legs, legs 0 and 1 take runLineRes, leg 2 takes runningLineRes and leg 3 takes
        // defaultLineRes. Each old line is removed and replaced with a recoloured copy.
        for (int i = 0; i < googlePolylines.size(); i++) {
            if (i == selectedIndex) {
                googlePolylines.get(i).remove();
                Polyline poline = googlePolylines.get(i);
                googlePolylines.set(i, copyPolyline(selectedIndex, poline, runningLineRes));
            } else if (i < selectedIndex) {
                googlePolylines.get(i).remove();
                Polyline poline = googlePolylines.get(i);
                googlePolylines.set(i, copyPolyline(selectedIndex, poline, runLineRes));
            } else {
                googlePolylines.get(i).remove();
                Polyline poline = googlePolylines.get(i);
                googlePolylines.set(i, copyPolyline(selectedIndex, poline, defaultLineRes));
            }
        }

        // For yawMode 0, the leg arriving at the current waypoint gets type 1 arrows when that
        // waypoint is linked, and the previous linked leg drops to type 2.
        if (point.yawMode == 0) {
            if (curveMarkers.size() > 0 && selectedIndex > 0) {
                if (point.interestPoint != null) {
                    int rsindex = indexOfCurve(point);
                    if (rsindex >= 0 && curveMarkers.size() > (rsindex * 2 + 1)) {
                        Marker mS = curveMarkers.get(rsindex * 2);
                        Marker mE = curveMarkers.get(rsindex * 2 + 1);
                        setSegmentIcons(mS, mE, point.showAngle, 1);
                    }
                }
                // selectedIndex - 1 > 0 skips waypoint 0, which has no incoming leg and so no
                // arrows.
                if (selectedIndex - 1 > 0) {
                    MapPoint lastPoint = (MapPoint) markers.get(selectedIndex - 1).getTag();
                    if (lastPoint.interestPoint != null) {
                        int rsindex = indexOfCurve(lastPoint);
                        if (rsindex >= 0 && curveMarkers.size() > (rsindex * 2 + 1)) {
                            Marker mS = curveMarkers.get(rsindex * 2);
                            Marker mE = curveMarkers.get(rsindex * 2 + 1);

                            setSegmentIcons(mS, mE, lastPoint.showAngle, 2);
                        }
                    }
                }
            }
        } else {
            // Other modes use fixed slots. Example: with selectedIndex 3, slots 4 and 5 become
            // type 1 and slots 2 and 3 type 2.
            if (curveMarkers.size() > 0 && selectedIndex > 0) {
                if (curveMarkers.size() > ((selectedIndex - 1) * 2 + 1)) {
                    Marker mS = curveMarkers.get((selectedIndex - 1) * 2);
                    Marker mE = curveMarkers.get((selectedIndex - 1) * 2 + 1);
                    setSegmentIcons(mS, mE, point.showAngle, 1);
                    // This holds only when selectedIndex is at least 2, that is, when a leg exists
                    // before the current one.
                    if ((selectedIndex - 1) * 2 > 0) {
                        Marker m = markers.get(selectedIndex - 1);
                        MapPoint p = (MapPoint) m.getTag();
                        if (curveMarkers.size() > (selectedIndex - 2) * 2 + 1) {
                            Marker mS1 = curveMarkers.get((selectedIndex - 2) * 2);
                            Marker mE1 = curveMarkers.get((selectedIndex - 2) * 2 + 1);
                            setSegmentIcons(mS1, mE1, p.showAngle, 2);
                        }

                    }
                }
            }
        }
    }

    /**
     * Converts the coordinates and resets selectedIndex, so the next setRunningPoint restyles
     * from scratch. Only heading reaches addPoint, as the heading angle.
     */
    @Override
    public void addWaypointAt(double latitude, double longitude, float altitude, float heading) {
        // The raw coordinates pass through CoordinateConverter, as the loaded points in
        // drawSegments and addFixedPoint do, before the distance rules are checked.
        FLatLng flatLng = CoordinateConverter.convert(latitude, longitude);
        LatLng location = new LatLng(flatLng.latitude, flatLng.longitude);
        selectedIndex = -1;
        addPointWithHeading(location, altitude, heading);
    }

    /**
     * Nothing is drawn here; existing waypoints only receive their actions. For example, a
     * waypoint with 1-based index 3 takes the action whose pointIndex is 2. The first match wins,
     * and a waypoint with no match keeps its previous action.
     */
    @Override
    public void drawRoutes(List<PointInfo> pointInfos) {
        //设置动作  绘制轨迹前  因为轨迹与动作的关系绑定
        // set current actions
        if (markers != null && markers.size() > 0) {
            for (Marker marker : markers) {
                MapPoint point = (MapPoint) marker.getTag();
                for (PointInfo action : pointInfos) {
                    // 减一 是因为之前在赋值是index多加了1 在此处该回来
                    if (point.index - 1 == action.pointIndex) {
                        point.action = action.getAction();
                        break;
                    }
                }
            }
        }

    }

    /**
     * 绘制轨迹点及轨迹 连接线 和兴趣点
     */
    @Override
    public void drawSegments(List<FlyPointData> allPoints, List<FlyPointData> interestPoints) {
        //有兴趣点走兴趣点
        if (interestPoints.size() > 0) {
            // Interest pins are created first so that fixedMarkers holds the parents the waypoint
            // loop below looks up.
            for (FlyPointData point : interestPoints) {
                addFixedPoint(point);
            }
        }
        for (FlyPointData point : allPoints) {
            MapPoint mapPoint = new MapPoint();
            mapPoint.yawMode = point.getYawMode();
            // indexOfPoint matches this waypoint's poi latitude, longitude and altitude against
            // the interest list. That position maps to fixedMarkers when those pins were the only
            // ones present, because addFixedPoint appends them in list order; the size check
            // guards the lookup.
            int findIndex = indexOfPoint(point, interestPoints);
            if (findIndex != -1 && findIndex < fixedMarkers.size()) {
                // have parent set parent
                Marker parent = fixedMarkers.get(findIndex);
                MapPoint parentPoint = (MapPoint) parent.getTag();
                mapPoint.interestPoint = parentPoint;
            }
            mapPoint.altitude = point.getAltitude();
            // The 1-based index continues after any markers already present, so appending to an
            // existing route keeps the numbering unbroken.
            mapPoint.index = markers.size() + 1;
            FLatLng flatLng = CoordinateConverter.convert(point.getLatitude(), point.getLongitude());
            LatLng location = new LatLng(flatLng.latitude, flatLng.longitude);
            mapPoint.longitude = location.longitude;
            mapPoint.latitude = location.latitude;
            mapPoint.setAngle(point.getAngle());
            BitmapDescriptor bitmapDescriptor;
            // 创建marker
            int id = point.getYawMode() == 0 ? R.drawable.x8_ai_line_point_no_angle1 : R.drawable.x8_ai_line_point_with_angle1;

            // 是否自由点追随，使用特殊的图标
            MapPoint parentMappoint = mapPoint.interestPoint;
            // A linked waypoint's icon also shows its parent's index, so the user can see which
            // pin it faces.
            if (parentMappoint != null) {
                bitmapDescriptor = iconFactory.createPioMarkerWithIndex(context, id, mapPoint.altitude, mapPoint.index, parentMappoint.index, mapPoint.showAngle, mapPoint.selected, false);
            } else {
                bitmapDescriptor = iconFactory.createNoPioMarker(context, id, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, false);
            }

            // The anchor matches the one updateMarkerIcon and applyMarkerStyle use for these
            // drawables, so restyling does not shift the icon.
            Marker marker = map.addMarker(new MarkerOptions().position(location).icon(bitmapDescriptor).anchor(0.5f, 0.64285713f).draggable(false));
            marker.setTag(mapPoint);
            marker.setFlat(true);
            markers.add(marker);
            // Loaded waypoints store a distance of 0, unlike tapped ones, which store their
            // distance from the handpiece.
            mapPoint.distance = 0f;
            points.add(mapPoint);
        }
        //画完点  开始画线
        if (allPoints.size() > 0) {
            // Legs are rebuilt only when something was added, with the first leg starting at the
            // handpiece position.
            LatLng userLocation = dataSource.getHandpiecePosition();
            redrawPolyline(userLocation);
        }
    }

    /**
     * 绘制轨迹点及轨迹 连接线 和兴趣点
     */
    @Override
    public void drawPolylinePair(List<MapPoint> allPoints, List<MapPoint> interestPoints) {
        // Interest points are renumbered 1, 2, 3 and so on in list order, overwriting any index
        // they carried, and their pins are made draggable.
        if (interestPoints.size() > 0) {
            int index = 0;
            for (MapPoint point : interestPoints) {
                index += 1;
                point.index = index;
                Marker parentMarker = createPointMarker(point);
                parentMarker.setTag(point);
                parentMarker.setDraggable(true);
                fixedMarkers.add(parentMarker);
            }
        }
        for (MapPoint point : allPoints) {
            // createMarkerFor reads the listener's view mode, and it may re-aim a linked point
            // toward its parent before the icon is built.
            Marker marker = createMarkerFor(point);
            if (point.interestPoint != null) {
                // syncParent copies the index of the interest entry at the same coordinates onto
                // this waypoint's parent object.
                syncParent(point, interestPoints);
            }
            marker.setTag(point);
            markers.add(marker);
            point.distance = 0f;
            points.add(point);
        }

        if (allPoints.size() > 0) {
            LatLng userLocation = dataSource.getHandpiecePosition();
            redrawPolyline(userLocation);
        }

    }

    @Override
    public void setRouteData(CameraViewCallback listener) {
        // The listener is replaced, not added to; only one callback receives the route events.
        this.listener = listener;
    }

    @Override
    public void resetPolylines() {

        // Clicking the selected marker again deselects it through onMarkerClick's toggle branch,
        // which also reports the change to the listener.
        if (selectedMarker != null) {
            onMarkerClick(selectedMarker);
        }
        // Resetting to -1 makes the next setRunningPoint restyle all earlier waypoints from
        // scratch.
        selectedIndex = -1;

    }

    @Override
    public void setInterestPoint(MapPoint parent, int index) {
        // Only position index is changed. An index outside points touches no waypoint, but the
        // listener below is still notified.
        for (int i = 0; i < points.size(); i++) {
            if (i != index) {
                continue;
            }
            MapPoint point = points.get(index);
            point.interestPoint = parent;
            boolean hasParent = false;
            if (parent != null) {
                hasParent = true;
                // The waypoint is turned to face its new parent. A null parent unlinks the
                // waypoint but keeps its previous angle.
                float heading = getBearing(point, parent);
                point.setAngle(heading);
            }
            Marker marker = markers.get(i);
            refreshMarker(marker, point, hasParent);
            break;
        }
        if (listener != null) {
            // Adding stays allowed while there are fewer than 99 interest pins.
            listener.setCanAddPoint(fixedMarkers.size() < maxPoints);
        }
    }

    @Override
    public void removeAllPoints() {
        // Nothing is removed here; when the selection is an interest point, its linked waypoints
        // are only highlighted again.
        if (selectedMarker != null && selectedMarker.getTag() != null) {
            MapPoint point = (MapPoint) selectedMarker.getTag();
            if (point.isInterestPoint) {
                highlightRelated(point, true);
            }
        }
    }

    @Override
    public void removePoint(MapPoint parent) {
        // index is 1-based, and the first waypoint has no incoming arrows, so nothing happens for
        // it.
        int index = parent.index;
        if (index - 1 == 0) {
            return;
        }
        // Example: waypoint 3 owns slots 2 and 3, the leg from waypoint 2.
        int curveIndex = (index - 2) * 2;
        if (curveMarkers.size() < (curveIndex + 1)) {
            return;
        }
        MapPoint ms = (MapPoint) curveMarkers.get(curveIndex).getTag();
        MapPoint me = (MapPoint) curveMarkers.get(curveIndex + 1).getTag();
        // markers.get(index - 2) is the previous waypoint, using 0-based positions.
        Marker parentMarker = markers.get(index - 2);
        MapPoint parentPoint = (MapPoint) parentMarker.getTag();
        // Both arrows are re-aimed to intermediate angles between the previous waypoint's heading
        // and this one's, using this point's rotation.
        float angles[] = bearingCalculator.trisectAngles(parentPoint.showAngle, parent.showAngle, parent.rotation);
        ms.selected = true;
        ms.setAngle(angles[0]);
        BitmapDescriptor startIcon = iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, ms.showAngle, true);
        curveMarkers.get(curveIndex).setIcon(startIcon);
        curveMarkers.get(curveIndex).setAnchor(0.5f, 0.5f);

        me.selected = true;
        me.setAngle(angles[1]);
        BitmapDescriptor endIcon = iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, me.showAngle, true);
        curveMarkers.get(curveIndex + 1).setIcon(endIcon);
        curveMarkers.get(curveIndex + 1).setAnchor(0.5f, 0.5f);
    }


    /**
     * A draggable interest pin is built from the poi fields of a loaded point. Its 1-based index
     * follows append order.
     */
    public void addFixedPoint(FlyPointData droneFlyLogPoint) {
        MapPoint mapPoint = new MapPoint();
        mapPoint.isInterestPoint = true;
        mapPoint.mapPoint = true;
        mapPoint.index = fixedMarkers.size() + 1;
        // The poi altitude is narrowed to float before the pin's label is built from it.
        mapPoint.altitude = (float) droneFlyLogPoint.getPoiAltitude();

        FLatLng flatLng = CoordinateConverter.convert(droneFlyLogPoint.getPoiLatitude(), droneFlyLogPoint.getPoiLongitude());
        mapPoint.latitude = flatLng.latitude;
        mapPoint.longitude = flatLng.longitude;

        Marker marker = createFixedMarker(new LatLng(mapPoint.latitude, mapPoint.longitude), mapPoint.altitude, mapPoint);
        marker.setTag(mapPoint);
        marker.setDraggable(true);
        fixedMarkers.add(marker);

    }

    /**
     * The anchor (0.5, 1) puts the bottom centre of the icon on the position. The icon always uses
     * the unselected drawable and shows the altitude and index.
     */
    public Marker createFixedMarker(LatLng position, float altitude, MapPoint point) {
        int id = R.drawable.x8_img_ai_line_inreterst_max1;
        BitmapDescriptor bitmapDescriptor = iconFactory.createHeightMarker(context, id, altitude, point.index);
        Marker marker = map.addMarker(new MarkerOptions().position(position).icon(bitmapDescriptor).anchor(0.5f, 1f).draggable(false));
        marker.setFlat(true);
        return marker;
    }

    /**
     * 创建marker 其中包含坐标 高度 序号
     */
    public Marker createPointMarker(MapPoint point) {
        // The selected drawable is chosen when point.selected is set. The anchor matches
        // refreshMarker's interest point branch, so later restyling does not move the pin.
        int id = point.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
        BitmapDescriptor bitmapDescriptor = iconFactory.createPioMarker(context, id, point.altitude, point.index, point.selected, false);
        Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(point.latitude, point.longitude)).icon(bitmapDescriptor).anchor(0.5f, 0.73802954f).draggable(false));
        marker.setFlat(true);
        return marker;
    }





    /**
     * The index is 1-based and equals the new list size. The first tapped waypoint takes the
     * aircraft altitude, any other the given height, but at least 30. Later tapped waypoints copy
     * the previous waypoint's altitude. The result is rounded, so 12.4 becomes 30 and a previous
     * 57.6 becomes 58.
     */
    public void addPoint(LatLng point, float distance, LatLng last, boolean isAutoHeading, float headingAngle, float height) {
        MapPoint mapPoint = new MapPoint();
        // The index is taken before the marker is appended, so the first point is 1.
        mapPoint.index = markers.size() + 1;
        // Tapped points start from the aircraft's current altitude, and headed points from the
        // given height.
        float altitude = isAutoHeading ? DroneHub.getInstance().getAircraft().getAltitude() : height;
        if (altitude < 30.0f) {
            altitude = 30.0f;
        }
        // Later tapped points copy the previous waypoint's altitude, replacing the value that was
        // raised to 30 above.
        if (isAutoHeading && markers.size() != 0) {
            Marker location = markers.get(markers.size() - 1);
            MapPoint locationPoint = (MapPoint) location.getTag();

            altitude = locationPoint.altitude;
        }

        // yawMode is taken from the listener's current view mode, which later decides the icon
        // kind and the arrow style.
        mapPoint.yawMode = listener.getViewMode();
        // Example: 12.4 raised to 30 stays 30, and a copied 57.6 becomes 58.
        altitude = Math.round(altitude);
        //构建marker
        Marker marker = createAddedMarker(isAutoHeading, point, mapPoint, altitude, headingAngle);

        mapPoint.longitude = point.longitude;
        mapPoint.latitude = point.latitude;
        mapPoint.altitude = altitude;

        //此处的tag是marker 对应的一些修饰
        marker.setTag(mapPoint);
        markers.add(marker);
        // The distance is kept only on the point; no later method here recomputes it.
        mapPoint.distance = distance;
        points.add(mapPoint);
        //重点 绘制连接线
        redrawPolyline(last);
        // The listener learns the new waypoint count only after the legs have been redrawn.
        listener.onPointCountChanged(markers.size());
        // The flag is cleared so that the onMarkerClick issued at the end of this method reports
        // the selection as coming from here; onMarkerClick sets it back to true.
        selectionFromMap = false;
        if (isAutoHeading) {
            //至少有两个点  在自定义角度下绘制曲线点
            if (markers.size() > 1 && listener.getViewMode() == 2) {
                int size = markers.size();
                Marker currentMarker = markers.get(size - 2);
                Marker nextMarker = markers.get(size - 1);
                // drawControlSegment re-aims the new point along the bearing from the previous
                // waypoint and appends two arrows, keeping the leg's slots at the end of
                // curveMarkers.
                drawControlSegment(currentMarker, nextMarker);
            }
        } else {
            //大于2点开始画曲线  点下一个点要看上一个点的视角
            if (markers.size() > 1) {
                int size = markers.size();
                Marker currentMarker = markers.get(size - 2);
                Marker nextMarker = markers.get(size - 1);
                // drawSegment appends arrows whose angles depend on the previous waypoint's
                // yawMode; it draws none when that mode is 0.
                drawSegment(currentMarker, nextMarker);
            }
        }
        //选中最新的点位
        onMarkerClick(marker);

    }
    /**
     * Tapped points get the no-angle icon with the lower anchor, and headed points get the angle
     * icon, centred. mapPoint.mapPoint records which path made the point, and refreshMarker and
     * applyMarkerStyle use it to choose icons later.
     */
    public Marker createAddedMarker(boolean isAutoHeading, LatLng point, MapPoint mapPoint, float altitude, float headingAngle) {
        BitmapDescriptor bitmapDescriptor;
        float centerAnchow = 0.5f;
        if (isAutoHeading) {
            bitmapDescriptor = iconFactory.createNoPioZeroMarker(context, R.drawable.x8_ai_line_point_no_angle1
                    , altitude, mapPoint.index, mapPoint.selected, false);
            mapPoint.altitude = altitude;
            mapPoint.mapPoint = isAutoHeading;
            centerAnchow = 0.64285713f;

        }else {
            // angle and showAngle are written directly instead of through setAngle, so the heading
            // is kept exactly as given.
            mapPoint.angle = headingAngle;
            mapPoint.showAngle = headingAngle;
            bitmapDescriptor = iconFactory.createNoPioMarker(context
                    , R.drawable.x8_ai_line_point_with_angle1
                    , altitude, mapPoint.index, headingAngle, mapPoint.selected, false);
            mapPoint.altitude = altitude;
            mapPoint.mapPoint = isAutoHeading;
        }
        Marker marker = map.addMarker(new MarkerOptions().position(point).icon(bitmapDescriptor).anchor(0.5f, centerAnchow).draggable(false));
        marker.setFlat(true);
        return marker;
    }



    /**
     * In view mode 0, a linked point is re-aimed at its parent and shown with an angle icon, while
     * an unlinked point gets the no-angle icon. Every other mode shows the stored showAngle
     * unchanged.
     */
    public Marker createMarkerFor(MapPoint point) {
        BitmapDescriptor bitmapDescriptor;
        if (listener.getViewMode() == 0) {
            MapPoint parent = point.interestPoint;
            if (parent != null) {
                float heading = getBearing(point, parent);
                point.setAngle(heading);
                int id = R.drawable.x8_ai_line_point_with_angle1;
                bitmapDescriptor = iconFactory.createNoPioMarker(context, id, point.altitude, point.index, point.showAngle, point.selected, false);
            } else {
                int id = R.drawable.x8_ai_line_point_no_angle1;
                bitmapDescriptor = iconFactory.createNoPioZeroMarker(context, id, point.altitude, point.index, point.selected, false);
            }
        } else {
            int id = R.drawable.x8_ai_line_point_with_angle1;
            bitmapDescriptor = iconFactory.createNoPioMarker(context, id, point.altitude, point.index, point.showAngle, point.selected, false);
        }

        Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(point.latitude, point.longitude)).icon(bitmapDescriptor).anchor(0.5f, 0.64285713f).draggable(false));
        marker.setFlat(true);
        return marker;
    }

    /**
     * 绘制轨迹曲线点
     */
    public void drawSegment(Marker currentMarker, Marker nextMarker) {
        // A previous waypoint with yawMode 0 gets no arrows on this leg.
        MapPoint curPoint = (MapPoint) currentMarker.getTag();
        MapPoint nextPoint = (MapPoint) nextMarker.getTag();
        if (curPoint.yawMode == 0) {
            return;
        }
        LatLng[] midPoints = bearingCalculator.interpolatePoints(currentMarker.getPosition(), nextMarker.getPosition(), 3);
        float[] bearings = new float[2];
        // For mode 2, both arrows and nextPoint.showAngle take the bearing from the previous
        // waypoint; this writes showAngle only, not the angle field.
        if (curPoint.yawMode == 2) {//下一个点是自定义
            float angle = getBearing(curPoint, nextPoint);
            nextPoint.showAngle = angle;
            bearings = new float[]{angle, angle};
        } else if (curPoint.yawMode == 1) {
            // For mode 1, the arrows step between the two headings using the next point's
            // rotation. Any other non-zero mode leaves both bearings at 0.
            bearings = bearingCalculator.trisectAngles(curPoint.showAngle, nextPoint.showAngle, nextPoint.rotation);
        }

        for (int i = 0; i < midPoints.length; i++) {
            MapPoint mapPoint = new MapPoint();
            mapPoint.selected = true;
            mapPoint.setAngle(bearings[i]);
            BitmapDescriptor icon = iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, mapPoint.showAngle, true);
            Marker marker = map.addMarker(new MarkerOptions().position(midPoints[i]).icon(icon).anchor(0.5f, 0.5f).draggable(false));
            marker.setTag(mapPoint);
            marker.setFlat(true);
            curveMarkers.add(marker);
        }
    }

    /**
     * Both arrows take the destination's showAngle, and no heading is recomputed. setLineWidth,
     * hideLines and setZIndex lay out arrows the same way.
     */
    public void drawFlatSegment(Marker currentMarker, Marker nextMarker) {
        MapPoint nextPoint = (MapPoint) nextMarker.getTag();
        LatLng[] midPoints = bearingCalculator.interpolatePoints(currentMarker.getPosition(), nextMarker.getPosition(), 3);
        float[] bearings = new float[]{nextPoint.showAngle, nextPoint.showAngle};

        for (int i = 0; i < midPoints.length; i++) {
            MapPoint mapPoint = new MapPoint();
            mapPoint.selected = true;
            mapPoint.setAngle(bearings[i]);
            BitmapDescriptor icon = iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, mapPoint.showAngle, true);
            Marker marker = map.addMarker(new MarkerOptions().position(midPoints[i]).icon(icon).anchor(0.5f, 0.5f).draggable(false));
            marker.setTag(mapPoint);
            marker.setFlat(true);
            curveMarkers.add(marker);
        }
    }
    /**
     * Unlike drawSegment, this also stamps the next point with the listener's current view mode
     * after aiming it along the bearing from the previous waypoint.
     */
    public void drawControlSegment(Marker currentMarker, Marker nextMarker) {
        MapPoint curPoint = (MapPoint) currentMarker.getTag();
        MapPoint nextPoint = (MapPoint) nextMarker.getTag();
        LatLng[] midPoints = bearingCalculator.interpolatePoints(currentMarker.getPosition(), nextMarker.getPosition(), 3);
        float heading = getBearing(curPoint, nextPoint);
        nextPoint.setAngle(heading);
        nextPoint.yawMode = listener.getViewMode();
        float[] bearings = new float[]{nextPoint.showAngle, nextPoint.showAngle};

        for (int i = 0; i < midPoints.length; i++) {
            MapPoint mapPoint = new MapPoint();
            mapPoint.selected = true;
            mapPoint.setAngle(bearings[i]);
            BitmapDescriptor icon = iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, mapPoint.showAngle, true);
            Marker marker = map.addMarker(new MarkerOptions().position(midPoints[i]).icon(icon).anchor(0.5f, 0.5f).draggable(false));
            marker.setTag(mapPoint);
            marker.setFlat(true);
            curveMarkers.add(marker);
        }
    }

    /**
     * 方向按钮操作去掉一个marker 重划轨迹点
     */
    public void removeFromPoints(LatLng position) {
        // The point is found by exact coordinate equality with selectedMarker's position, so
        // selectedMarker must be non-null. If no coordinates match, points keeps the entry while
        // its marker is still removed.
        MapPoint needRemove = null;
        for (MapPoint point : points) {
            LatLng latLngs = selectedMarker.getPosition();
            if (latLngs.longitude == point.longitude && latLngs.latitude == point.latitude) {
                needRemove = point;
                break;
            }
        }
        if (needRemove != null) {
            points.remove(needRemove);
        }
        for (Marker marker : markers) {
            if (selectedMarker == marker) {
                break;
            }
        }

        // The marker leaves both the list and the map.
        markers.remove(selectedMarker);
        selectedMarker.remove();
        // Waypoints are renumbered from 1 and their icons redrawn. For example, deleting the
        // second of four makes the former third and fourth waypoints 2 and 3.
        int ix = 0;
        for (Marker marker : markers) {
            ix += 1;
            MapPoint point = (MapPoint) marker.getTag();
            point.index = ix;

            refreshMarker(marker, point, false);

        }
        //重点 绘制连接线
        redrawPolyline(position);
        // The selection is cleared because its marker no longer exists; moveSelection then selects
        // the new last waypoint through onMarkerClick.
        selectedMarker = null;
        listener.onPointCountChanged(markers.size());
    }

    /**
     * yawMode 1 or 2 gets the angle icon with showAngle, and any other mode gets the no-angle
     * icon. Each uses the "2" drawable when the point is selected.
     */
    public void updateMarkerIcon(Marker marker, MapPoint markerPoint, boolean selectedNotNormal) {

        if (markerPoint.yawMode == 1 || markerPoint.yawMode == 2) {   //with angle
            BitmapDescriptor icon = iconFactory.createNoPioMarker(context,
                    (markerPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1),
                    markerPoint.altitude,
                    markerPoint.index,
                    markerPoint.showAngle,
                    markerPoint.selected, selectedNotNormal);
            marker.setIcon(icon);
            marker.setAnchor(0.5f, 0.64285713f);
        } else {//no angle
            BitmapDescriptor icon = iconFactory.createNoPioZeroMarker(context, (markerPoint.selected ? R.drawable.x8_ai_line_point_no_angle2 : R.drawable.x8_ai_line_point_no_angle1), markerPoint.altitude,
                    markerPoint.index,
                    markerPoint.selected, selectedNotNormal);
            marker.setIcon(icon);
            marker.setAnchor(0.5f, 0.64285713f);
        }


    }


    /**
     * 未选中航段时 更新起点到第一个点位的连接线
     */
    public void updateFirstLine() {
        // The first leg is moved to the current handpiece position only while no leg is marked as
        // running. This relies on googlePolylines.get(0) ending at markers.get(0).
        if (markers == null || googlePolylines == null) {
            return;
        }
        if (selectedIndex != -1) {
            return;
        }
        if (googlePolylines.size() > 0) {
            Polyline line = googlePolylines.get(0);
            List<LatLng> pList = new ArrayList<LatLng>();
            pList.add(dataSource.getHandpiecePosition());
            pList.add(markers.get(0).getPosition());
            line.setPoints(pList);
        }

    }


    /**
     * type 0 uses the plain arrow, 1 the running leg's arrow and 2 the arrow of an earlier leg.
     * Any other type leaves id at 0.
     */
    public void setSegmentIcons(Marker start, Marker end, float angle, int type) {
        int id = 0;
        if (type == 0) {
            id = R.drawable.x8_ai_line_point_small1;
        } else if (type == 1) {  //选中点所在的航段
            id = R.drawable.x8_ai_line_point_small3;
        } else if (type == 2) {  //选中点之前的航段
            id = R.drawable.x8_ai_line_point_small2;
        }
        // Both arrows use the same angle, and both take their selected flag from the end marker's
        // point.
        BitmapDescriptor startIcon = iconFactory.createArrowMarker(context, id, angle, ((MapPoint) end.getTag()).selected);
        start.setIcon(startIcon);
        start.setAnchor(0.5f, 0.5f);

        BitmapDescriptor endIcon = iconFactory.createArrowMarker(context, id, angle, ((MapPoint) end.getTag()).selected);
        end.setIcon(endIcon);
        end.setAnchor(0.5f, 0.5f);
    }


    /**
     * Tapped points get one of three looks: interest pins use the pin icon, linked waypoints show
     * their parent's index and are centred, and the rest go to updateMarkerIcon. When mapPoint is
     * false, updateMarkerIcon is used even for a linked waypoint.
     */
    public void refreshMarker(Marker marker, MapPoint markerPoint, boolean selectedNotNormal) {
        if (markerPoint.mapPoint) {
            if (markerPoint.isInterestPoint) {
                //根据点选状态 设置不同的icon  此处应该只有一个地方设置icon选中  其余地方平淡
                //based on marker selected or not default to set marker icon
                int id = markerPoint.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
                BitmapDescriptor icon = iconFactory.createPioMarker(context, id, markerPoint.altitude, markerPoint.index, markerPoint.selected, selectedNotNormal);
                marker.setIcon(icon);
                marker.setAnchor(0.5f, 0.73802954f);
            } else if (markerPoint.interestPoint != null) {
                int id = markerPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1;
                MapPoint parentPoint = markerPoint.interestPoint;
                BitmapDescriptor icon = iconFactory.createPioMarkerWithIndex(context, id, markerPoint.altitude, markerPoint.index, parentPoint.index, markerPoint.showAngle, markerPoint.selected, selectedNotNormal);
                marker.setIcon(icon);
                marker.setAnchor(0.5f, 0.5f);
            } else {
                updateMarkerIcon(marker, markerPoint, selectedNotNormal);
            }
        } else {
            updateMarkerIcon(marker, markerPoint, selectedNotNormal);
        }
    }

    public void refreshDragIcon(Marker marker, MapPoint markerPoint, boolean selectedNotNormal) {
        // Interest pins keep their icon here; only waypoints switch to the running look.
        if (markerPoint.isInterestPoint) { // parents not change now
            return;
        }
        if (markerPoint.interestPoint != null) {
            int id;
            if (markerPoint.yawMode == 0) {
                id = markerPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle2;

            } else {
                id = markerPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle2;
            }
            // -1 means the icon carries no action badge.
            int point_event = -1;
            // The action badge appears only when the stored isExecuteCurveProcess flag is false
            // and the caller asks for it through selectedNotNormal.
            if (!SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) && selectedNotNormal) {
                point_event = actionIconFor(markerPoint.action); //set the marker drag icon
            }
            BitmapDescriptor icon = iconFactory.createEventPioMarker(context, point_event, id, markerPoint.altitude, markerPoint.index, markerPoint.interestPoint.index, markerPoint.showAngle, markerPoint.selected, false);
            marker.setIcon(icon);
            marker.setAnchor(0.5f, 0.6846361f);
        } else {
            int id;
            if (markerPoint.yawMode == 0) {
                id = R.drawable.x8_ai_line_point_no_angle2;
            } else {
                id = markerPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle2;
            }

            int point_event = -1;
            // This applies the same badge rule as the linked branch above.
            if (!SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) && selectedNotNormal) {
                point_event = actionIconFor(markerPoint.action); //set the marker drag icon
            }
            BitmapDescriptor icon = iconFactory.createEventNoPioMarker(context, point_event, id, markerPoint.altitude, markerPoint.index, markerPoint.showAngle, markerPoint.selected, false);
            marker.setIcon(icon);
            marker.setAnchor(0.5f, 0.7962384f);
        }
    }

    /**
     * A selected point always gets the "2" drawable; otherwise execiting picks the run drawable,
     * and plain points the "1" drawable. When mapPoint is false, a waypoint's link is ignored, and
     * only yawMode chooses between the angle and no-angle icons.
     */
    public void applyMarkerStyle(Marker marker, MapPoint markerPoint, boolean drag, boolean execiting) {
        if (markerPoint.mapPoint) {
            if (markerPoint.isInterestPoint) {
                // Interest pins are left to refreshMarker, so drag and execiting have no effect on
                // them.
                refreshMarker(marker, markerPoint, false);
            } else {
                if (markerPoint.yawMode == 0) {
                    if (markerPoint.interestPoint != null) {
                        MapPoint m = markerPoint.interestPoint;
                        int id = markerPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 :
                                (execiting ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1);
                        BitmapDescriptor icon = iconFactory.createPioMarkerWithIndex(context, id, markerPoint.altitude, markerPoint.index, m.index, markerPoint.showAngle, markerPoint.selected, drag);
                        marker.setIcon(icon);
                        marker.setAnchor(0.5f, 0.5f);
                    } else {
                        int id = markerPoint.selected ? R.drawable.x8_ai_line_point_no_angle2 :
                                (execiting ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1);
                        BitmapDescriptor icon = iconFactory.createNoPioZeroMarker(context, id, markerPoint.altitude, markerPoint.index, markerPoint.selected, drag);
                        marker.setIcon(icon);
                        marker.setAnchor(0.5f, 0.64285713f);
                    }

                } else {
                    if (markerPoint.interestPoint != null) {
                        MapPoint m = markerPoint.interestPoint;
                        int id = markerPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 :
                                (execiting ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1);
                        BitmapDescriptor icon = iconFactory.createPioMarkerWithIndex(context, id, markerPoint.altitude, markerPoint.index, m.index, markerPoint.showAngle, markerPoint.selected, drag);
                        marker.setIcon(icon);
                        marker.setAnchor(0.5f, 0.5f);
                    } else {
                        int id = markerPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 :
                                (execiting ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1);
                        BitmapDescriptor icon = iconFactory.createNoPioMarker(context, id, markerPoint.altitude, markerPoint.index, markerPoint.showAngle, markerPoint.selected, drag);
                        marker.setIcon(icon);
                        marker.setAnchor(0.5f, 0.64285713f);
                    }
                }
            }
        } else {
            if (markerPoint.yawMode == 0) {
                int id = markerPoint.selected ? R.drawable.x8_ai_line_point_no_angle2 :
                        (execiting ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1);
                BitmapDescriptor icon = iconFactory.createNoPioZeroMarker(context, id, markerPoint.altitude, markerPoint.index, markerPoint.selected, drag);
                marker.setIcon(icon);
                marker.setAnchor(0.5f, 0.64285713f);
            } else {
                int id = markerPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 :
                        (execiting ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1);
                BitmapDescriptor icon = iconFactory.createNoPioMarker(context, id, markerPoint.altitude, markerPoint.index, markerPoint.showAngle, markerPoint.selected, drag);
                marker.setIcon(icon);
                marker.setAnchor(0.5f, 0.64285713f);
            }

        }
    }


    @Override
    public void applyStyle() {
        // Only click handling is detached; the drag listener stays attached.
        map.setOnMapClickListener(null);
        map.setOnMarkerClickListener(null);
    }

    public void clearFixed() {
        // The selection is dropped only when it is one of the pins being removed. Waypoints keep
        // their interestPoint references to the removed pins.
        if (selectedMarker != null) {
            MapPoint point = (MapPoint) selectedMarker.getTag();
            if (point.isInterestPoint) {
                selectedMarker = null;
            }
        }
        for (Marker marker : fixedMarkers) {
            marker.remove();
        }
        fixedMarkers.clear();
    }

    @Override
    public void resetStyle() {
        // All three listeners are detached, so taps, marker clicks and drags all stop reaching
        // this overlay.
        map.setOnMapClickListener(null);
        clearClickListener();
        map.setOnMarkerDragListener(null);
    }

    public void clearParent(MapPoint point) {
        point.interestPoint = null;
    }


    @Override
    public void setStrokeWidth(float altitude) {
        // Only the selected marker's altitude is changed, and only while its point is flagged as
        // selected. The icon is redrawn to show the new height.
        if (selectedMarker == null) return;
        MapPoint markerPoint = (MapPoint) selectedMarker.getTag();
        if (!markerPoint.selected) return;
        markerPoint.altitude = altitude;
        refreshMarker(selectedMarker, markerPoint, false);

    }


    /**
     * Clears the lists and removes the googlePolylines and the circle. Markers must already be removed,
     * as removeAllMarkers does before calling this.
     */
    public void clearAll() {
        if (googlePolylines != null) {
            for (Polyline ditu : googlePolylines) {
                ditu.remove();
            }
        }

        if (circle != null) {
            circle.remove();
            circle = null;
        }

        // The polylines were removed from the map just above; this clears their references.
        googlePolylines.clear();

        markers.clear();
        points.clear();

        fixedMarkers.clear();

        curveMarkers.clear();

        // The selection is dropped because the marker it refers to has gone from the map.
        selectedMarker = null;

    }



    @Override
    public void refreshStyle() {
        // This reattaches the click, marker click and drag listeners that applyStyle and
        // resetStyle detach.
        bindListeners();

    }



    /**
     * This removes the two arrows on the leg arriving at the given waypoint. Example: a 1-based
     * index of 3 maps to slots 2 and 3.
     */
    public void removeCurve(Marker marker) {
        if (curveMarkers.size() > 0) {
            MapPoint lastMarkerPoint = (MapPoint) marker.getTag();
            int index = lastMarkerPoint.index;
            if (index - 1 == 0) { // first point,no curver
                return;
            }

            // Both markers are fetched before either is removed, and each is removed by object, so
            // the index shift after the first removal cannot hit the wrong arrow.
            int currentIndex = (index - 2) * 2;

            if (curveMarkers.size() > currentIndex + 1) {
                Marker mS = curveMarkers.get(currentIndex);

                mS.remove();
                Marker mE = curveMarkers.get(currentIndex + 1);
                mE.remove();
                curveMarkers.remove(mS);
                curveMarkers.remove(mE);
            }
        }

    }

    @Override
    public void addInterestPointAt(int centerX, int centerY) {
        Point point = new Point(centerX, centerY);

        // The screen point is converted to map coordinates through the current projection.
        LatLng center = map.getProjection().fromScreenLocation(point);

        MapPoint mapPoint = new MapPoint();
        mapPoint.isInterestPoint = true;
        mapPoint.mapPoint = true;
        mapPoint.index = fixedMarkers.size() + 1;
        // Example: an aircraft altitude of 3.4 rounds to 3 and is raised to the floor of 5, while
        // 12.6 becomes 13.
        int initHeight = Math.round(DroneHub.getInstance().getAircraft().getAltitude());
        initHeight = (initHeight > 5 ? initHeight : 5);

        mapPoint.altitude = initHeight;
        mapPoint.latitude = center.latitude;
        mapPoint.longitude = center.longitude;
        Marker marker = createFixedMarker(center, mapPoint.altitude, mapPoint);
        marker.setTag(mapPoint);
        // Unlike pins loaded by addFixedPoint or drawPolylinePair, a pin placed here starts out
        // not draggable.
        marker.setDraggable(false);
        fixedMarkers.add(marker);
        if (listener != null) {
            listener.setCanAddPoint(fixedMarkers.size() < maxPoints);
        }
        // Clearing the flag marks the following selection as issued here, not by a map tap.
        selectionFromMap = false;
        onMarkerClick(marker);
    }


    public void updateCircle(double latitude, double longitude, double readius) {

        // The radius and colours apply only when the circle is first created; later calls move its
        // centre but keep the original radius.
        if (circle == null) {
            CircleOptions circleOptions = new CircleOptions().center(new LatLng(latitude,
                    longitude)).radius(readius).strokeColor(highlightColor).fillColor(clearColor).strokeWidth(strokeWidth);

            circle = map.addCircle(circleOptions);
        } else {
            circle.setCenter(new LatLng(latitude,
                    longitude));
        }

    }

    @Override
    public void setLineWidth(int lineWidth) {
        // All arrows are cleared first, then every leg gets two arrows facing its destination's
        // showAngle, giving the same layout as drawFlatSegment.
        stopAnimation();
        int i = 0;
        for (Marker currentMarker : markers) {
            MapPoint curPoint = (MapPoint) currentMarker.getTag();

            if (i != 0) {

                MapPoint nextPoint = (MapPoint) markers.get(i).getTag();
                LatLng[] midPoints = bearingCalculator.interpolatePoints(markers.get(i - 1).getPosition(), markers.get(i).getPosition(), 3);
                float[] bearings = new float[]{nextPoint.showAngle, nextPoint.showAngle};
                for (int j = 0; j < midPoints.length; j++) {
                    MapPoint mapPoint = new MapPoint();
                    mapPoint.selected = true;
                    mapPoint.setAngle(bearings[j]);
                    BitmapDescriptor icon = iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, mapPoint.showAngle, true);
                    Marker marker = map.addMarker(new MarkerOptions().position(midPoints[j]).icon(icon).anchor(0.5f, 0.5f).draggable(false));
                    marker.setTag(mapPoint);
                    marker.setFlat(true);
                    curveMarkers.add(marker);
                }

            }
            i += 1;
        }
    }

    @Override
    public void hideLines() {
        // Arrows are appended for every leg without clearing curveMarkers first, unlike
        // setLineWidth and showLines.
        int currentLine = 0;
        for (Marker currentMarker : markers) {
            MapPoint curPoint = (MapPoint) currentMarker.getTag();

            if (currentLine != 0) {
                drawFlatSegment(markers.get(currentLine - 1), markers.get(currentLine));
            }
            currentLine += 1;
        }
    }


    @Override
    public boolean isClosed() {
        // True as soon as any waypoint is linked to an interest point.
        for (MapPoint mapPoint : points) {
            if (mapPoint.interestPoint != null) {
                return true;
            }
        }
        return false;
    }

    public void clearClickListener() {
        // Only the marker click listener is detached; map taps and drags are left as they are.
        map.setOnMarkerClickListener(null);
    }

    /**
     * 是否有点位距离home点超过1000
     */
    @Override
    public boolean isFarFromHome() {
        // True once any waypoint is more than 1000 m from home; exactly 1000 m counts as inside,
        // as in the tap rule.
        boolean outOfRange = false;
        for (Marker marker : markers) {
            dataSource.getHomePosition();
            LatLng home = dataSource.getHomePosition();
            float distance = (float) GoogleGeoUtils.distance(marker.getPosition(), home).getMeters();
            if (distance > 1000f) {
                outOfRange = true;
                break;
            }
        }
        return outOfRange;
    }

    /**
     * 切换到line
     */
    @Override
    public void showLines() {
        // All arrows are cleared, then only legs ending at a linked waypoint get arrows, so their
        // ranks match indexOfCurve.
        stopAnimation();
        int currentLine = 0;
        for (Marker currentMarker : markers) {
            if (currentLine > 0) {
                MapPoint prePoint = (MapPoint) markers.get(currentLine - 1).getTag();
                MapPoint nextPoint = (MapPoint) markers.get(currentLine).getTag();
                if (nextPoint.interestPoint != null) {
                    LatLng[] midPoints = bearingCalculator.interpolatePoints(markers.get(currentLine - 1).getPosition(), markers.get(currentLine).getPosition(), 3);
                    float[] bearings = null;
                    // If the leg starts at an unlinked waypoint, both arrows face the
                    // destination's heading. Otherwise they step between the two headings with
                    // rotation 0.
                    if (prePoint.interestPoint == null) {
                        bearings = new float[]{nextPoint.showAngle, nextPoint.showAngle};
                    } else {
                        bearings = bearingCalculator.trisectAngles(prePoint.showAngle, nextPoint.showAngle, 0);
                    }
                    for (int i = 0; i < midPoints.length; i++) {
                        MapPoint mapPoint = new MapPoint();
                        mapPoint.selected = true;
                        mapPoint.setAngle(bearings[i]);
                        BitmapDescriptor icon = iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, mapPoint.showAngle, true);
                        Marker marker = map.addMarker(new MarkerOptions().position(midPoints[i]).icon(icon).anchor(0.5f, 0.5f).draggable(false));
                        marker.setTag(mapPoint);
                        marker.setFlat(true);
                        curveMarkers.add(marker);
                    }
                }


            }
            currentLine += 1;
        }
    }

    /**
     * Returns the 0-based position of the first entry whose poi longitude, latitude and altitude
     * all equal needle's exactly, or -1 when none does.
     */
    public int indexOfPoint(FlyPointData needle, List<FlyPointData> points) {
        int index = -1;
        boolean find = false;
        for (FlyPointData point : points) {
            index += 1;
            if (needle.getPoiLongitude() == point.getPoiLongitude() &&
                    needle.getPoiLatitude() == point.getPoiLatitude() &&
                    needle.getPoiAltitude() == point.getPoiAltitude()) {
                find = true;
                break;
            }
        }
        if (find) {
            return index;
        } else {
            return -1;
        }

    }





    /**
     * Counts the linked waypoints from position 1 up to m and returns that count minus one.
     * Example: with waypoints 1 and 3 linked, m at position 3 gives 1, so its arrows sit at slots
     * 2 and 3. An unlinked or absent m yields the total linked count minus one, which is -1 when
     * none are linked.
     */
    public int indexOfCurve(MapPoint m) {
        int index = -1;
        for (int i = 1; i < markers.size(); i++) {
            MapPoint p = (MapPoint) markers.get(i).getTag();
            if (p.interestPoint != null) {
                index += 1;
                if (m == p) {
                    break;
                }
            }
        }
        return index;
    }


    @Override
    public void setZIndex(int level) {
        // Level 0 removes the pins and arrows, unlinks every waypoint, restyles it with the plain
        // drawables and draws flat arrows on each leg. Other levels do nothing.
        if (level == 0) {
            clearFixed();
            for (Marker marker : curveMarkers) {
                marker.remove();
            }
            curveMarkers.clear();
            int i = 0;
            for (Marker marker : markers) {
                MapPoint point = (MapPoint) marker.getTag();
                clearParent(point);
                applyMarkerStyle(marker, point, false, false);
                if (i != 0) {
                    drawFlatSegment(markers.get(i - 1), markers.get(i));
                }
                i += 1;
            }
        }
    }

    /**
     * pass.interestPoint must be non-null; drawPolylinePair checks this. Coordinates are compared
     * exactly, and the first match wins.
     */
    public void syncParent(MapPoint pass, List<MapPoint> points) {
        for (MapPoint p : points) {
            MapPoint parent = pass.interestPoint;
            if (parent.latitude == p.latitude && parent.longitude == p.longitude) {
                parent.index = p.index; // sync index
                break;
            }
        }
    }



    @Override
    public void animateLines() {
        // Everything is cleared: the markers of all three kinds, the polylines and the circle.
        removeAllMarkers();
    }

    /**
     * -1 passes through as "no badge", 0 to 6 pick action drawables, and any other value yields 0.
     */
    public int actionIconFor(int action) {
        int imageId = -1;
        switch (action) {

            case -1:
                break;

            case 0:
                imageId = R.drawable.x8_img_ai_line_action_na1;
                break;

            case 1:
                imageId = R.drawable.x8_img_ai_line_action_hover1;
                break;
            case 2:
                imageId = R.drawable.x8_img_ai_line_action_record1;
                break;
            case 3:
                imageId = R.drawable.x8_img_ai_line_action_4x_slow1;
                break;
            case 4:
                imageId = R.drawable.x8_img_ai_line_action_one_photo1;
                break;
            case 5:
                imageId = R.drawable.x8_img_ai_line_action_5s_photo1;
                break;
            case 6:
                imageId = R.drawable.x8_img_ai_line_action_three_photo1;
                break;
            default:
                imageId = 0;
                break;
        }
        return imageId;
    }

    @Override
    public void stopAnimation() {
        // All arrows are removed, and every waypoint is redrawn in the plain style. Only the point
        // behind selectedMarker stays flagged as selected; polylines are not touched.
        for (Marker marker : curveMarkers) {
            marker.remove();
        }

        curveMarkers.clear();

        for (Marker m : markers) {
            MapPoint point = (MapPoint) m.getTag();
            point.selected = false;
            if (selectedMarker != null && ((MapPoint) selectedMarker.getTag()) == point) {
                point.selected = true;
            }
            applyMarkerStyle(m, point, false, false);
        }

    }


    /**
     * Builds a new polyline with the same points in the given colour, width and pattern. The old
     * line is not removed here; setRunningPoint removes it.
     */
    public Polyline copyPolyline(int currentLineNumber, Polyline polyline, int color) {
        PolylineOptions regular = new PolylineOptions();
        regular.addAll(polyline.getPoints());
        regular.color(context.getResources().getColor(color)).zIndex(3);
        regular.width(4.0f);
        Polyline line = map.addPolyline(regular);
        line.setPattern(MapOverlayStyle.patternItems);
        return line;
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // Map taps always go through onMapTap, so the click-enabled check applies to them.
        onMapTap(latLng);
    }

    /**
     * marker 点击回调
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map's default marker behaviour does not run
        // even while clicks are disabled.
        if(!isMarkerClickEnabled()) {
            return true;
        }
        MapPoint lastMarkerPoint = (MapPoint) marker.getTag();
        // Markers without a tag, and the arrow markers, are consumed with no change.
        if (lastMarkerPoint == null || curveMarkers.contains(marker)) return true;
        //第一次选中
        if (selectedMarker == null) {
            // With nothing selected, the clicked marker becomes the selection and its related
            // markers are highlighted.
            selectedMarker = marker;
            lastMarkerPoint.selected = true;
            refreshMarker(marker, lastMarkerPoint, false);
            highlightRelated(lastMarkerPoint, true);
        } else {
            //有选中过的点
            //点击的为选中的点位
            if (selectedMarker.getTag() == marker.getTag()) {
                lastMarkerPoint.selected = false;
                selectedMarker = null;
                refreshMarker(marker, lastMarkerPoint, false);
                highlightRelated(lastMarkerPoint, false);
            } else {
                //点击的为别的点位
                Marker lastMarker = selectedMarker;
                MapPoint oldPoint = (MapPoint) lastMarker.getTag();
                oldPoint.selected = false;
                refreshMarker(lastMarker, oldPoint, false);
                highlightRelated(oldPoint, false);
                selectedMarker = marker;
                lastMarkerPoint.selected = true;
                refreshMarker(marker, lastMarkerPoint, false);
                highlightRelated(lastMarkerPoint, true);
            }
        }


        // Reports the final selection state and altitude. selectionFromMap is false only for a click
        // issued by addPoint or addInterestPointAt.
        listener.onPointSelectionChanged(lastMarkerPoint.selected, lastMarkerPoint.altitude, lastMarkerPoint, selectionFromMap);
        // The flag is restored so that the next real marker click is reported as coming from the
        // map.
        selectionFromMap = true;
        return true;
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if (this.listener != null) {
            Rect r = this.listener.getBounds();
            LatLng x = marker.getPosition();
            Point ln = this.map.getProjection().toScreenLocation(x);
            int left = r.left;
            int pointX = ln.x;
        }

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // On release, the pin returns to its unselected icon, and its point takes the marker's new
        // position.
        int id = R.drawable.x8_img_ai_line_inreterst_max1;
        MapPoint point = (MapPoint) marker.getTag();
        BitmapDescriptor icon = iconFactory.createPioMarker(context, id, point.altitude, point.index, false, false);
        marker.setIcon(icon);
        MapPoint parent = (MapPoint) marker.getTag();
        parent.interestPointActive = true;
        parent.latitude = marker.getPosition().latitude;
        parent.longitude = marker.getPosition().longitude;
        int i = 0;
        // Every waypoint linked to this pin is re-aimed at the new position. The counter i maps
        // points to markers, which assumes the two lists share an order.
        for (MapPoint p : points) {
            if (p.interestPoint != null) {
                MapPoint currentParent = p.interestPoint;
                if (parent == currentParent) {
                    p.setAngle(getBearing(p, parent));
                    Marker currentMarker = markers.get(i);
                    refreshMarker(currentMarker, p, false);
                }
            }
            i += 1;
        }

    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // The pin shows its selected icon for the duration of the drag.
        int id = R.drawable.x8_img_ai_line_inreterst_max2;
        MapPoint point = (MapPoint) marker.getTag();
        BitmapDescriptor icon = iconFactory.createPioMarker(context, id, point.altitude, point.index, true, false);
        marker.setIcon(icon);
    }


    @Override
    public void setPoints(List<MapPoint> pList) {
        // Existing waypoint markers and polylines leave the map before the new text-labelled
        // markers are built.
        for (Marker maker : markers) {
            maker.remove();
        }


        markers.clear();
        if (googlePolylines != null) {
            for (Polyline line : googlePolylines) {
                line.remove();
            }
        }

        for (int i = 0; i < pList.size(); i++) {
            MapPoint mapPoint = new MapPoint();
            int id = pList.get(i).yawMode == 0 ? R.drawable.x8_ai_line_point_no_angle1 : R.drawable.x8_ai_line_point_with_angle1;

            // markers.size() + 1 equals i + 1 here, so labels run from 1.
            BitmapDescriptor icon = iconFactory.createTextMarker(context, id, markers.size() + 1);
            mapPoint.altitude = pList.get(i).altitude;
            mapPoint.index = i + 1;
            LatLng location = new LatLng(pList.get(i).latitude, pList.get(i).longitude);
            Marker marker = map.addMarker(new MarkerOptions().position(location).icon(icon).anchor(0.5f, 0.5f).draggable(false));
            mapPoint.longitude = location.longitude;
            mapPoint.latitude = location.latitude;
            marker.setFlat(true);
            marker.setTag(mapPoint);
            markers.add(marker);
            mapPoint.distance = 0f;
            mapPoint.action = pList.get(i).action;
            // points.set needs points to already hold at least pList.size() entries, otherwise it
            // throws. Only altitude, coordinates and action are copied into the new MapPoint.
            points.set(i, mapPoint);

        }


        //重点 绘制连接线
        if (pList.size() > 0) {
            // null makes the first leg hold only the first waypoint instead of starting at the
            // handpiece.
            redrawPolyline(null);
        }


    }

    public boolean isFull() {
        // Equality with 99 is enough because the add paths check it before each addition.
        return points.size() == maxPoints;
    }

    @Override
    public void removeSelectedOrLast(boolean removeSelected) {
        // The handpiece position becomes the start of the first leg when the legs are redrawn
        // after the removal.
        LatLng location = dataSource.getHandpiecePosition();
        moveSelection(removeSelected, location);
    }

    @Override
    public float getLineLength() {
        // Fewer than two markers give 0. Example: legs of 120 m and 80 m give 200; the two-marker
        // shortcut returns the same single distance.
        float total = 0f;
        if (markers.size() == 2)
            return (float) GoogleGeoUtils.distance(markers.get(0).getPosition(), markers.get(1).getPosition()).getMeters();
        for (int i = 0; i < markers.size(); i++) {
            if (i != 0) {
                Marker first = markers.get(i - 1);
                LatLng origin = first.getPosition();
                LatLng next = markers.get(i).getPosition();
                float distance = (float) GoogleGeoUtils.distance(origin, next).getMeters();
                total += distance;
            }

        }
        return total;
    }

    public void updateFixedFor(MapPoint putout, boolean selected) {
        // Only a tapped waypoint that has a parent changes that pin's selected flag and icon; the
        // search stops at the first matching pin.
        if (putout.mapPoint) {
            if (putout.interestPoint != null) {
                for (Marker m : fixedMarkers) {
                    MapPoint pio = (MapPoint) m.getTag();
                    if (putout.interestPoint == pio) {
                        pio.selected = selected;
                        refreshMarker(m, pio, false);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getPointCount() {
        // This counts waypoints only, not interest points.
        return points.size();
    }


    public void highlightRelated(MapPoint p, boolean selected) {
        // An interest pin refreshes each waypoint linked to it, and a linked waypoint refreshes
        // its pin. Both cases apply only when mapPoint is set.
        if (p.mapPoint) {
            if (p.isInterestPoint) {
                for (Marker m : markers) {
                    MapPoint point = (MapPoint) m.getTag();
                    if (point.interestPoint == p) {
                        refreshMarker(m, point, selected);
                    }
                }
            } else if (p.interestPoint != null) {
                for (Marker m : fixedMarkers) {
                    MapPoint pio = (MapPoint) m.getTag();
                    if (p.interestPoint == pio) {
                        refreshMarker(m, pio, selected);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public float getSegmentDistance(MapPoint current, MapPoint next) {
        LatLng m = new LatLng(current.latitude, current.longitude);
        LatLng n = new LatLng(next.latitude, next.longitude);
        return (float) GoogleGeoUtils.distance(m, n).getMeters();
    }

    @Override
    public List<MapPoint> getPoints() {
        // Returns the interest points' MapPoints in pin order, in a new list. The entries are the
        // same objects the pins are tagged with.
        List<MapPoint> coord = new ArrayList<MapPoint>();
        for (int i = 0; i < fixedMarkers.size(); i++) {
            Marker m = fixedMarkers.get(i);
            coord.add((MapPoint) m.getTag());
        }
        return coord;
    }


    @Override
    public float getBearing(MapPoint p1, MapPoint p2) {
        // The bearing is normalised to the range 0 to 360. For example, -90 stays -90 after % 360
        // and becomes 270, and 450 becomes 90.
        LatLng latLng1 = new LatLng(p1.latitude, p1.longitude);
        LatLng latLng2 = new LatLng(p2.latitude, p2.longitude);
        float angle = bearingCalculator.roundedBearing(latLng1, latLng2) % 360;
        return (angle < 0f) ? angle + 360f : angle;
    }

    @Override
    public MapPoint getLastPoint() {
        // Returns the selected point, waypoint or interest point, or null when nothing is
        // selected.
        if (selectedMarker == null) {
            return null;
        }
        MapPoint p = (MapPoint) selectedMarker.getTag();
        return p;
    }

    @Override
    public List<MapPoint> getCoordinates() {
        // Callers get the live list, so changes they make affect this overlay.
        return points;
    }

    public void removeSelected() {
        // selectedMarker must be an interest pin; moveSelection calls this only in that case. Each
        // waypoint linked to it is unlinked and redrawn, with curIndex pairing points to markers.
        MapPoint point = (MapPoint) selectedMarker.getTag();
        int curIndex = 0;
        for (MapPoint p : points) {
            if (p.interestPoint != null) {
                MapPoint parent = p.interestPoint;
                if (point == parent) {
                    p.interestPoint = null;
                    Marker m = this.markers.get(curIndex);
                    refreshMarker(m, p, false);
                }
            }
            curIndex += 1;
        }
        // The pin leaves the list and the map, then the remaining pins are renumbered from 1.
        this.fixedMarkers.remove(selectedMarker);
        selectedMarker.remove();
        int i = 0;
        for (Marker m : this.fixedMarkers) {
            i += 1;
            MapPoint p = (MapPoint) m.getTag();
            p.index = i;
            refreshMarker(m, p, false);
        }

        selectedMarker = null;
        if (listener != null) {
            listener.setCanAddPoint(fixedMarkers.size() < maxPoints);
        }

        // Every waypoint is redrawn so that icons showing a parent index pick up the renumbered
        // pins.
        i = 0;
        for (MapPoint point2 : points) {
            point2 = this.points.get(i);
            Marker currentMarker = this.markers.get(i);
            refreshMarker(currentMarker, point2, false);
            i += 1;
        }

    }

    /**
     * 删除点位时去掉相关的曲线点，必要时重新补上前后两点之间的曲线点
     */
    public void removeSegmentFor(MapPoint point) {
        // Arrows are adjusted only for yawMode 2 points, and only when any arrows exist.
        if (curveMarkers != null && curveMarkers.size() > 0 && point.yawMode == 2) {
            // The last waypoint loses only its incoming leg, at slots (index-2)*2 and the one
            // after.
            if (point.index == markers.size()) {
                int curveIndex = (point.index - 2) * 2;
                if (curveMarkers.size() < curveIndex + 1) {
                    return;
                }
                Marker mS = curveMarkers.get(curveIndex);
                Marker mE = curveMarkers.get(curveIndex + 1);
                mS.remove();
                mE.remove();
                curveMarkers.remove(mS);
                curveMarkers.remove(mE);
            } else if (point.index == 1) {
                // The first waypoint loses slots 0 and 1, the arrows on the leg toward waypoint 2.
                Marker mS = curveMarkers.get(0);
                Marker mE = curveMarkers.get(1);
                mS.remove();
                mE.remove();
                curveMarkers.remove(mS);
                curveMarkers.remove(mE);
            } else {
                // A middle waypoint loses its outgoing leg first. The slots removed are higher
                // than prevIndex, so prevIndex still points at its incoming leg.
                int curveIndex = (point.index - 1) * 2;
                if (curveMarkers.size() < curveIndex + 1) {
                    return;
                }
                Marker mS = curveMarkers.get(curveIndex);
                Marker mE = curveMarkers.get(curveIndex + 1);
                mS.remove();
                mE.remove();
                curveMarkers.remove(mS);
                curveMarkers.remove(mE);
                int prevIndex = (point.index - 2) * 2;
                Marker prevStart = curveMarkers.get(prevIndex);
                Marker prevEnd = curveMarkers.get(prevIndex + 1);
                prevStart.remove();
                prevEnd.remove();
                curveMarkers.remove(prevStart);
                curveMarkers.remove(prevEnd);
                // The neighbours on either side are joined by two new arrows inserted at
                // prevIndex. Example: removing waypoint 3 of 5 removes slots 4, 5, 2 and 3, then
                // joins waypoints 2 and 4 at slots 2 and 3.
                addCurveSegment(markers.get(point.index - 2), markers.get(point.index), prevIndex);
            }
        }
    }
}
