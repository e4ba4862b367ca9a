/*
 * Connects an AMap map to the AMap location client and draws markers and a flight track on it.
 * setUpMap registers this as location source and touch listener; the map then calls activate,
 * which builds and starts a high-accuracy client polling every 2000 ms, and deactivate, which
 * stops and destroys it. Each successful fix updates the static currentLocation and the phone
 * marker, while touches and pause switch off autoFollow. Callers also place and rotate the
 * handpiece and home markers and extend the track polyline.
 */
package galbevan;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.briritor.app.x8p.R;

import java.util.ArrayList;
import java.util.List;

import app.core2.SyncTimestamp;
import app.image.BoundedList;
import app.util2.AppLog;

/**
 * 功能：地图定位监听处理类，包括初始化定位系统和绘制马克位处理
 */

public class MapLocationManager implements LocationSource, AMapLocationListener,AMap.OnMapTouchListener {
    /**
     * Static, so shared across instances; null until the first fix whose error code is 0.
     */
    public static LatLng currentLocation;
    private Context context;
    private AMap map;

    /**
     * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while it is null.
     */
    private LocationSource.OnLocationChangedListener locationListener;
    private AMapLocationClient locationClient;                                       //定位监听类。
    /**
     * Source of the points for trackLine; the polyline is rebuilt from its toList on each added
     * point.
     */
    private BoundedList<LatLng> trackPoints;
    private Marker handpieceMarker;                                                  //手柄姿态飞机marker
    private Marker myLocationMarker;                                                  //手机定位marker
    private Marker homeMarker;                                                       //飞机解锁位置marker
    /**
     * True after construction and resume, false after onTouch or pause; while true,
     * onLocationChanged leaves an existing phone marker where it is.
     */
    private boolean autoFollow = true;  // 是否跟随地图


    private List<LatLng> pointList = new ArrayList<>();
    private Polyline pathLine;                                                   //追踪线
    private Polyline trackLine;                                                   //追踪线
    /**
     * Consulted only when the phone marker is first created.
     */
    private boolean centerOnFirstFix = true;
    private float accuracy;

    private MarkerResetCallback cameraCallback = new MarkerResetCallback();


    /**
     * Whether a camera animation finishes or is cancelled, it places the phone marker at target,
     * provided both are set.
     */
    class MarkerResetCallback implements AMap.CancelableCallback {
        LatLng target;
        @Override
        public void onFinish() {
            if(myLocationMarker != null && target != null)
                myLocationMarker.setPosition(target);
        }

        @Override
        public void onCancel() {
            if(myLocationMarker != null && target != null)
                myLocationMarker.setPosition(target);
        }
    }

    /**
     * Skips setPosition when the marker is already at the location; does nothing before the phone
     * marker exists.
     */
    private void updateLocationMarker(LatLng location) {
        if(myLocationMarker !=null){
            LatLng target = myLocationMarker.getPosition();
            if(target == null || !target.equals(location)){
                myLocationMarker.setPosition(location);
            }
        }
    }

    /**
     * Does not start locating; setUpMap must be called so that the map calls activate.
     */
    public MapLocationManager(Context context, AMap map) {
        trackPoints = new BoundedList<LatLng>();
        this.context = context;
        this.map = map;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is replaced even when a client already exists, so a repeat activate only
        // swaps the listener.
        locationListener = listener;
        if (locationClient != null) {
            return;
        }
        Log.i("maptrace","activate");
        // If the client constructor throws, locationClient stays null and the next activate
        // retries; a failure after assignment leaves the field set, so later calls return early.
        try {
            //初始化定位
            locationClient = new AMapLocationClient(context);
            //初始化定位参数
            AMapLocationClientOption option = new AMapLocationClientOption();
            //设置定位回调监听
            locationClient.setLocationListener(this);

            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            option.setInterval(2000);
            //设置定位参数
            locationClient.setLocationOption(option);

            //开始定位
            locationClient.startLocation();

        } catch (Exception e) {
            AppLog.error("GaoDeMapLocation", "mlocationClient create failed", e);
        }
    }

