/*
 * Keeps the editable picture of a flight route on one map layer. Route points live as icons in
 * iconList with their MapPoint tags mirrored in pointList, interest points in interestIcons, arrow
 * icons in smallIcons in pairs per leg, and dashed legs in microPolylines. Once clearLine
 * registers the tap listeners, map taps flow through addPointAt, which checks distance from home
 * and from other points, into addPoint. addPoint appends the point, rebuilds the legs and selects
 * the new icon through selectIcon, which keeps one selectedIcon and repaints linked icons before
 * notifying the PanelCallback. During flight setRunningPoint recolours markers, arrows and legs up
 * to the reached point, and removals renumber the 1-based MapPoint.index values so they stay
 * sequential.
 */
package app.fentalia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8p.R;
import com.briritor.host.HostLogBack;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.FLatLng;
import com.microsoft.maps.Geocircle;
import com.microsoft.maps.Geopoint;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapElementCollisionBehavior;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapElementTappedEventArgs;
import com.microsoft.maps.MapIcon;
import com.microsoft.maps.MapImage;
import com.microsoft.maps.MapPolygon;
import com.microsoft.maps.MapPolyline;
import com.microsoft.maps.MapTappedEventArgs;
import com.microsoft.maps.MapView;
import com.microsoft.maps.OnMapElementTappedListener;
import com.microsoft.maps.OnMapTappedListener;

import app.callbacks.PanelCallback;

import app.ack.FlyPointData;
import app.ack.PointInfo;

import app.core2.DroneHub;

import app.format.UnitFormatter;

import app.map.overlay.AbstractMapView;

import app.map.shape.TerrainGeopath;
import app.map.shape.TerrainGeopoint;

import app.marker.MapMarkerBitmapFactory;

import app.image.GeoDistanceUtil;

import app.util2.AppLog;

import map.model.MapPoint;

import geo.CoordinateConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Draws and edits the waypoints, interest points and route lines of an AI line on a map element layer.
 */
public class GalbeVanMapOverlay extends AbstractMapView implements OnMapElementTappedListener, OnMapTappedListener {
    /**
     * Shared cap: isPointLimitReached compares pointList.size() to it, and every setCanAddPoint
     * call compares interestIcons.size() to it, so route points and interest points are each
     * limited to 99.
     */
    private final int maxPointCount = 99;
    private MapView mapView;
    /**
     * Single layer created in the constructor; every icon, polyline and circle drawn here is added
     * to and removed from its element collection, and it also carries the element-tap listener.
     */
    private MapElementLayer elementLayer;


    /**
     * Last argument of onPointSelectionChanged; addPoint and addInterestPointAt set it to false
     * just before their own selectIcon call, so only those automatic selections report false.
     */
    private boolean selectionFromMap;
    /**
     * MapPoint of each route point, in the same order as iconList; removeSelectedPoint reads
     * iconList.get(i) for each position of pointList and setPoints overwrites entries with set(i),
     * so both lists must keep the same length and order.
     */
    private List<MapPoint> pointList = new ArrayList<>();
    /**
     * Icons of interest points; after any renumbering the icon at position i carries a MapPoint
     * with index i + 1, and drawLines looks interest points up here by list position.
     */
    private List<MapIcon> interestIcons;
    /**
     * Flat arrow icons along legs, two per leg. When every leg has arrows, the pair for the leg
     * ending at 1-based route point n sits at (n - 2) * 2 and (n - 2) * 2 + 1; after hideAll only
     * legs ending at a linked point have arrows and pairs follow indexOfLinkedPoint instead.
     */
    private List<MapIcon> smallIcons;
    private Context context;
    /**
     * Supplies the home location, used for the 10 to 1000 m placement range and by isReady, and
     * the flight location, used as the start of the first leg.
     */
    private LocationOverlay dataProvider;
    /**
     * Receives selection, count and reached-point events; selectIcon, addPoint, createPointIcon
     * and removeSelectedIcon call it without a null check, so setOverlayListener must run before
     * any of them.
     */
    private PanelCallback listener;
    private MapMarkerBitmapFactory bitmapFactory;
    /**
     * The one selected icon, route or interest, or null; selectIcon toggles it and compares icons
     * by their MapPoint tag.
     */
    private MapIcon selectedIcon;
    /**
     * Position in iconList of the point highlighted by setRunningPoint, or -1 when none is
     * highlighted.
     */
    private int selectedIndex;

    /**
     * Route point icons in flight order; each icon's tag is its MapPoint, whose 1-based index
     * equals list position plus one once removals have renumbered it.
     */
    private List<MapIcon> iconList = new ArrayList<>();
    /**
     * Range circle from drawRangeCircle; at most one exists because each call removes the previous
     * one.
     */
    private MapPolygon circleOverlay;


    /**
     * The layer is added to the map at once, but taps are handled only after clearLine.
     */
    public GalbeVanMapOverlay(Context context, MapView mapView, LocationOverlay dataProvider) {
        selectedIcon = null;
        // Taps count as user selections unless addPoint or addInterestPointAt clear this for one
        // call.
        this.selectionFromMap = true;
        this.selectedIndex = -1;
        this.interestIcons = new ArrayList<>();
        smallIcons = new ArrayList<>();
        this.context = context;
        this.mapView = mapView;
        this.dataProvider = dataProvider;

        bitmapFactory = new MapMarkerBitmapFactory();
        elementLayer = new MapElementLayer();
        this.mapView.getLayers().add(elementLayer);
    }

    /**
     * Attaches this overlay to both tap sources: element taps on the layer select icons or add
     * points, and plain map taps go through onTapPoint; showLine, hideLine and unregisterListeners
     * detach both.
     */
    private void registerListeners() {
        elementLayer.addOnMapElementTappedListener(this);
        mapView.addOnMapTappedListener(this);
    }

