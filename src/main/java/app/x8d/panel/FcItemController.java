/*
 * Drives the flight-controller settings page: the layout is inflated lazily from a ViewStub on the
 * first onResume, its sliders, switches and tab hosts are bound once in bindEvents, and user
 * actions become commands sent through the injected CommandSender, or the CommandSender singleton
 * for fly mode, avoidance and night lamp. Most write paths follow one pattern: an optional
 * confirmation dialog, then a command whose callback updates the widget and the shared aircraft
 * cache in DroneHub only when the result succeeds. Read paths go the other way: queryStatus,
 * queryFlyMode and queryNoviceMode fetch values from the aircraft, and refreshFeelingStatus and
 * refreshFlightParams paint the bars from that cache. Connection changes arrive through
 * onRelayChanged, which enables or disables controls and reruns initPage once per connection.
 * Novice mode locks several bars at preset values until the pilot mode is switched back.
 */
package app.x8d.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8TabHost;
import com.briritor.app.x8d.widget.X8ValueSeakBarView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.ui.CheckBoxDialog;
import app.data.LampRepository;
import app.ui.panel.BasePanel;
import app.ui.panel.BoolCallback;
import app.ui.panel.FcModel;
import app.ui.panel.StepCallback;

import app.control.DeviceState;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.midaro.ui.MapVideoController;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.base.KeyValue;
import app.util2.AppLog;
import app.ack.AckFCx038;
import app.ack.AckGetFcParam;
import app.ack.AckGetFcParam2;
import app.ack.AckGetFloatValue;
import app.ack.AckNightLampState;
import app.ack.AutoFcHeart;
import app.ack.AutoFcSignalState;
import app.ack.BrightnessAck;
import app.ack.CameraStateAdvAck;
import app.ack.FlyModeStatus;
import app.ack.FlyModeStatusHolder;
import app.ack.IntStatusAck;
import app.ack.StatusByteAck;
import app.ack.AutoSetHomeInfo;
import app.device.DeviceCommand;
import app.errors.ErrorMessages;
import app.flightmode.AircraftMode;
import org.greenrobot.eventbus.EventBus;

/**
 * Fields rootView, context, readyFlag, isGpsEnabled and isCompassEnabled, and the methods
 * refreshState and isBusy, come from BasePanel; handlers call refreshState just before reading the
 * two flags.
 */
public class FcItemController extends BasePanel implements View.OnClickListener {
   /**
    * Stays null until the first onResume inflates the stub; bindEvents, onStop and onRelayChanged
    * treat null as "page never shown" and return early.
    */
   private View contentView;
   /**
    * Receives the page's navigation callbacks (onSkip, onNext, onPrevious, onAvoidanceClick); it
    * is dereferenced without a null check, so setActions must run before those views can be
    * clicked.
    */
   private StepCallback fcActionListener;
   private ImageView magneticFieldImage;
   private Button compassCalibrationButton;
   private X8ValueSeakBarView speedLimitBar;
   private X8ValueSeakBarView returnHeightBar;
   private X8ValueSeakBarView heightLimitBar;
   private X8ValueSeakBarView distanceLimitBar;
   private X8ValueSeakBarView deviceLightBar;
   private SwitchButton noviceModeSwitch;
   private View sportLayout;
   private X8TabHost flyModeTab;
   private LinearLayout feelingSettingLayout;
   private X8TabHost disconnectMeasureTab;
   private SwitchButton accurateLandingSwitch;
   private SwitchButton pilotLampSwitch;
   private SwitchButton remoteIdSwitch;
   private SwitchButton nightLampSwitch;
   private SwitchButton fpvHomeSwitch;
   private ImageView rockerExpSetting;
   private ImageView rockerSensitivitySetting;
   private TextView autoSetHomeText;
   private SwitchButton autoSetHomeSwitch;
   private SwitchButton followReturnSwitch;
   private ImageButton returnPersonButton;
   private ImageButton returnDroneButton;
   private X8TabHost nightLampTab;
   /**
    * Guards initPage so the full status query runs once per connection; onRelayChanged clears it
    * on disconnect so the next connect queries again.
    */
   private boolean initialized;
   private Button resetParamsButton;
   /**
    * Built on first use in showResetParamsDialog and reused on every later tap.
    */
   private DoubleButtonDialog resetParamsDialog;
   /**
    * Injected through setCommander; most reads and writes on this page go through it, so it must
    * be set before initPage, onStop or any query runs.
    */
   private CommandSender droneCommander;
   /**
    * Injected through setReturnController; returnHome sends its return-to-home request through it.
    */
   private ControlSender returnHomeController;
   private FcModel fcModel;
   /**
    * Created lazily by showMotorPatternDialog and kept so repeated selections of fly-mode tab 2
    * reuse the same dialog.
    */
   DoubleButtonDialog motorPatternDialog = null;
   public final int modeOff = 0;
   public final int modeOn = 1;
   public final int modeAuto = 2;
   /**
    * Same key as the literal that applyFailsafe writes and bindEvents reads to restore the
    * lost-action tab.
    */
   public final String failsafeSettingKey = "failsafe_setting";
   /**
    * Captured in bindView and used for toasts and string lookups in the novice, fly-mode,
    * follow-return and reset flows.
    */
   private Context viewContext;
   private TextView avoidanceStatusText;
   private SwitchButton cruiseControlSwitch;
   /**
    * Set in bindView; onResume inflates it once and keeps the inflated view in contentView.
    */
   private ViewStub fcItemStub;
   /**
    * Injected through setLocationHelper; returnHome reads map readiness, location accuracy and the
    * person location from its map view.
    */
   private MapVideoController locationProvider;
   /**
    * Sends the confirmed speed to the aircraft; nothing changes locally until the reply arrives.
    */
   private X8ValueSeakBarView.ConfirmListener speedLimitConfirmListener = new X8ValueSeakBarView.ConfirmListener() {
      private void handleResult(float value, CmdResult result, Object data) {
         if (result.isSuccess()) {
            // Only on success is the confirm button disabled and the value cached in the aircraft
            // model; on failure both are left as they were.
            FcItemController.this.speedLimitBar.setImbConfirmEnable(false);
            DroneHub.getInstance().getAircraft().setSpeedLimit(value);
         }

      }

      public void onConfirm(float value) {
         FcItemController.this.droneCommander.setSpeedLimit((result, data) -> {
            this.handleResult(value, result, data);
         }, value);
      }
   };
   /**
    * Confirming the distance bar goes through setDeviceLight, which sends a distance-limit command
    * whose reply caches the limit and shows the value on the bar.
    */
   private X8ValueSeakBarView.ConfirmListener distanceLimitConfirmListener = value -> {
      setDeviceLight(value);
   };
   /**
    * Receives the aircraft's mode from modeHolder and shows it as the avoidance status text;
    * onResume calls it once with the current mode and then registers it, and onStop unregisters
    * it.
    */
   private final LampRepository.AvoidanceConsumer nightLampListener = new LampRepository.AvoidanceConsumer() {
      public void onChange(int mode) {
         // Modes 0, 1 and 2 each pick a status string; any other mode leaves the previous text in
         // place.
         switch(mode) {
         case 0:
            FcItemController.this.avoidanceStatusText.setText(R.string.x8s21_night_lamp_close);
            break;
         case 1:
            FcItemController.this.avoidanceStatusText.setText(R.string.x8s21_avoiding_action_brake);
            break;
         case 2:
            FcItemController.this.avoidanceStatusText.setText(R.string.x8s21_avoiding_action_surround);
         }

      }
   };
   /**
    * Sends the confirmed return height; on success the value is cached and the bar's confirm
    * button is disabled.
    */
   private X8ValueSeakBarView.ConfirmListener returnHeightConfirmListener = new X8ValueSeakBarView.ConfirmListener() {
      private void handleResult(float value, CmdResult result, Object data) {
         if (result.isSuccess()) {
            DroneHub.getInstance().getAircraft().setReturnHeight(value);
            FcItemController.this.returnHeightBar.setImbConfirmEnable(false);
         }

      }

      public void onConfirm(float value) {
         FcItemController.this.droneCommander.setReturnHeight((result, data) -> {
            this.handleResult(value, result, data);
         }, value);
      }
   };
   /**
    * Delegates to onHeightLimitConfirm, which decides whether a warning dialog is needed before
    * the command is sent.
    */
   private final X8ValueSeakBarView.ConfirmListener heightLimitConfirmListener = value -> {
      this.onHeightLimitConfirm(value);
   };

    /**
     * Reply handler for turning the distance limit off: on success it caches the large value sent
     * by showDistanceLimitDialog, flips the bar's switch off and hides the slider.
     */
    private void applyHomeHeight(float value, CmdResult result, Object data) {
        if (result.isSuccess()) {
            DroneHub.getInstance().getAircraft().setDistanceLimit(value);
            this.distanceLimitBar.setSwitchButtonState(false);
            this.distanceLimitBar.hideBar();
        }
    }