    /**
     * Shares handpieceMarker with showHandpieceMarker: only the first call sets the icon, later
     * calls only move the marker, so their resId is ignored.
     */
    public void showMarkerAtResource(double lat,double lng,int resId ){
        LatLng position = new LatLng(lat, lng);
        if (handpieceMarker == null) {
            handpieceMarker = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(resId)).anchor(0.5f, 0.5f));
        }else {
            handpieceMarker.setPosition(position);
        }
    }
    /**
     * The icon is rendered from an ImageView; an existing handpiece marker is just moved.
     */
    public void showHandpieceMarker(LatLng position) {
        if (handpieceMarker == null) {
            ImageView localizationImg = new ImageView(context);
            localizationImg.setImageResource(R.drawable.icon_fly_handpiece_location);
            handpieceMarker = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromView(localizationImg)).anchor(0.5f, 0.5f));
        }else {
            handpieceMarker.setPosition(position);
        }
    }

    public void ignoreCoordinates(double latitude, double longitude) {
    }


    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        Log.i("maptrace","deactivate");
        // The listener is cleared first, so fixes that arrive while stopping are ignored.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        // Nulled so the next activate builds a fresh client.
        locationClient = null;
    }

    /**
     * Anchor (0.5, 1.0) puts the bottom center of the icon on the position; only the first call
     * moves the camera, at zoom 17.
     */
    public void showHomeMarker(LatLng position) {
        if (homeMarker == null) {
            ImageView localizationImg = new ImageView(context);
            localizationImg.setImageResource(R.drawable.home_point);
            homeMarker = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromView(localizationImg)).anchor(0.5f, 1.0f));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
        }else {
            homeMarker.setPosition(position);
        }
    }

    /**
     * 定位成功后回调函数
     * @param amapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Recorded for every callback, including failed fixes and callbacks arriving with no
        // listener.
        SyncTimestamp.getInstance().setTimestamp(amapLocation.getTime());
        if(locationListener != null) {
            if (amapLocation.getErrorCode() == 0) {

                double latitude = amapLocation.getLatitude();
                double longitude = amapLocation.getLongitude();
                currentLocation = new LatLng(latitude, longitude);
                accuracy = amapLocation.getAccuracy();

                // The first good fix creates the marker and, if centerOnFirstFix is set, centers
                // the camera on it at zoom 17.
                if(myLocationMarker == null ){
                    //手機定位图标
                    myLocationMarker = map.addMarker(new MarkerOptions().position(currentLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_map)).anchor(0.5f, 0.5f));
                    if (centerOnFirstFix) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17));
                    }
                }else {
                    // Later fixes move the marker only once autoFollow has been turned off by a
                    // touch or by pause.
                    if(!autoFollow){
                        updateLocationMarker(currentLocation);
                    }
                }

            } else {
                // Failures are only logged; currentLocation, accuracy and the marker keep their
                // last good values.
                int code = amapLocation.getErrorCode();
                String error = amapLocation.getErrorInfo();
                //定位失败：原因
                Log.e("maptrace", "location failed, code: " + code + ", info: " + error);
            }
        }
    }


    public void setCenterOnFirstFix(boolean centerOnFirstFix) {
        this.centerOnFirstFix = centerOnFirstFix;
    }

    @Override
    public void onTouch(MotionEvent arg0){

        Log.i("amap","onTouch 关闭地图和小蓝点一起移动的模式");
        // Any touch turns autoFollow off until resume is called.
        autoFollow = false;
        Log.i("maptrace","onTouch");
    }

    public float getAccuracy() {
        return accuracy;
    }

    public LatLng getHandpiecePosition() {
        if (handpieceMarker != null) {
            return handpieceMarker.getPosition();
        }
        return null;
    }

    /**
     * Returns {latitude, longitude}, or null when no handpiece marker exists.
     */
    public double[] getHandpieceCoordinates() {
        if (handpieceMarker != null) {
            LatLng currentPosition = handpieceMarker.getPosition();
            return new double[]{currentPosition.latitude, currentPosition.longitude};
        }
        return null;
    }

    public LatLng getHomePosition() {
        if (homeMarker != null) {
            return homeMarker.getPosition();
        }
        return null;
    }

    public LatLng getLocationPosition() {
        if (myLocationMarker != null) {
            return myLocationMarker.getPosition();
        }
        return null;
    }

    public void moveCameraToHandpiece() {
        LatLng handpiecePosition = getHandpiecePosition();
        if (handpiecePosition == null) {
            return;
        }
        // Keeps the current zoom, unlike moveToLocationMarker, which always uses 17.
        float zoom = map.getCameraPosition().zoom;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(handpiecePosition, zoom));
    }

    public void moveToLocationMarker() {
        if (myLocationMarker!=null) {

            LatLng handpiecePosition = myLocationMarker.getPosition();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(handpiecePosition, 17));
        }
    }

    public void clearTrack() {
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }

        // Emptying the list means the next addTrackPoint starts a new polyline from that point
        // alone.
        if (trackPoints != null && trackPoints.size() > 0) {
            trackPoints.clear();
        }
    }

    /**
     * The phone marker is kept; handpiece, home, pathLine and the track are removed.
     */
    public void clearMarkers() {
        if (handpieceMarker != null) {
            handpieceMarker.remove();
            handpieceMarker = null;
        }

        if (homeMarker != null) {
            homeMarker.remove();
            homeMarker = null;
        }

        if (pathLine != null) {
            pathLine.remove();
            pathLine = null;
        }
        clearTrack();
    }

    /**
     * Releases the client but leaves the field set, so a later activate returns early instead of
     * creating one.
     */
    public void  destroy(){
        if(locationClient != null ){
            locationClient.onDestroy();
        }
        Log.i("maptrace","onDestroy");
    }

    public void  pause(){

        // Locating stops here; resume only restores autoFollow, and locating restarts only when
        // activate runs again.
        deactivate();
        autoFollow = false;
        Log.i("maptrace","onPause");
    }

    public void resume(){

        autoFollow = true;
        Log.i("maptrace","onResume");
    }

    /**
     * Must only be called once the handpiece marker exists. Angle is map bearing minus degree,
     * e.g. bearing 30 and degree 90 give -60.
     */
    public void rotateHandpieceMarker(float degree) {
        float rotateAngle = map.getCameraPosition().bearing;            //地图的旋转角度
        float rotate = rotateAngle - degree;
        handpieceMarker.setRotateAngle(rotate);
    }

    public void rotateLocationMarker(float degree) {
        if(myLocationMarker == null){
            return;
        }
        float rotateAngle = map.getCameraPosition().bearing;            //地图的旋转角度
        // Example: bearing 300 and degree 100 sum to 400, giving 300-100-90 = 110; bearing 30 and
        // degree 90 sum to 120, giving 30-90+270 = 210.
        if(rotateAngle+degree>360){
            float rotate = rotateAngle - degree - 180 + 90;
            myLocationMarker.setRotateAngle(rotate);
        }else {
            float rotate = rotateAngle - degree + 180 + 90;
            myLocationMarker.setRotateAngle(rotate);
        }

    }
    public void setUpMap() {
        // The location source is set before my-location is enabled, so enabling it makes the map
        // call activate on this object.
        map.setLocationSource(this);// 设置定位监听器
        map.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点
        map.setOnMapTouchListener(this); //添加地图的监听事件
        Log.i("maptrace","setUpMap");
    }

    /** Extends the flown path (trackLine) by one point; only the last points the list holds are drawn. */
    public void addTrackPoint(LatLng pos) {
        // The first point creates the polyline with a fixed ARGB color and width 6; later points
        // replace its whole point list.
        trackPoints.add(pos);
        if (trackLine == null) {
            trackLine = map.addPolyline(new com.amap.api.maps.model.PolylineOptions()
                    .addAll(trackPoints.toList()).color(0xFFF5A623).width(6f));
        } else {
            trackLine.setPoints(trackPoints.toList());
        }
    }
}
