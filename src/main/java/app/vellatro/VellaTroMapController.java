/*
 * Draws and edits a flight route on a GoogleMap: route points, interest points that route points
 * can be linked to, dashed polylines between consecutive points, and pairs of small arrow markers
 * on each segment. Map taps and location inputs pass count, home-distance and spacing checks
 * before appendPoint adds a marker, redraws the polylines and selects the new point through
 * onMarkerClick. The state lives in parallel lists: lineMarkers and points hold the route in
 * order, waypointMarkers holds interest markers, curveMarkers holds two arrows per segment, and
 * every marker's tag is its MapPoint. Selection changes and point counts go to a PanelCallback,
 * which must be set with setOverlayListener before points are added or clicked. During execution
 * setRunningPoint recolors the segments and arrows around the point being flown.
 */
package app.vellatro;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.Toast;

import com.briritor.app.x8p.R;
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

import app.ack.FlyPointData;
import app.ack.PointInfo;
import app.callbacks.PanelCallback;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import geo.CoordinateConverter;
import app.image.GmsDistanceUtil;
import app.map.overlay.AbstractMapStyle;
import app.map.overlay.AbstractMapView;
import map.marker.MapMarkerFactory;
import map.model.MapPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the map click, marker click and marker drag listener once clearLine registers it;
 * lineStyle, polylines, the line colors and the click-enabled checks come from AbstractMapView.
 */
public class VellaTroMapController extends AbstractMapView implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener {
    private Context context;
    private GoogleMap map;
    private MapMarkerFactory iconFactory;
    private LocationMapHelper locationProvider;
    /**
     * Upper bound used twice: isPointLimitReached compares the route point count with it, and
     * setCanAddPoint is told whether the interest marker count is still below it.
     */
    private final int maxPoints = 99;
    private PanelCallback callback;
    /**
     * Route points in flight order, kept in step with lineMarkers: every adding path in this class
     * puts the same MapPoint object at the same position in both lists. Code that walks points
     * with a counter and reads lineMarkers.get(i) relies on that.
     */
    private List<MapPoint> points = new ArrayList<>();
    /**
     * Route point markers; the marker at position i carries MapPoint.index i + 1, polyline i ends
     * at it, and for i > 0 its incoming arrow pair sits at curveMarkers positions 2*(i-1) and
     * 2*(i-1)+1.
     */
    private List<Marker> lineMarkers = new ArrayList<>();

    /**
     * The one marker currently selected, either a route point or an interest point; onMarkerClick
     * toggles it and removal methods reset it to null.
     */
    private Marker selectedMarker = null;
    /**
     * Passed to onPointSelectionChanged and set back to true after each click; code that selects a
     * marker itself sets it to false first, so the callback can tell a user tap from a
     * programmatic selection.
     */
    private boolean selectionFromMap = true;
    /**
     * Created on the first updateCircle call and dropped again by clearAllLines.
     */
    private Circle circle;
    /**
     * Position in lineMarkers of the point currently being flown, or -1 when no point is running;
     * setRunningPoint uses it to undo the previous highlight.
     */
    private int selectedIndex = -1;
    /**
     * Markers for interest points, whose tags have isInterestPoint set and an index equal to their
     * position plus one after renumbering.
     */
    private List<Marker> waypointMarkers = new ArrayList<>();
    /**
     * Small arrow markers, two per segment, stored pair after pair so a segment's arrows are found
     * by doubling its position; insertions and removals keep pairs adjacent.
     */
    private List<Marker> curveMarkers = new ArrayList<>();

    /**
     * Only stores the collaborators; map listeners stay unset until clearLine calls
     * registerMapListeners.
     */
    public VellaTroMapController(Context context, GoogleMap map, LocationMapHelper locationProvider) {
        this.context = context;
        this.map = map;
        this.locationProvider = locationProvider;
        iconFactory = new MapMarkerFactory();
    }

    /**
     * Makes this object receive map taps, marker taps and marker drags; showLine and hideLine undo
     * parts of this.
     */
    private void registerMapListeners() {
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMarkerDragListener(this);
    }

    /**
     * Markers are removed from the map here because clearAllLines only empties the lists; calling
     * it alone would leave the marker images on the map with no reference to them.
     */
    private void removeAllMarkers() {
        for (Marker marker : lineMarkers) {
            marker.remove();
        }
        for (Marker marker : waypointMarkers) {
            marker.remove();
        }
        for (Marker marker : curveMarkers) {
            marker.remove();
        }
        // Runs after the loops so the lists are still filled while their markers are removed.
        clearAllLines();
    }

    /**
     * Deletes a route point. With mode false the last route point is deleted; with mode true the
     * currently selected marker is deleted, whether it is a route point or an interest point.
     * Afterwards the new last route point is selected when one remains.
     */
    private void removeOrSelectLast(boolean mode, LatLng dronePos) {
        if (!mode) {
            // An empty route leaves nothing to delete.
            if (lineMarkers.size() == 0) return;
            if (this.selectedMarker != null) {
                MapPoint mp = (MapPoint) selectedMarker.getTag();
                mp.selected = false;
            }
            // The old selection is cleared on its tag only, then the last marker becomes the
            // selection because removeSelectedPoint always deletes selectedMarker.
            this.selectedMarker = lineMarkers.get(lineMarkers.size() - 1);
            // The arrow pair is found from the point's index, so it must be removed before
            // removeSelectedPoint renumbers the remaining points.
            removeCurveForMarker(this.selectedMarker);
            removeSelectedPoint(dronePos);
            // removeSelectedPoint leaves selectedMarker null, so this click selects the new last
            // point rather than toggling a selection off.
            if (lineMarkers.size() > 0)
                onMarkerClick(lineMarkers.get(lineMarkers.size() - 1));
        } else {
            // Without a selection there is nothing to delete in this mode.
            if (this.selectedMarker == null) return;
            MapPoint mp = (MapPoint) selectedMarker.getTag();
            if (!mp.isInterestPoint) {
                if (mp.interestPoint != null) {
                    // Restores the linked interest marker's icon before the point that refers to
                    // it disappears.
                    updateRelatedMarkers(mp, false);
                }
                // Runs while the point is still in lineMarkers, so its neighbours are found at
                // index - 2 and index when a middle curve is rebuilt.
                removeCurveForPoint(mp);
                removeSelectedPoint(dronePos);
                if (lineMarkers.size() > 0) {
                    onMarkerClick(lineMarkers.get(lineMarkers.size() - 1));
                }
                // For yaw mode 0 the arrows exist only on segments ending at a linked point, so
                // hideAll rebuilds the whole arrow set instead of patching pairs.
                if (mp.yawMode == 0) {
                    hideAll();
                }
            } else {
                // Interest points are unlinked from every route point and renumbered by
                // deleteSelectedPoint.
                deleteSelectedPoint();
            }
        }
    }

    @Override
    public void setEditable(boolean checked) {
        // The checked flag chooses between deleting the last point (false) and the selected marker
        // (true); the fly position becomes the start of the first redrawn polyline.
        removeOrSelectLast(checked, this.locationProvider.getFlyPosition());
    }

    @Override
    public void removePoint(MapPoint interestPCoint) {

        // Re-angles the two arrows of the segment that ends at the given route point, using
        // trisectAngles on the previous route point's showAngle, this point's showAngle and its
        // rotation; both arrows are marked selected.
        int index = interestPCoint.index;
        // Point 1 has no incoming segment and so no arrows.
        if (index - 1 == 0) return;
        // Example: index 3 gives pair start 2, so arrows 2 and 3 are restyled and
        // lineMarkers.get(1), which is point 2, supplies the previous angle.
        int index2 = (index - 2) * 2;
        if (curveMarkers.size() < index2 + 1) return;
        MapPoint prePoint = (MapPoint) curveMarkers.get(index2).getTag();
        MapPoint nextPoingt = (MapPoint) curveMarkers.get(index2 + 1).getTag();
        MapPoint nextLineMapPoint = (MapPoint) lineMarkers.get((index - 2)).getTag();
        float[] showAngle = lineStyle.trisectAngles(nextLineMapPoint.showAngle, interestPCoint.showAngle, interestPCoint.rotation);
        prePoint.selected = true;
        prePoint.setAngle(showAngle[0]);
        BitmapDescriptor markerIcon = this.iconFactory.createArrowMarker(this.context, R.drawable.x8_ai_line_point_small1, prePoint.showAngle, true);
        curveMarkers.get(index2).setIcon(markerIcon);
        curveMarkers.get(index2).setAnchor(0.5f, 0.5f);

        nextPoingt.selected = true;
        nextPoingt.setAngle(showAngle[1]);
        BitmapDescriptor markerIcon2 = this.iconFactory.createArrowMarker(this.context, R.drawable.x8_ai_line_point_small1, nextPoingt.showAngle, true);
        curveMarkers.get(index2 + 1).setIcon(markerIcon2);
        curveMarkers.get(index2 + 1).setAnchor(0.5f, 0.5f);
    }

