/*
 * Drives the map side panel of X8sMainActivity. This covers the map option buttons with their
 * three pop-out containers (map layer, location, return point), the takeoff/landing and AI return
 * buttons, and the AI Fly entry button. The constructor binds every view, attaches the scale view
 * to the map, sets the first enabled states from the inherited GPS and connection flags, and
 * registers on EventBus, so onDestroy must be called to unregister. onClick routes AI Fly actions
 * through isMidaRoBlocked to MidaRoDialogs. Map options toggle containers through selectMapOption,
 * and map type buttons set the type on both the map view and DeviceState. updateMidaRoState and
 * onRelayChanged keep the buttons in step with aircraft state read from DroneHub.
 */
package app.midaro.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8p.map.view.google.FimiGMapScaleView;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.widget.TipsToast;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ack.AckCameraCurrentParameters;
import app.ack.AutoFcHeart;
import app.ack.CameraStateAdvAck;
import app.ack.FlightStatus;
import app.base.KeyValue;
import app.control.DeviceState;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.core2.SettingsState;
import app.map.ReturnHomeManager;
import app.map.overlay2.BaseMapView;
import app.ui.panel.BasePanel;
import app.ui.panel.DroneState;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import x8.display.StateHolder;

import org.greenrobot.eventbus.ThreadMode;

public class MapOptionsPanel extends BasePanel implements View.OnClickListener {

    /**
     * Set by updateMidaRoState (true only when the heartbeat's getCtrlType is 3) and passed to
     * showTakeoffDialog, where true selects the 1.2 takeoff height instead of 4.0.
     */
    private boolean isLanding;

    private View rootView8;
    private ImageButton midaRoButton;
    private View mapOptionContainer;      // visibility toggled as a unit
    private ImageButton compassButton;
    private ImageButton mapLayerButton;
    private ImageButton locationButton;
    private ImageButton returnButton;

    private ImageButton complexMapButton;
    private ImageButton ordinaryMapButton;
    private ImageButton satelliteMapButton;
    private ImageButton droneLocationButton;
    private ImageButton phoneLocationButton;
    private ImageButton returnLocationButton;
    private ImageButton droneReturnPointButton;
    private ImageButton phoneReturnPointButton;

    private LinearLayout mapLayerContainer;
    private LinearLayout locationContainer;
    private LinearLayout returnContainer;
    private ImageView mapLayerPoint;
    private ImageView locationPoint;
    private ImageView returnPoint;

    private LinearLayout takeoffLandingLayout;
    private FimiGMapScaleView scaleView;
    /**
     * Read only in the gyro branch of updateMidaRoState, where true hides the takeoff/landing
     * layout.
     */
    private boolean layoutHidden;
    private X8sMainActivity activity;
    private DroneState droneState;
    private ImageView takeOffLandButton;
    private ImageView aiReturnButton;
    /**
     * Kept in a field so that its own left button can dismiss it; the field is cleared to null
     * afterwards.
     */
    private DoubleButtonDialog panoramaDialog;
    private StateHolder midaRoState;

    /**
     * Owns the takeoff, landing and return-home dialogs. It receives the activity right after
     * construction, because every show method reads strings from it.
     */
    private MidaRoDialogs midaRoDialogs;

