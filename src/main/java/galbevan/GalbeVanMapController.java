/*
 * Keeps a waypoint route on an AMap map in step with its data. Waypoint markers sit in
 * lineMarkers, each carrying its MapPoint, with the same MapPoint objects listed in points.
 * Interest points sit in pointMarkers, small direction markers sit in curveMarkers in pairs per
 * segment, and the inherited amapPolylines holds the dotted segments. A map tap goes through
 * handleMapClick, tryAddPoint and addPoint, which check distance to home and spacing, add the
 * marker, redraw every segment and select the new marker through onMarkerClick, which reports to
 * the PanelCallback. During a run, setRunningPoint marks the reached waypoint and recolours the
 * segments before, at and after it. setOverlayListener must come before addPoint, onMarkerClick,
 * createLineMarker or removeSelectedAndRelayout, since they call the callback without a null
 * check.
 */
package galbevan;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.briritor.app.x8p.R;
import com.briritor.host.HostLogBack;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.FLatLng;

import app.ack.FlyPointData;
import app.ack.PointInfo;
import app.callbacks.PanelCallback;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import geo.CoordinateConverter;
import icon.MarkerIconFactory;
import app.image.AmapDistanceUtil;
import map.model.MapPoint;
import app.map.overlay.AbstractMapView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The three map listener interfaces are attached to the map only by registerMapListeners, reached
 * through clearLine; showLine and hideLine detach some or all of them again.
 */
public class GalbeVanMapController extends AbstractMapView implements AMap.OnMarkerClickListener, AMap.OnMarkerDragListener, AMap.OnMapClickListener {
    private PanelCallback callback;
    private AMap map;
    private MapLocationManager dataSource;

    /**
     * Caps both lists: isFull compares the waypoint count in points against it, and the
     * setCanAddPoint calls compare the interest marker count against it.
     */
    private final int maxPointCount = 99;

    private List<LatLng> latLngs = new ArrayList();
    /**
     * addPoint, drawLines and drawPoints append to points and lineMarkers together, so points[i]
     * is the object on lineMarkers[i]; updatePoint and deleteSelectedPoint look up markers with a
     * points index and rely on this.
     */
    private List<MapPoint> points = new ArrayList();
    /**
     * Waypoint markers in route order; each holds its MapPoint via setObject, and after any
     * renumbering the marker at list position i has index i + 1.
     */
    private List<Marker> lineMarkers = new ArrayList();
    /**
     * Can be a waypoint or an interest marker; null means nothing is selected, and several removal
     * paths read it without a further check.
     */
    private Marker selectedMarker = null;
    /**
     * Passed as the last argument of onPointSelectionChanged; it is true except between a
     * programmatic select (addPoint, addInterestPointAt) and the onMarkerClick that follows it.
     */
    private boolean selectionFromMap = true;
    /**
     * -1 means setRunningPoint has no current point.
     */
    private int selectedIndex = -1;
    private Context context;
    /**
     * Created on the first drawCircle call and only moved afterwards; clearAllOverlays removes it
     * and sets it back to null.
     */
    private Circle circle;
    /**
     * Interest point markers; their MapPoint index is their 1-based position in this list after
     * deleteSelectedPoint or removeOrphanPoint renumber them.
     */
    private List<Marker> pointMarkers = new ArrayList<>();
    /**
     * Holds two markers per segment. setMapType, refresh and setZoom add a pair for every segment,
     * so the pair entering waypoint k (1-based, k of at least 2) sits at 2*(k-2) and 2*(k-2)+1;
     * hideAll adds pairs only for segments ending at a linked waypoint, and indexOfInner gives
     * that pair's rank.
     */
    private List<Marker> curveMarkers = new ArrayList<>();
    private MarkerIconFactory iconFactory;

    /**
     * Only stores collaborators; no map listeners are attached until clearLine runs.
     */
    public GalbeVanMapController(Context context, AMap map, MapLocationManager dataSource) {
        this.context = context;
        this.map = map;
        this.dataSource = dataSource;
        iconFactory = new MarkerIconFactory();
    }

    private void registerMapListeners() {
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMarkerDragListener(this);
    }

