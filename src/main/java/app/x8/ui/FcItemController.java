/*
 * Drives a drone flight-control settings panel: it inflates its layout lazily, reads each setting
 * from the aircraft through asynchronous CommandSender requests, and sends changes back, moving a
 * control only when the reply reports success. Callers run bindView first, then onDestroy, which
 * on its first call inflates and binds the views and runs initViews before showing the panel;
 * onHide hides it. The initialized flag limits initOnce to one drone query per enable cycle. The
 * DroneHub aircraft model caches limits that replies and successful commands write and the refresh
 * methods read. Collaborators come through setters and are used without null checks.
 */
package app.x8.ui;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8p.widget.X8TabHost;
import com.briritor.app.x8p.widget.X8ValueSeakBarView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8AppSettingLog;

import ai.mode.listener.MapVideoController;

import app.ack.AckFCx038;
import app.ack.AckGetFcParam;
import app.ack.AckGetFcParam2;
import app.ack.AckGetFloatValue;
import app.ack.AckNightLampState;
import app.ack.AutoFcSignalState;
import app.ack.BrightnessAck;
import app.ack.CameraStateAdvAck;
import app.ack.FlyModeStatus;
import app.ack.IntStatusAck;
import app.ack.FlyModeStatusHolder;
import app.ack.StatusByteAck;
import x8.display.PressureGpsInfo;
import app.data.LampRepository;
import app.base.KeyValue;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.BaseViewController;
import app.callbacks.BooleanCallback;
import app.callbacks.FcStatusHelper;
import app.callbacks.ModeCallback;
import app.control.DeviceState;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.ui.CheckBoxDialog;
import app.ack.AutoSetHomeInfo;
import app.flightmode.AircraftMode;
import app.util2.AppLog;

/**
 * 飞控设置所有项目入口
 */
public class FcItemController extends BaseViewController implements View.OnClickListener {

    /**
     * Built on the first tap of the reset button in showResetParamsDialog and reused on later
     * taps.
     */
    private CustomDoubleDialog resetParamsDialog;
    private Button resetParamsButton;
    /**
     * Gates initOnce. It is set on the first run and cleared only by onConnectionChanged(false)
     * while the panel is visible, so the next enable queries the drone again.
     */
    private boolean initialized;
    /**
     * Injected through setReturnHomeManager and used only by returnHome to send the return
     * command.
     */
    private ControlSender returnHomeManager;
    /**
     * Injected through setPersonLocation; returnHome reads the phone position and its horizontal
     * accuracy from it.
     */
    private MapVideoController personLocation;
    /**
     * Captured in bindView and inflated once, on the first onDestroy call.
     */
    private ViewStub stubView;
    private Context appContext;
    /**
     * Stays null until onDestroy inflates the stub. initViews, onHide and onConnectionChanged test
     * it so they do nothing before inflation.
     */
    private View contentView;
    /**
     * speedLimitBar, returnHeightBar, heightLimitBar, distanceLimitBar and deviceLightBar behave
     * as an accordion: the listeners set in initViews collapse the other bars when one of them
     * fires.
     */
    private X8ValueSeakBarView speedLimitBar;
    private X8ValueSeakBarView returnHeightBar;
    private X8ValueSeakBarView heightLimitBar;
    private X8ValueSeakBarView distanceLimitBar;
    /**
     * Its toggle state blocks fly-mode tab changes and, in onConnectionChanged, clicks on the
     * return height bar.
     */
    private SwitchButton noviceModeSwitch;
    /**
     * Tab positions 0, 1 and 2 are sent by setFlyMode as setFlyMode(8,1), setFlyMode(8,0) and
     * setFlyMode(7,1); refreshFlyModeState maps the drone's reply back onto the same positions.
     */
    private X8TabHost flyModeTab;
    /**
     * Hidden in initViews when AppContextHolder.columnCount is 5, the same condition that hides
     * returnPersonButton in onDestroy.
     */
    private View sportView;

    /**
     * Tab positions and lost-action values map one to one: tab 0 is value 1, tab 1 is value 2 and
     * tab 2 is value 0, in both initViews and the getLostAction reply.
     */
    private X8TabHost disconnectMeasureTab;
    /**
     * Tab positions and lamp values map one to one: tab 0 is lamp value 2, tab 1 is 1 and tab 2 is
     * 0, in both showNightLampDialog and the getNightLamp reply in onDestroy.
     */
    private X8TabHost nightLampTab;

    private CommandSender commandManager;//飞控指令
    private FcStatusHelper statusHelper;
    /**
     * Dimmed and undimmed as a unit by setFeelingLayoutEnabled, which also enables or disables the
     * two rocker icons inside it.
     */
    private LinearLayout feelingLayout;

    /**
     * Uses image levels 1 to 4: level 1 when the device is not enabled, and levels 2 to 4 from the
     * magnetic deviation in updateMagneticLevel.
     */
    private ImageView magneticFieldIcon;
    private Button compassButton;
    private X8ValueSeakBarView deviceLightBar;
    private SwitchButton accurateLandingSwitch;
    /**
     * Built on first use in showMotorPatternDialog and reused, so both of its buttons refer back
     * to this field to dismiss it.
     */
    CustomDoubleDialog motorPatternDialog = null;
    private SwitchButton pilotLampSwitch;
    private SwitchButton nightLampSwitch;//补光灯
    private SwitchButton remoteIdSwitch;
    private SwitchButton fpvHomeSwitch;
    /**
     * These two icons open the rocker sub-settings through onClick, and setFeelingLayoutEnabled
     * enables or disables them.
     */
    private ImageView rockerExpIcon, rockerSensitivityIcon;
    /**
     * Target 0 returns to the aircraft's own position and target 1 to the phone's position; see
     * returnHome.
     */
    private ImageButton returnDroneButton, returnPersonButton;

    /**
     * Tapping this text opens the auto set home tip dialog through onClick.
     */
    private TextView autoSetHomeText;
    private SwitchButton autoSetHomeSwitch;
    private SwitchButton followReturnSwitch;

    /**
     * Injected through setSettingActions; onClick and the avoidance text use it to open the
     * compass, rocker and avoidance screens.
     */
    private ModeCallback settingActions;

    /**
     * Named tab indices: modeIndexTwo is the default stored tab index for the lost-action setting,
     * and initViews compares the tapped tab against these constants.
     */
    public final int modeIndexZero = 0;
    public final int modeIndexOne = 1;
    public final int modeIndexTwo = 2;
    /**
     * SPStoreManager key holding the last confirmed lost-action tab index, which initViews shows
     * before the drone has answered.
     */
    public final String failsafeSettingKey = "failsafe_setting";

    /**
     * Its text is set by lampListener from the aircraft's avoidance value.
     */
    private TextView avoidanceStatusText;

    /**
     * Only stores the parent through the base class; no views exist until bindView and onDestroy
     * have run.
     */
    FcItemController(View parent) {
        super(parent);
    }