    public MapOptionsPanel(View rootView, X8sMainActivity activity,
                           DroneState droneState, StateHolder midaRoState) {
        super(rootView);
        // Kept so later toasts and dialogs can take their Context from the root view.
        this.rootView8= rootView;
        this.activity = activity;
        this.droneState = droneState;
        this.midaRoState = midaRoState;

        midaRoDialogs = new MidaRoDialogs();
        midaRoDialogs.setActivity(activity);

        midaRoButton = (ImageButton) rootView.findViewById(R.id.imb_ai_fly);
        mapOptionContainer = rootView.findViewById(R.id.map_option_container);

        compassButton = (ImageButton) rootView.findViewById(R.id.compass_button);
        mapLayerButton = (ImageButton) rootView.findViewById(R.id.maplayer_button);
        locationButton = (ImageButton) rootView.findViewById(R.id.location_button);
        returnButton = (ImageButton) rootView.findViewById(R.id.return_button);

        complexMapButton = (ImageButton) rootView.findViewById(R.id.comlpex_map);
        ordinaryMapButton = (ImageButton) rootView.findViewById(R.id.ordinary_map);
        satelliteMapButton = (ImageButton) rootView.findViewById(R.id.satellite_map);

        droneLocationButton = (ImageButton) rootView.findViewById(R.id.drone_location);
        phoneLocationButton = (ImageButton) rootView.findViewById(R.id.phone_location);

        returnLocationButton = (ImageButton) rootView.findViewById(R.id.return_location);

        droneReturnPointButton = (ImageButton) rootView.findViewById(R.id.drone_return_point);
        phoneReturnPointButton = (ImageButton) rootView.findViewById(R.id.phone_return_point);

        mapLayerContainer = (LinearLayout) rootView.findViewById(R.id.maplayer_container);
        locationContainer = (LinearLayout) rootView.findViewById(R.id.location_container);
        returnContainer = (LinearLayout) rootView.findViewById(R.id.return_container);

        mapLayerPoint = (ImageView) rootView.findViewById(R.id.maplayer_point);
        locationPoint = (ImageView) rootView.findViewById(R.id.location_point);
        returnPoint = (ImageView) rootView.findViewById(R.id.return_point);
        takeoffLandingLayout = (LinearLayout) rootView.findViewById(R.id.ll_takeoff_landing_midaro);

        scaleView = (FimiGMapScaleView) rootView.findViewById(R.id.googlemap_scale_view);
        // The map view can be null at this point, and then the scale view stays unattached.
        BaseMapView mapView = activity.getMapVideoController().getMapView();
        if (mapView != null) {
            mapView.attachScaleView(scaleView);
        }

        takeOffLandButton = (ImageView) rootView.findViewById(R.id.imb_x8_take_off_land);
        aiReturnButton = (ImageView) rootView.findViewById(R.id.imb_x8_ai_reture);

        // With a column count of 5, the phone return point and phone location buttons are hidden.
        // They still get click listeners in bindClickListeners.
        if (AppContextHolder.columnCount == 5) {
            phoneReturnPointButton.setVisibility(View.GONE);
            phoneLocationButton.setVisibility(View.GONE);
        }

        refreshState();
        // With GPS enabled, the buttons are set from a null heartbeat, which makes isLanding
        // false. Without GPS, both flight buttons are disabled.
        if (isGpsEnabled) {
            updateMidaRoState(null, isDeviceConnected);
        } else {
            setMidaRoEnabled(false);
        }
        updateMidaRoButtons();
        setOptionContainerVisible(true);
        bindClickListeners();
        // Pairs with onDestroy, since EventBus keeps a reference to this panel until it
        // unregisters. Registering the same panel twice throws in greenrobot EventBus.
        EventBus.getDefault().register(this);
    }

    /**
     * Called from the screen's onDestroy: the bus no longer holds this panel.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Chosen by the same flag that makes updateMidaRoState show the landing icon: when isGyroNormal
     * is true the landing dialog opens, otherwise the takeoff dialog gets isLanding.
     */
    private void onTakeOffLandClick() {
        boolean isGyroNormal = DroneHub.getInstance().getAircraft().isGyroNormal();
        if (isGyroNormal) {
            midaRoDialogs.showLandingDialog();
        } else {
            midaRoDialogs.showTakeoffDialog(isLanding);
        }
    }

