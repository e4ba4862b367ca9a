/*
 * Keeps the map's own-position, handpiece and home icons plus a flight-track polyline on one
 * element layer that the constructor adds to the map view. GPS fixes arrive through the listener
 * once startLocationUpdates has run. Each fix updates the static currentLocation, the accuracy and
 * the own-position icon, and the first fix also centres the map when following is on. Handpiece
 * and home icons are created lazily by their setters and afterwards only moved. The getters read
 * positions back from the icons and return null until an icon exists.
 */
package app.map2;

import app.geo.BoundedList;
import com.microsoft.maps.AltitudeReferenceSystem;
import com.microsoft.maps.Geopath;
import com.microsoft.maps.MapPolyline;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.briritor.app.x8d.R;
import com.microsoft.maps.Geopoint;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapAnimationKind;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapIcon;
import com.microsoft.maps.MapImage;
import com.microsoft.maps.MapScene;
import com.microsoft.maps.MapView;

import app.map.overlay4.TerrainGeopoint;
import app.util2.AppLog;

import app.core2.SyncTimestamp;

/**
 * 位置图层管理类
 * 功能：管理地图上的位置图标，包括当前位置、手柄位置和Home位置
 */
public class MapLocationLayer {

    private Context context;
    private MapView mapView;
    private MapElementLayer elementLayer;
    private MapPolyline trackLine;
    /**
     * Holds the positions passed to addTrackPoint; the whole list becomes the polyline path on
     * each call.
     */
    private final BoundedList<Geoposition> trackPoints = new BoundedList<>();
    private MapIcon locationIcon;
    private MapIcon handpieceIcon;
    private MapIcon homeIcon;
    private LocationManager locationManager;
    /**
     * Static, so any code can read the newest GPS fix; it stays null until the first non-null fix
     * and is replaced by a new object on each later fix.
     */
    public static TerrainGeopoint currentLocation;
    /**
     * Accuracy in metres of the last applied fix, as reported by Location.getAccuracy; it is 0
     * until a fix arrives.
     */
    private float accuracy;
    private boolean followLocation = true;// 地图是否跟随当前位置默认跟随

    /**
     * The same instance is registered in requestGpsUpdates and removed in removeLocationUpdates,
     * so removeUpdates matches the registration.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setGpsLocation(location);
        }
    };

    /**
     * 构造函数
     * @param context 上下文
     * @param mapView 地图视图
     */
    public MapLocationLayer(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        // One layer holds every icon and the track line, so clearIcons takes an icon off the map
        // by removing it from this layer.
        this.elementLayer = new MapElementLayer();
        this.mapView.getLayers().add(elementLayer);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 设置GPS定位信息
     * @param location 定位信息
     */
    private void setGpsLocation(Location location){
        AppLog.info("zero","setGpsLocationInfo: "+location);
        if (location == null) {
            return;
        }
        // 更新同步时间戳
        SyncTimestamp.getInstance().setTimestamp(location.getTime());
        // 更新当前位置
        currentLocation = new TerrainGeopoint(new Geoposition(location.getLatitude(), location.getLongitude(), location.getAltitude()));
        accuracy = location.getAccuracy();
        // The first fix builds the icon and places it directly, and later fixes go through
        // updateLocationIcon. Only this branch reads followLocation, so following recentres the
        // map once, not on every fix.
        if(locationIcon==null){
            locationIcon = new MapIcon();
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_map);
            locationIcon.setImage(new MapImage(bmp));
            locationIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            elementLayer.getElements().add(locationIcon);
            locationIcon.setLocation(currentLocation);
            if(followLocation) {
                // 跟随当前位置更新地图场景
                MapScene mapScene = MapScene.createFromLocationAndZoomLevel(currentLocation, 17);
                // NONE jumps straight to the scene without animation, as every camera move in this
                // class does.
                mapView.setScene(mapScene, MapAnimationKind.NONE);
            }
        }else{
            updateLocationIcon(currentLocation);
        }
    }

    /**
     * 更新当前位置图标
     * @param geopoint 位置坐标
     */
    private void updateLocationIcon(TerrainGeopoint geopoint) {
       // Guards calls made before setGpsLocation has created the icon.
       if (locationIcon == null) {
           return;
       }

       // 如果位置发生变化，更新图标位置
       TerrainGeopoint currentPos = new TerrainGeopoint(locationIcon.getLocation());
       // Equality is decided by TerrainGeopoint.equals between the icon's current spot and the new
       // point; an equal point leaves the icon untouched.
       if (!currentPos.equals(geopoint)) {
           locationIcon.setLocation(geopoint);
       }
   }

