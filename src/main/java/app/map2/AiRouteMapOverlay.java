/*
 * Keeps a waypoint route and its interest points on a MapView, drawn in one MapElementLayer as
 * icons, dashed connecting polylines and small flat arrow markers. Waypoint data (MapPoint) sits
 * in points and the matching icon in pointIcons at the same position, and each icon's tag refers
 * back to its MapPoint. Interest points live in interestIcons, and a waypoint links to one through
 * its interestPoint field. Map taps, element taps and the public methods add, select, relink or
 * remove points, then redraw polylines and restyle icons. During execution, setRunningPoint
 * recolours legs, icons and arrows up to the point being flown.
 */
package app.map2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8d.R;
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

import app.ack.FlyPointData;
import app.ack.PointInfo;
import app.core2.DroneHub;
import app.geo.MicrosoftGeoUtils;
import app.format.UnitFormatter;
import app.map.overlay2.MapPolylineOverlay;
import app.map.overlay4.TerrainGeopath;
import app.map.overlay4.TerrainGeopoint;
import app.ui.panel.CameraViewCallback;
import app.util2.AppLog;

import geo.CoordinateConverter;

import map.model.MapPoint;

import app.marker.MapMarkerBitmapFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** 地图 */
public class AiRouteMapOverlay extends MapPolylineOverlay implements OnMapElementTappedListener, OnMapTappedListener {
    /**
     * Receives selection, point-count, reached-point and can-add notifications. createPointIcon,
     * selectIcon, addPoint and removeSelectedPoint call it without checking for null, so
     * setRouteData must supply it before points are drawn, added, selected or removed.
     */
    private CameraViewCallback listener;
    /**
     * 最大航点数
     */
    private final int maxPoints = 99;
    /**
     * 航点
     */
    private List<MapPoint> points = new ArrayList<>();
    /**
     * 航点图标列表
     */
    private List<MapIcon> pointIcons = new ArrayList<>();
    /**
     * 上一个锁定的点
     */
    private MapIcon selectedIcon = null;
    /**
     * 是否通知改变航点
     */
    private boolean selectionFromMap = true;
    /**
     * At most one circle is kept, because drawCircle takes any previous polygon off the layer
     * before it adds a new one.
     */
    private MapPolygon circlePolygon;
    private MapLocationLayer locationSource;
    private MapView mapView;
    private Context context;
    private MapElementLayer elementLayer;
    /**
     * Zero-based pointIcons position of the waypoint being flown. It is -1 until setRunningPoint
     * first succeeds, and resetPolylines sets it back to -1; updateFirstPolyline only moves the
     * first leg while it is -1.
     */
    private int selectedIndex = -1;
    private List<MapIcon> interestIcons = new ArrayList<>();
    private MapMarkerBitmapFactory iconFactory;
    /**
     * Arrow markers between waypoints, two per drawn leg, kept in route order. When every leg has
     * arrows (hideLines, setLineWidth, setZIndex), the leg ending at pointIcons position k holds
     * slots 2*(k-1) and 2*(k-1)+1. showLines draws arrows only for legs that end at a linked
     * waypoint, and getLinkedIndex gives the pair number for those.
     */
    private List<MapIcon> smallIcons = new ArrayList<>();

    /**
     * The element layer is put on the map at once, but the tap listeners are attached only later
     * by refreshStyle. applyStyle and resetStyle detach them again.
     */
    public AiRouteMapOverlay(Context context, MapView mapView, MapLocationLayer mMapLocationLayer) {
        this.context = context;
        this.mapView = mapView;
        this.locationSource = mMapLocationLayer;
        iconFactory = new MapMarkerBitmapFactory();
        elementLayer = new MapElementLayer();
        this.mapView.getLayers().add(elementLayer);
    }

    private void registerTapListeners() {
        elementLayer.addOnMapElementTappedListener(this);
        mapView.addOnMapTappedListener(this);
    }