    /**
     * Confirms turning the pilot lamp off; only the right button acts, sending brightness 0 and
     * switching pilotLampSwitch off once the aircraft accepts.
     */
    private void showPilotLampCloseDialog() {
        String title = getString(R.string.x8_fc_item_pilot_lamp_close_title);
        String content = getString(R.string.x8_fc_item_pilot_lamp_close_content);
        (new DoubleButtonDialog(rootView.getContext(), title, content, new DoubleButtonDialog.ButtonClickListener() {
            private void confirmPilotLampClose(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    pilotLampSwitch.setSwitchState(false);
                }

            }

            public void onLeftClick() {
            }

            // The switch is not moved here; confirmPilotLampClose changes it only after a
            // successful reply, so a failed command leaves it showing the old state.
            public void onRightClick() {
                droneCommander.setPilotLamp((result, data) -> {
                    confirmPilotLampClose(result, data);
                }, (short)0);
            }
        })).show();
    }

    /**
     * Same flow as onRemoteIdSwitch, but it drives nightLampSwitch and sends the night lamp mode:
     * 1 to turn it on, 2 to turn it off.
     */
    private void handleNightLampSwitch(View view, boolean on) {
        // The switch state is treated as the state before the tap: true leads to a confirmation
        // dialog that turns the lamp off, false sends mode 1 directly and sets the switch on after
        // success.
        if (on) {
            this.showPilotLampDialog();
        } else {
            droneCommander.setNightLamp((byte)1, (result, data) -> {
                onNightLampConfirm(result, data);
            });
        }

    }

    /**
     * The tab moves to the tapped index before anything is sent; showNightLampDialog then asks for
     * confirmation or sends the command.
     */
    private void onNightLampSelect(int selectId, String text, int index) {
        this.nightLampTab.setSelect(index);
        this.showNightLampDialog(selectId);
    }

    /**
     * Maps the magnetic deviation reported in the signal state to one of four image levels,
     * refreshing the GPS flag first.
     */
    private void updateMagneticLevel(AutoFcSignalState signal) {
        this.refreshState();
        if (this.isGpsEnabled) {
            if (this.magneticFieldImage != null) {
                int level = signal.getMagneticDeviation();
                // Bands are inclusive: deviation 15 gives level 4, 35 gives level 3, and 41 or any
                // negative value falls through to level 2.
                if (level >= 0 && level <= 20) {
                    this.magneticFieldImage.setImageLevel(4);
                } else if (level >= 21 && level <= 40) {
                    this.magneticFieldImage.setImageLevel(3);
                } else {
                    this.magneticFieldImage.setImageLevel(2);
                }
            }
        } else {
            // Without GPS the image is forced to level 1 regardless of the reported deviation.
            this.magneticFieldImage.setImageLevel(1);
        }

    }

    /**
     * Purely local setting: it is stored in shared preferences and broadcast, with no command sent
     * to the aircraft.
     */
    private void onFpvHomeSwitch(View view, boolean on) {
        // The listener passes the state before the tap, so it is inverted to get the new state;
        // for example true arrives, false is shown, stored and posted.
        on = !on;
        this.fpvHomeSwitch.setSwitchState(on);
        SPStoreManager.getInstance().saveBoolean("x8d_show_fpv_home_point", on);
        // Posted on the default EventBus under the same key as the preference, so subscribers get
        // the new value without reading storage.
        EventBus.getDefault().post(new KeyValue<>("x8d_show_fpv_home_point", on));
    }

    /**
     * Shown when fly-mode tab 2 is picked; the mode is changed only after the right button, and
     * the left button re-queries the aircraft so the tab shows its real mode again.
     */
    private void showMotorPatternDialog() {
        if (this.motorPatternDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_open_motor_pattern_title);
            String content = rootView.getContext().getString(R.string.x8_open_motor_pattern_hint);
            motorPatternDialog = new DoubleButtonDialog(rootView.getContext(), title, content, new DoubleButtonDialog.ButtonClickListener() {
                public void onLeftClick() {
                    // Cancelling re-reads the fly mode rather than restoring a saved tab, so the
                    // tab matches whatever the aircraft reports.
                    FcItemController.this.queryFlyMode();
                    FcItemController.this.motorPatternDialog.dismiss();
                }

                public void onRightClick() {
                    FcItemController.this.setFlyMode(2);
                    FcItemController.this.motorPatternDialog.dismiss();
                }
            });
        }

        this.motorPatternDialog.show();
    }

    /**
     * Translates the tapped lost-action tab into the action code sent to the aircraft and asks for
     * confirmation first.
     */
    private void onFailsafeSelect(int selectId, String text, int index) {
        int lostAction = 0;
        this.disconnectMeasureTab.setSelect(index);
        // selectId 0 gives action 1, selectId 1 gives action 2, and any other id keeps 0;
        // queryStatus applies the reverse mapping when reading the aircraft.
        switch(selectId) {
        case 0:
            lostAction = 1;
            break;
        case 1:
            lostAction = 2;
        }

        // The selectId is passed as the last argument and ends up as the index applyFailsafe
        // selects and stores, so it must match the tab index.
        this.showLostActionDialog(index, lostAction, selectId);
    }

    /**
     * Runs on every show; nothing is refreshed until the aircraft model reports that flight
     * parameters have been received.
     */
    public void refreshBars() {
        if (DroneHub.getInstance().getAircraft().hasFlightParams()) {
            this.speedLimitBar.show();
            this.returnHeightBar.refreshValue();
            this.heightLimitBar.refreshValue();
        }

    }

    /**
     * Expanding one bar collapses the others so only one slider is open; the distance bar is reset
     * only when its limit switch is on. The other bars' toggle listeners follow the same rule.
     */
    private void onSpeedLimitToggle(boolean on) {
        this.returnHeightBar.reset();
        this.deviceLightBar.reset();
        this.heightLimitBar.reset();
        if (this.distanceLimitBar.isSwitchOn()) {
            this.distanceLimitBar.reset();
        }

    }

    /**
     * Local preference only; turning it on first shows an information dialog, and the new value is
     * saved whether or not the dialog is confirmed.
     */
    private void setCruiseControl(boolean on) {
        if (on) {
            this.showCruiseControlTip();
        }

        SPStoreManager.getInstance().saveBoolean("sp_key_cruise_control_is_on", on);
    }

    private void onReturnHeightToggle(boolean on) {
        this.speedLimitBar.reset();
        this.deviceLightBar.reset();
        this.heightLimitBar.reset();
        if (this.distanceLimitBar.isSwitchOn()) {
            this.distanceLimitBar.reset();
        }

    }

    /**
     * Reads the current fly mode and mirrors it on the fly-mode tab, caches the auto-return flag,
     * and re-applies the speed and feeling controls for that mode.
     */
    private void queryFlyMode() {
        this.droneCommander.getFlyMode(new ResultCallback() {
            public void onResult(CmdResult result, Object data) {
                FlyModeStatus flyModeStatus = (FlyModeStatus)data;
                if (result.isSuccess()) {
                    // Fly mode 1 maps to tab 2; otherwise the auto-return flag picks tab 0 (set)
                    // or tab 1 (clear). This is the reverse of the codes setFlyMode sends.
                    if (flyModeStatus.getFlyMode() == 1) {
                        FcItemController.this.flyModeTab.setSelect(2);
                    } else if (flyModeStatus.isAutoReturn()) {
                        FcItemController.this.flyModeTab.setSelect(0);
                    } else {
                        FcItemController.this.flyModeTab.setSelect(1);
                    }

                    DroneHub.getInstance().getAircraft().setAutoReturn(flyModeStatus.isAutoReturn());
                    // Passes mode 1 so only the feeling controls and the speed bar are updated;
                    // fly mode 1 disables the feeling controls.
                    FcItemController.this.updateFeelingSwitches(flyModeStatus.getFlyMode() == 1, 1, false);
                }

            }
        });
    }

    private void onDeviceLightToggle(boolean on) {
        this.returnHeightBar.reset();
        this.speedLimitBar.reset();
        this.heightLimitBar.reset();
        if (this.distanceLimitBar.isSwitchOn()) {
            this.distanceLimitBar.reset();
        }

    }

    /**
     * Sets the speed bar from the aircraft state: locked at 18 in novice mode, otherwise the
     * cached speed with a maximum that depends on the flight mode.
     */
    private void refreshSpeedLimit() {
        if (DroneHub.getInstance().getAircraft().isNoviceMode()) {
            this.speedLimitBar.setProgress(18);
            this.speedLimitBar.setEnabled(false);
            // 8 and 0 are the View.GONE and View.VISIBLE values, hiding or showing the bar's menu
            // icon.
            this.speedLimitBar.setImgMenuVisiable(8);
            this.speedLimitBar.setEnableClick(false);
            this.speedLimitBar.reset();
        } else {
            this.speedLimitBar.setProgress(DroneHub.getInstance().getAircraft().getSpeedLimit());
            this.speedLimitBar.show();
            this.speedLimitBar.setEnabled(true);
            this.speedLimitBar.setImgMenuVisiable(0);
            this.speedLimitBar.setEnableClick(true);
            // Any non-zero mode from modeHolder caps the slider at 8; mode 0 allows 16, or 6 when
            // the aircraft reports the slider as limited.
            if (DroneHub.getInstance().getAircraft().modeHolder.getMode() != 0) {
                this.speedLimitBar.setSliderMax(8);
            } else {
                this.speedLimitBar.setSliderMax(DroneHub.getInstance().getAircraft().isSliderLimited() ? 6 : 16);
            }
        }

    }

    /**
     * Does nothing until the camera's advanced state has been received; the switch listener passes
     * the state before the tap, so on == false means landing is being turned on.
     */
    private void onAccurateLandingSwitch(View view, boolean on) {
        CameraStateAdvAck cameraState = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
        if (cameraState != null) {
            // Turning it on while the camera is not locked requires confirmation first; every
            // other case sends the command at once.
            if (!cameraState.isLocked() && !on) {
                this.showAccurateLandingDialog(on);
            } else {
                this.setAccurateLanding(on);
            }

        }
    }

    /**
     * The rocker images are enabled or disabled and the whole layout is dimmed to 40% opacity when
     * disabled.
     */
    private void setFeelingEnabled(View view, boolean enabled) {
        this.rockerSensitivitySetting.setEnabled(enabled);
        this.rockerExpSetting.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0F : 0.4F);
    }

    private void onPilotLampConfirm(CmdResult result, Object data) {
        if (result.isSuccess()) {
            this.pilotLampSwitch.setSwitchState(true);
        }

    }

    /**
     * Bound to pilotLampSwitch in bindEvents: when the switch was on a close dialog sends
     * brightness 0, otherwise brightness 1024 is sent and the switch turns on after success.
     */
    private void onRemoteIdSwitch(View view, boolean on) {
        if (on) {
            this.showPilotLampCloseDialog();
        } else {
            droneCommander.setPilotLamp((result, data) -> {
                onPilotLampConfirm(result, data);
            }, (short)1024);
        }

    }

    private void onNightLampConfirm(CmdResult result, Object data) {
        if (result.isSuccess()) {
            this.nightLampSwitch.setSwitchState(true);
        }

    }

    /**
     * Heights above 120 need a confirmation dialog before sending: 150 opens the dialog, while 120
     * or less is sent directly.
     */
    private void onHeightLimitConfirm(float value) {
        if (value > 120.0F) {
            this.showHeightLimitDialog(value);
        } else {
            this.setHeightLimit(value);
        }
    }

    /**
     * Reply handler for turning the distance limit on: on success it caches the limit, flips the
     * bar's switch on and shows the value, so 1000 from the switch listener appears as 1000 on the
     * bar.
     */
    private void applyReturnHeight(float value, CmdResult result, Object data) {
        if (result.isSuccess()) {
            DroneHub.getInstance().getAircraft().setDistanceLimit(value);
            this.distanceLimitBar.setSwitchButtonState(true);
            this.distanceLimitBar.showValue(value, true);
        }

    }

    private void onAccurateLandingOn(CmdResult result, Object data) {
        if (result.isSuccess()) {
            this.accurateLandingSwitch.setSwitchState(true);
            X8AppSettingLog.onChangeAccurateLanding(true);
        }

    }

    private void onAccurateLandingOff(CmdResult result, Object data) {
        if (result.isSuccess()) {
            this.accurateLandingSwitch.setSwitchState(false);
            X8AppSettingLog.onChangeAccurateLanding(false);
        }

    }

    /**
     * Despite its name this handles the height-limit reply: it caches the height limit and
     * disables the height bar's confirm button.
     */
    private void applyDeviceLight(float value, CmdResult result, Object data) {
        if (result.isSuccess()) {
            DroneHub.getInstance().getAircraft().setHeightLimit(value);
            this.heightLimitBar.setImbConfirmEnable(false);
        }

    }

    /**
     * Only after the aircraft accepts the new lost action is the tab selected, the index saved
     * under the same preference key bindEvents restores, and the change logged.
     */
    private void applyFailsafe(int selectIndex, int lostAction, CmdResult result, Object data) {
        if (result.isSuccess()) {
            this.disconnectMeasureTab.setSelect(selectIndex);
            SPStoreManager.getInstance().saveInt("failsafe_setting", selectIndex);
            X8AppSettingLog.onChangeLostAciton(lostAction);
        }

    }

    /**
     * Used by the distance bar's confirm button: on success it caches the limit, shows it and
     * disables the confirm button.
     */
    private void applyDistanceLimit(float value, CmdResult result, Object data) {
        if (result.isSuccess()) {
            DroneHub.getInstance().getAircraft().setDistanceLimit(value);
            this.distanceLimitBar.showValue(value, true);
            this.distanceLimitBar.setImbConfirmEnable(false);
        }

    }

    /**
     * Logs the success flag and moves the night-lamp tab to the requested index only when the
     * command succeeded.
     */
    private void applyNightLampResult(int selectIndex, CmdResult result, Object data) {
        AppLog.info("lamp", "\u8bbe\u7f6e\u8865\u5149\u706f\u8fd4\u56de\uff1a" + result.success);
        if (result.isSuccess()) {
            this.nightLampTab.setSelect(selectIndex);
        }

    }

    /**
     * Unlocks the controls after the aircraft reports a non-novice pilot mode, mirroring the
     * mode-2 case of applyNoviceMode.
     */
    private void applyNoviceOff() {
        DeviceState.getInstance().setRectifyFlag(false);
        this.refreshSpeedLimit();
        this.returnHeightBar.setEnabled(true);
        this.returnHeightBar.setEnableClick(true);
        this.returnHeightBar.setImgMenuVisiable(0);
        this.returnHeightBar.setVisibility(View.VISIBLE);
        this.heightLimitBar.setEnabled(true);
        this.heightLimitBar.setEnableClick(true);
        this.heightLimitBar.setImgMenuVisiable(0);
        this.heightLimitBar.setVisibility(View.VISIBLE);
        this.setFeelingEnabled(this.feelingSettingLayout, true);
        // The aircraft's own isNoviceMode flag still decides the painting: refreshFlightParams
        // locks speed at its novice value, refreshFeelingStatus uses the cached limits.
        if (DroneHub.getInstance().getAircraft().isNoviceMode()) {
            this.refreshFlightParams();
        } else {
            this.refreshFeelingStatus();
        }

        this.noviceModeSwitch.setSwitchState(false);
    }

    /**
     * Sends the requested distance limit; applyReturnHeight handles the reply by turning the bar's
     * switch on and showing the value.
     */
    private void setDistanceLimit(float limit) {
        this.droneCommander.setDistanceLimit((result, data) -> {
            this.applyReturnHeight(limit, result, data);
        }, limit);
    }

    /**
     * Reads the pilot mode and applies it to the novice switch, the locked bars and the fly-mode
     * tab; resetParams, onStop and initPage use it to resync.
     */
    private void queryNoviceMode() {
        this.droneCommander.getPilotMode(new ResultCallback<AckGetFcParam>() {
            public void onResult(CmdResult result, AckGetFcParam data) {
                if (result.isSuccess()) {
                    // Pilot mode 0 is novice: bars are locked to presets and the fly-mode tab is
                    // disabled; any other value unlocks them.
                    if (data.getPilotMode() == 0) {
                        FcItemController.this.noviceModeSwitch.onSwitch(true);
                        FcItemController.this.applyNoviceMode(0);
                        FcItemController.this.flyModeTab.setEnabled(false);
                    } else {
                        FcItemController.this.flyModeTab.setEnabled(true);
                        FcItemController.this.noviceModeSwitch.onSwitch(false);
                        FcItemController.this.applyNoviceOff();
                    }
                }

            }
        });
    }

    /**
     * Paints the bars from the cached aircraft values; a value of 0 or less is treated as "not
     * received yet" and leaves that bar untouched.
     */
    private void refreshFeelingStatus() {
        if (DroneHub.getInstance().getAircraft().getReturnHeight() > 0.0F) {
            this.returnHeightBar.setProgress(DroneHub.getInstance().getAircraft().getReturnHeight());
        }

        if (DroneHub.getInstance().getAircraft().getHeightLimit() > 0.0F) {
            this.heightLimitBar.setProgress(DroneHub.getInstance().getAircraft().getHeightLimit());
        }

        if (DroneHub.getInstance().getAircraft().getSpeedLimit() > 0.0F) {
            this.refreshSpeedLimit();
        }

        if (DroneHub.getInstance().getAircraft().getDistanceLimit() > 0.0F) {
            // Limits above 5000 count as "no distance limit": 99000 from showDistanceLimitDialog
            // turns the switch off and hides the slider, while 1000 turns it on and shows 1000.
            if (DroneHub.getInstance().getAircraft().getDistanceLimit() > 5000.0F) {
                this.distanceLimitBar.setSwitchButtonState(false);
                this.distanceLimitBar.hideBar();
            } else {
                this.distanceLimitBar.setSwitchButtonState(true);
                this.distanceLimitBar.showValue(DroneHub.getInstance().getAircraft().getDistanceLimit(), true);
            }

            // showBar runs after either branch, so the bar's row is shown even when the slider was
            // just hidden.
            this.distanceLimitBar.showBar();
        }

    }

    /**
     * Same painting as refreshFeelingStatus, but also re-enables the return-height and height bars
     * and first locks speed at 18 before refreshSpeedLimit applies the final speed state.
     */
    private void refreshFlightParams() {
        if (DroneHub.getInstance().getAircraft().getReturnHeight() > 0.0F) {
            this.returnHeightBar.setProgress(DroneHub.getInstance().getAircraft().getReturnHeight());
        }

        if (DroneHub.getInstance().getAircraft().getHeightLimit() > 0.0F) {
            this.heightLimitBar.setProgress(DroneHub.getInstance().getAircraft().getHeightLimit());
        }

        this.speedLimitBar.setProgress(18);
        this.speedLimitBar.setEnabled(false);
        this.speedLimitBar.setEnableClick(false);
        this.speedLimitBar.reset();
        this.speedLimitBar.setImgMenuVisiable(8);
        // refreshSpeedLimit decides the final speed state, so the preceding lock only sticks when
        // the aircraft is in novice mode.
        this.refreshSpeedLimit();
        this.returnHeightBar.setEnabled(true);
        this.returnHeightBar.setEnableClick(true);
        this.returnHeightBar.setImgMenuVisiable(0);
        this.returnHeightBar.setVisibility(View.VISIBLE);
        this.heightLimitBar.setEnabled(true);
        this.heightLimitBar.setEnableClick(true);
        this.heightLimitBar.setImgMenuVisiable(0);
        this.heightLimitBar.setVisibility(View.VISIBLE);
        this.setFeelingEnabled(this.feelingSettingLayout, true);
        if (DroneHub.getInstance().getAircraft().getDistanceLimit() > 0.0F) {
            if (DroneHub.getInstance().getAircraft().getDistanceLimit() > 5000.0F) {
                this.distanceLimitBar.setSwitchButtonState(false);
                this.distanceLimitBar.hideBar();
            } else {
                this.distanceLimitBar.setSwitchButtonState(true);
                this.distanceLimitBar.showValue(DroneHub.getInstance().getAircraft().getDistanceLimit(), true);
            }

            this.distanceLimitBar.showBar();
        }

    }

    /**
     * Marks return and landing as enabled in DeviceState before asking the aircraft to reset its
     * parameters; a success reply re-queries everything and repaints.
     */
    private void resetParams() {
        DeviceState.getInstance().setReturnEnabled(true);
        DeviceState.getInstance().setLandingEnabled(true);
        this.droneCommander.resetParams(new ResultCallback() {
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    FcItemController.this.queryStatus();
                    FcItemController.this.queryNoviceMode();
                    X8ToastUtil.showToast(FcItemController.this.viewContext, FcItemController.this.viewContext.getString(R.string.x8_general_rest_paramters_success), Toast.LENGTH_LONG);
                    // The re-queries above write the aircraft cache asynchronously; repainting
                    // from that cache a second later gives their replies time to arrive.
                    FcItemController.this.rootView.postDelayed(new Runnable() {
                        public void run() {
                            FcItemController.this.refreshFeelingStatus();
                        }
                    }, 1000L);
                } else {
                    X8ToastUtil.showToast(FcItemController.this.viewContext, FcItemController.this.viewContext.getString(R.string.x8_fc_reset_params_hint_failed), Toast.LENGTH_LONG);
                }

            }
        });
    }

    /**
     * Runs the full status and pilot-mode query once per connection; with GPS off it only enables
     * the controls and marks the page initialized.
     */
    private void initPage() {
        if (!this.initialized) {
            this.initialized = true;
            this.refreshState();
            this.setControlsEnabled(true);
            if (this.isGpsEnabled) {
                this.queryStatus();
                this.queryNoviceMode();
            }

        }
    }

    /**
     * The argument is the switch state before the tap: false opens accurate landing, true closes
     * it, and each reply handler updates the switch only on success.
     */
    private void setAccurateLanding(boolean on) {
        if (!on) {
            this.droneCommander.openAccurateLanding((result, data) -> {
                this.onAccurateLandingOn(result, data);
            });
        } else {
            this.droneCommander.closeAccurateLanding((result, data) -> {
                this.onAccurateLandingOff(result, data);
            });
        }

    }

    /**
     * Sends the height limit; applyDeviceLight caches it and disables the height bar's confirm
     * button on success.
     */
    private void setHeightLimit(float limit) {
        this.droneCommander.setHeightLimit((result, data) -> {
            this.applyDeviceLight(limit, result, data);
        }, limit);
    }

    /**
     * Sends the lost-action code; the third argument is the tab index that applyFailsafe selects
     * and saves on success, while the first is ignored.
     */
    private void setModelHeight(int tabIndex, int lostAction, int selectIndex) {
        this.droneCommander.setLostAction((result, data) -> {
            this.applyFailsafe(selectIndex, lostAction, result, data);
        }, lostAction);
    }

    /**
     * Sends a distance-limit command from the distance bar's confirm button; applyDistanceLimit
     * handles the reply.
     */
    private void setDeviceLight(float limit) {
        this.droneCommander.setDistanceLimit((result, data) -> {
            this.applyDistanceLimit(limit, result, data);
        }, limit);
    }

    /**
     * Sends the pilot mode and, on success, updates the novice switch and, when
     * onNoviceSwitchSelected is false, the locked or unlocked bars through applyNoviceMode.
     */
    private void setNoviceMode(byte mode, boolean onNoviceSwitchSelected) {
        this.droneCommander.setPilotMode(new ResultCallback() {
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    boolean on;
                    // Mode 0 means novice on, matching queryNoviceMode; for example the switch
                    // reporting on sends 2, which gives on == false and applyNoviceMode(2) unlocks
                    // the bars.
                    if (mode == 0) {
                        on = true;
                    } else {
                        on = false;
                    }

                    FcItemController.this.noviceModeSwitch.onSwitch(on);
                    X8AppSettingLog.onChangePilotMode(on);
                    if (!onNoviceSwitchSelected) {
                        FcItemController.this.applyNoviceMode(mode);
                    }

                    // Only reached when called with onNoviceSwitchSelected true and novice turned
                    // off; the listener in bindEvents always passes false.
                    if (!on && onNoviceSwitchSelected) {
                        FcItemController.this.refreshFlightParams();
                    }

                }
            }
        }, mode);
    }

    /**
     * Maps the tab index to the fly-mode command pair and, on success, selects the tab, re-reads
     * speed and fly mode, and for tab 2 turns obstacle avoidance off.
     */
    private void setFlyMode(int tabIndex) {
        ResultCallback resultCallback = new ResultCallback() {
            public void onResult(CmdResult result, Object data) {
                AppLog.info("setFlyMode", "set droneFlyMode result " + result.success);
                if (result.success) {
                    FcItemController.this.flyModeTab.setSelect(tabIndex);
                    FcItemController.this.queryHeightLimit();
                    if (tabIndex == 2) {
                        FcItemController.this.closeAvoidance();
                    }

                }
            }
        };
        // Tab 2 sends (7, 1), tab 0 sends (8, 1), and any other index sends (8, 0); queryFlyMode
        // reads these back as fly mode 1, auto-return set, and auto-return clear.
        if (tabIndex == 2) {
            CommandSender.getInstance().setFlyMode(7, 1, resultCallback);
        } else if (tabIndex == 0) {
            CommandSender.getInstance().setFlyMode(8, 1, resultCallback);
        } else {
            CommandSender.getInstance().setFlyMode(8, 0, resultCallback);
        }

    }

    /**
     * Confirmation for turning accurate landing on while the camera is unlocked; confirming sends
     * a voice code and then the same command the switch would have sent.
     */
    private void showAccurateLandingDialog(final Boolean on) {
        String title = getString(R.string.x8s21_fc_item_accurate_landing_title);
        String content = getString(R.string.x8s21_fc_item_accurate_landing_content);
        String rightText = getString(R.string.x8s21_fc_item_accurate_landing_confirm);
        String leftText = getString(R.string.x8s21_fc_item_accurate_landing_cancel);
        (new DoubleButtonDialog(this.rootView.getContext(), title, content, leftText, rightText, new DoubleButtonDialog.ButtonClickListener() {
            public void onLeftClick() {
            }

            public void onRightClick() {
                SdkCommandSender.getInstance().sendVoiceCode(0, null);
                FcItemController.this.setAccurateLanding(on);
            }
        })).show();
    }

    /**
     * Tab 2 needs the motor-pattern confirmation dialog; other tabs change the fly mode
     * immediately.
     */
    private void onFlyModeSelected(int index) {
        if (index == 2) {
            this.showMotorPatternDialog();
        } else {
            this.setFlyMode(index);
        }

    }

    /**
     * Shows an information dialog with a checkbox; confirming does nothing more, since
     * setCruiseControl saves the preference whether or not it is shown.
     */
    private void showCruiseControlTip() {
        String title = this.context.getString(R.string.x8d_open_cruise_control);
        String content = this.context.getString(R.string.x8d_open_cruise_control_hint);
        (new CheckBoxDialog(this.context, title, content, new CheckBoxDialog.ConfirmCallback() {
            public void onSure() {
            }
        })).show();
    }

    /**
     * Updates the speed bar and feeling controls after a fly-mode change; all branches do nothing
     * while the aircraft reports novice enabled, so presets stay locked.
     */
    private void updateFeelingSwitches(boolean isEnable, int mode, boolean isFeelSetting) {
        if (mode == 0) {
            if (!DroneHub.getInstance().getAircraft().isNoviceEnabled()) {
                // In mode 0 an enabled mode locks speed at 16 and disables the feeling controls;
                // otherwise, unless the call comes from the feeling settings, the cached values
                // are restored.
                if (isEnable) {
                    this.speedLimitBar.setProgress(16);
                    this.speedLimitBar.setEnabled(false);
                    this.speedLimitBar.setImgMenuVisiable(8);
                    this.speedLimitBar.setEnableClick(false);
                    this.speedLimitBar.reset();
                    this.setFeelingEnabled(this.feelingSettingLayout, false);
                } else if (!isFeelSetting) {
                    this.refreshFeelingStatus();
                    this.speedLimitBar.setEnabled(true);
                    this.speedLimitBar.setImgMenuVisiable(0);
                    this.speedLimitBar.setEnableClick(true);
                    this.setFeelingEnabled(this.feelingSettingLayout, true);
                }
            }
        } else if (!DroneHub.getInstance().getAircraft().isNoviceEnabled()) {
            if (isEnable) {
                this.setFeelingEnabled(this.feelingSettingLayout, false);
            } else {
                this.setFeelingEnabled(this.feelingSettingLayout, true);
            }

            this.refreshSpeedLimit();
        }

    }

    /**
     * Sends avoidance off only when modeHolder reports a non-zero mode, and tells the user with a
     * toast when it succeeds.
     */
    private void closeAvoidance() {
        if (DroneHub.getInstance().getAircraft().modeHolder.getMode() != 0) {
            CommandSender.getInstance().setAvoidance(0, new ResultCallback() {
                public void onResult(CmdResult result, Object data) {
                    AppLog.info("X8FcItemController", "关闭避障返回：" + result);
                    if (result.success) {
                        X8ToastUtil.showToast(FcItemController.this.context, R.string.x8s21_close_avoidance_tips, Toast.LENGTH_SHORT);
                    }

                }
            });
        }
    }

    /**
     * Confirms removing the distance limit; the right button sends 99000, which is above the 5000
     * threshold the refresh code treats as "no limit".
     */
    private void showDistanceLimitDialog() {
        String title = this.rootView.getContext().getString(R.string.x8_fc_item_distance_limit);
        String content = this.rootView.getContext().getString(R.string.x8_fc_fly_distance_limit_msg);
        (new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonClickListener() {
            public void onLeftClick() {
            }

            public void onRightClick() {
                FcItemController.this.setReturnHeight(99000.0F);
            }
        })).show();
    }

    /**
     * Despite its name this sends a distance limit; applyHomeHeight handles the reply by switching
     * the limit off and hiding the slider.
     */
    private void setReturnHeight(float distance) {
        this.droneCommander.setDistanceLimit((result, data) -> {
            this.applyHomeHeight(distance, result, data);
        }, distance);
    }

    /**
     * The message text depends on the action: 1 and 2 have their own texts, and any other code
     * uses the third text.
     */
    private void showLostActionDialog(final int selectIndex, final int lostAction, final int mode) {
        String title = this.rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_title);
        String content;
        if (lostAction == 1) {
            content = this.rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_hover);
        } else if (lostAction == 2) {
            content = this.rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_leading);
        } else {
            content = this.rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_back);
        }

        DoubleButtonDialog dialog = new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonClickListener() {
            public void onLeftClick() {
            }

            public void onRightClick() {
                FcItemController.this.setModelHeight(selectIndex, lostAction, mode);
            }
        });
        // Touches outside do not dismiss it, so only the two buttons close it and the tab keeps
        // its new index until a later query.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Warning shown for heights over 120; only the right button sends the limit.
     */
    private void showHeightLimitDialog(final float value) {
        String title = this.rootView.getContext().getString(R.string.x8_fc_item_height_limit);
        String content = this.rootView.getContext().getString(R.string.x8_fc_fly_height_limit_tip);
        (new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonClickListener() {
            public void onLeftClick() {
            }

            public void onRightClick() {
                FcItemController.this.setHeightLimit(value);
            }
        })).show();
    }

    /**
     * Despite its name this reads the speed limit: replies tagged with parameter index 3 are
     * cached, then queryFlyMode repaints the speed bar from that cache.
     */
    private void queryHeightLimit() {
        this.droneCommander.getSpeedLimit(new ResultCallback<AckGetFcParam2>() {
            public void onResult(CmdResult result, AckGetFcParam2 ackGetFcParam2) {
                // A reply for a different parameter index is ignored, so a mismatched answer never
                // overwrites the cached speed.
                if (result.isSuccess() && ackGetFcParam2.getParamIndex() == 3) {
                    FcItemController.this.speedLimitBar.setImbConfirmEnable(false);
                    DroneHub.getInstance().getAircraft().setSpeedLimit(ackGetFcParam2.getParamData());
                    FcItemController.this.queryFlyMode();
                }

            }
        });
    }

    /**
     * Confirms turning follow-return on; the right button sends 1 and, on success, caches it and
     * shows the switch on. The argument is not read.
     */
    private void showFollowReturnDialog(boolean on) {
        String title = this.rootView.getContext().getString(R.string.x8_fc_item_follow_return_title);
        String content = this.rootView.getContext().getString(R.string.x8_fc_item_follow_return_msg);
        (new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonClickListener() {
            public void onLeftClick() {
            }

            public void onRightClick() {
                FcItemController.this.droneCommander.setFollowReturn(1, new ResultCallback() {
                    public void onResult(CmdResult result, Object data) {
                        if (result.isSuccess()) {
                            DroneHub.getInstance().getAircraft().setFollowReturn(1);
                            FcItemController.this.followReturnSwitch.onSwitch(true);
                        }

                    }
                });
            }
        })).show();
    }

    /**
     * Mode 0 locks the return-height, height and distance bars at novice presets; mode 2 unlocks
     * them and repaints from the cache; 1 and any other value change nothing.
     */
    private void applyNoviceMode(int mode) {
        switch(mode) {
        case 0:
            DeviceState.getInstance().setRectifyFlag(true);
            this.refreshSpeedLimit();
            this.returnHeightBar.setEnabled(false);
            this.returnHeightBar.setEnableClick(false);
            this.returnHeightBar.reset();
            this.returnHeightBar.setImgMenuVisiable(8);
            this.heightLimitBar.setEnabled(false);
            this.heightLimitBar.setEnableClick(false);
            this.heightLimitBar.reset();
            this.heightLimitBar.setImgMenuVisiable(8);
            this.setFeelingEnabled(this.feelingSettingLayout, false);
            // Called after refreshSpeedLimit, so these presets override whatever that method
            // painted: speed 6, return height 30, height 50 and distance 100.
            this.speedLimitBar.setProgress(6);
            this.returnHeightBar.setProgress(30);
            this.heightLimitBar.setProgress(50);
            this.distanceLimitBar.setProgress(100);
            this.distanceLimitBar.setEnabled(false);
            this.distanceLimitBar.setEnableClick(false);
            this.distanceLimitBar.disableBar();
            this.noviceModeSwitch.setSwitchState(true);
            break;
        case 1:
        default:
            break;
        case 2:
            DeviceState.getInstance().setRectifyFlag(false);
            this.refreshSpeedLimit();
            this.returnHeightBar.setEnabled(true);
            this.returnHeightBar.setEnableClick(true);
            this.returnHeightBar.setImgMenuVisiable(0);
            this.returnHeightBar.setVisibility(View.VISIBLE);
            this.heightLimitBar.setEnabled(true);
            this.heightLimitBar.setEnableClick(true);
            this.heightLimitBar.setImgMenuVisiable(0);
            this.heightLimitBar.setVisibility(View.VISIBLE);
            this.setFeelingEnabled(this.feelingSettingLayout, true);
            this.refreshFeelingStatus();
            this.noviceModeSwitch.setSwitchState(false);
        }

    }

    /**
     * Despite its title strings, this confirms turning the night lamp off: confirming sends
     * night-lamp mode 2 and switches nightLampSwitch off once the aircraft accepts.
     */
    private void showPilotLampDialog() {
        String title = getString(R.string.x8_fc_item_pilot_lamp_close_title);
        String content = getString(R.string.x8_fc_item_pilot_lamp_close_content);
        (new DoubleButtonDialog(rootView.getContext(), title, content, new DoubleButtonDialog.ButtonClickListener() {
            private void confirmPilotLampClose(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    nightLampSwitch.setSwitchState(false);
                }

            }

            public void onLeftClick() {
            }

            public void onRightClick() {
                droneCommander.setNightLamp((byte)2, (result, data) -> {
                    confirmPilotLampClose(result, data);
                });
            }
        })).show();
    }

    /**
     * Fires independent reads for every setting on the page; replies may arrive in any order and
     * each one updates only its own widget or cached value.
     */
    private void queryStatus() {
        this.droneCommander.getReturnHeight(new ResultCallback<AckGetFloatValue>() {
            public void onResult(CmdResult result, AckGetFloatValue returnHeightAck) {
                if (result.isSuccess()) {
                    // With novice enabled the bar keeps its novice preset, but the confirm button
                    // is still disabled so the shown value is not re-sent.
                    if (!DroneHub.getInstance().getAircraft().isNoviceEnabled()) {
                        FcItemController.this.returnHeightBar.setProgress(returnHeightAck.getFloatValue());
                    }

                    FcItemController.this.returnHeightBar.setImbConfirmEnable(false);
                }

            }
        });
        // queryFlyMode and queryHeightLimit both end up repainting the speed bar, so it may be
        // updated twice per status query.
        this.queryFlyMode();
        this.droneCommander.getHeightLimit(new ResultCallback<AckGetFcParam2>() {
            public void onResult(CmdResult result, AckGetFcParam2 ackGetFcParam2) {
                // Parameter index 5 identifies the height-limit reply; the value is cached always
                // but only painted when novice is not enabled.
                if (result.isSuccess() && ackGetFcParam2.getParamIndex() == 5) {
                    DroneHub.getInstance().getAircraft().setHeightLimit(ackGetFcParam2.getParamData());
                    if (!DroneHub.getInstance().getAircraft().isNoviceEnabled()) {
                        FcItemController.this.heightLimitBar.setProgress(ackGetFcParam2.getParamData());
                    }
                }

            }
        });
        this.queryHeightLimit();
        this.droneCommander.getDistanceLimit(new ResultCallback<AckGetFcParam2>() {
            public void onResult(CmdResult result, AckGetFcParam2 ackGetFcParam2) {
                // Index 7 identifies the distance limit; it is only cached here and painted later
                // by refreshFeelingStatus or refreshFlightParams.
                if (result.isSuccess() && ackGetFcParam2.getParamIndex() == 7) {
                    DroneHub.getInstance().getAircraft().setDistanceLimit(ackGetFcParam2.getParamData());
                    ackGetFcParam2.getParamData();
                }

            }
        });
        this.droneCommander.getAutoSetHome(new ResultCallback<AutoSetHomeInfo>() {
            public void onResult(CmdResult result, AutoSetHomeInfo autoSetHomeInfo) {
                if (result.isSuccess()) {
                    if (autoSetHomeInfo.getStatus() == 1) {
                        FcItemController.this.autoSetHomeSwitch.onSwitch(true);
                    } else {
                        FcItemController.this.autoSetHomeSwitch.onSwitch(false);
                    }
                }

            }
        });
        // The cached state is shown at once so the switch is not blank while the request below is
        // pending; its reply then overrides it.
        this.followReturnSwitch.onSwitch(DroneHub.getInstance().getAircraft().getFollowReturnState() == 1);
        this.droneCommander.getFollowReturn(new ResultCallback<FlyModeStatusHolder>() {
            public void onResult(CmdResult result, FlyModeStatusHolder flyModeStatusHolder) {
                if (result.isSuccess()) {
                    if (flyModeStatusHolder.getValue() == 1) {
                        FcItemController.this.followReturnSwitch.onSwitch(true);
                    } else {
                        FcItemController.this.followReturnSwitch.onSwitch(false);
                    }
                }

            }
        });
        this.droneCommander.getLostAction(new ResultCallback<IntStatusAck>() {
            public void onResult(CmdResult result, IntStatusAck intStatusAck) {
                if (result.isSuccess()) {
                    int status = intStatusAck.getStatus();
                    // Aircraft status 0 selects tab 2, status 2 selects tab 1, and anything else
                    // selects tab 0: the reverse of onFailsafeSelect.
                    if (status == 0) {
                        FcItemController.this.disconnectMeasureTab.setSelect(2);
                    } else if (status == 2) {
                        FcItemController.this.disconnectMeasureTab.setSelect(1);
                    } else {
                        FcItemController.this.disconnectMeasureTab.setSelect(0);
                    }

                    FcItemController.this.disconnectMeasureTab.setAlpha(1.0F);
                } else {
                    FcItemController.this.disconnectMeasureTab.setAlpha(0.4F);
                }

            }
        });
        this.droneCommander.getAccurateLanding(new ResultCallback<StatusByteAck>() {
            public void onResult(CmdResult result, StatusByteAck statusByteAck) {
                if (result.isSuccess()) {
                    FcItemController.this.accurateLandingSwitch.setSwitchState(statusByteAck.getStatus() == 1);
                }

            }
        });
        this.droneCommander.getPilotLamp(new ResultCallback() {
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    BrightnessAck brightnessAck = (BrightnessAck)data;
                    // Any brightness above 0 shows the pilot lamp as on, so both 1024 and smaller
                    // non-zero values read as on.
                    FcItemController.this.pilotLampSwitch.setSwitchState(brightnessAck.getBrightness() > 0);
                }

            }
        });
        this.droneCommander.getRemoteId(new ResultCallback() {
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    AckFCx038 remoteIdAck = (AckFCx038)data;
                    FcItemController.this.remoteIdSwitch.setSwitchState(remoteIdAck.getState() > 0);
                }

            }
        });
    }

    /**
     * Tab ids map to night-lamp modes: 1 sends mode 1 and 2 sends mode 0, each after a dialog,
     * while any other id sends mode 2 at once; onResume reads these back in reverse.
     */
    private void showNightLampDialog(int selectId) {
        int lampMode = 1;
        String title;
        String content;
        if (selectId == 1) {
            title = getString(R.string.x8s21_night_lamp_light_title);
            content = getString(R.string.x8s21_night_lamp_light_tips);
        } else {
            // No dialog for this id: the command is sent immediately and the method returns before
            // any dialog is built.
            if (selectId != 2) {
                CommandSender.getInstance().setNightLamp((byte)2, (result, data) -> {
                    this.applyNightLampResult(selectId, result, data);
                });
                return;
            }

            title = getString(R.string.x8s21_night_lamp_auto_title);
            content = getString(R.string.x8s21_night_lamp_auto_tips);
            lampMode = 0;
        }

        // Copied into a final local so the anonymous listener can capture it; lampMode itself is
        // reassigned above.
        final int mode = lampMode;
        (new DoubleButtonDialog(rootView.getContext(), title, content, new DoubleButtonDialog.ButtonClickListener() {
            private void applyResult(int index, CmdResult result, Object data) {
                AppLog.info("lamp", "\u8bbe\u7f6e\u8865\u5149\u706f\u8fd4\u56de\uff1a" + result.success);
                if (result.isSuccess()) {
                    FcItemController.this.nightLampTab.setSelect(index);
                }

            }

            public void onLeftClick() {
            }

            public void onRightClick() {
                CommandSender.getInstance().setNightLamp((byte)mode, (result, data) -> {
                    applyResult(selectId, result, data);
                });
            }
        })).show();
    }

    /**
     * Lazily builds the reset confirmation once; only its right button calls resetParams.
     */
    public void showResetParamsDialog() {
        if (this.resetParamsDialog == null) {
            this.resetParamsDialog = new DoubleButtonDialog(this.rootView.getContext(),
                    this.rootView.getContext().getString(R.string.x8_fc_reset_params),
                    this.rootView.getContext().getString(R.string.x8_fc_reset_params_hint),
                    this.rootView.getContext().getString(R.string.x8_general_rest), new DoubleButtonDialog.ButtonClickListener() {
                public void onLeftClick() {
                }

                public void onRightClick() {
                    FcItemController.this.resetParams();
                }
            });
        }

        this.resetParamsDialog.show();
    }

    /**
     * Registers every listener once, right after the first inflation in onResume; returns early if
     * the page was never inflated.
     */
    public void bindEvents() {
        if (this.contentView == null) {
            return;
        }

        // Restores the last confirmed lost-action tab from preferences, defaulting to index 2
        // before any choice was saved; queryStatus later replaces it with the aircraft's value.
        this.disconnectMeasureTab.setSelect(SPStoreManager.getInstance().getInt("failsafe_setting", 2));
        this.disconnectMeasureTab.setOnSelectListener((selectId, text, index) -> this.onFailsafeSelect(selectId, text, index));
        this.compassCalibrationButton.setOnClickListener(this);
        this.speedLimitBar.setListener(on -> this.onSpeedLimitToggle(on));
        this.returnHeightBar.setListener(on -> this.onReturnHeightToggle(on));
        this.deviceLightBar.setListener(on -> this.onDeviceLightToggle(on));
        this.heightLimitBar.setListener(new BoolCallback() {
            public void onChanged(boolean on) {
                FcItemController.this.returnHeightBar.reset();
                FcItemController.this.speedLimitBar.reset();
                FcItemController.this.deviceLightBar.reset();
                if (FcItemController.this.distanceLimitBar.isSwitchOn()) {
                    FcItemController.this.distanceLimitBar.reset();
                }

            }
        });
        this.distanceLimitBar.setListener(new BoolCallback() {
            public void onChanged(boolean on) {
                FcItemController.this.returnHeightBar.reset();
                FcItemController.this.speedLimitBar.reset();
                FcItemController.this.deviceLightBar.reset();
                FcItemController.this.heightLimitBar.reset();
            }
        });
        this.accurateLandingSwitch.setOnSwitchListener((view, on) -> this.onAccurateLandingSwitch(view, on));
        // Switch-to-handler pairings: pilotLampSwitch goes to onRemoteIdSwitch and nightLampSwitch
        // to handleNightLampSwitch.
        this.pilotLampSwitch.setOnSwitchListener((view, on) -> this.onRemoteIdSwitch(view, on));
        this.nightLampSwitch.setOnSwitchListener((view, on) -> this.handleNightLampSwitch(view, on));
        // Sends 0 when the switch was on and 1 when it was off, flipping the switch only after the
        // aircraft accepts.
        this.remoteIdSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            public void onSwitch(View view, boolean on) {
                if (on) {
                    FcItemController.this.droneCommander.setRemoteId(new ResultCallback() {
                        public void onResult(CmdResult result, Object data) {
                            if (result.isSuccess()) {
                                FcItemController.this.remoteIdSwitch.setSwitchState(false);
                            }

                        }
                    }, (byte)0);
                } else {
                    FcItemController.this.droneCommander.setRemoteId(new ResultCallback() {
                        public void onResult(CmdResult result, Object data) {
                            if (result.isSuccess()) {
                                FcItemController.this.remoteIdSwitch.setSwitchState(true);
                            }

                        }
                    }, (byte)1);
                }

            }
        });
        // Blocked with a toast when the compass flag is set; otherwise the switch's prior state is
        // inverted into the pilot mode sent (on sends 2, off sends 0).
        this.noviceModeSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            public void onSwitch(View view, boolean on) {
                FcItemController.this.refreshState();
                if (FcItemController.this.isCompassEnabled) {
                    X8ToastUtil.showToast(FcItemController.this.viewContext, FcItemController.this.viewContext.getString(R.string.x8_fc_item_novice_mode_disable_message), Toast.LENGTH_LONG);
                    return;
                }

                if (on) {
                    FcItemController.this.setNoviceMode((byte)2, false);
                } else {
                    FcItemController.this.setNoviceMode((byte)0, false);
                }

            }
        });
        this.returnDroneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FcItemController.this.showReturnHomeDialog(0);
            }
        });
        this.returnPersonButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FcItemController.this.showReturnHomeDialog(1);
            }
        });
        // While novice is on, fly-mode changes are refused with the same toast the novice switch
        // uses.
        this.flyModeTab.setOnSelectListener(new X8TabHost.OnSelectListener() {
            public void onSelect(int selectId, String text, int index) {
                if (FcItemController.this.noviceModeSwitch.getToggleOn()) {
                    X8ToastUtil.showToast(FcItemController.this.viewContext, FcItemController.this.viewContext.getString(R.string.x8_fc_item_novice_mode_disable_message), Toast.LENGTH_LONG);
                    return;
                }

                FcItemController.this.onFlyModeSelected(selectId);
            }
        });
        // With a five-column layout the sport row is hidden; onResume hides the return-to-person
        // button under the same condition.
        if (AppContextHolder.columnCount == 5) {
            this.sportLayout.setVisibility(View.GONE);
        }

        this.autoSetHomeText.setOnClickListener(this);
        // Sends 0 when the switch was on and 1 when it was off, updating the switch and logging
        // only after success.
        this.autoSetHomeSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            public void onSwitch(View view, boolean on) {
                if (on) {
                    FcItemController.this.droneCommander.setAutoSetHome(0, new ResultCallback() {
                        public void onResult(CmdResult result, Object data) {
                            if (result.isSuccess()) {
                                FcItemController.this.autoSetHomeSwitch.onSwitch(false);
                                X8AppSettingLog.noChangeFollowRP(false);
                            }

                        }
                    });
                } else {
                    FcItemController.this.droneCommander.setAutoSetHome(1, new ResultCallback() {
                        public void onResult(CmdResult result, Object data) {
                            if (result.isSuccess()) {
                                FcItemController.this.autoSetHomeSwitch.onSwitch(true);
                                X8AppSettingLog.noChangeFollowRP(true);
                            }

                        }
                    });
                }

            }
        });
        // Turning follow-return off is sent immediately; turning it on goes through
        // showFollowReturnDialog first.
        this.followReturnSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            public void onSwitch(View view, boolean on) {
                if (on) {
                    FcItemController.this.droneCommander.setFollowReturn(0, new ResultCallback() {
                        public void onResult(CmdResult result, Object data) {
                            if (result.isSuccess()) {
                                DroneHub.getInstance().getAircraft().setFollowReturn(0);
                                FcItemController.this.followReturnSwitch.onSwitch(false);
                            } else if (data != null) {
                                // On failure, the payload, when present, is the failed command whose error code
                                // becomes a toast message.
                                DeviceCommand errorAck = (DeviceCommand)data;
                                String message = ErrorMessages.getMessage(FcItemController.this.viewContext, errorAck.getErrorCode());
                                X8ToastUtil.showToast(FcItemController.this.context, message, Toast.LENGTH_SHORT);
                            }

                        }
                    });
                } else {
                    FcItemController.this.showFollowReturnDialog(on);
                }

            }
        });
        // The switch reports its previous state: on means the limit is being removed (confirm,
        // then 99000), off means it is being set to 1000 directly.
        this.distanceLimitBar.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            public void onSwitch(View view, boolean on) {
                if (on) {
                    FcItemController.this.showDistanceLimitDialog();
                } else {
                    FcItemController.this.setDistanceLimit(1000.0F);
                }

            }
        });
        this.nightLampTab.setOnSelectListener((selectId, text, index) -> this.onNightLampSelect(selectId, text, index));
        this.fpvHomeSwitch.setOnSwitchListener((view, on) -> this.onFpvHomeSwitch(view, on));
        this.avoidanceStatusText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FcItemController.this.fcActionListener.onAvoidanceClick();
            }
        });
        this.cruiseControlSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            public void onSwitch(View view, boolean on) {
                // Local setting like the FPV home switch: the prior state is inverted, shown and
                // stored, with no command sent.
                boolean newState = !on;
                FcItemController.this.cruiseControlSwitch.setSwitchState(newState);
                FcItemController.this.setCruiseControl(newState);
            }
        });
    }

    /** Nothing to set up at construction: the page is inflated when the tab host resumes it (onResume). */
    @Override
    public void initViews() {
    }

    /**
     * Hides the page and detaches the avoidance listener. Keep this paired with addListener at the
     * end of onResume, which runs on every show.
     */
    @Override
    public void onStop() {
        if (this.contentView == null) {
            return;
        }

        this.contentView.setVisibility(View.GONE);
        // Clearing readyFlag makes onRelayChanged ignore connection changes while the page is
        // hidden.
        this.readyFlag = false;
        // initPage only queries if the page was never initialized in this connection;
        // queryNoviceMode then resyncs the novice switch whatever its state.
        this.initPage();
        this.queryNoviceMode();
        DroneHub.getInstance().getAircraft().modeHolder.removeListener(this.nightLampListener);
    }

    public void onRelayChanged(AutoFcHeart heart) {
    }

    /**
     * The root view is passed to BasePanel; the layout stays uninflated until bindView and
     * onResume run.
     */
    FcItemController(View mRootView) {
        super(mRootView);
    }

    /**
     * Resolves strings through the root view's context, which is always available, unlike
     * viewContext set in bindView.
     */
    public String getString(int res) {
        return this.rootView.getContext().getString(res);
    }

    /**
     * Acts only while the page is shown; readyFlag is set in initViews and cleared in onStop.
     */
    @Override
    public void onRelayChanged(boolean isConnected) {
        if (this.readyFlag) {
            if (this.contentView != null) {
                // On connect the page is initialized once, and the return-height bar is disabled
                // in flight modes 7 and 8, matching setControlsEnabled.
                if (isConnected) {
                    this.initPage();
                    if (DroneHub.getInstance().getAircraft().getFlightMode() != 7 && DroneHub.getInstance().getAircraft().getFlightMode() != 8) {
                        this.returnHeightBar.setEnabled(true);
                        this.returnHeightBar.setViewEnableByMode(true);
                    } else {
                        this.returnHeightBar.setEnabled(false);
                        this.returnHeightBar.setViewEnableByMode(false);
                    }
                } else {
                    this.disableControls();
                }
            }

            if (!isConnected) {
                // Clearing the flag lets the next connection rerun the full status query in
                // initPage.
                this.initialized = false;
            }

            if (DroneHub.getInstance().getAircraft().getSignalState() != null) {
                this.updateMagneticLevel(DroneHub.getInstance().getAircraft().getSignalState());
            }

            this.refreshState();
            // Return buttons need both GPS and compass; either missing dims and disables both.
            if (this.isGpsEnabled && this.isCompassEnabled) {
                this.returnDroneButton.setAlpha(1.0F);
                this.returnDroneButton.setEnabled(true);
                this.returnPersonButton.setAlpha(1.0F);
                this.returnPersonButton.setEnabled(true);
            } else {
                this.returnDroneButton.setAlpha(0.4F);
                this.returnDroneButton.setEnabled(false);
                this.returnPersonButton.setAlpha(0.4F);
                this.returnPersonButton.setEnabled(false);
            }

            if (this.returnHeightBar != null) {
                // Return height cannot be edited while the aircraft is in the VCM_RTH mode, nor
                // while novice is on or the switch does not exist yet.
                if (DroneHub.getInstance().getAircraft().getAircraftMode() == AircraftMode.VCM_RTH.ordinal()) {
                    this.returnHeightBar.setEnableClick(false);
                } else if (this.noviceModeSwitch != null && !this.noviceModeSwitch.getToggleOn()) {
                    this.returnHeightBar.setEnableClick(true);
                } else {
                    this.returnHeightBar.setEnableClick(false);
                }
            }

            // Reset is allowed only when the aircraft permits it and the link is up; the button is
            // dimmed otherwise.
            boolean isResetEnable = DroneHub.getInstance().getAircraft().isResetEnabled();
            this.resetParamsButton.setEnabled(isResetEnable && isConnected);
            this.resetParamsButton.setAlpha(isResetEnable && isConnected ? 1.0F : 0.4F);
            CameraStateAdvAck cameraState = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
            // The night-lamp tab is usable only when the camera state is known and not locked;
            // setControlsEnabled(false) also disables it.
            if (cameraState != null && !cameraState.isLocked()) {
                this.nightLampTab.setAlpha(1.0F);
                this.nightLampTab.setEnabled(true);
            } else {
                this.nightLampTab.setAlpha(0.4F);
                this.nightLampTab.setEnabled(false);
            }

        }
    }

    /**
     * Type 0 returns to the recorded home point and type 1 to the phone's location on the map; GPS
     * must be ready, and nothing happens if the map is not ready.
     */
    public void returnHome(final int type) {
        if (!DroneHub.getInstance().getAircraft().isGpsReady()) {
            X8ToastUtil.showToast(this.rootView.getContext(), this.getString(R.string.x8_general_return_gps_failed), Toast.LENGTH_SHORT);
        } else if (this.locationProvider.getMapView().isReady()) {
            double targetLatitude = 0.0D;
            double targetLongitude = 0.0D;
            float droneAltitude = DroneHub.getInstance().getAircraft().getDroneLocation().getAltitude();
            float accuracy = this.locationProvider.getMapView().getAccuracy();
            if (type == 0) {
                targetLatitude = DroneHub.getInstance().getAircraft().getHomeLat();
                targetLongitude = DroneHub.getInstance().getAircraft().getHomeLng();
            } else {
                double[] targetLocation = this.locationProvider.getMapView().getPersonLocation();
                // The map has no person location yet, so the user is told and no command is sent.
                if (targetLocation == null) {
                    X8ToastUtil.showToast(this.rootView.getContext(), this.getString(R.string.x8_general_return_person_failed), Toast.LENGTH_SHORT);
                    return;
                }

                targetLatitude = targetLocation[0];
                targetLongitude = targetLocation[1];
            }

            // Sends the drone altitude, target coordinates, type and the map's location accuracy;
            // the reply only produces a toast.
            this.returnHomeController.sendReturnHome(droneAltitude, targetLatitude, targetLongitude, type, accuracy, new ResultCallback() {
                public void onResult(CmdResult result, Object data) {
                    if (type == 0) {
                        if (result.isSuccess()) {
                            X8ToastUtil.showToast(FcItemController.this.rootView.getContext(), FcItemController.this.getString(R.string.x8_general_return_drone), Toast.LENGTH_SHORT);
                        } else if (data == null) {
                            X8ToastUtil.showToast(FcItemController.this.rootView.getContext(), FcItemController.this.getString(R.string.x8_general_return_failed), Toast.LENGTH_SHORT);
                        }
                    } else if (result.isSuccess()) {
                        X8ToastUtil.showToast(FcItemController.this.rootView.getContext(), FcItemController.this.getString(R.string.x8_general_return_person), Toast.LENGTH_SHORT);
                    } else if (data == null) {
                        X8ToastUtil.showToast(FcItemController.this.rootView.getContext(), FcItemController.this.getString(R.string.x8_general_return_failed), Toast.LENGTH_SHORT);
                    }

                }
            });
        }
    }

    @Override
    public void onResume() {
        // First show only: inflate the stub, look up every view, attach confirm listeners, then
        // bindEvents. Later shows skip straight to refreshing.
        if (this.contentView == null) {
            this.contentView = this.fcItemStub.inflate().findViewById(R.id.x8_rl_main_fc_item);
            this.speedLimitBar = (X8ValueSeakBarView)this.contentView.findViewById(R.id.vsb_speed_limit);
            this.speedLimitBar.show();
            this.speedLimitBar.setConfirmListener(this.speedLimitConfirmListener);
            this.distanceLimitBar = (X8ValueSeakBarView)this.contentView.findViewById(R.id.vsb_distance_limit);
            this.distanceLimitBar.show();
            this.distanceLimitBar.setConfirmListener(this.distanceLimitConfirmListener);
            // 0 is View.VISIBLE, showing the on/off switch that only the distance bar has.
            this.distanceLimitBar.setSwitchButtonVisibility(0);
            this.noviceModeSwitch = (SwitchButton)this.contentView.findViewById(R.id.swb_novice_mode);
            this.flyModeTab = (X8TabHost)this.contentView.findViewById(R.id.th_fly_mode);
            this.sportLayout = this.contentView.findViewById(R.id.rl_sport);
            this.feelingSettingLayout = (LinearLayout)this.contentView.findViewById(R.id.ll_feeling_setting);
            this.returnHeightBar = (X8ValueSeakBarView)this.contentView.findViewById(R.id.vsb_return_height_limit);
            this.returnHeightBar.setConfirmListener(this.returnHeightConfirmListener);
            this.heightLimitBar = (X8ValueSeakBarView)this.contentView.findViewById(R.id.vsb_height_limit);
            this.heightLimitBar.setConfirmListener(this.heightLimitConfirmListener);
            this.magneticFieldImage = (ImageView)this.contentView.findViewById(R.id.img_magnetic_field);
            this.compassCalibrationButton = (Button)this.contentView.findViewById(R.id.btn_compass_calibration);
            this.deviceLightBar = (X8ValueSeakBarView)this.contentView.findViewById(R.id.vsb_device_light);
            this.disconnectMeasureTab = (X8TabHost)this.contentView.findViewById(R.id.th_disconnect_measure);
            // Both tabs start dimmed; queryStatus and onRelayChanged brighten them once the
            // aircraft answers or the camera is unlocked.
            this.disconnectMeasureTab.setAlpha(0.4F);
            this.nightLampTab = (X8TabHost)this.contentView.findViewById(R.id.tabHostNightLamp);
            this.nightLampTab.setAlpha(0.4F);
            this.nightLampTab.setEnabled(false);
            this.accurateLandingSwitch = (SwitchButton)this.contentView.findViewById(R.id.swb_accurate_landing);
            this.pilotLampSwitch = (SwitchButton)this.contentView.findViewById(R.id.switch_button_pilot_lamp);
            this.nightLampSwitch = (SwitchButton)this.contentView.findViewById(R.id.switch_button_night_lamp);
            this.remoteIdSwitch = (SwitchButton)this.contentView.findViewById(R.id.switch_button_remote_id);
            this.fpvHomeSwitch = (SwitchButton)this.contentView.findViewById(R.id.switch_button_fpv_home);
            this.rockerExpSetting = (ImageView)this.contentView.findViewById(R.id.fc_rocker_exp_setting);
            this.rockerSensitivitySetting = (ImageView)this.contentView.findViewById(R.id.fc_rocker_sensitivity_setting);
            this.returnDroneButton = (ImageButton)this.contentView.findViewById(R.id.btn_return_drone);
            this.returnPersonButton = (ImageButton)this.contentView.findViewById(R.id.btn_return_person);
            this.rockerExpSetting.setOnClickListener(this);
            this.rockerSensitivitySetting.setOnClickListener(this);
            this.autoSetHomeText = (TextView)this.contentView.findViewById(R.id.tv_auto_set_home);
            this.autoSetHomeSwitch = (SwitchButton)this.contentView.findViewById(R.id.swb_auto_set_home);
            this.followReturnSwitch = (SwitchButton)this.contentView.findViewById(R.id.swb_set_follow_return);
            this.resetParamsButton = (Button)this.contentView.findViewById(R.id.x8_fc_btn_rest_params);
            this.resetParamsButton.setOnClickListener(this);
            this.avoidanceStatusText = (TextView)this.contentView.findViewById(R.id.tv_avoidance_status);
            this.cruiseControlSwitch = (SwitchButton)this.contentView.findViewById(R.id.swb_cruise_control);
            if (AppContextHolder.columnCount == 5) {
                this.returnPersonButton.setVisibility(View.GONE);
            }

            this.bindEvents();
        }

        // Set on every show; from here on onRelayChanged reacts to connection changes.
        this.readyFlag = true;
        this.refreshBars();
        this.contentView.setVisibility(View.VISIBLE);
        this.refreshState();
        if (this.isGpsEnabled) {
            if (DroneHub.getInstance().getAircraft().getSignalState() != null) {
                this.updateMagneticLevel(DroneHub.getInstance().getAircraft().getSignalState());
            }

            // Novice enabled locks the bars at presets and disables fly modes; otherwise the
            // aircraft's novice-mode flag picks the locked speed painting with tab 2, or the
            // cached values.
            if (DroneHub.getInstance().getAircraft().isNoviceEnabled()) {
                this.noviceModeSwitch.onSwitch(true);
                this.applyNoviceMode(0);
                this.flyModeTab.setEnabled(false);
            } else {
                this.flyModeTab.setEnabled(true);
                if (DroneHub.getInstance().getAircraft().isNoviceMode()) {
                    this.refreshFlightParams();
                    this.flyModeTab.setSelect(2);
                } else {
                    this.refreshFeelingStatus();
                }
            }

            if (this.isGpsEnabled) {
                // The accurate-landing switch is enabled only while isBusy reports true, the same
                // rule setControlsEnabled applies.
                if (this.isBusy()) {
                    this.accurateLandingSwitch.setEnabled(true);
                    this.accurateLandingSwitch.setAlpha(1.0F);
                } else {
                    this.accurateLandingSwitch.setEnabled(false);
                    this.accurateLandingSwitch.setAlpha(0.4F);
                }
            }

            this.accurateLandingSwitch.setSwitchState(DroneHub.getInstance().getAircraft().isAccurateLanding());
        } else {
            // Without GPS the magnetic image drops to level 1 and every control is disabled.
            this.magneticFieldImage.setImageLevel(1);
            this.setControlsEnabled(false);
        }

        if (this.isGpsEnabled && this.isCompassEnabled) {
            this.returnDroneButton.setAlpha(1.0F);
            this.returnDroneButton.setEnabled(true);
            this.returnPersonButton.setAlpha(1.0F);
            this.returnPersonButton.setEnabled(true);
        } else {
            this.returnDroneButton.setAlpha(0.4F);
            this.returnDroneButton.setEnabled(false);
            this.returnPersonButton.setAlpha(0.4F);
            this.returnPersonButton.setEnabled(false);
        }

        // Defaults to true, so the FPV home point shows until the user turns it off.
        if (SPStoreManager.getInstance().getBoolean("x8d_show_fpv_home_point", true)) {
            this.fpvHomeSwitch.setSwitchState(true);
        } else {
            this.fpvHomeSwitch.setSwitchState(false);
        }

        CommandSender.getInstance().getNightLamp(new ResultCallback() {
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    AckNightLampState status = (AckNightLampState)data;
                    AppLog.info("lamp", "获取补光灯状态：" + status.toString());
                    // Lamp state 0 selects tab 2, state 2 selects tab 0, and any other state
                    // selects tab 1: the reverse of showNightLampDialog.
                    if (status.getLampState() == 0) {
                        FcItemController.this.nightLampTab.setSelect(2);
                    } else if (status.getLampState() == 2) {
                        FcItemController.this.nightLampTab.setSelect(0);
                    } else {
                        FcItemController.this.nightLampTab.setSelect(1);
                    }

                }
            }
        });
        // Called once with the current mode so the text is right immediately, then registered for
        // later changes; onStop removes it.
        this.nightLampListener.onChange(DroneHub.getInstance().getAircraft().modeHolder.getMode());
        DroneHub.getInstance().getAircraft().modeHolder.addListener(this.nightLampListener);
        this.cruiseControlSwitch.setSwitchState(SPStoreManager.getInstance().getBoolean("sp_key_cruise_control_is_on"));
    }

    public void setModel(FcModel fcModel) {
        this.fcModel = fcModel;
    }

    /**
     * Must be called before any query runs, since initPage, onStop and every switch handler
     * dereference it.
     */
    public void setCommander(CommandSender droneCommander) {
        this.droneCommander = droneCommander;
    }

    public void setReturnController(ControlSender returnHomeController) {
        this.returnHomeController = returnHomeController;
    }

    public void setActions(StepCallback fcActionListener) {
        this.fcActionListener = fcActionListener;
    }

    /**
     * Despite its name this sets the magnetic-field image level; only levels 1 to 4 change it, and
     * any other value leaves the image as it was.
     */
    public void setLampLevel(int lampLevel) {
        switch(lampLevel) {
        case 1:
            this.magneticFieldImage.setImageLevel(1);
            break;
        case 2:
            this.magneticFieldImage.setImageLevel(2);
            break;
        case 3:
            this.magneticFieldImage.setImageLevel(3);
            break;
        case 4:
            this.magneticFieldImage.setImageLevel(4);
        }

    }

    public void setLocationHelper(MapVideoController locationHelper) {
        this.locationProvider = locationHelper;
    }

    /**
     * Shared click handler for the views given this as their listener; the three rocker and
     * compass views map to onSkip, onNext and onPrevious.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_compass_calibration) {
            this.fcActionListener.onSkip();
        } else if (id == R.id.fc_rocker_exp_setting) {
            this.fcActionListener.onNext();
        } else if (id == R.id.fc_rocker_sensitivity_setting) {
            this.fcActionListener.onPrevious();
        } else if (id == R.id.tv_auto_set_home) {
            this.showAutoSetHomeTip();
        } else if (id == R.id.x8_fc_btn_rest_params) {
            this.showResetParamsDialog();
        }

    }

    /**
     * Enables or dims the whole page together; the night-lamp tab is only disabled here, and
     * re-enabling it is left to onRelayChanged and the camera state.
     */
    public void setControlsEnabled(boolean enabled) {
        this.speedLimitBar.setEnabled(enabled);
        this.speedLimitBar.setViewEnable(enabled);
        this.noviceModeSwitch.setEnabled(enabled);
        // Flight modes 7 and 8 keep the return-height bar disabled even when enabling everything
        // else.
        if (DroneHub.getInstance().getAircraft().getFlightMode() != 7 && DroneHub.getInstance().getAircraft().getFlightMode() != 8) {
            this.returnHeightBar.setEnabled(enabled);
            this.returnHeightBar.setViewEnable(enabled);
        } else {
            this.returnHeightBar.setEnabled(false);
            this.returnHeightBar.setViewEnableByMode(false);
        }

        this.heightLimitBar.setEnabled(enabled);
        this.heightLimitBar.setViewEnable(enabled);
        this.magneticFieldImage.setEnabled(enabled);
        this.compassCalibrationButton.setEnabled(enabled);
        this.deviceLightBar.setEnabled(enabled);
        this.deviceLightBar.setViewEnable(enabled);
        this.distanceLimitBar.setEnabled(enabled);
        this.distanceLimitBar.setViewEnable(enabled);
        this.flyModeTab.setEnabled(enabled);
        this.disconnectMeasureTab.setEnabled(enabled);
        this.autoSetHomeSwitch.setEnabled(enabled);
        this.followReturnSwitch.setEnabled(enabled);
        if (enabled) {
            this.noviceModeSwitch.setAlpha(1.0F);
            this.magneticFieldImage.setAlpha(1.0F);
            this.compassCalibrationButton.setAlpha(1.0F);
            this.disconnectMeasureTab.setAlpha(1.0F);
            this.flyModeTab.setAlpha(1.0F);
            this.autoSetHomeSwitch.setAlpha(1.0F);
            this.followReturnSwitch.setAlpha(1.0F);
            // Sets a neutral magnetic level 3; updateMagneticLevel replaces it when the next
            // signal state arrives.
            this.setLampLevel(3);
            // The limit flag is true when the distance limit is above 5000 (no limit) or novice is
            // enabled; it is passed with the visibility value 0 (VISIBLE) here and 8 (GONE) below.
            boolean isLimiteVisibility = DroneHub.getInstance().getAircraft().getDistanceLimit() > 5000.0F || DroneHub.getInstance().getAircraft().isNoviceEnabled();
            this.distanceLimitBar.setLimitVisibility(0, isLimiteVisibility);
            if (this.isBusy()) {
                this.accurateLandingSwitch.setEnabled(true);
                this.accurateLandingSwitch.setAlpha(1.0F);
            } else {
                this.accurateLandingSwitch.setEnabled(false);
                this.accurateLandingSwitch.setAlpha(0.4F);
            }

            this.pilotLampSwitch.setEnabled(true);
            this.pilotLampSwitch.setAlpha(1.0F);
            this.fpvHomeSwitch.setEnabled(true);
            this.fpvHomeSwitch.setAlpha(1.0F);
            this.remoteIdSwitch.setEnabled(true);
            this.remoteIdSwitch.setAlpha(1.0F);
        } else {
            this.noviceModeSwitch.setAlpha(0.4F);
            this.magneticFieldImage.setAlpha(0.4F);
            this.compassCalibrationButton.setAlpha(0.4F);
            this.disconnectMeasureTab.setAlpha(0.4F);
            this.flyModeTab.setAlpha(0.4F);
            this.accurateLandingSwitch.setAlpha(0.4F);
            this.pilotLampSwitch.setAlpha(0.4F);
            this.fpvHomeSwitch.setAlpha(0.4F);
            this.remoteIdSwitch.setAlpha(0.4F);
            this.setLampLevel(1);
            this.autoSetHomeSwitch.setAlpha(0.4F);
            this.followReturnSwitch.setAlpha(0.4F);
            boolean isLimiteVisibility = DroneHub.getInstance().getAircraft().getDistanceLimit() > 5000.0F || DroneHub.getInstance().getAircraft().isNoviceEnabled();
            this.distanceLimitBar.setLimitVisibility(8, isLimiteVisibility);
            this.distanceLimitBar.showBar();
            this.nightLampTab.setAlpha(0.4F);
            this.nightLampTab.setEnabled(false);
        }

    }

    /**
     * Asks for confirmation before returnHome; types 0 and 1 use different messages, and any other
     * type shows nothing.
     */
    public void showReturnHomeDialog(final int type) {
        if (type == 0) {
            String title = this.rootView.getContext().getString(R.string.x8_switch_home2_title);
            String content = this.rootView.getContext().getString(R.string.x8_switch_home2_drone_msg);
            DoubleButtonDialog dialog = new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonClickListener() {
                public void onLeftClick() {
                }

                public void onRightClick() {
                    FcItemController.this.returnHome(type);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (type == 1) {
            String title = this.rootView.getContext().getString(R.string.x8_switch_home2_title);
            String content = this.rootView.getContext().getString(R.string.x8_switch_home2_phone_title);
            DoubleButtonDialog dialog = new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonClickListener() {
                public void onLeftClick() {
                }

                public void onRightClick() {
                    FcItemController.this.returnHome(type);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

    }

    /**
     * Information dialog only; confirming has no effect.
     */
    public void showAutoSetHomeTip() {
        String title = this.rootView.getContext().getString(R.string.x8_fc_item_auto_set_home_title);
        String content = this.rootView.getContext().getString(R.string.x8_fc_item_auto_set_home_tip);
        (new CheckBoxDialog(this.rootView.getContext(), title, content, new CheckBoxDialog.ConfirmCallback() {
            public void onSure() {
            }
        })).show();
    }

    /**
     * Must run before onResume, which inflates the stub found here; viewContext is also captured
     * for later toasts.
     */
    @Override
    public void bindView(View view) {
        this.fcItemStub = (ViewStub)view.findViewById(R.id.stub_fc_item);
        this.viewContext = view.getContext();
    }

    /**
     * Used by onRelayChanged on disconnect; dims and disables every control through
     * setControlsEnabled(false).
     */
    public void disableControls() {
        this.setControlsEnabled(false);
    }
}