    /**
     * This wires listeners onto the views bound in onDestroy and does nothing before inflation.
     */
    @Override
    public void initViews() {
        if (contentView == null) return;
        // Shows the stored tab index, default 2, so the tab has a selection before getLostAction
        // in queryAllStatus answers.
        disconnectMeasureTab.setSelect(SPStoreManager.getInstance().getInt(failsafeSettingKey, modeIndexTwo));
        // The tapped tab is selected at once, then target is mapped to the value the drone
        // expects: target 0 gives 1, target 1 gives 2 and any other target gives 0. For example,
        // tapping target 1 opens the confirmation with value 2, and requestLostAction sends 2 only
        // after the user confirms.
        disconnectMeasureTab.setOnSelectListener((target, selectName, index) -> {
            disconnectMeasureTab.setSelect(index);
            int mode = modeIndexOne;
            if (target != modeIndexZero) {
                mode = modeIndexZero;
                if (target == modeIndexOne) {
                    mode = modeIndexTwo;
                }
            }
            confirmLostAction(index, mode, target);
        });

        compassButton.setOnClickListener(this);

        // Expanding any bar collapses the others; distanceLimitBar is collapsed only when
        // isExpanded reports it open. The isImgStatus argument is not read by any of these five
        // listeners.
        speedLimitBar.setListener(isImgStatus -> {
            returnHeightBar.collapse();
            deviceLightBar.collapse();
            heightLimitBar.collapse();
            if (distanceLimitBar.isExpanded()) {
                distanceLimitBar.collapse();
            }
        });
        returnHeightBar.setListener(isImgStatus -> {
            speedLimitBar.collapse();
            deviceLightBar.collapse();
            heightLimitBar.collapse();
            if (distanceLimitBar.isExpanded()) {
                distanceLimitBar.collapse();
            }
        });
        deviceLightBar.setListener(isImgStatus -> {
            returnHeightBar.collapse();
            speedLimitBar.collapse();
            heightLimitBar.collapse();
            if (distanceLimitBar.isExpanded()) {
                distanceLimitBar.collapse();
            }
        });
        heightLimitBar.setListener(new BooleanCallback() {
            @Override
            public void onBooleanChanged(boolean isImgStatus) {
                returnHeightBar.collapse();
                speedLimitBar.collapse();
                deviceLightBar.collapse();
                if (distanceLimitBar.isExpanded()) {
                    distanceLimitBar.collapse();
                }
            }
        });
        // The distance bar's own listener collapses the other four unconditionally because none of
        // them is checked with isExpanded first.
        distanceLimitBar.setListener(new BooleanCallback() {
            @Override
            public void onBooleanChanged(boolean isImgStatus) {
                returnHeightBar.collapse();
                speedLimitBar.collapse();
                deviceLightBar.collapse();
                heightLimitBar.collapse();
            }
        });
        // isOn is passed to requestAccurateLanding, where false sends the open command and true
        // sends the close command. The confirmation dialog appears only when the camera state is
        // known, reports unlocked, and isOn is false; a null camera state sends the command
        // without asking.
        accurateLandingSwitch.setOnSwitchListener((button, isOn) -> {
            CameraStateAdvAck cameraState = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
            if (cameraState != null && !cameraState.isLocked() && !isOn) {
                confirmAccurateLanding(isOn);
            } else {
                requestAccurateLanding(isOn);
            }
        });

        //定位灯
        pilotLampSwitch.setOnSwitchListener((view, isOn) -> {
            // Turning the lamp off asks for confirmation first and sends brightness 0; turning it
            // on sends brightness 1024 at once. In both paths the switch moves only in the success
            // callback.
            if (isOn) {
                confirmPilotLampClose();
            } else {
                commandManager.setPilotLamp((result, data) -> {
                    if (result.isSuccess()) {
                        pilotLampSwitch.setSwitchState(true);
                    }
                }, (short) 1024);
            }
        });

        //补光灯
        nightLampSwitch.setOnSwitchListener((view, isOn) -> {
            // Value 1 turns the lamp on here, and the confirmed close in confirmNightLampClose
            // sends 2, matching tab 1 and tab 0 of nightLampTab.
            if (isOn) {
                confirmNightLampClose();
            } else {
                commandManager.setNightLamp((byte) 1, (result, data) -> {
                    if (result.isSuccess()) {
                        nightLampSwitch.setSwitchState(true);
                    }
                });
            }
        });

        remoteIdSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean isChecked) {
                // A checked switch sends 0 and is drawn off on success; an unchecked switch sends
                // 1 and is drawn on. Failed replies leave the switch where it was.
                if (isChecked) {
                    commandManager.setRemoteId(new ResultCallback() {
                        @Override
                        public void onResult(CmdResult result, Object data) {
                            if (result.isSuccess()) {
                                remoteIdSwitch.setSwitchState(false);
                            }
                        }
                    }, (byte) 0);
                } else {
                    commandManager.setRemoteId(new ResultCallback() {
                        @Override
                        public void onResult(CmdResult result, Object data) {
                            if (result.isSuccess()) {
                                remoteIdSwitch.setSwitchState(true);
                            }
                        }
                    }, (byte) 1);
                }
            }
        });

        // isChecked is the previous state. Turning novice mode on sends pilot mode 0 and turning
        // it off sends 2, because setNoviceMode treats 0 as novice on. In the air
        // the change is refused with a toast and nothing is sent.
        noviceModeSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean isChecked) {
                // refreshState runs first so isRelayConnected is current when it is tested.
                refreshState();
                if (isRelayConnected) {
                    X8ToastUtil.showToast(appContext, appContext.getString(R.string.x8_fc_item_novice_mode_disable_message), Toast.LENGTH_LONG);
                    return;
                }
                if (isChecked) {
                    setNoviceMode((byte) 2, false);
                } else {
                    setNoviceMode((byte) 0, false);
                }
            }
        });

        returnDroneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReturnHome(0);
            }
        });

        returnPersonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReturnHome(1);
            }
        });

        // Novice mode blocks every tab change with a toast; otherwise position 2 goes through the
        // motor pattern confirmation and positions 0 and 1 are sent at once.
        flyModeTab.setOnSelectListener(new X8TabHost.TabSelectListener() {
            @Override
            public void onSelect(int position, String content, int tabId) {
                if (noviceModeSwitch.getToggleOn()) {
                    X8ToastUtil.showToast(appContext, appContext.getString(R.string.x8_fc_item_novice_mode_disable_message), Toast.LENGTH_LONG);
                    return;
                }
                onFlyModeTabSelected(position);
            }
        });

        if (AppContextHolder.columnCount == 5) {
            sportView.setVisibility(View.GONE);
        }

        autoSetHomeText.setOnClickListener(this);
        // A checked switch sends 0 and, on success, shows off and logs false; an unchecked switch
        // sends 1 and shows on. queryAllStatus maps the drone's status 1 to on, matching the value
        // sent here.
        autoSetHomeSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean isChecked) {
                //设置自动返航点
                if (isChecked) {
                    commandManager.setAutoSetHome(0, new ResultCallback() {
                        @Override
                        public void onResult(CmdResult result, Object data) {
                            if (result.isSuccess()) {
                                autoSetHomeSwitch.onSwitch(false);
                                X8AppSettingLog.noChangeFollowRP(false);
                            }
                        }
                    });
                } else {
                    commandManager.setAutoSetHome(1, new ResultCallback() {
                        @Override
                        public void onResult(CmdResult result, Object data) {
                            if (result.isSuccess()) {
                                autoSetHomeSwitch.onSwitch(true);
                                X8AppSettingLog.noChangeFollowRP(true);
                            }
                        }
                    });
                }
            }
        });

        // Turning follow-return off sends 0 immediately and writes 0 into the aircraft model;
        // turning it on goes through confirmFollowReturn, which sends 1.
        followReturnSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean isChecked) {
                if (isChecked) {
                    commandManager.setFollowReturn(0, new ResultCallback() {
                        @Override
                        public void onResult(CmdResult result, Object data) {
                            if (result.isSuccess()) {
                                DroneHub.getInstance().getAircraft().setFollowReturn(0);
                                followReturnSwitch.onSwitch(false);
                            }
                        }
                    });
                } else {
                    confirmFollowReturn(isChecked);
                }
            }
        });

        // A checked switch asks to remove the limit, which sends 99000; an unchecked switch sends
        // a distance limit of 1000 through setReturnHeightLimit. Because refreshSliderValues
        // treats anything above 5000 as no limit, 99000 reads back as unlimited and 1000 reads
        // back as a 1000 limit.
        distanceLimitBar.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean isChecked) {
                if (isChecked) {
                    confirmDistanceLimit();
                } else {
                    setReturnHeightLimit(1000.0f);
                }
            }
        });

        //补光灯Tab
        nightLampTab.setOnSelectListener((target, selectName, index) -> {
            // The tab moves to index at once; applyNightLampResult moves it to target when the
            // command succeeds, and a cancelled dialog sends nothing.
            nightLampTab.setSelect(index);
            showNightLampDialog(target);
        });

        //FPV返航点显示 默认显示
        fpvHomeSwitch.setOnSwitchListener((view, isOn) -> {
            // isOn holds the state before the tap, so it is inverted to get the new one. The value
            // is saved under the same key onDestroy reads with a default of true, and the EventBus
            // post lets other subscribers follow the change without reading preferences.
            isOn = !isOn;
            fpvHomeSwitch.setSwitchState(isOn);
            SPStoreManager.getInstance().saveBoolean("x8s21_show_fpv_home_point"
                    , isOn);
            EventBus.getDefault().post(new KeyValue<>("x8s21_show_fpv_home_point", isOn));
        });

        //进入避障设置
        avoidanceStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingActions.openAvoidanceSetting();
            }
        });
    }

    /**
     * This removes the avoidance listener added in onDestroy, after hiding the panel.
     */
    @Override
    public void onHide() {
        // Setting visible to false makes onConnectionChanged return early until onDestroy sets it
        // again.
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
            visible = false;
            //初始化数据
            initOnce();

            //刷新数据
            refreshNoviceModeState();
            DroneHub.getInstance().getAircraft().avoidanceState.removeListener(lampListener);
        }

    }

    public void returnHome(final int target) {
        // Without aircraft GPS a toast explains the failure; without a phone location the method
        // returns silently, even for target 0, because accuracy comes from the phone.
        if (!DroneHub.getInstance().getAircraft().hasGps()) {
            //无GPS
            X8ToastUtil.showToast(rootView.getContext(), getTextById(R.string.x8_general_return_gps_failed), Toast.LENGTH_SHORT);
            return;
        }
        //判断是否有遥控经纬度
        if (!personLocation.getPhoneLocation().hasLocation()) {
            return;
        }
        // Altitude and phone accuracy are sent for both targets; only the coordinates depend on
        // target.
        final float height = DroneHub.getInstance().getAircraft().getAltitudeInfo().getHeight();
        final float accuracy = personLocation.getPhoneLocation().getHorizontalAccuracy();
        double latitude = 0.0f;
        double longitude = 0.0f;
        // Target 0 sends the aircraft's current latitude and longitude; any other target sends the
        // phone's coordinates.
        if (target == 0) {
            //无人机的经纬度
            latitude = DroneHub.getInstance().getAircraft().getLatitude();
            longitude = DroneHub.getInstance().getAircraft().getLongitude();
        } else {
            PressureGpsInfo phone = personLocation.getPhoneLocation();
            double[] latlng = phone.hasLocation() ? new double[]{phone.getLatitude(), phone.getLongitude()} : null;
            if (latlng == null) {
                X8ToastUtil.showToast(rootView.getContext(), getTextById(R.string.x8_general_return_person_failed), Toast.LENGTH_SHORT);
                return;
            }
            latitude = latlng[0];
            longitude = latlng[1];
        }
        // On failure a toast appears only when data is null; a failed reply that carries data
        // shows nothing here.
        returnHomeManager.sendReturnHome(height, latitude, longitude, target, accuracy, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (target == 0) {
                    //返航到飞机
                    if (result.isSuccess()) {
                        X8ToastUtil.showToast(rootView.getContext(), getTextById(R.string.x8_general_return_drone), Toast.LENGTH_SHORT);
                    } else if (data == null) {
                        X8ToastUtil.showToast(rootView.getContext(), getTextById(R.string.x8_general_return_failed), Toast.LENGTH_SHORT);
                    }
                } else {
                    //返航到遥控
                    if (result.isSuccess()) {
                        X8ToastUtil.showToast(rootView.getContext(), getTextById(R.string.x8_general_return_person), Toast.LENGTH_SHORT);
                    } else if (data == null) {
                        X8ToastUtil.showToast(rootView.getContext(), getTextById(R.string.x8_general_return_failed), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Resolves strings through the root view's context, which the dialogs in this class also use.
     */
    @Override
    public String getTextById(int resid) {
        return rootView.getContext().getString(resid);
    }

    /**
     * The parameter connected says whether controls should be usable, while the field this.visible
     * says whether the panel is shown. Nothing happens while the panel is hidden. Disabling clears
     * initialized, so the next enable runs initOnce again and re-queries the drone.
     */
    @Override
    public void onConnectionChanged(final boolean connected) {
        if (!this.visible) {
            return;
        }

        if (contentView != null) {
            if (connected) {
                //初始化数据
                initOnce();

                // FC modes 7 and 8 keep the return height bar disabled even after initOnce enables
                // everything else. setControlsEnabled applies the same rule.
                if (DroneHub.getInstance().getAircraft().getFcMode() == 7
                        || DroneHub.getInstance().getAircraft().getFcMode() == 8) {
                    returnHeightBar.setEnabled(false);
                    returnHeightBar.setViewEnableByMode(false);
                } else {
                    returnHeightBar.setEnabled(true);
                    returnHeightBar.setViewEnableByMode(true);
                }
            } else {
                disableControls();
            }
        }

        // This runs even when contentView is null, but not when the panel is hidden, because of
        // the early return above.
        if (!connected) {
            initialized = false;
        }
        // Replaces the placeholder level 3 that setControlsEnabled(true) sets with one based on
        // the aircraft's magnetic deviation.
        if (DroneHub.getInstance().getAircraft().getSignalState() != null) {
            updateMagneticLevel(DroneHub.getInstance().getAircraft().getSignalState());
        }

        refreshState();
        // The return buttons are usable only when the device is enabled and the aircraft is in the air.
        if (isEnabledByDevice && isRelayConnected) {
            returnDroneButton.setAlpha(1.0f);
            returnDroneButton.setEnabled(true);
            returnPersonButton.setAlpha(1.0f);
            returnPersonButton.setEnabled(true);
        } else {
            returnDroneButton.setAlpha(0.4f);
            returnDroneButton.setEnabled(false);
            returnPersonButton.setAlpha(0.4f);
            returnPersonButton.setEnabled(false);
        }
        if (returnHeightBar != null) {
            // The bar stays unclickable while the control mode equals the VCM_RTH ordinal.
            // Otherwise it is clickable only when the novice switch exists and is off; a null
            // switch counts as on.
            if (DroneHub.getInstance().getAircraft().getCtrlMode() == AircraftMode.VCM_RTH.ordinal()) {//返航中
                returnHeightBar.setEnableClick(false);
            } else {
                if (noviceModeSwitch != null && !noviceModeSwitch.getToggleOn())
                    returnHeightBar.setEnableClick(true);
                else
                    returnHeightBar.setEnableClick(false);
            }
        }
        // Resetting parameters needs both a landed aircraft and a live connection; otherwise the
        // button is disabled and dimmed.
        boolean isLanding = DroneHub.getInstance().getAircraft().isLanded();
        resetParamsButton.setEnabled(isLanding && connected);
        resetParamsButton.setAlpha(isLanding && connected ? 1.0f : 0.4f);

        // The night lamp tab is usable only when the camera state is known and reports unlocked; a
        // null state leaves it disabled.
        CameraStateAdvAck cameraStateAdvAck = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
        if (cameraStateAdvAck != null && !cameraStateAdvAck.isLocked()) {
            nightLampTab.setAlpha(1.0f);
            nightLampTab.setEnabled(true);
        } else {
            nightLampTab.setAlpha(0.4f);
            nightLampTab.setEnabled(false);
        }
    }

    /**
     * Despite its name this shows the panel: the first call inflates and binds every view, and
     * each call refreshes the controls from the aircraft model and registers the avoidance
     * listener that onHide removes.
     */
    @Override
    public void onDestroy() {
        if (contentView == null) {
            // Inflation happens once; later calls find contentView set and skip straight to
            // showing the panel.
            contentView = stubView.inflate().findViewById(R.id.x8_rl_main_fc_item);
            speedLimitBar = (X8ValueSeakBarView) contentView.findViewById(R.id.vsb_speed_limit);
            speedLimitBar.refreshValue();
            speedLimitBar.setConfirmListener(speedConfirmListener);
            distanceLimitBar = (X8ValueSeakBarView) contentView.findViewById(R.id.vsb_distance_limit);
            distanceLimitBar.refreshValue();
            distanceLimitBar.setConfirmListener(distanceConfirmListener);
            distanceLimitBar.setSwitchButtonVisibility(View.VISIBLE);
            noviceModeSwitch = (SwitchButton) contentView.findViewById(R.id.swb_novice_mode);
            flyModeTab = (X8TabHost) contentView.findViewById(R.id.th_fly_mode);
            sportView = contentView.findViewById(R.id.rl_sport);
            feelingLayout = (LinearLayout) contentView.findViewById(R.id.ll_feeling_setting);
            returnHeightBar = (X8ValueSeakBarView) contentView.findViewById(R.id.vsb_return_height_limit);
            returnHeightBar.setConfirmListener(returnHeightConfirmListener);
            heightLimitBar = (X8ValueSeakBarView) contentView.findViewById(R.id.vsb_height_limit);
            heightLimitBar.setConfirmListener(heightConfirmListener);
            magneticFieldIcon = (ImageView) contentView.findViewById(R.id.img_magnetic_field);
            compassButton = (Button) contentView.findViewById(R.id.btn_compass_calibration);
            deviceLightBar = (X8ValueSeakBarView) contentView.findViewById(R.id.vsb_device_light);
            disconnectMeasureTab = (X8TabHost) contentView.findViewById(R.id.th_disconnect_measure);
            // Both tabs start dimmed; the lost-action tab brightens only on a successful
            // getLostAction reply or setControlsEnabled(true), and the night lamp tab only in
            // onConnectionChanged.
            disconnectMeasureTab.setAlpha(0.4f);
            nightLampTab = (X8TabHost) contentView.findViewById(R.id.tabHostNightLamp);
            nightLampTab.setAlpha(0.4f);
            nightLampTab.setEnabled(false);
            accurateLandingSwitch = (SwitchButton) contentView.findViewById(R.id.swb_accurate_landing);
            pilotLampSwitch = (SwitchButton) contentView.findViewById(R.id.switch_button_pilot_lamp);
            nightLampSwitch = (SwitchButton) contentView.findViewById(R.id.switch_button_night_lamp);
            remoteIdSwitch = (SwitchButton) contentView.findViewById(R.id.switch_button_remote_id);
            fpvHomeSwitch = (SwitchButton) contentView.findViewById(R.id.switch_button_fpv_home);
            rockerExpIcon = (ImageView) contentView.findViewById(R.id.fc_rocker_exp_setting);
            rockerSensitivityIcon = (ImageView) contentView.findViewById(R.id.fc_rocker_sensitivity_setting);
            returnDroneButton = (ImageButton) contentView.findViewById(R.id.btn_return_drone);
            returnPersonButton = (ImageButton) contentView.findViewById(R.id.btn_return_person);
            rockerExpIcon.setOnClickListener(this);
            rockerSensitivityIcon.setOnClickListener(this);
            autoSetHomeText = (TextView) contentView.findViewById(R.id.tv_auto_set_home);
            autoSetHomeSwitch = (SwitchButton) contentView.findViewById(R.id.swb_auto_set_home);
            followReturnSwitch = (SwitchButton) contentView.findViewById(R.id.swb_set_follow_return);
            resetParamsButton = (Button) contentView.findViewById(R.id.x8_fc_btn_rest_params);
            resetParamsButton.setOnClickListener(this);
            avoidanceStatusText = (TextView) contentView.findViewById(R.id.tv_avoidance_status);
            // With five columns the person-return button is hidden, and initViews hides sportView
            // under the same condition.
            if (AppContextHolder.columnCount == 5) {
                returnPersonButton.setVisibility(View.GONE);
            }
            // initViews must follow the bindings above, because every listener it attaches
            // dereferences these fields.
            initViews();
        }
        // visible must be true before any onConnectionChanged call can take effect.
        visible = true;
        updateMagneticLevelFromAircraft();
        contentView.setVisibility(View.VISIBLE);
        refreshState();
        // This branch reads only the cached aircraft model; fresh values from the drone arrive
        // later through initOnce and queryAllStatus.
        if (isEnabledByDevice) {
            if (DroneHub.getInstance().getAircraft().getSignalState() != null) {
                updateMagneticLevel(DroneHub.getInstance().getAircraft().getSignalState());
            }
            // Novice mode disables the fly-mode tab and applies the fixed novice slider values;
            // otherwise motor mode selects tab 2 and shows fixed speed controls, and any other
            // mode loads the cached limits into the sliders.
            if (DroneHub.getInstance().getAircraft().isNoviceMode()) {
                //处于新手模式
                noviceModeSwitch.onSwitch(true);
                applyNoviceMode(0);
                flyModeTab.setEnabled(false);
            } else {
                flyModeTab.setEnabled(true);
                if (DroneHub.getInstance().getAircraft().isMotorMode()) {
                    refreshNormalLayout();
                    flyModeTab.setSelect(2);
                } else {
                    refreshSliderValues();
                }
            }
            if (isEnabledByDevice) {
                // Accurate landing is enabled only when isBusy returns true, the same rule
                // setControlsEnabled uses.
                if (isBusy()) {
                    accurateLandingSwitch.setEnabled(true);
                    accurateLandingSwitch.setAlpha(1.0f);
                } else {
                    accurateLandingSwitch.setEnabled(false);
                    accurateLandingSwitch.setAlpha(0.4f);
                }
            }
            accurateLandingSwitch.setSwitchState(DroneHub.getInstance().getAircraft().isAccurateLanding());
        } else {
            // With the device not enabled, the magnetic icon shows level 1 and every control is
            // disabled and dimmed.
            magneticFieldIcon.setImageLevel(1);
            setControlsEnabled(false);
        }
        if (isEnabledByDevice && isRelayConnected) {
            returnDroneButton.setAlpha(1.0f);
            returnDroneButton.setEnabled(true);
            returnPersonButton.setAlpha(1.0f);
            returnPersonButton.setEnabled(true);
        } else {
            returnDroneButton.setAlpha(0.4f);
            returnDroneButton.setEnabled(false);
            returnPersonButton.setAlpha(0.4f);
            returnPersonButton.setEnabled(false);
        }
        // Default true, so the FPV home point shows until the user turns it off.
        if (SPStoreManager.getInstance().getBoolean("x8s21_show_fpv_home_point", true)) {
            fpvHomeSwitch.setSwitchState(true);
        } else {
            fpvHomeSwitch.setSwitchState(false);
        }
        // Queried through the CommandSender singleton rather than the injected commandManager.
        // Lamp state 0 selects tab 2, state 2 selects tab 0, and any other state selects tab 1.
        CommandSender.getInstance().getNightLamp(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (!result.success) {
                    return;
                }
                AckNightLampState lampState = (AckNightLampState) data;
                AppLog.info("lamp", "获取补光灯状态：" + lampState.toString());
                if (lampState.getLampState() == 0) {
                    nightLampTab.setSelect(2);
                } else if (lampState.getLampState() == 2) {
                    nightLampTab.setSelect(0);
                } else {
                    nightLampTab.setSelect(1);
                }
            }
        });
        // The current avoidance value is applied before registering, so the text doesn't wait for
        // the next change. onHide removes the listener.
        lampListener.onChange(DroneHub.getInstance().getAircraft().avoidanceState.getValue());
        DroneHub.getInstance().getAircraft().avoidanceState.addListener(lampListener);
    }

    /**
     * This must run before onDestroy, which inflates stubView.
     */
    @Override
    public void bindView(View view) {
        stubView = (ViewStub) view.findViewById(R.id.stub_fc_item);
        // appContext is used for the toasts shown by the novice-mode switch, the fly-mode tab and
        // resetParams.
        appContext = view.getContext();
    }

    /**
     * Targets 0 and 1 show different confirmation texts but both call returnHome on confirm; any
     * other target does nothing. The dialog cannot be dismissed by touching outside it.
     */
    public void confirmReturnHome(final int target) {
        if (target == 0) {
            String title = rootView.getContext().getString(R.string.x8_switch_home2_title);
            String msg = rootView.getContext().getString(R.string.x8_switch_home2_drone_msg);
            CustomDoubleDialog dialog = new CustomDoubleDialog(rootView.getContext(), title, msg, new CustomDoubleDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    returnHome(target);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (target == 1) {
            String title = rootView.getContext().getString(R.string.x8_switch_home2_title);
            String msg = rootView.getContext().getString(R.string.x8_switch_home2_phone_title);
            CustomDoubleDialog dialog = new CustomDoubleDialog(rootView.getContext(), title, msg, new CustomDoubleDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    returnHome(target);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }
    }

    /**
     * Registered for the compass button, both rocker icons, the auto set home text and the reset
     * button; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_compass_calibration) {
            settingActions.openCompassCalibration();
        } else if (id == R.id.fc_rocker_exp_setting) {
            settingActions.openRockerExpSetting();
        } else if (id == R.id.fc_rocker_sensitivity_setting) {
            settingActions.openRockerSensitivitySetting();
        } else if (id == R.id.tv_auto_set_home) {
            showAutoSetHomeTip();
        } else if (id == R.id.x8_fc_btn_rest_params) {
            showResetParamsDialog();
        }
    }

    /**
     * Shows an informational dialog whose confirm action does nothing.
     */
    public void showAutoSetHomeTip() {
        String title = rootView.getContext().getString(R.string.x8_fc_item_auto_set_home_title);
        String msg = rootView.getContext().getString(R.string.x8_fc_item_auto_set_home_tip);
        new CheckBoxDialog(rootView.getContext(), title, msg, new CheckBoxDialog.ConfirmCallback() {
            @Override
            public void onSure() {
            }
        }).show();
    }

    public void disableControls() {
        setControlsEnabled(false);
    }

    /**
     * Confirming runs resetParams; the left button only closes the dialog.
     */
    public void showResetParamsDialog() {
        if (resetParamsDialog == null) {
            resetParamsDialog = new CustomDoubleDialog(rootView.getContext(),
                    rootView.getContext().getString(R.string.x8_fc_reset_params),
                    rootView.getContext().getString(R.string.x8_fc_reset_params_hint),
                    rootView.getContext().getString(R.string.x8_general_rest), new CustomDoubleDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    resetParams();
                }
            });
        }
        resetParamsDialog.show();
    }

    private void resetParams() {
        // The two DeviceState flags are set before the command is sent, so they are true even when
        // the reset fails.
        DeviceState.getInstance().setReturnEnabled(true);
        DeviceState.getInstance().setLandingEnabled(true);
        commandManager.resetParams(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    // On success every setting is re-queried. The one-second delay lets the
                    // replies that write height, speed and distance limits into the aircraft model
                    // arrive before refreshSliderValues reads that model; nothing else orders the
                    // two.
                    queryAllStatus();
                    refreshNoviceModeState();
                    X8ToastUtil.showToast(appContext, appContext.getString(R.string.x8_general_rest_paramters_success), Toast.LENGTH_LONG);
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshSliderValues();
                        }
                    }, 1000L);
                } else {
                    X8ToastUtil.showToast(appContext, appContext.getString(R.string.x8_fc_reset_params_hint_failed), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * This runs once per enable cycle. It enables the controls and, when the device is enabled,
     * queries all settings from the drone. onConnectionChanged(false) clears initialized.
     */
    private void initOnce() {
        if (initialized) {
            return;
        }
        initialized = true;
        // refreshState runs before isEnabledByDevice is read, and the controls are enabled even
        // when the device is not.
        refreshState();
        setControlsEnabled(true);
        if (isEnabledByDevice) {
            queryAllStatus();
            refreshNoviceModeState();
        }
    }

    private void refreshFlyModeState() {
        commandManager.getFlyMode(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                // data is only dereferenced inside the success branch.
                FlyModeStatus status = (FlyModeStatus) data;
                if (result.isSuccess()) {
                    // Mode 1 selects tab 2; otherwise the default-mode flag picks tab 0 when true
                    // and tab 1 when false. The flag is also stored in the aircraft model.
                    if (status.getMode() == 1) {
                        flyModeTab.setSelect(2);
                    } else {
                        if (status.isDefaultMode()) {
                            flyModeTab.setSelect(0);
                        } else {
                            flyModeTab.setSelect(1);
                        }
                    }
                    DroneHub.getInstance().getAircraft().setDefaultFlyMode(status.isDefaultMode());
                    // Passing 1 takes the first branch of refreshFlyModeControls, which refreshes
                    // only the feeling layout and the speed bar, and does nothing in novice mode.
                    refreshFlyModeControls(status.getMode() == 1, 1, false);
                }
            }
        });

    }

    /**
     * Position 2 goes through a confirmation dialog; positions 0 and 1 are sent at once.
     */
    private void onFlyModeTabSelected(int position) {
        if (position == 2) {
            showMotorPatternDialog();
        } else {
            setFlyMode(position);
        }
    }

    /**
     * With a non-zero needSpeecLimit only the feeling layout and speed bar change, and only
     * outside novice mode. With 0, lockPole pins the speed bar at 16 and disables it, while an
     * unlocked pole outside novice mode reloads the sliders from the model.
     */
    private void refreshFlyModeControls(boolean lockPole, int needSpeecLimit, boolean isNoviceMode) {
        if (needSpeecLimit != 0) {
            if (!DroneHub.getInstance().getAircraft().isNoviceMode()) {
                if (lockPole) {
                    setFeelingLayoutEnabled(feelingLayout, false);
                } else {
                    setFeelingLayoutEnabled(feelingLayout, true);
                }
                refreshSpeedLimitBar();
            }
            return;
        }
        //新手模式下不更新界面
        if (DroneHub.getInstance().getAircraft().isNoviceMode()) {
            return;
        }
        if (lockPole) {
            speedLimitBar.setProgress(16);
            speedLimitBar.setEnabled(false);
            speedLimitBar.setImgMenuVisiable(View.GONE);
            speedLimitBar.setEnableClick(false);
            speedLimitBar.collapse();
            setFeelingLayoutEnabled(feelingLayout, false);
        } else if (!isNoviceMode) {
            refreshSliderValues();
            speedLimitBar.setEnabled(true);
            speedLimitBar.setImgMenuVisiable(View.VISIBLE);
            speedLimitBar.setEnableClick(true);
            setFeelingLayoutEnabled(feelingLayout, true);
        }

    }

    /**
     * Mode 0 means novice on. For example, mode 2 with invoked false draws the switch off, logs
     * false and calls applyNoviceMode(2) to restore the normal bars; invoked true skips
     * applyNoviceMode and, when turning off, reloads the layout through refreshNormalLayout.
     */
    private void setNoviceMode(final byte mode, final boolean invoked) {
        commandManager.setPilotMode(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    boolean isOpen = false;
                    if (mode == 0) {
                        isOpen = true;
                    }
                    noviceModeSwitch.onSwitch(isOpen);
                    X8AppSettingLog.onChangePilotMode(isOpen);
                    if (!invoked) {
                        applyNoviceMode(mode);
                    }
                    if (!isOpen && invoked) {
                        refreshNormalLayout();
                    }
                }
            }
        }, mode);
    }

    /**
     * Case 0 pins every bar to fixed novice values and disables the height bars; case 2 re-enables
     * them and reloads values from the aircraft model. Other values change nothing.
     */
    private void applyNoviceMode(int mode) {
        switch (mode) {
            case 0:
                DeviceState.getInstance().setRectifyFlag(true);
                // refreshSpeedLimitBar sets the slider maximum first, and the setProgress(6) below
                // then overrides its progress. The fixed values are only drawn on the bars;
                // nothing is sent and the aircraft model is unchanged.
                refreshSpeedLimitBar();
                returnHeightBar.setEnabled(false);
                returnHeightBar.setEnableClick(false);
                returnHeightBar.collapse();
                returnHeightBar.setImgMenuVisiable(View.GONE);
                heightLimitBar.setEnabled(false);
                heightLimitBar.setEnableClick(false);
                heightLimitBar.collapse();
                heightLimitBar.setImgMenuVisiable(View.GONE);
                setFeelingLayoutEnabled(feelingLayout, false);
                speedLimitBar.setProgress(6);
                returnHeightBar.setProgress(30);
                heightLimitBar.setProgress(50);
                distanceLimitBar.setProgress(100);
                distanceLimitBar.setEnabled(false);
                distanceLimitBar.setEnableClick(false);
                distanceLimitBar.showNoviceLimit();
                noviceModeSwitch.setSwitchState(true);
                break;
            case 2:
                DeviceState.getInstance().setRectifyFlag(false);
                refreshSpeedLimitBar();
                returnHeightBar.setEnabled(true);
                returnHeightBar.setEnableClick(true);
                returnHeightBar.setImgMenuVisiable(View.VISIBLE);
                returnHeightBar.setVisibility(View.VISIBLE);
                heightLimitBar.setEnabled(true);
                heightLimitBar.setEnableClick(true);
                heightLimitBar.setImgMenuVisiable(View.VISIBLE);
                heightLimitBar.setVisibility(View.VISIBLE);
                setFeelingLayoutEnabled(feelingLayout, true);
                refreshSliderValues();
                noviceModeSwitch.setSwitchState(false);
                break;
        }
    }

    /**
     * Pilot mode 0 is novice; any other value restores the normal UI. A failed query leaves the UI
     * as it was.
     */
    private void refreshNoviceModeState() {
        commandManager.getPilotMode(new ResultCallback<AckGetFcParam>() {
            @Override
            public void onResult(CmdResult result, AckGetFcParam data) {
                if (result.isSuccess()) {
                    if (data.getPilotMode() == 0) {
                        //处于新手模式
                        noviceModeSwitch.onSwitch(true);
                        applyNoviceMode(0);
                        flyModeTab.setEnabled(false);
                    } else {
                        //处于标准模式
                        flyModeTab.setEnabled(true);
                        noviceModeSwitch.onSwitch(false);
                        showNormalModeUi();
                    }
                }
            }
        });
    }

    /**
     * Mirrors case 2 of applyNoviceMode, except that in motor mode it uses refreshNormalLayout so
     * the speed bar stays fixed.
     */
    private void showNormalModeUi() {
        DeviceState.getInstance().setRectifyFlag(false);
        refreshSpeedLimitBar();
        returnHeightBar.setEnabled(true);
        returnHeightBar.setEnableClick(true);
        returnHeightBar.setImgMenuVisiable(View.VISIBLE);
        returnHeightBar.setVisibility(View.VISIBLE);
        heightLimitBar.setEnabled(true);
        heightLimitBar.setEnableClick(true);
        heightLimitBar.setImgMenuVisiable(View.VISIBLE);
        heightLimitBar.setVisibility(View.VISIBLE);
        setFeelingLayoutEnabled(feelingLayout, true);
        if (DroneHub.getInstance().getAircraft().isMotorMode()) {
            refreshNormalLayout();
        } else {
            refreshSliderValues();
        }
        noviceModeSwitch.setSwitchState(false);
    }

    /**
     * The layout itself stays enabled; only the two rocker icons are toggled, and the layout is
     * dimmed to alpha 0.4.
     */
    private void setFeelingLayoutEnabled(View layout, boolean enable) {
        rockerSensitivityIcon.setEnabled(enable);
        rockerExpIcon.setEnabled(enable);
        float alpha = 1.0f;
        if (!enable) {
            alpha = 0.4f;
        }
        layout.setAlpha(alpha);
    }

    /**
     * Outside motor mode the bar shows the model's speed limit. The slider maximum is 8 when
     * avoidance is non-zero, else 6 when speed is restricted, else 16; avoidance wins, so
     * avoidance 1 with a restriction gives 8. Motor mode pins the bar at 18 and disables it.
     */
    private void refreshSpeedLimitBar() {
        if (!DroneHub.getInstance().getAircraft().isMotorMode()) {
            speedLimitBar.setProgress(DroneHub.getInstance().getAircraft().getSpeedLimit());
            speedLimitBar.refreshValue();
            speedLimitBar.setEnabled(true);
            speedLimitBar.setImgMenuVisiable(View.VISIBLE);
            speedLimitBar.setEnableClick(true);
            if (DroneHub.getInstance().getAircraft().avoidanceState.getValue() != 0) {
                speedLimitBar.setSliderMax(8);
            } else {
                if (DroneHub.getInstance().getAircraft().isSpeedRestricted()) {
                    speedLimitBar.setSliderMax(6);
                } else {
                    speedLimitBar.setSliderMax(16);
                }
            }
        } else {
            speedLimitBar.setProgress(18);
            speedLimitBar.setEnabled(false);
            speedLimitBar.setImgMenuVisiable(View.GONE);
            speedLimitBar.setEnableClick(false);
            speedLimitBar.collapse();
        }

    }

    /**
     * Values of zero or below are skipped, so an unloaded model does not reset the sliders to
     * zero.
     */
    private void refreshSliderValues() {
        if (DroneHub.getInstance().getAircraft().getReturnHeight() > 0) {
            returnHeightBar.setProgress(DroneHub.getInstance().getAircraft().getReturnHeight());
        }
        if (DroneHub.getInstance().getAircraft().getHeightLimit() > 0) {
            heightLimitBar.setProgress(DroneHub.getInstance().getAircraft().getHeightLimit());
        }
        if (DroneHub.getInstance().getAircraft().getSpeedLimit() > 0) {
            refreshSpeedLimitBar();
        }
        if (DroneHub.getInstance().getAircraft().getDistanceLimit() > 0) {
            // A distance limit above 5000 is shown as no limit with the switch off; for example,
            // the 99000 from confirmDistanceLimit shows no limit, while 1000 shows as a 1000 limit
            // with the switch on.
            if (DroneHub.getInstance().getAircraft().getDistanceLimit() > 5000.0f) {
                distanceLimitBar.setSwitchButtonState(false);
                distanceLimitBar.showNoLimit();
            } else {
                distanceLimitBar.setSwitchButtonState(true);
                distanceLimitBar.setDistanceValue(DroneHub.getInstance().getAircraft().getDistanceLimit(), true);
            }
            distanceLimitBar.refreshSwitch();
        }
    }

    private void refreshNormalLayout() {
        if (DroneHub.getInstance().getAircraft().getReturnHeight() > 0) {
            returnHeightBar.setProgress(DroneHub.getInstance().getAircraft().getReturnHeight());
        }
        if (DroneHub.getInstance().getAircraft().getHeightLimit() > 0) {
            heightLimitBar.setProgress(DroneHub.getInstance().getAircraft().getHeightLimit());
        }
        // The speed bar is pinned here, but refreshSpeedLimitBar right after re-enables it and
        // reloads the model value whenever the aircraft is not in motor mode.
        speedLimitBar.setProgress(18);
        speedLimitBar.setEnabled(false);
        speedLimitBar.setEnableClick(false);
        speedLimitBar.collapse();
        speedLimitBar.setImgMenuVisiable(View.GONE);
        refreshSpeedLimitBar();
        returnHeightBar.setEnabled(true);
        returnHeightBar.setEnableClick(true);
        returnHeightBar.setImgMenuVisiable(View.VISIBLE);
        returnHeightBar.setVisibility(View.VISIBLE);
        heightLimitBar.setEnabled(true);
        heightLimitBar.setEnableClick(true);
        heightLimitBar.setImgMenuVisiable(View.VISIBLE);
        heightLimitBar.setVisibility(View.VISIBLE);
        setFeelingLayoutEnabled(feelingLayout, true);
        if (DroneHub.getInstance().getAircraft().getDistanceLimit() > 0) {
            if (DroneHub.getInstance().getAircraft().getDistanceLimit() > 5000.0f) {
                distanceLimitBar.setSwitchButtonState(false);
                distanceLimitBar.showNoLimit();
            } else {
                distanceLimitBar.setSwitchButtonState(true);
                distanceLimitBar.setDistanceValue(DroneHub.getInstance().getAircraft().getDistanceLimit(), true);
            }
            distanceLimitBar.refreshSwitch();
        }
    }

    /**
     * The setters below only store collaborators; each one must be set before the view code that
     * uses it runs, because no call site checks for null.
     */
    public void setStatusHelper(FcStatusHelper helper) {
        this.statusHelper = helper;
    }

    public void setCommandManager(CommandSender commandManager) {
        this.commandManager = commandManager;
    }

    public void setReturnHomeManager(ControlSender manager) {
        this.returnHomeManager = manager;
    }

    public void setSettingActions(ModeCallback actions) {
        this.settingActions = actions;
    }

    public void setPersonLocation(MapVideoController location) {
        this.personLocation = location;
    }

    /**
     * Confirming sends 99000, which lies above the 5000 threshold and so reads back as no limit.
     */
    private void confirmDistanceLimit() {
        String title = rootView.getContext().getString(R.string.x8_fc_item_distance_limit);
        String msg = rootView.getContext().getString(R.string.x8_fc_fly_distance_limit_msg);
        CustomDoubleDialog dialog = new CustomDoubleDialog(rootView.getContext(), title, msg, new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                setDistanceLimit(99000.0f);
            }
        });
        dialog.show();
    }

    /**
     * Called from distanceConfirmListener. On success the model and bar take the new value and the
     * confirm button is disabled; a failure leaves both unchanged.
     */
    private void requestDistanceLimit(final float value) {
        commandManager.setDistanceLimit((result, data) -> applyDistanceLimitResult(value, result, data), value);
    }

    private void applyDistanceLimitResult(float value, CmdResult result, Object data) {
        if (result.isSuccess()) {
            DroneHub.getInstance().getAircraft().setDistanceLimit(value);
            distanceLimitBar.setDistanceValue(value, true);
            distanceLimitBar.setImbConfirmEnable(false);
        }
    }

    /**
     * onHeightLimitConfirm routes only values above 120 through this dialog; confirming sends the
     * value, and cancelling sends nothing.
     */
    private void confirmHeightLimit(final float value) {
        String title = rootView.getContext().getString(R.string.x8_fc_item_height_limit);
        String msg = rootView.getContext().getString(R.string.x8_fc_fly_height_limit_tip);
        CustomDoubleDialog dialog = new CustomDoubleDialog(rootView.getContext(), title, msg, new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                requestHeightLimit(value);
            }
        });
        dialog.show();
    }

    /**
     * The text depends on the value to be sent: 1 uses the hover string, 2 the leading string and
     * 0 the back string.
     */
    private void confirmLostAction(final int lastSelectIndex, final int newIndex, final int selectIndex) {
        String title = rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_title);
        String content = rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_back);
        if (newIndex == 1) {
            content = rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_hover);
        } else if (newIndex == 2) {
            content = rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_leading);
        }
        CustomDoubleDialog dialog = new CustomDoubleDialog(rootView.getContext(), title, content, new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                requestLostAction(lastSelectIndex, newIndex, selectIndex);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Used with 99000 by confirmDistanceLimit; on success applyDistanceLimitOff stores the value
     * and shows the no-limit state.
     */
    private void setDistanceLimit(final float value) {
        commandManager.setDistanceLimit((result, data) -> applyDistanceLimitOff(value, result, data), value);
    }

    /**
     * Confirming sends 1 and, on success, stores 1 in the aircraft model and turns the switch on;
     * the isChecked argument is not read.
     */
    private void confirmFollowReturn(final boolean isChecked) {
        String title = rootView.getContext().getString(R.string.x8_fc_item_follow_return_title);
        String msg = rootView.getContext().getString(R.string.x8_fc_item_follow_return_msg);
        CustomDoubleDialog dialog = new CustomDoubleDialog(rootView.getContext(), title, msg, new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                commandManager.setFollowReturn(1, new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object data) {
                        if (result.isSuccess()) {
                            DroneHub.getInstance().getAircraft().setFollowReturn(1);
                            followReturnSwitch.onSwitch(true);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Fires independent asynchronous requests whose replies can arrive in any order, each updating
     * only its own control. The three AckGetFcParam2 replies are accepted only when their
     * parameter id matches the request: 5 for height, 3 for speed and 7 for distance.
     */
    private void queryAllStatus() {
        commandManager.getReturnHeight(new ResultCallback<AckGetFloatValue>() {
            @Override
            public void onResult(CmdResult result, AckGetFloatValue data) {
                if (result.isSuccess()) {
                    // The return height reply is drawn only outside novice mode, so the novice
                    // preset stays visible, but the confirm button is disabled either way; the
                    // model is not updated from this reply.
                    if (!DroneHub.getInstance().getAircraft().isNoviceMode()) {
                        returnHeightBar.setProgress(data.getFloatValue());
                    }
                    returnHeightBar.setImbConfirmEnable(false);
                }
            }
        });

        // Fly mode is queried here and again from refreshSpeedLimitFromDrone once the speed limit
        // arrives.
        refreshFlyModeState();

        commandManager.getHeightLimit(new ResultCallback<AckGetFcParam2>() {
            @Override
            public void onResult(CmdResult result, AckGetFcParam2 data) {
                if (result.isSuccess() && data.getParamId() == 5) {
                    DroneHub.getInstance().getAircraft().setHeightLimit(data.getValue());
                    if (!DroneHub.getInstance().getAircraft().isNoviceMode()) {
                        heightLimitBar.setProgress(data.getValue());
                    }
                }
            }
        });

        refreshSpeedLimitFromDrone();

        // Only the aircraft model is updated; the bar shows the new distance limit the next time
        // refreshSliderValues or refreshNormalLayout runs.
        commandManager.getDistanceLimit(new ResultCallback<AckGetFcParam2>() {
            @Override
            public void onResult(CmdResult result, AckGetFcParam2 data) {
                if (result.isSuccess() && data.getParamId() == 7) {
                    DroneHub.getInstance().getAircraft().setDistanceLimit(data.getValue());
                    data.getValue();
                }
            }
        });

        commandManager.getAutoSetHome(new ResultCallback<AutoSetHomeInfo>() {
            @Override
            public void onResult(CmdResult result, AutoSetHomeInfo data) {
                if (result.isSuccess()) {
                    if (data.getStatus() == 1) {
                        //开启
                        autoSetHomeSwitch.onSwitch(true);
                    } else {
                        autoSetHomeSwitch.onSwitch(false);
                    }
                }
            }
        });


        // The cached follow-return value is shown first so the switch is not stale while the query
        // is pending.
        followReturnSwitch.onSwitch(DroneHub.getInstance().getAircraft().getFollowReturn() == 1);
        commandManager.getFollowReturn(new ResultCallback<FlyModeStatusHolder>() {
            @Override
            public void onResult(CmdResult result, FlyModeStatusHolder data) {
                if (result.isSuccess()) {
                    if (data.getValue() == 1) {
                        //开启
                        followReturnSwitch.onSwitch(true);
                    } else {
                        followReturnSwitch.onSwitch(false);
                    }
                }
            }
        });

        // Status 0 selects tab 2, status 2 selects tab 1 and any other status selects tab 0, the
        // inverse of the mapping in initViews. A failed query leaves the tab dimmed.
        commandManager.getLostAction(new ResultCallback<IntStatusAck>() {
            @Override
            public void onResult(CmdResult result, IntStatusAck data) {
                if (result.isSuccess()) {
                    int selectIndex = data.getStatus();
                    if (selectIndex == 0) {
                        disconnectMeasureTab.setSelect(2);
                    } else if (selectIndex == 2) {
                        disconnectMeasureTab.setSelect(1);
                    } else {
                        disconnectMeasureTab.setSelect(0);
                    }
                    disconnectMeasureTab.setAlpha(1.0f);
                } else {
                    disconnectMeasureTab.setAlpha(0.4f);
                }
            }
        });

        commandManager.getAccurateLanding(new ResultCallback<StatusByteAck>() {
            @Override
            public void onResult(CmdResult result, StatusByteAck data) {
                if (result.isSuccess()) {
                    int status = data.getStatus();
                    if (status == 1) {  //开
                        accurateLandingSwitch.setSwitchState(true);
                    } else {  //关
                        accurateLandingSwitch.setSwitchState(false);
                    }
                }
            }
        });

        // Any positive brightness counts as on, matching the 1024 sent when the lamp is turned on.
        commandManager.getPilotLamp(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    BrightnessAck brightnessAck = (BrightnessAck) data;
                    int brightnessValue = brightnessAck.getBrightness();
                    if (brightnessValue > 0) {
                        pilotLampSwitch.setSwitchState(true);
                    } else {
                        pilotLampSwitch.setSwitchState(false);
                    }
                }
            }
        });

        // Any positive state counts as on; 0 counts as off.
        commandManager.getRemoteId(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    AckFCx038 ackFCx038 = (AckFCx038) data;
                    int remoteIdOpenStatus = ackFCx038.getState();
                    if (remoteIdOpenStatus > 0) {
                        remoteIdSwitch.setSwitchState(true);
                    } else {
                        remoteIdSwitch.setSwitchState(false);
                    }
                }
            }
        });

    }

    /**
     * Uses custom cancel and confirm labels; confirming passes isChecked unchanged to
     * requestAccurateLanding.
     */
    private void confirmAccurateLanding(final Boolean isChecked) {
        String title = getTextById(R.string.x8s21_fc_item_accurate_landing_title);
        String content = getTextById(R.string.x8s21_fc_item_accurate_landing_content);
        String confirm = getTextById(R.string.x8s21_fc_item_accurate_landing_confirm);
        String cancel = getTextById(R.string.x8s21_fc_item_accurate_landing_cancel);
        new CustomDoubleDialog(rootView.getContext(), title, content, cancel, confirm, new CustomDoubleDialog.ButtonClickListener() {

            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                requestAccurateLanding(isChecked);
            }
        }).show();
    }

    /**
     * open is the switch state before the tap: false sends the open command and true the close
     * command, and the switch follows only on success.
     */
    private void requestAccurateLanding(final boolean open) {
        if (!open) {
            commandManager.openAccurateLanding((result, data) -> onAccurateLandingOn(result, data));
        } else {
            commandManager.closeAccurateLanding((result, data) -> onAccurateLandingOff(result, data));
        }
    }

    private void onAccurateLandingOn(CmdResult result, Object data) {
        if (result.isSuccess()) {
            accurateLandingSwitch.setSwitchState(true);
            X8AppSettingLog.onChangeAccurateLanding(true);
        }
    }

    private void onAccurateLandingOff(CmdResult result, Object data) {
        if (result.isSuccess()) {
            accurateLandingSwitch.setSwitchState(false);
            X8AppSettingLog.onChangeAccurateLanding(false);
        }
    }

    /**
     * Cancelling re-queries the fly mode so the tab returns from position 2 to the drone's actual
     * mode; confirming sends tab 2. Both buttons dismiss the reused dialog explicitly.
     */
    private void showMotorPatternDialog() {
        if (motorPatternDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_open_motor_pattern_title);
            String msg = rootView.getContext().getString(R.string.x8_open_motor_pattern_hint);
            motorPatternDialog = new CustomDoubleDialog(rootView.getContext(), title, msg, new CustomDoubleDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {
                    refreshFlyModeState();

                    motorPatternDialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    setFlyMode(2);

                    motorPatternDialog.dismiss();
                }
            });
        }
        motorPatternDialog.show();
    }

    /**
     * The threshold is 100 * 1.2 = 120: a value of 150 asks for confirmation first, while 120 is
     * sent directly.
     */
    private void onHeightLimitConfirm(float value) {
        if (value > 100 * 1.2f) {
            confirmHeightLimit(value);
        } else {
            requestHeightLimit(value);
        }
    }

    /**
     * Confirming sends brightness 0 and draws the switch off only on success.
     */
    private void confirmPilotLampClose() {
        String title = getTextById(R.string.x8_fc_item_pilot_lamp_close_title);
        String content = getTextById(R.string.x8_fc_item_pilot_lamp_close_content);
        new CustomDoubleDialog(rootView.getContext(), title, content, new CustomDoubleDialog.ButtonClickListener() {

            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                commandManager.setPilotLamp((result, data) -> {
                    if (result.isSuccess()) {
                        pilotLampSwitch.setSwitchState(false);
                    }
                }, (short) 0);
            }
        }).show();
    }

    /**
     * Reuses the pilot lamp close texts and sends lamp value 2, which the night lamp tab maps to
     * index 0.
     */
    private void confirmNightLampClose() {
        String title = getTextById(R.string.x8_fc_item_pilot_lamp_close_title);
        String content = getTextById(R.string.x8_fc_item_pilot_lamp_close_content);
        new CustomDoubleDialog(rootView.getContext(), title, content, new CustomDoubleDialog.ButtonClickListener() {

            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                commandManager.setNightLamp((byte) 2, (result, data) -> {
                    if (result.isSuccess()) {
                        nightLampSwitch.setSwitchState(false);
                    }
                });
            }
        }).show();
    }

    /**
     * On a reply for parameter 3 the model gets the new speed limit before refreshFlyModeState
     * runs, so refreshSpeedLimitBar, reached through refreshFlyModeControls, reads the updated
     * value.
     */
    private void refreshSpeedLimitFromDrone() {
        commandManager.getSpeedLimit(new ResultCallback<AckGetFcParam2>() {
            @Override
            public void onResult(CmdResult result, AckGetFcParam2 data) {
                if (result.isSuccess() && data.getParamId() == 3) {
                    speedLimitBar.setImbConfirmEnable(false);
                    DroneHub.getInstance().getAircraft().setSpeedLimit(data.getValue());
                    refreshFlyModeState();
                }
            }
        });
    }

    /**
     * On success only the confirm button and the model change; the bar keeps the value the user
     * confirmed.
     */
    private X8ValueSeakBarView.ConfirmListener speedConfirmListener = new X8ValueSeakBarView.ConfirmListener() {
        @Override
        public void onConfirm(final float value) {
            commandManager.setSpeedLimit((result, data) -> applyResult(value, result, data), value);
        }

        private void applyResult(float value, CmdResult result, Object data) {
            if (result.isSuccess()) {
                speedLimitBar.setImbConfirmEnable(false);
                DroneHub.getInstance().getAircraft().setSpeedLimit(value);
            }
        }
    };

    /**
     * On success the model takes the new return height and the confirm button is disabled; a
     * failure leaves both as they were.
     */
    private X8ValueSeakBarView.ConfirmListener returnHeightConfirmListener = new X8ValueSeakBarView.ConfirmListener() {
        @Override
        public void onConfirm(final float value) {
            commandManager.setReturnHeight((result, data) -> applyResult(value, result, data), value);
        }

        private void applyResult(float value, CmdResult result, Object data) {
            if (result.isSuccess()) {
                DroneHub.getInstance().getAircraft().setReturnHeight(value);
                returnHeightBar.setImbConfirmEnable(false);
            }
        }
    };

    /**
     * Height changes go through onHeightLimitConfirm, which may ask for confirmation first.
     */
    private final X8ValueSeakBarView.ConfirmListener heightConfirmListener = value -> onHeightLimitConfirm(value);

    /**
     * Target 1 sends lamp value 1 and target 2 sends 0, each after a confirmation dialog; any
     * other target sends 2 at once with no dialog. In every case the tab moves to target only on
     * success.
     */
    private void showNightLampDialog(int target) {
        String title;
        String content;
        byte lightMode;
        if (target == 1) {
            title = getTextById(R.string.x8s21_night_lamp_light_title);
            content = getTextById(R.string.x8s21_night_lamp_light_tips);
            lightMode = 1;
        } else if (target == 2) {
            title = getTextById(R.string.x8s21_night_lamp_auto_title);
            content = getTextById(R.string.x8s21_night_lamp_auto_tips);
            lightMode = 0;
        } else {
            CommandSender.getInstance().setNightLamp((byte) 2
                    , (result, data) -> applyNightLampResult(target, result, data));
            return;
        }
        byte state = lightMode;
        new CustomDoubleDialog(rootView.getContext(),
                title, content, new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                CommandSender.getInstance().setNightLamp(state
                        , (result, data) -> applyNightLampResult(target, result, data));
            }
        }).show();
    }

    /**
     * Sends newIndex, the value mapped from the tab; lastSelectIndex is not forwarded to the
     * callback.
     */
    private void requestLostAction(final int lastSelectIndex, final int newIndex, final int selectIndex) {
        commandManager.setLostAction((result, data) -> applyLostActionResult(selectIndex, newIndex, result, data), newIndex);
    }

    /**
     * On success the tapped tab is selected and its index, not the sent value, is stored under
     * failsafeSettingKey, which is what initViews reads back.
     */
    private void applyLostActionResult(int selectIndex, int newIndex, CmdResult result, Object data) {
        if (result.isSuccess()) {
            disconnectMeasureTab.setSelect(selectIndex);
            SPStoreManager.getInstance().saveInt(failsafeSettingKey, selectIndex);
            X8AppSettingLog.onChangeLostAciton(newIndex);
        }
    }

    /**
     * Sends a distance limit, not a return height. It is used with 1000 when the distance switch
     * is turned back on, and on success the switch shows on with that value.
     */
    private void setReturnHeightLimit(float height) {
        commandManager.setDistanceLimit((result, data) -> applyReturnHeightResult(height, result, data), height);
    }

    private void applyReturnHeightResult(float height, CmdResult result, Object data) {
        if (result.isSuccess()) {
            DroneHub.getInstance().getAircraft().setDistanceLimit(height);
            distanceLimitBar.setSwitchButtonState(true);
            distanceLimitBar.setDistanceValue(height, true);
        }
    }

    /**
     * On success the model takes the new height limit and the confirm button is disabled.
     */
    private void requestHeightLimit(final float value) {
        commandManager.setHeightLimit((result, data) -> applyHeightLimitResult(value, result, data), value);
    }

    private void applyHeightLimitResult(float value, CmdResult result, Object data) {
        if (result.isSuccess()) {
            DroneHub.getInstance().getAircraft().setHeightLimit(value);
            heightLimitBar.setImbConfirmEnable(false);
        }
    }

    /**
     * On success the model stores the value and the bar shows the no-limit state; the caller's
     * 99000 stays above the 5000 threshold.
     */
    private void applyDistanceLimitOff(float value, CmdResult result, Object data) {
        if (result.isSuccess()) {
            DroneHub.getInstance().getAircraft().setDistanceLimit(value);
            distanceLimitBar.setSwitchButtonState(false);
            distanceLimitBar.showNoLimit();
        }
    }

    /**
     * Tab 2 sends setFlyMode(7,1), tab 0 sends setFlyMode(8,1) and tab 1 sends setFlyMode(8,0). On
     * success the tab is selected and the speed limit re-queried; tab 2 also turns avoidance off.
     */
    private void setFlyMode(int selectIndex) {
        final int mode = selectIndex;
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onResult(CmdResult result, Object data) {
                AppLog.info("setFlyMode","set droneFlyMode result "+result.success);
                if (result.success){
                    flyModeTab.setSelect(mode);
                    refreshSpeedLimitFromDrone();
                    if (mode == 2){//关闭避障
                        closeAvoidance();
                    }
                }

            }
        };

        if (selectIndex == 2) {
            CommandSender.getInstance().setFlyMode(7, 1, callback);
        } else if (selectIndex == 0) {
            CommandSender.getInstance().setFlyMode(8, 1, callback);
        } else {
            CommandSender.getInstance().setFlyMode(8, 0, callback);
        }
    }

    /**
     * Despite its name this refreshes only the slider ranges, and only once the aircraft reports
     * its parameters loaded; the magnetic icon is untouched.
     */
    public void updateMagneticLevelFromAircraft() {
        if (DroneHub.getInstance().getAircraft().isParamsLoaded()) {
            speedLimitBar.refreshValue();
            returnHeightBar.refreshRange();
            heightLimitBar.refreshRange();
        }
    }

    /**
     * Return height stays locked in FC modes 7 and 8 even when enabling. Here the night lamp tab
     * is only ever disabled; onConnectionChanged enables it after checking the camera lock. When
     * enabling, accurate landing follows isBusy().
     */
    public void setControlsEnabled(boolean enabled) {
        speedLimitBar.setEnabled(enabled);
        speedLimitBar.setViewEnable(enabled);

        noviceModeSwitch.setEnabled(enabled);

        if (DroneHub.getInstance().getAircraft().getFcMode() == 7
                || DroneHub.getInstance().getAircraft().getFcMode() == 8) {
            returnHeightBar.setEnabled(false);
            returnHeightBar.setViewEnableByMode(false);
        } else {
            returnHeightBar.setEnabled(enabled);
            returnHeightBar.setViewEnable(enabled);
        }

        heightLimitBar.setEnabled(enabled);
        heightLimitBar.setViewEnable(enabled);

        magneticFieldIcon.setEnabled(enabled);
        compassButton.setEnabled(enabled);
        deviceLightBar.setEnabled(enabled);
        deviceLightBar.setViewEnable(enabled);
        distanceLimitBar.setEnabled(enabled);
        distanceLimitBar.setViewEnable(enabled);
        flyModeTab.setEnabled(enabled);
        disconnectMeasureTab.setEnabled(enabled);

        autoSetHomeSwitch.setEnabled(enabled);
        followReturnSwitch.setEnabled(enabled);
        if (enabled) {
            noviceModeSwitch.setAlpha(1.0f);
            magneticFieldIcon.setAlpha(1.0f);
            compassButton.setAlpha(1.0f);
            disconnectMeasureTab.setAlpha(1.0f);
            flyModeTab.setAlpha(1.0f);
            autoSetHomeSwitch.setAlpha(1.0f);
            followReturnSwitch.setAlpha(1.0f);
            // Level 3 is shown until updateMagneticLevel replaces it with a level based on the
            // measured deviation.
            setMagneticLevel(3);
            // The switch flag is true when the distance limit exceeds 5000 or novice mode is on.
            boolean isSwithOn = DroneHub.getInstance().getAircraft().getDistanceLimit() > 5000.0f || DroneHub.getInstance().getAircraft().isNoviceMode();
            distanceLimitBar.setSwitchLayout(View.VISIBLE, isSwithOn);
            if (isBusy()) {
                accurateLandingSwitch.setEnabled(true);
                accurateLandingSwitch.setAlpha(1.0f);
            } else {
                accurateLandingSwitch.setEnabled(false);
                accurateLandingSwitch.setAlpha(0.4f);
            }
            pilotLampSwitch.setEnabled(true);
            pilotLampSwitch.setAlpha(1.0f);
            fpvHomeSwitch.setEnabled(true);
            fpvHomeSwitch.setAlpha(1.0f);
            remoteIdSwitch.setEnabled(true);
            remoteIdSwitch.setAlpha(1.0f);
        } else {
            noviceModeSwitch.setAlpha(0.4f);
            magneticFieldIcon.setAlpha(0.4f);
            compassButton.setAlpha(0.4f);
            disconnectMeasureTab.setAlpha(0.4f);
            flyModeTab.setAlpha(0.4f);
            // In this branch the accurate landing, pilot lamp, FPV home and remote ID switches are
            // only dimmed; setEnabled is not called on them.
            accurateLandingSwitch.setAlpha(0.4f);
            pilotLampSwitch.setAlpha(0.4f);
            fpvHomeSwitch.setAlpha(0.4f);
            remoteIdSwitch.setAlpha(0.4f);
            setMagneticLevel(1);
            autoSetHomeSwitch.setAlpha(0.4f);
            followReturnSwitch.setAlpha(0.4f);
            boolean isSwithOn = DroneHub.getInstance().getAircraft().getDistanceLimit() > 5000.0f || DroneHub.getInstance().getAircraft().isNoviceMode();
            distanceLimitBar.setSwitchLayout(View.GONE, isSwithOn);
            distanceLimitBar.refreshSwitch();
            nightLampTab.setAlpha(0.4f);
            nightLampTab.setEnabled(false);
        }

    }

    /**
     * Only levels 1 to 4 change the icon; any other value leaves its current level.
     */
    public void setMagneticLevel(int level) {
        switch (level) {
            case 1:
                magneticFieldIcon.setImageLevel(1);
                break;
            case 2:
                magneticFieldIcon.setImageLevel(2);
                break;
            case 3:
                magneticFieldIcon.setImageLevel(3);
                break;
            case 4:
                magneticFieldIcon.setImageLevel(4);
                break;
        }
    }

    /**
     * Deviation 0 to 20 shows level 4 and 21 to 40 shows level 3; anything else, including
     * negative values, shows level 2. For example, 35 gives 3 and 41 gives 2. When the device is
     * not enabled the icon shows level 1.
     */
    private void updateMagneticLevel(AutoFcSignalState autoFcSignalState) {
        refreshState();

        if (isEnabledByDevice) {
            if (magneticFieldIcon != null) {
                int level = autoFcSignalState.getMagneticDeviation();
                if (level >= 0 && level <= 20) {
                    magneticFieldIcon.setImageLevel(4);
                } else if (level >= 21 && level <= 40) {
                    magneticFieldIcon.setImageLevel(3);
                } else {
                    magneticFieldIcon.setImageLevel(2);
                }
            }
        } else {

            magneticFieldIcon.setImageLevel(1);
        }
    }

    /**
     * Distance changes confirmed on the bar go through requestDistanceLimit and do not ask for
     * confirmation first.
     */
    private X8ValueSeakBarView.ConfirmListener distanceConfirmListener = value -> requestDistanceLimit(value);

    /**
     * Tracks the aircraft's avoidance value, not a lamp: 0, 1 and 2 set their texts and any other
     * value leaves the text unchanged. onDestroy registers it and onHide removes it.
     */
    private final LampRepository.AvoidanceConsumer lampListener = new LampRepository.AvoidanceConsumer() {
        @Override
        public void onChange(int value) {
            switch (value) {
                case 0://关闭
                    avoidanceStatusText.setText(R.string.x8s21_night_lamp_close);
                    break;
                case 1://悬停
                    avoidanceStatusText.setText(R.string.x8s21_avoiding_action_brake);
                    break;
                case 2://绕行
                    avoidanceStatusText.setText(R.string.x8s21_avoiding_action_surround);
                    break;
            }
        }
    };

    /**
     * The tab moves to target only on success; on failure it keeps whatever the select listener
     * showed.
     */
    private void applyNightLampResult(int target, CmdResult result, Object data) {
        AppLog.info("lamp", "设置补光灯返回：" + result.success);
        if (result.isSuccess()) {
            nightLampTab.setSelect(target);
        }
    }

    /**
     * Skipped when avoidance is already 0. Because refreshSpeedLimitBar caps the speed slider at 8
     * while avoidance is non-zero, this setting also affects the speed range.
     */
    private void closeAvoidance() {
        if (DroneHub.getInstance().getAircraft().avoidanceState.getValue() == 0) {
            return;
        }
        CommandSender.getInstance().setAvoidance(0, new ResultCallback() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {
                AppLog.info("X8FcItemController", "关闭避障返回：" + cmdResult);
                if (cmdResult.success) {
                    X8ToastUtil.showToast(context,
                            R.string.x8s21_close_avoidance_tips, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
