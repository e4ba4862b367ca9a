/*
 * Screen for finding a lost aircraft. It shows the aircraft's live or last stored position and the
 * home point on a map, and offers walking navigation there in an installed map app. It also
 * toggles the aircraft's chirp. initData picks a map presenter. Each time the presenter reports a
 * map change, registerListeners draws the current state and subscribes this activity to DroneHub.
 * Connection reports then drive updateDroneState: when connected it queries the chirp state, and
 * when disconnected it restores the saved aircraft and home coordinates from shared preferences.
 * onNotify stores each new home position so it can be shown later while disconnected.
 */
package com.briritor.app.x8d.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.ack.AckChirpState;
import app.ack.FlightStatus;
import app.ack.HomeLocation;
import app.callback.CmdResult;
import app.control2.CommandSender;
import app.core.AppConfig;
import app.core.AppContextHolder;
import app.dialog2.ChooseMapDialog;
import app.core2.DroneHub;
import app.listener2.ConnectionListener;
import app.listener2.NotifyListener;
import app.map.overlay2.MapInteractionView;
import map.AmapPresenter;
import map.ChinaMapPresenter;
import map.OfflineMapPresenter;
import app.control.DeviceState;
import app.util2.AppInfo;
import app.util2.AppLog;

import com.briritor.app.x8d.R;
import com.briritor.common.services.UsbHostService;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.ConectState;

import java.util.ArrayList;
import java.util.List;

/**
 * 找飞机
 */
public class FindDroneActivity extends BaseActivity implements ConnectionListener, NotifyListener {

    /**
     * Assigned in initData. Every map call below goes through it, so those calls rely on initData
     * having run first.
     */
    private MapInteractionView mapPresenter;
    private TextView lostCoordinateText;
    private Button chirpButton;
    /**
     * 飞机和遥控器是否连接
     */
    private boolean connected = false;
    /**
     * 连接后是否需要移动地图到飞机位置
     */
    private boolean followDrone = true;
    /**
     * 是否正在鸣叫
     */
    private boolean chirping;
    /**
     * Last known aircraft position. It comes from flight status while connected, or from the
     * stored coordinate while disconnected, and is the navigation destination. Both fields stay 0
     * until one of those paths sets them.
     */
    private double droneLat;
    private double droneLng;
    /**
     * 最近一次保存的家的位置
     */
    private String homeCoordinate;

