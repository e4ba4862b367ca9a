/*
 * Runs the search-and-rescue overlay. open() inflates the layout, wires the back, map-switch,
 * screenshot and flag buttons, and calls onShow on the VisibilityCallback. It then sets the focus
 * seek bar's range from the activity's SDK sender and adjusts camera settings in checkCameraState.
 * While active, each connected relay update stamps the map centre and the current time on screen,
 * and a disconnect cancels the task. Every ending stops the mission, hides the panel and reports
 * onHide, then onVisible with the result.
 */
package ai.follow;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ack.AckCameraCurrentParameters;
import app.control.DeviceState;
import app.control.PrefKeys;
import app.control2.CommandSender;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.map.ScreenshotShare;
import app.mapconfig.MapConfigurator;
import app.ui.panel.OverlayPanel;
import app.ui.panel.VisibilityCallback;
import app.util2.CalendarFields;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.app.x8d.widget.X8VerticalSeekBarValueLayout;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Search-and-rescue execution overlay. setMissionHelper must be called before open(), which calls
 * onShow on it without a null check.
 */
public class SarPanel extends OverlayPanel implements View.OnClickListener, DoubleButtonDialog.ButtonClickListener {

    /**
     * True from open() until hide(). onRelayChanged acts only while it is set.
     */
    protected boolean active;
    private TextView taskTipText;
    private View flagSmallView;
    private X8sMainActivity activity;
    private ImageView mapSwitch;
    private ImageView screenshotButton;
    private ImageView backButton;
    private TextView latLngText;
    private TextView timeText;
    private VisibilityCallback missionHelper;
    private X8AiTipWithCloseView tipView;
    private CommandSender taskProvider;
    private DoubleButtonDialog dialog;
    private X8VerticalSeekBarValueLayout focusSeekBar;
    protected int slideDistance = MapConfigurator.panelSlideDistance;

    public SarPanel(X8sMainActivity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }

