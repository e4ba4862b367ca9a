/*
 * Drives the map-options overlay of the flight screen. One click handler routes each button to a
 * map action on the AbstractMapController taken from the activity's main panel controller, to a
 * confirmation dialog held by a FlightConfirmDialogs helper, or to a return-point switch through
 * ReturnHomeManager. Three selector buttons share one toggle routine, so at most one of the
 * map-layer, location and return sub-panels is open at a time. The take-off/landing and
 * return-home buttons are enabled from aircraft state read through DroneHub, once in the
 * constructor and again on each updateTakeoffButtons call. The constructor registers the panel on
 * the default EventBus and onDestroy unregisters it, so the two calls must pair up.
 */
package ai.mode.listener;

import org.greenrobot.eventbus.EventBus;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.ack.AutoFcHeart;
import app.ack.CameraStateAdvAck;
import app.ack.FlightStatus;
import app.base.KeyValue;
import app.callbacks.BaseViewController;
import app.callbacks.TipDialog;
import app.control.DeviceState;
import app.agps.ReturnHomeManager;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.core2.SettingsState;
import app.map.overlay.AbstractMapController;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.map.view.google.FimiGMapScaleView;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.widget.TipsToast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import x8.display.StateHolder;

/**
 * Map-options panel containing:
 *   • AI fly button (or the panorama switch dialog when the camera reports mode 22)
 *   • Compass button
 *   • Map-layer, location and return-point selectors with their sub-panels
 *   • Take-off/landing and return-home buttons
 *   • Map type buttons (ordinary / satellite / complex)
 *   • Return-point buttons (drone / phone)
 *
 * Listens on the event bus for the panorama switch event.
 */
public class MapOptionsPanel extends BaseViewController implements View.OnClickListener {

    // ──────────────────────────────────────────────────────────────────────
    // Fields
    // ──────────────────────────────────────────────────────────────────────
    private X8sMainActivity activity;
    private TipDialog tipDialog;
    /**
     * Holds the most recently built panorama switch dialog. The left button dismisses it and
     * clears this field, while the right button leaves the field set.
     */
    private CustomDoubleDialog panoramaDialog;
    private View layoutView;
    /**
     * Used by updateMapScaleVisibility, where isReady makes the call do nothing, and by
     * refreshOptionsVisibility, where isIdle lets the take-off layout be shown.
     */
    private StateHolder stateHolder;
    /**
     * Shared helper that shows the take-off, landing and return-home confirmations. It also
     * receives FlightStatus packets through setFlightStatus, and its dialogs are disabled in
     * onConnectionChanged when the link drops.
     */
    private FlightConfirmDialogs takeoffHelper;

    private LinearLayout takeoffLandingLayout;
    private ImageButton midaRoButton;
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

    /**
     * These are the sub-panels opened by mapLayerButton, locationButton and returnButton.
     * updateMapLayerSelection shows at most one of them at a time.
     */
    private LinearLayout mapLayerContainer;
    private LinearLayout locationContainer;
    private LinearLayout returnContainer;

    /**
     * Indicator images paired with the three sub-panels. updateMapLayerSelection always gives each
     * one the same visibility as its container.
     */
    private ImageView mapLayerPoint;
    private ImageView locationPoint;
    private ImageView returnPoint;
    private ImageView takeOffLandButton;
    private ImageView returnHomeButton;

    /**
     * Parent view of the option buttons. It starts hidden, and several of the methods below set it
     * from the main panel controller's isMapOptionsHidden flag.
     */
    private View mapOptionContainer;
    private FimiGMapScaleView scaleView;

    /**
     * Set by updateTakeoffButtons when the heartbeat reports control type 3, and passed to
     * showTakeOffDialog on the next take-off click. It stays false until such a heartbeat arrives,
     * and a null heartbeat resets it to false.
     */
    private boolean specialMode;
    /**
     * Changed only through setKeepPanelHidden. It is read only in the gyro-normal branch of
     * updateTakeoffButtons.
     */
    private boolean keepPanelHidden;
    // ──────────────────────────────────────────────────────────────────────
    // Constructor
    // ──────────────────────────────────────────────────────────────────────

