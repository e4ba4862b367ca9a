/*
 * Drives the bottom status bar from camera and flight-controller updates and turns its taps into
 * camera-menu choices, dialogs and SDK commands. onCameraState stores the latest camera state,
 * rebuilds the storage text, shows or hides the hanger and megaphone buttons, starts the megaphone
 * poll and the 2 s storage-blink loop on blinkHandler, and arms nightTimer when the light level
 * crosses 35 or 15. updateCameraParams refreshes the EV, ISO, shutter and record labels, the night
 * icon and the follow button from camera parameters. Night-scene prompts come from nightTimer
 * firing, from a night-icon tap, or, between 18:00 and 05:59, from onAutoFcHeart. bindView must
 * run before initViews and the view-updating methods, which use the views it finds.
 */
package app.midaro.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.ack.AckCameraCurrentParameters;
import app.ack.AckVoiceState;
import app.ack.AutoFcHeart;
import app.ack.CameraStateAdvAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.command.CameraModule;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.ui.NightModeDialog;
import app.ui.panel.BasePanel;
import app.ui.panel.CameraCallback;
import app.util2.NumberParser;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.controls.camera.CameraControls;
import com.briritor.app.x8d.controls.camera.VideoResolutionTable;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.ui.megaphone.MegaphoneDialog;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.TipsToast;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import hanger.ui.HangerController;

import java.util.Calendar;

/**
 * Bottom status bar: EV, ISO, shutter, storage state and record/photo size
 * texts, plus the megaphone, hanger, night-scene, AI tip and follow controls.
 */
public class BottomBarPanel extends BasePanel {

