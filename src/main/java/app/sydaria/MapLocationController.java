/*
 * Drives an AMap view for flight display. It acts as the map's location source and turns phone
 * fixes into a location marker and camera moves, and it keeps separate markers for the handpiece
 * and the home point plus a polyline for the flight track. setUpMap registers this object; after
 * that, activate starts a high-accuracy AMapLocationClient, deactivate stops it, and each fix
 * arrives in onLocationChanged. Camera following is shared state: a map touch turns it off,
 * resumeMap turns it back on, and pauseMap stops location updates and following together.
 */
package app.sydaria;

import com.amap.api.maps.model.PolylineOptions;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.briritor.app.x8d.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppLog;

import app.geo.BoundedList;

import app.core2.SyncTimestamp;

/**
 * 地图定位控制器
 * <p>
 * 此类用于设置高德地图的定位、标记点的添加与清除等功能。
 * </p>
 */
public class MapLocationController implements
        LocationSource,
        AMapLocationListener,
        AMap.OnMapTouchListener {

    // 地图实例
    private AMap aMap;

    // 定位变化监听器
    private OnLocationChangedListener locationListener;
    // 高德定位客户端
    private AMapLocationClient locationClient;
    // 位置标记
    private Marker locationMarker;
    // handpiece 标记
    private Marker handpieceMarker;
    // 家点标记
    private Marker homeMarker;
    // 家点线
    private Polyline homeLine;
    // 轨迹线
    private Polyline trackLine;
    private Context context;
    // 当前位置
    public static LatLng currentLocation;
    /**
     * Accuracy of the latest successful fix as reported by AMapLocation; it stays 0 until the
     * first such fix arrives.
     */
    private float accuracy;

    /**
     * 是否启用地图的跟随模式
     * 该变量用于指示地图是否跟随某一地点或物体。
     * 默认值为 true，表示地图默认启用跟随模式。
     */
    private boolean followLocation = true;

    // 轨迹点
    private BoundedList<LatLng> trackPoints = new BoundedList<>();
    // 轨迹路径
    private List<LatLng> pathPoints = new ArrayList<>();

    // 保存自动居中标志
    private boolean autoCenter = true; // 默认允许自动居中


    /**
     * The map must already exist here, because every marker, line and camera method uses it
     * without a null check.
     */
    public MapLocationController(Context context, AMap map) {
        this.context = context;
        this.aMap = map;
    }

    /**
     * 为地图设置定位信号源
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // AMapLocationClient是高德地图的定位客户端
        // AMapLocationClientOption用于设置客户端的定位参数

        // 保存监听器的引用
        locationListener = onLocationChangedListener;
        // The listener is stored before this check, so a second activate while a client is running
        // only swaps in the new listener and does not start another client.
        if (locationClient != null) {
            return;
        }

        Log.i("MapDebug", "activate");

        // Any exception while creating, configuring or starting the client is caught and logged,
        // so activate itself never throws.
        try {
            // 初始化定位
            //初始化AMapLocationClient，并且绑定定位监听
            locationClient = new AMapLocationClient(context);
            // 设置定位配置参数
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            // Fixes are delivered to onLocationChanged on this object, about every 2000 ms as set
            // below.
            locationClient.setLocationListener(this);
            // 设置定位模式为高精度模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位间隔为2000毫秒
            locationOption.setInterval(2000);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        } catch (Exception e) {
            AppLog.error("GaoDeMapLocation", "mlocationClient create failed", e);
        }

    }

    /**
     * 放置 handpiece 标记点
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param iconId    图标资源ID
     */
    public void placeHandpieceMarker(double latitude, double longitude, int iconId) {
        LatLng latLng = new LatLng(latitude, longitude);
        // placeHandpieceMarker and setHandpieceLocation share handpieceMarker and choose an icon
        // only when creating it. Whichever is called first sets the icon, and later calls to
        // either one only move the marker.
        if (handpieceMarker == null) {
            handpieceMarker = aMap.addMarker(
                    new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(iconId))
                            .anchor(0.5f, 0.5f)
            );

        } else {
            handpieceMarker.setPosition(latLng);
        }

    }

    /**
     * 设置 handpiece 标记的位置，不存在时创建
     *
     * @param latLng 标记位置
     */
    public void setHandpieceLocation(LatLng latLng) {
        if (handpieceMarker == null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.icon_fly_handpiece_location);
            handpieceMarker = aMap.addMarker(
                    new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromView(imageView))
                            .anchor(0.5f, 0.5f)
            );
        } else {
            handpieceMarker.setPosition(latLng);
        }
    }

    /**
     * 空实现，不做任何处理
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    public void ignorePosition(double latitude, double longitude) {
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        Log.i("MapDebug", "deactivate");

        locationListener = null;
        // Stop and destroy release the client, and nulling the field lets the next activate build
        // a fresh one. Clearing the listener first makes onLocationChanged skip any fix that still
        // arrives.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 显示家点
     */
    public void setHomeMarker(LatLng latLng) {
        // The camera jumps to the home point at zoom 17 only when the marker is first created;
        // later updates move the marker without moving the map. The 0.5, 1 anchor puts the bottom
        // center of the icon on the point.
        if (homeMarker == null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.home_point);
            homeMarker = aMap.addMarker(
                    new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromView(imageView))
                            .anchor(0.5f, 1f)
            );
            // 移动地图到家点
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));
        } else {
            homeMarker.setPosition(latLng);
        }
    }

    /**
     * 移动地图的相机到当前位置，并设置缩放级别为17。
     * 如果 locationMarker 为 null，则不会执行任何操作。
     */
    public void moveCameraToLocation() {
        // 检查 locationMarker 是否已初始化
        if (locationMarker != null) {
            // 获取 locationMarker 的位置信息
            LatLng loc = locationMarker.getPosition();
            // 创建一个新的 CameraUpdate 对象，用于更新地图相机的位置，使其移动到 locationMarker 的位置
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(loc, 17);
            // 使用 aMap 的 moveCamera 方法，根据 cu 参数更新地图相机的位置
            aMap.moveCamera(cu);
        }
    }

    /**
     * 旋转 handpiece 标记
     *
     * @param rotationAngle 旋转角度
     */
    public void rotateHandpieceMarker(float rotationAngle) {
        // 如果handpiece标记未初始化，则不进行旋转操作
        if (handpieceMarker == null) return;
        // The marker angle is the map bearing minus the given angle; for example, bearing 30 and
        // rotationAngle 90 give -60. It is recomputed only when this method runs, not when the map
        // turns.
        float currentMapBearingAngle = aMap.getCameraPosition().bearing;
        float mapTargetAngle = currentMapBearingAngle - rotationAngle;
        handpieceMarker.setRotateAngle(mapTargetAngle);
    }

    /**
     * 清除轨迹
     */
    public void clearTrack() {
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }
        // Clearing the points along with removing the line means the next addTrackPoint starts a
        // new polyline from that single point.
        if (trackPoints != null && trackPoints.size() > 0) {
            trackPoints.clear();
        }
    }

    /**
     * 清除所有标记（handpiece/家点）及线
     */
    public void clearMarkers() {
        // 检查 handpiece 标记是否存在，如果存在则移除并置为null
        if (handpieceMarker != null) {
            // The location marker is not removed by this method, so the user's own position stays
            // on the map after everything else is cleared.
            handpieceMarker.remove();
            handpieceMarker = null;
        }

        // 检查家点标记是否存在，如果存在则移除并置为null
        if (homeMarker != null) {
            homeMarker.remove();
            homeMarker = null;
        }

        // 检查家点线是否存在，如果存在则移除并置为null
        if (homeLine != null) {
            homeLine.remove();
            homeLine = null;
        }

        // 清除轨迹
        clearTrack();
    }

    // 设置首次定位时是否自动居中
    public void setAutoCenter(boolean enable) {
        // Read only when the first fix creates the location marker; later fixes follow the camera
        // according to followLocation instead.
        this.autoCenter = enable;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public LatLng getHandpiecePosition() {
        return handpieceMarker != null ? handpieceMarker.getPosition() : null;
    }

    public double[] getHandpiecePositionArray() {
        if (handpieceMarker != null) {
            LatLng position = handpieceMarker.getPosition();
            // Returns latitude first, then longitude, or null while no handpiece marker exists.
            return new double[]{position.latitude, position.longitude};
        }
        return null;
    }

    public LatLng getHomePosition() {
        return homeMarker != null ? homeMarker.getPosition() : null;
    }

    public LatLng getLocationPosition() {
        return locationMarker != null ? locationMarker.getPosition() : null;
    }


    /**
     * 处理定位结果的回调
     *
     * @param amapLocation 定位结果对象
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The timestamp is set before the listener check, so it is updated for every fix,
        // including failed ones and ones that arrive while no listener is set.
        SyncTimestamp.getInstance().setTimestamp(amapLocation.getTime());
        if (locationListener != null) {
            // 检查定位结果是否成功
            if (amapLocation.getErrorCode() == 0) {
                // 更新当前位置
                currentLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // currentLocation, set just above, is static, so every instance and every other
                // reader sees the last fix from whichever controller received it.
                accuracy = amapLocation.getAccuracy();
                // 如果locationMarker为空，则创建并添加到地图中
                if (locationMarker == null) {
                    // The first successful fix creates the marker and, when autoCenter is set,
                    // centers on it at zoom 17. Later fixes only move the marker, and while
                    // followLocation is on they recenter the map at the user's current zoom.
                    locationMarker = aMap.addMarker(
                            new MarkerOptions()
                                    .position(currentLocation)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_map))
                                    .anchor(0.5f, 0.5f)
                    );
                    // 移动地图到当前位置
                    if (autoCenter) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17f));
                    }
                } else {
                    // 移动locationMarker到新的位置
                    moveLocationMarker(currentLocation);
                    // 跟随模式时相机跟随当前位置
                    if (followLocation) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, aMap.getCameraPosition().zoom));
                    }
                }

            } else {
                int errCode = amapLocation.getErrorCode();
                String errInfo = amapLocation.getErrorInfo();
                // 定位失败时，可以在此处添加错误处理逻辑
            }
        }
    }

    // 用于处理 locationMarker 的自定义回调
    class MarkerResetCallback implements AMap.CancelableCallback {
        LatLng pendingPosition;

        @Override
        public void onFinish() {
            // 在动画完成时确保 locationMarker 的位置是正确的
            if (locationMarker != null && pendingPosition != null) {
                locationMarker.setPosition(pendingPosition);
            }
        }

        @Override
        public void onCancel() {
            // 动画被取消时同样把 locationMarker 设置到目标位置
            if (locationMarker != null && pendingPosition != null) {
                locationMarker.setPosition(pendingPosition);
            }
        }
    }

    // 自定义的回调实例
    private MarkerResetCallback resetCallback = new MarkerResetCallback();


    // 移动locationMarker到给定位置
    private void moveLocationMarker(LatLng position) {
        if (locationMarker != null) {
            LatLng loc = locationMarker.getPosition();
            // LatLng.equals compares coordinates, so a repeated fix skips setPosition, while a
            // marker with no position always takes the new one.
            if (loc == null || !loc.equals(position)) {
                locationMarker.setPosition(position);
            }
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any touch, even a tap, turns following off until resumeMap sets it again; it does not
        // affect the first-fix centering controlled by autoCenter.
        Log.i("amap", "onTouch 关闭地图和小蓝点一起移动的模式");
        // 按住地图的时候，关闭跟随模式
        followLocation = false;
        Log.i("MapDebug", "onTouch");
    }

    /**
     * 用于控制地图滚动到 handpiece 标记
     */
    public void centerOnHandpiece() {
        LatLng position = getHandpiecePosition();
        if (position == null) return;

        // Reusing the current zoom means recentering on the handpiece does not change how far the
        // user has zoomed.
        float currentZoom = aMap.getCameraPosition().zoom;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, currentZoom));
    }

    /**
     * 释放定位客户端资源
     *
     */
    public void releaseLocationClient() {
        if (null != locationClient) {
            locationClient.onDestroy();
        }
        Log.i("MapDebug", "onDestroy");
    }

    public void pauseMap() {
        // deactivate drops the client, so location updates stop while paused. resumeMap only turns
        // following back on; fixes come again only after activate runs.
        deactivate();
        followLocation = false;
        Log.i("MapDebug", "onPause");
    }

    public void resumeMap() {
        followLocation = true;
        Log.i("MapDebug", "onResume");

    }

    // 旋转定位 Marker (locationMarker)
    public void rotateLocationMarker(float rotationAngle) {
        if (locationMarker == null) return; // 如果标记还未初始化，则直接返回
        // 目标角度 = 当前地图角度 - 旋转角度
        float currentMapBearingAngle = aMap.getCameraPosition().bearing;
        // The base angle is bearing minus rotationAngle. It is shifted by -90 when bearing plus
        // rotationAngle exceeds 360 and by +270 otherwise. For example, bearing 300 and rotation
        // 100 give sum 400, base 200 and marker angle 110; bearing 30 and rotation 90 give sum
        // 120, base -60 and marker angle 210.
        float mapTargetAngle = currentMapBearingAngle - rotationAngle;
        // 旋转角度与地图角度之和大于360时减去180，否则加上180，再偏移90度
        if (rotationAngle + currentMapBearingAngle > 360) {
            locationMarker.setRotateAngle(mapTargetAngle - 180 + 90);
        } else {
            locationMarker.setRotateAngle(mapTargetAngle + 180 + 90);
        }
    }

    /**
     * 在地图上设置定位源，设置触屏监听器，并记录日志
     */
    public void setUpMap() {
        // 高德地图的定位源都需要自定义被实现
        aMap.setLocationSource(this);
        // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setMyLocationEnabled(true);

        // 触屏事件监听
        aMap.setOnMapTouchListener(this);
        Log.i("MapDebug", "setUpMap");
    }

    /** Adds a drone position (map frame) to the flight track; the track keeps the latest points. */
    public void addTrackPoint(LatLng position) {
        // The polyline, 4 px wide, is created on the first point and reused after that. Each call
        // replaces its whole point list with the current contents of trackPoints, so the drawn
        // line always matches what trackPoints holds after the add.
        trackPoints.add(position);
        List<LatLng> points = trackPoints.getItems();
        if (trackLine == null) {
            trackLine = aMap.addPolyline(new PolylineOptions().addAll(points).color(0xFF00C853).width(4f));
        } else {
            trackLine.setPoints(points);
        }
    }
}