    /**
     * 添加兴趣点图标
     */
    private MapIcon addPointIcon(MapPoint mapPoint) {
        // The bitmap depends on the selected flag. This method only places the icon on the layer.
        // The caller sets the tag and appends the icon to interestIcons.
        Bitmap mapRouteIconBitmap = iconFactory.createPioMarker(context, mapPoint.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1, mapPoint.altitude, mapPoint.index, mapPoint.selected, false);
        MapIcon mapIcon = new MapIcon();
        mapIcon.setLocation(new TerrainGeopoint(mapPoint.latitude, mapPoint.longitude, mapPoint.altitude));
        mapIcon.setImage(new MapImage(mapRouteIconBitmap));
        mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.73802954f));
        mapIcon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
        elementLayer.getElements().add(mapIcon);
        return mapIcon;
    }

    /** 创建地点标记 */
    private MapIcon createPointIcon(MapPoint mapPoint) {
        Bitmap mapRouteIconBitmap;
        // In view mode 0, a linked waypoint is first turned toward its interest point by storing
        // the bearing from the waypoint to it, and then drawn with the angled icon. Other modes
        // draw the angled icon with the angle the point already has. listener.getViewMode is read
        // here, so the callback must already be set.
        if (listener.getViewMode() == 0) {
            if (mapPoint.interestPoint != null) {
                mapPoint.setAngle(getBearing(mapPoint, mapPoint.interestPoint));
                mapRouteIconBitmap = iconFactory.createNoPioMarker(context, R.drawable.x8_ai_line_point_with_angle1, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, false);
            } else {
                mapRouteIconBitmap = iconFactory.createNoPioMarkerDefault(context, R.drawable.x8_ai_line_point_no_angle1, mapPoint.altitude, mapPoint.index, mapPoint.selected, false);
            }
        } else {
            mapRouteIconBitmap = iconFactory.createNoPioMarker(context, R.drawable.x8_ai_line_point_with_angle1, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, false);
        }
        MapIcon mapIcon = new MapIcon();
        mapIcon.setLocation(new TerrainGeopoint(mapPoint.latitude, mapPoint.longitude, mapPoint.altitude));//添加经纬度
        mapIcon.setImage(new MapImage(mapRouteIconBitmap));
        mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.64285713f));
        mapIcon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
        elementLayer.getElements().add(mapIcon);
        return mapIcon;
    }

    /**
     * 更新小点
     */
    private void updateSmallMarkerImages(MapIcon mapIcon, MapIcon mapIcon2, float angle, int grayImg) {
        // grayImg picks the arrow drawable: 0, 1 and 2 each map to one resource, and any other
        // value leaves resId at 0. setRunningPoint passes 1 for the leg into the flown point and 2
        // for legs already flown.
        int resId = 0;
        if (grayImg == 0)
            resId = R.drawable.x8_ai_line_point_small1;
        else if (grayImg == 1)
            resId = R.drawable.x8_ai_line_point_small3;
        else if (grayImg == 2)
            resId = R.drawable.x8_ai_line_point_small2;
        // Both arrows of the pair get the same angle and the same bitmap recipe. Each takes its
        // selected flag from the second marker's tag, so the two always look alike.
        Bitmap mapRouteIconBitmap = iconFactory.createArrowMarker(context, resId, angle, ((MapPoint) mapIcon2.getTag()).selected);
        mapIcon.setImage(new MapImage(mapRouteIconBitmap));
        mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
        mapIcon.setFlat(true);

        Bitmap mapRouteIconBitmap2 = iconFactory.createArrowMarker(context, resId, angle, ((MapPoint) mapIcon2.getTag()).selected);
        mapIcon2.setImage(new MapImage(mapRouteIconBitmap2));
        mapIcon2.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
        mapIcon2.setFlat(true);
    }

    /**
     * 更新图标图片
     */
    private void refreshIconImage(MapIcon mapIcon, MapPoint mapPoint, boolean isEdit) {
        // Points created with the mapPoint flag fall into three cases. Interest points get the
        // interest image. A linked waypoint gets an angled icon that also shows its interest
        // point's index. Anything else falls through to applyIconImage, just like a point without
        // the flag.
        if (mapPoint.mapPoint) {
            if (mapPoint.isInterestPoint) {
                Bitmap mapRouteIconBitmap = iconFactory.createPioMarker(context, mapPoint.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1, mapPoint.altitude, mapPoint.index, mapPoint.selected, isEdit);
                mapIcon.setImage(new MapImage(mapRouteIconBitmap));
                mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.73802954f));
            } else if (mapPoint.interestPoint != null) {
                Bitmap mapRouteIconBitmap = iconFactory.createPioMarkerExtended(context, mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1, mapPoint.altitude, mapPoint.index, mapPoint.interestPoint.index, mapPoint.showAngle, mapPoint.selected, isEdit);
                mapIcon.setImage(new MapImage(mapRouteIconBitmap));
                mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            } else
                applyIconImage(mapIcon, mapPoint, isEdit);
        } else
            applyIconImage(mapIcon, mapPoint, isEdit);
    }

    /**
     * Draws the waypoint being flown and leaves interest points untouched. A linked waypoint gets
     * the same angled drawable whatever its yawMode. An unlinked one uses the no-angle drawable
     * only for yawMode 0. The two cases use different anchors to match their images.
     */
    private void refreshRouteIcon(MapIcon mapIcon, MapPoint mapPoint, boolean showAction) {
        if (!mapPoint.isInterestPoint) {
            int markIcon = -1;
            if (mapPoint.interestPoint != null) {
                int mapPointIcon = mapPoint.yawMode == 0 ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle2;
                // The action badge is drawn only when showAction is true and the shared preference
                // isExecuteCurveProcess reads false. Otherwise markIcon stays -1. Unknown action
                // codes give 0 from getActionIconRes.
                if (!SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) && showAction)
                    markIcon = getActionIconRes(mapPoint.action);
                Bitmap bitmap = iconFactory.createEventPioMarker(context, markIcon, mapPointIcon, mapPoint.altitude, mapPoint.index, mapPoint.interestPoint.index, mapPoint.showAngle, mapPoint.selected, false);
                mapIcon.setImage(new MapImage(bitmap));
                mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.6846361f));
            } else {
                int mapPointIcon = mapPoint.yawMode == 0 ? R.drawable.x8_ai_line_point_no_angle2 : R.drawable.x8_ai_line_point_with_angle2;
                if (!SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) && showAction)
                    markIcon = getActionIconRes(mapPoint.action);
                Bitmap bitmap = iconFactory.createEventNoPioMarker(context, markIcon, mapPointIcon, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, false);
                mapIcon.setImage(new MapImage(bitmap));
                mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.7962384f));
            }
        }
    }

    /**
     * 清除兴趣点图标
     */
    private void clearInterestIcons() {
        // The selection is dropped first when it is an interest point, because its icon is about
        // to leave the layer and selectedIcon must not keep pointing at it.
        if (selectedIcon != null && ((MapPoint) selectedIcon.getTag()).isInterestPoint) {
            selectedIcon = null;
        }
        for (MapIcon mapIcon : interestIcons) {
            elementLayer.getElements().remove(mapIcon);
        }
        interestIcons.clear();
    }

    /**
     * 去除兴趣链接点
     */
    private void clearParentLink(MapPoint mapPoint) {
        // Only the link is cleared. The caller must redraw the icon, as setZIndex does with
        // updateIconState right after.
        mapPoint.interestPoint = null;
    }

    /**
     * 删除图层的元素MapPolyline和Polygon
     */
    private void clearAllOverlays() {
        // Takes polylines and the circle off the layer but only empties the icon lists.
        // clearAllIcons therefore removes every icon from the layer before calling this; otherwise
        // the icons would stay drawn with no list left that refers to them.
        if (microsoftPolylines != null) {
            for (MapPolyline mapPolyline : microsoftPolylines) {
                elementLayer.getElements().remove(mapPolyline);
            }
        }
        if (circlePolygon != null) {
            elementLayer.getElements().remove(circlePolygon);
            circlePolygon = null;
        }
        microsoftPolylines.clear();
        pointIcons.clear();
        points.clear();
        interestIcons.clear();
        smallIcons.clear();
        selectedIcon = null;
    }

    /**
     * 删除所有的点
     */
    private void clearAllIcons() {
        for (MapIcon mapIcon : pointIcons) {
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

    /**
     * 移动或删除选定的标记
     */
    private void moveOrRemoveSelection(boolean removeSelected, Geoposition geoposition) {
        // With removeSelected false, the last waypoint is removed whatever is selected. The old
        // selection's flag is cleared, the last icon becomes selectedIcon so removeSelectedPoint
        // deletes it, and the new last waypoint is then selected.
        if (!removeSelected) {
            if (pointIcons.size() == 0) {
                return;
            }
            if (selectedIcon != null) {
                ((MapPoint) selectedIcon.getTag()).selected = false;
            }
            selectedIcon = pointIcons.get(pointIcons.size() - 1);
            // Its incoming arrow pair is removed first, while its index still names the right
            // slots.
            removeSmallMarkersFor(selectedIcon);
            removeSelectedPoint(geoposition);
            //删除后选中最后点
            if (pointIcons.size() > 0) selectIcon(pointIcons.get(pointIcons.size() - 1));
            return;
        }
        // With removeSelected true, only the current selection is acted on, and nothing happens
        // without one.
        if (selectedIcon == null) {
            return;
        }
        MapPoint mapPoint = (MapPoint) selectedIcon.getTag();
        // For a waypoint, its linked interest icon is redrawn unselected and its arrows are taken
        // out before the point itself goes. Then the new last waypoint is selected. A yawMode 0
        // waypoint then runs showLines, which clears and rebuilds the arrows for the shortened
        // route. An interest point goes through removeSelectedInterest instead.
        if (!mapPoint.isInterestPoint) {
            if (mapPoint.interestPoint != null) {
                refreshLinkedIcons(mapPoint, false);
            }
            removeLinkedIconsFor(mapPoint);
            removeSelectedPoint(geoposition);
            if (pointIcons.size() > 0) selectIcon(pointIcons.get(pointIcons.size() - 1));
            //删除示意小点  刷新视图
            if (mapPoint.yawMode == 0) showLines();
        } else
            removeSelectedInterest();
    }

    /**
     * 查找匹配的兴趣点索引
     */
    private int findMatchingPointIndex(FlyPointData flyPointData, List<FlyPointData> list) {
        // Compares POI longitude, latitude and altitude by exact equality and returns the position
        // of the first match in list, or -1 when none match. For example, a match with the third
        // entry returns 2, and drawSegments uses that as an index into interestIcons.
        boolean found = false;
        int i = -1;
        for (FlyPointData flyPointData2 : list) {
            i++;
            if (flyPointData.getPoiLongitude() == flyPointData2.getPoiLongitude() && flyPointData.getPoiLatitude() == flyPointData2.getPoiLatitude() && flyPointData.getPoiAltitude() == flyPointData2.getPoiAltitude()) {
                found = true;
                break;
            }
        }
        if (found) {
            return i;
        }
        return -1;
    }

    /**
     * 获得动作图标id
     */
    private int getActionIconRes(int actionId) {
        // Action codes 0 to 6 each map to one badge drawable, and any other code returns 0.
        switch (actionId) {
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
     * Builds a replacement rather than recolouring in place. The new polyline is dashed, has width
     * 1 and z-index 3, copies the old path and is already on the layer. The caller must take the
     * old polyline off the layer and store the returned one in its slot.
     */
    private MapPolyline recolorPolyline(int index, MapPolyline mapPolyline, int colorRes) {
        MapPolyline newMapPolyline = new MapPolyline();
        newMapPolyline.setStrokeDashed(true);
        newMapPolyline.setStrokeColor(context.getResources().getColor(colorRes));
        newMapPolyline.setStrokeWidth(1);
        newMapPolyline.setZIndex(3);
        newMapPolyline.setPath(mapPolyline.getPath());
        elementLayer.getElements().add(newMapPolyline);
        return newMapPolyline;
    }

    /**
     * 更新联动图标
     */
    private void refreshLinkedIcons(MapPoint mapPoint, boolean isSelected) {
        // Keeps both sides of a link in step. For an interest point, every waypoint linked to it
        // is redrawn. For a linked waypoint, only the matching interest icon is redrawn, and the
        // loop stops there. isSelected goes on as refreshIconImage's edit flag. Points without the
        // mapPoint flag are skipped.
        if (mapPoint.mapPoint) {
            if (mapPoint.isInterestPoint) {
                for (MapIcon mapIcon : pointIcons) {
                    MapPoint mapPoint2 = (MapPoint) mapIcon.getTag();
                    if (mapPoint2.interestPoint == mapPoint) {
                        refreshIconImage(mapIcon, mapPoint2, isSelected);
                    }
                }
            } else if (mapPoint.interestPoint != null) {
                for (MapIcon mapIcon2 : interestIcons) {
                    MapPoint mapPoint3 = (MapPoint) mapIcon2.getTag();
                    if (mapPoint.interestPoint == mapPoint3) {
                        refreshIconImage(mapIcon2, mapPoint3, isSelected);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 点点添加航点
     */
    private void addPointFromTap(Geopoint geopoint) {
        Geopoint geopoint2;
        // The rules are checked in order. The route must be under the waypoint limit. With a home
        // location, the point must be 10 to 1000 m from home, both ends included. It must also be
        // more than 10 m from every waypoint. For example, a tap 5 m from home shows the too-close
        // toast, and one 1500 m away the too-far toast. A tap 400 m out but 8 m from a waypoint
        // shows the spacing toast.
        if (isPointLimitReached()) {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
            return;
        }
        if (locationSource.getHomeLocation() != null) {
            geopoint2 = locationSource.getHomeLocation();
            // Distance from home uses latitude and longitude only; altitudes play no part.
            float calculateLineDistance = AMapUtils.calculateLineDistance(new LatLng(geopoint.getPosition().getLatitude(), geopoint.getPosition().getLongitude()), new LatLng(geopoint2.getPosition().getLatitude(), geopoint2.getPosition().getLongitude()));
            if (10.0f <= calculateLineDistance && calculateLineDistance <= 1000.0f) {
                if (isFarEnoughFromPoints(geopoint.getPosition()))
                    addPoint(geopoint.getPosition(), calculateLineDistance, locationSource.getHandpieceLocation().getPosition(), true, -1f);
                else
                    X8ToastUtil.showToast(context, String.format(context.getString(R.string.x8_ai_fly_lines_point_magin), UnitFormatter.formatHeight(10f, 0, true)), Toast.LENGTH_SHORT);
            } else if (calculateLineDistance < 10.0f) {
                X8ToastUtil.showToast(context, String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far1), UnitFormatter.formatHeight(10f, 0, true)), Toast.LENGTH_SHORT);
            } else if (calculateLineDistance > 1000.0f) {
                X8ToastUtil.showToast(context, String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), UnitFormatter.formatHeight(1000f, 0, true)), Toast.LENGTH_SHORT);
            }
        } else if (isFarEnoughFromPoints(geopoint.getPosition())) {

            // Without a home location only the spacing rule applies, and a point that fails it is
            // dropped with no toast. The stored distance is a fixed 100, and no start position is
            // passed, so the first polyline holds just the first waypoint.
            addPoint(geopoint.getPosition(), 100, null, true, -1f);
        }
    }

    private void handleMapTap(Geopoint geopoint) {
        // Map taps are ignored while isMapClickEnabled reports false.
        if (!isMapClickEnabled()) return;
        addPointFromTap(geopoint);
    }

    /**
     * 选中idex,之前选中取消选中
     */
    private void selectIcon(MapIcon mapIcon) {
        // Acts as a toggle. Selecting the selected point again deselects it, and selecting another
        // point moves the selection. Each icon that changes is redrawn together with its linked
        // counterpart. Sameness is decided by the identity of the tags, not by coordinates.
        MapPoint mapPoint = (MapPoint) mapIcon.getTag();
        if (selectedIcon != null) {
            if (selectedIcon.getTag() == mapIcon.getTag()) {
                mapPoint.selected = false;
                selectedIcon = null;
                refreshIconImage(mapIcon, mapPoint, false);
                refreshLinkedIcons(mapPoint, false);
            } else {
                MapPoint mapPoint2 = (MapPoint) selectedIcon.getTag();
                mapPoint2.selected = false;
                refreshIconImage(selectedIcon, mapPoint2, false);
                refreshLinkedIcons(mapPoint2, false);
                selectedIcon = mapIcon;
                mapPoint.selected = true;
                refreshIconImage(mapIcon, mapPoint, false);
                refreshLinkedIcons(mapPoint, true);
            }
        } else {
            selectedIcon = mapIcon;
            mapPoint.selected = true;
            refreshIconImage(mapIcon, mapPoint, false);
            refreshLinkedIcons(mapPoint, true);
        }
        // The listener is notified on every call, including deselection. selectionFromMap applies to
        // this call only.
        listener.onPointSelectionChanged(mapPoint.selected, mapPoint.altitude, mapPoint, selectionFromMap);
        selectionFromMap = true;
    }

    /**
     * 刷新指定航点的图标
     */
    @Override
    public void showStartMarker(MapPoint mapPoint) {
        // Finds the waypoint by identity, then redraws it and its linked interest icon, passing
        // true as that icon's edit flag. A point that is not in pointIcons changes nothing.
        for (MapIcon mapIcon : pointIcons) {
            MapPoint mapPoint2 = (MapPoint) mapIcon.getTag();
            if (mapPoint == mapPoint2) {
                refreshIconImage(mapIcon, mapPoint, false);
                refreshLinkedIcons(mapPoint, true);
                return;
            }
        }
    }

    /**
     * 插入小点
     */
    public void insertSmallMarkers(MapIcon mapIcon, MapIcon mapIcon2, int slot) {
        // Adds the two direction markers for the segment from mapIcon to mapIcon2 into smallIcons
        // at slots slot and slot+1, shifting later slots up by two. The angle array has two entries, so
        // this loop relies on interpolate returning at most two points.
        TerrainGeopoint[] midPoints;
        MapPoint mapPoint = (MapPoint) mapIcon.getTag();
        MapPoint mapPoint2 = (MapPoint) mapIcon2.getTag();

        // Side effect: the destination waypoint's angle is reset to the bearing from the leg's
        // start point, and both new arrows use that angle.
        midPoints = microsoftBearingCalculator.interpolatePoints(new TerrainGeopoint(mapIcon.getLocation()), new TerrainGeopoint(mapIcon2.getLocation()), 3);
        mapPoint2.setAngle(getBearing(mapPoint, mapPoint2));
        float[] fArr = {mapPoint2.showAngle, mapPoint2.showAngle};

        for (int i2 = 0; i2 < midPoints.length; i2++) {
            MapPoint mapPoint3 = new MapPoint();
            mapPoint3.selected = true;
            mapPoint3.setAngle(fArr[i2]);
            Bitmap mapRouteIconBitmap = iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, mapPoint3.showAngle, true);
            MapIcon mapIcon3 = new MapIcon();
            mapIcon3.setLocation(midPoints[i2]);
            mapIcon3.setImage(new MapImage(mapRouteIconBitmap));
            mapIcon3.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            mapIcon3.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
            mapIcon3.setFlat(true);
            elementLayer.getElements().add(mapIcon3);
            mapIcon3.setTag(mapPoint3);
            smallIcons.add(slot + i2, mapIcon3);
        }
    }

    @Override
    public void setPolylineVisible(MapPoint mapPoint, boolean selected) {
        // Only redraws the icons on the other side of the point's interest link, with selected as
        // their edit flag.
        refreshLinkedIcons(mapPoint, selected);
    }

    @Override
    public void clearPolylines() {
        for (MapIcon mapIcon : interestIcons) {

        }
    }

    /**
     * The rotation is the map heading minus angle. For example, heading 90 and angle 30 give 60.
     */
    public void rotateIconToHeading(MapIcon mapIcon, float angle) {
        mapIcon.setRotation(-angle + (float) mapView.getHeading());
    }

    /**
     * 选中执行中的航点并刷新连线颜色
     */
    @Override
    public void setRunningPoint(int index, boolean showAction) {
        // A repeat of the current index is ignored, so each step is styled once.
        if (selectedIndex == index) return;
        // On the first call after a reset, every point before index gets the run style. This happens
        // only once, because later calls only step from the old selectedIndex.
        if (this.selectedIndex == -1 && index >= 0) {
            for (int i2 = 0; i2 < index; i2++) {
                if (pointIcons.size() <= i2)
                    return;
                MapIcon mapIcon = pointIcons.get(i2);
                MapPoint mapPoint = (MapPoint) mapIcon.getTag();
                mapPoint.selected = false;
                updateIconState(mapIcon, mapPoint, false, true);
                setLinkedSelected(mapPoint, false);
            }
            for (int i3 = 1; i3 < index; i3++) {
                if (pointIcons.size() <= i3)
                    return;
                MapPoint mapPoint2 = (MapPoint) pointIcons.get(i3).getTag();
                if (mapPoint2.yawMode == 0) {
                    if (smallIcons.size() > 0 && mapPoint2.interestPoint != null) {
                        int linkedIndex = getLinkedIndex(mapPoint2);
                        // For yawMode 0, markers exist only for linked segments, so the slot comes
                        // from the linked rank. Otherwise it is two per segment, and (i3-1)*2 is the
                        // pair ending at point i3. The loop starts at 1 because point 0 has no
                        // incoming segment.
                        if (smallIcons.size() > linkedIndex * 2 + 1)
                            updateSmallMarkerImages(smallIcons.get(linkedIndex * 2), smallIcons.get(linkedIndex * 2 + 1), mapPoint2.showAngle, 2);
                    }
                } else {
                    if (smallIcons.size() > (i3 - 1) * 2 + 1)
                        updateSmallMarkerImages(smallIcons.get((i3 - 1) * 2), smallIcons.get((i3 - 1) * 2 + 1), mapPoint2.showAngle, 2);
                }
            }
        }
        // The point flown before is restyled as passed: unselected, with the run style, and its
        // linked interest icon unselected.
        if (this.selectedIndex >= 0) {
            MapIcon mapIcon2 = pointIcons.get(selectedIndex);
            MapPoint mapPoint3 = (MapPoint) mapIcon2.getTag();
            mapPoint3.selected = false;
            updateIconState(mapIcon2, mapPoint3, false, true);
            setLinkedSelected(mapPoint3, false);
        }
        // An index past the last waypoint stops here. The old point has already been restyled, but
        // selectedIndex stays as it was.
        if (index >= pointIcons.size())
            return;
        MapIcon mapIcon3 = pointIcons.get(index);
        MapPoint mapPoint4 = (MapPoint) mapIcon3.getTag();
        mapPoint4.selected = true;
        // refreshRouteIcon draws the flown point, with its action badge when allowed. The listener
        // gets the one-based number, so index 2 reports 3.
        refreshRouteIcon(mapIcon3, mapPoint4, showAction);
        setLinkedSelected(mapPoint4, true);
        selectedIndex = index;

        CameraViewCallback listener = this.listener;
        if (listener != null) {
            listener.onPointReached(index + 1, mapPoint4.action);
        }
        // Polyline k ends at waypoint k. The leg into the flown point gets runningLineRes, earlier
        // legs runLineRes and later legs defaultLineRes. For example, with selectedIndex 2 and
        // four polylines, 0 and 1 are run, 2 is running and 3 is default. Each old polyline leaves
        // the layer before its replacement takes its slot.
        for (int i4 = 0; i4 < microsoftPolylines.size(); i4++) {
            if (i4 == selectedIndex) {
                elementLayer.getElements().remove(microsoftPolylines.get(i4));
                MapPolyline mapPolyline = microsoftPolylines.get(i4);
                microsoftPolylines.set(i4, recolorPolyline(selectedIndex, mapPolyline, runningLineRes));
            } else if (i4 < selectedIndex) {
                elementLayer.getElements().remove(microsoftPolylines.get(i4));
                MapPolyline mapPolyline2 = microsoftPolylines.get(i4);
                microsoftPolylines.set(i4, recolorPolyline(selectedIndex, mapPolyline2, runLineRes));
            } else {
                elementLayer.getElements().remove(microsoftPolylines.get(i4));
                MapPolyline mapPolyline3 = microsoftPolylines.get(i4);
                microsoftPolylines.set(i4, recolorPolyline(selectedIndex, mapPolyline3, defaultLineRes));
            }
        }
        // For yawMode 0, arrows exist only on linked legs, so the slots come from getLinkedIndex.
        // The flown point's pair gets style 1, and from the third waypoint on, the previous
        // point's pair gets style 2. Unlinked points and a -1 rank are skipped.
        if (mapPoint4.yawMode == 0) {
            if (smallIcons.size() > 0 && selectedIndex > 0) {
                if (mapPoint4.interestPoint != null) {
                    int linkedIndex = getLinkedIndex(mapPoint4);
                    if (linkedIndex >= 0 && linkedIndex * 2 + 1 < smallIcons.size())
                        updateSmallMarkerImages(smallIcons.get(linkedIndex * 2), smallIcons.get(linkedIndex * 2 + 1), mapPoint4.showAngle, 1);
                }
                if (selectedIndex - 1 > 0) {
                    MapPoint mapPoint5 = (MapPoint) pointIcons.get(selectedIndex - 1).getTag();
                    if (mapPoint5.interestPoint != null) {
                        int linkedIndex2 = getLinkedIndex(mapPoint5);
                        if (linkedIndex2 >= 0 && linkedIndex2 * 2 + 1 < smallIcons.size())
                            updateSmallMarkerImages(smallIcons.get(linkedIndex2 * 2), smallIcons.get((linkedIndex2 * 2) + 1), mapPoint5.showAngle, 2);
                    }
                }
            }
        } else {
            // Otherwise arrows follow the two-per-leg layout. With selectedIndex 3, slots 4 and 5
            // (the leg into the flown point) get style 1, and slots 2 and 3 (the leg into the
            // previous point) get style 2. With selectedIndex 1, only slots 0 and 1 change.
            if (smallIcons.size() <= 0)
                return;
            if (selectedIndex > 0) {
                if (smallIcons.size() > (selectedIndex - 1) * 2 + 1) {
                    updateSmallMarkerImages(smallIcons.get((selectedIndex - 1) * 2), smallIcons.get((selectedIndex - 1) * 2 + 1), mapPoint4.showAngle, 1);
                    if ((selectedIndex - 1) * 2 > 0) {
                        MapPoint mapPoint6 = (MapPoint) pointIcons.get(selectedIndex - 1).getTag();
                        if (smallIcons.size() > (selectedIndex - 2) * 2 + 1) {
                            updateSmallMarkerImages(smallIcons.get((selectedIndex - 2) * 2), smallIcons.get((selectedIndex - 2) * 2 + 1), mapPoint6.showAngle, 2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addWaypointAt(double latitude, double longitude, float altitude, float heading) {
        // Coordinates go through CoordinateConverter first. altitude becomes the position's
        // altitude, which addPoint rounds and raises to at least 30, and heading becomes the new
        // point's angle.
        FLatLng latLng = CoordinateConverter.convert(latitude, longitude);
        addPointFromLocation(new Geoposition(latLng.latitude, latLng.longitude, altitude), altitude, heading);
    }

    /**
     * 更新航点动作
     */
    @Override
    public void drawRoutes(List<PointInfo> list) {
        // Only copies actions into the waypoint data; no icon is redrawn here. pointIndex is
        // zero-based, so the waypoint with index 3 takes the action of pointIndex 2, and the first
        // match wins.
        if (pointIcons != null && pointIcons.size() > 0) {
            for (MapIcon icon : pointIcons) {
                MapPoint mapPoint = (MapPoint) icon.getTag();
                for (PointInfo next : list) {
                    if ((mapPoint.index - 1) == next.pointIndex) {
                        mapPoint.action = next.getAction();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 绘制兴趣点、航点及连接线
     */
    @Override
    public void drawSegments(List<FlyPointData> rawPoints, List<FlyPointData> rawInterestPoints) {
        // Interest points are created first so the waypoints below can link to their MapPoints
        // through interestIcons.
        for (FlyPointData rawInterestPoint : rawInterestPoints) {
            addInterestPoint(rawInterestPoint);
        }
        for (FlyPointData point : rawPoints) {
            MapPoint mapPoint = new MapPoint();
            mapPoint.yawMode = point.getYawMode();
            int findMatchingPointIndex = findMatchingPointIndex(point, rawInterestPoints);

            // The match position is used directly as an interestIcons index. That assumes the
            // interest icons were appended in rawInterestPoints order, starting at position 0. The
            // size check keeps the index inside the list.
            if (findMatchingPointIndex != -1 && findMatchingPointIndex < interestIcons.size()) {
                mapPoint.interestPoint = (MapPoint) interestIcons.get(findMatchingPointIndex).getTag();
            }
            mapPoint.altitude = point.getAltitude();

            // Numbering continues after any waypoints already present, and the stored position is
            // the converted one, not the raw coordinates.
            mapPoint.index = pointIcons.size() + 1;
            FLatLng latLng = CoordinateConverter.convert(point.getLatitude(), point.getLongitude());
            TerrainGeopoint pos = new TerrainGeopoint(latLng.latitude, latLng.longitude, point.getAltitude());
            mapPoint.longitude = pos.getPosition().getLongitude();
            mapPoint.latitude = pos.getPosition().getLatitude();
            mapPoint.setAngle(point.getAngle());
            int resId = point.getYawMode() == 0 ? R.drawable.x8_ai_line_point_no_angle1 : R.drawable.x8_ai_line_point_with_angle1;
            Bitmap bitmap = mapPoint.interestPoint != null
                    ? iconFactory.createPioMarkerExtended(context, resId, mapPoint.altitude, mapPoint.index, mapPoint.interestPoint.index, mapPoint.showAngle, mapPoint.selected, false)
                    : iconFactory.createNoPioMarker(context, resId, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, false);
            MapIcon mapIcon = new MapIcon();
            mapIcon.setLocation(pos);
            mapIcon.setImage(new MapImage(bitmap));
            mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.64285713f));
            mapIcon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
            elementLayer.getElements().add(mapIcon);
            mapIcon.setTag(mapPoint);
            pointIcons.add(mapIcon);
            mapPoint.distance = 0.0f;
            points.add(mapPoint);
        }

        // Polylines are drawn only when there are new waypoints and a handpiece location to start
        // the first leg from.
        if (rawPoints.size() <= 0 || locationSource.getHandpieceLocation() == null) {
            return;
        }
        redrawPolylines(locationSource.getHandpieceLocation().getPosition());
    }

    /** 绘制航点和兴趣点 */
    @Override
    public void drawPolylinePair(List<MapPoint> waypoints, List<MapPoint> interestPoints) {
        // Interest points are numbered 1 to n in list order before the waypoints are drawn, so
        // links can show the new numbers.
        int i = 0;
        for (MapPoint mapPoint : interestPoints) {
            i++;
            mapPoint.index = i;
            MapIcon addMarkerImage = addPointIcon(mapPoint);
            addMarkerImage.setTag(mapPoint);
            interestIcons.add(addMarkerImage);
        }
        for (MapPoint mapPoint2 : waypoints) {
            MapIcon createPointIcon = createPointIcon(mapPoint2);
            // syncParentIndex copies the index of the interestPoints entry at the same latitude
            // and longitude into the linked interest point object. This happens after
            // createPointIcon has already drawn the icon.
            if (mapPoint2.interestPoint != null) {
                syncParentIndex(mapPoint2, interestPoints);
            }
            createPointIcon.setTag(mapPoint2);
            pointIcons.add(createPointIcon);
            mapPoint2.distance = 0.0f;
            points.add(mapPoint2);
        }
        if (waypoints.size() > 0 && locationSource.getHandpieceLocation() != null) {
            redrawPolylines(locationSource.getHandpieceLocation().getPosition());
        }
    }

    /** 设置回调 */
    @Override
    public void setRouteData(CameraViewCallback callback) {
        // Must run before any method that uses the callback without a null check, such as
        // createPointIcon, selectIcon or addPoint.
        listener = callback;
    }

    /** 取消选中并重置当前索引 */
    @Override
    public void resetPolylines() {
        // Calling selectIcon on the selected icon toggles it off and tells the listener. Setting
        // selectedIndex to -1 makes the next setRunningPoint restyle from the start.
        if (selectedIcon != null)
            selectIcon(selectedIcon);
        selectedIndex = -1;
    }

    /**
     * 设置指定航点的兴趣点
     */
    @Override
    public void setInterestPoint(MapPoint interestPoint, int position) {
        // The loop only locates position inside points. An out-of-range position changes no
        // waypoint, but the listener is still told whether more interest points may be added.
        // Linking stores the bearing toward the interest point and redraws the icon in edit mode.
        // Unlinking redraws it normally and keeps the old angle.
        boolean fullscreen = false;
        int j = 0;
        while (j < points.size()) {
            if (j != position) {
                j++;
            } else {
                MapPoint mapPoint = points.get(position);
                mapPoint.interestPoint = interestPoint;
                boolean isInterestPoint;
                if (interestPoint != null) {
                    mapPoint.setAngle(getBearing(mapPoint, interestPoint));
                    isInterestPoint = true;
                } else {
                    isInterestPoint = false;
                }
                refreshIconImage(pointIcons.get(j), mapPoint, isInterestPoint);
                break;
            }
        }
        CameraViewCallback callback = listener;
        if (callback != null) {
            // Adding stays allowed while fewer than maxPoints interest points exist: 98 gives true
            // and 99 gives false.
            if (interestIcons.size() < maxPoints) fullscreen = true;
            callback.setCanAddPoint(fullscreen);
        }
    }

    @Override
    public void removeAllPoints() {
        // Only acts when an interest point is selected, and then redraws the waypoints linked to
        // it with the edit flag set. Nothing is removed from any list or the layer.
        if (selectedIcon != null && selectedIcon.getTag() != null) {
            MapPoint mapPoint = (MapPoint) selectedIcon.getTag();
            if (mapPoint.isInterestPoint) {
                refreshLinkedIcons(mapPoint, true);
            }
        }
    }

    @Override
    public void removePoint(MapPoint mapPoint) {
        // Recomputes the arrow pair on the leg ending at mapPoint, slots 2*(index-2) and the one
        // after. For index 3 that is slots 2 and 3, and pointIcons position 1 is the previous
        // waypoint. The angles come from bearingCalculator.trisectAngles on the previous angle,
        // this point's angle and mapPoint.rotation. The first waypoint has no incoming leg, so it
        // returns at once.
        AppLog.info("zero", "updateSmallMarkerAngle");
        int index = mapPoint.index;
        if ((index - 1) == 0) return;
        if (smallIcons.size() < ((index - 2) * 2) + 1) return;

        MapPoint mapPoint2 = (MapPoint) smallIcons.get((index - 2) * 2).getTag();
        MapPoint mapPoint3 = (MapPoint) smallIcons.get((index - 2) * 2 + 1).getTag();
        MapPoint mapPoint4 = (MapPoint) pointIcons.get(index - 2).getTag();
        float[] angleFromLine = bearingCalculator.trisectAngles(mapPoint4.showAngle, mapPoint.showAngle, mapPoint.rotation);
        mapPoint2.selected = true;
        mapPoint2.setAngle(angleFromLine[0]);
        smallIcons.get((index - 2) * 2).setImage(new MapImage(iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, mapPoint2.showAngle, true)));
        smallIcons.get((index - 2) * 2).setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
        smallIcons.get((index - 2) * 2).setFlat(true);

        mapPoint3.selected = true;
        mapPoint3.setAngle(angleFromLine[1]);
        smallIcons.get((index - 2) * 2 + 1).setImage(new MapImage(iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, mapPoint3.showAngle, true)));
        smallIcons.get((index - 2) * 2 + 1).setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
        smallIcons.get((index - 2) * 2 + 1).setFlat(true);
    }

    /** 添加兴趣点 */
    public void addInterestPoint(FlyPointData flyPointData) {
        // Builds interest-point data from a POI. The index continues after the existing interest
        // icons, the altitude is the POI altitude and the position passes through
        // CoordinateConverter.
        MapPoint mapPoint = new MapPoint();
        mapPoint.isInterestPoint = true;
        mapPoint.mapPoint = true;
        mapPoint.index = interestIcons.size() + 1;
        mapPoint.altitude = (float) flyPointData.getPoiAltitude();
        FLatLng fLatLng = CoordinateConverter.convert(flyPointData.getPoiLatitude(), flyPointData.getPoiLongitude());
        mapPoint.latitude = fLatLng.latitude;
        mapPoint.longitude = fLatLng.longitude;
        MapIcon createInterestIcon = createInterestIcon(new Geoposition(mapPoint.latitude, mapPoint.longitude), mapPoint.altitude, mapPoint);
        createInterestIcon.setTag(mapPoint);
        interestIcons.add(createInterestIcon);
    }

    public MapIcon createInterestIcon(Geoposition geoposition, float altitude, MapPoint mapPoint) {
        // Anchored at the bottom centre, so the lower edge of the image sits on the position.
        Bitmap mapRouteIconBitmap = iconFactory.createHeightMarker(context, R.drawable.x8_img_ai_line_inreterst_max1, altitude, mapPoint.index);
        MapIcon mapIcon = new MapIcon();
        mapIcon.setLocation(new TerrainGeopoint(geoposition));
        mapIcon.setImage(new MapImage(mapRouteIconBitmap));
        mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, 1.0f));
        mapIcon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
        elementLayer.getElements().add(mapIcon);
        return mapIcon;
    }

    /** 添加一个航点 */
    public void addPoint(Geoposition geoposition, float distance, Geoposition startPosition, boolean mapPoint, float angle) {
        Bitmap mapRouteIconBitmap;
        MapPoint mapPoint2 = new MapPoint();
        // New waypoints always go at the end, numbered one past the current count.
        mapPoint2.index = pointIcons.size() + 1;
        // A map point starts at the aircraft height, any other at its position's altitude.
        int round = Math.round(mapPoint ? DroneHub.getInstance().getAircraft().getHeight() : (float) geoposition.getAltitude());
        // The floor of 30 applies to the aircraft height or the position altitude. For a map point
        // with earlier waypoints, the previous waypoint's rounded altitude then replaces it and is
        // not raised again. Example: an aircraft height of 12.6 rounds to 13 and is raised to 30
        // for the first point. A second map point copies whatever altitude the first one has.
        if (round < 30) round = 30;

        if (mapPoint) {
            MapMarkerBitmapFactory routeIconFactory = new MapMarkerBitmapFactory();
            if (pointIcons.size() != 0) {
                round = Math.round(points.get(points.size() - 1).altitude);
            }
            mapRouteIconBitmap = routeIconFactory.createHeightMarker(context, R.drawable.x8_img_ai_follow_point2, round, mapPoint2.index);
            mapPoint2.altitude = round;
            mapPoint2.mapPoint = mapPoint;
        } else {
            MapMarkerBitmapFactory routeIconFactory2 = new MapMarkerBitmapFactory();
            mapRouteIconBitmap = routeIconFactory2.createPointMarker(context, R.drawable.x8_ai_line_point_with_angle1, pointIcons.size() + 1);
            mapPoint2.setAngle(angle);
            mapPoint2.altitude = round;
            mapPoint2.mapPoint = mapPoint;
        }

        MapIcon mapIcon = new MapIcon();
        mapIcon.setLocation(new TerrainGeopoint(geoposition));
        mapIcon.setImage(new MapImage(mapRouteIconBitmap));
        // Map points use a bottom anchor, other points a centred one, to match their different
        // images.
        mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, mapPoint ? 1.0f : 0.5f));
        mapIcon.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
        elementLayer.getElements().add(mapIcon);
        mapPoint2.longitude = geoposition.getLongitude();
        mapPoint2.latitude = geoposition.getLatitude();
        mapIcon.setTag(mapPoint2);
        pointIcons.add(mapIcon);
        // distance holds the value passed in, which is the distance from home for points that come
        // through the range checks.
        mapPoint2.distance = distance;
        points.add(mapPoint2);
        //重画航点连接线
        redrawPolylines(startPosition);
        // The listener hears the new count before the selection change, and selectIcon then
        // deselects any previous selection.
        listener.onPointCountChanged(pointIcons.size());
        // Cleared so the listener sees false for this programmatic selection. selectIcon passes the
        // flag and then resets it to true.
        selectionFromMap = false;
        selectIcon(mapIcon);
    }

    public void addSmallMarkersByMap(MapIcon mapIcon, MapIcon mapIcon2) {
        // Appends the pair for the leg from mapIcon to mapIcon2 at the end of smallIcons, both
        // arrows showing the destination's angle. Calling it leg by leg in route order keeps the
        // two-per-leg slot layout. Unlike insertSmallMarkers, it leaves the waypoint's angle
        // unchanged.
        AppLog.info("zero", "addSmallMakerByMap");
        MapPoint mapPoint = (MapPoint) mapIcon2.getTag();
        TerrainGeopoint[] midPoints = microsoftBearingCalculator.interpolatePoints(new TerrainGeopoint(mapIcon.getLocation()), new TerrainGeopoint(mapIcon2.getLocation()), 3);
        float[] fArr = {mapPoint.showAngle, mapPoint.showAngle};
        for (int i = 0; i < midPoints.length; i++) {
            MapPoint mapPoint2 = new MapPoint();
            mapPoint2.selected = true;
            mapPoint2.setAngle(fArr[i]);
            Bitmap mapRouteIconBitmap = iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, mapPoint2.showAngle, true);
            MapIcon mapIcon3 = new MapIcon();
            mapIcon3.setLocation(midPoints[i]);
            mapIcon3.setImage(new MapImage(mapRouteIconBitmap));
            mapIcon3.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            mapIcon3.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
            mapIcon3.setFlat(true);
            elementLayer.getElements().add(mapIcon3);
            mapIcon3.setTag(mapPoint2);
            smallIcons.add(mapIcon3);
        }
    }

    public void applyIconImage(MapIcon mapIcon, MapPoint mapPoint, boolean isEdit) {
        Bitmap mapRouteIconBitmap;
        // yawMode 1 and 2 show an angled icon with the point's angle, and any other yawMode shows
        // the no-angle icon. The selected flag switches each to its highlighted drawable.
        if (mapPoint.yawMode == 1 || mapPoint.yawMode == 2) {
            mapRouteIconBitmap = iconFactory.createNoPioMarker(context, mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, isEdit);
        } else {
            mapRouteIconBitmap = iconFactory.createNoPioMarkerDefault(context, mapPoint.selected ? R.drawable.x8_ai_line_point_no_angle2 : R.drawable.x8_ai_line_point_no_angle1, mapPoint.altitude, mapPoint.index, mapPoint.selected, isEdit);
        }
        mapIcon.setImage(new MapImage(mapRouteIconBitmap));
        mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.64285713f));
    }

    /**
     * Only moves the start of the first leg while no point is being flown (selectedIndex -1), so
     * recoloured execution microsoftPolylines are left alone.
     */
    public void updateFirstPolyline() {
        if (pointIcons != null && selectedIndex == -1 && microsoftPolylines != null && microsoftPolylines.size() > 0) {
            MapPolyline mapPolyline = microsoftPolylines.get(0);
            List<Geoposition> arrayList = new ArrayList<>();
            // Without a handpiece location, the first polyline is reduced to the first waypoint
            // alone.
            if (locationSource.getHandpieceLocation() != null)
                arrayList.add(locationSource.getHandpieceLocation().getPosition());
            arrayList.add(pointIcons.get(0).getLocation().getPosition());
            mapPolyline.setPath(new TerrainGeopath(arrayList));
        }
    }

    /**
     * Works like refreshIconImage but adds a run style. An unselected point gets the run drawable
     * when runStyle is true, and a selected point always shows its highlighted drawable. Interest
     * points go straight to refreshIconImage. Linked waypoints use a centred anchor, and all
     * others use the default one.
     */
    public void updateIconState(MapIcon mapIcon, MapPoint mapPoint, boolean isEdit, boolean runStyle) {
        Bitmap mapRouteIconBitmap;
        float anchorY = 0.64285713f;
        if (mapPoint.mapPoint) {
            if (mapPoint.isInterestPoint) {
                refreshIconImage(mapIcon, mapPoint, false);
                return;
            } else if (mapPoint.yawMode == 0) {
                if (mapPoint.interestPoint != null) {
                    mapRouteIconBitmap = iconFactory.createPioMarkerExtended(context, mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : runStyle ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1, mapPoint.altitude, mapPoint.index, mapPoint.interestPoint.index, mapPoint.showAngle, mapPoint.selected, isEdit);
                    anchorY = 0.5f;
                } else {
                    mapRouteIconBitmap = iconFactory.createNoPioMarkerDefault(context, mapPoint.selected ? R.drawable.x8_ai_line_point_no_angle2 : runStyle ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1, mapPoint.altitude, mapPoint.index, mapPoint.selected, isEdit);
                    mapIcon.setImage(new MapImage(mapRouteIconBitmap));
                    mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.64285713f));
                }
                mapIcon.setImage(new MapImage(mapRouteIconBitmap));
                mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, anchorY));
                return;
            } else if (mapPoint.interestPoint != null) {
                mapRouteIconBitmap = iconFactory.createPioMarkerExtended(context, mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : runStyle ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1, mapPoint.altitude, mapPoint.index, mapPoint.interestPoint.index, mapPoint.showAngle, mapPoint.selected, isEdit);
                anchorY = 0.5f;
            } else {
                mapRouteIconBitmap = iconFactory.createNoPioMarker(context, mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : runStyle ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, isEdit);
            }
        } else if (mapPoint.yawMode == 0) {
            mapRouteIconBitmap = iconFactory.createNoPioMarkerDefault(context, mapPoint.selected ? R.drawable.x8_ai_line_point_no_angle2 : runStyle ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1, mapPoint.altitude, mapPoint.index, mapPoint.selected, isEdit);
        } else {
            mapRouteIconBitmap = iconFactory.createNoPioMarker(context, mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : runStyle ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1, mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, isEdit);
        }
        mapIcon.setImage(new MapImage(mapRouteIconBitmap));
        mapIcon.setNormalizedAnchorPoint(new PointF(0.5f, anchorY));
    }

    @Override
    public void applyStyle() {
        // Detaches both tap listeners, the same as resetStyle; refreshStyle attaches them again.
        mapView.removeOnMapTappedListener(this);
        elementLayer.removeOnMapElementTappedListener(this);
    }

    @Override
    public void resetStyle() {
        unregisterTapListeners();
    }

    @Override
    public void setStrokeWidth(float altitude) {
        // Only changes the altitude of the selected point and redraws its height label. Nothing
        // happens with no selection, or when the selected icon's point is not flagged selected.
        // Map points get a height marker chosen by interest or follow type. Other points get a
        // plain numbered marker, which does not show altitude.
        if (selectedIcon == null) {
            return;
        }
        MapPoint mapPoint = (MapPoint) selectedIcon.getTag();
        if (!mapPoint.selected) {
            return;
        }
        mapPoint.altitude = altitude;
        MapMarkerBitmapFactory routeIconFactory = new MapMarkerBitmapFactory();
        if (mapPoint.mapPoint) {
            Bitmap mapRouteIconBitmap = routeIconFactory.createHeightMarker(context, mapPoint.isInterestPoint ? mapPoint.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1 : mapPoint.selected ? R.drawable.x8_img_ai_follow_point : R.drawable.x8_img_ai_follow_point2, mapPoint.altitude, mapPoint.index);
            selectedIcon.setImage(new MapImage(mapRouteIconBitmap));
        } else if (!mapPoint.mapPoint) {
            Bitmap mapRouteIconBitmap = routeIconFactory.createPointMarker(context, mapPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1, mapPoint.index);
            selectedIcon.setImage(new MapImage(mapRouteIconBitmap));
        }
    }

    /**
     * Removes the pair for the leg ending at this icon, slots 2*(index-2) and the one after; for
     * example, index 4 removes slots 4 and 5. Removal is by object, so later pairs move down two
     * slots. The first waypoint has no pair.
     */
    public void removeSmallMarkersFor(MapIcon mapIcon) {
        if (smallIcons.size() > 0) {
            if (((MapPoint) mapIcon.getTag()).index - 1 == 0) return;
            if (smallIcons.size() > ((((MapPoint) mapIcon.getTag()).index - 2) * 2) + 1) {
                MapIcon mapIcon2 = smallIcons.get(((((MapPoint) mapIcon.getTag()).index - 2) * 2));
                elementLayer.getElements().remove(mapIcon2);
                MapIcon mapIcon3 = smallIcons.get(((((MapPoint) mapIcon.getTag()).index - 2) * 2) + 1);
                elementLayer.getElements().remove(mapIcon3);
                smallIcons.remove(mapIcon2);
                smallIcons.remove(mapIcon3);
            }
        }
    }

    @Override
    public void refreshStyle() {
        registerTapListeners();
    }

    public void drawCircle(double latitude, double longitude, double radius) {
        if (circlePolygon != null) {
            elementLayer.getElements().remove(circlePolygon);
            circlePolygon = null;
        }
        Geocircle[] geocircleArr = {new Geocircle(new Geoposition(latitude, longitude), radius)};
        circlePolygon = new MapPolygon();
        circlePolygon.setShapes(Arrays.asList(geocircleArr));
        circlePolygon.setStrokeColor(lineColor);
        circlePolygon.setFillColor(clearColor);
        circlePolygon.setStrokeDashed(false);
        circlePolygon.setStrokeWidth(1);
        elementLayer.getElements().add(circlePolygon);
    }

    /**
     * Rebuilds one polyline per waypoint, so microsoftPolylines.size() equals pointIcons.size(). Polyline 0
     * runs from geoposition to the first waypoint. When geoposition is null it holds only that one
     * position. Polyline k runs from waypoint k-1 to waypoint k.
     */
    public void redrawPolylines(Geoposition geoposition) {
        // Without a location source nothing is redrawn, and the old polylines stay on the layer.
        if (locationSource == null) {
            return;
        }
        if (microsoftPolylines != null) {
            for (MapPolyline mapPolyline2 : microsoftPolylines) {
                elementLayer.getElements().remove(mapPolyline2);
            }
            microsoftPolylines.clear();
        }
        int i2 = 0;
        while (i2 < pointIcons.size()) {
            List<Geoposition> geopositions = new ArrayList<>();
            if (i2 == 0) {
                if (geoposition != null)
                    geopositions.add(geoposition);
                geopositions.add(pointIcons.get(i2).getLocation().getPosition());
            } else {
                int i4 = i2 - 1;
                geopositions.add(pointIcons.get(i4).getLocation().getPosition());
                geopositions.add(pointIcons.get(i2).getLocation().getPosition());
            }
            MapPolyline mapPolyline3 = new MapPolyline();
            mapPolyline3.setStrokeDashed(true);
            mapPolyline3.setStrokeColor(context.getResources().getColor(defaultLineRes));
            mapPolyline3.setStrokeWidth(1);
            mapPolyline3.setPath(new TerrainGeopath(geopositions));
            elementLayer.getElements().add(mapPolyline3);
            microsoftPolylines.add(mapPolyline3);
            i2++;
        }
    }

    /**
     * Counts the linked waypoints from pointIcons position 1 on, which are the ones showLines
     * gives arrows. It returns mapPoint's zero-based rank among them; for example, with positions
     * 1 and 3 linked, mapPoint at 3 gives 1. If mapPoint is not found, the result is the count
     * minus one, which is -1 when none are linked.
     */
    public int getLinkedIndex(MapPoint mapPoint) {
        int i = -1;
        for (int i2 = 1; i2 < pointIcons.size(); i2++) {
            MapPoint mapPoint2 = (MapPoint) pointIcons.get(i2).getTag();
            if (mapPoint2.interestPoint != null) {
                i++;
                if (mapPoint == mapPoint2) {
                    return i;
                }
            }
        }
        return i;
    }

    /**
     * Adds an interest point at the screen offset (x, y) and selects it
     * without notifying the listener. Its altitude is the aircraft height rounded and raised to at
     * least 5, for example 3.4 → 3 → 5.
     */
    @Override
    public void addInterestPointAt(int x, int y) {
        // An IllegalArgumentException thrown inside the block ends the call quietly, with no toast
        // or callback.
        try {
            Geopoint geopoint = new TerrainGeopoint(mapView.getLocationFromOffset(new Point(x, y)));
            MapPoint mapPoint = new MapPoint();
            boolean fullscreen = true;
            mapPoint.isInterestPoint = true;
            mapPoint.mapPoint = true;
            mapPoint.index = interestIcons.size() + 1;
            int round = Math.round(DroneHub.getInstance().getAircraft().getHeight());
            mapPoint.altitude = round > 5 ? round : 5;
            mapPoint.latitude = geopoint.getPosition().getLatitude();
            mapPoint.longitude = geopoint.getPosition().getLongitude();
            MapIcon createInterestIcon = createInterestIcon(geopoint.getPosition(), mapPoint.altitude, mapPoint);
            createInterestIcon.setTag(mapPoint);
            interestIcons.add(createInterestIcon);

            CameraViewCallback callback = listener;
            if (callback != null) {
                // The can-add flag turns false once interest points reach maxPoints; for example,
                // 99 icons give false.
                if (interestIcons.size() >= maxPoints) fullscreen = false;
                callback.setCanAddPoint(fullscreen);
            }
            //不需要回调
            selectionFromMap = false;
            selectIcon(createInterestIcon);
        } catch (IllegalArgumentException ex) {
        }
    }

    @Override
    public void setLineWidth(int width) {
        AppLog.info("zero", "addOrUpdateSmallMarkerForVideo");
        // Clears and restyles through stopAnimation, then gives every leg two arrows showing the
        // end waypoint's angle. They are appended in route order, so the leg ending at position k
        // lands in slots 2*(k-1) and 2*(k-1)+1.
        stopAnimation();
        int index = 0;
        for (MapIcon mapIcon2 : pointIcons) {
            MapPoint mapPoint = (MapPoint) mapIcon2.getTag();
            if (index != 0) {
                MapPoint mapPoint2 = (MapPoint) pointIcons.get(index).getTag();
                TerrainGeopoint[] midPoints = microsoftBearingCalculator.interpolatePoints(new TerrainGeopoint(pointIcons.get(index - 1).getLocation()), new TerrainGeopoint(pointIcons.get(index).getLocation()), 3);
                float[] fArr = {mapPoint2.showAngle, mapPoint2.showAngle};
                for (int i2 = 0; i2 < midPoints.length; i2++) {
                    MapPoint mapPoint3 = new MapPoint();
                    mapPoint3.selected = true;
                    mapPoint3.setAngle(fArr[i2]);
                    Bitmap mapRouteIconBitmap = iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, mapPoint3.showAngle, true);
                    MapIcon mapIcon3 = new MapIcon();
                    mapIcon3.setLocation(midPoints[i2]);
                    mapIcon3.setImage(new MapImage(mapRouteIconBitmap));
                    mapIcon3.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
                    mapIcon3.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
                    mapIcon3.setFlat(true);
                    elementLayer.getElements().add(mapIcon3);
                    mapIcon3.setTag(mapPoint3);
                    smallIcons.add(mapIcon3);
                }
            }
            index++;
        }
    }

    public void syncParentIndex(MapPoint mapPoint, List<MapPoint> list) {
        // Matches on exact latitude and longitude. The first matching entry's index is copied and
        // later ones are ignored, and no match leaves the index as it was.
        for (MapPoint parent : list) {
            if (mapPoint.interestPoint.latitude == parent.latitude && mapPoint.interestPoint.longitude == parent.longitude) {
                mapPoint.interestPoint.index = parent.index;
                return;
            }
        }
    }

    @Override
    public void hideLines() {
        // Appends arrow pairs for every leg without clearing smallIcons first, so the slot layout
        // holds only when the list starts empty.
        int index = 0;

        for (MapIcon icon : pointIcons) {
            MapPoint pt = (MapPoint) icon.getTag();
            if (index != 0) {
                addSmallMarkersByMap(pointIcons.get(index - 1), pointIcons.get(index));
            }
            index++;
        }
    }

    /**
     * 为带兴趣点的航段添加方向小点
     */
    @Override
    public void showLines() {
        // Clears and restyles through stopAnimation, then adds arrows only to legs that end at a
        // linked waypoint, in route order; getLinkedIndex indexes this layout. When the previous
        // waypoint is unlinked, both arrows copy the end angle. Otherwise they come from
        // bearingCalculator.trisectAngles on the two waypoints' angles.
        AppLog.info("zero", "addSmallMarkerByInterest");
        stopAnimation();
        int i2 = 0;
        for (MapIcon mapIcon2 : pointIcons) {
            if (i2 > 0) {
                MapPoint mapPoint = (MapPoint) pointIcons.get(i2 - 1).getTag();
                MapPoint mapPoint2 = (MapPoint) pointIcons.get(i2).getTag();
                if (mapPoint2.interestPoint != null) {
                    TerrainGeopoint[] midPoints = microsoftBearingCalculator.interpolatePoints(new TerrainGeopoint(pointIcons.get(i2 - 1).getLocation()), new TerrainGeopoint(pointIcons.get(i2).getLocation()), 3);
                    float[] fArr = new float[2];
                    if (mapPoint.interestPoint == null) {
                        float tempAngle = mapPoint2.showAngle;
                        fArr[1] = tempAngle;
                        fArr[0] = tempAngle;
                    } else {
                        fArr = bearingCalculator.trisectAngles(mapPoint.showAngle, mapPoint2.showAngle, 0);
                    }
                    for (int i3 = 0; i3 < midPoints.length; i3++) {
                        MapPoint mapPoint3 = new MapPoint();
                        mapPoint3.selected = true;
                        mapPoint3.setAngle(fArr[i3]);
                        Bitmap mapRouteIconBitmap = iconFactory.createArrowMarker(context, R.drawable.x8_ai_line_point_small1, mapPoint3.showAngle, true);
                        MapIcon mapIcon3 = new MapIcon();
                        mapIcon3.setLocation(midPoints[i3]);
                        mapIcon3.setImage(new MapImage(mapRouteIconBitmap));
                        mapIcon3.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
                        mapIcon3.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
                        mapIcon3.setFlat(true);
                        elementLayer.getElements().add(mapIcon3);
                        mapIcon3.setTag(mapPoint3);
                        smallIcons.add(mapIcon3);
                    }
                }
            }
            i2++;
        }
    }

    @Override
    public void setZIndex(int zIndex) {
        // Only 0 does anything. Every interest point and link is dropped and the arrows are
        // cleared. Each waypoint is then restyled without run style, and every leg gets an arrow
        // pair again in route order.
        if (zIndex == 0) {
            clearInterestIcons();
            for (MapIcon smallIcon : smallIcons) {
                elementLayer.getElements().remove(smallIcon);
            }
            smallIcons.clear();
            int index = 0;
            for (MapIcon mapIcon : pointIcons) {
                MapPoint mapPoint = (MapPoint) mapIcon.getTag();
                clearParentLink(mapPoint);
                updateIconState(mapIcon, mapPoint, false, false);
                if (index != 0) {
                    addSmallMarkersByMap(pointIcons.get(index - 1), pointIcons.get(index));
                }
                index++;
            }
        }
    }

    /**
     * Returns true as soon as one waypoint has no linked interest point; an empty route gives
     * false.
     */
    public boolean hasPointWithoutParent() {
        boolean found = false;
        List<MapPoint> arrayList = new ArrayList<>();
        Iterator it = points.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            if (((MapPoint) it.next()).interestPoint == null) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void animateLines() {
        // Removes every waypoint, interest and arrow icon, the polylines and the circle, and
        // empties all lists including points.
        clearAllIcons();
    }

    public boolean isPointLimitReached() {
        // addPointFromTap and addPointFromLocation check this before adding. The test is equality
        // with maxPoints, so it is true at exactly 99 waypoints.
        return points.size() == maxPoints;
    }

    @Override
    public void stopAnimation() {
        // Removes all arrows, then redraws each waypoint without run style. selected is true only
        // for the point held by selectedIcon, so any execution styling on icons is undone.
        for (MapIcon mapIcon : smallIcons) {
            elementLayer.getElements().remove(mapIcon);
        }
        smallIcons.clear();
        for (MapIcon mapIcon2 : pointIcons) {
            MapPoint mapPoint = (MapPoint) mapIcon2.getTag();
            mapPoint.selected = false;
            if (selectedIcon != null && (MapPoint) selectedIcon.getTag() == mapPoint) {
                mapPoint.selected = true;
            }
            updateIconState(mapIcon2, mapPoint, false, false);
        }
    }

    public boolean isFarEnoughFromPoints(Geoposition geoposition) {
        boolean farEnough = true;
        // An empty route always passes. Otherwise any waypoint within 10 m, measured on latitude
        // and longitude and including exactly 10 m, fails the check.
        if (points.size() < 1) {
            return true;
        }

        for (MapPoint pt : points) {
            if (AMapUtils.calculateLineDistance(new LatLng(geoposition.getLatitude(), geoposition.getLongitude()), new LatLng(pt.latitude, pt.longitude)) <= 10) {
                farEnough = false;
                break;
            }
        }
        return farEnough;
    }

    /**
     * Tapping an icon that carries a tag, other than a small direction marker, selects it. A tap on any other element adds a waypoint
     * there. Returning true marks the tap as handled.
     */
    @Override
    public boolean onMapElementTapped(MapElementTappedEventArgs args) {
        // With marker clicks disabled, the tap is still reported as handled, so nothing is added
        // or selected.
        if (!isMarkerClickEnabled()) return true;
        if (args.mapElements.size() > 0 && ((args.mapElements.get(0) instanceof MapIcon))) {
            MapIcon mapIcon = (MapIcon) args.mapElements.get(0);
            if (((MapPoint) mapIcon.getTag()) != null && !smallIcons.contains(mapIcon)) {
                selectIcon(mapIcon);
            }
        } else {
            addPointFromTap(args.location);
        }
        return true;
    }

    @Override
    public boolean onMapTapped(MapTappedEventArgs args) {
        // Every map tap is reported as handled, whether or not handleMapTap added a point.
        handleMapTap(args.location);
        return true;
    }

    @Override
    public void setPoints(List<MapPoint> list) {
        // Rebuilds the waypoint icons from list using fresh MapPoints. Each carries only position,
        // altitude, action and index i+1; yawMode only chooses the drawable, and links are not
        // copied. Old icons and polylines leave the layer first. points.set replaces entries in
        // place, so points must already hold at least list.size() entries.
        for (MapIcon mapIcon : pointIcons) {
            elementLayer.getElements().remove(mapIcon);
        }
        pointIcons.clear();
        if (microsoftPolylines != null) {
            for (MapPolyline mapPolyline : microsoftPolylines) {
                elementLayer.getElements().remove(mapPolyline);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            MapPoint mapPoint = new MapPoint();
            Bitmap mapRouteIconBitmap = (list.get(i).yawMode == 0 ? new MapMarkerBitmapFactory().createPointMarker(context, R.drawable.x8_ai_line_point_no_angle1, pointIcons.size() + 1) : new MapMarkerBitmapFactory().createPointMarker(context, R.drawable.x8_ai_line_point_with_angle1, pointIcons.size() + 1));
            mapPoint.altitude = list.get(i).altitude;

            mapPoint.index = i + 1;
            TerrainGeopoint pos = new TerrainGeopoint(list.get(i).latitude, list.get(i).longitude, list.get(i).altitude);
            MapIcon mapIcon2 = new MapIcon();
            mapIcon2.setLocation(pos);
            mapIcon2.setImage(new MapImage(mapRouteIconBitmap));
            mapIcon2.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            mapIcon2.setDesiredCollisionBehavior(MapElementCollisionBehavior.REMAIN_ALWAYS_VISIBLE);
            elementLayer.getElements().add(mapIcon2);
            mapPoint.longitude = pos.getPosition().getLongitude();
            mapPoint.latitude = pos.getPosition().getLatitude();
            mapIcon2.setTag(mapPoint);
            pointIcons.add(mapIcon2);
            mapPoint.distance = 0.0f;
            mapPoint.action = list.get(i).action;
            points.set(i, mapPoint);
            // An angle of 0 makes the icon's rotation equal to the map heading.
            rotateIconToHeading(mapIcon2, 0.0f);
        }
        // A null start position leaves the first polyline holding the first waypoint alone.
        if (list.size() > 0)
            redrawPolylines(null);
    }

    public void setLinkedSelected(MapPoint mapPoint, boolean selected) {
        // Sets the selected flag on the linked interest point itself, then redraws its icon. Only
        // points with the mapPoint flag and a link are handled.
        if (mapPoint.mapPoint && mapPoint.interestPoint != null) {
            for (MapIcon mapIcon : interestIcons) {
                MapPoint mapPoint2 = (MapPoint) mapIcon.getTag();
                if (mapPoint.interestPoint == mapPoint2) {
                    mapPoint2.selected = selected;
                    refreshIconImage(mapIcon, mapPoint2, false);
                    return;
                }
            }
        }
    }

    @Override
    public void removeSelectedOrLast(boolean removeSelected) {
        // The handpiece location supplies the start of the redrawn first leg. Without it, nothing
        // is removed.
        if (locationSource.getHandpieceLocation() != null)
            moveOrRemoveSelection(removeSelected, locationSource.getHandpieceLocation().getPosition());
    }

    @Override
    public float getLineLength() {
        // Sums the straight distances between consecutive waypoints and ignores the leg from the
        // start position. For example, legs of 100 m and 150 m give 250, and zero or one waypoint
        // gives 0. The two-waypoint branch returns the same single distance the loop would.
        int i2 = 0;
        float length = 0.0f;
        if (pointIcons.size() == 2) {
            Geoposition geoPosition = pointIcons.get(0).getLocation().getPosition();
            Geoposition position = pointIcons.get(1).getLocation().getPosition();
            return AMapUtils.calculateLineDistance(new LatLng(geoPosition.getLatitude(), geoPosition.getLongitude()), new LatLng(position.getLatitude(), position.getLongitude()));
        } else {
            while (i2 < pointIcons.size()) {
                if (i2 != 0) {
                    Geoposition geoPosition2 = pointIcons.get(i2 - 1).getLocation().getPosition();
                    Geoposition position2 = pointIcons.get(i2).getLocation().getPosition();
                    length += AMapUtils.calculateLineDistance(new LatLng(geoPosition2.getLatitude(), geoPosition2.getLongitude()), new LatLng(position2.getLatitude(), position2.getLongitude()));
                }
                i2++;
            }
        }
        return length;
    }

    @Override
    public int getPointCount() {
        return points.size();
    }

    /**
     * Same 10–1000 m and 10 m spacing rules as a map tap. However, nothing is added when there is
     * no home location, and heading is passed on as the angle.
     */
    public void addPointFromLocation(Geoposition geoposition, float altitude, float heading) {
        if (isPointLimitReached()) {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
        } else {
            if (locationSource.getHomeLocation() != null) {
                Geoposition position = locationSource.getHomeLocation().getPosition();
                float calculateLineDistance = AMapUtils.calculateLineDistance(new LatLng(geoposition.getLatitude(), geoposition.getLongitude()), new LatLng(position.getLatitude(), position.getLongitude()));
                if (10.0f <= calculateLineDistance && calculateLineDistance <= 1000.0f) {
                    if (isFarEnoughFromPoints(geoposition))
                        addPoint(geoposition, calculateLineDistance, locationSource.getHandpieceLocation().getPosition(), false, heading);
                    else
                        X8ToastUtil.showToast(context, String.format(context.getString(R.string.x8_ai_fly_lines_point_magin), UnitFormatter.formatHeight(10f, 0, true)), Toast.LENGTH_SHORT);
                } else if (calculateLineDistance < 10.0f) {
                    X8ToastUtil.showToast(context, String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far1), UnitFormatter.formatHeight(10f, 0, true)), Toast.LENGTH_SHORT);
                } else if (calculateLineDistance > 1000.0f) {
                    X8ToastUtil.showToast(context, String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), UnitFormatter.formatHeight(1000f, 0, true)), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 两点间距离
     */
    @Override
    public float getSegmentDistance(MapPoint mapPoint, MapPoint mapPoint2) {
        // Altitudes are passed along with the coordinates to MicrosoftGeoUtils.distance, and the
        // result in metres is narrowed to float.
        return (float) MicrosoftGeoUtils.distance(new Geoposition(mapPoint.latitude, mapPoint.longitude, mapPoint.altitude), new Geoposition(mapPoint2.latitude, mapPoint2.longitude, mapPoint2.altitude)).getMeters();
    }

    @Override
    public List<MapPoint> getPoints() {
        // Returns a new list of the interest points' MapPoints in interestIcons order; waypoints
        // are not included.
        List<MapPoint> list = new ArrayList<>();
        for (int i = 0; i < this.interestIcons.size(); i++) {
            list.add((MapPoint) this.interestIcons.get(i).getTag());
        }
        return list;
    }

    @Override
    public MapPoint getLastPoint() {
        // Gives the data of the selected waypoint or interest point, or null when nothing is
        // selected.
        return selectedIcon == null ? null : (MapPoint) selectedIcon.getTag();
    }

    /**
     * Needs a selected interest point. Waypoints linked to it lose the link, and its icon leaves
     * the list and the layer. The remaining interest points are numbered 1 to n again. Finally
     * every waypoint icon is redrawn, pairing points and pointIcons by position.
     */
    public void removeSelectedInterest() {
        int i;
        MapPoint mapPoint = (MapPoint) selectedIcon.getTag();

        for (MapPoint pt : points) {
            if (mapPoint == pt.interestPoint) {
                pt.interestPoint = null;
            }
        }
        interestIcons.remove(selectedIcon);
        elementLayer.getElements().remove(selectedIcon);
        boolean fullscreen = true;
        int i2 = 0;
        for (MapIcon mapIcon : interestIcons) {
            int i3 = i2 + 1;
            MapPoint mapPoint2 = (MapPoint) mapIcon.getTag();
            mapPoint2.index = i3;
            if (mapPoint2.mapPoint) {
                Bitmap mapRouteIconBitmap = new MapMarkerBitmapFactory().createHeightMarker(context, R.drawable.x8_img_ai_line_inreterst_max1, mapPoint2.altitude, mapPoint2.index);
                mapIcon.setImage(new MapImage(mapRouteIconBitmap));
                // Interest icons with the mapPoint flag get a new height marker and are rotated to
                // the map heading minus their angle.
                rotateIconToHeading(mapIcon, mapPoint2.angle);
            }
            i2 = i3;
        }

        selectedIcon = null;
        CameraViewCallback callback = listener;
        if (callback != null) {
            // After the removal, adding stays allowed unless the interest icons still number
            // maxPoints or more.
            if (interestIcons.size() >= maxPoints) fullscreen = false;
            callback.setCanAddPoint(fullscreen);
        }
        for (i = 0; i < points.size(); i++) {
            MapPoint mapPoint3 = points.get(i);
            refreshIconImage(pointIcons.get(i), mapPoint3, false);
        }
    }

    @Override
    public List<MapPoint> getCoordinates() {
        // Returns the internal list itself, so callers see the live waypoint data and any change
        // they make affects this overlay.
        return points;
    }

    /**
     * Removes only the first interest point that no waypoint links to, then numbers the rest again
     * and redraws them. Afterwards, adding is allowed only below maxPoints and while some waypoint
     * is still unlinked.
     */
    public void removeUnlinkedInterest() {
        MapIcon mapIcon = null;
        Iterator it = interestIcons.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            MapIcon icon = (MapIcon) it.next();
            MapPoint mapPoint = (MapPoint) icon.getTag();
            boolean linked = false;
            for (MapPoint pt : points) {
                if (pt.interestPoint == mapPoint) {
                    linked = true;
                    break;
                }
            }
            if (!linked) {
                mapIcon = icon;
                break;
            }
        }

        if (mapIcon != null) {
            interestIcons.remove(mapIcon);
            elementLayer.getElements().remove(mapIcon);
            int i = 0;
            for (MapIcon mapIcon2 : interestIcons) {
                int i2 = i + 1;
                MapPoint mapPoint2 = (MapPoint) mapIcon2.getTag();
                mapPoint2.index = i2;
                refreshIconImage(mapIcon2, mapPoint2, false);
                i = i2;
            }
        }
        CameraViewCallback callback = listener;
        if (callback != null) {
            boolean fullscreen = false;
            if (interestIcons.size() < maxPoints && hasPointWithoutParent()) {
                fullscreen = true;
            }
            callback.setCanAddPoint(fullscreen);
        }
    }

    @Override
    public float getBearing(MapPoint sourcePosition, MapPoint targetPosition) {
        // The result is normalised into 0 to 360. A raw bearing of -30 stays -30 after % 360 and
        // becomes 330, and 370 becomes 10.
        float bearing = microsoftBearingCalculator.bearing(new TerrainGeopoint(sourcePosition.latitude, sourcePosition.longitude, sourcePosition.altitude),
                new TerrainGeopoint(targetPosition.latitude, targetPosition.longitude, targetPosition.altitude)) % 360.0f;
        if (bearing < 0.0f) {
            return bearing + 360.0f;
        }
        return bearing;
    }

    /**
     * Needs a selected waypoint. The data entry is found by exact coordinate match with the
     * selected icon's location, and the first match is removed; the icon is removed by identity.
     * Remaining waypoints are numbered 1 to n again, and only those without the mapPoint flag get
     * a new numbered image.
     */
    public void removeSelectedPoint(Geoposition geoposition) {
        MapPoint mapPoint = null;
        Iterator it = points.iterator();
        while (true) {
            if (!it.hasNext()) {
                mapPoint = null;
                break;
            }
            mapPoint = (MapPoint) it.next();
            if (selectedIcon.getLocation().getPosition().getLongitude() == mapPoint.longitude && selectedIcon.getLocation().getPosition().getLatitude() == mapPoint.latitude) {
                break;
            }
        }

        if (mapPoint != null) {
            points.remove(mapPoint);
        }
        Iterator it2 = pointIcons.iterator();
        MapIcon mapIcon = null;
        while (it2.hasNext()) {
            mapIcon = (MapIcon) it2.next();
            if (selectedIcon == mapIcon) {
                break;
            }
        }

        pointIcons.remove(selectedIcon);
        elementLayer.getElements().remove(selectedIcon);
        int i = 0;
        for (MapIcon mapIcon2 : pointIcons) {
            int i2 = i + 1;
            MapPoint mapPoint2 = (MapPoint) mapIcon2.getTag();
            mapPoint2.index = i2;
            if (!mapPoint2.mapPoint) {
                Bitmap mapRouteIconBitmap = new MapMarkerBitmapFactory().createPointMarker(context, R.drawable.x8_ai_line_point_with_angle1, mapPoint2.index);
                mapIcon2.setImage(new MapImage(mapRouteIconBitmap));
            }
            i = i2;
        }
        // Then the polylines are rebuilt from geoposition and the selection is cleared. The new
        // count is reported, and one interest point without links is pruned.
        redrawPolylines(geoposition);
        selectedIcon = null;
        listener.onPointCountChanged(pointIcons.size());
        removeUnlinkedInterest();
    }

    public void unregisterTapListeners() {
        mapView.removeOnMapTappedListener(this);
        elementLayer.removeOnMapElementTappedListener(this);
    }

    @Override
    public boolean isClosed() {
        // Returns true once any waypoint links to an interest point. Each checked point's link is
        // written to the host log.
        for (MapPoint mapPoint : points) {
            HostLogBack.getInstance().writeLog("mMapPointList mInrertestPoint：" + mapPoint.interestPoint);
            if (mapPoint.interestPoint != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFarFromHome() {
        // Returns true when any waypoint is more than 1000 m from home. With no home location,
        // every icon is skipped and the result is false.
        Iterator it = pointIcons.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            MapIcon mapIcon = (MapIcon) it.next();
            if (locationSource.getHomeLocation() == null) {
                continue;
            } else {
                Geopoint geopoint = locationSource.getHomeLocation();

                if ((float) MicrosoftGeoUtils.distance(mapIcon.getLocation().getPosition(), geopoint.getPosition()).getMeters() > 1000.0f) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeLinkedIconsFor(MapPoint mapPoint) {
        // Only yawMode 2 waypoints with arrows are handled. It runs before the point is removed,
        // so indices still refer to the current route. The last waypoint loses its incoming pair,
        // and the first waypoint loses slots 0 and 1. A middle waypoint loses its outgoing and
        // incoming pairs and gets one new pair for the leg that will join its neighbours.
        if (smallIcons != null && smallIcons.size() > 0 && mapPoint.yawMode == 2) {
            if (mapPoint.index == pointIcons.size()) {
                if (smallIcons.size() < ((mapPoint.index - 2) * 2) + 1) return;
                MapIcon mapIcon = smallIcons.get((mapPoint.index - 2) * 2);
                MapIcon mapIcon2 = smallIcons.get(((mapPoint.index - 2) * 2) + 1);
                elementLayer.getElements().remove(mapIcon);
                elementLayer.getElements().remove(mapIcon2);
                smallIcons.remove(mapIcon);
                smallIcons.remove(mapIcon2);
            } else if (mapPoint.index == 1) {
                MapIcon mapIcon3 = smallIcons.get(0);
                MapIcon mapIcon4 = smallIcons.get(1);
                elementLayer.getElements().remove(mapIcon3);
                elementLayer.getElements().remove(mapIcon4);
                smallIcons.remove(mapIcon3);
                smallIcons.remove(mapIcon4);
            } else {
                // The higher slots go first so the lower pair keeps its positions. With index 3,
                // slots 4 and 5 are removed, then 2 and 3. The new pair for pointIcons positions 1
                // to 3 is then inserted at slot 2, which also resets the angle of position 3.
                if (smallIcons.size() < ((mapPoint.index - 1) * 2) + 1) return;
                MapIcon mapIcon5 = smallIcons.get((mapPoint.index - 1) * 2);
                MapIcon mapIcon6 = smallIcons.get(((mapPoint.index - 1) * 2) + 1);
                elementLayer.getElements().remove(mapIcon5);
                elementLayer.getElements().remove(mapIcon6);
                smallIcons.remove(mapIcon5);
                smallIcons.remove(mapIcon6);
                MapIcon mapIcon7 = smallIcons.get((mapPoint.index - 2) * 2);
                MapIcon mapIcon8 = smallIcons.get(((mapPoint.index - 2) * 2) + 1);
                elementLayer.getElements().remove(mapIcon7);
                elementLayer.getElements().remove(mapIcon8);
                smallIcons.remove(mapIcon7);
                smallIcons.remove(mapIcon8);
                insertSmallMarkers(pointIcons.get(mapPoint.index - 2), pointIcons.get(mapPoint.index), (mapPoint.index - 2) * 2);
            }
        }
    }
}