    private final X8sMainActivity mainActivity;
    private ImageView followButton;
    private AnimationDrawable nightFlipAnimation;
    /**
     * True while the night icon shows the flip animation; onCameraState swaps the drawable only
     * when the wanted state differs, so the animation is not restarted on every update.
     */
    private boolean nightArrowFlipped;
    /**
     * Set by updateSdcardStatus for card states 2, 6 and 12 and cleared at the start of each pass;
     * onRelayChanged reads it to decide whether the format tip appears.
     */
    private boolean sdcardErrorShown;
    /**
     * Set only for card state 12; it picks the alternate tip text in onRelayChanged.
     */
    private boolean sdcardDfcError;
    private boolean hideNightIcon;
    /**
     * Once the user taps or closes the card tip this stays true for the panel's life, since
     * nothing resets it, and onRelayChanged then keeps the tip hidden.
     */
    private boolean tipDismissed = false;
    /**
     * Free-space label built by updateStorageText, either a number with a "G" suffix or the N/A
     * string; the blink loop alternates it with warning texts.
     */
    private String sdcardText = "";
    /**
     * Either 0 or 1, flipped by each blink message; 0 selects the warning text for card states 1,
     * 2 and 6, and 1 selects sdcardText.
     */
    private int blinkState = 0;
    /**
     * Megaphone poll; it exists only while the camera state's bit 1 is set and is rebuilt after
     * onCameraState stops and nulls it.
     */
    private PeriodicTask countdownTimer;
    private MegaphoneDialog megaphoneDialog;
    /**
     * Set by updateRecordText; onRecordClick uses it to choose between the video-resolution and
     * photo-size menus, and it is false until the first call.
     */
    private boolean isVideoMode;
    private HangerController hangerController;
    private CameraStateAdvAck cameraStatus;
    /**
     * Card state from the previous pass, starting at 0; it lets the 13-to-0/1 and into-14
     * transitions each raise a toast once.
     */
    private int lastSdcardState;
    private X8AiTipWithCloseView aiTipView;
    private CameraCallback cameraPanelListener;
    private ImageButton megaphoneButton;
    private ImageButton hangerButton;
    private ImageView nightIconView;
    // SPStore-backed no-tip flag.
    private boolean donotTipNightAgain;
    private ImageView nightArrowView;
    /**
     * Persisted no-tip flag for the night tip dialog, kept under its own key apart from
     * donotTipNightAgain.
     */
    private boolean nightNoTipAgain;
    private NightModeDialog nightDialog;
    /**
     * Holds showNightTipDialog to one showing until a daytime heartbeat clears it.
     */
    private boolean nightTipShown;
    /**
     * Created and started in the constructor, then started and stopped by light-level crossings in
     * onCameraState; each firing calls onNightTimerFired.
     */
    private PeriodicTask nightTimer;
    /**
     * 0 means no prompt pending, 1 selects the alert dialog whose confirm sends the two byte
     * requests, and 2 the close dialog; light crossings set it and each timer firing resets it to
     * 0.
     */
    private int nightSceneMode;
    private TextView recordView;
    private TextView sdkView;
    private Context context;
    /**
     * Previous light reading; the start value 20 lies between the 15 and 35 thresholds, so the
     * first reading arms the timer only if it is at or above 35 or below 15.
     */
    private int lastLightLevel = 20;
    private TextView evView;
    private TextView isoView;
    private TextView shutterView;
    // Toggles the storage label every 2 s between the warning text and the free space.
    private final Handler blinkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (BottomBarPanel.this.blinkState == 0) {
                BottomBarPanel.this.blinkState = 1;
            } else {
                BottomBarPanel.this.blinkState = 0;
            }
            // The storage label is redrawn with the new phase; updateSdcardStatus returns early
            // while disconnected, but the loop keeps running.
            BottomBarPanel.this.updateSdcardStatus(BottomBarPanel.this.blinkState);
            // Each message schedules the next one, so a single pending message keeps the loop
            // alive; onCameraState checks hasMessages(0) to avoid a second loop, and onDestroy's
            // removeCallbacksAndMessages ends it.
            BottomBarPanel.this.blinkHandler.sendEmptyMessageDelayed(0, 2000L);
        }
    };

    /**
     * Requests the voice state and sets the megaphone icon: status 1 picks the real or instant
     * icon depending on whether the stream id is 0x14, any other status picks the normal icon. A
     * failed result changes nothing. Called by the countdownTimer poll.
     */
    private void refreshMegaphoneIcon() {
        SdkCommandSender.getInstance().requestVoiceState(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object payload) {
                if (!result.success) return;
                AckVoiceState ack = (AckVoiceState) payload;
                boolean isRecording = ack.getStatus() == 1;
                byte type = ack.getStreamId();
                if (isRecording) {
                    if (type == 0x14) {
                        megaphoneButton.setImageResource(R.drawable.x8s21_ic_megaphone_real);
                    } else {
                        megaphoneButton.setImageResource(R.drawable.x8s21_ic_megaphone_instant);
                    }
                } else {
                    megaphoneButton.setImageResource(R.drawable.x8s21_ic_megaphone_normal);
                }
                // An open dialog receives the same ack so its content matches the icon.
                if (megaphoneDialog != null && megaphoneDialog.isShowing()) {
                    megaphoneDialog.bindData(ack);
                }
            }
        });
    }

    public BottomBarPanel(View view, X8sMainActivity mainActivity) {
        super(view);
        this.mainActivity = mainActivity;
        // nightTimer is built here, before bindView, so onCameraState and onDestroy can always
        // start or stop it; while nightSceneMode is 0 a firing shows no dialog.
        nightTimer = PeriodicTask.startPeriodic(5.0, blinkHandler, () -> onNightTimerFired());
    }

    /**
     * Hides the card tip for the rest of the panel's life and offers to format the card.
     */
    private void onSdcardTipClick(View v) {
        tipDismissed = true;
        aiTipView.setVisibility(View.GONE);
        showFormatSdcardDialog();
    }

    /**
     * The icon is selected when the camera is in mode 39 (see updateNightIcon), so tapping a
     * selected icon asks to turn night scene off and tapping an unselected one asks to turn it on.
     */
    private void onNightSwitchClick(View v) {
        boolean selected = v.isSelected();
        showNightSceneConfirm(!selected);
    }

    /**
     * Sends voice code 0 before handing over to the activity's follow mode.
     */
    private void onFollowClick(View v) {
        SdkCommandSender.getInstance().sendVoiceCode(0, null);
        mainActivity.openFollowMode();
    }

    private void onTipCloseClick(View v) {
        tipDismissed = true;
        aiTipView.setVisibility(View.GONE);
    }

    /**
     * EV, ISO and shutter taps all open the normal camera menu, while the storage label opens the
     * other menu.
     */
    private void onEvClick(View v) {
        cameraPanelListener.onModeSelected(CameraControls.Mode.normal);
    }

    private void onIsoClick(View v) {
        cameraPanelListener.onModeSelected(CameraControls.Mode.normal);
    }

    private void onShutterClick(View v) {
        cameraPanelListener.onModeSelected(CameraControls.Mode.normal);
    }

    private void onSdkClick(View v) {
        cameraPanelListener.onModeSelected(CameraControls.Mode.other);
    }

    private void onRecordClick(View v) {
        if (isVideoMode) {
            cameraPanelListener.onModeSelected(CameraControls.Mode.videoresolution);
        } else {
            cameraPanelListener.onModeSelected(CameraControls.Mode.photosize);
        }
    }

    /**
     * Same as showMegaphone(false, false): once a camera state exists it shows the dialog,
     * creating it if needed.
     */
    private void onMegaphoneClick(View v) {
        showMegaphone(false, false);
    }

    private void onHangerClick(View v) {
        onShootClick();
    }

    /**
     * Resetting the mode after the first firing turns later firings into no-ops until the next
     * light crossing sets 1 or 2 again.
     */
    private void onNightTimerFired() {
        showNightSceneDialog();
        nightSceneMode = 0;
    }

    private void clearMegaphoneDialog() {
        // Target of the megaphone dialog's dismiss listener, so the next showMegaphone builds a
        // fresh dialog.
        megaphoneDialog = null;
    }

    // -- updateSdkView ------------------------------------------------------

    private void updateSdkView(int icon, int textColorValue, String text) {
        // Enabling is needed because showDisconnectedState disables this label; the icon goes on
        // the left side.
        sdkView.setEnabled(true);
        sdkView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        sdkView.setTextColor(textColorValue);
        sdkView.setText(text);
    }

    /**
     * Reached only from nightTimer. Each guard returns without a dialog: the persisted no-tip
     * flag, multi camera mode, mode 1 while the camera is already mode 39, mode 2 while it is not,
     * video resolution 0x20, or a night dialog already on screen.
     */
    private void showNightSceneDialog() {
        if (donotTipNightAgain) {
            return;
        }
        AckCameraCurrentParameters ack = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        if (ack.isCameraModeMulti()) return;
        if (nightSceneMode == 1 && ack.getCameraMode() == 39) return;
        if (nightSceneMode == 2 && ack.getCameraMode() != 39) return;
        if (ack.getCameraVideoResolution() == 0x20) return;
        if (nightDialog != null && nightDialog.isShowing()) return;

        if (nightSceneMode == 1) {
            nightDialog = new NightModeDialog(context,
                    R.string.x8s21_night_scene_alert_title,
                    R.string.x8s21_night_scene_alert_hint,
                    R.string.x8s21_night_scene_warn_hint,
                    R.string.x8s21_night_scene_warn2_hint);
            nightDialog.setListener(new NightModeDialog.NightModeListener() {
                @Override
                public void onConfirm(boolean noTipAgain) {
                    // Confirming sends both byte requests in this order and saves the checkbox
                    // only when it is ticked; nightTimer is not stopped on this path.
                    SdkCommandSender.getInstance().sendByteRequest((byte) 0x63, (byte) 0x00, null);
                    SdkCommandSender.getInstance().sendByteRequest((byte) 0x65, (byte) 0x02, null);
                    setNightArrowVisible(false);
                    donotTipNightAgain = noTipAgain;
                    if (noTipAgain) {
                        SPStoreManager.getInstance().saveBoolean("donot_tips_night_again", true);
                    }
                }

                @Override
                public void onCancel(boolean noTipAgain) {
                    // Cancelling stops nightTimer, so the prompt does not return until the next
                    // light crossing restarts it.
                    nightTimer.stop();
                    setNightArrowVisible(false);
                    donotTipNightAgain = noTipAgain;
                    if (noTipAgain) {
                        SPStoreManager.getInstance().saveBoolean("donot_tips_night_again", true);
                    }
                }
            });
            nightDialog.show();
            // The arrow stays visible while the dialog is open, and each listener path hides it
            // again.
            setNightArrowVisible(true);
        } else if (nightSceneMode == 2) {
            nightDialog = new NightModeDialog(context,
                    R.string.x8s21_close_night_scene_title,
                    R.string.x8s21_close_night_scene_hint,
                    R.string.x8s21_night_scene_warn_hint);
            nightDialog.setListener(new NightModeDialog.NightModeListener() {
                @Override
                public void onConfirm(boolean noTipAgain) {
                    // Confirming the close dialog sends only one byte request.
                    SdkCommandSender.getInstance().sendByteRequest((byte) 0x65, (byte) 0x00, null);
                    setNightArrowVisible(false);
                    donotTipNightAgain = noTipAgain;
                    if (noTipAgain) {
                        SPStoreManager.getInstance().saveBoolean("donot_tips_night_again", true);
                    }
                }

                @Override
                public void onCancel(boolean noTipAgain) {
                    nightTimer.stop();
                    setNightArrowVisible(false);
                    donotTipNightAgain = noTipAgain;
                    if (noTipAgain) {
                        SPStoreManager.getInstance().saveBoolean("donot_tips_night_again", true);
                    }
                }
            });
            nightDialog.show();
            setNightArrowVisible(true);
        }
    }

    /**
     * Called from night-time heartbeats; it skips camera mode 39, video resolution 0x20, a tip
     * already shown this night, or the saved mute flag. It stores its dialog in nightDialog, so
     * while it is open showNightSceneDialog's isShowing guard also holds back the scene prompt.
     */
    private void showNightTipDialog() {
        AckCameraCurrentParameters ack = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        if (ack.getCameraMode() == 39) return;
        if (ack.getCameraVideoResolution() == 0x20) return;
        if (nightTipShown || nightNoTipAgain) return;
        // Marked before showing, so further heartbeats while the dialog is open do nothing.
        nightTipShown = true;
        nightDialog = new NightModeDialog(context,
                R.string.x8_album_warn_tip,
                R.string.x8d_night_tips,
                R.string.x8d_night_warn,
                0,
                true);
        nightDialog.show();
        nightDialog.setListener(new NightModeDialog.NightModeListener() {
            @Override
            public void onConfirm(boolean noTipAgain) {
                nightNoTipAgain = noTipAgain;
                // Confirm saves the checkbox value whether true or false; cancel saves nothing.
                SPStoreManager.getInstance().saveBoolean("sp_key_night_no_tip_again", noTipAgain);
                setNightArrowVisible(false);
            }

            @Override
            public void onCancel(boolean noTipAgain) {
                setNightArrowVisible(false);
            }
        });
        setNightArrowVisible(true);
    }

    // -- showFormatSdcardDialog ---------------------------------------------

    private void showFormatSdcardDialog() {
        // Only the right button acts: it asks the SDK to format the card and ignores the callback
        // result, while the formatting label and the result toasts come from card states 13 and 14
        // in updateSdcardStatus.
        Context ctx = context;
        DoubleButtonDialog dialog = new DoubleButtonDialog(ctx,
                ctx.getString(R.string.x8_sdcard_format_title),
                this.context.getString(R.string.x8_sdcard_format_tip),
                new DoubleButtonDialog.ButtonClickListener() {
                    private static void handleResult(CmdResult result, Object payload) {
                    }

                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        SdkCommandSender.getInstance().formatSdcard((result, payload) -> handleResult(result, payload));
                    }
                });
        dialog.show();
    }

    // -- updateSdcardStatus -------------------------------------------------

    private void updateSdcardStatus(int blinkState) {
        // Needs a stored camera state and a connected link; otherwise the label keeps its last
        // text.
        if (cameraStatus == null || DroneHub.getInstance().getLinkManager() == null)
            return;
        if (!DroneHub.getInstance().getLinkManager().isConnected()) return;

        // The error flags are recomputed on every pass, so they clear as soon as the card leaves
        // an error state.
        sdcardErrorShown = false;
        sdcardDfcError = false;
        int cameraState = cameraStatus.getInfo();
        // As Android color ints, -1 is Color.WHITE and -65536 is Color.RED; states that set no
        // color leave the text white.
        int textColorValue = -1;
        int iconRes = 0;
        String labelText = sdcardText;

        switch (cameraState) {
            case 1:
                iconRes = R.drawable.x8_tf_card_low_fulling;
                // Blink phase 0 shows the low-space text and phase 1 the free-space text, so the
                // label alternates every 2 s.
                labelText = blinkState == 0 ? getText(R.string.x8_tf_low) : sdcardText;
                break;

            case 2:
            case 6:
                sdcardErrorShown = true;
                iconRes = R.drawable.x8_tf_card_exception;
                // When sdcardText is the N/A string, the exception text shows in both phases
                // instead of alternating with N/A.
                labelText = (blinkState == 0 || sdcardText.equalsIgnoreCase(getText(R.string.x8_na)))
                        ? getText(R.string.x8_tf_exception)
                        : sdcardText;
                textColorValue = -65536;
                break;

            case 3:
                iconRes = R.drawable.x8_tf_card_no;
                textColorValue = -65536;
                labelText = getText(R.string.x8_tf_no_exit);
                break;

            case 4:
                iconRes = R.drawable.x8_tf_card_low_fulling;
                textColorValue = -65536;
                labelText = sdcardText;
                break;

            case 5:
                iconRes = R.drawable.x8_tf_fulled;
                textColorValue = -65536;
                labelText = sdcardText;
                break;

            // State 12 keeps the normal icon and text but still raises the format tip, with the
            // alternate wording.
            case 12:
                sdcardErrorShown = true;
                sdcardDfcError = true;
                iconRes = R.drawable.x8_tf_card_nomal;
                labelText = sdcardText;
                break;

            case 13:
                iconRes = R.drawable.x8_tf_fulled;
                labelText = getText(R.string.x8_sdcard_formatting);
                sdcardErrorShown = false;
                textColorValue = -65536;
                break;

            default:
                iconRes = R.drawable.x8_tf_card_nomal;
                labelText = sdcardText;
                break;
        }

        updateSdkView(iconRes, textColorValue, labelText);

        // Leaving state 13 for 0 or 1 toasts once; because lastSdcardState is updated on every
        // pass, the toast is not repeated.
        if (lastSdcardState == 13
                && (cameraState == 0
                || cameraState == 1)) {
            X8ToastUtil.showToast(context, getText(R.string.x8_sdcard_format_rt), Toast.LENGTH_SHORT);
        }

        // Entering state 14 toasts once; remaining in 14 does not repeat it.
        if (lastSdcardState != 14
                && cameraState == 14) {
            X8ToastUtil.showToast(context, getText(R.string.x8_modify_format_storage_fail), Toast.LENGTH_SHORT);
        }
        lastSdcardState = cameraState;
    }

    // -- setNightArrowVisible -----------------------------------------------

    private void setNightArrowVisible(boolean visible) {
        nightArrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Manual toggle from the night icon. The checkbox is hidden, so noTipAgain is ignored, and
     * nightTimer is left alone. Turning on sends two byte requests and turning off sends one.
     */
    private void showNightSceneConfirm(boolean enable) {
        if (enable) {
            NightModeDialog dialog = new NightModeDialog(context,
                    R.string.x8s21_night_scene_alert_title,
                    R.string.x8d_open_night_mode_confirm,
                    R.string.x8s21_night_scene_warn_hint,
                    R.string.x8s21_night_scene_warn2_hint);
            dialog.setListener(new NightModeDialog.NightModeListener() {
                @Override
                public void onConfirm(boolean noTipAgain) {
                    setNightArrowVisible(false);
                    SdkCommandSender.getInstance().sendByteRequest(
                            (byte) 0x65, (byte) 0x02, null);
                    SdkCommandSender.getInstance().sendByteRequest((byte) 0x63, (byte) 0x00, null);
                }

                @Override
                public void onCancel(boolean noTipAgain) {
                    setNightArrowVisible(false);
                }
            });
            dialog.setHideCheckBox(true);
            dialog.show();
            setNightArrowVisible(true);
        } else {
            NightModeDialog dialog = new NightModeDialog(context,
                    R.string.x8s21_close_night_scene_title,
                    R.string.x8d_close_night_mode_confirm,
                    R.string.x8s21_night_scene_warn_hint);
            dialog.setListener(new NightModeDialog.NightModeListener() {
                @Override
                public void onConfirm(boolean noTipAgain) {
                    SdkCommandSender.getInstance().sendByteRequest((byte) 0x65, (byte) 0x00, null);
                    setNightArrowVisible(false);
                }

                @Override
                public void onCancel(boolean noTipAgain) {
                    setNightArrowVisible(false);
                }
            });
            dialog.setHideCheckBox(true);
            dialog.show();
            setNightArrowVisible(true);
        }
    }

    // -- updateFollowButton -------------------------------------------------

    private void updateFollowButton() {
        // The button is hidden if the camera reports mode22, AI flight is active, or the heart's
        // control type is not 0x02; it is visible only when none of these holds.
        CameraStateAdvAck camera = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
        boolean hideButton = camera != null && camera.isMode22();
        if (mainActivity.isAiFlightActive()) hideButton = true;

        AutoFcHeart heart = DroneHub.getInstance().getAircraft().getHeart();
        if (heart.getCtrlType() != 0x02) hideButton = true;

        followButton.setVisibility(hideButton ? View.GONE : View.VISIBLE);

        // A visible button is still disabled while the aircraft is grounded.
        if (heart.isFlightPhaseGrounded()) {
            followButton.setEnabled(false);
        } else {
            followButton.setEnabled(true);
        }
    }

    private void updateNightIcon(AckCameraCurrentParameters ack) {
        // The visibility constant serves only as a flag here: INVISIBLE means camera mode 39 and
        // selects the icon, and the real visibility is set below.
        int selected = ack.getCameraMode() == 39 ? View.INVISIBLE : View.GONE;
        nightIconView.setSelected(selected == View.INVISIBLE);

        boolean isMulti = ack.isCameraModeMulti();
        // Multi camera mode or setHideNightIcon(true) hides the icon.
        if (isMulti) {
            nightIconView.setVisibility(View.GONE);
        } else if (hideNightIcon) {
            nightIconView.setVisibility(View.GONE);
        } else {
            nightIconView.setVisibility(View.VISIBLE);
        }
    }

    private void updateStorageText(CameraStateAdvAck status) {
        String totalText;
        String availableText;
        // Totals whose quotient after two divisions by 1024 exceeds 100 use the plain quotients;
        // smaller totals, including zero, go through formatDecimal with 1 as the digits argument.
        // Example: a total quotient of 128 takes the plain path and 32 takes the decimal path.
        if (status.getTotalSpace() / 1024 / 1024 > 100) {
            availableText = String.valueOf(status.getFreeSpace() / 1024 / 1024);
            totalText = String.valueOf(status.getTotalSpace() / 1024 / 1024);
        } else {
            availableText = NumberParser.formatDecimal(status.getFreeSpace() / 1024.0d / 1024.0d, 1);
            totalText = NumberParser.formatDecimal(status.getTotalSpace() / 1024.0d / 1024.0d, 1);
        }
        // The plain branch cannot produce "0.0", so the N/A text can only come from the decimal
        // branch; otherwise the free value gets a "G" suffix.
        if (totalText.equals("0.0")) {
            sdcardText = getText(R.string.x8_na);
        } else {
            sdcardText = availableText + "G";
        }
    }

    // -- updateCameraParams -------------------------------------------------

    public void updateCameraParams(AckCameraCurrentParameters params) {
        // Null parameters leave the bar unchanged.
        if (params == null) return;

        // Image mode 0 shows only EV; any other mode shows ISO and shutter and hides EV.
        if (params.getCameraImageMode() == 0) {
            isoView.setVisibility(View.GONE);
            evView.setVisibility(View.VISIBLE);
            shutterView.setVisibility(View.GONE);
        } else {
            isoView.setVisibility(View.VISIBLE);
            evView.setVisibility(View.GONE);
            shutterView.setVisibility(View.VISIBLE);
        }

        // Re-enables the labels that showDisconnectedState disabled; sdkView is re-enabled by
        // updateSdkView instead.
        evView.setEnabled(true);
        isoView.setEnabled(true);
        shutterView.setEnabled(true);
        recordView.setEnabled(true);
        updateEv(params.getCameraImageEV());
        updateIso(params.getCameraImageISO());
        updateShutter(params.getCameraImageShutter());
        updateRecordText();
        updateNightIcon(params);
        updateFollowButton();
    }

    @Override
    public void initViews() {
        // Every listener uses views found in bindView, so bindView must have run first; both the
        // tip body and its close view set tipDismissed.
        aiTipView.setOnClickListener(v -> onSdcardTipClick(v));
        aiTipView.getvClose().setOnClickListener(v -> onTipCloseClick(v));
        evView.setOnClickListener(v -> onEvClick(v));
        isoView.setOnClickListener(v -> onIsoClick(v));
        shutterView.setOnClickListener(v -> onShutterClick(v));
        sdkView.setOnClickListener(v -> onSdkClick(v));
        recordView.setOnClickListener(v -> onRecordClick(v));
        megaphoneButton.setOnClickListener(v -> onMegaphoneClick(v));
        hangerButton.setOnClickListener(v -> onHangerClick(v));
        nightIconView.setOnClickListener(v -> onNightSwitchClick(v));
        followButton.setOnClickListener(v -> onFollowClick(v));
    }

    public void onDestroy() {
        // Stops the megaphone poll if one was built.
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        // The night-scene prompt's timer stops with the screen; removing all messages then ends the
        // 2 s blink loop and drops a prompt already posted. onCameraState can restart them.
        nightTimer.stop();
        blinkHandler.removeCallbacksAndMessages(null);
        if (megaphoneDialog != null) {
            // Commits any megaphone dialog still referenced.
            megaphoneDialog.commit();
        }
    }

    public void onAutoFcHeart(AutoFcHeart heart) {
        // Every heartbeat goes to the hanger controller before the night check.
        if (hangerController != null) {
            hangerController.onStatusUpdate(heart);
        }
        // Hours 6 through 17 count as day; from 18:00 to 05:59
        // every heartbeat tries the night tip, which its own guards limit to once.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 18 && hour >= 6) {
            nightTipShown = false;
        } else {
            showNightTipDialog();
        }
    }

    public void setHangerSelected(boolean selected) {
        hangerButton.setSelected(selected);
    }

    /** The bar's AI control (the follow button) follows whether AI can be entered. */
    public void setAiEnabled(boolean enabled) {
        followButton.setEnabled(enabled);
    }

    /**
     * Read only by updateNightIcon, so the icon changes on the next parameter update.
     */
    public void setHideNightIcon(boolean hide) {
        hideNightIcon = hide;
    }

    /**
     * show is overridden to show only while the AI controller runs. This path calls super
     * directly, but only when AI is idle and the main UI is ready.
     */
    public void showIfIdle() {
        if (mainActivity.getAiFlightController().isRunning()) return;
        if (!mainActivity.getMainUi().isReady()) return;
        super.show();
    }

    public void setCameraCallback(CameraCallback listener) {
        cameraPanelListener = listener;
    }

    @Override
    public void onRelayChanged(boolean connected) {
        super.onRelayChanged(connected);
        // On disconnect the tip is hidden and lastLightLevel drops to 0, so after reconnecting a
        // first reading at or above 35 arms the mode 2 prompt, and one at or above 15 but below 35
        // stops the timer.
        if (!connected) {
            aiTipView.setVisibility(View.GONE);
            aiTipView.setClose(false);
            lastLightLevel = 0;
            return;
        }
        // On reconnect the tip reappears only for a card error the user has not dismissed; the
        // flags come from the last updateSdcardStatus pass.
        if (tipDismissed || !sdcardErrorShown) {
            aiTipView.setVisibility(View.GONE);
            aiTipView.setClose(false);
            return;
        }
        aiTipView.setVisibility(View.VISIBLE);
        if (sdcardDfcError) {
            aiTipView.setTipText(getText(R.string.x8_main_tip_format_sdcard_dfc_error));
        } else {
            aiTipView.setTipText(getText(R.string.x8_main_tip_format_sdcard));
        }
    }

    public void onCameraState(CameraStateAdvAck status) {
        if (status == null) return;

        // With bit 1 set the hanger and megaphone buttons show, bits 2 to 3 go to the hanger
        // controller and the megaphone poll starts once; with bit 1 clear they hide and the poll
        // is dropped so it is rebuilt next time.
        if (status.isBit1Set()) {
            hangerButton.setVisibility(View.VISIBLE);
            megaphoneButton.setVisibility(View.VISIBLE);
            if (hangerController != null) {
                hangerController.onHangerStateChanged(status.getBits2To3());
            }
            if (countdownTimer == null) {
                // Initial delay and period are both 1.0 in PeriodicTask's units, and the task runs
                // through blinkHandler on the main looper.
                countdownTimer = PeriodicTask.builder()
                        .setInitialDelay(1.0).setPeriod(1.0)
                        .setHandlerTask(blinkHandler, () -> refreshMegaphoneIcon())
                        .build();
                // The result of build() is checked before start.
                if (countdownTimer != null) {
                    countdownTimer.start();
                }
            }
        } else {
            hangerButton.setVisibility(View.GONE);
            megaphoneButton.setVisibility(View.GONE);
            if (countdownTimer != null) {
                countdownTimer.stop();
                countdownTimer = null;
            }
        }

        // Storage text is rebuilt before the state is stored; the blink loop reads both later.
        updateStorageText(status);
        cameraStatus = status;

        // Crossing the 35 / 15 thresholds arms the prompt to leave or enter night scene.
        int lightLevel = status.getLightLevel();
        // Example from the start value 20: a reading of 40 arms mode 2, then 25 stops it (mode 0),
        // then 10 arms mode 1, then 18 stops it again. A drop from 40 straight to 10 skips the
        // second branch and arms mode 1.
        if (lastLightLevel < 35 && lightLevel >= 35) {
            nightTimer.start();
            nightSceneMode = 2;
        } else if (lastLightLevel >= 35 && lightLevel < 35 && lightLevel >= 15) {
            nightTimer.stop();
            nightSceneMode = 0;
        } else if (lastLightLevel >= 15 && lightLevel < 15) {
            nightTimer.start();
            nightSceneMode = 1;
        } else if (lastLightLevel < 15 && lightLevel >= 15) {
            nightTimer.stop();
            nightSceneMode = 0;
        }
        lastLightLevel = lightLevel;

        // The icon animates when light is at or below 15 and the camera is not in mode 39.
        boolean shouldFlip = lightLevel <= 15
                && X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraMode()
                != 39;
        if (nightArrowFlipped != shouldFlip) {
            nightArrowFlipped = shouldFlip;
            if (shouldFlip) {
                nightIconView.setImageDrawable(nightFlipAnimation);
                nightFlipAnimation.start();
            } else {
                nightIconView.setImageResource(R.drawable.supper_night_selector);
                nightFlipAnimation.stop();
            }
        }

        // The first camera state starts the blink loop after 100 ms; later calls find the pending
        // message and do not start a second loop.
        if (blinkHandler != null && !blinkHandler.hasMessages(0)) {
            blinkHandler.sendEmptyMessageDelayed(0, 100L);
        }
    }

    /**
     * Shows the bar only while the AI controller runs; showIfIdle covers the idle case.
     */
    public void showPanel() {
        if (mainActivity.getAiFlightController().isRunning()) {
            super.show();
        }
    }

    public void onShootClick() {
        // With no camera state yet the bit 1 check is skipped and the hanger dialog toggles
        // directly; with bit 1 clear a hint shows instead.
        if (cameraStatus != null && !cameraStatus.isBit1Set()) {
            TipsToast.popup(context,
                    getText(R.string.x8s21_suspend_hint), Toast.LENGTH_LONG).show();
            return;
        }
        hangerController.toggleHangerDialog();
    }

    public void showMegaphone(boolean showDialog, boolean isRealTime) {
        if (cameraStatus == null) return;
        // A real-time request needs bit 1 set; a non-real-time request passes even when bit 1 is
        // clear.
        if (!cameraStatus.isBit1Set() && isRealTime) {
            TipsToast.popup(context,
                    getText(R.string.x8s21_megaphone_hint), Toast.LENGTH_LONG).show();
            return;
        }
        // Built lazily; its dismiss listener nulls the field so each dismissal leads to a fresh
        // dialog.
        if (megaphoneDialog == null) {
            megaphoneDialog = new MegaphoneDialog(context);
            megaphoneDialog.setDismissListener(() -> clearMegaphoneDialog());
        }

        // (true, true) shows the real-time shout view, (true, false) dismisses and drops the
        // dialog, and (false, any) just shows it.
        if (showDialog) {
            if (isRealTime) {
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

    public void updateRecordText() {
        // Video capture modes label the current video resolution, and every other mode labels the
        // photo size, each read from the shared camera parameters.
        VideoResolutionTable.CaptureMode captureMode = VideoResolutionTable.captureMode;
        String labelText = null;

        if (captureMode == VideoResolutionTable.CaptureMode.record
                || captureMode == VideoResolutionTable.CaptureMode.recording) {
            byte resolution = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters()
                    .getCameraVideoResolution();
            labelText = VideoResolutionTable.getLongLabel(resolution);
            // Resolution 0x1D sets the shared orientation to vertical and every other resolution
            // sets it to horizontal.
            if (resolution == 0x1D) {
                VideoResolutionTable.videoOrientation = VideoResolutionTable.VideoOrientation.VIDEO_VERTICAL;
            } else {
                VideoResolutionTable.videoOrientation = VideoResolutionTable.VideoOrientation.VIDEO_HORIZONTAL;
            }
            // isVideoMode is set before the empty-label return, so onRecordClick follows the mode
            // even when the text cannot be shown.
            isVideoMode = true;
            if (TextUtils.isEmpty(labelText)) {
                return;
            }
        } else {
            byte photoSizeIndex = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters()
                    .getCameraPhotoSize();
            // Indices 0, 1 and 2 map to 12M, 8M and 48M; any other index leaves the previous
            // photoSize but still looks up a label.
            if (photoSizeIndex == 0) {
                VideoResolutionTable.photoSize = VideoResolutionTable.PhotoSize.PHOTO_12M_SIZE;
            } else if (photoSizeIndex == 1) {
                VideoResolutionTable.photoSize = VideoResolutionTable.PhotoSize.PHOTO_8M_SIZE;
            } else if (photoSizeIndex == 2) {
                VideoResolutionTable.photoSize = VideoResolutionTable.PhotoSize.PHOTO_48M_SIZE;
            }
            labelText = CameraModule.itemAt(context.getResources().getStringArray(R.array.x8s21_photo_size),
                    photoSizeIndex);
            isVideoMode = false;
            // An empty or missing label leaves the previous text and selected state.
            if (labelText == null || labelText.isEmpty()) {
                return;
            }
        }

        recordView.setSelected(true);
        recordView.setText(labelText);
    }

    /**
     * Accepts indices 0 to 18 and ignores others, leaving the label unchanged; index 0 gets the
     * default icon and the text comes from evStepsAlternate.
     */
    public void updateEv(int evIndex) {
        if (evIndex < 0 || evIndex > 18) return;
        int icon = evIndex == 0 ? R.drawable.x8_main_ev_connect : R.drawable.x8_main_ev_connect_not_default;
        evView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        evView.setText(CameraModule.evStepsAlternate[evIndex]);
    }

    /**
     * Same range as updateEv, but the default icon marks index 9 and the text comes from evSteps,
     * so index 9 shows the default icon while index 0 does not.
     */
    void updateEvCentered(int evIndex) {
        if (evIndex < 0 || evIndex > 18) return;
        int icon = evIndex == 9 ? R.drawable.x8_main_ev_connect : R.drawable.x8_main_ev_connect_not_default;
        evView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        evView.setText(CameraModule.evSteps[evIndex]);
    }

    public void updateIso(int index) {
        // Bounds come from the resource array itself, so an added ISO entry needs no code change;
        // index 0 gets the default icon.
        String[] isoOptions = context.getResources().getStringArray(R.array.x8d_iso_options);
        if (index < 0 || index >= isoOptions.length) return;
        int icon = index == 0 ? R.drawable.x8_main_iso_connect : R.drawable.x8_main_iso_connect_not_defualt;
        isoView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        isoView.setText(isoOptions[index]);
    }

    public void updateShutter(int shutterIndex) {
        // Same pattern as updateIso, applied to the shutter array.
        String[] shutterOptions = context.getResources().getStringArray(R.array.x8_shutter_options);
        if (shutterIndex < 0 || shutterIndex >= shutterOptions.length) return;
        int icon = shutterIndex == 0 ? R.drawable.x8_main_shutter_connect : R.drawable.x8_main_shutter_connect_not_default;
        shutterView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        shutterView.setText(shutterOptions[shutterIndex]);
    }

    @Override
    public void bindView(View root) {
        // context is taken first because every later getText, dialog and resource lookup goes
        // through it.
        context = root.getContext();
        contentView = root.findViewById(R.id.main_bottom_parameter);

        evView = root.findViewById(R.id.tv_bottom_ev);
        isoView = root.findViewById(R.id.tv_bottom_iso);
        shutterView = root.findViewById(R.id.tv_bottom_shutter);
        sdkView = root.findViewById(R.id.tv_bottom_sdk);
        recordView = root.findViewById(R.id.tv_bottom_record);
        aiTipView = root.findViewById(R.id.x8h_tip_close_view);
        megaphoneButton = root.findViewById(R.id.ib_megaphone);
        hangerButton = root.findViewById(R.id.btn_hanger);

        // ISO and shutter start hidden until updateCameraParams reports a non-zero image mode.
        isoView.setVisibility(View.GONE);
        shutterView.setVisibility(View.GONE);

        // HangerController is created here; onAutoFcHeart and onCameraState skip it while it is
        // still null.
        hangerController = new HangerController(hangerButton);

        // Both persisted night flags are read once here; later changes update the fields and
        // SPStore directly.
        donotTipNightAgain = SPStoreManager.getInstance().getBoolean("donot_tips_night_again");
        nightIconView = root.findViewById(R.id.iv_supper_night);
        // The flip animation drawable is loaded once and reused by onCameraState.
        nightFlipAnimation = (AnimationDrawable) ContextCompat.getDrawable(
                context, R.drawable.supper_night_flip_animation);
        nightNoTipAgain = SPStoreManager.getInstance().getBoolean("sp_key_night_no_tip_again");

        nightArrowView = root.findViewById(R.id.iv_night_arrow);
        followButton = root.findViewById(R.id.iv_follow3);
    }

    public void showDisconnectedState() {
        // Puts each label in its unconnected icon and N/A text and disables taps;
        // updateCameraParams and updateSdkView enable them again.
        evView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_ev_unconnect, 0, 0, 0);
        isoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_iso_unconnect, 0, 0, 0);
        shutterView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_shutter_unconnect, 0, 0, 0);
        sdkView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_sdk_unconnect, 0, 0, 0);
        recordView.setSelected(false);

        int unavailableText = R.string.x8_na;
        evView.setText(unavailableText);
        isoView.setText(unavailableText);
        shutterView.setText(unavailableText);
        // Restores white text after a red card warning.
        sdkView.setTextColor(Color.WHITE);
        sdkView.setText(unavailableText);
        recordView.setText(unavailableText);

        evView.setEnabled(false);
        isoView.setEnabled(false);
        shutterView.setEnabled(false);
        sdkView.setEnabled(false);
        recordView.setEnabled(false);
        followButton.setEnabled(false);
    }

    /**
     * Returns the current EV label text; getIsoText below does the same for ISO.
     */
    String getEvText() {
        return evView.getText().toString();
    }

    String getIsoText() {
        return isoView.getText().toString();
    }
}
