/*
 * Drives the bottom strip of the main flight screen: the EV, ISO and shutter readouts, gimbal
 * pitch, photo size or video resolution, SD card state, and the megaphone and hanger buttons. Each
 * camera status update caches the status, recomputes the remaining-storage text, starts or stops a
 * one-second megaphone poll depending on whether an accessory is connected, and watches the ISO
 * crossing 1600 or 800 to arm a night-scene prompt timer. The main-looper blinkHandler is started
 * by the first status update and redraws the SD label every two seconds, alternating between two
 * texts. Flight heartbeats go to the hanger controller and, outside daytime hours, may raise a
 * one-shot night warning. bindView must run before initViews and before any update, because those
 * methods dereference the views it looks up.
 */
package ai.mode.listener;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.controls.camera.CameraSettings;
import com.briritor.app.x8p.controls.camera.CameraSettings2;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.ui.megaphone.MegaphoneDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.widget.TipsToast;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ack.AckCameraCurrentParameters;
import app.ack.AckVoiceState;
import app.ack.AutoFcHeart;
import app.ack.CameraStateAdvAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.BaseViewController;
import app.callbacks.GalleryCallback;
import app.command.CameraModule;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.core2.GimbalState;
import app.ui.NightModeDialog;
import hanger.ui.HangerController;
import app.util2.AppLog;
import app.util2.NumberParser;

import java.util.Calendar;

public class BottomParameterPanel extends BaseViewController {

    private ImageButton hangerButton;

    /**
     * Built in bindView around hangerButton. It receives hanger state from status updates and
     * flight heartbeats, and it opens the hanger dialog.
     */
    private HangerController hangerController;

    private final X8sMainActivity activity;

    private Context context;

    /**
     * Shows the gimbal pitch written by updateCloudAngle.
     */
    private TextView cloudText;

    private TextView evText;

    private TextView isoText;

    /**
     * Shows either the photo size or the video resolution. A click opens whichever menu matches
     * videoMode.
     */
    private TextView recordText;

    private TextView whiteBalanceText;

    private TextView colourText;

    private TextView shutterText;

    /**
     * SD card readout. Its icon, colour and text are rewritten by the blink loop through
     * setSdStatusText.
     */
    private TextView sdkText;

    private ImageButton megaphoneButton;

    private MegaphoneDialog megaphoneDialog;

    /**
     * Non-null only while an accessory is connected and its poll is running. It is nulled on
     * accessory loss, so the next connection builds a fresh timer.
     */
    private PeriodicTask statusTimer;

    /**
     * Shared by the ISO prompt and the night warning. Only the latest dialog is referenced, and
     * checkNightSceneAlert uses it to avoid stacking dialogs.
     */
    private NightModeDialog nightSceneDialog;

    /**
     * Set by updateRecordLabel: true when the video branch ran, false when the photo branch ran.
     */
    private boolean videoMode;

    /**
     * Once the user closes or taps the SD tip, this stays true for the life of the panel, so
     * onConnectionChanged never shows the tip again.
     */
    private boolean tipDismissed;

    private X8AiTipWithCloseView tipView;

    /**
     * Both SD flags are written on each blink pass and read by onConnectionChanged to choose
     * whether to show the tip and which tip text to use.
     */
    private boolean sdCardAbnormal;

    private boolean sdCardFormatError;

    /**
     * One-second ticks that count toward the night-scene prompt. It is created once in the
     * constructor and only started when the ISO crosses a threshold.
     */
    private PeriodicTask nightSceneTimer;

    private GalleryCallback modeController;

    /**
     * Holds the previous ISO reading from getIsoValue so that onStatusUpdated can detect threshold
     * crossings. It is zeroed on disconnect.
     */
    private int lastResolution;

    /**
     * 0 means nothing is armed, 1 means an enable-night-scene prompt is pending, and 2 means a
     * disable prompt is pending. The mode is read by checkNightSceneAlert and showNightWarning.
     */
    private int nightSceneMode;

    /**
     * Ticks counted since the timer was armed. It is reset when the timer fires or is disarmed,
     * but not when it is armed.
     */
    private int nightSceneCount;