    // 启动GPS定位更新
    private void requestGpsUpdates(){
        // If the GPS provider is off or fine location permission is not granted, no listener is
        // registered and no fix is applied. Apart from the log, nothing reports it.
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            AppLog.info("zero","用户关闭定位服务");
            return;
        }
        // 检查定位权限
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Asks for GPS fixes no more often than every 2000 ms and only after about 1 m of
        // movement, delivered to locationListener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000,1, locationListener);
        // The cached fix is applied at once so the icon can appear before the first fresh update.
        // When it is null, setGpsLocation logs it and returns without change.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(location == null){
            AppLog.debug("zero","位置信息为空");
        }
        setGpsLocation(location);
    }

    // 移除GPS定位更新监听器
    private void removeLocationUpdates(){
        locationManager.removeUpdates(locationListener);
    }

    /**
     * 设置手柄位置图标
     * @param geopoint 手柄位置坐标
     */
    public void setHandpieceLocation(TerrainGeopoint geopoint) {
        // The first call creates the icon at the given point without moving the camera, unlike
        // setHomeLocation.
        if (handpieceIcon == null) {
            handpieceIcon = new MapIcon();
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_fly_handpiece_location);
            handpieceIcon.setImage(new MapImage(bmp));
            handpieceIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            elementLayer.getElements().add(handpieceIcon);
            handpieceIcon.setLocation(geopoint);
        } else {
            //如果位置没有改变，就不需要更新
            TerrainGeopoint currentPos = new TerrainGeopoint(handpieceIcon.getLocation());
            // Only latitude and longitude are compared, as exact doubles, so a change of altitude
            // alone does not move the icon. geopoint must be non-null here because its position is
            // read.
            if (currentPos.getPosition().getLatitude() != geopoint.getPosition().getLatitude() || currentPos.getPosition().getLongitude() != geopoint.getPosition().getLongitude()) {
                handpieceIcon.setLocation(geopoint);
            }
        }
    }

    /**
     * 设置手柄位置图标（带图标资源）
     * @param geopoint 手柄位置坐标
     * @param iconResId 图标资源ID
     */
    public void setHandpieceLocationWithIcon(TerrainGeopoint geopoint, int iconResId) {
        // Follows the same flow as setHandpieceLocation, but iconResId picks the bitmap only when
        // the icon is created. Later calls keep the existing image, including one set by
        // setHandpieceLocation.
        if (handpieceIcon == null) {
            handpieceIcon = new MapIcon();
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), iconResId);
            handpieceIcon.setImage(new MapImage(bmp));
            handpieceIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f)); // 中心点作为锚点
            elementLayer.getElements().add(handpieceIcon);
            handpieceIcon.setLocation(geopoint);
        } else {
            // 检查位置是否有变化
            TerrainGeopoint currentPos = new TerrainGeopoint(handpieceIcon.getLocation());
            if (currentPos.getPosition().getLatitude() != geopoint.getPosition().getLatitude() ||
                    currentPos.getPosition().getLongitude() != geopoint.getPosition().getLongitude()) {
                // 更新位置
                handpieceIcon.setLocation(geopoint);
            }
        }
    }

    /**
     * 设置Home位置图标
     * @param geopoint Home位置坐标
     */
    public void setHomeLocation(TerrainGeopoint geopoint) {
        // Only the call that creates the icon moves the camera. After clearIcons sets homeIcon to
        // null, the next call creates it again and recentres once more.
        if (homeIcon == null) {
            homeIcon = new MapIcon();
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.home_point);
            homeIcon.setImage(new MapImage(bmp));
            homeIcon.setNormalizedAnchorPoint(new PointF(0.5f, 1f)); // 底部中心点作为锚点
            elementLayer.getElements().add(homeIcon);
            homeIcon.setLocation(geopoint);
            // 第一次设置Home位置，将地图视图移动到该位置
            MapScene mapScene = MapScene.createFromLocationAndZoomLevel(geopoint, 17);
            mapView.setScene(mapScene, MapAnimationKind.NONE);
        } else {
            //如果位置没有改变，就不需要更新
            TerrainGeopoint currentPos = new TerrainGeopoint(homeIcon.getLocation());
            if (currentPos.getPosition().getLatitude() != geopoint.getPosition().getLatitude() || currentPos.getPosition().getLongitude() != geopoint.getPosition().getLongitude()) {
                homeIcon.setLocation(geopoint);
            }
        }
    }



    /**
     * 地图居中到当前位置
     */
    public void centerOnLocation() {
        // Centres on the icon rather than on currentLocation, so nothing happens before the first
        // fix has created the icon.
        if (locationIcon == null) {
            return;
        }

        TerrainGeopoint currentPos = new TerrainGeopoint(locationIcon.getLocation());

        MapScene mapScene = MapScene.createFromLocationAndZoomLevel(currentPos, 17);
        mapView.setScene(mapScene, MapAnimationKind.NONE);
    }

    /**
     * 更新手柄图标的旋转角度
     * @param heading 手柄朝向角度（0-360度）
     */
    public void rotateHandpieceIcon(float heading) {
        if (handpieceIcon == null) {
            return;
        }
        // 结合地图相机朝向计算图标旋转角度
        float mapHeading = (float) this.mapView.getMapCamera().getHeading();
        // The rotation is the camera heading minus the handpiece heading; for example, heading 90
        // with the camera at 30 gives -60.
        float targetRotation = -heading + mapHeading;

        // 设置图标旋转角度
        handpieceIcon.setRotation(targetRotation);
    }

    /**
     * 清除所有位置图标
     */
    public void clearIcons() {
        // Only the handpiece and home icons are removed; the own-position icon and the track line
        // stay on the layer.
        if (handpieceIcon != null) {
            elementLayer.getElements().remove(handpieceIcon);
            handpieceIcon = null;
        }
        if (homeIcon != null) {
            elementLayer.getElements().remove(homeIcon);
            homeIcon = null;
        }
    }

    /**
     * 设置地图是否跟随当前位置
     * @param followLocation 是否跟随
     */
    public void setFollowLocation(boolean followLocation) {
        // Read only when the first fix creates the own-position icon, so changing it later does
        // not move the map.
        this.followLocation = followLocation;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /**
     * 获取手柄位置
     * @return 手柄位置坐标，如果为空则返回null
     */
    public TerrainGeopoint getHandpieceLocation() {
        if (handpieceIcon != null) {
            return new TerrainGeopoint(handpieceIcon.getLocation());
        }
        return null;
    }

    /**
     * 获取手柄位置的经纬度
     * @return 经纬度数组，格式为[纬度, 经度]，如果为空则返回null
     */
    public double[] getHandpieceCoordinates() {
        if (handpieceIcon != null) {
            Geopoint geopoint = handpieceIcon.getLocation();
            return new double[]{geopoint.getPosition().getLatitude(), geopoint.getPosition().getLongitude()};
        }
        return null;
    }

    /**
     * 获取Home位置
     * @return Home位置坐标，如果为空则返回null
     */
    public TerrainGeopoint getHomeLocation() {
        if (homeIcon != null) {
            return new TerrainGeopoint(homeIcon.getLocation());
        }
        return null;
    }

    /**
     * 获取当前位置
     * @return 当前位置坐标，如果为空则返回null
     */
    public TerrainGeopoint getLocation() {
        if (locationIcon != null) {
            return new TerrainGeopoint(locationIcon.getLocation());
        }
        return null;
    }

    public void zoomToHandpiece() {
        TerrainGeopoint handPoint = getHandpieceLocation();
        if (handPoint == null) {
            return;
        }

        // 以当前缩放级别为中心，将手柄位置设置为地图中心
        double currentZoom = mapView.getZoomLevel();
        // Keeps the current zoom level instead of the fixed 17 used by the other camera moves.
        MapScene mapScene = MapScene.createFromLocationAndZoomLevel(handPoint, currentZoom);
        mapView.setScene(mapScene, MapAnimationKind.NONE);
    }

    /**
     * 将地图居中到指定经纬度坐标（缩放级别17）
     * @param lat 目标纬度
     * @param lon 目标经度
     */
    public void moveToCoordinates(double lat, double lon) {
        // No icon is placed and no altitude is given; only the camera moves.
        MapScene mapScene = MapScene.createFromLocationAndZoomLevel(new Geopoint(lat,lon), 17);
        mapView.setScene(mapScene, MapAnimationKind.NONE);
    }

    public void pauseLocationUpdates() {
        removeLocationUpdates();
    }

    /**
     * Has the same effect as pauseLocationUpdates; both only unregister the listener.
     */
    public void disableLocationUpdates() {
        removeLocationUpdates();
    }

    public void startLocationUpdates() {
        // Registers nothing when GPS is off or permission is missing, and nothing retries, so it
        // has to be called again once either changes.
        requestGpsUpdates();
    }

    public void rotateLocationIcon(float heading) {
        if (locationIcon == null) {
            return;
        }
        // 获取地图当前朝向（通常是0或手动旋转的角度）
        float mapHeading = (float) this.mapView.getHeading();
        float targetRotation = 0;
        // The branch depends on whether heading plus camera heading exceeds 360, and the two
        // formulas differ by 360 degrees. For heading 300 and camera 90 the sum is 390, giving
        // -300+90-180+90 = -300. For heading 90 and camera 0 the sum is 90, giving -90+0+180+90 =
        // 180.
        if(heading + mapHeading > 360) {
             targetRotation = -heading + mapHeading - 180 + 90;
            // 设置图标旋转角度
            locationIcon.setRotation(targetRotation);
        }else {
             targetRotation = -heading + mapHeading + 180 + 90;
            // 设置图标旋转角度
            locationIcon.setRotation(targetRotation);
        }
    }

    /** Adds a drone position (map frame) to the flight track; the track keeps the latest points. */
    public void addTrackPoint(Geoposition position) {
        // The point is added before the line exists, so the first call already draws a one-point
        // path.
        trackPoints.add(position);
        if (trackLine == null) {
            trackLine = new MapPolyline();
            trackLine.setStrokeColor(0xFF00C853);
            trackLine.setStrokeWidth(4);
            elementLayer.getElements().add(trackLine);
        }
        // The path is rebuilt from the full list on every call, with altitudes read relative to
        // terrain.
        trackLine.setPath(new Geopath(trackPoints.getItems(), AltitudeReferenceSystem.TERRAIN));
    }
}