    @Override
    public void setRunningPoint(int index, boolean selected) {
        // Highlights the route point being flown. Repeated calls with the same index do nothing,
        // which keeps the polylines from being rebuilt on every progress update.
        if (this.selectedIndex == index) {
            return;
        }
        MapPoint mapPoint;
        // Only on the first call after a reset: every point before index is drawn in the running
        // style and its interest marker is deselected, and arrow pairs of those earlier segments
        // get curve style 2.
        if (this.selectedIndex == -1 && index >= 0) {
            for (int i = 0; i < index; i++) {
                if (lineMarkers.size() <= i) return;
                Marker marker = this.lineMarkers.get(i);
                MapPoint mapPoint2 = (MapPoint) marker.getTag();
                mapPoint2.selected = false;
                applyMarkerStyle(marker, mapPoint2, false, true);
                updateWaypointSelection(mapPoint2, false);
            }
            // Starts at 1 because point 0 has no incoming segment.
            for (int i = 1; i < index; i++) {
                if (lineMarkers.size() <= i) return;
                MapPoint mapPoint3 = (MapPoint) lineMarkers.get(i).getTag();
                if (mapPoint3.yawMode == 0) {
                    if (curveMarkers.size() > 0) {
                        if (mapPoint3.interestPoint != null) {
                            int curveMarkerIndex = indexOfCurvedPoint(mapPoint3) * 2;
                            if (this.curveMarkers.size() > curveMarkerIndex + 1) {
                                this.updateCurveIcons(this.curveMarkers.get(curveMarkerIndex), this.curveMarkers.get(curveMarkerIndex + 1), mapPoint3.showAngle, 2);
                            }
                        }
                    }
                } else if (this.curveMarkers.size() > i * 2 + 1) {
                    this.updateCurveIcons(this.curveMarkers.get(i * 2), this.curveMarkers.get(i * 2 + 1), mapPoint3.showAngle, 2);
                }

            }
        }
        // Undoes the highlight of the previously running point before the new one is set.
        if (this.selectedIndex >= 0) {
            Marker marker2 = this.lineMarkers.get(this.selectedIndex);
            MapPoint mapPoint4 = (MapPoint) marker2.getTag();
            mapPoint4.selected = false;
            applyMarkerStyle(marker2, mapPoint4, false, true);
            updateWaypointSelection(mapPoint4, false);
        }
        // An index past the end stops here, after the earlier points were restyled and before
        // selectedIndex changes.
        if (index >= lineMarkers.size()) {
            return;
        }
        Marker marker = lineMarkers.get(index);
        mapPoint = (MapPoint) marker.getTag();
        mapPoint.selected = true;
        // Draws the point's icon with its action badge when selected is true.
        updateSegmentMarker(marker, mapPoint, selected);
        this.updateWaypointSelection(mapPoint, true);
        this.selectedIndex = index;
        if (this.callback != null) {
            // The callback gets a one-based point number, so index 0 is reported as 1.
            this.callback.onPointReached(index + 1, mapPoint.action);
        }

        // Segments before the current one, the current one and the ones after it get different colors
        for (int idx = 0; idx < this.polylines.size(); idx++) {
            // Polyline idx ends at route point idx, so the segment leading into the running point
            // gets runningLineColor. Example: selectedIndex 2 with four polylines gives
            // runLineColor to 0 and 1, runningLineColor to 2 and defaultLineColor to 3. Each old
            // polyline is removed and replaced by the recolored copy at the same list position.
            if (idx == this.selectedIndex) {
                this.polylines.get(idx).remove();
                Polyline colored = this.polylines.get(idx);
                this.polylines.set(idx, this.recolorPolyline(this.selectedIndex, colored, this.runningLineColor));
            } else if (idx < this.selectedIndex) {
                this.polylines.get(idx).remove();
                Polyline colored = this.polylines.get(idx);
                this.polylines.set(idx, this.recolorPolyline(this.selectedIndex, colored, this.runLineColor));
            } else {
                this.polylines.get(idx).remove();
                Polyline colored = this.polylines.get(idx);
                this.polylines.set(idx, this.recolorPolyline(this.selectedIndex, colored, this.defaultLineColor));
            }
        }
        // Yaw mode 0 only has arrows on segments ending at a linked point, so the pair is located
        // by the point's rank among linked points rather than by its own position.
        if (mapPoint.yawMode == 0) {
            if (this.curveMarkers.size() > 0) {
                if (this.selectedIndex > 0) {
                    if (mapPoint.interestPoint != null) {
                        // Current segment arrows get style 1; the previous linked segment, when
                        // one exists past point 0, gets style 2.
                        int currentCurveMarkerIndex = this.indexOfCurvedPoint(mapPoint);
                        if (currentCurveMarkerIndex >= 0 && currentCurveMarkerIndex * 2 + 1 < this.curveMarkers.size()) {
                            this.updateCurveIcons(this.curveMarkers.get(currentCurveMarkerIndex * 2), this.curveMarkers.get(currentCurveMarkerIndex * 2 + 1), mapPoint.showAngle, 1);
                        }
                    }
                    // Position 1 is skipped because the segment into point 0 has no arrows.
                    if (this.selectedIndex - 1 > 0) {
                        MapPoint preInterestPoint = (MapPoint) this.lineMarkers.get(this.selectedIndex - 1).getTag();
                        if (preInterestPoint.interestPoint != null) {
                            int preCurveMarkerIndex = this.indexOfCurvedPoint(preInterestPoint);
                            if (preCurveMarkerIndex >= 0 && preCurveMarkerIndex * 2 + 1 < this.curveMarkers.size()) {
                                this.updateCurveIcons(this.curveMarkers.get(preCurveMarkerIndex * 2), this.curveMarkers.get(preCurveMarkerIndex * 2 + 1), preInterestPoint.showAngle, 2);
                            }
                        }
                    }
                }
            }
        } else if (this.curveMarkers.size() > 0) {
            if (this.selectedIndex > 0) {
                // Other yaw modes have a pair for every segment. Example: selectedIndex 3 gives
                // pair 4 and 5 for the current segment and pair 2 and 3 for the one before it.
                int currentCurveMarkerIndex = (this.selectedIndex - 1) * 2;
                if (currentCurveMarkerIndex + 1 < this.curveMarkers.size()) {
                    this.updateCurveIcons(this.curveMarkers.get(currentCurveMarkerIndex), this.curveMarkers.get(currentCurveMarkerIndex + 1), mapPoint.showAngle, 1);
                    if (currentCurveMarkerIndex > 0) {
                        MapPoint preInterestPointx = (MapPoint) this.lineMarkers.get(this.selectedIndex - 1).getTag();
                        int preCurveMarkerIndex = (this.selectedIndex - 2) * 2;
                        if (this.curveMarkers.size() > preCurveMarkerIndex + 1) {
                            this.updateCurveIcons(this.curveMarkers.get(preCurveMarkerIndex), this.curveMarkers.get(preCurveMarkerIndex + 1), preInterestPointx.showAngle, 2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addWaypointAt(double latitude, double longitude, float altitude, float angle) {
        // Converts the incoming coordinates through CoordinateConverter before they are used as
        // map positions.
        FLatLng fLatLng = CoordinateConverter.convert(latitude, longitude);
        LatLng latLng = new LatLng(fLatLng.latitude, fLatLng.longitude);
        // Clears the running index so later calls to setRunningPoint start with the full restyle
        // of earlier points.
        this.selectedIndex = -1;
        addPointFromLocation(latLng, altitude, angle);
    }

    @Override
    public void drawOverlays(List<PointInfo> infos) {
        // Copies each PointInfo action onto the route point whose zero-based position matches;
        // points without a matching info keep their old action.
        if (this.lineMarkers != null && this.lineMarkers.size() > 0) {
            for (Marker marker : this.lineMarkers) {
                MapPoint mapPoint = (MapPoint) marker.getTag();
                for (PointInfo info : infos) {
                    // Example: a route point with index 3 takes the action of the info with
                    // pointIndex 2; the first matching info wins.
                    if (mapPoint.index - 1 == info.pointIndex) {
                        mapPoint.action = info.getAction();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the rank of the given point among route points that have an interest point, counted
     * from position 1 because point 0 never has an incoming arrow pair. Example: if positions 1
     * and 3 are linked, the point at position 3 returns 1, so its arrows sit at 2 and 3. A point
     * not found returns the rank of the last linked point, or -1 when none is linked.
     */
    public int indexOfCurvedPoint(MapPoint point) {
        int idx = -1;
        for (int i = 1; i < this.lineMarkers.size(); ++i) {
            MapPoint point1 = (MapPoint) this.lineMarkers.get(i).getTag();
            if (point1.interestPoint != null) {
                ++idx;
                if (point == point1) return idx;
            }
        }
        return idx;
    }

    @Override
    public void hideAll() {
        // reset removes all arrows first, so each call rebuilds them from scratch, in the same
        // order indexOfCurvedPoint counts.
        reset();
        int index = 0;
        for (Marker curMarker : this.lineMarkers) {
            if (index > 0) {

                MapPoint prePoint = (MapPoint) this.lineMarkers.get(index - 1).getTag();
                MapPoint currentPoint = (MapPoint) curMarker.getTag();
                if (currentPoint.interestPoint != null) {
                    // Only segments whose end point is linked to an interest point get arrows; the
                    // loop relies on two interpolated positions, one per entry of the two-element
                    // angle array.
                    LatLng[] newLatLngs = lineStyle.gmsInterpolatePoints(this.lineMarkers.get(index - 1).getPosition(), this.lineMarkers.get(index).getPosition(), 3);
                    float[] showAngles = new float[2];
                    // When the segment starts at an unlinked point both arrows use the end point's
                    // angle; otherwise trisectAngles with rotation 0 spreads the turn between the
                    // two linked points.
                    if (prePoint.interestPoint == null) {
                        showAngles[0] = currentPoint.showAngle;
                        showAngles[1] = currentPoint.showAngle;
                    } else {
                        float[] curveAngles = lineStyle.trisectAngles(prePoint.showAngle, currentPoint.showAngle, 0);
                        showAngles = curveAngles;
                    }

                    for (int i = 0; i < newLatLngs.length; i++) {
                        MapPoint newMapPoint = new MapPoint();
                        newMapPoint.selected = true;
                        newMapPoint.setAngle(showAngles[i]);
                        BitmapDescriptor arrowIcon = this.iconFactory.createArrowMarker(this.context, R.drawable.x8_ai_line_point_small1, newMapPoint.showAngle, true);
                        Marker markerTag = this.map.addMarker(new MarkerOptions().position(newLatLngs[i]).icon(arrowIcon).anchor(0.5f, 0.5f).draggable(false));
                        markerTag.setTag(newMapPoint);
                        markerTag.setFlat(true);
                        this.curveMarkers.add(markerTag);
                    }

                }
            }

            ++index;

        }
    }

    @Override
    public void clearLine() {
        // Attaches click, marker click and drag listeners so the route can be edited.
        registerMapListeners();

    }

    @Override
    public void showLine() {
        // Stops map taps and marker taps; marker dragging stays registered.
        this.map.setOnMapClickListener(null);
        this.map.setOnMarkerClickListener(null);
    }

    @Override
    public void hideLine() {
        // Detaches all three listeners set by registerMapListeners.
        this.map.setOnMapClickListener(null);
        this.removeMarkerClickListener();
        this.map.setOnMarkerDragListener(null);
    }

    @Override
    public void setPointSelected(MapPoint mapPoint, boolean selected) {
        // Refreshes the markers related to the point: the linked route points of an interest
        // point, or the interest marker of a linked route point.
        updateRelatedMarkers(mapPoint, selected);
    }

    @Override
    public void setZoom(int zoomLevel) {
        MapPoint mapPoint;
        // Only zoomLevel 0 does anything: it removes interest markers and arrows, unlinks every
        // route point from its interest point, restyles each marker and adds a plain arrow pair
        // for every segment. Other values leave the map unchanged.
        if (zoomLevel == 0) {
            this.clearWaypoints();
            for (Marker marker : this.curveMarkers) {
                marker.remove();
            }
            this.curveMarkers.clear();
            int index = 0;
            for (Marker curMarker : this.lineMarkers) {
                mapPoint = (MapPoint) curMarker.getTag();
                // After unlinking, applyMarkerStyle draws plain icons without an interest index.
                this.detachParentPoint(mapPoint);
                this.applyMarkerStyle(curMarker, mapPoint, false, false);
                if (index != 0) {
                    // Pairs are appended in segment order, so pair k again belongs to the segment
                    // into point k + 1.
                    this.addPlainCurveBetween(this.lineMarkers.get(index - 1), this.lineMarkers.get(index));
                }
                ++index;
            }
        }
    }

    @Override
    public void updatePoint(MapPoint mapPoint, int index) {
        int idx = 0;
        // Scans for the position equal to index, so only 0 <= index < points.size() changes a
        // point; any other value only refreshes the add flag below.
        while (idx < this.points.size()) {
            if (idx != index) {
                idx += 1;
            } else {
                MapPoint toUpdatePoint = this.points.get(index);
                toUpdatePoint.interestPoint = mapPoint;
                boolean isVisible = false;
                if (mapPoint != null) {
                    // The route point faces its interest point; a null mapPoint unlinks it and
                    // keeps its old angle.
                    toUpdatePoint.setAngle(angleBetween(toUpdatePoint, mapPoint));
                    isVisible = true;
                }
                // Passing true as the checked flag draws the linked icon variant only while a link
                // exists.
                refreshMarkerIcon(this.lineMarkers.get(idx), toUpdatePoint, isVisible);
                break;
            }
        }
        if (this.callback != null) {
            // Example: 98 interest markers allow another one; at 99 setCanAddPoint gets false.
            boolean canAdd = this.waypointMarkers.size() < this.maxPoints;
            this.callback.setCanAddPoint(canAdd);
        }
    }

    public void clearWaypoints() {
        // Only an interest point selection is cleared, since only interest markers are removed
        // here; a selected route point stays selected.
        if (this.selectedMarker != null) {
            MapPoint mapPoint = (MapPoint) this.selectedMarker.getTag();
            if (mapPoint.isInterestPoint) {
                this.selectedMarker = null;
            }
        }
        // Route points still hold references to the removed interest points in interestPoint.
        for (Marker marker : this.waypointMarkers) {
            marker.remove();
        }
        this.waypointMarkers.clear();
    }

    @Override
    public void clearRoute() {
        // When an interest point is selected, its linked route markers are redrawn with the
        // checked flag true.
        if (this.selectedMarker != null) {
            if (this.selectedMarker.getTag() != null) {
                MapPoint mapPoint = (MapPoint) this.selectedMarker.getTag();
                boolean interestPoint = mapPoint.isInterestPoint;
                if (interestPoint) {
                    updateRelatedMarkers(mapPoint, true);
                }
            }
        }
    }

    @Override
    public void clear() {
        // Interest markers stay on the map but can no longer be dragged.
        for (Marker marr : this.waypointMarkers) {
            marr.setDraggable(false);
        }
    }

    @Override
    public void reset() {

        // Removes all arrows and redraws every route marker in its idle style, keeping only the
        // selectedMarker's point marked selected.
        for (Marker marker : this.curveMarkers) {
            marker.remove();
        }
        this.curveMarkers.clear();
        for (Marker marker : this.lineMarkers) {
            MapPoint mp = (MapPoint) marker.getTag();
            mp.selected = false;
            // Compares MapPoint objects by identity, so only the exact tag of selectedMarker keeps
            // its selected state.
            if (this.selectedMarker != null) {
                MapPoint mp2 = (MapPoint) selectedMarker.getTag();
                if (mp2 == mp) {
                    mp.selected = true;
                }
            }
            applyMarkerStyle(marker, mp, false, false);
        }
    }

    /**
     * Places an interest marker at the screen position (screenX, screenY). Its altitude is the
     * aircraft height rounded, but at least 5 m. Example: 3.4 gives 5 and 12.6 gives 13.
     */
    @Override
    public void addInterestPointAt(int screenX, int screenY) {
        // The screen position is turned into map coordinates through the current projection, so
        // the result depends on the camera at call time.
        Point p = new Point(screenX, screenY);
        LatLng newL0 = this.map.getProjection().fromScreenLocation(p);

        MapPoint mapPoint = new MapPoint();
        mapPoint.isInterestPoint = true;
        mapPoint.mapPoint = true;
        // Numbered after the existing interest markers, so the first one gets 1.
        mapPoint.index = this.waypointMarkers.size() + 1;


        int alt = Math.round(DroneHub.getInstance().getAircraft().getHeight());
        alt = alt > 5 ? alt : 5;
        mapPoint.altitude = (float) alt;

        mapPoint.latitude = newL0.latitude;
        mapPoint.longitude = newL0.longitude;
        // The marker starts not draggable; drawPoints and addWaypointMarker are the paths that
        // make interest markers draggable.
        Marker mak = this.createWaypointMarker(newL0, (float) alt, mapPoint);
        mak.setTag(mapPoint);
        mak.setDraggable(false);
        this.waypointMarkers.add(mak);
        if (this.callback != null) {
            boolean canAdd = this.waypointMarkers.size() < this.maxPoints;
            this.callback.setCanAddPoint(canAdd);
        }
        // The selection that follows is reported as programmatic; onMarkerClick sets the flag back
        // to true.
        selectionFromMap = false;
        onMarkerClick(mak);
    }

    @Override
    public void setStrokeWidth(float height) {
        Marker mker;
        // Changes the altitude of the selected point, but only while that point's selected flag is
        // set; with no selection nothing happens.
        if ((mker = this.selectedMarker) == null) {
            return;
        }
        MapPoint point = (MapPoint) mker.getTag();
        // A marker deselected by a second click keeps its reference nowhere, yet a stale
        // selectedMarker whose tag is no longer selected is ignored here.
        if (!point.selected) {
            return;
        }
        point.altitude = height;
        this.refreshMarkerIcon(this.selectedMarker, point, false);
    }

    public void updateCircle(double latitude, double longitude, double r) {
        // The first call fixes the radius and colors; later calls only move the center, so r has
        // no effect once the circle exists.
        if (this.circle == null) {
            CircleOptions options = new CircleOptions().center(new LatLng(latitude, longitude)).radius(r).strokeColor(this.colorRed).fillColor(this.colorTransparent).strokeWidth(this.lineWidth);
            this.circle = this.map.addCircle(options);
        } else {
            // clearAllLines sets circle to null, so the next call after it draws a new circle.
            this.circle.setCenter(new LatLng(latitude, longitude));
        }
    }

    @Override
    public void removeAll() {
        // Clicking the selected marker again runs the toggle-off branch of onMarkerClick, which
        // deselects it and notifies the callback.
        if (this.selectedMarker != null) {
            this.onMarkerClick(this.selectedMarker);
        }
        // Lets the next setRunningPoint call restyle all earlier points again.
        this.selectedIndex = -1;
    }

    public void clearAllLines() {
        Polyline lineTag;
        // Polylines and the circle are removed from the map here; markers are only dropped from
        // the lists.
        if (this.polylines != null) {
            if (this.polylines.size() > 0) {
                for (int i = 0; i < this.polylines.size(); ++i) {
                    lineTag = this.polylines.get(i);
                    lineTag.remove();
                }
            }
        }
        if (this.circle != null) {
            this.circle.remove();
            this.circle = null;
        }
        // After this all lists are empty and nothing is selected, so indexes and arrow positions
        // restart from zero.
        this.polylines.clear();
        this.lineMarkers.clear();
        this.points.clear();
        this.waypointMarkers.clear();
        this.curveMarkers.clear();
        this.selectedMarker = null;
    }

    @Override
    public void setOverlayListener(PanelCallback callback) {
        // Several methods call the callback without a null check, so it must be set before points
        // are appended, clicked or removed.
        this.callback = callback;
    }

    @Override
    public void setMapType(int mapType) {

        // The mapType value is not read; the call rebuilds one arrow pair per segment, both
        // pointing along the end point's showAngle.
        reset();
        int index = 0;
        for (Marker curMarker : this.lineMarkers) {
            MapPoint prevPoint = (MapPoint) curMarker.getTag();
            if (index != 0) {
                MapPoint tag = (MapPoint) this.lineMarkers.get(index).getTag();
                LatLng[] latLngs = lineStyle.gmsInterpolatePoints(this.lineMarkers.get(index - 1).getPosition(), this.lineMarkers.get(index).getPosition(), 3);
                // Both arrows share the end point's angle, unlike hideAll where linked pairs can
                // differ.
                float[] angles = {tag.showAngle, tag.showAngle};
                for (int i = 0; i < latLngs.length; i++) {
                    MapPoint mp3 = new MapPoint();
                    mp3.selected = true;
                    mp3.setAngle(angles[i]);
                    BitmapDescriptor icon3 = this.iconFactory.createArrowMarker(this.context, R.drawable.x8_ai_line_point_small1, mp3.showAngle, true);

                    Marker mkCurveMarker = this.map.addMarker(new MarkerOptions().position(latLngs[i]).icon(icon3).anchor(0.5f, 0.5f).draggable(false));
                    mkCurveMarker.setTag(mp3);
                    mkCurveMarker.setFlat(true);
                    this.curveMarkers.add(mkCurveMarker);
                }
            }


            index += 1;
        }

    }

    @Override
    public void finish() {

        this.removeAllMarkers();
    }

    public void redrawPolylines(LatLng l0) {
        // Rebuilds every polyline, one per route point: polyline 0 runs from l0 to point 1 and
        // polyline i from point i to point i + 1. With l0 null the first polyline holds only one
        // position. Nothing is drawn when locationProvider is null.
        if (locationProvider != null) {
            if (this.polylines != null) {
                for (Polyline line : this.polylines) {
                    line.remove();
                }
                this.polylines.clear();
            }
            for (int i = 0; i < this.lineMarkers.size(); i++) {
                PolylineOptions options = new PolylineOptions();
                // Keeps polylines the same length as lineMarkers, which setRunningPoint and
                // updateFirstSegment rely on.
                if (i == 0) {
                    if (l0 != null) {
                        options.add(l0);
                    }
                    options.add(this.lineMarkers.get(i).getPosition());
                } else {
                    options.add(this.lineMarkers.get(i - 1).getPosition());
                    options.add(this.lineMarkers.get(i).getPosition());
                }
                // Width 4, z-index 3 and the shared dash pattern match recolorPolyline, so
                // recolored segments look the same apart from color.
                options.color(this.context.getResources().getColor(defaultLineColor)).zIndex(3.0f);
                options.width(4.0f);
                Polyline polyline = this.map.addPolyline(options);
                polyline.setPattern(AbstractMapStyle.patternItems);
                try {
                    this.polylines.add(polyline);
                } catch (Exception e) {
                }

            }
        }
    }

    @Override
    public void refresh() {
        // Appends a plain arrow pair for each segment without removing existing arrows, so callers
        // clear curveMarkers first to avoid doubled pairs.
        int index = 0;
        for (Marker marker : this.lineMarkers) {
            MapPoint mapPoint = (MapPoint) marker.getTag();
            if (index != 0) {
                this.addPlainCurveBetween(this.lineMarkers.get(index - 1), this.lineMarkers.get(index));
            }
            index += 1;
        }
    }

    @Override
    public void drawPoints(List<MapPoint> waypoints, List<MapPoint> interestPoints) {
        // Interest points are numbered 1, 2, 3 in list order and made draggable before any route
        // point uses them.
        int sequence = 0;
        for (MapPoint gcLatLng : interestPoints) {
            sequence += 1;
            gcLatLng.index = sequence;
            Marker marker = createPointMarker(gcLatLng);
            marker.setTag(gcLatLng);
            marker.setDraggable(true);
            this.waypointMarkers.add(marker);
        }
        for (MapPoint mapPointPoint : waypoints) {

            // The icon depends on the callback's orientation, so the callback must already be set.
            Marker posMarker = createLineMarkerForPoint(mapPointPoint);
            if (mapPointPoint.interestPoint != null) {
                // Copies the index from the matching entry of interestPoints into the linked
                // object, matched by exact latitude and longitude.
                syncParentPoint(mapPointPoint, interestPoints);
            }
            posMarker.setTag(mapPointPoint);
            this.lineMarkers.add(posMarker);
            // Distance is reset to 0 for every loaded point.
            mapPointPoint.distance = 0.0f;
            this.points.add(mapPointPoint);
        }
        // An empty list leaves the old polylines in place.
        if (waypoints.size() > 0) {
            redrawPolylines(this.locationProvider.getFlyPosition());
        }
    }

    /**
     * Interest markers are added first, so that each line point can be linked to one by its
     * position in interestPoints.
     */
    @Override
    public void drawLines(List<FlyPointData> waypoints, List<FlyPointData> interestPoints) {
        // Interest markers are appended at the end of waypointMarkers, so positions from
        // indexOfWaypoint only line up when waypointMarkers starts empty.
        for (FlyPointData interestPoint : interestPoints) {
            addWaypointMarker(interestPoint);
        }
        for (FlyPointData flyPointData : waypoints) {
            MapPoint mapPoint = new MapPoint();
            mapPoint.yawMode = flyPointData.getYawMode();
            // Matches by exact POI coordinates and altitude; a route point without a matching
            // entry stays unlinked.
            int indexOfWaypoint = indexOfWaypoint(flyPointData, interestPoints);
            if (indexOfWaypoint != -1 && indexOfWaypoint < this.waypointMarkers.size()) {
                Marker interestMarker = this.waypointMarkers.get(indexOfWaypoint);
                MapPoint interestMapPoint = (MapPoint) interestMarker.getTag();
                mapPoint.interestPoint = interestMapPoint;
            }
            int resourceId;
            BitmapDescriptor handle;
            mapPoint.altitude = flyPointData.getAltitude();
            // Route points are numbered by the count already present, so loading into a non-empty
            // route continues the numbering.
            mapPoint.index = this.lineMarkers.size() + 1;

            FLatLng fLatLng = CoordinateConverter.convert(flyPointData.getLatitude(), flyPointData.getLongitude());
            LatLng latLng = new LatLng(fLatLng.latitude, fLatLng.longitude);
            mapPoint.longitude = latLng.longitude;
            mapPoint.latitude = latLng.latitude;
            mapPoint.setAngle(flyPointData.getAngle());
            // Yaw mode 0 uses the no-angle drawable and any other mode the with-angle drawable.
            if (flyPointData.getYawMode() == 0) {
                resourceId = R.drawable.x8_ai_line_point_no_angle1;
            } else {
                resourceId = R.drawable.x8_ai_line_point_with_angle1;
            }
            // Linked points get an icon carrying both their own number and the interest point's
            // number.
            if (mapPoint.interestPoint != null) {
                handle = this.iconFactory.createWithPioAdvancedMarker(this.context,
                        resourceId,
                        mapPoint.altitude,
                        mapPoint.index, mapPoint.interestPoint.index, mapPoint.showAngle, mapPoint.selected, false);
            } else {
                handle = this.iconFactory.createNoPioMarker(this.context, resourceId, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, false);
            }


            Marker mkr = this.map.addMarker(new MarkerOptions().position(latLng).icon(handle).anchor(0.5f, 0.64285713f).draggable(false));
            mkr.setTag(mapPoint);
            mkr.setFlat(true);
            this.lineMarkers.add(mkr);
            mapPoint.distance = 0.0f;
            this.points.add(mapPoint);
        }
        // Polyline 0 starts at the fly position when it is known.
        if (waypoints.size() > 0) {
            redrawPolylines(this.locationProvider.getFlyPosition());
        }
    }

    public void addWaypointMarker(FlyPointData flyPointData) {
        // Builds an interest point from the POI fields of a fly point, converts its coordinates
        // and adds a draggable marker numbered after the existing ones.
        MapPoint mapPoint = new MapPoint();
        mapPoint.isInterestPoint = true;
        mapPoint.mapPoint = true;
        mapPoint.index = this.waypointMarkers.size() + 1;
        mapPoint.altitude = (float) flyPointData.getPoiAltitude();
        FLatLng fLatLng = CoordinateConverter.convert(flyPointData.getPoiLatitude(), flyPointData.getPoiLongitude());
        mapPoint.latitude = fLatLng.latitude;
        mapPoint.longitude = fLatLng.longitude;
        Marker marker = createWaypointMarker(new LatLng(mapPoint.latitude, mapPoint.longitude), mapPoint.altitude, mapPoint);
        marker.setTag(mapPoint);
        marker.setDraggable(true);
        this.waypointMarkers.add(marker);
    }

    public int indexOfWaypoint(FlyPointData point, List<FlyPointData> polygons) {
        // Returns the position of the first entry whose POI longitude, latitude and altitude equal
        // those of point exactly, or -1. Example: two entries with the same POI both resolve to
        // the earlier position.
        int index = -1;
        int polygonIndex = -1;
        for (FlyPointData gcLatLng : polygons) {
            polygonIndex += 1;
            // Compares with ==, so values that differ by rounding do not match.
            if (point.getPoiLongitude() == gcLatLng.getPoiLongitude() && point.getPoiLatitude() == gcLatLng.getPoiLatitude() && point.getPoiAltitude() == gcLatLng.getPoiAltitude()) {
                index = polygonIndex;
                break;
            }
        }
        return index;
    }

    public Marker createWaypointMarker(LatLng position, float alt, MapPoint mapPoint) {
        // The anchor (0.5, 1.0) puts the bottom center of the icon on the position; the icon shows
        // the altitude and the point's number.
        BitmapDescriptor handle = this.iconFactory.createCustomTextMarker(this.context, R.drawable.x8_img_ai_line_inreterst_max1, alt, mapPoint.index);
        Marker marker = this.map.addMarker(new MarkerOptions().position(position).icon(handle).anchor(0.5f, 1.0f).draggable(false));
        marker.setFlat(true);
        return marker;
    }

    public Marker createPointMarker(MapPoint p) {
        // The selected flag picks the highlighted drawable; the result is not draggable until the
        // caller changes it.
        int resid = p.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
        BitmapDescriptor handle = this.iconFactory.createWithPioMarker(this.context, resid, p.altitude, p.index, p.selected, false);
        Marker posMarker = this.map.addMarker(new MarkerOptions().position(new LatLng(p.latitude, p.longitude)).icon(handle).anchor(0.5f, 0.73802954f).draggable(false));
        posMarker.setFlat(true);
        return posMarker;
    }

    public void updateSegmentMarker(Marker markerTag, MapPoint mapPoint, boolean selected) {
        // Only route points are restyled; interest points pass through unchanged.
        if (!mapPoint.isInterestPoint) {
            if (mapPoint.interestPoint != null) {
                int resid = mapPoint.yawMode == 0 ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle2;
                int pad = -1;
                // The action badge appears only when selected is true and the stored flag
                // isExecuteCurveProcess is false; otherwise pad stays -1.
                if (!SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) && selected) {
                    // actionIconRes returns -1 for action -1 and 0 for unknown actions, so those
                    // values reach the factory as they are.
                    pad = actionIconRes(mapPoint.action);
                }
                BitmapDescriptor icon = this.iconFactory.createEventWithPioMarker(this.context, pad, resid, mapPoint.altitude, mapPoint.index, mapPoint.interestPoint.index, mapPoint.showAngle, mapPoint.selected, false);
                markerTag.setIcon(icon);
                markerTag.setAnchor(0.5f, 0.6846361f);
            } else {
                int resourceId;
                if (mapPoint.yawMode == 0) {
                    resourceId = R.drawable.x8_ai_line_point_no_angle2;
                } else {
                    resourceId = R.drawable.x8_ai_line_point_with_angle2;
                }
                int pad = -1;
                if (!SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) && selected) {
                    pad = actionIconRes(mapPoint.action);
                }
                BitmapDescriptor icon = this.iconFactory.createEventNoPioMarker(this.context, pad, resourceId, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, false);
                markerTag.setIcon(icon);
                markerTag.setAnchor(0.5f, 0.7962384f);
            }
        }
    }

    public void applyMarkerStyle(Marker markerTag, MapPoint mapPoint, boolean checked, boolean running) {
        // Picks the drawable in order of priority: selected first, then running, then the idle
        // variant. The checked flag goes to the factory unchanged.
        float anchorY = 0.64285713f;
        // mapPoint is true for points placed by a map tap; other points take the plain branches at
        // the end.
        if (mapPoint.mapPoint) {
            if (mapPoint.isInterestPoint) {
                refreshMarkerIcon(markerTag, mapPoint, false);
            } else if (mapPoint.yawMode == 0) {
                BitmapDescriptor icon;
                if (mapPoint.interestPoint != null) {
                    // Linked tapped points use a centered anchor, the others the shared lower
                    // anchor.
                    int resid = mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2
                            : running ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
                    icon = this.iconFactory.createWithPioAdvancedMarker(this.context, resid, mapPoint.altitude, mapPoint.index, mapPoint.interestPoint.index, mapPoint.showAngle, mapPoint.selected, checked);
                    anchorY = 0.5f;
                } else {
                    int resid = mapPoint.selected ? R.drawable.x8_ai_line_point_no_angle2
                            : running ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1;
                    icon = this.iconFactory.createNoPioZeroMarker(this.context, resid, mapPoint.altitude, mapPoint.index, mapPoint.selected, checked);
                    markerTag.setIcon(icon);
                    markerTag.setAnchor(0.5f, 0.64285713f);
                }
                markerTag.setIcon(icon);
                markerTag.setAnchor(0.5f, anchorY);
            } else {
                BitmapDescriptor icon;
                if (mapPoint.interestPoint != null) {
                    int resid = mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2
                            : running ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
                    icon = this.iconFactory.createWithPioAdvancedMarker(this.context, resid, mapPoint.altitude, mapPoint.index, mapPoint.interestPoint.index, mapPoint.showAngle, mapPoint.selected, checked);
                    anchorY = 0.5f;
                } else {
                    int resid = mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2
                            : running ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
                    icon = this.iconFactory.createNoPioMarker(this.context, resid, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, checked);
                }
                markerTag.setIcon(icon);
                markerTag.setAnchor(0.5f, anchorY);
            }
        } else if (mapPoint.yawMode == 0) {
            // Points not placed by a tap never show interest links here; yaw mode 0 gets the
            // no-angle icon.
            int resid = mapPoint.selected ? R.drawable.x8_ai_line_point_no_angle2
                    : running ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1;
            markerTag.setIcon(this.iconFactory.createNoPioZeroMarker(this.context, resid, mapPoint.altitude, mapPoint.index, mapPoint.selected, checked));
            markerTag.setAnchor(0.5f, 0.64285713f);
        } else {
            int resid = mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2
                    : running ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
            markerTag.setIcon(this.iconFactory.createNoPioMarker(this.context, resid, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, checked));
            markerTag.setAnchor(0.5f, 0.64285713f);
        }
    }

    public void refreshMarkerIcon(Marker markerTag, MapPoint tag, boolean selected) {
        // Redraws a marker from its tag's current state; the selected argument is passed to the
        // factory as its checked flag, while tag.selected picks the drawable.
        if (tag.mapPoint) {
            if (tag.isInterestPoint) {
                int resid = tag.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
                // Interest points show their altitude and number, using the highlighted drawable
                // while selected.
                BitmapDescriptor icon = this.iconFactory.createWithPioMarker(this.context, resid, tag.altitude, tag.index, tag.selected, selected);
                markerTag.setIcon(icon);
                markerTag.setAnchor(0.5f, 0.73802954f);
            } else {
                if (tag.interestPoint != null) {
                    int resid = tag.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1;
                    BitmapDescriptor icon = this.iconFactory.createWithPioAdvancedMarker(this.context, resid, tag.altitude, tag.index, tag.interestPoint.index, tag.showAngle, tag.selected, selected);
                    markerTag.setIcon(icon);
                    markerTag.setAnchor(0.5f, 0.5f);
                } else {
                    updateLineMarkerIcon(markerTag, tag, selected);
                }
            }
        } else {
            // Points not placed by a tap always fall back to updateLineMarkerIcon, even when
            // linked.
            updateLineMarkerIcon(markerTag, tag, selected);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        handleMapClick(latLng);
    }

    public void handleMapClick(LatLng latLng) {
        // Taps are ignored while the map click check from the base class is off.
        if (!isMapClickEnabled()) return;
        addPointFromMap(latLng);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the tap, so the map's default marker behaviour does not run,
        // including while clicks are disabled or the marker has no tag.
        if (!isMarkerClickEnabled()) return true;
        MapPoint tag = (MapPoint) marker.getTag();
        if (tag == null) return true;
        if (this.selectedMarker != null) {
            // Tags are compared by identity; tapping the selected marker again clears the
            // selection.
            if (selectedMarker.getTag() == marker.getTag()) {
                tag.selected = false;
                this.selectedMarker = null;
                this.refreshMarkerIcon(marker, tag, false);
                updateRelatedMarkers(tag, false);
            } else {
                // Switching selection first restores the old marker and its related markers, then
                // highlights the new one, so only one marker is ever drawn as selected.
                MapPoint prevTag = (MapPoint) this.selectedMarker.getTag();
                prevTag.selected = false;
                this.refreshMarkerIcon(this.selectedMarker, prevTag, false);
                updateRelatedMarkers(prevTag, false);
                this.selectedMarker = marker;
                tag.selected = true;
                this.refreshMarkerIcon(this.selectedMarker, tag, false);
                updateRelatedMarkers(tag, true);
            }
        } else {
            // Nothing was selected, so the tapped marker simply becomes the selection.
            this.selectedMarker = marker;
            tag.selected = true;
            this.refreshMarkerIcon(this.selectedMarker, tag, false);
            updateRelatedMarkers(tag, true);
        }
        // Needs a callback; after reporting, the flag returns to true so the next tap counts as a
        // user tap.
        this.callback.onPointSelectionChanged(tag.selected, tag.altitude, tag, this.selectionFromMap);
        this.selectionFromMap = true;
        return true;
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if (this.callback != null) {
            Rect bounds = this.callback.getPreviewRect();
            LatLng pos = marker.getPosition();
            Point anchor = this.map.getProjection().toScreenLocation(pos);
            int left = bounds.left;
            int anchorX = anchor.x;
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Restores the idle icon that onMarkerDragStart replaced.
        int resid = R.drawable.x8_img_ai_line_inreterst_max1;
        MapPoint tag = (MapPoint) marker.getTag();
        marker.setIcon(this.iconFactory.createWithPioMarker(this.context, resid, tag.altitude, tag.index, false, false));
        MapPoint mapPoint = (MapPoint) marker.getTag();
        // Marks the interest point as moved and stores its new position on the tag.
        mapPoint.interestPointActive = true;
        mapPoint.latitude = marker.getPosition().latitude;
        mapPoint.longitude = marker.getPosition().longitude;
        int i = 0;
        // Walks points and lineMarkers by the same counter, turning every route point linked to
        // this interest point toward its new position.
        for (MapPoint pMapPoint : this.points) {
            if (pMapPoint.interestPoint != null) {
                if (mapPoint == pMapPoint.interestPoint) {
                    pMapPoint.setAngle(this.angleBetween(pMapPoint, mapPoint));
                    this.refreshMarkerIcon(this.lineMarkers.get(i), pMapPoint, false);
                }
            }
            i += 1;
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Shows the highlighted interest icon while the marker is dragged.
        int resid = R.drawable.x8_img_ai_line_inreterst_max2;
        MapPoint mapPoint = (MapPoint) marker.getTag();
        marker.setIcon(this.iconFactory.createWithPioMarker(this.context, resid, mapPoint.altitude, mapPoint.index, true, false));
    }

    @Override
    public void setPoints(List<MapPoint> polygons) {
        // Replaces all route markers with new ones built from polygons, copying altitude, position
        // and action; yawMode is not copied, so new points keep the MapPoint default.
        for (Marker marker : this.lineMarkers) {
            marker.remove();
        }
        this.lineMarkers.clear();
        // Old polylines are removed from the map here and the list is cleared by redrawPolylines
        // when polygons is not empty.
        if (this.polylines != null) {
            for (Polyline line : this.polylines) {
                line.remove();
            }
        }
        int i = 0;

        for (int n = polygons.size(); i < n; ++i) {
            MapPoint point = new MapPoint();
            int resid = polygons.get(i).yawMode == 0 ? R.drawable.x8_ai_line_point_no_angle1 : R.drawable.x8_ai_line_point_with_angle1;


            // The height icon is numbered from the current marker count, which equals i + 1
            // because lineMarkers was cleared.
            BitmapDescriptor descriptor = this.iconFactory.createHeightMarker(this.context, resid, this.lineMarkers.size() + 1);


            point.altitude = polygons.get(i).altitude;
            point.index = i + 1;
            LatLng location = new LatLng(polygons.get(i).latitude, polygons.get(i).longitude);
            Marker mker = this.map.addMarker(new MarkerOptions().position(location).icon(descriptor).anchor(0.5f, 0.5f).draggable(false));
            point.longitude = location.longitude;
            point.latitude = location.latitude;
            mker.setFlat(true);
            mker.setTag(point);
            this.lineMarkers.add(mker);
            point.distance = 0.0f;
            point.action = polygons.get(i).action;
            // Overwrites by position, so points must already hold at least polygons.size()
            // entries.
            this.points.set(i, point);
        }
        if (polygons.size() > 0) {
            redrawPolylines(null);
        }
    }

    @Override
    public void setCurrentPoint(MapPoint point) {
        // Matches the exact tag object; a point not found among route markers changes nothing.
        for (Marker m2 : this.lineMarkers) {
            if (point == (MapPoint) m2.getTag()) {
                this.refreshMarkerIcon(m2, point, false);
                this.updateRelatedMarkers(point, true);
                break;
            }
        }
    }

    /**
     * Altitude starts at the aircraft height for a tapped point (isDrawLine), else at the given
     * height, raised to at least 30 m. Once a point exists, a tapped point takes the previous
     * point's altitude instead, then rounded. Example: the first point with the aircraft at 12.4 m
     * gets 30; after a point at 45.6 the next tapped one gets 46.
     */
    public void appendPoint(LatLng latLng, float distance, LatLng center, boolean isDrawLine, float angle, float height) {
        // Rounding happens after the minimum and the previous-altitude rule are applied.
        MapPoint point = new MapPoint();
        point.index = this.lineMarkers.size() + 1;
        float alt = isDrawLine ? DroneHub.getInstance().getAircraft().getHeight() : height;
        alt = alt < 30f ? 30f : alt;
        // A new tapped point takes the altitude of the previous one
        if (isDrawLine && this.lineMarkers.size() != 0) {
            Marker marker = this.lineMarkers.get(this.lineMarkers.size() - 1);
            alt = ((MapPoint) marker.getTag()).altitude;
        }
        // The yaw mode comes from the callback's current orientation, which must be set.
        point.yawMode = this.callback.getOrientation();
        float alt2 = (float) Math.round(alt);
        // createAppendMarker also sets the point's altitude, angle and mapPoint flag.
        Marker mkr = createAppendMarker(isDrawLine, latLng, point, alt2, angle);
        point.longitude = latLng.longitude;
        point.latitude = latLng.latitude;
        point.altitude = alt2;
        mkr.setTag(point);
        this.lineMarkers.add(mkr);
        point.distance = distance;
        this.points.add(point);
        // Redraws every polyline so the first one starts at center.
        redrawPolylines(center);
        this.callback.onPointCountChanged(this.lineMarkers.size());
        // The selection at the end is reported as programmatic.
        this.selectionFromMap = false;
        if (isDrawLine) {
            if (this.lineMarkers.size() > 1) {
                // Tapped points get arrows only when the orientation is 2; location points get
                // them through addCurveBetween, which looks at the previous point's yaw mode.
                if (this.callback.getOrientation() == 2) {
                    addCurveWithType(this.lineMarkers.get(this.lineMarkers.size() - 2), this.lineMarkers.get(this.lineMarkers.size() - 1));
                }
            }
        } else {
            if (this.lineMarkers.size() > 1) {
                addCurveBetween(this.lineMarkers.get(this.lineMarkers.size() - 2), this.lineMarkers.get(this.lineMarkers.size() - 1));
            }
        }
        // Selects the new point; because selectedMarker differs, the previous selection is cleared
        // first.
        this.onMarkerClick(mkr);
    }

    /**
     * Returns true when some point of the line is more than 1000 m from the home position.
     */
    @Override
    public boolean isReady() {
        // With no route points the loop does not run and the result is false.
        for (Marker marker : this.lineMarkers) {
            LatLng home = this.locationProvider.getHomePosition();
            LatLng droneLocation = this.locationProvider.getHomePosition();
            float distance = (float) GmsDistanceUtil.distance(marker.getPosition(), droneLocation).getMeters();
            if (distance > 1000.0f) {
                return true;
            }
        }
        return false;
    }

    @Override
    public float angleBetween(MapPoint point1, MapPoint point2) {
        // Java's % keeps the sign, so negatives are shifted once. Example: -90 becomes 270 and 450
        // becomes 90; the result lies in [0, 360).
        float angle = lineStyle.gmsAngle(new LatLng(point1.latitude, point1.longitude), new LatLng(point2.latitude, point2.longitude)) % 360.0f;
        if (angle < 0.0f) {
            angle += 360.0f;
        }

        return angle;
    }

    @Override
    public float distanceBetween(MapPoint point1, MapPoint point2) {
        // Straight distance in meters between the two points' coordinates.
        return (float) GmsDistanceUtil.distance(new LatLng(point1.latitude, point1.longitude), new LatLng(point2.latitude, point2.longitude)).getMeters();
    }

    public int actionIconRes(int action) {
        int resourceId;
        // Maps actions 0 to 6 to their badge drawables; -1 stays -1, which callers pass on as no
        // badge.
        switch (action) {
            case -1:
                resourceId = -1;
                break;
            case 0:
                resourceId = R.drawable.x8_img_ai_line_action_na1;
                break;
            case 1:
                resourceId = R.drawable.x8_img_ai_line_action_hover1;
                break;
            case 2:
                resourceId = R.drawable.x8_img_ai_line_action_record1;
                break;
            case 3:
                resourceId = R.drawable.x8_img_ai_line_action_4x_slow1;
                break;
            case 4:
                resourceId = R.drawable.x8_img_ai_line_action_one_photo1;
                break;
            case 5:
                resourceId = R.drawable.x8_img_ai_line_action_5s_photo1;
                break;
            case 6:
                resourceId = R.drawable.x8_img_ai_line_action_three_photo1;
                break;
            // Any other action, such as 7, gives 0.
            default:
                resourceId = 0;
                break;
        }
        return resourceId;
    }

    public Marker createAppendMarker(boolean isDrawLine, LatLng latLng, MapPoint point, float alt, float rotate) {
        BitmapDescriptor handle2;
        float x, y;
        // Location points (isDrawLine false) face the given rotate value and use the with-angle
        // icon; tapped points use the no-angle icon with their altitude.
        if (!isDrawLine) {
            point.angle = rotate;
            point.showAngle = rotate;
            handle2 = this.iconFactory.createNoPioMarker(
                    this.context,
                    R.drawable.x8_ai_line_point_with_angle1,
                    point.altitude,
                    point.index,
                    rotate,
                    point.selected,
                    false);
            point.altitude = alt;
            // mapPoint records whether the point was placed by a tap, which later selects the
            // styling branch.
            point.mapPoint = isDrawLine;
            x = 0.5f;
            y = 0.5f;
        } else {
            // The tapped variant builds its icon from alt.
            handle2 = this.iconFactory.createNoPioZeroMarker(
                    this.context,
                    R.drawable.x8_ai_line_point_no_angle1,
                    alt, point.index, point.selected, false);
            point.altitude = alt;
            point.mapPoint = isDrawLine;
            x = 0.5f;
            y = 0.64285713f;
        }
        Marker lMarker = this.map.addMarker(new MarkerOptions().position(latLng).icon(handle2).anchor(x, y).draggable(false));
        lMarker.setFlat(true);
        return lMarker;
    }

    public Marker createLineMarkerForPoint(MapPoint i2) {
        BitmapDescriptor s2;
        // Orientation 0 points linked to an interest point are turned toward it; unlinked ones get
        // the no-angle icon.
        if (this.callback.getOrientation() == 0) {
            if (i2.interestPoint != null) {
                i2.setAngle(angleBetween(i2, i2.interestPoint));
                s2 = this.iconFactory.createNoPioMarker(
                        this.context, R.drawable.x8_ai_line_point_with_angle1, i2.altitude,
                        i2.index, i2.showAngle, i2.selected, false);
            } else {
                s2 = this.iconFactory.createNoPioZeroMarker(this.context, R.drawable.x8_ai_line_point_no_angle1, i2.altitude, i2.index, i2.selected, false);
            }
        } else {
            // Other orientations keep the point's existing showAngle.
            s2 = this.iconFactory.createNoPioMarker(this.context, R.drawable.x8_ai_line_point_with_angle1, i2.altitude, i2.index, i2.showAngle, i2.selected, false);
        }
        Marker posMarker = this.map.addMarker(new MarkerOptions().position(new LatLng(i2.latitude, i2.longitude)).icon(s2).anchor(0.5f, 0.64285713f).draggable(false));
        posMarker.setFlat(true);
        return posMarker;
    }


    public void insertCurveMarkers(Marker tmpLastMarker, Marker lastMarker, int curveSartIndex) {
        // Rebuilds the arrows between two markers at a given list position, also turning the end
        // point to the bearing from the start point.
        MapPoint tmpLastP = (MapPoint) tmpLastMarker.getTag();
        MapPoint lastP = (MapPoint) lastMarker.getTag();
        LatLng[] latLngs = lineStyle.gmsInterpolatePoints(tmpLastMarker.getPosition(), lastMarker.getPosition(), 3);
        lastP.setAngle(this.angleBetween(tmpLastP, lastP));
        float[] angles = new float[]{lastP.showAngle, lastP.showAngle};
        for (int i = 0; i < latLngs.length; i++) {
            MapPoint mp = new MapPoint();
            mp.selected = true;
            mp.setAngle(angles[i]);
            BitmapDescriptor icon = this.iconFactory.createArrowMarker(this.context, R.drawable.x8_ai_line_point_small1, mp.showAngle, true);
            Marker mkCurveMarker = map.addMarker(new MarkerOptions().position(latLngs[i]).icon(icon).anchor(0.5f, 0.5f).draggable(false));
            mkCurveMarker.setTag(mp);
            mkCurveMarker.setFlat(true);
            // Inserting at curveSartIndex and the next slot keeps pairs in segment order, so later
            // pair positions stay valid.
            this.curveMarkers.add(curveSartIndex + i, mkCurveMarker);
        }
    }

    public void addCurveBetween(Marker tmpLastMarker, Marker lastMarkert) {
        MapPoint tmpLastP = (MapPoint) tmpLastMarker.getTag();
        MapPoint lastP = (MapPoint) lastMarkert.getTag();


        // A start point with yaw mode 0 gets no arrows.
        if (tmpLastP.yawMode == 0) return;


        LatLng[] latLngs = lineStyle.gmsInterpolatePoints(tmpLastMarker.getPosition(), lastMarkert.getPosition(), 3);
        float[] angles = new float[2];

        // Yaw mode 2 points both arrows along the bearing and stores it as the end point's
        // showAngle.
        if (tmpLastP.yawMode == 2) {

            float curveAngle = this.angleBetween(tmpLastP, lastP);
            lastP.showAngle = curveAngle;
            angles[0] = curveAngle;
            angles[1] = curveAngle;

        } else if (tmpLastP.yawMode == 1) {
            // Yaw mode 1 spreads the turn with trisectAngles; any other mode leaves both angles at
            // 0.
            angles = lineStyle.trisectAngles(tmpLastP.showAngle, lastP.showAngle, lastP.rotation);
        }

        // Pairs are appended, so this assumes the segment is the newest one.
        for (int j = 0; j < latLngs.length; j++) {
            MapPoint mp = new MapPoint();
            mp.selected = true;
            mp.setAngle(angles[j]);
            BitmapDescriptor icon = this.iconFactory.createArrowMarker(this.context, R.drawable.x8_ai_line_point_small1, mp.showAngle, true);
            Marker mkMarker = map.addMarker(new MarkerOptions().position(latLngs[j]).icon(icon).anchor(0.5f, 0.5f).draggable(false));
            mkMarker.setTag(mp);
            mkMarker.setFlat(true);
            this.curveMarkers.add(mkMarker);
        }
    }

    public void addPlainCurveBetween(Marker tmpLastMarker, Marker lastMarkert) {

        // Arrows point along the end point's showAngle and are appended at the end of
        // curveMarkers.
        MapPoint lastP = (MapPoint) lastMarkert.getTag();
        LatLng[] latLngs = lineStyle.gmsInterpolatePoints(tmpLastMarker.getPosition(), lastMarkert.getPosition(), 3);
        float[] angles = new float[]{lastP.showAngle, lastP.showAngle};


        for (int j = 0; j < latLngs.length; j++) {
            MapPoint mp = new MapPoint();

            mp.selected = true;
            mp.setAngle(angles[j]);
            BitmapDescriptor icon2 = this.iconFactory.createArrowMarker(this.context, R.drawable.x8_ai_line_point_small1, mp.showAngle, true);
            Marker mkMarker = this.map.addMarker(new MarkerOptions().position(latLngs[j]).icon(icon2).anchor(0.5f, 0.5f).draggable(false));
            mkMarker.setTag(mp);
            mkMarker.setFlat(true);
            this.curveMarkers.add(mkMarker);
        }
    }

    public void addCurveWithType(Marker tmpLastMarker, Marker lastMarkert) {
        // Turns the end point to the bearing from the start and gives it the callback's current
        // orientation before drawing its arrows.
        MapPoint tmpLastP = (MapPoint) tmpLastMarker.getTag();
        MapPoint lastP = (MapPoint) lastMarkert.getTag();
        LatLng[] latLngs = lineStyle.gmsInterpolatePoints(tmpLastMarker.getPosition(), lastMarkert.getPosition(), 3);

        lastP.setAngle(angleBetween(tmpLastP, lastP));
        // Requires the callback to be set.
        lastP.yawMode = this.callback.getOrientation();
        float[] angles = new float[]{lastP.showAngle, lastP.showAngle};


        for (int j = 0; j < latLngs.length; j++) {
            MapPoint mp = new MapPoint();

            mp.selected = true;
            mp.setAngle(angles[j]);
            BitmapDescriptor icon2 = this.iconFactory.createArrowMarker(this.context, R.drawable.x8_ai_line_point_small1, mp.showAngle, true);
            Marker mkMarker = map.addMarker(new MarkerOptions().position(latLngs[j]).icon(icon2).anchor(0.5f, 0.5f).draggable(false));
            mkMarker.setTag(mp);
            mkMarker.setFlat(true);
            this.curveMarkers.add(mkMarker);
        }
    }

    public void updateCurveIcons(Marker p11, Marker p21, float curveAngle, int curveStyle) {

        int resourceId = 0;
        // Style 0 uses small1, 1 uses small3 and 2 uses small2; any other value leaves the
        // resource id at 0.
        if (curveStyle == 0) {
            resourceId = R.drawable.x8_ai_line_point_small1;
        } else if (curveStyle == 1) {
            resourceId = R.drawable.x8_ai_line_point_small3;
        } else if (curveStyle == 2) {
            resourceId = R.drawable.x8_ai_line_point_small2;

        }
        // The selected flag for both arrows is read from the second marker's tag.
        MapPoint p2 = (MapPoint) p21.getTag();
        BitmapDescriptor icon2 = this.iconFactory.createArrowMarker(this.context, resourceId, curveAngle, p2.selected);
        p11.setIcon(icon2);
        p11.setAnchor(0.5f, 0.5f);
        BitmapDescriptor icon3 = this.iconFactory.createArrowMarker(this.context, resourceId, curveAngle, p2.selected);
        p21.setIcon(icon3);
        p21.setAnchor(0.5f, 0.5f);
    }

    public void updateLineMarkerIcon(Marker markerTag, MapPoint mapPoint, boolean checked) {
        BitmapDescriptor icon;
        // Yaw modes 1 and 2 show the point's angle; 0 and any other value get the no-angle icon.
        if (mapPoint.yawMode != 1 && mapPoint.yawMode != 2) {
            int resid = mapPoint.selected ? R.drawable.x8_ai_line_point_no_angle2 : R.drawable.x8_ai_line_point_no_angle1;
            icon = this.iconFactory.createNoPioZeroMarker(this.context, resid, mapPoint.altitude, mapPoint.index, mapPoint.selected, checked);
        } else {
            int resid2 = (mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1);
            icon = this.iconFactory.createNoPioMarker(this.context, resid2, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, checked);
        }
        markerTag.setIcon(icon);
        markerTag.setAnchor(0.5f, 0.64285713f);
    }


    public void updateFirstSegment() {
        if (this.lineMarkers != null) {
            // Moves the start of the first polyline to the fly position, only while no point is
            // running and the polylines exist.
            if (this.selectedIndex == -1 && this.polylines != null) {
                if (this.polylines.size() > 0) {
                    Polyline polyline = this.polylines.get(0);
                    List<LatLng> points = new ArrayList<>();
                    points.add(this.locationProvider.getFlyPosition());
                    points.add(this.lineMarkers.get(0).getPosition());
                    polyline.setPoints(points);
                }
            }
        }
    }

    public Polyline recolorPolyline(int index, Polyline poly, int res) {
        // Returns a new polyline with the same positions, the given color resource and the usual
        // width, z-index and pattern; the caller removes the old one and stores the result.
        PolylineOptions options = new PolylineOptions();
        options.addAll(poly.getPoints());
        options.color(this.context.getResources().getColor(res)).zIndex(3.0f);

        options.width(4.0f);
        Polyline polyLine = this.map.addPolyline(options);
        polyLine.setPattern(AbstractMapStyle.patternItems);
        return polyLine;
    }


    public boolean isPointLimitReached() {
        // True only at exactly 99 route points; the add paths check it before each single append.
        return this.points.size() == maxPoints;
    }

    public boolean isFarEnoughFromPoints(LatLng latLng) {
        // With no points any position is far enough.
        if (this.points.size() < 1) {
            return true;
        }
        boolean isFar = true;
        for (MapPoint point : this.points) {
            float distance = (float) GmsDistanceUtil.distance(latLng, new LatLng(point.latitude, point.longitude)).getMeters();
            // Any point within 10 m, limit included, rejects the position. Example: 10.0 m is too
            // close, 10.1 m is accepted.
            if (distance <= 10.0f) {
                isFar = false;
                break;
            }
        }
        return isFar;
    }

    @Override
    public int getPointCount() {
        // Counts route points, not interest points.
        return this.points.size();

    }

    @Override
    public List<MapPoint> getPoints() {
        // Builds a new list holding the interest point tags in marker order.
        List<MapPoint> mapPoints = new ArrayList<>();
        for (int i = 0; i < this.waypointMarkers.size(); i++) {
            mapPoints.add((MapPoint) this.waypointMarkers.get(i).getTag());
        }
        return mapPoints;
    }

    public void addPointFromMap(LatLng latLng) {
        // Checks run in this order: point limit, fly position known, within 1000 m of home, at
        // least 10 m from every point. Each failure shows a toast, except a too-close tap without
        // fly position, which is silently ignored.
        if (!this.isPointLimitReached()) {
            // With a fly position the stored distance is measured from the drone and the first
            // polyline starts there.
            if (this.locationProvider.getFlyPosition() != null) {
                LatLng dronePosition = this.locationProvider.getFlyPosition();
                float distanceFromHome = (float) GmsDistanceUtil.distance(latLng, this.locationProvider.getHomePosition()).getMeters();
                // Example: a tap 1000 m from home is accepted, one at 1000.5 m shows the distance
                // toast.
                if (distanceFromHome <= 1000.0f) {
                    if (this.isFarEnoughFromPoints(latLng)) {
                        this.appendPoint(latLng, (float) GmsDistanceUtil.distance(latLng, dronePosition).getMeters(), this.locationProvider.getFlyPosition(), true, -1.0f, -1.0f);
                    } else {
                        String magin = String.format(this.context.getString(R.string.x8_ai_fly_lines_point_magin), UnitFormatter.formatHeight(10.0f, 0, true));
                        X8ToastUtil.showToast(this.context, magin, Toast.LENGTH_SHORT);
                    }
                } else {
                    String far = String.format(this.context.getString(R.string.x8_ai_fly_follow_point_to_point_far), UnitFormatter.formatHeight(1000.0f, 0, true));
                    X8ToastUtil.showToast(this.context, far, Toast.LENGTH_SHORT);
                }
            } else if (this.isFarEnoughFromPoints(latLng)) {
                // Without a fly position the home check is skipped, the distance is set to 100 and
                // the first polyline starts nowhere.
                this.appendPoint(latLng, 100.0f, null, true, -1.0f, -1.0f);
            }
        } else {
            X8ToastUtil.showToast(this.context, this.context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
        }
    }

    public void addPointFromLocation(LatLng latLng, float alt, float rotate) {
        // Same checks as addPointFromMap, but the point keeps the given altitude and rotation and
        // is not a tapped point.
        if (!this.isPointLimitReached()) {
            // Without a fly position nothing is added and no toast is shown.
            if (this.locationProvider.getFlyPosition() != null) {
                LatLng dronePosition = this.locationProvider.getFlyPosition();
                float distanceFromHome = (float) GmsDistanceUtil.distance(latLng, this.locationProvider.getHomePosition()).getMeters();

                if (distanceFromHome <= 1000.0f) {
                    if (this.isFarEnoughFromPoints(latLng)) {
                        this.appendPoint(latLng, (float) GmsDistanceUtil.distance(latLng, dronePosition).getMeters(), this.locationProvider.getFlyPosition(), false, rotate, alt);
                    } else {
                        String magin = String.format(this.context.getString(R.string.x8_ai_fly_lines_point_magin), UnitFormatter.formatHeight(10.0f, 0, true));
                        X8ToastUtil.showToast(this.context, magin, Toast.LENGTH_SHORT);
                    }
                } else {
                    String far = String.format(this.context.getString(R.string.x8_ai_fly_follow_point_to_point_far), UnitFormatter.formatHeight(1000.0f, 0, true));
                    X8ToastUtil.showToast(this.context, far, Toast.LENGTH_SHORT);
                }
            }
        } else {
            X8ToastUtil.showToast(this.context, this.context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public MapPoint getSelectedPoint() {
        // Returns the selected marker's tag, which may be a route point or an interest point.
        if (this.selectedMarker == null) return null;
        MapPoint point = (MapPoint) this.selectedMarker.getTag();
        return point;
    }

    @Override
    public List<MapPoint> getSelectedPoints() {
        // Returns the live list, so changes by the caller alter this route.
        return this.points;
    }

    @Override
    public float getLineLength() {
        // Sums the distances between consecutive points; 0 or 1 point gives 0.
        if (lineMarkers.size() == 2) {
            return (float) GmsDistanceUtil.distance(this.lineMarkers.get(0).getPosition(), this.lineMarkers.get(1).getPosition()).getMeters();
        }
        float distance = 0.0f;
        for (int i = 0; i < this.lineMarkers.size(); i++) {
            if (i != 0) {
                distance += (float) GmsDistanceUtil.distance(this.lineMarkers.get(i - 1).getPosition(), this.lineMarkers.get(i).getPosition()).getMeters();
            }
        }
        return distance;
    }

    public void removeSelectedPoint(LatLng lng) {
        MapPoint deletePoint = null;
        // Finds the point whose coordinates equal the selected marker's position exactly; requires
        // a non-null selectedMarker.
        for (MapPoint pt : this.points) {
            LatLng tmp = this.selectedMarker.getPosition();
            if (tmp.longitude == pt.longitude && tmp.latitude == pt.latitude) {
                deletePoint = pt;
                break;
            }
        }
        if (deletePoint != null) {
            this.points.remove(deletePoint);
        }
        for (Marker d1 : this.lineMarkers) {
            if (this.selectedMarker == d1) {
                break;
            }
        }
        // The marker is removed from the list and from the map; arrows are not touched here, so
        // callers remove the pair first.
        this.lineMarkers.remove(this.selectedMarker);
        this.selectedMarker.remove();
        // Renumbers the remaining points 1 to n. Example: deleting point 2 of 4 turns points 3 and
        // 4 into 2 and 3.
        int index = 0;
        for (Marker marr2 : this.lineMarkers) {
            index += 1;
            MapPoint selectMapPoint = (MapPoint) marr2.getTag();
            selectMapPoint.index = index;
            refreshMarkerIcon(marr2, selectMapPoint, false);
        }
        // All polylines are rebuilt so the removed point's segments disappear and its neighbours
        // are joined.
        redrawPolylines(lng);
        this.selectedMarker = null;
        this.callback.onPointCountChanged(this.lineMarkers.size());
    }

    public void deleteSelectedPoint() {
        // Deletes the selected interest point. Route points linked to it are unlinked first, then
        // the remaining interest markers are renumbered from 1.
        MapPoint selectPoint = (MapPoint) this.selectedMarker.getTag();
        int index = 0;
        for (MapPoint pt : this.points) {
            if (pt.interestPoint != null) {
                if (selectPoint == pt.interestPoint) {
                    pt.interestPoint = null;
                    this.refreshMarkerIcon(this.lineMarkers.get(index), pt, false);
                }
            }
            index += 1;
        }
        // Relies on the selection being an interest marker, since it is removed from
        // waypointMarkers.
        this.waypointMarkers.remove(this.selectedMarker);
        this.selectedMarker.remove();
        index = 0;
        // Example: deleting interest 1 of 3 turns 2 and 3 into 1 and 2.
        for (Marker marr1 : this.waypointMarkers) {
            index += 1;
            MapPoint p3 = (MapPoint) marr1.getTag();
            p3.index = index;
            this.refreshMarkerIcon(marr1, p3, false);
        }
        this.selectedMarker = null;
        if (this.callback != null) {
            boolean canAdd = this.waypointMarkers.size() < this.maxPoints;
            this.callback.setCanAddPoint(canAdd);
        }
        // Redraws every route marker so linked icons show the new interest numbers.
        for (int i = 0; i < this.points.size(); i++) {
            MapPoint point = this.points.get(i);
            this.refreshMarkerIcon(this.lineMarkers.get(i), point, false);
        }
    }

    @Override
    public boolean isDrawing() {
        boolean result = false;
        // True when any route point is linked to an interest point.
        for (MapPoint point : this.points) {
            if (point.interestPoint != null) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void removeMarkerClickListener() {
        this.map.setOnMarkerClickListener(null);
    }

    public void updateRelatedMarkers(MapPoint tag, boolean selected) {
        // Only acts for tapped points. An interest point refreshes all route markers linked to it;
        // a linked route point refreshes its one interest marker.
        if (tag.mapPoint) {
            if (tag.isInterestPoint) {
                for (Marker m2 : this.lineMarkers) {
                    MapPoint p2 = (MapPoint) m2.getTag();
                    if (p2.interestPoint == tag) {
                        this.refreshMarkerIcon(m2, p2, selected);
                    }
                }
            } else if (tag.interestPoint != null) {
                // Stops at the first interest marker whose tag is the linked object.
                for (Marker m2 : this.waypointMarkers) {
                    MapPoint p2 = (MapPoint) m2.getTag();
                    if (tag.interestPoint == p2) {
                        this.refreshMarkerIcon(m2, p2, selected);
                        break;
                    }
                }
            }
        }
    }

    public void detachParentPoint(MapPoint tag) {
        // Only the link is cleared; the interest marker stays.
        tag.interestPoint = null;
    }

    public void removeCurveForMarker(Marker selected) {
        // Removes the arrow pair of the segment ending at the selected point. Point 1 has no such
        // pair.
        if (this.curveMarkers.size() > 0) {
            MapPoint selectP = (MapPoint) selected.getTag();
            // Example: index 4 gives pair start 4, so arrows 4 and 5 are removed.
            int pi = (selectP.index - 2) * 2;
            if (selectP.index - 1 == 0) return;
            if (this.curveMarkers.size() > pi + 1) {
                // Both markers are fetched before either is removed from the list, because removal
                // shifts later positions.
                Marker m0 = this.curveMarkers.get(pi);
                m0.remove();
                Marker m1 = this.curveMarkers.get(pi + 1);
                m1.remove();
                this.curveMarkers.remove(m0);
                this.curveMarkers.remove(m1);
            }
        }
    }

    public void removeCurveForPoint(MapPoint point) {
        if (this.curveMarkers != null && this.curveMarkers.size() > 0) {
            // Only yaw mode 2 points have their arrows removed here. The last point loses its
            // incoming pair, the first point its outgoing pair, and a middle point loses both and
            // gets a new pair joining its neighbours.
            if (point.yawMode == 2) {
                int idx;
                Marker m0;
                Marker m1;

                // Last point: pair 2*(index-2). Example: index 5 of 5 removes arrows 6 and 7.
                if (point.index == this.lineMarkers.size()) {
                    idx = 2 * (point.index - 2);
                    if (this.curveMarkers.size() < idx + 1) return;
                    {
                        m0 = this.curveMarkers.get(idx);
                        m1 = this.curveMarkers.get(idx + 1);
                        m0.remove();
                        m1.remove();
                        this.curveMarkers.remove(m0);
                        this.curveMarkers.remove(m1);
                    }

                } else if (point.index == 1) {


                    // First point: the pair of the segment to point 2 starts at 0.
                    m0 = this.curveMarkers.get(0);
                    m1 = this.curveMarkers.get(1);
                    m0.remove();
                    m1.remove();
                    this.curveMarkers.remove(m0);
                    this.curveMarkers.remove(m1);
                } else {
                    // Middle point: the outgoing pair is removed first so the incoming pair keeps
                    // its position. Example: index 3 of 5 removes arrows 4 and 5, then 2 and 3,
                    // then inserts a new pair at 2 between points 2 and 4.
                    idx = 2 * (point.index - 1);
                    if (this.curveMarkers.size() < idx + 1) return;
                    m0 = this.curveMarkers.get(idx);
                    m1 = this.curveMarkers.get(idx + 1);
                    m0.remove();
                    m1.remove();
                    this.curveMarkers.remove(m0);
                    this.curveMarkers.remove(m1);

                    // Rebuild the curve between the neighbours of the removed point
                    idx = 2 * (point.index - 2);
                    m0 = this.curveMarkers.get(idx);
                    m1 = this.curveMarkers.get(idx + 1);
                    m0.remove();
                    m1.remove();
                    this.curveMarkers.remove(m0);
                    this.curveMarkers.remove(m1);
                    // Works because the point is still in lineMarkers, so position index holds the
                    // next point.
                    this.insertCurveMarkers(this.lineMarkers.get(point.index - 2), this.lineMarkers.get(point.index), idx);
                }
            }
        }
    }

    public void updateWaypointSelection(MapPoint tag, boolean selected) {
        // For linked tapped points, sets the selected flag on their interest marker's tag and
        // redraws it; nothing happens when no marker matches.
        if (tag.mapPoint && tag.interestPoint != null) {
            Iterator<Marker> iterator = this.waypointMarkers.iterator();
            Marker m2;
            MapPoint p2;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                m2 = iterator.next();
                p2 = (MapPoint) m2.getTag();
            } while (tag.interestPoint != p2);
            p2.selected = selected;
            this.refreshMarkerIcon(m2, p2, false);
        }
    }

    public void syncParentPoint(MapPoint point, List<MapPoint> polygons) {
        // Requires point.interestPoint to be set; copies the index of the first entry with exactly
        // the same latitude and longitude.
        for (MapPoint source : polygons) {
            MapPoint ip = point.interestPoint;
            if (ip.latitude == source.latitude && ip.longitude == source.longitude) {
                ip.index = source.index;
                break;
            }
        }
    }
}
