/*
 * Find-the-drone screen: it shows the drone's live or last saved position and the home point on a
 * map. It can also make the drone chirp and hand the position to an installed navigation app.
 * initData picks one of three map controllers. Once the map is ready, onMapReady draws the known
 * coordinates and registers for drone state and home updates. Each change of the connected flag
 * reruns refreshCoordinates, which either queries the chirp state or falls back to coordinates
 * stored in SPStoreManager. droneLat and droneLng feed the marker, the text and every navigation
 * intent.
 */
package com.briritor.app.x8p.ui.activity;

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

import com.briritor.app.x8p.R;
import com.briritor.common.services.UsbHostService;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.ConectState;

import java.util.ArrayList;

import app.util2.AppInfo;
import app.util2.AppLog;

import app.ack.AckChirpState;
import app.ack.FlightStatus;
import app.ack.HomeLocation;

import app.callback.CmdResult;

import app.listener2.ConnectionListener;
import app.listener2.NotifyListener;

import app.core2.DroneHub;
import app.control2.CommandSender;
import app.control.DeviceState;
import app.core.AppConfig;
import app.core.AppContextHolder;
import app.map.overlay.AbstractMapController;
import map.BasicMapController;
import map.ComplexMapController;
import map.MicrosoftMapView;
import app.dialog2.ChooseMapDialog;

import androidx.core.content.ContextCompat;

public class FindDroneActivity extends BaseActivity implements ConnectionListener, NotifyListener {

    private boolean connected = false;
    private Button chirpButton;
    private String homeCoordinate;
    private TextView lostCoordinateText;
    private double droneLat;
    private double droneLng;
    private boolean chirping;
    private AbstractMapController mapController;
    private boolean needHomeUpdate = true;