    public MapOptionsPanel(View view, X8sMainActivity activity, TipDialog tipDialog, StateHolder stateHolder) {
        super(view);
        this.layoutView = view;
        this.activity = activity;
        this.tipDialog = tipDialog;
        this.stateHolder = stateHolder;
        // The helper is given the activity right after it is created, before any click listener
        // that could open its dialogs is attached.
        this.takeoffHelper = new FlightConfirmDialogs();
        this.takeoffHelper.setActivity(activity);

        midaRoButton = (ImageButton) view.findViewById(R.id.imb_ai_fly);
        mapOptionContainer = view.findViewById(R.id.map_option_container);

        compassButton = (ImageButton) view.findViewById(R.id.compass_button);
        mapLayerButton = (ImageButton) view.findViewById(R.id.maplayer_button);
        locationButton = (ImageButton) view.findViewById(R.id.location_button);
        returnButton = (ImageButton) view.findViewById(R.id.return_button);
        complexMapButton = (ImageButton) view.findViewById(R.id.comlpex_map);
        ordinaryMapButton = (ImageButton) view.findViewById(R.id.ordinary_map);
        satelliteMapButton = (ImageButton) view.findViewById(R.id.satellite_map);
        droneLocationButton = (ImageButton) view.findViewById(R.id.drone_location);
        phoneLocationButton = (ImageButton) view.findViewById(R.id.phone_location);
        returnLocationButton = (ImageButton) view.findViewById(R.id.return_location);
        droneReturnPointButton = (ImageButton) view.findViewById(R.id.drone_return_point);
        phoneReturnPointButton = (ImageButton) view.findViewById(R.id.phone_return_point);

        mapLayerContainer = (LinearLayout) view.findViewById(R.id.maplayer_container);
        locationContainer = (LinearLayout) view.findViewById(R.id.location_container);
        returnContainer = (LinearLayout) view.findViewById(R.id.return_container);

        mapLayerPoint = (ImageView) view.findViewById(R.id.maplayer_point);
        locationPoint = (ImageView) view.findViewById(R.id.location_point);
        returnPoint = (ImageView) view.findViewById(R.id.return_point);
        takeoffLandingLayout = (LinearLayout) view.findViewById(R.id.ll_takeoff_landing_midaro);
        scaleView = (FimiGMapScaleView) view.findViewById(R.id.googlemap_scale_view);
        // The scale view is handed to the map controller only if one already exists. If getMapView
        // returns null, this constructor leaves the scale view unattached.
        AbstractMapController mapPresenter = activity.getMainPanelController().getMapView();
        if (mapPresenter != null) {
            mapPresenter.setScaleView(scaleView);
        }
        takeOffLandButton = (ImageView) view.findViewById(R.id.imb_x8_take_off_land);
        returnHomeButton = (ImageView) view.findViewById(R.id.imb_x8_ai_reture);

        // hide the phone return-point and phone-location buttons when columnCount is 5
        if (AppContextHolder.columnCount == 5) {
            phoneReturnPointButton.setVisibility(View.GONE);
            phoneLocationButton.setVisibility(View.GONE);
        }
        // refreshState comes from the base class and runs before isEnabledByDevice and hasSensor
        // are read below.
        refreshState();
        boolean droneInRange = isEnabledByDevice;

        // With the device flag set, the buttons are derived from aircraft state with no heartbeat,
        // so specialMode starts false. Without the flag, the take-off/landing and return-home
        // buttons both start disabled.
        if (droneInRange) {
            updateTakeoffButtons(null, hasSensor);
        } else {
            setTakeoffButtonsEnabled(false);
        }

        // The return-point buttons use the same device flag, and they also require the relay
        // connection.
        refreshReturnPoints();

        // The options container starts GONE. It is revealed later through methods such as
        // showTakeoffAndOptions or refreshOptionsVisibility.
        setMapOptionContainerHidden(true);

        // Listeners are attached last, so no click can arrive before the initial enabled states
        // are in place.
        bindClickListeners();
        // register for the panorama switch event; onDestroy unregisters
        EventBus.getDefault().register(this);
    }

    @Override
    public void bindView(View itemView) {
        // views are looked up in the constructor
    }