    /**
     * Set when the night warning dialog is shown and cleared by a daytime heartbeat.
     */
    private boolean warnShown;

    /**
     * The latest status, null until the first update. While it is null, toggleMegaphone does
     * nothing, triggerHanger skips its accessory check, and the SD label is not redrawn.
     */
    private CameraStateAdvAck cameraStatus;

    private int blinkPhase = 0; // toggles between 0 and 1

    public BottomParameterPanel(View root, X8sMainActivity ctx) {
        super(root);
        this.activity = ctx;
        // blinkHandler is a field initializer, so it is already set when this constructor body
        // runs even though it is declared further down. Ticks run on the main looper once a
        // second, but only after start().
        nightSceneTimer = PeriodicTask.builder()
                .setPeriod(1.0).setHandlerTask(blinkHandler, () -> onNightSceneTick()).build();
    }

    @Override
    public void initViews() {
        // These handlers use the views found in bindView. The camera-menu handlers also call
        // modeController, so setModeController must run before any of these views can be clicked.
        tipView.setOnClickListener(v -> onTipClick(v));
        tipView.getvClose().setOnClickListener(v -> dismissTip(v));
        evText.setOnClickListener(v -> onEvClick(v));
        isoText.setOnClickListener(v -> onIsoClick(v));
        shutterText.setOnClickListener(v -> onShutterClick(v));
        sdkText.setOnClickListener(v -> onSdkClick(v));
        recordText.setOnClickListener(v -> onRecordClick(v));
        megaphoneButton.setOnClickListener(v -> onMegaphoneClick(v));
        hangerButton.setOnClickListener(v -> onHangerClick(v));
    }

    /**
     * Clearing every message on blinkHandler ends the self-rescheduling SD blink loop; nothing
     * else stops it. The night-scene ticks stop with the screen.
     */
    public void release() {
        if (statusTimer != null) statusTimer.stop();
        nightSceneTimer.stop();
        blinkHandler.removeCallbacksAndMessages(null);
        // An open megaphone dialog is refreshed, not dismissed.
        if (megaphoneDialog != null) megaphoneDialog.refresh();
    }

    @Override
    public void bindView(View fullView) {
        // Kept for the dialogs, toasts and string or array lookups that run later.
        context = fullView.getContext();
        // The base-class panelView. onConnectionChanged casts it to ViewGroup to enable its child
        // views.
        panelView = fullView.findViewById(R.id.main_bottom_parameter);
        cloudText = (TextView) fullView.findViewById(R.id.tv_bottom_cloud);
        evText = (TextView) fullView.findViewById(R.id.tv_bottom_ev);
        isoText = (TextView) fullView.findViewById(R.id.tv_bottom_iso);
        shutterText = (TextView) fullView.findViewById(R.id.tv_bottom_shutter);
        sdkText = (TextView) fullView.findViewById(R.id.tv_bottom_sdk);
        recordText = (TextView) fullView.findViewById(R.id.tv_bottom_record);
        tipView = (X8AiTipWithCloseView) fullView.findViewById(R.id.x8h_tip_close_view);
        megaphoneButton = (ImageButton) fullView.findViewById(R.id.ib_megaphone);
        hangerButton = (ImageButton) fullView.findViewById(R.id.btn_hanger);
        // ISO and shutter start hidden. updateFromParams switches between showing EV alone and
        // showing ISO plus shutter.
        isoText.setVisibility(View.GONE);
        shutterText.setVisibility(View.GONE);
        whiteBalanceText = (TextView) fullView.findViewById(R.id.tv_white_balance);
        colourText = (TextView) fullView.findViewById(R.id.tv_colour);
        hangerController = new HangerController(hangerButton);
    }

    /**
     * Shows the panel only when the flight mode controller is visible but not running. showPanel
     * handles the opposite case.
     */
    public void showIfAllowed() {
        if (!activity.getFlightModeController().isRunning()) {
            if (activity.getFlightModeController().isVisible()) {
                super.onShow();
            }
        }
    }

    /**
     * Sends the flag and then asks for info so the camera state is read back. Both calls pass no
     * callback, so failures go unnoticed here.
     */
    private static void enableNightScene() {
        SdkCommandSender.getInstance().sendFlag(true, null);
        SdkCommandSender.getInstance().requestInfo(null);
    }