    /**
     * The state the screen was created with; initData hands it to the map presenter.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved before super.onCreate, so the value is already in place if the base class calls
        // initData during that call.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    public static void start(Context context) {
        // Starts the screen with no extras. All of its state is read from DroneHub and shared
        // preferences.
        context.startActivity(new Intent(context, FindDroneActivity.class));
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x8d_activity_find_drone;
    }

    @Override
    public void initView() {
        lostCoordinateText = findViewById(R.id.tv_lost_coordinate);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        Button navigatorBtn = findViewById(R.id.btn_map_navigator);
        // The navigate button is always shown activated, whether or not the aircraft is connected.
        navigatorBtn.setActivated(true);
        navigatorBtn.setOnClickListener(this::onNavigateClicked);
        chirpButton = findViewById(R.id.btn_chirp);
        chirpButton.setOnClickListener(this::onChirpClicked);
        findViewById(R.id.location_button).setOnClickListener(this::onLocationClicked);
        findViewById(R.id.map_layer_button).setOnClickListener(this::onMapLayerClicked);
        findViewById(R.id.compass_button).setOnClickListener(this::onCompassClicked);
    }

    @Override
    public void initData() {
        // Either the stored boolean flag or factory mode selects AmapPresenter. Otherwise a
        // columnCount of 5 selects ChinaMapPresenter, and any other value selects
        // OfflineMapPresenter.
        boolean offlineMap = SPStoreManager.getInstance().getBoolean("fimi.gaode.map",false);
        if(offlineMap || AppConfig.isFactoryMode()){
            mapPresenter = new AmapPresenter(this);
        }else {
        	if(AppContextHolder.columnCount == 5){
				mapPresenter = new ChinaMapPresenter(this);
			}else {
				mapPresenter = new OfflineMapPresenter(this);
			}
        }

        mapPresenter.setInteractive(false);
        // registerListeners runs on each map-change report rather than here. Each run draws the
        // state again and calls addStateListener and addRouteListener again.
        mapPresenter.setOnMapChangedListener(this::registerListeners);
        // The presenter gets the saved state before its view is taken and attached. onMapReady is
        // called only after that view is inside the frame layout.
        mapPresenter.onCreate(savedInstanceState);
        FrameLayout mapFrameLayout = (FrameLayout) findViewById(R.id.frame_layout_map);
        View mapView = mapPresenter.getView();
        mapFrameLayout.addView(mapView);
        mapPresenter.onMapReady();
    }

    private void showNavigationMapChooser()
    {
        // Holds string resource ids, one per installed map app, and onMapChosen later matches the
        // chosen id against them. For example, if only the Google Maps package is installed, the
        // dialog shows a single entry.
        List<Integer> mapItems = new ArrayList<>();
        if (AppInfo.isAppInstalled(this, "com.autonavi.minimap"))
        {
            mapItems.add(R.string.x8_general_map_gaode);
        }
        if (AppInfo.isAppInstalled(this, "com.baidu.BaiduMap"))
        {
            mapItems.add(R.string.x8_baidu_map);
        }
        if (AppInfo.isAppInstalled(this, "com.google.android.apps.maps"))
        {
            mapItems.add(R.string.x8_general_map_google);
        }
        // When none of the three packages is installed, only a toast is shown and no dialog opens.
        if (mapItems.size() == 0)
        {
            X8ToastUtil.showToast(this, R.string.x8_not_install_maps, Toast.LENGTH_SHORT);
            return;
        }

        ChooseMapDialog mapDialog = new ChooseMapDialog(this, mapItems);
        mapDialog.setItemListener(this::onMapChosen);
        mapDialog.show();
    }

    private void toggleChirp()
    {
        // While disconnected, a tap only shows a toast and no command is sent.
        if (!connected)
        {
            X8ToastUtil.showToast(this, R.string.x8_disconnect_cannot_chirp, Toast.LENGTH_SHORT);
        }
        else
        {
            // The command is sent only when the aircraft is connected and not flying.
            if (DroneHub.getInstance().getAircraft().isFlying())
            {
                X8ToastUtil.showToast(this, R.string.x8_flying_cannot_chirp, Toast.LENGTH_SHORT);
                return;
            }

            // Asks for the opposite of the local chirping flag. The flag flips only when
            // onChirpResult reports success, so a failed command leaves the button text unchanged.
            CommandSender.getInstance().setChirp(!chirping, this::onChirpResult);
        }
    }

    private void openBaiduMap(double lat, double lng)
    {
        // Builds a Baidu map route URI with the destination written as lat,lng in GCJ-02
        // coordinates and walking mode, and this package as src. For example, lat 22.5 and lng
        // 113.9 give destination=22.5,113.9.
        StringBuffer stringBuffer = new StringBuffer()
                .append("baidumap://map/direction") // 路线规划页面协议
                .append("?destination=").append(lat).append(",").append(lng)
                .append("&coord_type=gcj02")
                .append("&mode=walking")
                .append("&src=").append(getPackageName());

        // Only the data URI is set. If startActivity throws anything, the not-installed toast is
        // shown instead.
        Intent intent = new Intent();
        intent.setData(Uri.parse(stringBuffer.toString()));
        try
        {
            startActivity(intent);
        }
        catch (Exception e)
        {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, Toast.LENGTH_SHORT);
        }
    }

    private void openGaodeMap(double lat, double lng)
    {
        // The route-plan URI passes the aircraft position as dlat and dlon, with this package as
        // the source application. The dev and t parameters are sent as written.
        String uri = "androidamap://route"
                + "/plan"
                + "?sourceApplication=" + getPackageName()
                + "&dlat=" + lat
                + "&dlon=" + lng
                + "&dev=0&t=2";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits the intent to that one app, so if it is missing startActivity throws
        // ActivityNotFoundException, which is caught below.
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse(uri));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, Toast.LENGTH_SHORT);
        }
    }

    private void openGoogleMap(double lat, double lng)
    {
        // A Google Maps directions URL to lat,lng in walking mode. Pinning the Maps package means
        // a missing app throws, and that turns into the toast.
        Uri data = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + lat + "," + lng + "&travelmode=walking");
        Intent intent = new Intent(Intent.ACTION_VIEW, data);
        intent.setPackage("com.google.android.apps.maps");
        try
        {
            startActivity(intent);
        }
        catch (Exception e)
        {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Result of setChirp. The flag is flipped only on success, and the button then shows the stop
     * label while chirping or the start label otherwise.
     */
    private void onChirpResult(CmdResult result, Object jsonObject) {
        if(result.success)
        {
            chirping = !chirping;
            chirpButton.setText(chirping ? R.string.x8_stop_chirp : R.string.x8_start_chirp);
        }
    }