    @Override
    public void onDestroy() {
        // Every constructed panel needs this call; until it runs, the default bus keeps a
        // reference to the panel and keeps delivering KeyValue events to it.
        EventBus.getDefault().unregister(this);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Event bus — listens for the panorama switch event
    // ──────────────────────────────────────────────────────────────────────

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusPanoramaSwitch(KeyValue kv) {
        // Every KeyValue posted on the bus arrives here, and a null event is ignored. equals is
        // called on the key itself, so each posted KeyValue must carry a non-null key.
        if (kv == null) {
            return;
        }
        if (kv.getKey().equals("x8_switch_photograph_event_key")) {
            showPanoramaSwitchDialog();
        }
    }

    // ──────────────────────────────────────────────────────────────────────
    // BaseViewController hooks
    // ──────────────────────────────────────────────────────────────────────

    @Override
    public void initViews() {
        // views are bound in the constructor; listeners are registered in bindClickListeners
    }

    /**
     * The constructor calls this once. All fifteen buttons share this panel's onClick, which
     * dispatches on the clicked view's id.
     */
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
        returnHomeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The AI fly button is matched by its runtime id; the other buttons are compared with
        // resource ids. Only the three flight actions check for a running panorama capture; the
        // map and return-point actions do not.
        int id = v.getId();
        if (id == midaRoButton.getId()) {
            if (blockIfPanoramaTaking()) {
                return;
            }
            CameraStateAdvAck camState = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
            // Camera mode 22 sends the click to the panorama switch dialog instead of closing the
            // camera panel. A null camera state falls through to cancelCameraPanel.
            if (camState != null && camState.getMode() == 22) {
                showPanoramaSwitchDialog();
            } else {
                activity.cancelCameraPanel();
            }
        } else if (id == R.id.imb_x8_take_off_land) {
            if (blockIfPanoramaTaking()) {
                return;
            }
            handleTakeoffLandClick();
        } else if (id == R.id.imb_x8_ai_reture) {
            if (blockIfPanoramaTaking()) {
                return;
            }
            takeoffHelper.showReturnHomeDialog();
        } else if (id == R.id.drone_return_point) {
            // Both return-point buttons confirm through a dialog that touching outside cannot
            // close. Only the right button calls ReturnHomeManager, passing 0 for the drone and 1
            // for the phone.
            String title = layoutView.getContext().getString(R.string.x8_switch_home2_title);
            String message = layoutView.getContext().getString(R.string.x8_switch_home2_drone_msg);
            CustomDoubleDialog dialog = new CustomDoubleDialog(layoutView.getContext(), title, message,
                    new CustomDoubleDialog.ButtonClickListener() {
                        @Override
                        public void onLeftClick() {
                            // no-op: user dismisses without changing return point
                        }

                        @Override
                        public void onRightClick() {
                            ReturnHomeManager.returnHome(activity, 0); // switch to drone as return-home source
                        }
                    });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (id == R.id.phone_return_point) {
            String title = layoutView.getContext().getString(R.string.x8_switch_home2_title);
            String message = layoutView.getContext().getString(R.string.x8_switch_home2_phone_title);
            CustomDoubleDialog dialog = new CustomDoubleDialog(layoutView.getContext(), title, message,
                    new CustomDoubleDialog.ButtonClickListener() {
                        @Override
                        public void onLeftClick() {
                            // no-op
                        }

                        @Override
                        public void onRightClick() {
                            ReturnHomeManager.returnHome(activity, 1); // switch to phone as return-home source
                        }
                    });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (id == R.id.compass_button) {
            // Any open sub-panel is closed before the map bearing is reset.
            updateMapLayerSelection(-1);
            AbstractMapController map = activity.getMainPanelController().getMapView();
            map.resetBearing();
        } else if (id == R.id.maplayer_button) {
            // A click while the map-layer panel is open closes all sub-panels. Otherwise the click
            // opens this panel and closes the other two.
            if (mapLayerContainer.getVisibility() == View.VISIBLE) {
                updateMapLayerSelection(-1);
                mapLayerButton.setSelected(false);
            } else {
                updateMapLayerSelection(id);
            }
        } else if (id == R.id.location_button) {
            // When the device flag is off, the location sub-panel is never offered, and the click
            // centers the map on the phone right away.
            boolean droneInRange = isEnabledByDevice;
            if (droneInRange) {
                if (locationContainer.getVisibility() == View.VISIBLE) {
                    updateMapLayerSelection(-1);
                    locationButton.setSelected(false);
                } else {
                    updateMapLayerSelection(id);
                }
            } else {
                updateMapLayerSelection(-1);
                AbstractMapController map = activity.getMainPanelController().getMapView();
                map.locatePhone();
            }
        } else if (id == R.id.return_button) {
            // When the device flag is off, the return button only closes whichever sub-panel is
            // open.
            boolean droneInRange = isEnabledByDevice;
            if (droneInRange) {
                if (returnContainer.getVisibility() == View.VISIBLE) {
                    updateMapLayerSelection(-1);
                    returnButton.setSelected(false);
                } else {
                    updateMapLayerSelection(id);
                }
            } else {
                updateMapLayerSelection(-1);
            }
        } else if (id == R.id.comlpex_map) {
            // Each map-type button applies a mode to the map and records the same number in
            // DeviceState: 4 for complex, 2 for satellite and 1 for ordinary.
            updateMapLayerSelection(-1);
            AbstractMapController map = activity.getMainPanelController().getMapView();
            map.setMapMode(4);
            DeviceState.getInstance().setMode(4);
        } else if (id == R.id.satellite_map) {
            updateMapLayerSelection(-1);
            AbstractMapController map = activity.getMainPanelController().getMapView();
            map.setMapMode(2);
            DeviceState.getInstance().setMode(2);
        } else if (id == R.id.ordinary_map) {
            updateMapLayerSelection(-1);
            AbstractMapController map = activity.getMainPanelController().getMapView();
            map.setMapMode(1);
            DeviceState.getInstance().setMode(1);
        } else if (id == R.id.drone_location) {
            updateMapLayerSelection(-1);
            AbstractMapController map = activity.getMainPanelController().getMapView();
            map.lockMap(); // center map on drone
        } else if (id == R.id.phone_location) {
            updateMapLayerSelection(-1);
            AbstractMapController map = activity.getMainPanelController().getMapView();
            map.locatePhone(); // center map on phone
        } else if (id == R.id.return_location) {
            // When the device flag is off, the click returns early and leaves any open sub-panel
            // as it is.
            boolean droneInRange = isEnabledByDevice;
            if (!droneInRange) {
                return;
            }
            updateMapLayerSelection(-1);
            AbstractMapController map = activity.getMainPanelController().getMapView();
            map.unlockMap(); // center on return-home point
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // State and return-point availability are reread on every call, whichever way the connection
        // changes.
        super.onConnectionChanged(connected);
        refreshState();
        refreshReturnPoints();
        if (!connected) {
            // When disconnected, the button reverts to the take-off image and both buttons are disabled;
            // connected is always false here, so the dialogs are disabled too. Reconnecting re-enables
            // nothing, which waits for updateTakeoffButtons.
            takeOffLandButton.setBackgroundResource(R.drawable.x8_btn_ai_small_takeoff);
            setTakeoffButtonsEnabled(false);
            takeoffHelper.setDialogsEnabled(connected);
        }
    }

    // ──────────────────────────────────────────────────────────────────────
    // Public API
    // ──────────────────────────────────────────────────────────────────────

    /**
     * Enable the return-point buttons only when both isEnabledByDevice and isRelayConnected are set.
     */
    public void refreshReturnPoints() {
        // Example: if the device flag is set but the relay is disconnected, the condition is false
        // and both return-point buttons are disabled.
        boolean droneInRange = isEnabledByDevice;
        if (droneInRange && isRelayConnected) {
            setReturnPointsEnabled(true);
        } else {
            setReturnPointsEnabled(false);
        }
    }

    /**
     * Hide the map-options container and the take-off/landing layout.
     */
    public void hideOptions() {
        setOptionsVisible(false);
    }

    /**
     * Show the panorama switch dialog; the right button sends the camera command 103 / 0.
     */
    private void showPanoramaSwitchDialog() {
        // Every call builds a new dialog and replaces the reference held in panoramaDialog. Both
        // the AI fly button and the bus event reach this method.
        panoramaDialog = new CustomDoubleDialog(activity,
                getTextById(R.string.x8_main_pano_switch_dialog_title),
                getTextById(R.string.x8_main_pano_switch_dialog_hint),
                getTextById(R.string.x8_main_pano_switch_dialog_left),
                getTextById(R.string.x8_main_pano_switch_dialog_right),
                new CustomDoubleDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                        if (panoramaDialog != null) {
                            panoramaDialog.dismiss();
                        }
                        panoramaDialog = null;
                    }

                    @Override
                    public void onRightClick() {
                        activity.getDroneCommander().sendVoicePair((byte) 103, (byte) 0, null);
                    }
                });
        // With setCancelable(false), the back key cannot close the dialog, so the left button is
        // the dismissal path defined here.
        panoramaDialog.setCancelable(false);
        panoramaDialog.show();
    }

    // ──────────────────────────────────────────────────────────────────────
    // Private helpers
    // ──────────────────────────────────────────────────────────────────────

    /**
     * Switch visibility among the three map-layer sub-panels.
     * Only one sub-panel can be open at a time; this method enforces that by
     * showing exactly one container and deselecting the others.
     *
     * @param checkedId resource ID of the button that was clicked, or -1 to deselect all.
     */
    private void updateMapLayerSelection(int checkedId) {
        // Example: if checkedId equals locationButton's id, only locationContainer and
        // locationPoint become visible and only locationButton is selected. -1 is View.NO_ID,
        // which none of these buttons carries, so every container and point goes GONE and no
        // button is selected.
        mapLayerContainer.setVisibility(mapLayerButton.getId() == checkedId ? View.VISIBLE : View.GONE);
        locationContainer.setVisibility(locationButton.getId() == checkedId ? View.VISIBLE : View.GONE);
        returnContainer.setVisibility(returnButton.getId() == checkedId ? View.VISIBLE : View.GONE);

        mapLayerPoint.setVisibility(mapLayerButton.getId() == checkedId ? View.VISIBLE : View.GONE);
        locationPoint.setVisibility(locationButton.getId() == checkedId ? View.VISIBLE : View.GONE);
        returnPoint.setVisibility(returnButton.getId() == checkedId ? View.VISIBLE : View.GONE);

        mapLayerButton.setSelected(mapLayerButton.getId() == checkedId);
        locationButton.setSelected(locationButton.getId() == checkedId);
        returnButton.setSelected(returnButton.getId() == checkedId);
    }

    /**
     * If a panorama capture is in progress, show a hint and block the action.
     *
     * @return true if the action is blocked (caller should return), false if execution should continue.
     */
    private boolean blockIfPanoramaTaking() {
        // The check is made at click time; a blocked action is dropped, not queued, and the hint
        // text is loaded from the root view's context.
        if (DroneHub.getInstance().getLinkManager().isPanoramaTaking()) {
            TipsToast.popup(activity, rootView.getContext().getString(R.string.x8_main_panorama_take_hint1), Toast.LENGTH_LONG);
            return true;
        }
        return false;
    }

    private void handleTakeoffLandClick() {
        // A normal gyro selects the landing dialog, matching the landing image that
        // updateTakeoffButtons sets in that state. Otherwise the take-off dialog opens with the
        // specialMode recorded from the last heartbeat.
        if (DroneHub.getInstance().getAircraft().isGyroNormal()) {
            takeoffHelper.showLandDialog();
        } else {
            takeoffHelper.showTakeOffDialog(specialMode);
        }
    }

    /**
     * Show the take-off/landing layout.
     */
    public void showTakeoffLayout() {
        takeoffLandingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When stateHolder reports ready, nothing changes. Otherwise playing=true hides both the
     * options container and the scale view, and playing=false shows both.
     */
    public void updateMapScaleVisibility(boolean playing) {
        if (stateHolder.isReady()) {
            return;
        }
        mapOptionContainer.setVisibility(playing ? View.GONE : View.VISIBLE);
        scaleView.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Takeoff / land state management
    // ──────────────────────────────────────────────────────────────────────

    /**
     * Enable or disable the take-off/landing and return-home buttons.
     *
     * @param enabled true to enable both buttons.
     */
    public void setTakeoffButtonsEnabled(boolean enabled) {
        takeOffLandButton.setEnabled(enabled);
        returnHomeButton.setEnabled(enabled);
    }

    /**
     * When set, the take-off/landing layout is hidden by {@link #updateTakeoffButtons}.
     *
     * @param keep true to hide the layout on the next update.
     */
    public void setKeepPanelHidden(boolean keep) {
        this.keepPanelHidden = keep;
    }

    /**
     * Update the take-off/landing button appearance and enabled state and the return-home
     * button from the current aircraft state.
     *
     * @param heart     the latest AutoFcHeart from the drone, or null.
     * @param hasSensor not used.
     */
    public void updateTakeoffButtons(AutoFcHeart heart, boolean hasSensor) {
        // control type 3 selects the special take-off dialog
        specialMode = heart != null && heart.getCtrlType() == 3;

        // The two checks below are independent. If isGyroNormal and isCompassOk both hold, the
        // compass block runs last, so its take-off image, its enabled state and the disabled
        // return-home button are what remain.
        SettingsState drone = DroneHub.getInstance().getAircraft();
        if (drone.isGyroNormal()) {
            takeOffLandButton.setBackgroundResource(R.drawable.x8_btn_ai_small_landing);
            returnHomeButton.setEnabled(true);
            boolean landingEnabled = false;

            // Outside pilot mode, flight mode 2 or 3 enables landing, while mode 1 or any other
            // value leaves it disabled. In pilot mode, landing is enabled whatever the mode.
            if (!DroneHub.getInstance().getAircraft().isPilotMode()) {
                int flightMode = DroneHub.getInstance().getAircraft().getMode();
                if (flightMode == 1) {
                    landingEnabled = false;
                } else if (flightMode == 3 || flightMode == 2) {
                    landingEnabled = true;
                }
            } else {
                landingEnabled = true;
            }
            // The flag can only hide the layout here; a later false value does not show the layout
            // again.
            if (keepPanelHidden) {
                takeoffLandingLayout.setVisibility(View.GONE);
            }
            takeOffLandButton.setEnabled(landingEnabled);
        }

        if (drone.isCompassOk()) {
            if (drone.isLandingReady()) {
                takeOffLandButton.setBackgroundResource(R.drawable.x8_btn_ai_small_takeoff);
                boolean takeoffEnabled = false;
                // Take-off follows the same mode rule as landing, but without the pilot-mode
                // exception, and only when landing-ready holds. For example, mode 3 enables
                // take-off and mode 1 disables it.
                int flightMode = DroneHub.getInstance().getAircraft().getMode();
                if (flightMode == 1) {
                    takeoffEnabled = false;
                } else if (flightMode == 3 || flightMode == 2) {
                    takeoffEnabled = true;
                }
                takeOffLandButton.setEnabled(takeoffEnabled);
            } else {
                takeOffLandButton.setEnabled(false);
            }
            // Return home is disabled whenever the compass check holds, even if the gyro block
            // above enabled it.
            returnHomeButton.setEnabled(false);
            DroneHub.getInstance().getAircraft().getMode();
        }
    }

    /**
     * Show the take-off/landing layout; the map-options container is shown unless
     * the main panel controller reports it hidden.
     */
    public void showTakeoffAndOptions() {
        // The options container follows the main panel controller's isMapOptionsHidden flag,
        // exactly as in hideTakeoffAndShowOptions. The two methods differ only in the take-off
        // layout's visibility.
        takeoffLandingLayout.setVisibility(View.VISIBLE);
        boolean showOptions = !activity.getMainPanelController().isMapOptionsHidden();
        mapOptionContainer.setVisibility(showOptions ? View.VISIBLE : View.GONE);
    }

    /**
     * Hide the take-off/landing layout; the map-options container is shown unless
     * the main panel controller reports it hidden.
     */
    public void hideTakeoffAndShowOptions() {
        takeoffLandingLayout.setVisibility(View.GONE);
        boolean show = !activity.getMainPanelController().isMapOptionsHidden();
        mapOptionContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Map & option-panel visibility
    // ──────────────────────────────────────────────────────────────────────

    /**
     * Show the take-off/landing layout if the {@link StateHolder} allows it, and refresh
     * the map-options container.
     */
    public void refreshOptionsVisibility() {
        // The take-off layout is shown only while the state holder is idle and is never hidden by
        // this method. The options container always follows the controller's hidden flag.
        if (stateHolder.isIdle()) {
            takeoffLandingLayout.setVisibility(View.VISIBLE);
        }
        boolean showOptions = false;
        if (!activity.getMainPanelController().isMapOptionsHidden()) {
            showOptions = true;
        }
        mapOptionContainer.setVisibility(showOptions ? View.VISIBLE : View.GONE);
    }

    /**
     * Enable or disable both return-point buttons.
     */
    public void setReturnPointsEnabled(boolean enabled) {
        droneReturnPointButton.setEnabled(enabled);
        phoneReturnPointButton.setEnabled(enabled);
    }

    public void setMapOptionContainerHidden(boolean hidden) {
        // hidden=true maps to GONE, so the container also gives up its layout space rather than
        // just turning invisible.
        int state = hidden ? View.GONE : View.VISIBLE;
        mapOptionContainer.setVisibility(state);
    }

    public void setOptionsVisible(boolean visible) {
        // Unlike setMapOptionContainerHidden, this sets the options container and the take-off
        // layout together, to the same visibility.
        mapOptionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        takeoffLandingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Return-point state
    // ──────────────────────────────────────────────────────────────────────

    /**
     * Pass a fresh FlightStatus packet to the takeoffHelper.
     *
     * @param status the latest FlightStatus from the drone.
     */
    public void setFlightStatus(FlightStatus status) {
        // The status is only forwarded to the helper; this panel keeps no copy of it.
        takeoffHelper.updateStatus(status);
    }
}