    @SuppressLint("CheckResult")
    private void checkCameraState() {
        AckCameraCurrentParameters params = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        if (params == null) {
            return;
        }
        if (params.isCameraModeSpecial()) {
            if (params.isCameraStateBusy()) {
                // The info request is sent whenever the camera is busy, even if no resolution
                // change follows.
                SdkCommandSender.getInstance().requestInfo(null);
                if (params.getCameraVideoResolution() != 8) {
                    // Send the command after a 500 ms delay
                    Observable.timer(500L, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            SdkCommandSender.getInstance().sendVoicePair((byte) 23, (byte) 8, null);
                        }
                    });
                }
            } else if (params.getCameraVideoResolution() != 8) {
                SdkCommandSender.getInstance().sendVoicePair((byte) 23, (byte) 8, null);
            }
        }
        // This check runs whatever happened above. At most one of the two pairs is sent, and photo
        // size 2 takes precedence over mode 39.
        if (params.getCameraPhotoSize() == 2) {
            SdkCommandSender.getInstance().sendVoicePair((byte) 85, (byte) 0, null);
        } else if (params.getCameraMode() == 39) {
            SdkCommandSender.getInstance().sendVoicePair((byte) 101, (byte) 0, null);
        }
    }

    /**
     * Hides first, which clears active, then calls onHide.
     */
    private void stopTask() {
        hide();
        if (this.missionHelper != null) {
            this.missionHelper.onHide();
        }
    }

    /**
     * Stops the mission, hides the panel and reports visibility with the given result. cancelTask
     * and onModeExited report false, and startTask reports true.
     */
    private void finishTask(boolean success) {
        DroneHub.getInstance().getAircraft().stopMission();
        stopTask();
        if (this.missionHelper != null) {
            this.missionHelper.onVisible(success);
        }
    }

    /**
     * Does the same as finishTask(false). onRelayChanged uses it when the relay disconnects.
     */
    public void cancelTask() {
        DroneHub.getInstance().getAircraft().stopMission();
        stopTask();
        if (this.missionHelper != null) {
            this.missionHelper.onVisible(false);
        }
    }

    /**
     * Reached from the dialog's right button. Despite the name, it ends the task and reports true.
     */
    public void startTask() {
        finishTask(true);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onModeExited() {
        finishTask(false);
    }

    @Override
    public void hide() {
        // Cleared before super.hide, so later relay updates are ignored.
        this.active = false;
        super.hide();
    }

    @Override
    public void onRelayChanged(boolean connected) {
        double[] latLng;
        if (this.active) {
            if (!connected) {
                // The check below is skipped after cancelling because connected is false.
                cancelTask();
            }
            // Stamps only after open() has found the text views, and only if the map returns
            // coordinates. Latitude comes first, as in "1.5,2.25".
            if (connected && this.timeText != null && (latLng = this.activity.getMapVideoController().getMapView().getCenterArray()) != null) {
                this.latLngText.setText(latLng[0] + "," + latLng[1]);
                // The pattern gives the date digits, a space, then the 24-hour time with seconds.
                this.timeText.setText(CalendarFields.format(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss"));
            }
        }
    }

    @Override
    public void open() {
        this.active = true;
        this.contentView = LayoutInflater.from(this.rootView.getContext()).inflate(R.layout.x8d_ai_sar_excute_layout, (ViewGroup) this.rootView, true);
        this.latLngText = (TextView) this.contentView.findViewById(R.id.tv_latlng);
        this.timeText = (TextView) this.contentView.findViewById(R.id.tv_time);
        this.tipView = (X8AiTipWithCloseView) this.contentView.findViewById(R.id.v_sar_content_tip);
        this.tipView.setTipText(this.rootView.getContext().getString(R.string.x8_ai_fly_sar_content_tip));
        this.backButton = (ImageView) this.contentView.findViewById(R.id.img_ai_follow_back);
        this.mapSwitch = (ImageView) this.contentView.findViewById(R.id.img_ai_map_switch);
        this.screenshotButton = (ImageView) this.contentView.findViewById(R.id.img_ai_screen_shot);
        this.focusSeekBar = (X8VerticalSeekBarValueLayout) this.contentView.findViewById(R.id.sb_switch_camera_focus);
        this.flagSmallView = this.contentView.findViewById(R.id.rl_flag_small);
        this.taskTipText = (TextView) this.contentView.findViewById(R.id.tv_task_tip);
        this.flagSmallView.setOnClickListener(this);
        this.missionHelper.onShow();
        this.backButton.setOnClickListener(this);
        this.mapSwitch.setOnClickListener(this);
        this.screenshotButton.setOnClickListener(this);
        // Hidden in full screen. setMapSwitchVisible updates it later.
        if (this.activity.getMapVideoController().isFullScreen()) {
            this.mapSwitch.setVisibility(View.GONE);
        } else {
            this.mapSwitch.setVisibility(View.VISIBLE);
        }
        this.focusSeekBar.setMinMax(this.activity.getSdkCommandSender());
        super.open();
        // Runs after super.open, so the camera checks repeat on every open.
        checkCameraState();
    }

    /**
     * Has no effect before open() has created the seek bar.
     */
    public void stepFocus(boolean increase) {
        if (this.focusSeekBar != null) {
            this.focusSeekBar.stepProgress(increase);
        }
    }

    /**
     * The left button leaves the task running.
     */
    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        startTask();
    }

    public void setTaskProvider(CommandSender provider) {
        this.taskProvider = provider;
    }

    public void setMissionHelper(VisibilityCallback helper) {
        this.missionHelper = helper;
    }

    public void showExitDialog() {
        String title = this.rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String content = this.rootView.getContext().getString(R.string.x8_ai_fly_sar_exite_tip);
        // A new dialog is built on each back press.
        this.dialog = new DoubleButtonDialog(this.rootView.getContext(), title, content, this);
        this.dialog.show();
    }

    public void setMapSwitchVisible(boolean visible) {
        // Ignored before open() has inflated the content and after hide() has cleared active.
        if (this.contentView != null && this.active) {
            if (!visible) {
                this.mapSwitch.setVisibility(View.GONE);
            } else {
                this.mapSwitch.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override 
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_ai_follow_back) {
            showExitDialog();
        } else if (id == R.id.img_ai_map_switch) {
            // Flips the stored mode between the two PrefKeys values and applies the same value to
            // the map style, so the preference and the map stay in step.
            if (DeviceState.getInstance().getMode() == PrefKeys.defaultCount) {
                DeviceState.getInstance().setMode(PrefKeys.defaultLevel);
                this.activity.getMapVideoController().getMapView().setMapStyle(PrefKeys.defaultLevel);
            } else {
                DeviceState.getInstance().setMode(PrefKeys.defaultCount);
                this.activity.getMapVideoController().getMapView().setMapStyle(PrefKeys.defaultCount);
            }
        } else if (id == R.id.img_ai_screen_shot) {
            // The static flag keeps a second capture from starting while one is running.
            if (ScreenshotShare.capturing) {
                return;
            }
            new ScreenshotShare().startCapture(this.activity);
        } else if (id == R.id.rl_flag_small) {
            // The flag view toggles the task tip text between visible and gone.
            if (this.taskTipText.getVisibility() == View.VISIBLE) {
                this.taskTipText.setVisibility(View.GONE);
            } else {
                this.taskTipText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override 
    public void bindView(View view) {
    }
}
