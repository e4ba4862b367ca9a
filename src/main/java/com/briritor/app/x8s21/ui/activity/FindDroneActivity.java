/*
 * Helps find a drone on a map, using a Gaode or Google map manager chosen from a stored flag or
 * the kernel config. Once the map has loaded, it draws the known positions and registers for
 * connection and home-point updates from CameraStateHolder. While connected, the drone marker
 * follows the reported position and a chirp toggle is enabled. While disconnected, it shows the
 * last drone and home coordinates stored in SPStoreManager as "lat,lng" strings. A navigation
 * button passes the drone position to an installed Gaode or Baidu app.
 */
package com.briritor.app.x8s21.ui.activity;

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

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.map.GaodeMapManager;
import com.briritor.app.x8s21.map.GoogleMapManager;
import com.briritor.app.x8s21.map.manager.MapManager;
import com.briritor.common.services.UsbHostService;
import com.briritor.common.widget.ListSelectDialog;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.command.DroneCommandManager;
import com.briritor.x8sdk.entity.ConectState;
import com.briritor.x8sdk.entity.FLatLng;
import com.briritor.x8sdk.listener.IConnectListener;
import com.briritor.x8sdk.listener.IHomeInfoListener;
import com.briritor.x8sdk.manager.CameraStateHolder;
import com.briritor.x8sdk.packet.ChirpStateAck;
import com.briritor.x8sdk.packet.DroneStateInfo;
import com.briritor.x8sdk.packet.HomeInfo;

import java.util.ArrayList;
import java.util.List;

public class FindDroneActivity extends BaseActivity implements IConnectListener, IHomeInfoListener {

    /**
     * Holds the last known connection state. refreshConnectionState runs only when a callback
     * reports a different value.
     */
    private boolean connected = false;
    /**
     * True until the first position after a connect, so the camera centres on the drone once per
     * connection and not on every update.
     */
    private boolean followDrone = true;
    private MapManager mapPresenter;

    /**
     * The drone position used for markers and navigation. It comes from live flight state when
     * connected, or from the stored lost coordinate when not.
     */
    private double droneLat;
    private double droneLng;
    /**
     * The last home "lat,lng" string saved by this activity. It starts null, so the first home
     * update is always saved.
     */
    private String homeCoordinate;
    private TextView lostCoordinateText;

    private Button chirpButton;
    /**
     * Mirrors the drone's chirp state. It is read back on connect and flipped only after a
     * successful toggle command.
     */
    private boolean chirping;

    /**
     * Offers one entry per supported navigation app that is installed. The title string ids also
     * serve as the values the click listener compares.
     */
    private void showMapNavigatorDialog() {
        List<Integer> titles = new ArrayList<>();
        boolean top = com.briritor.kernel.utils.AppUtils.isAppInstalled(this,
                "com.autonavi.minimap");
        if (top) {
            titles.add(R.string.x8_general_map_gaode);
        }
        boolean baidu = com.briritor.kernel.utils.AppUtils.isAppInstalled(this,
                "com.baidu.BaiduMap");
        if (baidu) {
            titles.add(R.string.x8_baidu_map);
        }
        // With neither app installed, a toast is shown and no dialog opens.
        if (titles.size() == 0) {
            X8ToastUtil.showToast(this, R.string.x8_not_install_maps, 0);
            return;
        }
        ListSelectDialog dialog = new ListSelectDialog(this, titles);
        // The branch is chosen by comparing the value passed to the listener with each title
        // resource id.
        dialog.setOnItemClickListener(begin -> {
            if (begin == R.string.x8_general_map_gaode) {
                openGaodeMap(droneLat, droneLng);
            } else if (begin == R.string.x8_baidu_map) {
                openBaiduMap(droneLat, droneLng);
            } else if (begin == R.string.x8_general_map_google) {
                openGoogleMaps(droneLat, droneLng);
            }
        });
        dialog.show();
    }