    private void showPanoramaSwitchDialog() {
        // Built anew on each call. The left button dismisses it and clears the field; the right
        // button sends a byte request with the values 103 and 0 through the activity's SDK sender.
        panoramaDialog = new DoubleButtonDialog(this.activity,
                getText(R.string.x8_main_pano_switch_dialog_title),
                getText(R.string.x8_main_pano_switch_dialog_hint),
                getText(R.string.x8_main_pano_switch_dialog_left),
                getText(R.string.x8_main_pano_switch_dialog_right),
                new DoubleButtonDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                        if (panoramaDialog != null) {
                            panoramaDialog.dismiss();
                        }
                        panoramaDialog = null;
                    }

                    @Override
                    public void onRightClick() {
                        MapOptionsPanel.this.activity.getSdkCommandSender().sendByteRequest((byte) 103, (byte) 0, null);
                    }
                });
        // Not cancelable, so the back key does not close it and only the buttons act.
        panoramaDialog.setCancelable(false);
        panoramaDialog.show();
    }

    /**
     * Shows the container and marker point of the button whose id equals id, selects that button,
     * and hides or deselects the other two. An id that matches none of the three, such as -1,
     * closes all three. E.g. selectMapOption(R.id.location_button) leaves only the location
     * container and point visible.
     */
    private void selectMapOption(int id) {
        mapLayerContainer.setVisibility(mapLayerButton.getId() == id ? View.VISIBLE : View.GONE);
        locationContainer.setVisibility(locationButton.getId() == id ? View.VISIBLE : View.GONE);
        returnContainer.setVisibility(returnButton.getId() == id ? View.VISIBLE : View.GONE);
        mapLayerPoint.setVisibility(mapLayerButton.getId() == id ? View.VISIBLE : View.GONE);
        locationPoint.setVisibility(locationButton.getId() == id ? View.VISIBLE : View.GONE);
        returnPoint.setVisibility(returnButton.getId() == id ? View.VISIBLE : View.GONE);
        mapLayerButton.setSelected(mapLayerButton.getId() == id);
        locationButton.setSelected(locationButton.getId() == id);
        returnButton.setSelected(returnButton.getId() == id);

    }

    @Override
    public void initViews() {
    }

    @Override
    public void onRelayChanged(boolean connected) {
        // Runs after the base class has updated the connection state, so refreshState and
        // updateMidaRoButtons see the new flags.
        super.onRelayChanged(connected);
        refreshState();
        updateMidaRoButtons();
        // On disconnect, the takeoff icon is restored and both flight buttons are disabled.
        // Passing connected, which is false here, lets dismissDialogs get past its early return
        // and close any open AI Fly dialog.
        if (!connected) {
            takeOffLandButton.setBackgroundResource(R.drawable.x8_btn_ai_small_takeoff);
            setMidaRoEnabled(false);
            midaRoDialogs.dismissDialogs(connected);
        }
    }

    /**
     * Returns true, after showing a toast, while a panorama is being taken or when the camera
     * reports a special video resolution. The panorama check runs first, so only its toast shows
     * when both hold. Null camera parameters do not block.
     */
    private boolean isMidaRoBlocked() {
        if (DroneHub.getInstance().getLinkManager().isTakingPanorama()) {
            TipsToast.popup(this.activity,
                    this.rootView8.getContext().getString(R.string.x8_main_panorama_take_hint1),
                    Toast.LENGTH_LONG);
            return true;
        }

        AckCameraCurrentParameters camParams = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        if (camParams != null && camParams.isVideoResolutionSpecial()) {
            X8ToastUtil.showToast(this.activity, R.string.x8_8k_no_ai_fly, Toast.LENGTH_SHORT);
            return true;
        }

        return false;
    }


    public void updateMidaRoButtons() {
        // Return point buttons are enabled only when GPS and compass flags are both set; e.g. GPS
        // on with compass off disables both.
        if (!isGpsEnabled || !isCompassEnabled) {
            setReturnPointsEnabled(false);
        } else {
            setReturnPointsEnabled(true);
        }
    }


    public void hideMidaRoPanel() {
        setPanelVisible(false);
    }

    public void refreshMapOptions() {
        // Always hides the takeoff/landing layout, unlike showMidaRoPanel, which shows it. The
        // option container is shown only when the map is not full screen.
        takeoffLandingLayout.setVisibility(View.GONE);
        boolean visible = !this.activity.getMapVideoController().isFullScreen();
        mapOptionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Delivered on the main thread because the handler builds a dialog; KeyValue events with any
     * other key are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusPanoramaSwitch(KeyValue key) {
        if (key != null && key.getKey().equals("x8_switch_photograph_event_key")) {
            showPanoramaSwitchDialog();
        }
    }

    public void bindClickListeners() {
        compassButton.setOnClickListener(this);
        mapLayerButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        complexMapButton.setOnClickListener(this);
        ordinaryMapButton.setOnClickListener(this);
        satelliteMapButton.setOnClickListener(this);
        droneLocationButton.setOnClickListener(this);
        phoneLocationButton.setOnClickListener(this);
        returnLocationButton.setOnClickListener(this);
        droneReturnPointButton.setOnClickListener(this);
        phoneReturnPointButton.setOnClickListener(this);
        midaRoButton.setOnClickListener(this);
        takeOffLandButton.setOnClickListener(this);
        aiReturnButton.setOnClickListener(this);
    }


    public void updateMidaRoState(AutoFcHeart fcHeartBeat, boolean isDeviceConnected) {
        // A null heartbeat counts as not landing.
        if (fcHeartBeat != null && fcHeartBeat.getCtrlType() == 3) {
            isLanding = true;
        } else {
            isLanding = false;
        }

        SettingsState aircraft = DroneHub.getInstance().getAircraft();

        // The gyro branch shows the landing icon and enables AI return. When layoutHidden is set,
        // it also hides the takeoff/landing layout.
        if (aircraft.isGyroNormal()) {
            takeOffLandButton.setBackgroundResource(R.drawable.x8_btn_ai_small_landing);
            aiReturnButton.setEnabled(true);

            // Outside pilot mode the button is only usable in modes 2 and 3.
            boolean enabled = false;
            if (!DroneHub.getInstance().getAircraft().isPilotMode()) {
                int mode = DroneHub.getInstance().getAircraft().getMode();
                enabled = mode != 1 && (mode == 3 || mode == 2);
            } else {
                // In pilot mode the button is enabled whatever getMode returns.
                enabled = true;
            }
            if (layoutHidden) {
                takeoffLandingLayout.setVisibility(View.GONE);
            }
            takeOffLandButton.setEnabled(enabled);
        }

        // Runs after the gyro block, so when isGyroNormal and isCompassOk are both true, this
        // block's enabled states win. AI return ends up disabled, and the icon switches to takeoff
        // only when isLandingReady.
        if (aircraft.isCompassOk()) {
            if (aircraft.isLandingReady()) {
                takeOffLandButton.setBackgroundResource(R.drawable.x8_btn_ai_small_takeoff);
                int mode = DroneHub.getInstance().getAircraft().getMode();
                // Same rule as the non-pilot case above, with pilot mode not consulted: mode 2 or
                // 3 enables the button, while e.g. mode 1 or 4 disables it.
                boolean enabled = mode != 1 && (mode == 3 || mode == 2);
                takeOffLandButton.setEnabled(enabled);
            } else {
                takeOffLandButton.setEnabled(false);
            }
            aiReturnButton.setEnabled(false);
            DroneHub.getInstance().getAircraft().getMode();
        }

        CameraStateAdvAck cameraStatePacket = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
        // The AI Fly button is disabled only while the camera reports record state 2; a null
        // camera state leaves it enabled.
        if (cameraStatePacket != null && cameraStatePacket.getRecordState() == 2) {
            midaRoButton.setEnabled(false);
        } else {
            midaRoButton.setEnabled(true);
        }
    }

    public void showMidaRoPanel() {
        takeoffLandingLayout.setVisibility(View.VISIBLE);
        boolean visible = !this.activity.getMapVideoController().isFullScreen();
        mapOptionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refreshPanelVisibility() {
        // Only ever shows the takeoff/landing layout, when the state holder is idle, and never
        // hides it. The option container follows the full-screen state as in refreshMapOptions.
        if (midaRoState.isIdle()) {
            takeoffLandingLayout.setVisibility(View.VISIBLE);
        }
        boolean mapDetailVisible = !this.activity.getMapVideoController().isFullScreen();
        mapOptionContainer.setVisibility(mapDetailVisible ? View.VISIBLE : View.GONE);
    }

    public void setMidaRoEnabled(boolean enabled) {
        takeOffLandButton.setEnabled(enabled);
        aiReturnButton.setEnabled(enabled);
    }

    /**
     * Takes effect on the next updateMidaRoState call; nothing is hidden right away.
     */
    public void setLayoutHidden(boolean hidden) {
        layoutHidden = hidden;
    }

    public void setReturnPointsEnabled(boolean enabled) {
        droneReturnPointButton.setEnabled(enabled);
        phoneReturnPointButton.setEnabled(enabled);

    }

    public void setPanelVisible(boolean visible) {
        // Shows or hides the option container and the takeoff/landing layout together;
        // hideMidaRoPanel is the false case.
        mapOptionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        takeoffLandingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    public void bindView(View rootView) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The three AI Fly actions go through isMidaRoBlocked first, which has already shown its
        // toast when it returns true.
        if (id == midaRoButton.getId()) {
            if (isMidaRoBlocked()) return;
            CameraStateAdvAck cameraState = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
            // Camera mode 22 opens the panorama switch dialog instead of updating the flight mode
            // state.
            if (cameraState != null && cameraState.getCameraMode() == 22) {
                showPanoramaSwitchDialog();
            } else {
                this.activity.updateFlightModeState();
            }
        } else if (id == R.id.imb_x8_take_off_land) {
            if (isMidaRoBlocked()) return;
            onTakeOffLandClick();
        } else if (id == R.id.imb_x8_ai_reture) {
            if (isMidaRoBlocked()) return;
            midaRoDialogs.showReturnHomeDialog();
        } else if (id == R.id.drone_return_point) {

            // Confirming asks ReturnHomeManager for return point 0. The phone branch below is the
            // same except that it passes 1 and uses a different message.
            String title = this.rootView8.getContext().getString(R.string.x8_switch_home2_title);
            String msg = this.rootView8.getContext().getString(R.string.x8_switch_home2_drone_msg);
            DoubleButtonDialog dialog = new DoubleButtonDialog(this.rootView8.getContext(), title, msg,
                    new DoubleButtonDialog.ButtonClickListener() {

                        @Override
                        public void onLeftClick() {
                        }

                        @Override
                        public void onRightClick() {
                            ReturnHomeManager.requestReturn(activity,0);
                        }
                    });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else if (id == R.id.phone_return_point) {
            String title = this.rootView8.getContext().getString(R.string.x8_switch_home2_title);
            String msg = this.rootView8.getContext().getString(R.string.x8_switch_home2_phone_title);
            DoubleButtonDialog dialog = new DoubleButtonDialog(this.rootView8.getContext(), title, msg,
                    new DoubleButtonDialog.ButtonClickListener() {

                        @Override
                        public void onLeftClick() {
                        }

                        @Override
                        public void onRightClick() {
                            ReturnHomeManager.requestReturn(activity,1);
                        }
                    });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (id == R.id.compass_button) {
            // Closes any open option container before showing the compass.
            selectMapOption(-1);
            this.activity.getMapVideoController().getMapView().showCompass();
        } else if (id == R.id.maplayer_button) {
            // A second tap on the same button closes its container; a first tap opens it and
            // closes the other two.
            if (mapLayerContainer.getVisibility() == View.VISIBLE) {
                selectMapOption(-1);
                mapLayerButton.setSelected(false);
            } else {
                selectMapOption(id);
            }
        } else if (id == R.id.location_button) {
            // Without GPS, the location button zooms the map instead of opening its container.
            if (!isGpsEnabled) {
                selectMapOption(-1);
                this.activity.getMapVideoController().getMapView().zoomIn();
                return;
            }
            if (locationContainer.getVisibility() == View.VISIBLE) {
                selectMapOption(-1);
                locationButton.setSelected(false);
            } else {
                selectMapOption(id);
            }
        } else if (id == R.id.return_button) {
            // Without GPS, the return button only closes the open containers.
            if (!isGpsEnabled) {
                selectMapOption(-1);
                return;
            }
            if (returnContainer.getVisibility() == View.VISIBLE) {
                selectMapOption(-1);
                returnButton.setSelected(false);
            } else {
                selectMapOption(id);
            }
        } else if (id == R.id.comlpex_map) {
            selectMapOption(-1);
            // Each map type value goes to both the map view and DeviceState: complex 4, satellite
            // 2, ordinary 1.
            this.activity.getMapVideoController().getMapView().setMapType(4);
            DeviceState.getInstance().setMode(4);
        } else if (id == R.id.satellite_map) {
            selectMapOption(-1);
            this.activity.getMapVideoController().getMapView().setMapType(2);
            DeviceState.getInstance().setMode(2);
        } else if (id == R.id.ordinary_map) {
            selectMapOption(-1);
            this.activity.getMapVideoController().getMapView().setMapType(1);
            DeviceState.getInstance().setMode(1);
        } else if (id == R.id.drone_location) {
            selectMapOption(-1);
            this.activity.getMapVideoController().getMapView().clearMap();
        } else if (id == R.id.phone_location) {
            selectMapOption(-1);
            this.activity.getMapVideoController().getMapView().zoomIn();
        } else if (id == R.id.return_location) {
            // Without GPS this button does nothing, and an open container stays open.
            if (!isGpsEnabled) {
                return;
            }
            selectMapOption(-1);
            this.activity.getMapVideoController().getMapView().reset();
        }
    }


    public void onMidaRoStatus(FlightStatus Status8) {
        // Forwards the status so MidaRoDialogs can update or close whichever of its dialogs are
        // open.
        midaRoDialogs.onMidaRoStatusChanged(Status8);
    }

    public void showTakeoffLayout() {
        takeoffLandingLayout.setVisibility(View.VISIBLE);
    }

    public void updateScaleVisibility(boolean inFullscreen) {
        // While the state holder reports ready, full-screen changes leave both views as they are.
        if (midaRoState.isReady()) return;
        mapOptionContainer.setVisibility(inFullscreen ? View.GONE : View.VISIBLE);
        scaleView.setVisibility(inFullscreen ? View.GONE : View.VISIBLE);

    }

    public void setOptionContainerVisible(boolean visible) {
        mapOptionContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