    /** The bundle the screen was created with; the map view is created from it in initData. */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bundle is stored before super.onCreate, so it is already in place if the base class
        // runs initData during that call.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts this screen from the given context with an explicit intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FindDroneActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        lostCoordinateText = findViewById(R.id.tv_lost_coordinate);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));
        Button mapButton = findViewById(R.id.btn_map_navigator);
        // The navigate button is activated from the start. The chirp button's activated state
        // instead follows the connection in refreshCoordinates.
        mapButton.setActivated(true);
        mapButton.setOnClickListener(v -> onMapNavClick(v));
        chirpButton = findViewById(R.id.btn_chirp);
        chirpButton.setOnClickListener(v -> onChirpClick(v));
        findViewById(R.id.location_button).setOnClickListener(v -> onLocationClick(v));
        findViewById(R.id.map_layer_button).setOnClickListener(v -> onMapLayerClick(v));
        findViewById(R.id.compass_button).setOnClickListener(v -> onCompassClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onMapNavClick(View v) {
        showMapChooser();
    }

    private void onChirpClick(View v) {
        toggleChirp();
    }

    private void onLocationClick(View v) {
        // Flips the button's selected state before opening the popup. The popup's dismiss listener
        // sets it back to unselected.
        boolean oldState = v.isSelected();
        v.setSelected(!oldState);
        showLocationPopup(v);
    }

    private void onMapLayerClick(View v) {
        boolean oldState = v.isSelected();
        v.setSelected(!oldState);
        showMapLayerPopup(v);
    }

    private void onCompassClick(View v) {
        mapController.resetBearing();
    }

    @Override
    public void onConnectionState(ConectState conectState) {
        // While the drone is connected and a flight status exists, the live position replaces
        // droneLat and droneLng and updates the text and the drone marker. The map is centered
        // only on the first such fix after start or after a disconnect. That works because
        // needHomeUpdate starts true, is set true again on disconnect, and is cleared once used.
        boolean drone = conectState.isConnectDrone();
        if (drone) {
            FlightStatus flight = DroneHub.getInstance().getAircraft().getFlightStatus();
            if (flight != null) {
                droneLat = flight.getLatitude();
                droneLng = flight.getLongitude();
                // The live fix uses the non-lost label. The text is the raw "lat,lng" pair, for
                // example 22.5,113.9.
                updateLostText(false, droneLat + "," + droneLng);
                mapController.zoomTo(droneLat, droneLng, R.drawable.x8_ic_drone_lost);
                mapController.setZoomLevel(flight.getHeading());
                if (needHomeUpdate) {
                    mapController.setCenter(droneLat, droneLng);
                }
                needHomeUpdate = false;
            }
        } else {
            needHomeUpdate = true;
        }
        // refreshCoordinates runs only when the connected flag actually changes, not on every
        // update. For example, the first connected update after start flips false to true and
        // triggers a single chirp-state query.
        if (drone != connected) {
            connected = drone;
            refreshCoordinates();
        }
    }

    /**
     * Builds the label as a string resource plus the coordinate. lost selects the last-known
     * prefix and otherwise the current-position prefix. An empty coordinate leaves only the
     * prefix.
     */
    private void updateLostText(boolean lost, String coordinate) {
        String text;
        if (lost) {
            text = getString(R.string.x8_lost_location) + coordinate;
        } else {
            text = getString(R.string.x8_drone_location) + coordinate;
        }
        lostCoordinateText.setText(text);
    }

    @Override
    public void onNotify(HomeLocation nativeHomeLocation) {
        // Home updates that arrive before the map is ready are dropped, not queued.
        if (!mapController.isMapReady()) {
            return;
        }
        double lat = nativeHomeLocation.getLatitude();
        double lng = nativeHomeLocation.getLongitude();
        // The home marker is moved on every update, even when the coordinate has not changed.
        mapController.setAnchor(lat, lng);

        // Stored as the same "lat,lng" text that refreshCoordinates splits on a comma, so the
        // format must stay two numbers joined by one comma.
        String coordinate = "" + lat + "," + lng;
        // Storage is written only when the text differs from the last value seen, so repeated
        // identical updates cause no writes. homeCoordinate starts null, so the first update is
        // always saved.
        if (!coordinate.equals(homeCoordinate)) {
            homeCoordinate = coordinate;
            SPStoreManager.getInstance().saveString("x8s21_home_lost_coordinate", coordinate);
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.x8s21_activity_find_drone;
    }

    @Override
    public void initData() {
        // Controller choice: the stored fimi.gaode.map flag or factory mode gives
        // ComplexMapController. Otherwise a columnCount of 5 gives MicrosoftMapView, and any other
        // value gives BasicMapController. All three are used only through AbstractMapController.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", false) || AppConfig.isFactoryMode()) {
            mapController = new ComplexMapController(this);
        } else {
            if (AppContextHolder.columnCount == 5) {
                mapController = new MicrosoftMapView(this);
            } else {
                mapController = new BasicMapController(this);
            }
        }
        // The controller is configured before its view is attached. Interaction is turned off, the
        // ready callback is set, and onCreate receives the bundle kept from the activity's
        // onCreate.
        mapController.setInteractive(false);
        mapController.setCallback(this::onMapReady);
        mapController.onCreate(savedInstanceState);
        FrameLayout mapHolder = findViewById(R.id.frame_layout_map);
        mapHolder.addView(mapController.getMapView());
        mapController.resetState();
    }

    /**
     * Listeners are added only after the map is ready, so connection and home updates, which draw
     * on the map, begin after this point. refreshCoordinates first draws whatever is already
     * known.
     */
    private void onMapReady() {
        refreshCoordinates();
        DroneHub.getInstance().addStateListener(this);
        DroneHub.getInstance().addRouteListener(this);
    }

    private void refreshCoordinates() {
        // When connected, the chirp button becomes active and the drone's actual chirp state is
        // fetched, so the label matches it.
        if (connected) {
            chirpButton.setActivated(true);
            CommandSender.getInstance().queryChirpState((result, object) -> onChirpStateChanged(result, object));
        } else {
            chirpButton.setActivated(false);
            // When disconnected, the last saved drone position is read as "lat,lng" and parsed
            // only if the split gives exactly two parts. Otherwise the marker and the center use
            // the previous droneLat and droneLng, which are 0.0 before any fix.
            String coordinate = SPStoreManager.getInstance().getString("x8s21_drone_lost_coordinate", "");
            if (!TextUtils.isEmpty(coordinate)) {
                String[] coordinates = coordinate.split(",");
                if (coordinates.length == 2) {
                    droneLat = Double.parseDouble(coordinates[0]);
                    droneLng = Double.parseDouble(coordinates[1]);
                }
                mapController.zoomTo(droneLat, droneLng, R.drawable.x8_ic_drone_lost);
                mapController.setCenter(droneLat, droneLng);
            }
            // Runs even when nothing was saved, in which case the text shows only the lost prefix.
            updateLostText(true, coordinate);
            String savedHomeCoordinate = SPStoreManager.getInstance().getString("x8s21_home_lost_coordinate", "");
            // An empty saved value splits into one empty part, so the length check skips the home
            // anchor when nothing was stored. A value such as "22.5,113.9" gives two parts and
            // sets the anchor.
            String[] coordinates = savedHomeCoordinate.split(",");
            if (coordinates.length == 2) {
                double homeLat = Double.parseDouble(coordinates[0]);
                double homeLng = Double.parseDouble(coordinates[1]);
                mapController.setAnchor(homeLat, homeLng);
            }
        }
    }

    private void showMapChooser() {
        // Holds string resource IDs, one for each navigation app found installed. The dialog
        // returns the same IDs as the user's choice.
        ArrayList<Integer> appNames = new ArrayList<>();
        if (AppInfo.isAppInstalled(FindDroneActivity.this, "com.autonavi.minimap")) {
            appNames.add(R.string.x8_general_map_gaode);
        }
        if (AppInfo.isAppInstalled(FindDroneActivity.this, "com.baidu.BaiduMap")) {
            appNames.add(R.string.x8_baidu_map);
        }
        if (AppInfo.isAppInstalled(FindDroneActivity.this, "com.google.android.apps.maps")) {
            appNames.add(R.string.x8_general_map_google);
        }
        // If none of the three apps is installed, a toast is shown and no dialog opens.
        if (appNames.size() == 0) {
            X8ToastUtil.showToast(this, R.string.x8_not_install_maps, Toast.LENGTH_SHORT);
            return;
        }
        ChooseMapDialog alertDialog = new ChooseMapDialog(this, appNames);
        alertDialog.setItemListener(id -> onMapChosen(id));
        alertDialog.show();
    }

    private void onMapChosen(long choice) {
        // The choice is compared with the resource IDs added in showMapChooser, and any other
        // value does nothing. Every app is sent to droneLat and droneLng, which hold the live or
        // last saved drone position.
        if (choice == R.string.x8_general_map_gaode) {
            navigateWithGaode(droneLat, droneLng);
        } else if (choice == R.string.x8_baidu_map) {
            navigateWithBaidu(droneLat, droneLng);
        } else if (choice == R.string.x8_general_map_google) {
            navigateWithGoogle(droneLat, droneLng);
        }
    }

    private void toggleChirp() {
        // Chirp is refused while disconnected or while the aircraft reports it is in flight, each
        // case with its own toast.
        if (!connected) {
            X8ToastUtil.showToast(this, R.string.x8_disconnect_cannot_chirp, Toast.LENGTH_SHORT);
            return;
        }
        if (DroneHub.getInstance().getAircraft().isInFlight()) {
            X8ToastUtil.showToast(this, R.string.x8_flying_cannot_chirp, Toast.LENGTH_SHORT);
            return;
        }
        // Requests the opposite of the local state. The local flag is not changed here;
        // onChirpResult changes it after the command succeeds.
        boolean newState = !chirping;
        CommandSender.getInstance().setChirp(newState, (result, object) -> onChirpResult(result, object));
    }

    private void onChirpResult(CmdResult result, Object object) {
        if (result.success) {
            // On success the local flag flips and the label follows it. On failure both stay as
            // they were.
            chirping = !chirping;
            chirpButton.setText(chirping ? R.string.x8_stop_chirp : R.string.x8_start_chirp);
        }
    }

    private void onChirpStateChanged(CmdResult result, Object object) {
        if (result.success) {
            // A reported state of 1 counts as chirping, and any other value as not chirping.
            chirping = ((AckChirpState) object).getChirpState() == 1;
            chirpButton.setText(chirping ? R.string.x8_stop_chirp : R.string.x8_start_chirp);
        }
    }

    private void navigateWithBaidu(double latitude, double longitude) {
        StringBuffer stringBuffer = new StringBuffer();
        // Builds a direction URI with the destination as "lat,lng", coordinate type gcj02, walking
        // mode and this app's package as source. For 22.5 and 113.9 the destination part reads
        // destination=22.5,113.9.
        stringBuffer.append("baidumap://map/direction").append("?destination=").append(latitude).append(",")
                .append(longitude).append("&coord_type=gcj02").append("&mode=walking").append("&src=").append(getPackageName());

        Intent intent = new Intent();
        intent.setData(Uri.parse(stringBuffer.toString()));
        // Any exception from starting the intent shows the not-installed toast.
        try {
            startActivity(intent);
        } catch (Exception e) {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, Toast.LENGTH_SHORT);
        }
    }

