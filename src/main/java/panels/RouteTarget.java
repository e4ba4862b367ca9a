package panels;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.controls.camera.CameraSettings;
import com.briritor.app.x8p.controls.camera.CameraSettings2;

import java.util.Locale;

import app.ack.CameraStateAdvAck;
import app.callbacks.GalleryCallback;
import app.control2.CommandSender;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.listener2.ToggleListener;
import app.playback.ModeStateMessage;
import app.util2.AppLog;
import x8.display.StateHolder;

/**
 * Right camera bar of the X8P flight screen: the camera-mode button (opens the photo size or video
 * resolution options of the current mode), the camera settings button, the record time, the
 * relay, mission and error marks. It also keeps the shared {@link StateHolder} in step with the
 * AI and mission flows (IDLE, READY while a mission bar is shown, RUNNING while an AI flow runs).
 */
public class RouteTarget {
    private static final String TAG = "RouteTarget";

    private final View barView;
    private final Activity activity;
    private final StateHolder stateHolder;
    private final TextView modeButton;
    private final View settingButton;
    private final TextView recordTimeView;
    private final View relayView;
    private final View missionView;
    private final View errorView;

    private GalleryCallback galleryCallback;
    private CommandSender missionManager;
    private SdkCommandSender commander;
    private boolean droneConnected;
    private boolean aiRunning;
    private boolean missionMode;

    /**
     * Video stream on/off. When the stream stops the record time is hidden; when it starts again
     * the camera settings are refreshed.
     */
    public final ToggleListener streamListener = new ToggleListener() {
        @Override
        public void onToggle(boolean streaming) {
            if (!streaming) {
                recordTimeView.setVisibility(View.GONE);
            } else if (galleryCallback != null) {
                galleryCallback.onRefresh();
            }
        }
    };

    public RouteTarget(View rootView, Activity activity, StateHolder stateHolder) {
        this.activity = activity;
        this.stateHolder = stateHolder;
        barView = rootView.findViewById(R.id.x8p_right_camera_bar);
        modeButton = rootView.findViewById(R.id.x8p_right_switch);
        settingButton = rootView.findViewById(R.id.x8p_right_camera_setting);
        recordTimeView = rootView.findViewById(R.id.x8p_right_record_time);
        relayView = rootView.findViewById(R.id.x8p_right_relay);
        missionView = rootView.findViewById(R.id.x8p_right_mission);
        errorView = rootView.findViewById(R.id.x8p_right_error);
        modeButton.setOnClickListener(v -> openPage(isRecordMode()
                ? CameraSettings2.MenuType.videoresolution : CameraSettings2.MenuType.photosize));
        settingButton.setOnClickListener(v -> openPage(CameraSettings2.MenuType.normal));
        refreshButtons();
    }

    private static boolean isRecordMode() {
        return CameraSettings.workMode == CameraSettings.WorkMode.record
                || CameraSettings.workMode == CameraSettings.WorkMode.recording;
    }

    private void openPage(CameraSettings2.MenuType type) {
        if (galleryCallback != null) {
            galleryCallback.onItemSelected(type);
        }
    }

    /** The camera pages need the drone; they stay closed while an AI flow or a mission runs. */
    private void refreshButtons() {
        boolean enabled = droneConnected && !aiRunning && !missionMode;
        modeButton.setEnabled(enabled);
        settingButton.setEnabled(enabled);
        modeButton.setText(isRecordMode() ? R.string.x8p_right_switch_record : R.string.x8p_right_switch);
    }

    private void updateHolder() {
        if (aiRunning) {
            stateHolder.setState(StateHolder.State.RUNNING);
        } else if (missionMode) {
            stateHolder.setState(StateHolder.State.READY);
        } else {
            stateHolder.setState(StateHolder.State.IDLE);
        }
    }

    public void setGalleryCallback(GalleryCallback callback) {
        this.galleryCallback = callback;
    }

    public void setMissionManager(CommandSender missionManager) {
        this.missionManager = missionManager;
    }

    public void setCommander(SdkCommandSender commander) {
        this.commander = commander;
    }

    /** Width of the bar, taken off the metering area. Before layout, the declared width. */
    public int getPanelWidth() {
        int width = barView.getWidth();
        if (width == 0) {
            ViewGroup.LayoutParams lp = barView.getLayoutParams();
            if (lp != null && lp.width > 0) {
                width = lp.width;
            }
        }
        return width;
    }

    /** Shows the record time while recording, and the mode of the camera on the mode button. */
    public void onCameraState(CameraStateAdvAck state) {
        if (CameraSettings.workMode == CameraSettings.WorkMode.recording) {
            recordTimeView.setText(String.format(Locale.US, "%02d:%02d:%02d",
                    state.getRecHour(), state.getRecMinute(), state.getRecSecond()));
            recordTimeView.setVisibility(View.VISIBLE);
        } else {
            recordTimeView.setVisibility(View.GONE);
        }
        refreshButtons();
    }

    /** Bit 1 of the mode flags says a relay is in the link. */
    public void onModeState(ModeStateMessage state) {
        relayView.setVisibility((state.getFlags() & 0x2L) != 0 ? View.VISIBLE : View.GONE);
    }

    /** On connecting (not on each later connected report), asks the camera for its state and refreshes the settings page. */
    public void setDroneConnected(boolean connected) {
        boolean connecting = connected && !droneConnected;
        this.droneConnected = connected;
        refreshButtons();
        if (connecting && commander != null) {
            commander.requestStatus((result, data) -> {
                if (result != null && result.isSuccess() && galleryCallback != null) {
                    activity.runOnUiThread(() -> galleryCallback.onRefresh());
                } else {
                    AppLog.warn(TAG, "camera status request failed: " + result);
                }
            });
        }
    }

    public void onDisconnected() {
        recordTimeView.setVisibility(View.GONE);
        relayView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    public void setAiRunning(boolean running) {
        this.aiRunning = running;
        updateHolder();
        refreshButtons();
    }

    public void setMissionMode(boolean mission) {
        this.missionMode = mission;
        missionView.setVisibility(mission ? View.VISIBLE : View.GONE);
        updateHolder();
        refreshButtons();
    }

    public void showMissionBar() {
        barView.setVisibility(View.VISIBLE);
        missionView.setVisibility(View.VISIBLE);
    }

    public void setSwitchVisible(boolean visible) {
        modeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The mode button is marked while the video holds the full screen. */
    public void setMapSwitchState(boolean videoFullscreen) {
        modeButton.setSelected(videoFullscreen);
    }

    public void setPanelBackground(int color) {
        barView.setBackgroundColor(color);
    }

    /** Shows the error mark while the drone reports error codes. */
    public void refreshErrorState() {
        boolean hasError = !DroneHub.getInstance().getErrorManager().getErrorCodes().isEmpty();
        errorView.setVisibility(hasError ? View.VISIBLE : View.GONE);
    }

    public void onShow() {
        barView.setVisibility(View.VISIBLE);
    }

    public void onHide() {
        barView.setVisibility(View.GONE);
    }

    /** A zoom or focus slider of the camera bar was left alone long enough to be hidden. */
    public interface OnTimeoutListener {
        void onTimeout();
    }
}
