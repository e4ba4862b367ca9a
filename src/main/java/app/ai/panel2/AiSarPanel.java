/*
 * Runs the SAR task screen. onShow inflates the layout, wires its buttons, shows either the focus
 * seek bar or the map-switch button according to fullscreen, and adjusts camera parameters after
 * super.onShow. Pausing or confirming ends the task through endSarTask. Cancelling or losing the
 * connection goes through cancelSarTask. Both paths reset the shared AI state, reset the panel,
 * then notify the ShowHideCallback with onHide followed by onChanged. While active, reconnects
 * fill in the aircraft position and a timestamp.
 */
package app.ai.panel2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.app.x8p.widget.X8VerticalSeekBarValueLayout;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ack.AckCameraCurrentParameters;
import app.agps.ScreenShotTask;
import app.ack.FlightStatus;
import app.callbacks.ShowHideCallback;
import app.callbacks.VisibilityPanel;
import app.control.DeviceState;
import app.control.PrefKeys;
import app.control2.CommandSender;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.mapconfig.MapConfigurator;
import app.util2.CalendarFields;

public class AiSarPanel extends VisibilityPanel
        implements View.OnClickListener, CustomDoubleDialog.ButtonClickListener {

    private ImageView screenShotImage, followBackImage, mapSwitchImage;
    private CommandSender taskConfig;
    private ShowHideCallback callback;
    private X8sMainActivity activity;
    private CustomDoubleDialog exitDialog;
    private X8VerticalSeekBarValueLayout focusSeekBar;
    private TextView latLngText, timeText, taskTipText;
    private View flagSmallLayout;
    private X8AiTipWithCloseView sarTipView;
    /**
     * Set in onShow and cleared in reset.
     */
    protected boolean active;
    protected int slideOffset = MapConfigurator.panelSlideDistance;

    public AiSarPanel(X8sMainActivity activity, View panelView) {
        super(panelView);
        this.activity = activity;
    }

    @Override
    public void initViews() {

    }

    /**
     * Pausing ends the task with no back navigation requested.
     */
    @Override
    public void onPause() {
        endSarTask(false);
    }

    /**
     * Order matters: the shared AI state is reset, the panel is reset and hidden through onHide,
     * and only then does onChanged receive needBack.
     */
    private void endSarTask(boolean needBack) {
        DroneHub.getInstance().getAiState().reset();
        exitPanel();
        if (callback != null) {
            callback.onChanged(needBack);
        }
    }

    private void exitPanel() {
        reset();
        if (callback != null) {
            callback.onHide();
        }
    }

    /**
     * Same sequence as endSarTask(false), so the callback gets onChanged(false).
     */
    public void cancelSarTask() {
        DroneHub.getInstance().getAiState().reset();
        exitPanel();
        if (callback != null) {
            callback.onChanged(false);
        }
    }

    public void confirmSarTask() {
        endSarTask(true);
    }

    public void setTaskConfig(CommandSender config) {
        taskConfig = config;
    }

    public void setCallback(ShowHideCallback callback) {
        this.callback = callback;
    }

    /**
     * A new dialog is built on every call; confirming it reaches onRightClick, which ends the task
     * with onChanged(true).
     */
    public void showExitDialog() {
        String title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String content = rootView.getContext().getString(R.string.x8_ai_fly_sar_exite_tip);
        exitDialog = new CustomDoubleDialog(rootView.getContext(), title, content, this);
        exitDialog.show();
    }

    @Override
    public void reset() {
        // Clearing active makes later connection changes skip the task and location
        // handling.
        active = false;
        super.reset();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (active) {
            // After a disconnect cancels the task, the connected branch below is skipped because
            // connected is false.
            if (!connected) {
                cancelSarTask();
            }
            if (connected && timeText != null) {
                FlightStatus status = DroneHub.getInstance().getAircraft().getFlightStatus();
                // The position is shown only when the aircraft reports a FlightStatus, as
                // "latitude,longitude" next to the current time in yyyyMMdd HH:mm:ss form.
                double[] location = status == null ? null : new double[]{status.getLatitude(), status.getLongitude()};
                if (location != null) {
                    latLngText.setText(location[0] + "," + location[1]);
                    timeText.setText(CalendarFields.formatTime(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss"));
                }
            }
        }
        // Runs whether or not the panel is active: a photo size of 2 hides the focus bar;
        // otherwise the bar shows only in fullscreen.
        AckCameraCurrentParameters parameters = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        if (parameters != null && parameters.getCameraPhotoSize() == 2) {
            focusSeekBar.setVisibility(View.GONE);
        } else if (activity.getMainPanelController().isFullscreen()) {
            focusSeekBar.setVisibility(View.VISIBLE);
        } else {
            focusSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until onShow has found the seek bar.
     */
    public void stepFocusSeekBar(boolean up) {
        if (focusSeekBar != null) {
            focusSeekBar.stepProgress(up);
        }
    }

    /**
     * Acts only when camera parameters exist and report video resolution group C; a special camera
     * mode first triggers an info request, then a fixed byte pair is sent.
     */
    private void resetCameraParams() {
        AckCameraCurrentParameters parameters = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        if (parameters != null && parameters.isVideoResolutionGroupC()) {
            if (parameters.isCameraModeSpecial()) {
                SdkCommandSender.getInstance().requestInfo(null);
            }
            SdkCommandSender.getInstance().sendVoicePair((byte) 23, (byte) 8, null);
        }
    }

    @Override
    public void onShow() {
        active = true;
        panelView = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.x8s21_ai_sar_excute_layout, (ViewGroup) rootView, true);
        latLngText = panelView.findViewById(R.id.tv_latlng);
        timeText = panelView.findViewById(R.id.tv_time);
        sarTipView = panelView.findViewById(R.id.v_sar_content_tip);
        sarTipView.setTipText(rootView.getContext().getString(R.string.x8_ai_fly_sar_content_tip));
        followBackImage = panelView.findViewById(R.id.img_ai_follow_back);
        mapSwitchImage = panelView.findViewById(R.id.img_ai_map_switch);
        screenShotImage = panelView.findViewById(R.id.img_ai_screen_shot);
        focusSeekBar = panelView.findViewById(R.id.sb_switch_camera_focus);
        flagSmallLayout = panelView.findViewById(R.id.rl_flag_small);
        taskTipText = panelView.findViewById(R.id.tv_task_tip);
        flagSmallLayout.setOnClickListener(this);
        // callback must be set through setCallback before the panel is shown, since it is called
        // here without a null check.
        callback.onShow();
        followBackImage.setOnClickListener(this);
        mapSwitchImage.setOnClickListener(this);
        screenShotImage.setOnClickListener(this);
        if (activity.getMainPanelController().isFullscreen()) {
            focusSeekBar.setVisibility(View.VISIBLE);
            mapSwitchImage.setVisibility(View.GONE);
        } else {
            mapSwitchImage.setVisibility(View.VISIBLE);
            focusSeekBar.setVisibility(View.GONE);
        }
        // The seek bar takes its limits from the activity's drone commander.
        focusSeekBar.setMinMax(activity.getDroneCommander());
        super.onShow();
        //------------------初始化相机参数---------------------------
        resetCameraParams();
    }

    @Override
    public void bindView(View panelView) {

    }

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {
        confirmSarTask();
    }

    /**
     * The flag is inverted here: false shows the focus bar and true shows the map switch. Calls
     * before inflation or while inactive are ignored.
     */
    public void setCameraFocusVisible(boolean isVisible) {
        if (panelView == null) {
            return;
        }
        if (active) {
            if (!isVisible) {
                focusSeekBar.setVisibility(View.VISIBLE);
                mapSwitchImage.setVisibility(View.GONE);
            } else {
                mapSwitchImage.setVisibility(View.VISIBLE);
                focusSeekBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            showExitDialog();
        } else if (id == R.id.img_ai_map_switch) {
            // Toggles between the two map modes: defaultCount switches to defaultLevel, and any
            // other stored mode switches to defaultCount, in both DeviceState and the map view.
            if (DeviceState.getInstance().getMode() == PrefKeys.defaultCount) {
                DeviceState.getInstance().setMode(PrefKeys.defaultLevel);
                activity.getMainPanelController().getMapView().setMapMode(PrefKeys.defaultLevel);
            } else {
                DeviceState.getInstance().setMode(PrefKeys.defaultCount);
                activity.getMainPanelController().getMapView().setMapMode(PrefKeys.defaultCount);
            }
        } else if (id == R.id.img_ai_screen_shot) {
            // Taps are ignored while a ScreenShotTask is already running.
            if (ScreenShotTask.isRunning) {
                return;
            }
            new ScreenShotTask().start(activity);
        } else if (id == R.id.rl_flag_small) {
            if (taskTipText.getVisibility() == View.VISIBLE) {
                taskTipText.setVisibility(View.GONE);
            } else {
                taskTipText.setVisibility(View.VISIBLE);
            }
        }
    }
}