    /**
     * The dialog reports the string resource id that showNavigationMapChooser added. Every target
     * uses the current droneLat and droneLng, and any other id does nothing.
     */
    private void onMapChosen(long itemId) {
        if (itemId == R.string.x8_general_map_gaode)
        {
            openGaodeMap(droneLat, droneLng);
        }
        else if (itemId == R.string.x8_baidu_map)
        {
            openBaiduMap(droneLat, droneLng);
        }
        else if (itemId == R.string.x8_general_map_google)
        {
            openGoogleMap(droneLat, droneLng);
        }
    }

    private void registerListeners() {
        // Draws the state for the current connected flag before subscribing. Later listener
        // callbacks can then call updateDroneState again.
        updateDroneState();

        DroneHub.getInstance().addStateListener(this);
        DroneHub.getInstance().addRouteListener(this);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onNavigateClicked(View v) {
        showNavigationMapChooser();
    }

    private void onChirpClicked(View v) {
        toggleChirp();
    }

    private void onLocationClicked(View v) {
        // The button's selected look lasts while its popup is open; the popup's dismiss listener
        // clears it.
        v.setSelected(!v.isSelected());
        showLocationPopup(v);
    }

    private void onMapLayerClicked(View v) {
        v.setSelected(!v.isSelected());
        showMapLayerPopup(v);
    }

    private void onCompassClicked(View v) {
        mapPresenter.showCompass();
    }

    /**
     * Answer to queryChirpState. Unlike onChirpResult, it sets the flag from the aircraft's
     * reported state instead of flipping it, so the button matches the aircraft after
     * reconnecting. The payload is cast to AckChirpState.
     */
    private void onChirpStateChanged(CmdResult result, Object jsonObject) {
        if(result.success)
        {
            //解析结果
            AckChirpState state = (AckChirpState) jsonObject;
            // A state of 1 counts as chirping; any other value counts as not chirping.
            chirping = state.getChirpState() == 1;
            //正在鸣叫显示停止鸣叫，没有在鸣叫显示开始鸣叫
            chirpButton.setText(chirping ? R.string.x8_stop_chirp : R.string.x8_start_chirp);
        }
    }

    private void showLocationPopup(View v) {
        View popView = View.inflate(this, R.layout.x8d_popup_window_location,null);
        // Each click inflates and builds a new popup. Each of its three items moves the map and
        // then dismisses it.
        PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popView.findViewById(R.id.drone_location).setOnClickListener(view -> onDroneLocationClicked(popupWindow, view));
        popView.findViewById(R.id.phone_location).setOnClickListener(view -> onPhoneLocationClicked(popupWindow, view));
        popView.findViewById(R.id.return_location).setOnClickListener(view -> onReturnLocationClicked(popupWindow, view));
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.x8_transparent_bg));
        popupWindow.setOnDismissListener(() -> onLocationPopupDismissed(v));