    private void openGaodeMap(double lat, double lon) {
        // The drone position is converted with toGcj02 before it is put into the Gaode URL.
        FLatLng fLatLng = com.briritor.x8sdk.utils.CoordinateConverter.toGcj02(lat, lon);
        double latitude = fLatLng.latitude;
        double longitude = fLatLng.longitude;
        String url = "androidamap://route/plan?sourceApplication="
                + getPackageName()
                + "&dlat="
                + latitude
                + "&dlon="
                + longitude
                + "&dev=0&t=2";
        Intent navIntent = new Intent(Intent.ACTION_VIEW);
        navIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limiting the intent to the Gaode package means an uninstalled app ends in
        // ActivityNotFoundException, which the catch below turns into a toast.
        navIntent.setPackage("com.autonavi.minimap");
        navIntent.setData(Uri.parse(url));
        try {
            startActivity(navIntent);
        } catch (ActivityNotFoundException e) {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, 0);
        }
    }

    private void openBaiduMap(double lat, double lon) {
        final StringBuffer stringBuffer = new StringBuffer(
                "baidumap://map/direction");
        // The raw drone coordinates go in as lat,lon with coord_type gcj02 and walking mode, for
        // example destination=22.5,113.9.
        stringBuffer.append("?destination=").append(lat);
        stringBuffer.append(",").append(lon);
        stringBuffer.append("&coord_type=").append("gcj02");
        stringBuffer.append("&mode=").append("walking");
        stringBuffer.append("&src=").append(getPackageName());
        Intent intent = new Intent();
        intent.setData(Uri.parse(stringBuffer.toString()));
        try {
            startActivity(intent);// 启动调用
        } catch (Exception e) {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, 0);
        }
    }

    private void openGoogleMaps(double lat, double lon) {
        // Builds a Google Maps walking-directions URL, for example destination=22.5,113.9, and
        // limits the intent to the Maps app package.
        Uri mapUri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + lat + "," + lon + "&travelmode=walking");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        try {
            startActivity(mapIntent);
        } catch (Exception e) {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, 0);
        }
    }

    /**
     * Refuses with a toast while disconnected or while the flight state reports flying. Otherwise
     * it asks the drone for the opposite of the current state. On failure the flag and button text
     * stay as they were.
     */
    private void toggleChirp() {
        if (!connected) {
            X8ToastUtil.showToast(this, R.string.x8_disconnect_cannot_chirp, 0);
            return;
        }
        if (CameraStateHolder.getInstance().getFlightState().isFlying()) {
            X8ToastUtil.showToast(this, R.string.x8_flying_cannot_chirp, 0);
            return;
        }
        DroneCommandManager.getInstance().setChirp(!chirping, (baseResult, baseDronePacket) -> {
            if (baseResult.success) {
                chirping = !chirping;
                chirpButton.setText(chirping ? R.string.x8_stop_chirp : R.string.x8_start_chirp);
            }
        });
    }

    /**
     * The chirp button's activated state tracks the connection. On connect, the current chirp
     * state is queried, and a state value of 1 counts as chirping.
     */
    private void refreshConnectionState() {
        if (connected) {
            chirpButton.setActivated(true);
            DroneCommandManager.getInstance().getChirpState((baseResult, baseDronePacket) -> {
                if (baseResult.success) {
                    ChirpStateAck chirpState = (ChirpStateAck) baseDronePacket;
                    chirping = chirpState.getState() == 1;
                    chirpButton.setText(chirping ? R.string.x8_stop_chirp : R.string.x8_start_chirp);
                }
            });
        } else {
            chirpButton.setActivated(false);
            // A stored "22.5,113.9" splits into two parts, which set droneLat to 22.5 and droneLng
            // to 113.9. Any other part count keeps the previous position, though the marker and
            // camera are still moved to it.
            String dlc = SPStoreManager.getInstance().getString("x8s21_drone_lost_coordinate", "");
            if (!TextUtils.isEmpty(dlc)) {
                String[] coordinates = dlc.split(",");
                if (coordinates.length == 2) {
                    droneLat = Double.parseDouble(coordinates[0]);
                    droneLng = Double.parseDouble(coordinates[1]);
                }
                mapPresenter.setDroneMarker(droneLat, droneLng, R.drawable.x8_ic_drone_lost);
                mapPresenter.moveCamera(droneLat, droneLng);
            }
            // This runs even when nothing is stored, so the lost label then shows with an empty
            // coordinate.
            updateLostText(true, dlc);
            String hlc = SPStoreManager.getInstance().getString("x8s21_home_lost_coordinate", "");
            // An empty stored string splits into a single element, so no home marker is set.
            String[] coordinates = hlc.split(",");
            if (coordinates.length == 2) {
                double homeLat = Double.parseDouble(coordinates[0]);
                double homeLng = Double.parseDouble(coordinates[1]);
                mapPresenter.setHomeMarker(homeLat, homeLng);
            }
        }
    }

    @Override
    protected boolean isKeepScreenOn() {
        return true;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, FindDroneActivity.class));
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x8s21_activity_find_drone;
    }

    @Override
    public void initData() {
        // The stored "fimi.gaode.map" flag or the kernel config selects Gaode; otherwise Google is
        // used.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", false) || com.briritor.kernel.KernelConfig.useGaodeMap()) {
            mapPresenter = new GaodeMapManager(this);
        } else {
            mapPresenter = new GoogleMapManager(this);
        }
        mapPresenter.setMyLocationEnabled(false);
        // Markers and listeners are set up only after the map reports loaded, so connection and
        // home callbacks never reach a map that is not ready.
        mapPresenter.setOnMapLoadedListener(() -> {
            refreshConnectionState();
            CameraStateHolder.getInstance().addListener((IConnectListener) this);
            CameraStateHolder.getInstance().addListener((IHomeInfoListener) this);
        });
        // The order here is onCreate on the manager, then attaching its view to the frame, then
        // initMap.
        mapPresenter.onCreate(savedInstanceState);
        FrameLayout mgv = findViewById(R.id.frame_layout_map);
        mgv.addView(mapPresenter.getMapView());
        mapPresenter.initMap();
    }

    @Override
    public void initView() {
        lostCoordinateText = findViewById(R.id.tv_lost_coordinate);
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        Button mapNavButton = findViewById(R.id.btn_map_navigator);
        mapNavButton.setActivated(true);
        mapNavButton.setOnClickListener(view -> showMapNavigatorDialog());
        chirpButton = findViewById(R.id.btn_chirp);
        chirpButton.setOnClickListener(view -> toggleChirp());
        // The location and map-layer buttons stay selected while their popup is open. Each popup's
        // dismiss listener clears the selection.
        findViewById(R.id.location_button).setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            showLocationPopup(v);
        });
        findViewById(R.id.map_layer_button).setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            showMapLayerPopup(v);
        });
        findViewById(R.id.compass_button).setOnClickListener(v->{
            mapPresenter.resetBearing();
        });
    }

    /**
     * Each of the three entries sets map type 1, 2 or 4 on the manager and also stores it in
     * MapConfig, then closes the popup.
     */
    private void showMapLayerPopup(View v) {
        View view = View.inflate(this, R.layout.x8s21_popup_window_maplayer, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.x8_transparent_bg));
        view.findViewById(R.id.ordinary_map).setOnClickListener(view1 -> {
            mapPresenter.setMapType(1);
            com.briritor.x8sdk.config.MapConfig.getInstance().setMapType(1);
            popupWindow.dismiss();
        });
        view.findViewById(R.id.satellite_map).setOnClickListener(view1 -> {
            mapPresenter.setMapType(2);
            com.briritor.x8sdk.config.MapConfig.getInstance().setMapType(2);
            popupWindow.dismiss();
        });
        view.findViewById(R.id.complex_map).setOnClickListener(view1 -> {
            mapPresenter.setMapType(4);
            com.briritor.x8sdk.config.MapConfig.getInstance().setMapType(4);
            popupWindow.dismiss();
        });
        popupWindow.setOnDismissListener(() -> {
            LogUtil.d("FindDroneActivity", "popupWindow onDismiss");
            v.setSelected(false);
        });

        // The popup is shown while not focusable, the immersive full-screen flags are set on its
        // content, and only then is it made focusable and updated. This lets it take focus without
        // the system bars reappearing.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        popupWindow.setFocusable(false);
        popupWindow.showAsDropDown(v);
        View contentView = popupWindow.getContentView();
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    /**
     * Offers centring the map on the drone, the phone or the home point. It uses the same
     * show-then-focus sequence as the map-layer popup.
     */
    private void showLocationPopup(View v) {
        View view = View.inflate(this, R.layout.x8s21_popup_window_location, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.drone_location).setOnClickListener(view1 -> {
            mapPresenter.showDroneLocation();
            popupWindow.dismiss();
        });
        view.findViewById(R.id.phone_location).setOnClickListener(view1 -> {
            mapPresenter.showPhoneLocation();
            popupWindow.dismiss();
        });
        view.findViewById(R.id.return_location).setOnClickListener(view1 -> {
            mapPresenter.showHomeLocation();
            popupWindow.dismiss();
        });
        popupWindow.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.x8_transparent_bg));
        popupWindow.setOnDismissListener(() -> {
            LogUtil.d("FindDroneActivity", "popupWindow onDismiss");
            v.setSelected(false);
        });

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        popupWindow.setFocusable(false);
        popupWindow.showAsDropDown(v);
        View contentView = popupWindow.getContentView();
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    /**
     * True prefixes the lost-location label and false the live drone-location label. For example,
     * false with "22.5,113.9" gives the drone-location text followed by 22.5,113.9.
     */
    private void updateLostText(boolean locked, String lost) {
        String content = locked ? getString(R.string.x8_lost_location) + lost
                : getString(R.string.x8_drone_location) + lost;
        lostCoordinateText.setText(content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraStateHolder.getInstance().removeListener((IConnectListener) this);
        CameraStateHolder.getInstance().removeListener((IHomeInfoListener) this);
        mapPresenter.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The USB host service is started on every resume, but only on the rk3568_s device model.
        if ("rk3568_s".equals(Build.MODEL)) {
            UsbHostService.start(this);
        }
        mapPresenter.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mapPresenter.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapPresenter.onPause();
    }

    /**
     * When connected with flight state available, the position, label, marker and heading are
     * updated first. The connection flag and refresh are handled afterwards. A disconnect only
     * re-arms followDrone, so the next connect centres the camera again.
     */
    @Override
    public void onConnectStateChanged(ConectState stateBase) {
        boolean conn = stateBase.isConnectDrone();
        if (conn) {
            DroneStateInfo state = CameraStateHolder.getInstance().getFlightState().getDroneStateInfo();
            if (state != null) {
                droneLat = state.getLatitude();
                droneLng = state.getLongitude();
                updateLostText(false, droneLat + "," + droneLng);
                mapPresenter.setDroneMarker(droneLat, droneLng, R.drawable.x8_ic_drone_lost);
                mapPresenter.setDroneAngle(state.getHeading());
                if (followDrone) {
                    mapPresenter.moveCamera(droneLat, droneLng);
                }
                followDrone = false;
            }
        } else {
            followDrone = true;
        }
        // Repeated callbacks with the same state skip the refresh, which also avoids another chirp
        // state query.
        if (conn != connected) {
            connected = conn;
            refreshConnectionState();
        }

    }

    @Override
    public void onHomeInfoChanged(HomeInfo homeInfo) {
        if (mapPresenter.isMapLoaded()) {
            double lat = homeInfo.getHomeLatLng().latitude;
            double lng = homeInfo.getHomeLatLng().longitude;
            mapPresenter.setHomeMarker(lat, lng);
            String hlc = lat + "," + lng;
            if (!hlc.equals(homeCoordinate)) {
                homeCoordinate = hlc;
                SPStoreManager.getInstance().saveString("x8s21_home_lost_coordinate", hlc);
            }
        }
    }
}