    private void navigateWithGaode(double latitude, double longitude) {
        String uri = "androidamap://route/plan?sourceApplication="
                + getPackageName() + "&dlat=" + latitude + "&dlon=" + longitude + "&dev=0&t=2";
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The intent is pinned to the Gaode package. Only ActivityNotFoundException is caught
        // here, unlike the Baidu and Google paths, which catch any exception.
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse(uri));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, Toast.LENGTH_SHORT);
        }
    }

    private void navigateWithGoogle(double latitude, double longitude) {
        // A web directions URL in walking mode. Setting the package sends it to the Google Maps
        // app instead of a browser.
        Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/dir/?api=1"
                + "&destination=" + latitude + "," + longitude + "&travelmode=walking");
        Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        intent.setPackage("com.google.android.apps.maps");
        try {
            startActivity(intent);
        } catch (Exception e) {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapController.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapController.onSaveInstanceState(outState);
    }

    /**
     * 弹出位置选择对话框
     */
    private void showLocationPopup(View anchor) {
        // The popup wraps its content and is created focusable. With the transparent background
        // set below, a touch outside it closes it.
        View popupView = View.inflate(this, R.layout.x8s21_popup_window_location, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View drone_location = popupView.findViewById(R.id.drone_location);
        drone_location.setOnClickListener(v -> onDroneLocationSelected(popupWindow, v));

        View phone_location = popupView.findViewById(R.id.phone_location);
        phone_location.setOnClickListener(v -> onPhoneLocationSelected(popupWindow, v));

        View return_location = popupView.findViewById(R.id.return_location);
        return_location.setOnClickListener(v -> onReturnLocationSelected(popupWindow, v));

        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.x8_transparent_bg));
        popupWindow.setOnDismissListener(() -> onLocationPopupDismissed(anchor));

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The window is shown while still non-focusable, and its content view gets the fullscreen
        // and immersive flags. Only then is focus turned on and applied through update, so the
        // window is not focusable at the moment it is added over the immersive screen.
        popupWindow.setFocusable(false);
        popupWindow.showAsDropDown(anchor);//此方法表示依附与想应的view并显示
        popupWindow.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    /**
     * Clears the selected state that the click handler set on the anchor, so the button looks
     * unselected however the popup closes.
     */
    private static void onLocationPopupDismissed(View anchor) {
        AppLog.info("FindDroneActivity", "popupWindow onDismiss");
        anchor.setSelected(false);
    }

    private void onDroneLocationSelected(PopupWindow popupWindow, View v) {
        // Each choice acts on the map and then dismisses the popup. Dismissing runs the dismiss
        // listener, which unselects the anchor.
        mapController.lockMap();
        popupWindow.dismiss();
    }

    private void onPhoneLocationSelected(PopupWindow popupWindow, View v) {
        mapController.locatePhone();
        popupWindow.dismiss();
    }

    private void onReturnLocationSelected(PopupWindow popupWindow, View v) {
        mapController.unlockMap();
        popupWindow.dismiss();
    }

    private void showMapLayerPopup(View anchor) {
        View popupView = View.inflate(this, R.layout.x8s21_popup_window_maplayer, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.x8_transparent_bg));
        View ordinary_map = popupView.findViewById(R.id.ordinary_map);
        ordinary_map.setOnClickListener(v -> selectOrdinaryMap(popupWindow, v));

        View satellite_map = popupView.findViewById(R.id.satellite_map);
        satellite_map.setOnClickListener(v -> selectSatelliteMap(popupWindow, v));

        View complex_map = popupView.findViewById(R.id.complex_map);
        complex_map.setOnClickListener(v -> selectComplexMap(popupWindow, v));

        popupWindow.setOnDismissListener(() -> onLayerPopupDismissed(anchor));

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        popupWindow.setFocusable(false);
        popupWindow.showAsDropDown(anchor);//此方法表示依附与想应的view并显示
        popupWindow.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    private static void onLayerPopupDismissed(View anchor) {
        AppLog.info("FindDroneActivity", "popupWindow onDismiss");
        anchor.setSelected(false);
    }

    private void selectOrdinaryMap(PopupWindow popupWindow, View v) {
        // The same mode value goes to the map controller and to DeviceState, so both hold the
        // chosen layer.
        mapController.setMode(1);
        DeviceState.getInstance().setMode(1);
        popupWindow.dismiss();
    }

    private void selectSatelliteMap(PopupWindow popupWindow, View v) {
        mapController.setMode(2);
        DeviceState.getInstance().setMode(2);
        popupWindow.dismiss();
    }

    private void selectComplexMap(PopupWindow popupWindow, View v) {
        mapController.setMode(4);
        DeviceState.getInstance().setMode(4);
        popupWindow.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners added in onMapReady are removed before the map controller is destroyed.
        DroneHub.getInstance().removeStateListener(this);
        DroneHub.getInstance().removeRouteListener(this);
        mapController.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String deviceModel = Build.MODEL;
        // Only on a device whose Build.MODEL is exactly rk3568_s is the USB host service started,
        // and it is started on every resume.
        if ("rk3568_s".equals(deviceModel)) {
            UsbHostService.startHost(this);
        }
        mapController.onResume();
    }
}