        // initialize the pop up window and make menu dismissed if touching outside menu
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The popup is shown while unfocusable and the immersive flags are set on its content
        // first. Only after that is it made focusable.
        popupWindow.setFocusable(false);
        popupWindow.showAsDropDown(v);
        // 设置隐藏虚拟键
        popupWindow.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        popupWindow.setFocusable(true);
        // On a popup that is already showing, the focusable change takes effect only once update
        // is called.
        popupWindow.update();
    }

    /**
     * Static, and receives the anchor button so it can clear the selection that onLocationClicked
     * set.
     */
    private static void onLocationPopupDismissed(View view)
    {
        AppLog.info("FindDroneActivity", "popupWindow onDismiss");
        view.setSelected(false);
    }

    private void onDroneLocationClicked(PopupWindow popupWindow, View view)
    {
        // The camera moves before the popup is dismissed, and the dismiss then clears the anchor's
        // selected state.
        mapPresenter.moveToDrone();
        popupWindow.dismiss();
    }

    private void onPhoneLocationClicked(PopupWindow popupWindow, View view)
    {
        mapPresenter.moveToPhone();
        popupWindow.dismiss();
    }

    private void onReturnLocationClicked(PopupWindow popupWindow, View view) {
        mapPresenter.moveToHome();
        popupWindow.dismiss();
    }


    /**
     * Same structure and focus order as showLocationPopup, but the three items change the map
     * layer.
     */
    private void showMapLayerPopup(View v) {
        View popView = View.inflate(this, R.layout.x8d_popup_window_maplayer,null);
        PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.x8_transparent_bg));
        popView.findViewById(R.id.ordinary_map).setOnClickListener(view -> onOrdinaryMapSelected(popupWindow, view));
        popView.findViewById(R.id.satellite_map).setOnClickListener(view -> onSatelliteMapSelected(popupWindow, view));
        popView.findViewById(R.id.complex_map).setOnClickListener(view -> onComplexMapSelected(popupWindow, view));
        popupWindow.setOnDismissListener(() -> onMapLayerPopupDismissed(v));
        // initialize the pop up window and make menu dismissed if touching outside menu
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        popupWindow.setFocusable(false);
        popupWindow.showAsDropDown(v);
        // 设置隐藏虚拟键
        popupWindow.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    private static void onMapLayerPopupDismissed(View view)
    {
        AppLog.info("FindDroneActivity", "popupWindow onDismiss");
        view.setSelected(false);
    }


    private void onOrdinaryMapSelected(PopupWindow popupWindow, View view)
    {
        // Each layer item passes the same number to the presenter and to DeviceState, so the
        // choice is also recorded outside this screen. Ordinary uses 1, satellite 2 and complex 4.
        mapPresenter.setMapType(1);
        DeviceState.getInstance().setMode(1);
        popupWindow.dismiss();
    }

    private void onSatelliteMapSelected(PopupWindow popupWindow, View view)
    {
        mapPresenter.setMapType(2);
        DeviceState.getInstance().setMode(2);
        popupWindow.dismiss();
    }

    private void onComplexMapSelected(PopupWindow popupWindow, View view)
    {
        mapPresenter.setMapType(4);
        DeviceState.getInstance().setMode(4);
        popupWindow.dismiss();
    }

    @Override
    public void onConnectionState(ConectState connectState) {
        // This local shadows the field. The field itself changes only at the end of the method,
        // and only when the value differs.
        boolean connected = connectState.isConnectDrone();
        //带你飞机连接时，获取当前位置
        if(connected)
        {
            FlightStatus flightStatus = DroneHub.getInstance().getAircraft().getFlightStatus();
            // With no flight status yet, nothing is drawn and followDrone keeps its value, so the
            // camera can still follow on a later report.
            if(flightStatus != null)
            {
                droneLat = flightStatus.getLatitude();
                droneLng = flightStatus.getLongitude();
                updateLostText(false, droneLat + "," + droneLng);
                mapPresenter.addDroneMarker(droneLat, droneLng, R.drawable.x8_ic_drone_lost);
                mapPresenter.setDroneHeading(flightStatus.getHeading());
                //需要第一次跟随移动地图到飞机位置
                if(followDrone)
                {
                    mapPresenter.moveCameraTo(droneLat, droneLng);
                }

                // followDrone is true at start and after every disconnect. That way the camera
                // jumps to the aircraft only on the first position after connecting, and later
                // reports move just the marker.
                followDrone = false;
            }
        }
        else
        {
            followDrone = true;
        }

        // updateDroneState runs only when the connection state changes. For example, two connected
        // reports in a row redraw the marker twice but query the chirp state once.
        if (connected != this.connected)
        {
            this.connected = connected;
            updateDroneState();
        }
    }

    /**
     * 更新飞机状态
     */
    private void updateDroneState() {
        //更新地图飞机标记
        //飞机连接
        if(connected) {
            //设置按钮的状态为激活状态
            chirpButton.setActivated(true);
            //读取鸣叫状态
            CommandSender.getInstance().queryChirpState(this::onChirpStateChanged);
        } else {
            // Disconnected branch. The stored lost coordinate is expected as "lat,lng"; for
            // example "22.5,113.9" sets droneLat to 22.5 and droneLng to 113.9.
            chirpButton.setActivated(false);
            String droneCoordinate = SPStoreManager.getInstance().getString("x8s21_drone_lost_coordinate", "");
            if(!TextUtils.isEmpty(droneCoordinate))
            {
                //字符串需要手动截取经纬度字符串
                String[] coordinates = droneCoordinate.split(",");
                // With any other number of parts, the previous droneLat and droneLng are kept, and
                // the marker and camera below still use them. A part that is not a number makes
                // parseDouble throw NumberFormatException.
                if(coordinates.length == 2)
                {
                    droneLat = Double.parseDouble(coordinates[0]);
                    droneLng = Double.parseDouble(coordinates[1]);
                }
                mapPresenter.addDroneMarker(droneLat, droneLng, R.drawable.x8_ic_drone_lost);
                mapPresenter.moveCameraTo(droneLat, droneLng);
            }
            //首先更新页面text状态
            updateLostText(true, droneCoordinate);
            //根据家的位置更新地图位置标记
            String[] homeCoor = SPStoreManager.getInstance().getString("x8s21_home_lost_coordinate", "").split(",");
            // An empty stored value splits into a single empty part, so no home marker is added. A
            // value such as "22.6,114.0" places the marker there.
            if(homeCoor.length == 2)
            {
                double homeLat = Double.parseDouble(homeCoor[0]);
                double homeLng =Double.parseDouble(homeCoor[1]);
                mapPresenter.addHomeMarker(homeLat, homeLng);
            }
        }
    }

    /**
     * 更新页面显示的丢失时飞机位置的 textview
     */
    private void updateLostText(boolean hasLost, String coordinateText)
    {
        //文字显示
        String droneCoordinate = hasLost ? getString(R.string.x8_lost_location) + coordinateText : getString(R.string.x8_drone_location) +coordinateText;
        // The lost-location label is used when hasLost is true, and the current-location label
        // otherwise. An empty coordinate leaves just the label.
        lostCoordinateText.setText(droneCoordinate);
    }

    /**
     * 飞机家的位置变化，刷新地图
     */
    @Override
    public void onNotify(HomeLocation homeLocation) {
        // Updates that arrive before the map is ready are dropped, so they are neither drawn nor
        // saved.
        if(mapPresenter.isMapReady())
        {
            double homeLat = homeLocation.getLatitude();
            double homeLng = homeLocation.getLongitude();
            mapPresenter.addHomeMarker(homeLat, homeLng);
            //保存 家的位置 到配置 ， 用来在地图没有连接的时候更新 UI
            String newLostCoordinate = homeLat + "," + homeLng;
            // Written only when the text differs from the last saved value, so repeated identical
            // reports write preferences once. homeCoordinate starts null, so the first report
            // after launch is always written.
            if(!newLostCoordinate.equals(homeCoordinate))
            {
                this.homeCoordinate = newLostCoordinate;
                SPStoreManager.getInstance().saveString("x8s21_home_lost_coordinate", newLostCoordinate);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消监听器
        DroneHub.getInstance().removeStateListener(this);
        // Removes both listeners that registerListeners added. The map presenter is released after
        // that.
        DroneHub.getInstance().removeRouteListener(this);
        //移除地图，释放资源
        mapPresenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapPresenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The USB host service is started only on the exact device model named here, and again on
        // every resume.
        if ("rk3568_s".equals(Build.MODEL))
        {
            UsbHostService.startHost(this);
        }

        mapPresenter.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its state into outState. On recreation, onCreate keeps that Bundle
        // and initData hands it back to the presenter.
        mapPresenter.onSaveInstanceState(outState);
    }
}