    /**
     * Builds an interest marker, picking the max2 drawable when the point is selected and max1
     * otherwise. The anchor places the icon's tip on the location. It is not draggable and carries
     * no object; drawPoints attaches the MapPoint and turns dragging on.
     */
    private Marker createPointMarker(MapPoint point) {
        boolean isSelected = point.selected;
        int res = isSelected ?
                R.drawable.x8_img_ai_line_inreterst_max2 :
                R.drawable.x8_img_ai_line_inreterst_max1;
        BitmapDescriptor descriptor = iconFactory.createInterestIcon(context, res, point.altitude, point.index, isSelected, false);

        Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(point.latitude, point.longitude))
                .icon(descriptor)
                .anchor(0.5f, 0.73802954F)
                .draggable(false));
        marker.setFlat(true);
        return marker;
    }

    /**
     * Builds a waypoint marker. With orientation 0 and a linked interest point, it first stores
     * the bearing from the waypoint to the interest point via setAngle, then builds an angle icon
     * that reads showAngle. An unlinked waypoint gets the no-angle icon. Any other orientation
     * gets the angle icon with the point's current showAngle. Callers attach the MapPoint
     * afterwards.
     */
    private Marker createLineMarker(MapPoint point) {
        BitmapDescriptor descriptor;

        if (this.callback.getOrientation() == 0) {
            if (point.interestPoint != null) {
                MapPoint interest = point.interestPoint;
                point.setAngle(this.angleBetween(point, interest));
                int res = R.drawable.x8_ai_line_point_with_angle1;
                descriptor = this.iconFactory.createAngleIcon(this.context, res, point.altitude, point.index, point.showAngle, point.selected, false);
            } else {
                int res = R.drawable.x8_ai_line_point_no_angle1;
                descriptor = this.iconFactory.createNoAngleIcon(this.context, res, point.altitude, point.index, point.selected, false);
            }
        } else {
            int res = R.drawable.x8_ai_line_point_with_angle1;
            descriptor = this.iconFactory.createAngleIcon(this.context, res, point.altitude, point.index, point.showAngle, point.selected, false);
        }

        Marker marker = this.map.addMarker((new MarkerOptions())
                .position(new LatLng(point.latitude, point.longitude))
                .icon(descriptor)
                .anchor(0.5F, 9.0F / 14.0F)
                .draggable(false));
        marker.setFlat(true);
        return marker;
    }

    /**
     * iconStyle picks the small curve drawable and must be 0, 1 or 2; any other value leaves res at 0.
     * Both markers get the same angle and the selected flag of the second marker's point.
     */
    private void updateCurveIcons(Marker first, Marker second, float angle, int iconStyle) {

        int res = 0;

        if (iconStyle == 0) {
            res = R.drawable.x8_ai_line_point_small1;
        } else if (iconStyle == 1){
            res = R.drawable.x8_ai_line_point_small3;
        } else if (iconStyle == 2) {
            res = R.drawable.x8_ai_line_point_small2;
        }

        first.setIcon(this.iconFactory.createCurveIcon(this.context, res, angle, ((MapPoint) second.getObject()).selected));
        first.setAnchor(0.5F, 0.5F);

        second.setIcon(this.iconFactory.createCurveIcon(this.context, res, angle, ((MapPoint) second.getObject()).selected));
        second.setAnchor(0.5F, 0.5F);
    }

    /**
     * Picks a waypoint or interest icon by point kind. A map-placed interest point gets the
     * interest drawable. A map-placed waypoint linked to an interest point gets a linked icon
     * showing both its own number and the interest point's number. Everything else goes to
     * updateMarkerIcon, which chooses by yawMode. beginMove is passed through to the factory
     * unchanged.
     */
    private void refreshMarkerIcon(Marker marker, MapPoint mapPoint, boolean beginMove) {
        if (mapPoint.mapPoint) {
            if (mapPoint.isInterestPoint) {
                int res = mapPoint.selected ?
                        R.drawable.x8_img_ai_line_inreterst_max2 :
                        R.drawable.x8_img_ai_line_inreterst_max1;

                BitmapDescriptor descriptor = this.iconFactory.createInterestIcon(this.context, res, mapPoint.altitude, mapPoint.index, mapPoint.selected, beginMove);
                marker.setIcon(descriptor);
                marker.setAnchor(0.5f, 0.73802954F);
            } else if (mapPoint.interestPoint != null) {
                int res = mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1;
                BitmapDescriptor descriptor = this.iconFactory.createLinkedAngleIcon(this.context, res, mapPoint.altitude, mapPoint.index, mapPoint.interestPoint.index, mapPoint.showAngle, mapPoint.selected, beginMove);
                marker.setIcon(descriptor);
                marker.setAnchor(0.5F, 0.5F);
            } else {
                this.updateMarkerIcon(marker, mapPoint, beginMove);
            }
        } else {
            this.updateMarkerIcon(marker, mapPoint, beginMove);
        }
    }

    /**
     * Draws the icon for the waypoint just reached in setRunningPoint, with an optional action
     * badge; interest points are left untouched. actionRes is -1 (no badge) when the shared
     * preference isExecuteCurveProcess is true or showAction is false. Example: action 4,
     * showAction true and the preference false give the one-photo drawable as the badge.
     */
    private void refreshAngleMarker(Marker marker, MapPoint mapPoint, boolean showAction) {
        if (!mapPoint.isInterestPoint) {
            int res;
            BitmapDescriptor descriptor;
            if (mapPoint.interestPoint != null) {
                res = mapPoint.yawMode == 0 ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle2;
                // The preference is read from SPStoreManager on every call, so a change to it
                // takes effect at the next reached point without any refresh here.
                int actionRes = SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) ? -1 : (showAction ? this.getActionIconRes(mapPoint.action) : -1);
                descriptor = this.iconFactory.createLinkedActionIcon(this.context, actionRes, res, mapPoint.altitude, mapPoint.index, mapPoint.interestPoint.index, mapPoint.showAngle, mapPoint.selected, false);
                marker.setIcon(descriptor);
                marker.setAnchor(0.5F, 0.6846361F);
            } else {
                res = mapPoint.yawMode == 0 ? R.drawable.x8_ai_line_point_no_angle2 : R.drawable.x8_ai_line_point_with_angle2;
                int actionRes = SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) ? -1 : (showAction ? this.getActionIconRes(mapPoint.action) : -1);
                descriptor = this.iconFactory.createActionIcon(this.context, actionRes, res, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, false);
                marker.setIcon(descriptor);
                marker.setAnchor(0.5F, 0.7962384F);
            }

        }
    }

    /**
     * Removes every interest marker from the map and empties the list. selectedMarker is dropped
     * first only when it is an interest marker, so a selected waypoint stays selected.
     */
    private void clearPointMarkers() {
        if (this.selectedMarker != null && ((MapPoint) this.selectedMarker.getObject()).isInterestPoint) {
            this.selectedMarker = null;
        }

        Iterator iterator = this.pointMarkers.iterator();

        while (iterator.hasNext()) {
            Marker marker = (Marker) iterator.next();
            marker.remove();
        }

        this.pointMarkers.clear();
    }

    /**
     * Unlinks a waypoint from its interest point; setZoom calls it after removing all interest
     * markers so that no waypoint still refers to one that has gone.
     */
    private void clearInnerPoint(MapPoint mapPoint) {
        mapPoint.interestPoint = null;
    }


    /**
     * Removes polylines and the circle from the map, but for the marker lists it only clears them.
     * Markers must already be off the map, as removeAllMarkers ensures, or they remain drawn with
     * no reference left to remove them.
     */
    private void clearAllOverlays() {
        Iterator iterator;
        if (this.amapPolylines != null) {
            for (iterator = this.amapPolylines.iterator(); iterator.hasNext(); ((Polyline) iterator.next()).remove()) {
            }
        }

        if (this.circle != null) {
            this.circle.remove();
            this.circle = null;
        }

        this.amapPolylines.clear();
        this.lineMarkers.clear();
        this.points.clear();
        this.pointMarkers.clear();
        this.curveMarkers.clear();
        this.selectedMarker = null;
    }

    /**
     * Takes every waypoint, interest and curve marker off the map before clearAllOverlays clears
     * the lists; finish is the only caller.
     */
    private void removeAllMarkers() {
        Iterator iterator = this.lineMarkers.iterator();

        while (iterator.hasNext()) {
            Marker marker = (Marker) iterator.next();
            marker.remove();
        }

        iterator = this.pointMarkers.iterator();

        while (iterator.hasNext()) {
            Marker marker = (Marker) iterator.next();
            marker.remove();
        }

        iterator = this.curveMarkers.iterator();

        while (iterator.hasNext()) {
            Marker marker = (Marker) iterator.next();
            marker.remove();
        }

        this.clearAllOverlays();
    }

    /**
     * Outside edit mode it always removes the last waypoint, whatever is selected, then selects
     * the new last waypoint. In edit mode it removes the current selection: a waypoint goes
     * through curve cleanup and relayout, an interest point goes to deleteSelectedPoint. With no
     * waypoints (non-edit) or no selection (edit) it returns without change.
     */
    private void removeSelectedPoint(boolean isEditMode, LatLng homePos) {
        if (!isEditMode) {
            if (this.lineMarkers.size() == 0) {
                return;
            }

            // The old selection is cleared before the last marker takes its place, so only one
            // point ends up with selected set.
            if (this.selectedMarker != null) {
                ((MapPoint) this.selectedMarker.getObject()).selected = false;
            }

            // removeCurveAt and removeSelectedAndRelayout both act on selectedMarker, so the last
            // marker must be made the selection before they run.
            this.selectedMarker = this.lineMarkers.get(this.lineMarkers.size() - 1);

            this.removeCurveAt(this.selectedMarker);

            this.removeSelectedAndRelayout(homePos);

            // After relayout selectedMarker is null, so this click takes the select branch of
            // onMarkerClick and reports the new last waypoint.
            if (this.lineMarkers.size() > 0) {
                this.onMarkerClick(this.lineMarkers.get(this.lineMarkers.size() - 1));
            }
        } else {
            if (this.selectedMarker == null) {
                return;
            }

            MapPoint selectedPoint = (MapPoint) this.selectedMarker.getObject();

            if (!selectedPoint.isInterestPoint) {
                if (selectedPoint.interestPoint != null) {
                    // Redraws the linked interest marker at rest before the waypoint disappears,
                    // while the link can still be followed.
                    this.refreshLinkedMarkers(selectedPoint, false);
                }

                // Runs while the waypoint is still in lineMarkers, because removeCurveSegments
                // reads its neighbours by the old indices.
                this.removeCurveSegments(selectedPoint);
                this.removeSelectedAndRelayout(homePos);

                if (this.lineMarkers.size() > 0) {
                    this.onMarkerClick(this.lineMarkers.get(this.lineMarkers.size() - 1));
                }

                // hideAll rebuilds the curve pairs only for segments ending at linked waypoints,
                // replacing whatever pairs the removal left.
                if (selectedPoint.yawMode == 0) {
                    this.hideAll();
                }
            } else {
                deleteSelectedPoint();
            }
        }

    }


    /**
     * Returns the position of the first entry whose POI longitude, latitude and altitude all equal
     * the target's exactly, or -1. Example: a match at the third entry leaves idx at 2. An empty
     * list returns -1.
     */
    private int findMatchingIndex(FlyPointData target, List<FlyPointData> flyPointDataList) {

        int idx = -1;
        boolean find = false;

        for (FlyPointData flyPointData : flyPointDataList) {
            idx++;

            if (target.getPoiLongitude() == flyPointData.getPoiLongitude() && target.getPoiLatitude() == flyPointData.getPoiLatitude() && target.getPoiAltitude() == flyPointData.getPoiAltitude()) {
                find = true;
                break;
            }

        }

        return find ? idx : -1;
    }

    /**
     * Maps action codes 0 to 6 to their badge drawables; any other code returns 0.
     */
    private int getActionIconRes(int actionType) {
        switch (actionType) {
            case 0:
                return R.drawable.x8_img_ai_line_action_na1;
            case 1:
                return R.drawable.x8_img_ai_line_action_hover1;
            case 2:
                return R.drawable.x8_img_ai_line_action_record1;
            case 3:
                return R.drawable.x8_img_ai_line_action_4x_slow1;
            case 4:
                return R.drawable.x8_img_ai_line_action_one_photo1;
            case 5:
                return R.drawable.x8_img_ai_line_action_5s_photo1;
            case 6:
                return R.drawable.x8_img_ai_line_action_three_photo1;
            default:
                return 0;
        }
    }

    /**
     * Builds a new dotted polyline from the given polyline's points with the given colour, width
     * 10 and z-index 3, adds it to the map and returns it. The caller removes the old line and
     * stores the returned one in its slot.
     */
    private Polyline restyleDottedLine(int index, Polyline polyline, int colorRes) {
        PolylineOptions linePattern = new PolylineOptions();
        linePattern.addAll(polyline.getPoints());
        linePattern.color(context.getResources().getColor(colorRes)).zIndex(3f);
        linePattern.width(10f);
        linePattern.setDottedLine(true);
        return map.addPolyline(linePattern);
    }

    /**
     * Redraws the markers on the other end of a link. For a map-placed interest point, every
     * waypoint pointing at it is redrawn. For a map-placed linked waypoint, only its interest
     * marker is redrawn, stopping at the first match. Links are compared by object identity, and
     * points not placed from the map cause no redraw.
     */
    private void refreshLinkedMarkers(MapPoint mapPoint, boolean beginMove) {
        if (mapPoint.mapPoint) {

            if (mapPoint.isInterestPoint) {
                Iterator iterator = lineMarkers.iterator();
                while (iterator.hasNext()) {
                    Marker marker = (Marker) iterator.next();
                    MapPoint markPoint = (MapPoint) marker.getObject();
                    if (markPoint.interestPoint == mapPoint) {
                        refreshMarkerIcon(marker, markPoint, beginMove);
                    }
                }

            } else if (mapPoint.interestPoint != null) {
                Iterator iterator = pointMarkers.iterator();
                while (iterator.hasNext()) {
                    Marker marker = (Marker) iterator.next();
                    MapPoint pointMark = (MapPoint) marker.getObject();
                    if (mapPoint.interestPoint == pointMark) {
                        refreshMarkerIcon(marker, pointMark, beginMove);
                        break;
                    }

                }
            }
        }
    }

    /**
     * Finds the waypoint marker carrying this exact object, redraws it at rest and its linked
     * markers in the moving state; with no match nothing changes.
     */
    @Override
    public void setCurrentPoint(MapPoint mapPoint) {

        for (Marker marker : this.lineMarkers) {
            if (mapPoint == (MapPoint) marker.getObject()) {
                this.refreshMarkerIcon(marker, mapPoint, false);
                this.refreshLinkedMarkers(mapPoint, true);
                break;
            }
        }
    }

    /**
     * Only redraws the markers linked to mapPoint; the point's own selected flag and icon are left
     * as they are.
     */
    @Override
    public void setPointSelected(MapPoint mapPoint, boolean selected) {
        this.refreshLinkedMarkers(mapPoint, selected);

    }

    /**
     * Sets the marker's rotation to the camera bearing minus angle. Example: angle 30 with bearing
     * 90 gives 60.
     */
    public void rotateMarker(Marker marker, float angle) {
        marker.setRotateAngle(-angle + map.getCameraPosition().bearing);
    }

    /**
     * Turns dragging off for every interest marker; no marker or list is removed.
     */
    @Override
    public void clear() {
        for (Marker marker : pointMarkers) {
            marker.setDraggable(false);
        }

    }

    /**
     * Marks waypoint targetIndex (0-based into lineMarkers) as reached; calling again with the
     * current index does nothing. On the first call after a reset (selectedIndex -1), every
     * earlier waypoint is first redrawn in run style and its incoming curve pair switched to style
     * 2. Then the previous reached point is redrawn, the target is selected, the callback gets its
     * 1-based number, the segments are recoloured, and the curve pairs around the target are
     * restyled. Example: targetIndex 3 after -1 redraws waypoints 0 to 2 and reports 4.
     */
    @Override
    public void setRunningPoint(int targetIndex, boolean showAll) {
        if (this.selectedIndex != targetIndex) {
            int i;
            //取消选中状态
            if (selectedIndex == -1 && targetIndex >= 0) {
                // If lineMarkers is shorter than targetIndex, the method returns here without
                // selecting anything, and selectedIndex keeps its old value.
                for (i = 0; i < targetIndex; ++i) {
                    if (this.lineMarkers.size() <= i) {
                        return;
                    }

                    Marker marker = this.lineMarkers.get(i);
                    MapPoint mapPoint = (MapPoint) marker.getObject();
                    mapPoint.selected = false;

                    //刷新状态
                    this.applyMarkerIcon(marker, mapPoint, false, true);

                    this.setInnerHighlight(mapPoint, false);
                }

                // Starts at 1 because waypoint 0 has no incoming segment and therefore no curve
                // pair.
                for (i = 1; i < targetIndex; ++i) {
                    if (this.lineMarkers.size() <= i) {
                        return;
                    }

                    MapPoint mapPoint = (MapPoint) this.lineMarkers.get(i).getObject();
                    int curveIndex;
                    // With yawMode 0 only linked waypoints have pairs, laid down by hideAll, so
                    // the pair's position comes from indexOfInner; otherwise the pair entering
                    // waypoint i is at 2*(i-1). Example: i = 3 with a non-zero yaw mode restyles
                    // curveMarkers 4 and 5.
                    if (mapPoint.yawMode == 0) {
                        if (this.curveMarkers.size() > 0 && mapPoint.interestPoint != null) {
                            curveIndex = 2 * this.indexOfInner(mapPoint);
                            if (this.curveMarkers.size() > curveIndex + 1) {
                                this.updateCurveIcons(this.curveMarkers.get(curveIndex), this.curveMarkers.get(curveIndex + 1), mapPoint.showAngle, 2);
                            }
                        }
                    } else {
                        curveIndex = (i - 1) * 2;
                        if (this.curveMarkers.size() > curveIndex + 1) {
                            this.updateCurveIcons(this.curveMarkers.get(curveIndex), this.curveMarkers.get(curveIndex + 1), mapPoint.showAngle, 2);
                        }
                    }
                }

            }

            // Unselects the previously reached waypoint; doPoint true picks the run drawables so
            // it shows as passed.
            if (this.selectedIndex >= 0) {
                Marker marker = this.lineMarkers.get(this.selectedIndex);
                MapPoint mapPoint = (MapPoint) marker.getObject();
                mapPoint.selected = false;

                //刷新状态
                this.applyMarkerIcon(marker, mapPoint, false, true);

                this.setInnerHighlight(mapPoint, false);
            }

            // A targetIndex past the list end selects nothing, even though the previous point has
            // already been unselected above.
            if (targetIndex < this.lineMarkers.size()) {
                Marker marker = this.lineMarkers.get(targetIndex);
                MapPoint mapPoint = (MapPoint) marker.getObject();
                mapPoint.selected = true;
                this.refreshAngleMarker(marker, mapPoint, showAll);
                this.setInnerHighlight(mapPoint, true);
                this.selectedIndex = targetIndex;
                if (this.callback != null) {
                    this.callback.onPointReached(targetIndex + 1, mapPoint.action);
                }

                for (i = 0; i < this.amapPolylines.size(); ++i) {
                    Polyline polyline;
                    if (i == this.selectedIndex) {
                        polyline = (Polyline) this.amapPolylines.get(i);
                        polyline.remove();
                        polyline = (Polyline) this.amapPolylines.get(i);
                        this.amapPolylines.set(i, this.restyleDottedLine(this.selectedIndex, polyline, runningLineColor));
                    } else if (i < this.selectedIndex) {
                        polyline = (Polyline) this.amapPolylines.get(i);
                        polyline.remove();
                        polyline = (Polyline) this.amapPolylines.get(i);
                        this.amapPolylines.set(i, this.restyleDottedLine(this.selectedIndex, polyline, runLineColor));
                    } else {
                        polyline = (Polyline) this.amapPolylines.get(i);
                        polyline.remove();
                        polyline = (Polyline) this.amapPolylines.get(i);
                        this.amapPolylines.set(i, this.restyleDottedLine(this.selectedIndex, polyline, defaultLineColor));
                    }
                }

                int curveIndex;
                // With yawMode 0, pairs exist only for linked waypoints, so their position is
                // found through indexOfInner instead of being computed from selectedIndex.
                if (mapPoint.yawMode == 0) {
                    if (this.curveMarkers.size() > 0) {
                        Marker selectedMarker;
                        Marker selectedMarkers;
                        if (this.selectedIndex > 0) {
                            if (mapPoint.interestPoint != null) {
                                i = this.indexOfInner(mapPoint);
                                if (i >= 0 && 2 * i + 1 < this.curveMarkers.size()) {
                                    selectedMarkers = this.curveMarkers.get(2 * i);
                                    selectedMarker = this.curveMarkers.get(2 * i + 1);
                                    this.updateCurveIcons(selectedMarkers, selectedMarker, mapPoint.showAngle, 1);
                                }
                            }

                            // Waypoint 0 has no pair, so the previous pair is restyled only when
                            // the previous waypoint is at index 1 or later.
                            if (this.selectedIndex - 1 > 0) {
                                mapPoint = (MapPoint) this.lineMarkers.get(this.selectedIndex - 1).getObject();
                                if (mapPoint.interestPoint != null) {
                                    i = this.indexOfInner(mapPoint);
                                    curveIndex = 2 * i;
                                    if (i >= 0 && curveIndex + 1 < this.curveMarkers.size()) {
                                        selectedMarkers = this.curveMarkers.get(curveIndex);
                                        selectedMarker = this.curveMarkers.get(curveIndex + 1);
                                        this.updateCurveIcons(selectedMarkers, selectedMarker, mapPoint.showAngle, 2);
                                    }
                                }
                            }
                        }
                    }
                } else if (this.curveMarkers.size() > 0) {
                    // Here every segment has a pair: the pair entering the reached point is at
                    // 2*(selectedIndex-1) and gets style 1, and the one before it at
                    // 2*(selectedIndex-2) gets style 2. Example: selectedIndex 3 gives style 1 to
                    // markers 4 and 5 and style 2 to markers 2 and 3.
                    if (this.selectedIndex > 0) {
                        i = 2 * (this.selectedIndex - 1);
                        if (i + 1 < this.curveMarkers.size()) {
                            this.updateCurveIcons(this.curveMarkers.get(i), this.curveMarkers.get(i + 1), mapPoint.showAngle, 1);
                            if (i > 0) {
                                // The previous pair uses the previous waypoint's showAngle, not
                                // the reached point's.
                                mapPoint = (MapPoint) this.lineMarkers.get(this.selectedIndex - 1).getObject();
                                curveIndex = 2 * (this.selectedIndex - 2);
                                if (this.curveMarkers.size() > curveIndex + 1) {
                                    this.updateCurveIcons(this.curveMarkers.get(curveIndex), this.curveMarkers.get(curveIndex + 1), mapPoint.showAngle, 2);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Converts the incoming coordinates with CoordinateConverter, then runs the same distance and
     * spacing checks as a map tap through addPointWithAltitude; heading ends up as the waypoint's
     * angle.
     */
    @Override
    public void addWaypointAt(double latitude, double longitude, float altitude, float heading) {
        FLatLng fLatLng = CoordinateConverter.convert(latitude, longitude);
        LatLng latLng = new LatLng(fLatLng.latitude, fLatLng.longitude);
        addPointWithAltitude(latLng, altitude, heading);
    }

    /**
     * Copies the action from the PointInfo whose pointIndex equals the waypoint's 1-based index
     * minus one. Example: waypoint 3 takes the action of pointIndex 2. Waypoints with no matching
     * entry keep their action, and an empty route does nothing.
     */
    @Override
    public void drawOverlays(List<PointInfo> points) {
        if (this.lineMarkers != null && this.lineMarkers.size() > 0) {
            for (Marker mark : this.lineMarkers) {
                MapPoint mapPoint = (MapPoint) mark.getObject();
                for (PointInfo pointInfo : points) {
                    if (mapPoint.index - 1 == pointInfo.pointIndex) {
                        mapPoint.action = pointInfo.getAction();
                        break;
                    }
                }
            }

        }

    }

    /**
     * Interest points are added first so that an index found in interestPoints (the second list) also
     * indexes pointMarkers. This holds when pointMarkers is empty at call time.
     */
    @Override
    public void drawLines(List<FlyPointData> waypoints, List<FlyPointData> interestPoints) {

        for (FlyPointData point : interestPoints) {
            this.addFixedPoint(point);
        }

        // The waypoint number is lineMarkers.size() + 1, so loaded waypoints continue the
        // numbering after any markers already present.
        for (FlyPointData point : waypoints) {
            MapPoint mapPoint = new MapPoint();
            mapPoint.yawMode = point.getYawMode();
            // A waypoint is linked when its POI coordinates match an interest entry exactly; the
            // bounds check keeps the index within pointMarkers.
            int interestIndex = this.findMatchingIndex(point, interestPoints);
            if (interestIndex != -1 && interestIndex < this.pointMarkers.size()) {
                mapPoint.interestPoint = (MapPoint) this.pointMarkers.get(interestIndex).getObject();
            }

            mapPoint.altitude = point.getAltitude();
            mapPoint.index = this.lineMarkers.size() + 1;
            // Waypoint coordinates pass through CoordinateConverter here, just as addFixedPoint
            // converts the interest coordinates, so both end up in the same map frame.
            FLatLng fLatLng = CoordinateConverter.convert(point.getLatitude(), point.getLongitude());
            LatLng latLng = new LatLng(fLatLng.latitude, fLatLng.longitude);
            mapPoint.longitude = latLng.longitude;
            mapPoint.latitude = latLng.latitude;
            mapPoint.setAngle(point.getAngle());
            // yawMode 0 picks the no-angle drawable; any other mode picks the angle drawable.
            int res = (point.getYawMode() == 0) ? R.drawable.x8_ai_line_point_no_angle1 : R.drawable.x8_ai_line_point_with_angle1;
            BitmapDescriptor icon;
            if (mapPoint.interestPoint != null) {
                icon = this.iconFactory.createLinkedAngleIcon(this.context, res, mapPoint.altitude, mapPoint.index, mapPoint.interestPoint.index, mapPoint.showAngle, mapPoint.selected, false);
            } else {
                icon = this.iconFactory.createAngleIcon(this.context, res, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, false);
            }

            Marker marker = this.map.addMarker((new MarkerOptions()).position(latLng).icon(icon).anchor(0.5F, 9.0F / 14.0F).draggable(false));
            marker.setObject(mapPoint);
            marker.setFlat(true);
            this.lineMarkers.add(marker);
            // Loaded waypoints store distance 0, whereas addPoint stores the distance to home
            // computed by its caller.
            mapPoint.distance = 0.0F;
            this.points.add(mapPoint);

        }

        // Segments are drawn once after all markers exist, with the first one starting at the
        // handpiece position.
        if (waypoints.size() > 0) {
            this.redrawLines(this.dataSource.getHandpiecePosition());
        }

    }

    /**
     * Numbers interest points 1..n in list order and adds them as draggable markers, then adds a
     * waypoint marker for each waypoint. The caller's MapPoint objects are attached and appended
     * to points as they are, so later edits here change the caller's objects too. Interest points
     * must come first, because createLineMarker reads a waypoint's linked interest point.
     */
    @Override
    public void drawPoints(List<MapPoint> waypoints, List<MapPoint> interestPoints) {

        int index = 0;

        Iterator iterator = interestPoints.iterator();

        while (iterator.hasNext()) {
            MapPoint point = (MapPoint) iterator.next();
            ++index;
            point.index = index;
            Marker pointMarker = this.createPointMarker(point);
            pointMarker.setObject(point);
            pointMarker.setDraggable(true);
            this.pointMarkers.add(pointMarker);
        }

        iterator = waypoints.iterator();

        while (iterator.hasNext()) {
            MapPoint point = (MapPoint) iterator.next();
            // syncInnerHeading then copies the index of the interestPoints entry at the same
            // coordinates onto the waypoint's linked interest object.
            Marker lineMarker = this.createLineMarker(point);
            if (point.interestPoint != null) {
                this.syncInnerHeading(point, interestPoints);
            }

            lineMarker.setObject(point);
            this.lineMarkers.add(lineMarker);
            point.distance = 0.0F;
            this.points.add(point);
        }

        if (waypoints.size() > 0) {
            this.redrawLines(this.dataSource.getHandpiecePosition());
        }
    }

    /**
     * Must be called before any method that calls the callback unguarded, such as addPoint or
     * onMarkerClick.
     */
    @Override
    public void setOverlayListener(PanelCallback panelCallback) {
        this.callback = panelCallback;
    }


    /**
     * Clicking the selected marker again takes the deselect branch of onMarkerClick, then the
     * running index is cleared so the next setRunningPoint starts fresh. No markers are removed.
     */
    @Override
    public synchronized void removeAll() {
        Marker marker = this.selectedMarker;
        if (marker != null) {
            this.onMarkerClick(marker);
        }

        this.selectedIndex = -1;
    }


    /**
     * Links the waypoint at pos to mapPoint, or unlinks it when mapPoint is null. On a link, the
     * waypoint's angle is set to face the interest point and its icon is drawn in the moving
     * state. A pos outside points changes nothing, though the can-add flag is still reported.
     */
    @Override
    public void updatePoint(MapPoint mapPoint, int pos) {
        int i = 0;

        while (true) {
            if (i < this.points.size()) {
                if (i == pos) {

                    MapPoint linePoint = this.points.get(pos);
                    linePoint.interestPoint = mapPoint;
                    boolean beginMove = false;
                    if (mapPoint != null) {
                        beginMove = true;
                        linePoint.setAngle(this.angleBetween(linePoint, mapPoint));
                    }

                    this.refreshMarkerIcon(this.lineMarkers.get(i), linePoint, beginMove);
                    break;
                }

                ++i;
                continue;
            }
            break;
        }

        if (this.callback != null) {
            // The flag reported is based on the interest marker count, not the waypoint count.
            this.callback.setCanAddPoint(this.pointMarkers.size() < maxPointCount);
        }

    }

    /**
     * Acts only when the selection is an interest point, redrawing every waypoint linked to it in
     * the moving state.
     */
    @Override
    public void clearRoute() {

        if (this.selectedMarker != null && this.selectedMarker.getObject() != null) {
            MapPoint selectedPoint = (MapPoint) this.selectedMarker.getObject();
            if (selectedPoint.isInterestPoint) {
                this.refreshLinkedMarkers(selectedPoint, true);
            }

        }
    }

    /**
     * Restyles the curve pair entering waypoint k (1-based), which sits at 2*(k-2), using
     * trisectAngles between the previous waypoint's showAngle and this one's, with this point's
     * rotation. Example: k = 4 uses markers 4 and 5 and takes lineMarkers[2], waypoint 3, as the
     * previous point. The first waypoint has no pair and returns at once.
     */
    @Override
    public void removePoint(MapPoint lastPoint) {
        int currPointX = lastPoint.index;
        if (currPointX - 1 == 0) {
            return;
        }
        currPointX -= 2;
        int first = currPointX * 2;
        int second = first + 1;
        if (this.curveMarkers.size() < second) {
            return;
        }

        MapPoint firstPoint = (MapPoint) this.curveMarkers.get(first).getObject();
        MapPoint secondPoint = (MapPoint) this.curveMarkers.get(second).getObject();
        MapPoint previousPoint = (MapPoint) this.lineMarkers.get(currPointX).getObject();
        // angles[0] goes to the nearer marker and angles[1] to the farther one, and both are drawn
        // selected.
        float[] angles = lineStyle.trisectAngles(previousPoint.showAngle, lastPoint.showAngle, lastPoint.rotation);
        firstPoint.selected = true;
        firstPoint.setAngle(angles[0]);
        int res = R.drawable.x8_ai_line_point_small1;
        BitmapDescriptor iconDescriptor = this.iconFactory.createCurveIcon(this.context, res, firstPoint.showAngle, true);
        this.curveMarkers.get(first).setIcon(iconDescriptor);
        this.curveMarkers.get(first).setAnchor(0.5F, 0.5F);

        secondPoint.selected = true;
        secondPoint.setAngle(angles[1]);
        BitmapDescriptor secondDescriptor = this.iconFactory.createCurveIcon(this.context, res, secondPoint.showAngle, true);
        this.curveMarkers.get(second).setIcon(secondDescriptor);
        this.curveMarkers.get(second).setAnchor(0.5F, 0.5F);
    }

    /**
     * Creates a draggable interest marker from the POI fields of flyPointData, numbered after the
     * existing interest markers, with its coordinates converted first.
     */
    public void addFixedPoint(FlyPointData flyPointData) {
        MapPoint mapPoint = new MapPoint();
        mapPoint.isInterestPoint = true;
        mapPoint.mapPoint = true;
        mapPoint.index = this.pointMarkers.size() + 1;
        mapPoint.altitude = (float) flyPointData.getPoiAltitude();
        FLatLng fLatLng = CoordinateConverter.convert(flyPointData.getPoiLatitude(), flyPointData.getPoiLongitude());
        mapPoint.latitude = fLatLng.latitude;
        mapPoint.longitude = fLatLng.longitude;
        LatLng latLng = new LatLng(mapPoint.latitude, mapPoint.longitude);
        Marker marker = this.createInterestMarker(latLng, mapPoint.altitude, mapPoint);
        marker.setObject(mapPoint);
        marker.setDraggable(true);
        this.pointMarkers.add(marker);
    }

    /**
     * Draws the interest icon with its anchor at bottom centre, so the icon's tip sits on latLng;
     * the caller sets the object and the dragging flag.
     */
    public Marker createInterestMarker(LatLng latLng, float altitude, MapPoint mapPoint) {
        BitmapDescriptor descriptor = this.iconFactory.createPointIcon(this.context, R.drawable.x8_img_ai_line_inreterst_max1, altitude, mapPoint.index);
        Marker marker = this.map.addMarker((MarkerOptions) (new MarkerOptions()).position(latLng).icon(descriptor).anchor(0.5F, 1.0F).draggable(false));
        marker.setFlat(true);
        return marker;
    }

    /**
     * Appends a waypoint after its caller has checked distance and spacing. A tapped map point
     * gets the follow-point icon showing its altitude; any other point gets a plain index icon and
     * takes scale as its angle. It then redraws all segments from handPiecePos, reports the new
     * count and selects the new marker.
     */
    public void addPoint(LatLng latLng, float distance, LatLng handPiecePos, boolean isMapPoint, float scale, float height) {
        MapPoint mapPoint = new MapPoint();
        // The number is the 1-based position the marker is about to take in lineMarkers.
        mapPoint.index = this.lineMarkers.size() + 1;
        // A map point starts at the aircraft height, any other at the given height, rounded to whole
        // metres, at least 30: 12.4 becomes 30 and 41.6 becomes 42. Once a point exists, a map point
        // copies the last point's altitude instead, so there the floor applies only to the first.
        int altitude = Math.round(isMapPoint ? DroneHub.getInstance().getAircraft().getHeight() : height);
        if (altitude < 30) {
            altitude = 30;
        }
        BitmapDescriptor descriptor;
        if (isMapPoint) {
            MarkerIconFactory factory = new MarkerIconFactory();
            if (this.lineMarkers.size() != 0) {
                altitude = Math.round(this.points.get(this.points.size() - 1).altitude);
            }

            descriptor = factory.createPointIcon(this.context, R.drawable.x8_img_ai_follow_point2, altitude, mapPoint.index);
            mapPoint.altitude = altitude;
            mapPoint.mapPoint = isMapPoint;
        } else {
            // The plain index icon shows only the number; the heading passed as scale is stored as
            // the point's angle.
            descriptor = (new MarkerIconFactory()).createIndexIcon(this.context, R.drawable.x8_ai_line_point_with_angle1, this.lineMarkers.size() + 1);
            mapPoint.setAngle(scale);
            mapPoint.altitude = (float) altitude;
            mapPoint.mapPoint = isMapPoint;
        }

        Marker marker = this.map.addMarker((MarkerOptions) (new MarkerOptions()).position(latLng).icon(descriptor).anchor(0.5F, 0.5F).draggable(false));
        mapPoint.longitude = latLng.longitude;
        mapPoint.latitude = latLng.latitude;
        marker.setObject(mapPoint);
        this.lineMarkers.add(marker);
        // The caller supplies the distance to home, or 100 when tryAddPoint has no home position.
        mapPoint.distance = distance;
        this.points.add(mapPoint);
        // Every segment is rebuilt so that polyline indices keep matching lineMarkers indices.
        this.redrawLines(handPiecePos);
        this.callback.onPointCountChanged(this.lineMarkers.size());
        // selectionFromMap is set to false so the click below reports a programmatic selection to the
        // callback. onMarkerClick sets it back to true.
        this.selectionFromMap = false;
        this.onMarkerClick(marker);
    }

    /**
     * Appends one curve marker per interpolated position between start and end, each pointing at
     * end's showAngle. The angle array holds two entries, matching the two markers per segment
     * that other methods index into.
     */
    public void addCurvePoints(Marker start, Marker end) {
        MapPoint marker = (MapPoint) end.getObject();
        LatLng[] latLngs = dashedStyle.interpolatePoints(start.getPosition(), end.getPosition(), 3);
        float[] floats = new float[2];
        float angle = marker.showAngle;
        floats[0] = angle;
        floats[1] = angle;

        for (int i = 0; i < latLngs.length; ++i) {
            MapPoint curvePoint = new MapPoint();
            curvePoint.selected = true;
            curvePoint.setAngle(floats[i]);
            BitmapDescriptor descriptor = this.iconFactory.createCurveIcon(this.context, R.drawable.x8_ai_line_point_small1, curvePoint.showAngle, true);
            Marker curveMarker = this.map.addMarker((MarkerOptions) (new MarkerOptions()).position(latLngs[i]).icon(descriptor).anchor(0.5F, 0.5F).draggable(false));
            curveMarker.setObject(curvePoint);
            curveMarker.setFlat(true);
            this.curveMarkers.add(curveMarker);
        }

    }

    /**
     * yawMode 1 or 2 gets the angle icon with showAngle; any other value gets the no-angle icon. A
     * selected point uses the drawables ending in 2.
     */
    public void updateMarkerIcon(Marker marker, MapPoint mapPoint, boolean beginMove) {
        BitmapDescriptor icon;
        if (mapPoint.yawMode != 1 && mapPoint.yawMode != 2) {
            int res = mapPoint.selected ? R.drawable.x8_ai_line_point_no_angle2 : R.drawable.x8_ai_line_point_no_angle1;
            icon = this.iconFactory.createNoAngleIcon(this.context, res, mapPoint.altitude, mapPoint.index, mapPoint.selected, beginMove);
        } else {
            int res = mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1;
            icon = this.iconFactory.createAngleIcon(this.context, res, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, beginMove);
        }

        marker.setIcon(icon);
        marker.setAnchor(0.5F, 0.64285713F);
    }


    /**
     * Before a run starts (selectedIndex -1), moves the start of segment 0 to the current
     * handpiece position and keeps waypoint 0 as its end; this relies on polyline 0 being the
     * handpiece leg built by redrawLines.
     */
    public void updateFirstSegment() {
        if (this.lineMarkers != null && this.selectedIndex == -1 && this.amapPolylines != null && this.amapPolylines.size() > 0) {
            Polyline polyline = (Polyline) this.amapPolylines.get(0);
            List latLngList = new ArrayList();
            latLngList.add(this.dataSource.getHandpiecePosition());
            latLngList.add(this.lineMarkers.get(0).getPosition());
            polyline.setPoints(latLngList);
        }

    }


    /**
     * Picks the same icon kinds as refreshMarkerIcon, but for unselected points doPoint swaps in
     * the run drawables. A selected point always uses the drawables ending in 2, and map-placed
     * interest points are handed to refreshMarkerIcon. Example: an unselected, unlinked waypoint
     * with yawMode 0 and doPoint true gets run_no_angle1.
     */
    public void applyMarkerIcon(Marker marker, MapPoint mapPoint, boolean beginMove, boolean doPoint) {
        BitmapDescriptor icon;
        MapPoint interestPoint;
        if (mapPoint.mapPoint) {
            if (mapPoint.isInterestPoint) {
                this.refreshMarkerIcon(marker, mapPoint, false);
            } else if (mapPoint.yawMode == 0) {
                interestPoint = mapPoint.interestPoint;
                if (interestPoint != null) {
                    int res = mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : (doPoint ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1);
                    icon = this.iconFactory.createLinkedAngleIcon(this.context, res, mapPoint.altitude, mapPoint.index, interestPoint.index, mapPoint.showAngle, mapPoint.selected, beginMove);
                    marker.setIcon(icon);
                    marker.setAnchor(0.5F, 0.5F);
                } else {
                    int res = mapPoint.selected ? R.drawable.x8_ai_line_point_no_angle2 : (doPoint ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1);
                    icon = this.iconFactory.createNoAngleIcon(this.context, res, mapPoint.altitude, mapPoint.index, mapPoint.selected, beginMove);
                    marker.setIcon(icon);
                    marker.setAnchor(0.5F, 9.0F / 14.0F);
                }
            } else {
                interestPoint = mapPoint.interestPoint;
                if (interestPoint != null) {
                    int res = mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : (doPoint ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1);
                    icon = this.iconFactory.createLinkedAngleIcon(this.context, res, mapPoint.altitude, mapPoint.index, interestPoint.index, mapPoint.showAngle, mapPoint.selected, beginMove);
                    marker.setIcon(icon);
                    marker.setAnchor(0.5F, 0.5F);
                } else {
                    int res = mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : (doPoint ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1);
                    icon = this.iconFactory.createAngleIcon(this.context, res, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, beginMove);
                    marker.setIcon(icon);
                    marker.setAnchor(0.5F, 9.0F / 14.0F);
                }
            }
        } else if (mapPoint.yawMode == 0) {
            int res = mapPoint.selected ? R.drawable.x8_ai_line_point_no_angle2 : (doPoint ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1);
            icon = this.iconFactory.createNoAngleIcon(this.context, res, mapPoint.altitude, mapPoint.index, mapPoint.selected, beginMove);
            marker.setIcon(icon);
            marker.setAnchor(0.5F, 9.0F / 14.0F);
        } else {
            int res = mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : (doPoint ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1);
            icon = this.iconFactory.createAngleIcon(this.context, res, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, beginMove);
            marker.setIcon(icon);
            marker.setAnchor(0.5F, 9.0F / 14.0F);
        }

    }

    /**
     * Detaches map-click and marker-click handling but keeps the drag listener, so interest
     * markers can still be dragged.
     */
    @Override
    public void showLine() {
        map.setOnMapClickListener(null);
        map.setOnMarkerClickListener(null);
    }

    /**
     * Detaches all three listeners; clearLine attaches them again.
     */
    @Override
    public void hideLine() {
        map.setOnMapClickListener(null);
        clearMarkerClickListener();
        map.setOnMarkerDragListener(null);
    }

    /**
     * Sets the altitude of the selected point and redraws its icon; nothing changes when no point
     * is selected or its selected flag is false. Map-placed interest points get the interest
     * drawable and other map points the follow-point drawable, both showing the altitude. Any
     * other point gets an index icon, which shows only its number.
     */
    @Override
    public void setStrokeWidth(float altitude) {
        if (this.selectedMarker == null) {
            return;
        }
        MapPoint mapPoint = (MapPoint) this.selectedMarker.getObject();
        if (!mapPoint.selected) {
            return;
        }

        mapPoint.altitude = altitude;
        MarkerIconFactory factory = new MarkerIconFactory();
        BitmapDescriptor descriptor;
        int res;
        if (mapPoint.mapPoint) {
            if (mapPoint.isInterestPoint) {
                res = mapPoint.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
            } else {
                res = mapPoint.selected ? R.drawable.x8_img_ai_follow_point : R.drawable.x8_img_ai_follow_point2;
            }

            descriptor = factory.createPointIcon(this.context, res, mapPoint.altitude, mapPoint.index);
            this.selectedMarker.setIcon(descriptor);
        } else if (!mapPoint.mapPoint) {
            res = mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1;
            descriptor = factory.createIndexIcon(this.context, res, mapPoint.index);
            this.selectedMarker.setIcon(descriptor);
        }
    }

    /**
     * Passes the flag on as removeSelectedPoint's edit mode, so each call removes a point, using
     * the current handpiece position for the redrawn first segment.
     */
    @Override
    public void setEditable(boolean lineVisible) {
        removeSelectedPoint(lineVisible, this.dataSource.getHandpiecePosition());
    }


    /**
     * Removes the curve pair entering the marker's waypoint, which sits at 2*(k-2) for 1-based
     * number k. Example: k = 3 removes markers 2 and 3. Both markers are taken out before the list
     * shrinks and are then removed by object, so the second lookup is not shifted by the first
     * removal.
     */
    public void removeCurveAt(Marker marker) {
        if (this.curveMarkers.size() > 0) {
            MapPoint mapPoint = (MapPoint) marker.getObject();
            int pointIndex = mapPoint.index - 1;
            if (pointIndex != 0) {
                if (this.curveMarkers.size() > 2 * (pointIndex - 1) + 1) {
                    Marker first = this.curveMarkers.get(2 * (pointIndex - 1));
                    first.remove();
                    Marker second = this.curveMarkers.get(2 * (pointIndex - 1) + 1);
                    second.remove();
                    this.curveMarkers.remove(first);
                    this.curveMarkers.remove(second);
                }
            }
        }
    }

    /**
     * Attaches the map click, marker click and drag listeners to this controller.
     */
    @Override
    public void clearLine() {
        registerMapListeners();
    }

    /**
     * The first call creates the circle with the given radius; later calls only move its centre,
     * and the radius stays as first set.
     */
    public void drawCircle(double latitude, double longitude, double radius) {
        if (this.circle == null) {
            CircleOptions options = (new CircleOptions()).center(new LatLng(latitude, longitude)).radius(radius).strokeColor(colorOrange).fillColor(colorTransparent).strokeWidth(this.lineWidth);
            this.circle = this.map.addCircle(options);
        } else {
            this.circle.setCenter(new LatLng(latitude, longitude));
        }

    }

    /**
     * Sums the straight distances in metres between consecutive waypoint markers; the handpiece
     * leg is not counted. Example: three markers 100 m and 250 m apart give 350. With zero or one
     * marker the result is 0.
     */
    @Override
    public float getLineLength() {
        float totalDistance = 0.0F;
        if (this.lineMarkers.size() == 2) {
            totalDistance = AMapUtils.calculateLineDistance(this.lineMarkers.get(0).getPosition(), this.lineMarkers.get(1).getPosition());
        } else {
            for (int i = 0; i < this.lineMarkers.size(); ++i) {
                if (i != 0) {
                    totalDistance += AMapUtils.calculateLineDistance(this.lineMarkers.get(i - 1).getPosition(), this.lineMarkers.get(i).getPosition());
                }
            }
        }

        return totalDistance;
    }

    @Override
    public int getPointCount() {
        return this.points.size();
    }

    /**
     * Applies the same checks as tryAddPoint to a non-map point: it needs a home position, a
     * distance to home from 10 to 1000 m inclusive, and no existing waypoint within 10 m. Each
     * failed check shows a toast. Example: 5 m gives the too-near message, 1200 m the too-far
     * message. Without a home position nothing is added and no toast is shown.
     */
    public void addPointWithAltitude(LatLng latLng, float altitude, float scale) {
        if (!this.isFull()) {
            LatLng homeLocation = this.dataSource.getHomePosition();
            if (homeLocation != null) {
                float distance = AMapUtils.calculateLineDistance(latLng, homeLocation);

                if (10.0F <= distance && distance <= 1000.0F) {
                    if (this.isFarFromOthers(latLng)) {
                        this.addPoint(latLng, distance, this.dataSource.getHandpiecePosition(), false, scale, altitude);
                    } else {
                        String pattern = this.context.getString(R.string.x8_ai_fly_lines_point_magin);
                        // formatHeight turns the 10 m margin into the display unit before it fills
                        // the message pattern.
                        String message = String.format(pattern, UnitFormatter.formatHeight(10.0F, 0, true));

                        X8ToastUtil.showToast(this.context, message, Toast.LENGTH_SHORT);
                    }
                } else if (distance < 10.0F) {

                    String pattern = this.context.getString(R.string.x8_ai_fly_follow_point_to_point_far1);

                    String message = String.format(pattern, UnitFormatter.formatHeight(10.0F, 0, true));

                    X8ToastUtil.showToast(this.context, message, Toast.LENGTH_SHORT);
                } else if (distance > 1000.0F) {

                    String pattern = this.context.getString(R.string.x8_ai_fly_follow_point_to_point_far);
                    String message = String.format(pattern, UnitFormatter.formatHeight(1000.0F, 0, true));
                    X8ToastUtil.showToast(this.context, message, Toast.LENGTH_SHORT);
                }
            }
        } else {
            X8ToastUtil.showToast(this.context, this.context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Measures the ground distance in metres between the two points' coordinates through
     * AmapDistanceUtil.
     */
    @Override
    public float distanceBetween(MapPoint oldPoint, MapPoint newPoint) {
        LatLng oldLatLng = new LatLng(oldPoint.latitude, oldPoint.longitude);
        LatLng newLatLng = new LatLng(newPoint.latitude, newPoint.longitude);
        return (float) AmapDistanceUtil.distance(oldLatLng, newLatLng).getMeters();
    }

    /**
     * Rebuilds every dotted segment from scratch. Polyline i joins marker i-1 to marker i.
     * Polyline 0 runs from handPiecePos to marker 0, or holds only marker 0 when handPiecePos is
     * null. Polyline indices therefore match lineMarkers indices, which setRunningPoint and
     * updateFirstSegment rely on.
     */
    public void redrawLines(LatLng handPiecePos) {

        // With no dataSource the method does nothing at all, so the old polylines also stay in
        // place.
        if (this.dataSource != null) {

            if (this.amapPolylines != null) {

                Iterator itr = this.amapPolylines.iterator();

                while (itr.hasNext()) {
                    Polyline lines = (Polyline) itr.next();
                    lines.remove();
                }

                this.amapPolylines.clear();
            }

            for (int index = 0; index < this.lineMarkers.size(); ++index) {
                PolylineOptions polyline = new PolylineOptions();
                if (index == 0) {
                    if (handPiecePos != null) {
                        polyline.add(handPiecePos);
                    }

                    polyline.add(this.lineMarkers.get(index).getPosition());

                } else {
                    polyline.add(this.lineMarkers.get(index - 1).getPosition());
                    polyline.add(this.lineMarkers.get(index).getPosition());
                }

                // This is the default dotted style, the same width and z-index that
                // restyleDottedLine uses, so a running-point recolour only changes the colour.
                polyline.setDottedLine(true);
                polyline.color(this.context.getResources().getColor(defaultLineColor)).zIndex(3f);
                polyline.width(10.0F);

                Polyline polyline1 = this.map.addPolyline(polyline);

                try {
                    this.amapPolylines.add(polyline1);
                } catch (Exception e) {
                }

            }

        }
    }

    /**
     * Returns the 0-based rank of mapPoint among linked waypoints, counting from list position 1,
     * which is the order in which hideAll adds their curve pairs. Example: with positions 1 and 3
     * linked, position 3 returns 1, so its pair is at 2 and 3. With no linked waypoint it returns
     * -1. If mapPoint is not found, the rank of the last linked waypoint is returned.
     */
    public int indexOfInner(MapPoint mapPoint) {
        int index = -1;

        for (int i = 1; i < this.lineMarkers.size(); ++i) {
            MapPoint point = (MapPoint) this.lineMarkers.get(i).getObject();
            if (point.interestPoint != null) {
                ++index;
                if (mapPoint == point) {
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Turns the screen position into map coordinates through the current projection and adds a
     * non-draggable interest marker numbered after the existing ones. Its altitude is the aircraft
     * height rounded, with a minimum of 5. Example: 3.4 m rounds to 3 and becomes 5. The can-add
     * flag is reported before the new marker is selected as a programmatic selection.
     */
    @Override
    public void addInterestPointAt(final int x, final int y) {

        LatLng latLng = this.map.getProjection().fromScreenLocation(new Point(x, y));
        MapPoint mapPoint = new MapPoint();

        mapPoint.isInterestPoint = true;
        mapPoint.mapPoint = true;
        mapPoint.index = this.pointMarkers.size() + 1;

        int altitude = Math.round(DroneHub.getInstance().getAircraft().getHeight());
        mapPoint.altitude = altitude > 5 ? altitude : 5;
        mapPoint.latitude = latLng.latitude;
        mapPoint.longitude = latLng.longitude;

        Marker marker = this.createInterestMarker(latLng, mapPoint.altitude, mapPoint);
        marker.setObject(mapPoint);
        marker.setDraggable(false);
        this.pointMarkers.add(marker);
        if (this.callback != null) {
            this.callback.setCanAddPoint(this.pointMarkers.size() < maxPointCount);
        }

        this.selectionFromMap = false;
        this.onMarkerClick(marker);

    }

    /**
     * Clears the curve markers and redraws the waypoint icons through reset, then adds a pair for
     * every segment pointing at the end waypoint's angle.
     */
    @Override
    public void setMapType(final int mapType) {
        this.reset();

        int idx = 0;

        Iterator iterator = lineMarkers.iterator();

        while (iterator.hasNext()) {
            Marker marker = (Marker) iterator.next();
            MapPoint mapPoint = (MapPoint) marker.getObject();
            if (idx != 0) {

                // This is the same object as mapPoint, since idx tracks the iterator's position.
                MapPoint endPoint = (MapPoint) lineMarkers.get(idx).getObject();
                LatLng[] latLngs = dashedStyle.interpolatePoints(lineMarkers.get(idx - 1).getPosition(), lineMarkers.get(idx).getPosition(), 3);

                float[] arr = new float[2];
                float angle = endPoint.showAngle;
                arr[0] = angle;
                arr[1] = angle;


                for (int i = 0; i < latLngs.length; i++) {
                    MapPoint pointer = new MapPoint();
                    pointer.selected = true;
                    pointer.setAngle(arr[i]);

                    BitmapDescriptor descriptor = this.iconFactory.createCurveIcon(this.context, R.drawable.x8_ai_line_point_small1, pointer.showAngle, true);

                    Marker curveMarker = map.addMarker((MarkerOptions) (new MarkerOptions()).position(latLngs[i]).icon(descriptor).anchor(0.5F, 0.5F).draggable(false));
                    curveMarker.setObject(pointer);
                    curveMarker.setFlat(true);
                    this.curveMarkers.add(curveMarker);
                }
            }

            idx++;
        }
    }

    /**
     * Copies onto mapPoint's linked interest object the index of the first list entry at exactly
     * the same latitude and longitude. mapPoint.interestPoint must be non-null.
     */
    public void syncInnerHeading(MapPoint mapPoint, List<MapPoint> list) {
        for (MapPoint candidate : list) {
            MapPoint interestPoint = mapPoint.interestPoint;
            if (interestPoint.latitude == candidate.latitude && interestPoint.longitude == candidate.longitude) {
                interestPoint.index = candidate.index;
                break;
            }
        }
    }

    /**
     * Taps are ignored unless the inherited isMapClickEnabled allows them.
     */
    public void handleMapClick(LatLng latLng) {
        if (this.isMapClickEnabled()) {
            this.tryAddPoint(latLng);
        }
    }

    /**
     * Returns a new list of the interest MapPoints in pointMarkers order.
     */
    @Override
    public List<MapPoint> getPoints() {
        List list = new ArrayList();
        for (int i = 0; i < this.pointMarkers.size(); ++i) {
            list.add(this.pointMarkers.get(i).getObject());
        }
        return list;
    }

    /**
     * Deletes the selected interest marker; selectedMarker must be non-null. Waypoints linked to
     * it are unlinked, the remaining interest points are renumbered 1..n, and map-placed ones get
     * a fresh icon and rotation. The selection is cleared, the can-add flag is reported, and every
     * waypoint is redrawn, because linked icons show their interest point's number.
     */
    public void deleteSelectedPoint() {

        Marker invalidMarker = this.selectedMarker;

        MapPoint selectedPoint = (MapPoint) this.selectedMarker.getObject();

        Iterator<MapPoint> itr = this.points.iterator();

        while (itr.hasNext()) {
            MapPoint point = itr.next();
            // Links are compared by identity, so only waypoints pointing at this exact object are
            // unlinked.
            if (selectedPoint == point.interestPoint) {
                point.interestPoint = null;
            }
        }
        this.pointMarkers.remove(invalidMarker);

        //去除该标记
        invalidMarker.remove();

        Iterator<Marker> iterator = this.pointMarkers.iterator();

        final int res = R.drawable.x8_img_ai_line_inreterst_max1;

        int index = 0;

        while (true) {
            while (iterator.hasNext()) {
                Marker marker = iterator.next();
                ++index;
                MapPoint target = (MapPoint) marker.getObject();
                target.index = index;
                if (target.mapPoint) {
                    BitmapDescriptor descriptor = (new MarkerIconFactory()).createPointIcon(context, res, target.altitude, target.index);
                    marker.setIcon(descriptor);
                    this.rotateMarker(marker, target.angle);
                }
            }

            this.selectedMarker = null;

            if (this.callback != null) {
                this.callback.setCanAddPoint(this.pointMarkers.size() < maxPointCount);
            }

            int i = 0;

            for (int size = this.points.size(); i < size; ++i) {
                MapPoint linePoint = this.points.get(i);
                // Uses the points index to reach lineMarkers, relying on the two lists being in
                // step.
                this.refreshMarkerIcon(this.lineMarkers.get(i), linePoint, false);
            }
            break;
        }
    }

    /**
     * Returns the MapPoint on the selected marker, or null when nothing is selected.
     */
    @Override
    public MapPoint getSelectedPoint() {
        return this.selectedMarker == null ? null : (MapPoint) this.selectedMarker.getObject();
    }

    /**
     * Removes at most one interest marker: the first that no waypoint links to, compared by
     * identity. The remaining ones are renumbered and redrawn. Example: with markers A, B and C
     * where only A and C are linked, B goes and C becomes number 2. Adding is then allowed only
     * below 99 interest points and while some waypoint is unlinked.
     */
    public void removeOrphanPoint() {

        Marker invalidMarker = null;
        Iterator iterator = this.pointMarkers.iterator();

        // The labelled break leaves both loops as soon as the inner scan of points ends without
        // finding a waypoint linked to the current interest marker.
        label83:
        while (iterator.hasNext()) {
            Marker marker = (Marker) iterator.next();
            MapPoint mapPoint = (MapPoint) marker.getObject();
            Iterator iterator1 = this.points.iterator();

            MapPoint target;
            do {
                if (!iterator1.hasNext()) {
                    invalidMarker = marker;
                    break label83;
                }

                target = (MapPoint) iterator1.next();
            } while (target.interestPoint != mapPoint);
        }

        if (invalidMarker != null) {
            this.pointMarkers.remove(invalidMarker);
            invalidMarker.remove();

            int index = 0;
            iterator = this.pointMarkers.iterator();

            while (iterator.hasNext()) {
                Marker marker = (Marker) iterator.next();
                ++index;
                MapPoint mapPoint = (MapPoint) marker.getObject();
                mapPoint.index = index;
                this.refreshMarkerIcon(marker, mapPoint, false);
            }
        }

        if (this.callback != null) {
            this.callback.setCanAddPoint(this.pointMarkers.size() < maxPointCount && this.hasUnlinkedPoint());
        }

    }

    /**
     * Returns the live points list itself, so changes to it change this controller's waypoint
     * data.
     */
    @Override
    public List<MapPoint> getSelectedPoints() {
        return this.points;
    }

    /**
     * Requires selectedMarker to be non-null. The data point is matched by exact coordinate
     * equality with the marker position. Remaining markers are renumbered 1..n, and each gets an
     * icon with its new number. It ends by removing one interest point that is left without
     * links.
     */
    public void removeSelectedAndRelayout(LatLng homePos) {

        MapPoint selectedPoint = null;
        Iterator<MapPoint> iterator = this.points.iterator();

        label60:
        while (iterator.hasNext()) {
            MapPoint point = iterator.next();
            LatLng position = this.selectedMarker.getPosition();
            // The selected marker's data is found by exact coordinate equality, so a point whose
            // stored coordinates differ from its marker position is left in points.
            if (position.longitude == point.longitude && position.latitude == point.latitude) {
                selectedPoint = point;
                break label60;
            }
        }

        if (selectedPoint != null) {
            this.points.remove(selectedPoint);
        }

        Iterator<Marker> markerIterator = this.lineMarkers.iterator();

        Marker marker;
        do {
            if (!markerIterator.hasNext()) {
                break;
            }

            marker = markerIterator.next();
        } while (this.selectedMarker != marker);

        this.lineMarkers.remove(this.selectedMarker);
        this.selectedMarker.remove();

        int idx = 0;
        markerIterator = this.lineMarkers.iterator();

        while (markerIterator.hasNext()) {
            marker = markerIterator.next();
            ++idx;
            MapPoint mapPoint = (MapPoint) marker.getObject();
            mapPoint.index = idx;
            if (!mapPoint.mapPoint) {
                int res = R.drawable.x8_ai_line_point_with_angle1;
                BitmapDescriptor icons = (new MarkerIconFactory()).createIndexIcon(this.context, res, mapPoint.index);
                marker.setIcon(icons);
            } else {
                this.refreshMarkerIcon(marker, mapPoint, false);
            }
        }
        // Segments are rebuilt after the removal so that polyline i again ends at lineMarkers[i].
        this.redrawLines(homePos);
        this.selectedMarker = null;
        this.callback.onPointCountChanged(this.lineMarkers.size());
        // Runs last, after the waypoint and its links are gone, so an interest point only that
        // waypoint used is removed.
        this.removeOrphanPoint();
    }

    /**
     * Normalises the bearing from start to end to the range 0 up to 360. Example: -30 becomes 330
     * and 725 becomes 5.
     */
    @Override
    public float angleBetween(MapPoint start, MapPoint end) {
        float angle = dashedStyle.angle(new LatLng(start.latitude, start.longitude), new LatLng(end.latitude, end.longitude));
        angle %= 360.0F;
        if (angle < 0.0F) {
            angle += 360.0F;
        }

        return angle;
    }

    /**
     * Toggles selection. Clicking the selected point deselects it; clicking another point
     * deselects the old one and selects the new one; with nothing selected the clicked point is
     * selected. Each change also redraws the linked markers. Points are compared by their attached
     * object. The result is reported to the callback with the current selectionFromMap value,
     * which is then reset to true. When clicks are disabled or the marker has no object, it
     * returns before any change.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean resultFlag = true;

        if (!this.isMarkerClickEnabled()) {
            return true;
        }

        MapPoint mapPoint = (MapPoint) marker.getObject();

        if (mapPoint == null) {
            return true;
        }

        if (this.selectedMarker != null) {
            // Identity of the attached objects decides the toggle, so two markers sharing one
            // MapPoint count as the same point.
            if (this.selectedMarker.getObject() == marker.getObject()) {
                mapPoint.selected = false;
                this.selectedMarker = null;
                this.refreshMarkerIcon(marker, mapPoint, false);
                this.refreshLinkedMarkers(mapPoint, false);
            } else {

                Marker singleMarker = this.selectedMarker;
                MapPoint selectedPoint = (MapPoint) singleMarker.getObject();
                selectedPoint.selected = false;
                this.refreshMarkerIcon(singleMarker, selectedPoint, false);
                this.refreshLinkedMarkers(selectedPoint, false);
                this.selectedMarker = marker;
                mapPoint.selected = true;

                //刷新点位
                this.refreshMarkerIcon(marker, mapPoint, false);
                this.refreshLinkedMarkers(mapPoint, true);
            }
        } else {
            this.selectedMarker = marker;
            mapPoint.selected = true;
            this.refreshMarkerIcon(marker, mapPoint, false);
            this.refreshLinkedMarkers(mapPoint, true);
        }

        this.callback.onPointSelectionChanged(mapPoint.selected, mapPoint.altitude, mapPoint, this.selectionFromMap);
        this.selectionFromMap = true;

        return resultFlag;
    }

    public void clearMarkerClickListener() {
        map.setOnMarkerClickListener(null);
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if (this.callback != null) {
            Rect rect = this.callback.getPreviewRect();
            LatLng position = marker.getPosition();
            Point point = this.map.getProjection().toScreenLocation(position);
            int left = rect.left;
            int x = point.x;
        }
    }

    /**
     * Restores the normal interest icon, stores the dropped position in the MapPoint and sets
     * interestPointActive; linked waypoints are not redrawn here.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        MarkerIconFactory factory = new MarkerIconFactory();
        int res = R.drawable.x8_img_ai_line_inreterst_max1;
        MapPoint mapPoint = (MapPoint) marker.getObject();
        BitmapDescriptor descriptor = factory.createPointIcon(this.context, res, mapPoint.altitude, mapPoint.index);
        marker.setIcon(descriptor);
        LatLng dropped = marker.getPosition();
        mapPoint.latitude = dropped.latitude;
        mapPoint.longitude = dropped.longitude;
        ((MapPoint) marker.getObject()).interestPointActive = true;
    }


    /**
     * Switches the dragged interest marker to the max2 drawable, the one used elsewhere for a
     * selected interest point.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        MarkerIconFactory factory = new MarkerIconFactory();
        int res = R.drawable.x8_img_ai_line_inreterst_max2;
        MapPoint mapPoint = (MapPoint) marker.getObject();
        BitmapDescriptor descriptor = factory.createPointIcon(this.context, res, mapPoint.altitude, mapPoint.index);
        marker.setIcon(descriptor);
    }

    /**
     * Returns true as soon as a waypoint links to an interest point, logging the link of each
     * waypoint checked on the way; with no waypoints it returns false.
     */
    @Override
    public boolean isDrawing() {
        Iterator iterator = this.points.iterator();

        MapPoint mapPoint;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            mapPoint = (MapPoint) iterator.next();

            HostLogBack.getInstance().writeLog("mMapPointList mInrertestPoint：" + mapPoint.interestPoint);
        } while (mapPoint.interestPoint == null);

        return true;
    }

    /**
     * Rebuilds the waypoint markers from sourceList, copying altitude, position and action into
     * new MapPoints; yawMode only chooses the drawable. New points overwrite points by position
     * with set, so points must already hold at least sourceList.size() entries. Segments are then
     * redrawn with no handpiece position, so segment 0 holds only the first marker.
     */
    @Override
    public void setPoints(List<MapPoint> sourceList) {

        Iterator it = this.lineMarkers.iterator();
        while (it.hasNext()) {
            Marker lineMarker = (Marker) it.next();
            lineMarker.remove();
        }

        this.lineMarkers.clear();
        if (this.amapPolylines != null) {
            Iterator marker = this.amapPolylines.iterator();

            while (marker.hasNext()) {
                Polyline line = (Polyline) marker.next();
                line.remove();
            }
        }

        int size = sourceList.size();

        int next = 0;
        // next = i + 1 gives both the 1-based number of the current point and the next loop
        // position.
        for (int i = 0; i < size; i = next) {
            MapPoint mapPoint = new MapPoint();
            int res = sourceList.get(i).yawMode == 0 ? R.drawable.x8_ai_line_point_no_angle1 : R.drawable.x8_ai_line_point_with_angle1;

            BitmapDescriptor descriptor = (new MarkerIconFactory()).createIndexIcon(this.context, res, this.lineMarkers.size() + 1);
            mapPoint.altitude = sourceList.get(i).altitude;
            next = i + 1;
            mapPoint.index = next;

            LatLng latLng = new LatLng(sourceList.get(i).latitude, sourceList.get(i).longitude);
            Marker lineMarker = this.map.addMarker((MarkerOptions) (new MarkerOptions()).position(latLng).icon(descriptor).anchor(0.5F, 0.5F).draggable(false));

            mapPoint.longitude = latLng.longitude;
            mapPoint.latitude = latLng.latitude;
            lineMarker.setObject(mapPoint);
            this.lineMarkers.add(lineMarker);
            mapPoint.distance = 0.0F;
            mapPoint.action = sourceList.get(i).action;
            this.points.set(i, mapPoint);
            this.rotateMarker(lineMarker, 0.0F);
        }

        if (sourceList.size() > 0) {
            this.redrawLines(null);
        }

    }

    /**
     * For a map-placed waypoint linked to an interest point, sets that interest point's selected
     * flag and redraws it; other points cause no change.
     */
    public void setInnerHighlight(MapPoint mapPoint, boolean selected) {
        if (mapPoint.mapPoint) {
            if (mapPoint.interestPoint != null) {
                Iterator iterator = this.pointMarkers.iterator();

                while (iterator.hasNext()) {
                    Marker marker = (Marker) iterator.next();
                    MapPoint linePoint = (MapPoint) marker.getObject();

                    if (mapPoint.interestPoint == linePoint) {
                        linePoint.selected = selected;
                        this.refreshMarkerIcon(marker, linePoint, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Appends a curve pair for every segment without removing existing pairs first, unlike
     * setMapType, which calls reset beforehand.
     */
    @Override
    public void refresh() {

        int index = 0;
        Iterator iterator = this.lineMarkers.iterator();

        while (iterator.hasNext()) {
            Marker marker = (Marker) iterator.next();
            MapPoint mapPoint = (MapPoint) marker.getObject();
            if (index != 0) {
                this.addCurvePoints(this.lineMarkers.get(index - 1), this.lineMarkers.get(index));
            }

            index++;

        }
    }

    /**
     * Clears all curve markers and redraws waypoint icons, then adds pairs only for segments
     * ending at a linked waypoint. If the departing waypoint is unlinked, both markers take the
     * arrival's angle; otherwise trisectAngles splits between the two angles with rotation 0. This
     * order is what indexOfInner assumes.
     */
    @Override
    public void hideAll() {

        this.reset();

        int index = 0;
        Iterator iterator = this.lineMarkers.iterator();

        while (iterator.hasNext()) {
            Marker marker = (Marker) iterator.next();
            MapPoint mapPoint = (MapPoint) marker.getObject();

            if (index > 0) {
                MapPoint departure = (MapPoint) this.lineMarkers.get(index - 1).getObject();
                MapPoint arrival = (MapPoint) this.lineMarkers.get(index).getObject();
                if (arrival.interestPoint != null) {
                    LatLng[] latLngs = dashedStyle.interpolatePoints(this.lineMarkers.get(index - 1).getPosition(),
                            this.lineMarkers.get(index).getPosition(), 3);

                    float[] arr = new float[2];
                    if (departure.interestPoint == null) {
                        arr[1] = arr[0] = arrival.showAngle;
                    } else {
                        arr = lineStyle.trisectAngles(departure.showAngle, arrival.showAngle, 0);
                    }

                    for (int i = 0; i < latLngs.length; ++i) {
                        MapPoint point = new MapPoint();
                        point.selected = true;
                        point.setAngle(arr[i]);
                        BitmapDescriptor descriptor = this.iconFactory.createCurveIcon(this.context, R.drawable.x8_ai_line_point_small1, point.showAngle, true);
                        Marker curveMarker = this.map.addMarker((MarkerOptions) (new MarkerOptions()).position(latLngs[i]).icon(descriptor).anchor(0.5F, 0.5F).draggable(false));
                        curveMarker.setObject(point);
                        curveMarker.setFlat(true);
                        this.curveMarkers.add(curveMarker);
                    }
                }
            }

            ++index;
        }

    }

    /**
     * Only mode 0 does anything: it removes interest and curve markers, unlinks every waypoint,
     * redraws each waypoint without run styling and adds a pair for every segment; any other mode
     * makes no change.
     */
    @Override
    public void setZoom(int mode) {

        if (mode == 0) {
            clearPointMarkers();
            for (Marker curve : this.curveMarkers) {
                curve.remove();
            }
            this.curveMarkers.clear();
            int index = 0;
            Iterator iterator = this.lineMarkers.iterator();

            while (iterator.hasNext()) {
                Marker marker = (Marker) iterator.next();
                MapPoint mapPoint = (MapPoint) marker.getObject();
                this.clearInnerPoint(mapPoint);
                this.applyMarkerIcon(marker, mapPoint, false, false);
                if (index != 0) {
                    this.addCurvePoints(this.lineMarkers.get(index - 1), this.lineMarkers.get(index));
                }

                ++index;
            }
        }
    }

    /**
     * Returns true if any waypoint has no linked interest point; with no waypoints it returns
     * false.
     */
    public boolean hasUnlinkedPoint() {
        new ArrayList();
        boolean result = false;

        Iterator iterator = this.points.iterator();

        while (iterator.hasNext()) {
            MapPoint mapPoint = (MapPoint) iterator.next();
            if (mapPoint.interestPoint == null) {
                result = true;
                break;
            }
        }

        return result;

    }

    /**
     * Removes every marker, polyline and the circle from the map and empties all lists.
     */
    @Override
    public void finish() {
        this.removeAllMarkers();
    }

    /**
     * True when points holds exactly maxPointCount entries; adding is refused only at that count.
     */
    public boolean isFull() {
        return this.points.size() == maxPointCount;
    }

    /**
     * Removes all curve markers, then redraws every waypoint with doPoint false, keeping selected
     * only the point on selectedMarker.
     */
    @Override
    public void reset() {

        Iterator iterator = this.curveMarkers.iterator();

        while (iterator.hasNext()) {
            Marker curveMarker = (Marker) iterator.next();
            curveMarker.remove();
        }

        this.curveMarkers.clear();
        iterator = this.lineMarkers.iterator();

        while (iterator.hasNext()) {
            Marker lineMarker = (Marker) iterator.next();
            MapPoint linePoint = (MapPoint) lineMarker.getObject();
            linePoint.selected = false;
            if (this.selectedMarker != null) {
                MapPoint mapPoint = (MapPoint) this.selectedMarker.getObject();
                if (mapPoint == linePoint) {
                    linePoint.selected = true;
                }
            }

            this.applyMarkerIcon(lineMarker, linePoint, false, false);
        }

    }


    /**
     * Returns false if any existing waypoint lies within 10 m, inclusive. Example: exactly 10.0 m
     * counts as too close. With no waypoints it returns true.
     */
    public boolean isFarFromOthers(LatLng latLng) {
        boolean farEnough = true;
        if (this.points.size() < 1) {
            return true;
        } else {

            for (MapPoint mapPoint : this.points) {
                LatLng position = new LatLng(mapPoint.latitude, mapPoint.longitude);
                if (AMapUtils.calculateLineDistance(latLng, position) <= 10.0F) {
                    farEnough = false;
                    break;
                }
            }

            return farEnough;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        this.handleMapClick(latLng);
    }

    /**
     * Adds a tapped map point after the checks in addPointWithAltitude: under the cap, 10 to 1000
     * m from home, and no waypoint within 10 m. Its altitude comes from the aircraft, so the -1
     * height and scale are not used. Without a home position it still adds the point if spacing
     * allows, storing distance 100 and no handpiece position, and shows no toast when spacing
     * fails.
     */
    private void tryAddPoint(LatLng latLng) {

        if (!this.isFull()) {

            LatLng homePosition = this.dataSource.getHomePosition();

            if (homePosition != null) {

                float distance = AMapUtils.calculateLineDistance(latLng, homePosition);

                if (10.0F <= distance && distance <= 1000.0F) {

                    if (this.isFarFromOthers(latLng)) {
                        addPoint(latLng, distance, this.dataSource.getHandpiecePosition(), true, -1.0F, -1.0F);
                    } else {
                        String pattern = this.context.getString(R.string.x8_ai_fly_lines_point_magin);
                        String message = String.format(pattern, UnitFormatter.formatHeight(10.0F, 0, true));
                        X8ToastUtil.showToast(this.context, message, Toast.LENGTH_SHORT);
                    }

                } else if (distance < 10.0F) {

                    String pattern = this.context.getString(R.string.x8_ai_fly_follow_point_to_point_far1);
                    String message = String.format(pattern, UnitFormatter.formatHeight(10.0F, 0, true));

                    X8ToastUtil.showToast(this.context, message, Toast.LENGTH_SHORT);
                } else if (distance > 1000.0F) {
                    String pattern = this.context.getString(R.string.x8_ai_fly_follow_point_to_point_far);
                    String message = String.format(pattern, UnitFormatter.formatHeight(1000.0F, 0, true));
                    X8ToastUtil.showToast(this.context, message, Toast.LENGTH_SHORT);
                }
            } else if (this.isFarFromOthers(latLng)) {
                addPoint(latLng, 100.0F, null, true, -1.0F, -1.0F);
            }

        } else {
            X8ToastUtil.showToast(this.context, this.context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
        }

    }


    /**
     * For waypoints with yawMode 2 only, removes the curve pairs around waypoint k (1-based)
     * before it leaves lineMarkers. The last waypoint loses its incoming pair at 2*(k-2), and the
     * first loses pair 0 and 1. A middle waypoint loses its outgoing pair at 2*(k-1) and its
     * incoming pair at 2*(k-2); a new pair joining its neighbours is then inserted at 2*(k-2).
     */
    public void removeCurveSegments(MapPoint mapPoint) {
        if (this.curveMarkers == null || this.curveMarkers.size() <= 0 || mapPoint.yawMode != 2) {
            return;
        }

        Marker remove = null;
        Marker remove2 = null;

        if (mapPoint.index == this.lineMarkers.size()) {
            int indexCurve = (mapPoint.index - 2) * 2;
            if (this.curveMarkers.size() < indexCurve + 1) {
                return;
            }

            remove = this.curveMarkers.get(indexCurve);
            remove2 = this.curveMarkers.get(indexCurve + 1);
            remove.remove();
            remove2.remove();
            this.curveMarkers.remove(remove);
            this.curveMarkers.remove(remove2);

        } else {
            if (mapPoint.index == 1) {
                remove = this.curveMarkers.get(0);
                remove2 = this.curveMarkers.get(1);
                remove.remove();
                remove2.remove();
                this.curveMarkers.remove(remove);
                this.curveMarkers.remove(remove2);
                return;
            }

            // The higher pair is removed first so that the lower pair's positions are still valid
            // afterwards. Example: k = 3 removes 4 and 5, then 2 and 3.
            int indexCurve = (mapPoint.index - 1) * 2;

            if (this.curveMarkers.size() < indexCurve + 1) {
                return;
            }

            remove = this.curveMarkers.get(indexCurve);
            remove2 = this.curveMarkers.get(indexCurve + 1);
            remove.remove();
            remove2.remove();
            this.curveMarkers.remove(remove);
            this.curveMarkers.remove(remove2);

            indexCurve = (mapPoint.index - 2) * 2;
            remove = this.curveMarkers.get(indexCurve);
            remove2 = this.curveMarkers.get(indexCurve + 1);
            remove.remove();
            remove2.remove();
            this.curveMarkers.remove(remove);
            this.curveMarkers.remove(remove2);
            // lineMarkers still holds the waypoint being removed, so k-2 is the one before it and
            // k is the one after it.
            this.insertCurveMarkers(this.lineMarkers.get(mapPoint.index - 2), this.lineMarkers.get(mapPoint.index), indexCurve);

        }

    }

    /**
     * Returns true when any waypoint lies more than 1000 m from home as measured by
     * AmapDistanceUtil; with no home position or no waypoints it returns false.
     */
    @Override
    public boolean isReady() {

        for (Marker marker : lineMarkers) {
            dataSource.getHomePosition();
            LatLng homePosition = dataSource.getHomePosition();
            LatLng position = marker.getPosition();

            if (homePosition != null && position != null
                    && (float) AmapDistanceUtil.distance(position, homePosition).getMeters() > 1000.0F) {
                return true;
            }
        }

        return false;
    }

    /**
     * Inserts a curve pair at insertIndex and insertIndex+1 between two waypoints. As a side
     * effect it sets the end waypoint's angle to the bearing from start to end, and both new
     * markers point along that bearing.
     */
    public void insertCurveMarkers(Marker start, Marker end, int insertIndex) {
        MapPoint startPoint = (MapPoint) start.getObject();
        MapPoint endPoint = (MapPoint) end.getObject();
        LatLng[] latLngs = dashedStyle.interpolatePoints(start.getPosition(), end.getPosition(), 3);
        endPoint.setAngle(this.angleBetween(startPoint, endPoint));

        float angle = endPoint.showAngle;
        float[] angles = new float[]{angle, angle};

        for (int i = 0; i < latLngs.length; ++i) {
            MapPoint curvePoint = new MapPoint();
            curvePoint.selected = true;
            curvePoint.setAngle(angles[i]);
            BitmapDescriptor descriptor = this.iconFactory.createCurveIcon(this.context, R.drawable.x8_ai_line_point_small1, curvePoint.showAngle, true);
            Marker curveMarker = this.map.addMarker((MarkerOptions) ((new MarkerOptions()).position(latLngs[i]).icon(descriptor).anchor(0.5F, 0.5F).draggable(false)));
            curveMarker.setObject(curvePoint);
            curveMarker.setFlat(true);
            this.curveMarkers.add(insertIndex + i, curveMarker);
        }

    }
}