    private static void disableNightScene() {
        SdkCommandSender.getInstance().sendFlag(false, null);
        SdkCommandSender.getInstance().requestInfo(null);
    }

    /**
     * The second argument is passed straight to setTextColor, so callers supply a colour value,
     * not a resource id.
     */
    private void setSdStatusText(int iconResId, int textColorResId, String sdText) {
        sdkText.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        sdkText.setTextColor(textColorResId);
        sdkText.setText(sdText);
    }

    /**
     * EV, ISO and shutter all open the same normal settings menu.
     */
    private void onEvClick(View v) {
        modeController.onItemSelected(CameraSettings2.MenuType.normal);
    }

    private void onIsoClick(View v) {
        modeController.onItemSelected(CameraSettings2.MenuType.normal);
    }

    private void onShutterClick(View v) {
        modeController.onItemSelected(CameraSettings2.MenuType.normal);
    }

    private void onSdkClick(View v) {
        modeController.onItemSelected(CameraSettings2.MenuType.other);
    }

    private void onRecordClick(View v) {
        if (videoMode) {
            modeController.onItemSelected(CameraSettings2.MenuType.videoresolution);
        } else {
            modeController.onItemSelected(CameraSettings2.MenuType.photosize);
        }
    }

    private void onMegaphoneClick(View v) {
        toggleMegaphone(false, false);
    }

    private void onHangerClick(View v) {
        triggerHanger();
    }

    /**
     * Unlike the close button, tapping the tip body also opens the "other" menu, the same one the
     * SD label opens.
     */
    private void onTipClick(View v) {
        tipDismissed = true;
        tipView.setVisibility(View.GONE);
        modeController.onItemSelected(CameraSettings2.MenuType.other);
    }

    private void dismissTip(View v) {
        tipDismissed = true;
        tipView.setVisibility(View.GONE);
    }

    /**
     * The count reaches 6 on the sixth one-second tick, so the prompt comes about six seconds
     * after arming unless the ISO crosses back first and disarms the timer. checkNightSceneAlert
     * runs before nightSceneMode is zeroed so that it still sees the armed mode.
     */
    private void onNightSceneTick() {
        nightSceneCount++;
        AppLog.info("iso", "mNightSceneCount :" + nightSceneCount);
        if (nightSceneCount > 5) {
            nightSceneTimer.stop();
            checkNightSceneAlert();
            nightSceneCount = 0;
            nightSceneMode = 0;
        }
    }