    /**
     * Picks and sets a marker bitmap from mapPoint, isInterestPoint, yawMode and whether an
     * interest point is linked; selected takes the 2 drawables, run the run drawables, otherwise
     * the 1 drawables. Example: mapPoint true, yawMode 0, linked, not selected, run true gives
     * x8_ai_line_point_run_angle1 through createPioMarkerExtended, anchored at the centre.
     */
    public void applyIconStyle(MapIcon icon, MapPoint point, boolean isTransformMap, boolean run) {
        Bitmap bitmap;
        // Points placed on the map can show their linked interest point's number; interest points
        // themselves are drawn by refreshIconImage with no highlight.
        if (point.mapPoint) {
            if (point.isInterestPoint) {
                refreshIconImage(icon, point, false);
            } else if (point.yawMode == 0) {
                // A linked interest point switches to the angle drawables and
                // createPioMarkerExtended, which also receives the interest point's index and
                // showAngle, so yawMode 0 does not hide the angle here.
                if (point.interestPoint != null) {
                    int source = point.selected ? R.drawable.x8_ai_line_point_with_angle2 : run ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
                    bitmap = bitmapFactory.createPioMarkerExtended(context, source, point.altitude, point.index, point.interestPoint.index, point.showAngle, point.selected, isTransformMap);
                    icon.setImage(new MapImage(bitmap));
                    icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
                } else {
                    int source = point.selected ? R.drawable.x8_ai_line_point_no_angle2 : run ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1;
                    bitmap = bitmapFactory.createNoPioMarkerDefault(context, source, point.altitude, point.index, point.selected, isTransformMap);
                    icon.setImage(new MapImage(bitmap));
                    icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.64285713f));
                }
            } else {
                if (point.interestPoint != null) {
                    int source = point.selected ? R.drawable.x8_ai_line_point_with_angle2 : run ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
                    bitmap = bitmapFactory.createPioMarkerExtended(context, source, point.altitude, point.index, point.interestPoint.index, point.showAngle, point.selected, isTransformMap);
                    icon.setImage(new MapImage(bitmap));
                    icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
                } else {
                    int source = point.selected ? R.drawable.x8_ai_line_point_with_angle2 : run ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
                    bitmap = bitmapFactory.createNoPioMarker(context, source, point.altitude, point.index, point.showAngle, point.selected, isTransformMap);
                    icon.setImage(new MapImage(bitmap));
                    icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.64285713f));
                }
            }
        } else if (point.yawMode == 0) {
            int source = point.selected ? R.drawable.x8_ai_line_point_no_angle2 : run ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1;
            bitmap = bitmapFactory.createNoPioMarkerDefault(context, source, point.altitude, point.index, point.selected, isTransformMap);
            icon.setImage(new MapImage(bitmap));
            icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.64285713f));
        } else {
            int source = point.selected ? R.drawable.x8_ai_line_point_with_angle2 : run ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
            bitmap = bitmapFactory.createNoPioMarker(context, source, point.altitude, point.index, point.showAngle, point.selected, isTransformMap);
            icon.setImage(new MapImage(bitmap));
            icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.64285713f));
        }
    }


    @Override
    public float distanceBetween(MapPoint first, MapPoint second) {
        // Both positions carry their altitude; the meters returned by GeoDistanceUtil are narrowed
        // to float.
        double distance = GeoDistanceUtil.distance(new Geoposition(first.latitude,
                first.longitude, first.altitude), new Geoposition(second.latitude, second.longitude, second.altitude)).getMeters();
        return (float) distance;
    }


    @Override
    public void addWaypointAt(double lat, double lng, float height, float angle) {
        // Coordinates pass through CoordinateConverter first and height becomes the geoposition
        // altitude; addPointFromPosition then applies the home range and spacing checks, and
        // addPoint floors that altitude at 30, so height 20 yields 30.
        FLatLng fLatLng = CoordinateConverter.convert(lat, lng);
        Geoposition geoposition = new Geoposition(fLatLng.latitude, fLatLng.longitude, height);
        addPointFromPosition(geoposition, height, angle);
    }

    /**
     * Copies each PointInfo action onto the route point whose 1-based index is pointIndex + 1,
     * e.g. pointIndex 2 updates point 3; the first matching entry wins, unmatched points keep
     * their action, and setRunningPoint later reports and draws it.
     */
    @Override
    public void drawOverlays(List<PointInfo> overlayList) {
        if (iconList != null && iconList.size() > 0) {
            for (MapIcon fMapMarker : iconList) {
                MapPoint point = (MapPoint) fMapMarker.getTag();
                Iterator<PointInfo> iterator = overlayList.iterator();

                while (iterator.hasNext()) {
                    PointInfo info = iterator.next();
                    if (point.index - 1 == info.pointIndex) {
                        point.action = info.getAction();
                        break;
                    }
                }

            }
        }
    }

    /**
     * Interest points are added before route points because indexOfPoint returns a position in
     * interestPoints, which is then used directly in interestIcons. That lookup only lines up if
     * interestIcons was empty before this call.
     */
    @Override
    public void drawLines(List<FlyPointData> waypoints, List<FlyPointData> interestPoints) {
        for (FlyPointData interestPoint : interestPoints) {
            addInterestPoint(interestPoint);
        }

        // Each waypoint gets a fresh MapPoint, unselected, numbered after any icons already in
        // iconList, and linked to the interest point whose coordinates its poi fields match.
        for (FlyPointData waypoint : waypoints) {
            MapPoint point = new MapPoint();
            point.yawMode = waypoint.getYawMode();
            // indexOfPoint compares the waypoint's poi fields, so a waypoint links only when its
            // poi values equal an interest entry's exactly.
            int index = indexOfPoint(waypoint, interestPoints);
            if (index != -1 && index < interestIcons.size()) {
                point.interestPoint = (MapPoint) interestIcons.get(index).getTag();
            }

            point.altitude = waypoint.getAltitude();
            point.index = iconList.size() + 1;
            // The stored latitude and longitude are read back from the TerrainGeopoint built on
            // the converted coordinates.
            FLatLng latLng = CoordinateConverter.convert(waypoint.getLatitude(), waypoint.getLongitude());
            TerrainGeopoint geopoint = new TerrainGeopoint(latLng.latitude, latLng.longitude, waypoint.getAltitude());
            point.longitude = geopoint.getPosition().getLongitude();
            point.latitude = geopoint.getPosition().getLatitude();
            point.setAngle(waypoint.getAngle());

            MapIcon icon;
            // A new point has selected false, so only yawMode chooses the base drawable here.
            int source = waypoint.getYawMode() == 0 ? R.drawable.x8_ai_line_point_no_angle1 : R.drawable.x8_ai_line_point_with_angle1;
            Bitmap bitmap;
            if (point.interestPoint != null) {
                bitmap = bitmapFactory.createPioMarkerExtended(context, source, point.altitude, point.index, point.interestPoint.index, point.showAngle, point.selected, false);
            } else {
                bitmap = bitmapFactory.createNoPioMarker(context, source, point.altitude, point.index, point.showAngle, point.selected, false);
            }


            icon = new MapIcon();
            icon.setLocation(geopoint);
            icon.setImage(new MapImage(bitmap));
            // Every marker created here uses the lower anchor, including linked ones that
            // applyIconStyle later centres.
            icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.64285713f));
            icon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
            elementLayer.getElements().add(icon);

            icon.setTag(point);
            iconList.add(icon);
            // Loaded points get distance 0; addPoint stores the distance from home here instead.
            point.distance = 0.0f;
            pointList.add(point);
        }

        // Legs are rebuilt only when a flight location exists, with the first leg starting at the
        // aircraft; otherwise microPolylines is left as it was.
        if (waypoints.size() > 0 && dataProvider.getFlightLocation() != null) {
            this.redrawRoutePolylines(dataProvider.getFlightLocation().getPosition());
        }
    }

    // Position of the interest point with the same coordinates and altitude, or -1.
    private int indexOfPoint(FlyPointData property, List<FlyPointData> overlays) {
        int index = -1;
        for (FlyPointData overlay : overlays) {
            // index is incremented before the test, so the first entry matches as 0; the
            // comparisons are exact double equality.
            index++;
            if (property.getPoiLongitude() == overlay.getPoiLongitude()
                    && property.getPoiLatitude() == overlay.getPoiLatitude()
                    && property.getPoiAltitude() == overlay.getPoiAltitude()) {
                return index;
            }
        }
        return -1;
    }


    @Override
    public void drawPoints(List<MapPoint> waypoints, List<MapPoint> interestPoints) {
        MapIcon fMapMarker;
        int i = 0;
        // Interest points are renumbered 1 to n in list order, overwriting their index, and drawn
        // by createFollowIcon, which picks the drawable from each point's selected flag.
        for (MapPoint p : interestPoints) {
            i = i + 1;
            p.index = i;
            fMapMarker = createFollowIcon(p);
            fMapMarker.setTag(p);
            interestIcons.add(fMapMarker);
        }

        for (MapPoint mapPoint : waypoints) {
            // createPointIcon reads listener.getOrientation(), so the listener must be set before
            // this call.
            fMapMarker = createPointIcon(mapPoint);
            if (mapPoint.interestPoint != null) {
                // Copies the index of the interest entry with identical latitude and longitude
                // onto the waypoint's linked interest object, for use by later redraws.
                syncLinkedPointData(mapPoint, interestPoints);
            }
            fMapMarker.setTag(mapPoint);
            iconList.add(fMapMarker);
            mapPoint.distance = 0.0f;
            pointList.add(mapPoint);
        }

        // As in drawLines, legs are rebuilt only when a flight location exists.
        if (waypoints.size() > 0 && dataProvider.getFlightLocation() != null) {
            this.redrawRoutePolylines(dataProvider.getFlightLocation().getPosition());
        }
    }


    @Override
    public void setOverlayListener(PanelCallback panel) {
        this.listener = panel;
    }


    @Override
    public void removeAll() {
        // selectIcon on the already selected icon takes its deselect path, so the listener hears
        // selected false; selectedIndex then forgets the running point without repainting markers.
        if (selectedIcon != null) {
            selectIcon(selectedIcon);
        }
        selectedIndex = -1;
    }

    /**
     * Links the route point at 0-based position index to mapPoint, or unlinks it when mapPoint is
     * null; an index outside pointList changes nothing but the listener update.
     */
    @Override
    public void updatePoint(MapPoint mapPoint, int index) {
        // The loop only locates position index and stops at it.
        int i = 0;
        while (i < pointList.size()) {
            if (i == index) {
                MapPoint point = pointList.get(index);
                point.interestPoint = mapPoint;
                boolean selected = false;
                if (mapPoint != null) {
                    // Linking turns the point toward the interest point, with angleBetween giving
                    // a bearing in [0, 360); the marker is redrawn highlighted only when a link
                    // was made.
                    point.setAngle(angleBetween(point, mapPoint));
                    selected = true;
                }
                refreshIconImage(iconList.get(i), point, selected);
                break;
            }
            i = i + 1;
        }

        if (listener != null) {
            // Adding stays possible while fewer than maxPointCount interest icons exist.
            listener.setCanAddPoint(interestIcons.size() < maxPointCount);
        }
    }

    /**
     * When the selected icon is an interest point, highlights every route icon linked to it; a
     * selected route point changes nothing.
     */
    @Override
    public void clearRoute() {
        if (selectedIcon != null && selectedIcon.getTag() != null) {
            MapPoint mapPoint = (MapPoint) selectedIcon.getTag();
            if (mapPoint.isInterestPoint) {
                refreshLinkedIcons(mapPoint, true);
            }
        }
    }

    /**
     * Recomputes the arrow pair on the leg ending at mapPoint, splitting the turn between the
     * previous point's showAngle and this point's with lineStyle.trisectAngles and
     * mapPoint.rotation. For index 3, index becomes 1, the pair is smallIcons 2 and 3, and the
     * previous point is iconList.get(1).
     */
    @Override
    public void removePoint(MapPoint mapPoint) {
        AppLog.debug("zero", "updateSmallMarkerAngle");
        int index = mapPoint.index;
        // Point 1 has no incoming leg and so no arrows.
        if (index - 1 == 0) {
            return;
        }
        index -= 2;
        int first = index * 2;
        int second = first + 1;
        // Returns when smallIcons holds fewer than second entries.
        if (smallIcons.size() < second) {
            return;
        }
        MapPoint firstPoint = (MapPoint) smallIcons.get(first).getTag();
        MapPoint secondPoint = (MapPoint) smallIcons.get(second).getTag();
        MapPoint previous = (MapPoint) iconList.get(index).getTag();
        float[] angles = lineStyle.trisectAngles(previous.showAngle, mapPoint.showAngle, mapPoint.rotation);
        // Both arrows are redrawn with selected true and the small1 drawable, flat on the map and
        // centred, each with its own share of the turn.
        firstPoint.selected = true;
        firstPoint.setAngle(angles[0]);
        Bitmap bitmap = bitmapFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, firstPoint.showAngle, true);
        smallIcons.get(first).setImage(new MapImage(bitmap));
        smallIcons.get(first).setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
        smallIcons.get(first).setFlat(true);
        secondPoint.selected = true;
        secondPoint.setAngle(angles[1]);
        Bitmap secondBitmap = bitmapFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, secondPoint.showAngle, true);
        smallIcons.get(second).setImage(new MapImage(secondBitmap));
        smallIcons.get(second).setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
        smallIcons.get(second).setFlat(true);
    }

    /**
     * Moves the in-flight highlight to the route point at 0-based index; repeating the current
     * index does nothing. Earlier markers take the run style, the reached point is drawn with its
     * action, legs are recoloured, and the arrow pairs of the current and previous leg take styles
     * 1 and 2.
     */
    @Override
    public void setRunningPoint(int index, boolean show) {
        if (selectedIndex != index) {
            MapIcon oldSelectedIcon;
            MapPoint oldMapPoint;
            int smallIndex;

            // On the first call after a reset every point before index is caught up: markers in
            // run style with their interest icons deselected, then arrows of passed legs in style
            // 2.
            if (selectedIndex == -1) {
                if (index >= 0) {

                    int i;
                    for (i = 0; i < index; ++i) {
                        // Returns midway if index runs past iconList, leaving selectedIndex at -1.
                        if (iconList.size() <= i) {
                            return;
                        }

                        oldSelectedIcon = iconList.get(i);
                        oldMapPoint = (MapPoint) oldSelectedIcon.getTag();
                        oldMapPoint.selected = false;
                        this.applyIconStyle(oldSelectedIcon, oldMapPoint, false, true);
                        setLinkedIconSelected(oldMapPoint, false);
                    }
                    // Starts at 1 because point 0 has no incoming leg.
                    for (i = 1; i < index; ++i) {
                        if (iconList.size() <= i) {
                            return;
                        }

                        oldMapPoint = (MapPoint) iconList.get(i).getTag();
                        // yawMode 0 points find their pair through indexOfLinkedPoint, matching
                        // the linked-only arrows built by hideAll; other modes use the every-leg
                        // layout (i - 1) * 2, so i 3 gives smallIcons 4 and 5.
                        if (oldMapPoint.yawMode == 0) {
                            if (this.smallIcons.size() > 0 && oldMapPoint.interestPoint != null) {
                                smallIndex = indexOfLinkedPoint(oldMapPoint) * 2;
                                if (this.smallIcons.size() > smallIndex + 1) {
                                    applySmallIconStyle(smallIcons.get(smallIndex), smallIcons.get(smallIndex + 1), oldMapPoint.showAngle, 2);
                                }
                            }
                        } else {
                            smallIndex = (i - 1) * 2;
                            if (this.smallIcons.size() > smallIndex + 1) {
                                applySmallIconStyle(smallIcons.get(smallIndex), smallIcons.get(smallIndex + 1), oldMapPoint.showAngle, 2);
                            }
                        }
                    }
                }
            }

            // The previously reached point goes back to run style and its interest icon is
            // deselected before the new one is drawn.
            if (selectedIndex >= 0) {
                oldSelectedIcon = iconList.get(selectedIndex);
                oldMapPoint = (MapPoint) oldSelectedIcon.getTag();
                oldMapPoint.selected = false;
                this.applyIconStyle(oldSelectedIcon, oldMapPoint, false, true);
                setLinkedIconSelected(oldMapPoint, false);
            }

            // An index past the last icon returns here, after any previously reached point was
            // restyled but with selectedIndex unchanged.
            if (index >= iconList.size()) {
                return;
            }

            oldSelectedIcon = iconList.get(index);
            oldMapPoint = (MapPoint) oldSelectedIcon.getTag();
            oldMapPoint.selected = true;
            // show and the stored isExecuteCurveProcess flag decide whether the action image
            // appears.
            updateFollowIconImage(oldSelectedIcon, oldMapPoint, show);
            setLinkedIconSelected(oldMapPoint, true);

            // selectedIndex is set before the leg loop, which compares each polyline's position to
            // it; polyline i ends at route point i, so with selectedIndex 2 legs 0 and 1 take
            // runLineColor, leg 2 runningLineColor and later legs defaultLineColor.
            selectedIndex = index;
            if (listener != null) {
                // The listener gets the 1-based point number and the action set by drawOverlays or
                // setPoints.
                listener.onPointReached(index + 1, oldMapPoint.action);
            }

            // Current leg, passed legs and remaining legs get different colors.
            for (int i = 0; i < this.microPolylines.size(); ++i) {
                if (i == selectedIndex) {
                    elementLayer.getElements().remove(this.microPolylines.get(i));
                    this.microPolylines.set(i, createStyledPolyline(selectedIndex, this.microPolylines.get(i), runningLineColor));
                } else if (i < selectedIndex) {
                    elementLayer.getElements().remove(this.microPolylines.get(i));
                    this.microPolylines.set(i, createStyledPolyline(selectedIndex, this.microPolylines.get(i), runLineColor));
                } else {
                    elementLayer.getElements().remove(this.microPolylines.get(i));
                    this.microPolylines.set(i, createStyledPolyline(selectedIndex, this.microPolylines.get(i), defaultLineColor));
                }
            }

            // For yawMode 0 the current leg has arrows only if the reached point is linked; the
            // previous leg is styled as passed only when the previous point is not the first and
            // is linked.
            if (oldMapPoint.yawMode == 0) {
                if (smallIcons.size() > 0 && selectedIndex > 0) {

                    if (oldMapPoint.interestPoint != null) {
                        smallIndex = indexOfLinkedPoint(oldMapPoint);
                        if (smallIndex >= 0 && smallIndex * 2 + 1 < smallIcons.size()) {
                            applySmallIconStyle(smallIcons.get(smallIndex * 2), smallIcons.get(smallIndex * 2 + 1), oldMapPoint.showAngle, 1);
                        }
                    }

                    if (selectedIndex - 1 > 0) {
                        MapPoint p = (MapPoint) iconList.get(selectedIndex - 1).getTag();
                        if (p.interestPoint != null) {
                            smallIndex = indexOfLinkedPoint(p);
                            if (smallIndex >= 0 && smallIndex * 2 + 1 < smallIcons.size()) {
                                applySmallIconStyle(smallIcons.get(smallIndex * 2), smallIcons.get(smallIndex * 2 + 1), p.showAngle, 2);
                            }
                        }
                    }
                }
            } else if (smallIcons.size() > 0 && selectedIndex > 0 && (selectedIndex - 1) * 2 + 1 < smallIcons.size()) {
                applySmallIconStyle(smallIcons.get((selectedIndex - 1) * 2), smallIcons.get((selectedIndex - 1) * 2 + 1), oldMapPoint.showAngle, 1);

                if ((selectedIndex - 1) * 2 > 0) {
                    MapPoint p = (MapPoint) iconList.get(selectedIndex - 1).getTag();
                    smallIndex = (selectedIndex - 2) * 2;
                    if (smallIcons.size() > smallIndex + 1) {
                        applySmallIconStyle(smallIcons.get(smallIndex), smallIcons.get(smallIndex + 1), p.showAngle, 2);
                    }
                }
            }
        }
    }


    @Override
    public void clear() {
        for (MapIcon icon : interestIcons) {
        }
    }


    /**
     * Appends one arrow pair per leg in route order, starting at the second icon, each facing its
     * end point's showAngle; smallIcons is not cleared first.
     */
    @Override
    public void refresh() {
        int i = 0;

        for (Iterator<MapIcon> iterator = iconList.iterator(); iterator.hasNext(); ++i) {
            iterator.next();
            if (i != 0) {
                this.addSmallIconsByMap(iconList.get(i - 1), iconList.get(i));
            }
        }
    }

    /**
     * Rebuilds arrows only on legs whose end point has a linked interest point, after reset has
     * removed all arrows and restyled the markers. The pairs come out in indexOfLinkedPoint order,
     * which setRunningPoint uses for yawMode 0 points.
     */
    @Override
    public void hideAll() {
        AppLog.debug("zero", "addSmallMarkerByInterest");
        reset();
        int index = 0;
        for (MapIcon fMapMarker : iconList) {
            float angle;
            if (index > 0) {
                MapPoint pre = (MapPoint) iconList.get(index - 1).getTag();
                MapPoint crrent = (MapPoint) iconList.get(index).getTag();

                if (crrent.interestPoint != null) {
                    // attayYaw has two slots and the loop reads attayYaw[i] for each interpolated
                    // position, so it relies on interpolatePoints returning at most two points for
                    // a count of 3.
                    TerrainGeopoint[] points = arrowStyle.interpolatePoints(
                            new TerrainGeopoint(iconList.get(index - 1).getLocation()),
                            new TerrainGeopoint(iconList.get(index).getLocation()), 3);

                    float[] attayYaw = new float[2];
                    // When both ends are linked the two arrows split the turn through
                    // trisectAngles with rotation 0; otherwise both face the end point's
                    // showAngle.
                    if (pre.interestPoint != null) {
                        attayYaw = lineStyle.trisectAngles(pre.showAngle, crrent.showAngle, 0);
                    } else {
                        angle = crrent.showAngle;
                        attayYaw[0] = angle;
                        attayYaw[1] = angle;
                    }
                    for (int i = 0; i < points.length; i++) {
                        MapPoint smallPoint = new MapPoint();
                        smallPoint.selected = true;
                        smallPoint.setAngle(attayYaw[i]);
                        Bitmap bitmap = bitmapFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, smallPoint.showAngle, true);
                        MapIcon smallIcon = new MapIcon();
                        smallIcon.setLocation(points[i]);
                        smallIcon.setImage(new MapImage(bitmap));
                        smallIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
                        smallIcon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
                        smallIcon.setFlat(true);
                        elementLayer.getElements().add(smallIcon);
                        smallIcon.setTag(smallPoint);
                        smallIcons.add(smallIcon);
                    }
                }
            }
            ++index;
        }
    }

    /**
     * Only 0 acts: interest icons and arrows are removed, every route point is unlinked and
     * restyled, and arrows are rebuilt on every leg with addSmallIconsByMap. Any other value
     * leaves the map as it is.
     */
    @Override
    public void setZoom(int index) {
        if (index == 0) {
            // clearInterestSelection runs first so a selected interest point is no longer held
            // once its icon is gone.
            clearInterestSelection();
            for (MapIcon smallIcon : smallIcons) {
                elementLayer.getElements().remove(smallIcon);
            }
            smallIcons.clear();

            // The parameter is reused as the icon position counter, so the second icon adds the
            // first pair.
            index = 0;
            for (MapIcon fMapMarker : iconList) {
                MapPoint fPolylineOptions = (MapPoint) fMapMarker.getTag();
                clearLinkedPoint(fPolylineOptions);
                applyIconStyle(fMapMarker, fPolylineOptions, false, false);
                if (index != 0) {
                    this.addSmallIconsByMap(iconList.get(index - 1), iconList.get(index));
                }
                ++index;
            }
        }
    }

    /**
     * Places an interest point at a screen offset with the aircraft's current height rounded and
     * raised to at least 5, so 3.4 becomes 5. It is numbered after the existing interest icons and
     * selected at once.
     */
    @Override
    public void addInterestPointAt(int x, int y) {
        try {
            // An IllegalArgumentException raised in this block is caught below and ends the call
            // silently.
            Geoposition position = mapView.getLocationFromOffset(new Point(x, y)).getPosition();
            TerrainGeopoint terrainGeopoint = new TerrainGeopoint(position);
            MapPoint mMapPoint = new MapPoint();
            mMapPoint.isInterestPoint = true;
            mMapPoint.mapPoint = true;
            mMapPoint.index = interestIcons.size() + 1;

            float height = Math.round(DroneHub.getInstance().getAircraft().getHeight());
            if (height <= 5) {
                height = 5;
            }
            mMapPoint.altitude = height;
            mMapPoint.latitude = terrainGeopoint.getPosition().getLatitude();
            mMapPoint.longitude = terrainGeopoint.getPosition().getLongitude();

            MapIcon fMapMarker = createInterestIcon(terrainGeopoint.getPosition(), height, mMapPoint);
            fMapMarker.setTag(mMapPoint);
            interestIcons.add(fMapMarker);

            if (listener != null) {
                listener.setCanAddPoint(interestIcons.size() < maxPointCount);
            }
            // Marks the coming selection as not made on the map.
            this.selectionFromMap = false;
            selectIcon(fMapMarker);
        } catch (IllegalArgumentException ex) {

        }

    }

    /**
     * Rebuilds arrows on every leg after reset has removed the old ones; both arrows of a leg face
     * the end point's showAngle.
     */
    @Override
    public void setMapType(int type) {
        AppLog.debug("zero", "addOrUpdateSmallMarkerForVideo");
        reset();
        int index = 0;
        for (MapIcon fMapMarker : iconList) {
            MapPoint crrent = (MapPoint) fMapMarker.getTag();
            float angle;
            if (index != 0) {
                TerrainGeopoint[] points = arrowStyle.interpolatePoints(
                        new TerrainGeopoint(iconList.get(index - 1).getLocation()),
                        new TerrainGeopoint(iconList.get(index).getLocation()), 3);
                // Unlike hideAll, no trisection happens, so linked and unlinked legs look alike.
                angle = crrent.showAngle;
                float[] attayYaw = new float[]{angle, angle};
                for (int i = 0; i < points.length; i++) {
                    MapPoint smallPoint = new MapPoint();
                    smallPoint.selected = true;
                    smallPoint.setAngle(attayYaw[i]);
                    Bitmap bitmap = bitmapFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, smallPoint.showAngle, true);
                    MapIcon smallIcon = new MapIcon();
                    smallIcon.setLocation(points[i]);
                    smallIcon.setImage(new MapImage(bitmap));
                    smallIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
                    smallIcon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
                    smallIcon.setFlat(true);
                    elementLayer.getElements().add(smallIcon);
                    smallIcon.setTag(smallPoint);
                    smallIcons.add(smallIcon);
                }

            }
            ++index;
        }
    }


    /**
     * Returns true on every path, so the tap is consumed; with marker clicks disabled nothing else
     * happens.
     */
    @Override
    public boolean onMapElementTapped(MapElementTappedEventArgs mapElementTappedEventArgs) {
        if (!isMarkerClickEnabled()) {
            return true;
        }
        // Only the first element under the tap counts. A tagged icon that is not an arrow toggles
        // selection and arrows do nothing; any other first element, or none, adds a route point at
        // the tap location.
        if (mapElementTappedEventArgs.mapElements.size() > 0 && mapElementTappedEventArgs.mapElements.get(0) instanceof MapIcon) {
            MapIcon selectedIcon = (MapIcon) mapElementTappedEventArgs.mapElements.get(0);
            MapPoint tappedPoint = (MapPoint) selectedIcon.getTag();
            if (tappedPoint != null && !smallIcons.contains(selectedIcon)) {
                selectIcon(selectedIcon);
            }
        } else {
            addPointAt(mapElementTappedEventArgs.location);
        }
        return true;
    }

    /**
     * onTapPoint adds a point only when isMapClickEnabled allows it.
     */
    @Override
    public boolean onMapTapped(MapTappedEventArgs mapTappedEventArgs) {
        onTapPoint(mapTappedEventArgs.location);
        return true;
    }

    /**
     * Rebuilds route icons from points: old icons and legs leave the layer, new icons get plain
     * numbered markers and heading 0, and legs are redrawn without a start position.
     */
    @Override
    public void setPoints(List<MapPoint> points) {
        Iterator<MapIcon> icons;
        for (icons = iconList.iterator(); icons.hasNext(); ) {
            MapIcon icon = icons.next();
            elementLayer.getElements().remove(icon);
        }

        iconList.clear();
        if (this.microPolylines != null) {
            for (MapPolyline polyline : this.microPolylines) {
                elementLayer.getElements().remove(polyline);
            }
        }

        // pointList.set(i) replaces entries in place, so pointList must already hold at least
        // points.size() items or set throws IndexOutOfBoundsException.
        int size = points.size();
        for (int i = 0; i < size; ++i) {
            MapPoint point = new MapPoint();
            // The input's yawMode only picks the drawable; the new MapPoint takes altitude,
            // coordinates, a 1-based index and action.
            int source = points.get(i).yawMode == 0 ? R.drawable.x8_ai_line_point_no_angle1 : R.drawable.x8_ai_line_point_with_angle1;
            // iconList was cleared above, so iconList.size() + 1 equals i + 1.
            Bitmap bitmap = new MapMarkerBitmapFactory().createPointMarker(context, source, iconList.size() + 1);
            point.altitude = points.get(i).altitude;
            point.index = i + 1;
            TerrainGeopoint geopoint = new TerrainGeopoint(
                    points.get(i).latitude, points.get(i).longitude, points.get(i).altitude);

            MapIcon icon = new MapIcon();
            icon.setLocation(geopoint);
            icon.setImage(new MapImage(bitmap));
            icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            icon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
            elementLayer.getElements().add(icon);


            point.longitude = geopoint.getPosition().getLongitude();
            point.latitude = geopoint.getPosition().getLatitude();
            icon.setTag(point);
            iconList.add(icon);
            point.distance = 0.0f;
            point.action = points.get(i).action;
            pointList.set(i, point);
            this.setIconHeading(icon, 0.0F);
        }

        if (points.size() > 0) {
            // A null start makes the first leg a path through the first icon alone.
            this.redrawRoutePolylines(null);
        }
    }

    /**
     * Three cases: tapping the selected icon deselects it, tapping another moves the selection,
     * and with nothing selected the icon is selected. Each change repaints the icon, highlights or
     * clears its linked icons through refreshLinkedIcons, then notifies the listener.
     */
    private void selectIcon(MapIcon icon) {
        MapPoint mapPoint = (MapPoint) icon.getTag();

        if (selectedIcon != null) {
            // Sameness is judged by the MapPoint tag, compared by reference.
            if (selectedIcon.getTag() == icon.getTag()) {
                mapPoint.selected = false;
                selectedIcon = null;
                refreshIconImage(icon, mapPoint, false);
                refreshLinkedIcons(mapPoint, false);
            } else {
                MapIcon selectedMarker = selectedIcon;
                MapPoint linePoint = (MapPoint) selectedMarker.getTag();
                linePoint.selected = false;
                refreshIconImage(selectedMarker, linePoint, false);
                refreshLinkedIcons(linePoint, false);
                selectedIcon = icon;
                mapPoint.selected = true;
                refreshIconImage(icon, mapPoint, false);
                refreshLinkedIcons(mapPoint, true);
            }
        } else {
            selectedIcon = icon;
            mapPoint.selected = true;
            refreshIconImage(icon, mapPoint, false);
            refreshLinkedIcons(mapPoint, true);
        }
        // selectionFromMap is read once and then restored to true.
        listener.onPointSelectionChanged(mapPoint.selected, mapPoint.altitude, mapPoint, this.selectionFromMap);
        this.selectionFromMap = true;
    }

    /**
     * Removes the legs and the range circle from the layer and empties every list and the
     * selection; clearAllMarkers removes the icons from the layer before calling it.
     */
    private void clearAllOverlays() {
        MapPolyline polyline;
        if (microPolylines != null) {
            // The removal sits in the loop's update clause, so each polyline leaves the layer
            // right after it is read.
            for (Iterator<MapPolyline> iterator = this.microPolylines.iterator(); iterator.hasNext(); elementLayer.getElements().remove(polyline)) {
                polyline = iterator.next();
            }
        }

        if (this.circleOverlay != null) {
            elementLayer.getElements().remove(this.circleOverlay);
            this.circleOverlay = null;
        }

        microPolylines.clear();
        iconList.clear();
        pointList.clear();
        interestIcons.clear();
        smallIcons.clear();
        selectedIcon = null;
    }

    /**
     * Rotation counters the map heading: heading 30 and angle 90 give rotation -60.
     */
    public void setIconHeading(MapIcon icon, float angle) {
        icon.setRotation(-angle + (float) mapView.getHeading());
    }

    // style 0: normal, 1: current leg, 2: passed leg
    private void applySmallIconStyle(MapIcon first, MapIcon second, float angle, int style) {
        int source;
        if (style == 0) {
            source = R.drawable.x8_ai_line_point_small1;
        } else if (style == 1) {
            source = R.drawable.x8_ai_line_point_small3;
        } else if (style == 2) {
            source = R.drawable.x8_ai_line_point_small2;
        } else {
            source = 0;
        }
        // Both arrows share source and angle, and both take selected from the second arrow's tag;
        // a style outside 0 to 2 passes source 0.
        Bitmap firstBitmap = bitmapFactory.createArrowMarker(context, source, angle, ((MapPoint) second.getTag()).selected);
        first.setImage(new MapImage(firstBitmap));
        first.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
        first.setFlat(true);
        Bitmap secondBitmap = bitmapFactory.createArrowMarker(context, source, angle, ((MapPoint) second.getTag()).selected);
        second.setImage(new MapImage(secondBitmap));
        second.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
        second.setFlat(true);
    }

    /**
     * Finds the icon whose tag is this very MapPoint, repaints it without highlight and highlights
     * its linked icons; a point not in iconList changes nothing.
     */
    @Override
    public void setCurrentPoint(MapPoint mapPoint) {
        Iterator<MapIcon> iterator = iconList.iterator();

        while (iterator.hasNext()) {
            MapIcon icon = iterator.next();
            if (mapPoint == (MapPoint) icon.getTag()) {
                refreshIconImage(icon, mapPoint, false);
                refreshLinkedIcons(mapPoint, true);
                break;
            }
        }
    }

    /**
     * Adds the arrow pair for a new leg from startIcon to endIcon at position in smallIcons,
     * shifting later pairs by two. The end point's angle is first reset to the bearing from the
     * start point, and both arrows face it.
     */
    public void insertSmallIconsBetween(MapIcon startIcon, MapIcon endIcon, int position) {
        MapPoint startPoint = (MapPoint) startIcon.getTag();
        MapPoint endPoint = (MapPoint) endIcon.getTag();
        TerrainGeopoint[] locations = arrowStyle.interpolatePoints(
                new TerrainGeopoint(startIcon.getLocation()),
                new TerrainGeopoint(endIcon.getLocation()), 3);
        endPoint.setAngle(angleBetween(startPoint, endPoint));
        float angle = endPoint.showAngle;
        float[] angles = new float[]{angle, angle};

        for (int i = 0; i < locations.length; ++i) {
            MapPoint smallPoint = new MapPoint();
            smallPoint.selected = true;
            smallPoint.setAngle(angles[i]);
            Bitmap bitmap = bitmapFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, smallPoint.showAngle, true);
            MapIcon smallIcon = new MapIcon();
            smallIcon.setLocation(locations[i]);
            smallIcon.setImage(new MapImage(bitmap));
            smallIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            smallIcon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
            smallIcon.setFlat(true);
            elementLayer.getElements().add(smallIcon);
            smallIcon.setTag(smallPoint);
            smallIcons.add(position + i, smallIcon);
        }

    }

    /**
     * Repaints only the linked icons; the point's own icon keeps its image.
     */
    @Override
    public void setPointSelected(MapPoint mapPoint, boolean selected) {
        refreshLinkedIcons(mapPoint, selected);
    }

    /**
     * True once any route point has a linked interest point; each point visited is logged until
     * the first linked one, and an empty route gives false.
     */
    @Override
    public boolean isDrawing() {
        Iterator<MapPoint> iterator = pointList.iterator();

        MapPoint point;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            point = iterator.next();
            HostLogBack.getInstance().writeLog("mMapPointList mInrertestPoint\uff1a" + point.interestPoint);
        } while (point.interestPoint == null);

        return true;
    }

    /**
     * Detaches both tap listeners, the same as unregisterListeners.
     */
    @Override
    public void showLine() {
        mapView.removeOnMapTappedListener(this);
        elementLayer.removeOnMapElementTappedListener(this);
    }

    @Override
    public void hideLine() {
        unregisterListeners();
    }

    @Override
    public void clearLine() {
        registerListeners();
    }

    public void unregisterListeners() {
        mapView.removeOnMapTappedListener(this);
        elementLayer.removeOnMapElementTappedListener(this);
    }

    // True if any point is more than 1000 m from the home location.
    @Override
    public boolean isReady() {
        // With no home location every icon is skipped and the result is false; distances come from
        // GeoDistanceUtil between each icon's position and home.
        for (MapIcon icon : iconList) {
            if (dataProvider.getHomeLocation() == null) {
                continue;
            }
            Geopoint home = dataProvider.getHomeLocation();
            if ((float) GeoDistanceUtil.distance(icon.getLocation().getPosition(), home.getPosition()).getMeters() > 1000.0F) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the selected point's altitude and redraws its marker with that height; nothing happens
     * unless an icon is selected and its point is flagged selected.
     */
    @Override
    public void setStrokeWidth(float altitude) {
        if (selectedIcon != null) {
            MapPoint point = (MapPoint) selectedIcon.getTag();
            if (point.selected) {
                point.altitude = altitude;

                MapMarkerBitmapFactory factory = new MapMarkerBitmapFactory();
                if (point.mapPoint) {
                    int source;
                    // point.selected is true in this branch, so each ternary takes its first
                    // drawable.
                    if (point.isInterestPoint) {
                        source = point.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
                    } else {
                        source = point.selected ? R.drawable.x8_img_ai_follow_point : R.drawable.x8_img_ai_follow_point2;
                    }
                    Bitmap bitmap = factory.createHeightMarker(context, source, point.altitude, point.index);
                    selectedIcon.setImage(new MapImage(bitmap));
                } else if (!point.mapPoint) {
                    int source = point.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1;
                    Bitmap bitmap = factory.createPointMarker(context, source, point.index);
                    selectedIcon.setImage(new MapImage(bitmap));
                }
            }
        }
    }


    /**
     * Without a flight location nothing happens; otherwise true deletes the selected point and
     * false the last point through onFollowCommand, with the rebuilt legs starting at the
     * aircraft.
     */
    @Override
    public void setEditable(boolean editable) {
        if (dataProvider.getFlightLocation() != null) {
            this.onFollowCommand(editable, dataProvider.getFlightLocation().getPosition());
        }
    }

    /**
     * Sums straight-line distances in meters between consecutive route points with AMapUtils; the
     * leg from the aircraft is not included, and zero or one point gives 0.
     */
    @Override
    public float getLineLength() {
        // With exactly two points the single leg is measured and returned directly.
        if (iconList.size() == 2) {
            Geoposition first = iconList.get(0).getLocation().getPosition();
            Geoposition second = iconList.get(1).getLocation().getPosition();
            return AMapUtils.calculateLineDistance(new LatLng(first.getLatitude(), first.getLongitude()),
                    new LatLng(second.getLatitude(), second.getLongitude()));
        }
        float distance = 0.0F;
        for (int i = 0; i < iconList.size(); ++i) {
            if (i != 0) {
                Geoposition previous = iconList.get(i - 1).getLocation().getPosition();
                Geoposition current = iconList.get(i).getLocation().getPosition();
                distance += AMapUtils.calculateLineDistance(new LatLng(previous.getLatitude(), previous.getLongitude()),
                        new LatLng(current.getLatitude(), current.getLongitude()));
            }
        }
        return distance;
    }


    @Override
    public int getPointCount() {
        return this.pointList.size();
    }

    /**
     * Repaints icons linked to mapPoint, only for points placed on the map: for an interest point
     * every route icon linked to it, for a route point the one interest icon it links to. Links
     * are compared by reference and highlight is passed through to refreshIconImage.
     */
    private void refreshLinkedIcons(MapPoint mapPoint, boolean highlight) {
        if (mapPoint.mapPoint) {
            if (mapPoint.isInterestPoint) {
                for (MapIcon icon : iconList) {
                    MapPoint point = (MapPoint) icon.getTag();
                    if (point.interestPoint == mapPoint) {
                        refreshIconImage(icon, point, highlight);
                    }
                }
            } else if (mapPoint.interestPoint != null) {
                for (MapIcon icon : interestIcons) {
                    MapPoint interest = (MapPoint) icon.getTag();
                    if (mapPoint.interestPoint == interest) {
                        refreshIconImage(icon, interest, highlight);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Adds a tapped route point after three checks: the point limit, a distance from home between
     * 10 and 1000 m inclusive, and more than 10 m from every existing point. A tap 5 m from home
     * shows the too-near toast and one 1200 m away the too-far toast.
     */
    private void addPointAt(Geopoint geopoint) {
        if (!this.isPointLimitReached()) {
            if (dataProvider.getHomeLocation() != null) {
                Geopoint home = dataProvider.getHomeLocation();
                float distance = AMapUtils.calculateLineDistance(new LatLng(geopoint.getPosition().getLatitude(), geopoint.getPosition().getLongitude()), new LatLng(home.getPosition().getLatitude(), home.getPosition().getLongitude()));
                if (10.0F <= distance && distance <= 1000.0F) {
                    if (this.isFarEnoughFromPoints(geopoint.getPosition())) {
                        // The distance from home becomes the new point's distance; the flight
                        // location is read without a check, so it must exist whenever home does.
                        this.addPoint(geopoint.getPosition(), distance, dataProvider.getFlightLocation().getPosition(), true, -1.0F);
                    } else {
                        String meterStr = String.format(this.context.getString(R.string.x8_ai_fly_lines_point_magin), UnitFormatter.formatHeight(10f, 0, true));
                        X8ToastUtil.showToast(this.context, meterStr, Toast.LENGTH_SHORT);
                    }
                } else {
                    String meterStr;
                    if (distance < 10.0F) {
                        meterStr = String.format(this.context.getString(R.string.x8_ai_fly_follow_point_to_point_far1), UnitFormatter.formatHeight(10f, 0, true));
                        X8ToastUtil.showToast(this.context, meterStr, Toast.LENGTH_SHORT);
                    } else if (distance > 1000.0F) {
                        meterStr = String.format(this.context.getString(R.string.x8_ai_fly_follow_point_to_point_far), UnitFormatter.formatHeight(1000f, 0, true));
                        X8ToastUtil.showToast(this.context, meterStr, Toast.LENGTH_SHORT);
                    }
                }
            } else if (this.isFarEnoughFromPoints(geopoint.getPosition())) {
                this.addPoint(geopoint.getPosition(), 100.0F, null, true, -1.0F);
            }
        } else {
            X8ToastUtil.showToast(this.context, this.context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
        }
    }


    /**
     * Same checks and toasts as addPointAt, but the point keeps the given angle and takes its
     * altitude from location; without a home location nothing is added and no message appears.
     */
    public void addPointFromPosition(Geoposition location, float height, float angle) {
        if (!this.isPointLimitReached()) {
            if (dataProvider.getHomeLocation() != null) {
                Geoposition home = dataProvider.getHomeLocation().getPosition();
                float distance = AMapUtils.calculateLineDistance(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(home.getLatitude(), home.getLongitude()));
                if (10.0F <= distance && distance <= 1000.0F) {
                    if (this.isFarEnoughFromPoints(location)) {
                        this.addPoint(location, distance, dataProvider.getFlightLocation().getPosition(), false, angle);
                    } else {
                        String meterStr = String.format(this.context.getString(R.string.x8_ai_fly_lines_point_magin), UnitFormatter.formatHeight(10f, 0, true));
                        X8ToastUtil.showToast(this.context, meterStr, Toast.LENGTH_SHORT);
                    }
                } else {
                    String meterStr;
                    if (distance < 10.0F) {
                        meterStr = String.format(this.context.getString(R.string.x8_ai_fly_follow_point_to_point_far1), UnitFormatter.formatHeight(10f, 0, true));
                        X8ToastUtil.showToast(this.context, meterStr, Toast.LENGTH_SHORT);
                    } else if (distance > 1000.0F) {
                        meterStr = String.format(this.context.getString(R.string.x8_ai_fly_follow_point_to_point_far), UnitFormatter.formatHeight(1000f, 0, true));
                        X8ToastUtil.showToast(this.context, meterStr, Toast.LENGTH_SHORT);
                    }
                }
            }
        } else {
            X8ToastUtil.showToast(this.context, this.context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Counts route points only; adding stops once exactly maxPointCount is reached.
     */
    public boolean isPointLimitReached() {
        return pointList.size() == maxPointCount ? true : false;
    }

    /**
     * Removes every arrow icon, then restyles each route marker without run colours; only the
     * point of the selected icon keeps selected true.
     */
    @Override
    public void reset() {
        Iterator<MapIcon> iterator = this.smallIcons.iterator();

        while (iterator.hasNext()) {
            MapIcon smallIcon = iterator.next();
            elementLayer.getElements().remove(smallIcon);
        }

        this.smallIcons.clear();
        iterator = iconList.iterator();

        while (iterator.hasNext()) {
            MapIcon icon = iterator.next();
            MapPoint point = (MapPoint) icon.getTag();
            point.selected = false;
            if (selectedIcon != null && (MapPoint) selectedIcon.getTag() == point) {
                point.selected = true;
            }
            applyIconStyle(icon, point, false, false);

        }

    }

    /**
     * Any existing route point within 10 m inclusive makes the result false, so a point exactly 10
     * m away is too close; an empty route always passes.
     */
    public boolean isFarEnoughFromPoints(Geoposition georef) {
        if (pointList.size() < 1) {
            return true;
        } else {
            boolean far = true;

            for (MapPoint mapPoint : pointList) {
                if (AMapUtils.calculateLineDistance(new LatLng(georef.getLatitude(), georef.getLongitude()), new LatLng(mapPoint.latitude, mapPoint.longitude)) <= 10.0F) {
                    far = false;
                    break;
                }
            }

            return far;
        }
    }

    /**
     * Map taps are ignored while isMapClickEnabled returns false.
     */
    private void onTapPoint(Geopoint geopoint) {
        if (!isMapClickEnabled()) {
            return;
        }

        addPointAt(geopoint);
    }

    /**
     * Builds an unselected interest point from the poi fields, converted by CoordinateConverter
     * and numbered after the existing interest icons; the listener is not told.
     */
    public void addInterestPoint(FlyPointData property) {
        MapPoint mapPoint = new MapPoint();
        mapPoint.isInterestPoint = true;
        mapPoint.mapPoint = true;
        mapPoint.index = interestIcons.size() + 1;
        mapPoint.altitude = (float) property.getPoiAltitude();
        FLatLng latLng = CoordinateConverter.convert(property.getPoiLatitude(), property.getPoiLongitude());
        mapPoint.latitude = latLng.latitude;
        mapPoint.longitude = latLng.longitude;

        MapIcon fMapMarker = this.createInterestIcon(new Geoposition(mapPoint.latitude, mapPoint.longitude), mapPoint.altitude, mapPoint);
        fMapMarker.setTag(mapPoint);
        interestIcons.add(fMapMarker);
    }

    /**
     * Always the unselected drawable with altitude and index drawn in; the bottom-centre anchor
     * puts the icon's lower edge on the location.
     */
    public MapIcon createInterestIcon(Geoposition geo, float height, MapPoint mapPoint) {
        int source = R.drawable.x8_img_ai_line_inreterst_max1;

        Bitmap bitmap = bitmapFactory.createHeightMarker(context, source, height, mapPoint.index);
        MapIcon icon = new MapIcon();
        icon.setLocation(new TerrainGeopoint(geo));
        icon.setImage(new MapImage(bitmap));
        icon.setNormalizedAnchorPoint(new PointF(0.5f, 1.0f));
        icon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
        elementLayer.getElements().add(icon);

        return icon;

    }

    /**
     * Draws an interest point from its MapPoint with the drawable chosen by its selected flag,
     * positioned at its stored coordinates and altitude.
     */
    private MapIcon createFollowIcon(MapPoint mapPoint) {
        boolean selected = mapPoint.selected;
        int source = selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
        Bitmap newbitmap = bitmapFactory.createPioMarker(context, source, mapPoint.altitude, mapPoint.index, selected, false);
        MapIcon icon = new MapIcon();
        icon.setLocation(new TerrainGeopoint(mapPoint.latitude, mapPoint.longitude, mapPoint.altitude));
        icon.setImage(new MapImage(newbitmap));
        icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.73802954f));
        icon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
        elementLayer.getElements().add(icon);
        return icon;
    }

    /**
     * With listener orientation 0, a linked point is turned toward its interest point and drawn
     * with the angle drawable, an unlinked one without angle; any other orientation draws the
     * angle marker with the stored showAngle. The interest point's number is not drawn here.
     */
    private MapIcon createPointIcon(MapPoint mapPoint) {
        Bitmap bitmap;
        if (listener.getOrientation() == 0) {
            if (mapPoint.interestPoint != null) {
                mapPoint.setAngle(angleBetween(mapPoint, mapPoint.interestPoint));
                bitmap = bitmapFactory.createNoPioMarker(context, R.drawable.x8_ai_line_point_with_angle1, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, false);
            } else {
                bitmap = bitmapFactory.createNoPioMarkerDefault(context, R.drawable.x8_ai_line_point_no_angle1, mapPoint.altitude, mapPoint.index, mapPoint.selected, false);
            }
        } else {
            bitmap = bitmapFactory.createNoPioMarker(context, R.drawable.x8_ai_line_point_with_angle1, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, false);
        }

        MapIcon icon = new MapIcon();
        icon.setLocation(new TerrainGeopoint(mapPoint.latitude, mapPoint.longitude, mapPoint.altitude));
        icon.setImage(new MapImage(bitmap));
        icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.64285713f));
        icon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
        elementLayer.getElements().add(icon);

        return icon;
    }

    /**
     * Creates the next route point, adds icon and MapPoint to both lists, rebuilds legs from
     * copyPos, reports the new count and selects the point. isResetPitch true marks a tapped point
     * with a bottom-anchored height pin; false gives a centred numbered marker turned to yaw.
     */
    public void addPoint(Geoposition geo, float height, Geoposition copyPos, boolean isResetPitch, float yaw) {
        MapPoint mapPoint = new MapPoint();
        mapPoint.index = iconList.size() + 1;
        Bitmap bitmap;
        // Default altitude is the aircraft's current height for a tapped point, else geo's
        // altitude, at least 30.
        float altitude = Math.round(isResetPitch ? DroneHub.getInstance().getAircraft().getHeight() : (float) geo.getAltitude());
        if (altitude < 30) {
            altitude = 30;
        }
        if (isResetPitch) {
            MapMarkerBitmapFactory bitmapFactory = new MapMarkerBitmapFactory();

            // A tapped point after the first copies the last point's rounded altitude, replacing
            // both the aircraft height and the 30 floor: a last altitude of 45.6 gives 46.
            if (iconList.size() != 0) {
                altitude = Math.round(pointList.get(pointList.size() - 1).altitude);
            }

            bitmap = bitmapFactory.createHeightMarker(context, R.drawable.x8_img_ai_follow_point2, altitude, mapPoint.index);
            mapPoint.altitude = altitude;
            mapPoint.mapPoint = isResetPitch;
        } else {
            MapMarkerBitmapFactory factory = new MapMarkerBitmapFactory();
            int source = R.drawable.x8_ai_line_point_with_angle1;
            bitmap = factory.createPointMarker(context, source, iconList.size() + 1);
            mapPoint.setAngle(yaw);

            mapPoint.altitude = altitude;
            mapPoint.mapPoint = isResetPitch;
        }
        MapIcon mIcon = new MapIcon();
        mIcon.setLocation(new TerrainGeopoint(geo));
        mIcon.setImage(new MapImage(bitmap));
        mIcon.setNormalizedAnchorPoint(new PointF(0.5f, isResetPitch ? 1f : 0.5f));
        mIcon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
        elementLayer.getElements().add(mIcon);

        mapPoint.longitude = geo.getLongitude();
        mapPoint.latitude = geo.getLatitude();
        mIcon.setTag(mapPoint);
        iconList.add(mIcon);
        // height is the distance from home passed in by addPointAt or addPointFromPosition, or 100
        // without home.
        mapPoint.distance = height;
        pointList.add(mapPoint);
        redrawRoutePolylines(copyPos);
        listener.onPointCountChanged(iconList.size());
        // Makes the next onPointSelectionChanged call get false for this automatic selection; selectIcon
        // then sets it back to true.
        selectionFromMap = false;
        selectIcon(mIcon);
    }

    /**
     * Before any point is reached, moves the first leg to run from the current flight location to
     * the first icon; without a flight location the path holds the first icon alone.
     */
    public void updateStartPolyline() {
        if (iconList != null && selectedIndex == -1) {
            if (microPolylines != null && microPolylines.size() > 0) {
                MapPolyline polyline = microPolylines.get(0);
                List<Geoposition> positions = new ArrayList<>();
                if (dataProvider.getFlightLocation() != null) {
                    positions.add(dataProvider.getFlightLocation().getPosition());
                }
                positions.add(iconList.get(0).getLocation().getPosition());
                polyline.setPath(new TerrainGeopath(positions));
            }
        }
    }

    /**
     * Rebuilds one dashed leg per route point: leg 0 runs from startGeo to point 0, or holds point
     * 0 alone when startGeo is null, and leg i joins point i - 1 to point i. microPolylines thus
     * ends the same length as iconList, which setRunningPoint uses to colour legs by point
     * position.
     */
    public void redrawRoutePolylines(Geoposition startGeo) {
        // With no dataProvider the old legs stay as they are.
        if (dataProvider == null) {
            return;
        }

        Iterator<MapPolyline> iterator;
        MapPolyline polyline;

        if (microPolylines != null) {
            iterator = microPolylines.iterator();

            while (iterator.hasNext()) {
                polyline = iterator.next();
                elementLayer.getElements().remove(polyline);
            }
            microPolylines.clear();
        }

        int i;
        for (i = 0; i < iconList.size(); ++i) {
            List<Geoposition> positions = new ArrayList<>();
            if (i == 0) {
                if (startGeo != null) {
                    positions.add(startGeo);
                }
                positions.add(iconList.get(i).getLocation().getPosition());
            } else {
                positions.add(iconList.get(i - 1).getLocation().getPosition());
                positions.add(iconList.get(i).getLocation().getPosition());
            }

            MapPolyline polyline2 = new MapPolyline();
            polyline2.setStrokeDashed(true);
            polyline2.setStrokeColor(this.context.getResources().getColor(defaultLineColor));
            polyline2.setStrokeWidth(1);
            polyline2.setPath(new TerrainGeopath(positions));
            elementLayer.getElements().add(polyline2);
            this.microPolylines.add(polyline2);
        }

    }

    /**
     * Returns a new dashed leg with the source's path, the given colour and z-index 3, already
     * added to the layer; the caller removes the source and stores the result.
     */
    private MapPolyline createStyledPolyline(int index, MapPolyline source, int colorId) {
        MapPolyline polyline2 = new MapPolyline();
        polyline2.setStrokeDashed(true);
        polyline2.setStrokeColor(context.getResources().getColor(colorId));
        polyline2.setStrokeWidth(1);
        polyline2.setZIndex(3);
        polyline2.setPath(source.getPath());
        elementLayer.getElements().add(polyline2);
        return polyline2;
    }

    // Position of the point among the points (after the first) that have an interest point.
    public int indexOfLinkedPoint(MapPoint point) {
        // When point is not found the result is the last position counted, e.g. 1 with two linked
        // points, or -1 when none is linked; callers check the range before indexing smallIcons.
        int index = -1;

        for (int i = 1; i < iconList.size(); ++i) {
            MapPoint mapPoint = (MapPoint) iconList.get(i).getTag();
            if (mapPoint.interestPoint != null) {
                ++index;
                if (point == mapPoint) {
                    return index;
                }
            }
        }

        return index;
    }

    /**
     * Interest points get the pin drawable, linked route points the extended marker carrying the
     * interest point's number, all others refreshIconStyle; highlight is passed through to the
     * bitmap factory.
     */
    private void refreshIconImage(MapIcon icon, MapPoint point, boolean highlight) {
        if (point.mapPoint) {
            Bitmap bitmap;
            if (point.isInterestPoint) {
                int source = R.drawable.x8_img_ai_line_inreterst_max1;
                if (point.selected) {
                    source = R.drawable.x8_img_ai_line_inreterst_max2;
                }
                bitmap = bitmapFactory.createPioMarker(context, source, point.altitude, point.index, point.selected, highlight);
                icon.setImage(new MapImage(bitmap));
                icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.73802954f));
            } else if (point.interestPoint != null) {
                int source = R.drawable.x8_ai_line_point_with_angle1;
                if (point.selected) {
                    source = R.drawable.x8_ai_line_point_with_angle2;
                }

                bitmap = bitmapFactory.createPioMarkerExtended(context, source, point.altitude, point.index, point.interestPoint.index, point.showAngle, point.selected, highlight);
                icon.setImage(new MapImage(bitmap));
                icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            } else {
                refreshIconStyle(icon, point, highlight);
            }
        } else {
            refreshIconStyle(icon, point, highlight);
        }
    }

    /**
     * yawMode 1 and 2 draw the angle marker with showAngle; any other value, 0 included, the
     * no-angle marker. select is forwarded as the factory's last flag while selected picks the
     * drawable.
     */
    public void refreshIconStyle(MapIcon marker, MapPoint mapPoint, boolean select) {
        boolean selected = mapPoint.selected;
        Bitmap bitmap;
        if (mapPoint.yawMode != 1 && mapPoint.yawMode != 2) {
            int source = selected ? R.drawable.x8_ai_line_point_no_angle2 : R.drawable.x8_ai_line_point_no_angle1;
            bitmap = bitmapFactory.createNoPioMarkerDefault(context, source, mapPoint.altitude, mapPoint.index, selected, select);
        } else {
            int source = R.drawable.x8_ai_line_point_with_angle1;
            if (selected) {
                source = R.drawable.x8_ai_line_point_with_angle2;
            }
            bitmap = bitmapFactory.createNoPioMarker(context, source, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, selected, select);
        }

        marker.setImage(new MapImage(bitmap));
        marker.setNormalizedAnchorPoint(new PointF(0.5f, 0.64285713f));
    }

    private void clearLinkedPoint(MapPoint mapPoint) {
        mapPoint.interestPoint = null;
    }

    /**
     * Drops the selection only when it is an interest point, without repainting or notifying, then
     * removes and forgets every interest icon.
     */
    private void clearInterestSelection() {
        if (this.selectedIcon != null && ((MapPoint) this.selectedIcon.getTag()).isInterestPoint) {
            selectedIcon = null;
        }

        for (MapIcon marker : interestIcons) {
            elementLayer.getElements().remove(marker);
        }

        interestIcons.clear();
    }

    /**
     * Draws a reached route point with its selected drawable and an action badge; interest points
     * are left alone. The badge is used only when showAction is true and the stored
     * isExecuteCurveProcess flag is false, otherwise -1 is passed.
     */
    private void updateFollowIconImage(MapIcon icon, MapPoint point, boolean showAction) {
        if (!point.isInterestPoint) {
            int actionRes;
            int source;
            if (point.interestPoint != null) {
                if (point.yawMode == 0) {
                    source = R.drawable.x8_ai_line_point_with_angle2;
                } else {
                    source = R.drawable.x8_ai_line_point_with_angle2;
                }

                actionRes = !SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) && showAction ? getActionImageRes(point.action) : -1;
                Bitmap bitmap = bitmapFactory.createEventPioMarker(context, actionRes, source, point.altitude, point.index, point.interestPoint.index, point.showAngle, point.selected, false);
                icon.setImage(new MapImage(bitmap));
                icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.6846361f));
            } else {
                if (point.yawMode == 0) {
                    source = R.drawable.x8_ai_line_point_no_angle2;
                } else {
                    source = R.drawable.x8_ai_line_point_with_angle2;
                }

                if (!SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) && showAction) {
                    actionRes = getActionImageRes(point.action);
                } else {
                    actionRes = -1;
                }
                Bitmap bitmap = bitmapFactory.createEventNoPioMarker(context, actionRes, source, point.altitude, point.index, point.showAngle, point.selected, false);
                icon.setImage(new MapImage(bitmap));
                icon.setNormalizedAnchorPoint(new PointF(0.5f, 0.7962384f));

            }
        }
    }

    /**
     * Maps action codes 0 to 6 to badge drawables; any other code gives 0.
     */
    private int getActionImageRes(int action) {
        int i;
        switch (action) {
            case 0:
                i = R.drawable.x8_img_ai_line_action_na1;
                break;
            case 1:
                i = R.drawable.x8_img_ai_line_action_hover1;
                break;
            case 2:
                i = R.drawable.x8_img_ai_line_action_record1;
                break;
            case 3:
                i = R.drawable.x8_img_ai_line_action_4x_slow1;
                break;
            case 4:
                i = R.drawable.x8_img_ai_line_action_one_photo1;
                break;
            case 5:
                i = R.drawable.x8_img_ai_line_action_5s_photo1;
                break;
            case 6:
                i = R.drawable.x8_img_ai_line_action_three_photo1;
                break;
            default:
                i = 0;
                break;
        }
        return i;
    }

    /**
     * Deletes the selected route icon, so selectedIcon must be non-null. Its MapPoint is the first
     * one whose longitude and latitude exactly equal the icon's location; then the icon leaves
     * list and layer, the rest are renumbered 1 to n, legs are rebuilt from copyPos, the selection
     * cleared and the count reported.
     */
    public void removeSelectedIcon(Geoposition copyPos) {
        Iterator<MapPoint> iterator = pointList.iterator();

        MapPoint copyOfPoint;
        while (true) {
            if (!iterator.hasNext()) {
                copyOfPoint = null;
                break;
            }

            MapPoint mapPoint = iterator.next();
            Geoposition selectGps = selectedIcon.getLocation().getPosition();
            if (selectGps.getLongitude() == mapPoint.longitude
                    && selectGps.getLatitude() == mapPoint.latitude) {
                copyOfPoint = mapPoint;
                break;
            }
        }

        if (copyOfPoint != null) {
            pointList.remove(copyOfPoint);
        }

        for (MapIcon mapIcon : iconList) {
            if (selectedIcon == mapIcon) {
                break;
            }
        }
        iconList.remove(selectedIcon);
        elementLayer.getElements().remove(selectedIcon);

        int index = 0;
        Iterator<MapIcon> iterator2 = iconList.iterator();

        while (iterator2.hasNext()) {
            MapIcon mapIcon = iterator2.next();
            index = index + 1;
            MapPoint point = (MapPoint) mapIcon.getTag();
            point.index = index;
            // Only points not placed on the map get a new numbered image here.
            if (!point.mapPoint) {
                MapMarkerBitmapFactory factory = new MapMarkerBitmapFactory();
                int source = R.drawable.x8_ai_line_point_with_angle1;
                Bitmap bitmap = factory.createPointMarker(context, source, point.index);
                mapIcon.setImage(new MapImage(bitmap));
            }
        }

        redrawRoutePolylines(copyPos);
        this.selectedIcon = null;
        listener.onPointCountChanged(iconList.size());
        // At most one interest icon that no route point links to is removed last.
        removeUnlinkedInterestIcon();
    }

    @Override
    public MapPoint getSelectedPoint() {

        return selectedIcon == null ? null : (MapPoint) selectedIcon.getTag();
    }

    /**
     * Deletes the selected interest point: route points linked to it are unlinked, its icon leaves
     * list and layer, the remaining interest icons are renumbered and redrawn, and every route
     * icon is repainted so linked numbers follow.
     */
    public void removeSelectedPoint() {

        MapPoint selected = (MapPoint) selectedIcon.getTag();
        Iterator<MapPoint> points = pointList.iterator();

        while (points.hasNext()) {
            MapPoint point = points.next();
            if (selected == point.interestPoint) {
                point.interestPoint = null;
            }
        }

        interestIcons.remove(selectedIcon);
        elementLayer.getElements().remove(selectedIcon);
        Iterator<MapIcon> icons = this.interestIcons.iterator();

        for (int i = 0; icons.hasNext(); ++i) {
            MapIcon icon = icons.next();
            MapPoint interest = (MapPoint) icon.getTag();
            interest.index = i + 1;
            if (interest.mapPoint) {
                MapMarkerBitmapFactory factory = new MapMarkerBitmapFactory();
                int source = R.drawable.x8_img_ai_line_inreterst_max1;
                Bitmap bitmap = factory.createHeightMarker(context, source, interest.altitude, interest.index);
                icon.setImage(new MapImage(bitmap));
                this.setIconHeading(icon, interest.angle);
            }
        }

        this.selectedIcon = null;
        if (this.listener != null) {
            this.listener.setCanAddPoint(this.interestIcons.size() < maxPointCount);
        }


        // Pairs pointList and iconList by position, relying on their shared order.
        for (int i = 0; i < this.pointList.size(); ++i) {
            MapPoint point = this.pointList.get(i);
            this.refreshIconImage(this.iconList.get(i), point, false);
        }

    }

    /**
     * Returns the live pointList, not a copy, so callers see later changes.
     */
    @Override
    public List<MapPoint> getSelectedPoints() {
        return this.pointList;
    }

    // Removes the first interest icon that no route point links to.
    public void removeUnlinkedInterestIcon() {
        Iterator<MapIcon> iterator = interestIcons.iterator();
        MapIcon unlinked;

        // The labelled continue moves to the next interest icon as soon as a route point links to
        // it; reaching the break means none does.
        search:
        while (true) {
            if (!iterator.hasNext()) {
                unlinked = null;
                break;
            }
            unlinked = iterator.next();
            MapPoint interest = (MapPoint) unlinked.getTag();
            for (MapPoint point : pointList) {
                if (point.interestPoint == interest) {
                    continue search;
                }
            }
            break;
        }

        if (unlinked != null) {
            interestIcons.remove(unlinked);
            elementLayer.getElements().remove(unlinked);
            // Remaining interest icons are renumbered from 1 and repainted so their numbers stay
            // sequential.
            int index = 0;
            for (MapIcon icon : interestIcons) {
                index++;
                MapPoint interest = (MapPoint) icon.getTag();
                interest.index = index;
                this.refreshIconImage(icon, interest, false);
            }
        }

        if (this.listener != null) {
            // Adding an interest point needs room under maxPointCount and at least one route point
            // without a link.
            this.listener.setCanAddPoint(this.interestIcons.size() < maxPointCount && this.hasUnlinkedPoint());
        }
    }

    public boolean hasUnlinkedPoint() {
        new ArrayList<>();
        // True once a route point without an interest point is found; an empty route gives false.
        Iterator<MapPoint> iterator = pointList.iterator();

        MapPoint point;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            point = iterator.next();
        } while (point.interestPoint != null);

        return true;
    }

    /**
     * Java's % keeps the sign, so a bearing of -30 stays -30 and is shifted to 330, while 370
     * becomes 10.
     */
    @Override
    public float angleBetween(MapPoint from, MapPoint to) {
        float angle = arrowStyle.bearing(new TerrainGeopoint(from.latitude, from.longitude, from.altitude), new TerrainGeopoint(to.latitude, to.longitude, to.altitude))
                % 360.0F;
        return angle < 0.0F ? angle + 360.0F : angle;
    }

    /**
     * Appends the arrow pair for the leg from startIcon to endIcon, both facing the end point's
     * current showAngle; insertSmallIconsBetween instead recomputes that angle and inserts at a
     * position.
     */
    public void addSmallIconsByMap(MapIcon startIcon, MapIcon endIcon) {
        AppLog.debug("zero", "addSmallMakerByMap");
        MapPoint endPoint = (MapPoint) endIcon.getTag();
        TerrainGeopoint[] locations = arrowStyle.interpolatePoints(new TerrainGeopoint(startIcon.getLocation()),
                new TerrainGeopoint(endIcon.getLocation()), 3);
        float angle = endPoint.showAngle;
        float[] angles = new float[]{angle, angle};

        for (int i = 0; i < locations.length; ++i) {
            MapPoint smallPoint = new MapPoint();
            smallPoint.selected = true;
            smallPoint.setAngle(angles[i]);

            Bitmap bitmap = bitmapFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, smallPoint.showAngle, true);

            MapIcon smallIcon = new MapIcon();
            smallIcon.setLocation(locations[i]);
            smallIcon.setImage(new MapImage(bitmap));
            smallIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            smallIcon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
            smallIcon.setFlat(true);

            elementLayer.getElements().add(smallIcon);
            smallIcon.setTag(smallPoint);
            smallIcons.add(smallIcon);
        }
    }


    // Small icons come in pairs, one pair per leg; removes the pair leading to the given icon.
    public void removeSmallIconsOf(MapIcon icon) {
        if (smallIcons.size() > 0) {
            // For point 3, first is 2 and arrows 2 and 3 go, while point 1 has no leg; removing by
            // object keeps the second removal correct after the list shifts.
            int index = ((MapPoint) icon.getTag()).index;
            if (index - 1 != 0) {
                int first = (index - 2) * 2;
                if (smallIcons.size() <= first + 1) {
                    return;
                }

                MapIcon firstIcon = smallIcons.get(first);
                elementLayer.getElements().remove(firstIcon);
                MapIcon secondIcon = smallIcons.get(first + 1);
                elementLayer.getElements().remove(secondIcon);
                smallIcons.remove(firstIcon);
                smallIcons.remove(secondIcon);
            }
        }

    }

    /**
     * Replaces any previous circle with one around lat, lng with the given radius, a colorOrange
     * solid stroke and colorTransparent fill; the coordinates are used without
     * CoordinateConverter.
     */
    public void drawRangeCircle(double lat, double lng, double radius) {
        if (this.circleOverlay != null) {

            elementLayer.getElements().remove(circleOverlay);
            this.circleOverlay = null;
        }


        Geocircle[] circles1 = {
                new Geocircle(new Geoposition(lat, lng), radius)
        };

        circleOverlay = new MapPolygon();
        circleOverlay.setShapes(Arrays.asList(circles1));
        circleOverlay.setStrokeColor(colorOrange);
        circleOverlay.setFillColor(colorTransparent);
        circleOverlay.setStrokeDashed(false);
        circleOverlay.setStrokeWidth(1);
        elementLayer.getElements().add(circleOverlay);
    }

    /**
     * Returns a new list of the interest points' MapPoints in icon order.
     */
    @Override
    public List<MapPoint> getPoints() {
        List<MapPoint> points = new ArrayList<>();

        for (int i = 0; i < interestIcons.size(); ++i) {
            points.add((MapPoint) this.interestIcons.get(i).getTag());
        }

        return points;
    }


    @Override
    public void finish() {
        clearAllMarkers();
    }


    /**
     * Removes every route, interest and arrow icon from the layer, then clearAllOverlays removes
     * legs and circle and empties all lists.
     */
    private void clearAllMarkers() {
        for (MapIcon mapIcon : iconList) {
            elementLayer.getElements().remove(mapIcon);
        }

        for (MapIcon mapIcon : interestIcons) {
            elementLayer.getElements().remove(mapIcon);
        }

        for (MapIcon mapIcon : smallIcons) {
            elementLayer.getElements().remove(mapIcon);
        }
        clearAllOverlays();
    }

    // Deletes the last point (isFollow false) or the selected point (isFollow true).
    private void onFollowCommand(boolean isFollow, Geoposition copyPos) {
        MapPoint point;
        if (!isFollow) {
            if (iconList.size() == 0) {
                return;
            }

            // The old selection's flag is cleared without repainting its icon.
            if (this.selectedIcon != null) {
                point = (MapPoint) this.selectedIcon.getTag();
                point.selected = false;
            }

            // The last icon becomes the selection so removeSelectedIcon deletes it, after its
            // incoming arrow pair is removed; the new last icon is then selected.
            this.selectedIcon = iconList.get(iconList.size() - 1);
            this.removeSmallIconsOf(this.selectedIcon);
            this.removeSelectedIcon(copyPos);
            if (iconList.size() > 0) {
                this.selectIcon(iconList.get(iconList.size() - 1));
            }
        } else {
            if (this.selectedIcon == null) {
                return;
            }

            point = (MapPoint) this.selectedIcon.getTag();
            // For a route point its interest icon loses highlight, arrows around it are removed
            // when yawMode is 2, the icon is deleted and the new last icon selected; for yawMode 0
            // hideAll then rebuilds the linked-only arrows.
            if (!point.isInterestPoint) {
                if (point.interestPoint != null) {
                    this.refreshLinkedIcons(point, false);
                }

                this.removeSmallIconsAround(point);
                this.removeSelectedIcon(copyPos);
                if (iconList.size() > 0) {
                    this.selectIcon(iconList.get(iconList.size() - 1));
                }

                if (point.yawMode == 0) {
                    this.hideAll();
                }
            } else {
                this.removeSelectedPoint();
            }
        }
    }

    /**
     * Sets the selected flag of the interest point mapPoint links to and repaints that one icon;
     * points not on the map or without a link change nothing.
     */
    public void setLinkedIconSelected(MapPoint mapPoint, boolean selected) {
        if (mapPoint.mapPoint && mapPoint.interestPoint != null) {
            for (MapIcon icon : interestIcons) {
                MapPoint interest = (MapPoint) icon.getTag();
                if (mapPoint.interestPoint == interest) {
                    interest.selected = selected;
                    refreshIconImage(icon, interest, false);
                    return;
                }
            }
        }
    }

    /**
     * mapPoint.interestPoint must be non-null, which drawPoints checks; the first interest entry
     * with exactly equal latitude and longitude supplies the index.
     */
    public void syncLinkedPointData(MapPoint mapPoint, List<MapPoint> interestPoints) {
        for (MapPoint interest : interestPoints) {
            MapPoint linked = mapPoint.interestPoint;
            if (linked.latitude == interest.latitude && linked.longitude == interest.longitude) {
                linked.index = interest.index;
                break;
            }
        }
    }

    /**
     * Removes arrows touching a yawMode 2 point before it is deleted, assuming arrows on every
     * leg. For the last point its incoming pair (n - 2) * 2 goes; for the first point pair 0 and
     * 1, the leg to point 2; for a middle point both its pairs go and a pair bridging its
     * neighbours takes the incoming pair's place.
     */
    public void removeSmallIconsAround(MapPoint aroundPoint) {

        if (smallIcons != null && smallIcons.size() > 0 && aroundPoint.yawMode == 2) {
            int first;
            MapIcon firstIcon;
            MapIcon secondIcon;
            if (aroundPoint.index == iconList.size()) {
                first = (aroundPoint.index - 2) * 2;
                if (smallIcons.size() < first + 1) {
                    return;
                }

                firstIcon = smallIcons.get(first);
                secondIcon = smallIcons.get(first + 1);
                elementLayer.getElements().remove(firstIcon);
                elementLayer.getElements().remove(secondIcon);
                smallIcons.remove(firstIcon);
                smallIcons.remove(secondIcon);
            } else if (aroundPoint.index == 1) {
                firstIcon = smallIcons.get(0);
                secondIcon = smallIcons.get(1);
                elementLayer.getElements().remove(firstIcon);
                elementLayer.getElements().remove(secondIcon);
                smallIcons.remove(firstIcon);
                smallIcons.remove(secondIcon);
            } else {
                // Example n = 3 of 5: pair 4 and 5 goes first, then 2 and 3, so the lower
                // positions are still valid, and a pair from iconList 1 to iconList 3 fills
                // positions 2 and 3; iconList still holds the point because removeSelectedIcon
                // runs after this.
                first = (aroundPoint.index - 1) * 2;
                if (smallIcons.size() < first + 1) {
                    return;
                }

                firstIcon = smallIcons.get(first);
                secondIcon = smallIcons.get(first + 1);
                elementLayer.getElements().remove(firstIcon);
                elementLayer.getElements().remove(secondIcon);
                smallIcons.remove(firstIcon);
                smallIcons.remove(secondIcon);
                int previous = (aroundPoint.index - 2) * 2;
                MapIcon previousFirst = smallIcons.get(previous);
                MapIcon previousSecond = smallIcons.get(previous + 1);
                elementLayer.getElements().remove(previousFirst);
                elementLayer.getElements().remove(previousSecond);
                smallIcons.remove(previousFirst);
                smallIcons.remove(previousSecond);
                this.insertSmallIconsBetween(iconList.get(aroundPoint.index - 2), iconList.get(aroundPoint.index), previous);
            }
        }
    }
}