    /**
     * Runs each second on the main looper while an accessory is connected. A voice status of 1
     * counts as active, and the stream id then picks one of two active icons. Any other status
     * shows the normal icon. A failed request leaves the icon as it was. An open dialog gets the
     * same state.
     */
    private void startMegaphoneListener() {
        SdkCommandSender.getInstance().requestLog(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object payload) {
                if (result.success) {
                    AckVoiceState state = (AckVoiceState) payload;
                    int active = state.getStatus() != 1 ? 0 : 1;
                    byte streamId = state.getStreamId();
                    if (active != 0) {
                        if (streamId == 20) {
                            megaphoneButton.setImageResource(R.drawable.x8s21_ic_megaphone_real);
                        } else {
                            megaphoneButton.setImageResource(R.drawable.x8s21_ic_megaphone_instant);
                        }
                    } else {
                        megaphoneButton.setImageResource(R.drawable.x8s21_ic_megaphone_normal);
                    }
                    if (megaphoneDialog != null && megaphoneDialog.isShowing()) {
                        megaphoneDialog.bind(state);
                    }
                }
            }
        });
    }

    /**
     * Mode 1 skips the prompt when getCameraImageLast() is 0, and mode 2 skips it when that value
     * is 1. Any dialog already showing, including the night warning, blocks a new one. Mode 0
     * falls through every branch and shows nothing.
     */
    private void checkNightSceneAlert() {
        AckCameraCurrentParameters params = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        if (nightSceneMode == 1 && params.getCameraImageLast() == 0) return;
        if (nightSceneMode == 2 && params.getCameraImageLast() == 1) return;
        if (nightSceneDialog != null && nightSceneDialog.isShowing()) return;
        if (nightSceneMode == 1) {
            nightSceneDialog = new NightModeDialog(context, R.string.x8s21_night_scene_alert_title,
                    R.string.x8s21_night_scene_alert_hint, R.string.x8s21_night_scene_warn_hint);
            // The checkbox value is ignored. Confirming always enables night scene, and the mode-2
            // dialog always disables it.
            nightSceneDialog.setListener(isChecked -> enableNightScene());
            nightSceneDialog.show();
        } else if (nightSceneMode == 2) {
            nightSceneDialog = new NightModeDialog(context, R.string.x8s21_close_night_scene_title,
                    R.string.x8s21_close_night_scene_hint, R.string.x8s21_night_scene_warn_hint);
            nightSceneDialog.setListener(isChecked -> disableNightScene());
            nightSceneDialog.show();
        }
    }

    /**
     * Runs on every night-time heartbeat. It is suppressed in multi-camera mode, for video
     * resolution 32, or when camera mode 39 is already on for mode 1 or already off for mode 2.
     * With mode 0, neither of the mode checks applies.
     */
    private void showNightWarning() {
        AckCameraCurrentParameters params = X8CameraParamsValue
                .getInstance()
                .getAckCameraCurrentParameters();
        if (params.isCameraModeMulti()) return;
        if (nightSceneMode == 1 && params.getCameraMode() == 39) return;
        if (nightSceneMode == 2 && params.getCameraMode() != 39) return;
        if (params.getCameraVideoResolution() == 32) return;
        // warnShown limits this to one dialog until onFlightStatus sees a daytime hour and
        // clears it.
        if (!warnShown) {
            warnShown = true;
            // This replaces any earlier dialog reference, so a following ISO prompt sees this
            // dialog as showing and waits.
            nightSceneDialog = new NightModeDialog(context,
                    R.string.x8_album_warn_tip, R.string.x8d_night_tips,
                    R.string.x8d_night_warn, 0, true);
            nightSceneDialog.show();
        }
    }

    /**
     * Called only by blinkHandler, with a phase alternating between 0 and 1. Without a status or a
     * connected link it returns early, and the label keeps its old text. Both flags are cleared
     * first, so only the current card state can set them.
     */
    private void updateSdCardStatus(int currentBlinkIndex) {
        if (cameraStatus != null && DroneHub.getInstance().getLinkManager() != null
                && DroneHub.getInstance().getLinkManager().isConnected()) {
            sdCardAbnormal = false;
            sdCardFormatError = false;
            int status = cameraStatus.getSdCardState();
            int iconId;
            int colorId;
            String text;
            switch (status) {
                case 1:
                    iconId = R.drawable.x8_tf_card_low_fulling;
                    colorId = -1;
                    // State 1 alternates every two seconds: phase 0 shows the low-space text and
                    // phase 1 shows the remaining storage.
                    text = (currentBlinkIndex == 0) ? getTextById(R.string.x8_tf_low) : remainingStorage;
                    break;
                case 2:
                case 6:
                    iconId = R.drawable.x8_tf_card_exception;
                    colorId = -65536;
                    // Phase 1 shows the storage unless it reads N/A, so a card with no usable size
                    // keeps the exception text steady instead of blinking N/A.
                    text = (currentBlinkIndex != 0 && !remainingStorage.equalsIgnoreCase(getTextById(R.string.x8_na))) ? remainingStorage : getTextById(R.string.x8_tf_exception);
                    sdCardAbnormal = true;
                    break;
                case 3:
                    iconId = R.drawable.x8_tf_card_no;
                    colorId = -65536;
                    text = getTextById(R.string.x8_tf_no_exit);
                    break;
                case 4:
                    iconId = R.drawable.x8_tf_card_low_fulling;
                    colorId = -65536;
                    text = remainingStorage;
                    break;
                case 5:
                    iconId = R.drawable.x8_tf_fulled;
                    colorId = -65536;
                    text = remainingStorage;
                    break;
                // The icon looks normal, but both flags are set, so onConnectionChanged shows the
                // format tip.
                case 12:
                    iconId = R.drawable.x8_tf_card_nomal;
                    colorId = -1;
                    text = remainingStorage;
                    sdCardAbnormal = true;
                    sdCardFormatError = true;
                    break;
                // Any state not listed, including 0, gets the normal icon with the storage text.
                default:
                    iconId = R.drawable.x8_tf_card_nomal;
                    colorId = -1;
                    text = remainingStorage;
                    break;
            }
            setSdStatusText(iconId, colorId, text);
        }
    }

    /**
     * Both sizes are divided by 1024 twice. Above 100, the whole quotients are used as they are.
     * Otherwise they are formatted to one decimal. For example, a total of 62914560 gives 60,
     * which takes the decimal path, and a free value of 31457280 then gives "30.0G". Only a total
     * that formats to "0.0" yields N/A. The displayed figure is the free space, not the used
     * space.
     */
    private void refreshStorageText(CameraStateAdvAck status) {
        String used;
        String total;
        if (status.getTotalSpace() / 1024 / 1024 > 100) {
            used = String.valueOf(status.getFreeSpace() / 1024 / 1024);
            total = String.valueOf(status.getTotalSpace() / 1024 / 1024);
        } else {
            used = NumberParser.formatDecimal(status.getFreeSpace() / 1024.0 / 1024, 1);
            total = NumberParser.formatDecimal(status.getTotalSpace() / 1024.0 / 1024, 1);
        }
        if (total.equals("0.0")) {
            remainingStorage = getTextById(R.string.x8_na);
        } else {
            remainingStorage = used + "G";
        }
    }

    /**
     * Recurses into nested groups and toggles only leaf views. Disabled TextViews are dimmed to
     * 0.9 alpha, and enabled ones return to full alpha. A null varargs array returns at once.
     */
    private void setGroupEnabled(boolean enabled, ViewGroup... groups) {
        if (groups == null) return;
        for (ViewGroup group : groups) {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setGroupEnabled(enabled, (ViewGroup) child);
                } else {
                    child.setEnabled(enabled);
                    if (child instanceof TextView) {
                        ((TextView) child).setAlpha(enabled ? 1.0f : 0.9f);
                    }
                }
            }
        }
    }

    public void setModeController(GalleryCallback controller) {
        modeController = controller;
    }

    public void setHangerSelected(boolean selected) {
        hangerButton.setSelected(selected);
    }

    /**
     * Registered as the dismiss listener, so the next toggleMegaphone builds a fresh dialog.
     */
    private void clearMegaphoneDialog() {
        megaphoneDialog = null;
    }

    /**
     * Uses the device's local hour. At 18:00 through 5:59, showNightWarning runs on every
     * heartbeat and warnShown prevents repeats. Any daytime heartbeat re-arms the warning for the
     * next night.
     */
    public void onFlightStatus(AutoFcHeart state) {
        if (hangerController != null) {
            hangerController.onStatusUpdate(state);
        }
        // the night warning is only offered outside 6:00-18:00
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 18 && hour >= 6) {
            warnShown = false;
        } else {
            showNightWarning();
        }
    }

    public void onStatusUpdated(CameraStateAdvAck status) {
        if (status == null) return;

        if (status.isAccessoryConnected()) {
            hangerButton.setVisibility(View.VISIBLE);
            megaphoneButton.setVisibility(View.VISIBLE);
            if (hangerController != null) {
                hangerController.onHangerStateChanged(status.getHangerState());
            }
            // Built only once per accessory connection. The first poll comes one second after
            // start and then repeats every second on blinkHandler's looper.
            if (statusTimer == null) {
                statusTimer = PeriodicTask.builder()
                        .setInitialDelay(1.0)
                        .setPeriod(1.0)
                        .setHandlerTask(blinkHandler, () -> startMegaphoneListener())
                        .build();
                if (statusTimer != null) {
                    statusTimer.start();
                }
            }
        } else {
            hangerButton.setVisibility(View.GONE);
            megaphoneButton.setVisibility(View.GONE);
            // Stopping and discarding the timer on accessory loss means a later reconnection
            // passes the null check and starts a new poll.
            if (statusTimer != null) {
                statusTimer.stop();
                statusTimer = null;
            }
        }
        // The storage text and the cached status are both updated before the blink loop can read
        // them.
        refreshStorageText(status);
        cameraStatus = status;

        // crossing the ISO thresholds arms the timer that suggests enabling or disabling night scene
        int currentRes = status.getIsoValue();
        // Worked cases: 400 to 1600 arms mode 1, 1600 to 1000 disarms, 1000 to 400 arms mode 2,
        // and 400 to 900 disarms. A jump from 1600 straight to 400 skips the second branch and
        // arms mode 2 without resetting the count. Branch order matters, because a drop into
        // 800–1599 must hit the disarm before the mode-2 test.
        if (lastResolution < 1600 && currentRes >= 1600) {
            nightSceneTimer.start();
            nightSceneMode = 1;
        } else if (lastResolution >= 1600 && currentRes < 1600 && currentRes >= 800) {
            nightSceneTimer.stop();
            nightSceneMode = 0;
            nightSceneCount = 0;
        } else if (lastResolution >= 800 && currentRes < 800) {
            nightSceneTimer.start();
            nightSceneMode = 2;
        } else if (lastResolution < 800 && currentRes >= 800) {
            nightSceneTimer.stop();
            nightSceneMode = 0;
            nightSceneCount = 0;
        }
        lastResolution = currentRes;

        // The first status update starts the blink loop with a 100 ms delay. hasMessages prevents
        // a second chain, and the handler then reschedules itself every two seconds.
        if (blinkHandler != null && !blinkHandler.hasMessages(0)) {
            blinkHandler.sendEmptyMessageDelayed(0, 100L);
        }
    }

    /**
     * Only a known status with no accessory gets the toast. Before any status arrives, the dialog
     * is toggled.
     */
    public void triggerHanger() {
        if (cameraStatus != null && !cameraStatus.isAccessoryConnected()) {
            TipsToast.popup(context,
                    getTextById(R.string.x8s21_suspend_hint),
                    Toast.LENGTH_LONG).show();
        } else {
            hangerController.toggleHangerDialog();
        }
    }

    /**
     * Image mode 0 shows EV alone, and any other mode shows ISO and shutter. The camera's ISO
     * value is shifted down by one, so 1 maps to array entry 0, while 0 becomes -1 and is ignored
     * by updateIsoLabel.
     */
    public void updateFromParams(AckCameraCurrentParameters params) {
        if (params != null) {
            if (params.getCameraImageMode() == 0) {
                isoText.setVisibility(View.GONE);
                evText.setVisibility(View.VISIBLE);
                shutterText.setVisibility(View.GONE);
            } else {
                isoText.setVisibility(View.VISIBLE);
                evText.setVisibility(View.GONE);
                shutterText.setVisibility(View.VISIBLE);
            }
            updateEvLabel(params.getCameraImageEV());
            updateIsoLabel(params.getCameraImageISO() - 1);
            updateShutterLabel(params.getCameraImageShutter());
            updateRecordLabel();
        }
    }

    /**
     * Nothing happens until a status exists. The accessory check blocks only when showDialog is
     * true. The dialog is created lazily. applyAll with showDialog opens it in real-time shout
     * mode, applyAll without showDialog closes and drops it, and otherwise it is simply shown. The
     * button passes false, false, so it opens the dialog even without an accessory.
     */
    public void toggleMegaphone(boolean applyAll, boolean showDialog) {
        if (cameraStatus != null) {
            if (cameraStatus.isAccessoryConnected() || !showDialog) {
            } else {
                TipsToast.popup(context,
                        getTextById(R.string.x8s21_megaphone_hint),
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (megaphoneDialog == null) {
                megaphoneDialog = new MegaphoneDialog(context);
                megaphoneDialog.setDismissListener(() -> clearMegaphoneDialog());
            }
            if (applyAll) {
                if (showDialog) {
                    megaphoneDialog.show();
                    megaphoneDialog.showRealTimeShout(true);
                } else {
                    megaphoneDialog.dismiss();
                    megaphoneDialog = null;
                }
            } else {
                megaphoneDialog.show();
            }
        }
    }

    public void showPanel() {
        if (activity.getFlightModeController().isRunning()) {
            super.onShow();
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        super.onConnectionChanged(connected);
        // Resetting the ISO baseline to 0 means the first update after reconnecting can re-arm
        // night mode 1 when ISO is 1600 or more.
        if (!connected) {
            tipView.setVisibility(View.GONE);
            tipView.setClose(false);
            lastResolution = 0;
        } else {
            // The SD flags come from the last blink pass, which ran only while connected, so right
            // after reconnecting they may reflect the card state from before the link dropped.
            // State 12 selects the format-error text.
            if (!tipDismissed && sdCardAbnormal) {
                tipView.setVisibility(View.VISIBLE);
                if (sdCardFormatError) {
                    tipView.setTipText(getTextById(R.string.x8_main_tip_format_sdcard_dfc_error));
                } else {
                    tipView.setTipText(getTextById(R.string.x8_main_tip_format_sdcard));
                }
            } else {
                tipView.setVisibility(View.GONE);
                tipView.setClose(false);
            }
            // Only reached when connected, so this always enables. Disconnecting leaves enabled states
            // unchanged.
            setGroupEnabled(connected, (ViewGroup) this.panelView);
        }
    }

    /**
     * Accepts indexes 0 to 18. Index 9 gets the default icon and labels come from evSteps, unlike
     * updateEvLabel, which treats 0 as default and reads evStepsAlternate. Out-of-range indexes
     * leave the label unchanged.
     */
    void updateEvLabelLegacy(int index) {
        if (index >= 0 && index <= 18) {
            if (index == 9) {
                evText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_ev_connect, 0, 0, 0);
            } else {
                evText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_ev_connect_not_default, 0, 0, 0);
            }
            evText.setText(CameraModule.evSteps[index]);
        }
    }

    /**
     * Returns every readout to N/A with its unconnected icon and deselects the record label.
     */
    public void resetBottomBar() {
        cloudText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_cloud_angle_unconnect, 0, 0, 0);
        evText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_ev_unconnect, 0, 0, 0);
        isoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_iso_unconnect, 0, 0, 0);
        shutterText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_shutter_unconnect, 0, 0, 0);
        sdkText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_sdk_unconnect, 0, 0, 0);
        recordText.setSelected(false);
        cloudText.setText(R.string.x8_na);
        evText.setText(R.string.x8_na);
        isoText.setText(R.string.x8_na);
        shutterText.setText(R.string.x8_na);
        // Opaque white undoes any red SD state.
        sdkText.setTextColor(Color.WHITE);
        sdkText.setText(R.string.x8_na);
        recordText.setText(R.string.x8_na);
    }

    /**
     * The pitch is divided by 100 and shown with one decimal, so -4550 becomes "-45.5°".
     */
    public void updateCloudAngle(GimbalState state) {
        String angle = NumberParser.formatDecimal(state.getPitchAngle() / 100.0, 1) + "°";
        cloudText.setText(angle);
        cloudText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_cloud_angle, 0, 0, 0);
    }

    /**
     * Whenever the work mode is not record or recording, the photo branch is taken. Photo codes 0,
     * 1 and 2 update CameraSettings.photoSize, and other codes leave it alone. The video branch
     * maps the resolution code to text and sets the orientation. In both branches, videoMode is
     * updated before any early return.
     */
    public void updateRecordLabel() {
        String label;
        if (CameraSettings.workMode != CameraSettings.WorkMode.record
                && CameraSettings.workMode != CameraSettings.WorkMode.recording) {
            byte photoSize = X8CameraParamsValue
                    .getInstance()
                    .getAckCameraCurrentParameters()
                    .getCameraPhotoSize();
            if (photoSize == 0) {
                CameraSettings.photoSize = CameraSettings.PhotoSize.PHOTO_12M_SIZE;
            } else if (photoSize == 1) {
                CameraSettings.photoSize = CameraSettings.PhotoSize.PHOTO_8M_SIZE;
            } else if (photoSize == 2) {
                CameraSettings.photoSize = CameraSettings.PhotoSize.PHOTO_48M_SIZE;
            }
            String[] sizes = context.getResources().getStringArray(R.array.x8s21_photo_size_array);
            label = CameraModule.itemAt(sizes, photoSize);
            videoMode = false;
            // A missing array entry leaves the previous label and its selected state on screen.
            if (label == null || "".equals(label)) {
                return;
            }
        } else {
            byte res = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraVideoResolution();
            switch (res) {
                case 0x8: label = "4K/30FPS"; break;
                case 0x9: label = "4K/25FPS"; break;
                case 0xa: label = "4K/24FPS"; break;
                case 0xb: label = "2.7K/60FPS"; break;
                case 0xc: label = "2.7K/50FPS"; break;
                case 0xd: label = "2.7K/30FPS"; break;
                case 0xe: label = "2.7K/25FPS"; break;
                case 0xf: label = "2.7K/24FPS"; break;
                case 0x12: label = "1080P/90FPS"; break;
                case 0x14: label = "1080P/60FPS"; break;
                case 0x15: label = "1080P/50FPS"; break;
                case 0x0: label = "1080P/30FPS"; break;
                case 0x1: label = "1080P/25FPS"; break;
                case 0x16: label = "1080P/24FPS"; break;
                case 0x19: label = "720P/120FPS"; break;
                case 0x1a: label = "720P/100FPS"; break;
                case 0x4: label = "720P/30FPS"; break;
                case 0x1d:
                    label = "1080x2160";
                    CameraSettings.videoOrientation = CameraSettings.VideoOrientation.VIDEO_VERTICAL;
                    break;
                default:
                    label = "";
            }
            // Every resolution other than the vertical one resets the orientation to horizontal,
            // including unknown codes.
            if (res != 0x1d) {
                CameraSettings.videoOrientation = CameraSettings.VideoOrientation.VIDEO_HORIZONTAL;
            }
            videoMode = true;
            // An unknown resolution still updates orientation and videoMode but leaves the old
            // label.
            if ("".equals(label)) {
                return;
            }
        }
        recordText.setSelected(true);
        recordText.setText(label);
    }

    public void updateEvLabel(int evIndex) {
        if (evIndex >= 0 && evIndex <= 18) {
            if (evIndex == 0) {
                evText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_ev_connect, 0, 0, 0);
            } else {
                evText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_ev_connect_not_default, 0, 0, 0);
            }
            evText.setText(CameraModule.evStepsAlternate[evIndex]);
        }
    }

    /**
     * The array is loaded on every call. Entry 0 gets the default icon, and indexes outside the
     * array are ignored.
     */
    public void updateIsoLabel(int isoIndex) {
        String[] arr = context.getResources().getStringArray(R.array.x8_iso_options);
        if (isoIndex >= 0 && isoIndex <= arr.length - 1) {
            if (isoIndex == 0) {
                isoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_iso_connect, 0, 0, 0);
            } else {
                isoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_iso_connect_not_defualt, 0, 0, 0);
            }
            isoText.setText(arr[isoIndex]);
        }
    }

    /**
     * Same pattern as the ISO label: index 0 gets the default icon, and out-of-range indexes
     * change nothing.
     */
    public void updateShutterLabel(int shutterIndex) {
        String[] arr = context.getResources().getStringArray(R.array.x8_shutter_options);
        if (shutterIndex >= 0 && shutterIndex < arr.length) {
            if (shutterIndex == 0) {
                shutterText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_shutter_connect, 0, 0, 0);
            } else {
                shutterText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_shutter_connect_not_default, 0, 0, 0);
            }
            shutterText.setText(arr[shutterIndex]);
        }
    }

    /**
     * Returns whatever the label currently shows, which may be N/A.
     */
    String getEvText() {
        return evText.getText().toString();
    }

    String getIsoText() {
        return isoText.getText().toString();
    }

    /**
     * Any message, whatever its what value, flips the phase, redraws the SD label and posts
     * another message. One message therefore starts an endless two-second loop that ends only when
     * release clears the handler.
     */
    private final Handler blinkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // update flag and refresh card text
            if (blinkPhase == 0) blinkPhase = 1; else blinkPhase = 0;
            updateSdCardStatus(blinkPhase);

            blinkHandler.sendEmptyMessageDelayed(0, 2000L);
        }
    };

    /**
     * Empty until the first refreshStorageText, so an early blink pass for a normal card shows an
     * empty label.
     */
    private String remainingStorage="";
}
