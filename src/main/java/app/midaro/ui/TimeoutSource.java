package app.midaro.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.controls.camera.CameraControls;

import app.control2.CommandSender;
import app.control2.SdkCommandSender;
import app.core2.GimbalState;
import app.listener2.ToggleListener;
import app.playback.ModeStateMessage;
import app.ack.CameraStateAdvAck;
import app.ui.panel.CameraCallback;
import app.util2.AppLog;
import x8.display.StateHolder;

/**
 * Right-hand bar of the x8d flight screen (layout x8d_main_right_bar): the camera settings button,
 * the gimbal pitch, the remote-control mark and the mark shown when an AI flight has finished. It
 * keeps the shared {@link StateHolder} in step with the AI flows (RUNNING while one runs, IDLE
 * otherwise). The camera settings stay closed while an AI flow runs or the link has timed out.
 */
public class TimeoutSource {
    private static final String TAG = "TimeoutSource";

    /** A control left idle for its time-out (the zoom slider hides itself on it). */
    public interface TimeoutListener {
        void onTimeout();
    }

    private final View barView;
    private final Activity activity;
    private final StateHolder stateTracker;
    private final View settingButton;
    private final TextView gimbalPitchView;
    private final View remoteView;
    private final View finishedView;
    private final TextView recordTimeView;
    private final View relayView;

    private CameraCallback cameraCallback;
    private CommandSender commandSender;
    private SdkCommandSender sdkSender;
    private boolean aiRunning;
    private boolean timedOut;
    private boolean videoSmall;
    private boolean connected;
    private boolean enabled = true;

    /**
     * The link's time-out (true when the aircraft is lost). While timed out the camera settings
     * stay closed; when the link comes back the camera is asked for its state.
     */
    public final ToggleListener listener = new ToggleListener() {
        @Override
        public void onToggle(boolean lost) {
            timedOut = lost;
            activity.runOnUiThread(() -> refreshButtons());
            if (!lost && sdkSender != null) {
                sdkSender.requestStatus((result, data) -> {
                    if (result == null || !result.isSuccess()) {
                        AppLog.warn(TAG, "camera status request failed: " + result);
                    }
                });
            }
        }
    };

    public TimeoutSource(View rootView, Activity activity, StateHolder stateTracker) {
        this.activity = activity;
        this.stateTracker = stateTracker;
        barView = rootView.findViewById(R.id.x8d_right_bar);
        settingButton = rootView.findViewById(R.id.x8d_right_camera_setting);
        gimbalPitchView = rootView.findViewById(R.id.x8d_right_gimbal_pitch);
        remoteView = rootView.findViewById(R.id.x8d_right_remote);
        finishedView = rootView.findViewById(R.id.x8d_right_finished);
        recordTimeView = rootView.findViewById(R.id.x8d_right_record_time);
        relayView = rootView.findViewById(R.id.x8d_right_relay);
        settingButton.setOnClickListener(v -> {
            if (cameraCallback != null) {
                cameraCallback.onModeSelected(CameraControls.Mode.normal);
            }
        });
        refreshButtons();
    }

    private void refreshButtons() {
        settingButton.setEnabled(connected && enabled && !timedOut && !aiRunning);
        settingButton.setVisibility(videoSmall ? View.GONE : View.VISIBLE);
    }

    public void setCameraCallback(CameraCallback callback) {
        this.cameraCallback = callback;
    }

    public void setCommandSender(CommandSender sender) {
        this.commandSender = sender;
    }

    public void setSdkSender(SdkCommandSender sender) {
        this.sdkSender = sender;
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

    /** The bar's background: a dark mask while the camera panel is open, 0 for none. */
    public void setMaskColor(int color) {
        barView.setBackgroundColor(color);
    }

    /**
     * True while the video sits in the small view (the map on the big pane): the camera button
     * shows only while the video is on the big pane.
     */
    public void setVideoShown(boolean small) {
        this.videoSmall = small;
        refreshButtons();
    }

    /** The bar is marked while the map holds the full screen. */
    public void setMapLarge(boolean mapLarge) {
        barView.setSelected(mapLarge);
    }

    public void updateGimbal(GimbalState gimbal) {
        gimbalPitchView.setText(activity.getString(R.string.x8d_right_gimbal_pitch, gimbal.getPitchAngle()));
    }

    public void setAiRunning(boolean running) {
        this.aiRunning = running;
        stateTracker.setState(running ? StateHolder.State.RUNNING : StateHolder.State.IDLE);
        if (running) {
            finishedView.setVisibility(View.GONE);
        }
        refreshButtons();
    }

    /** An AI flight ended: its mark shows and the camera settings open again. */
    public void showFinished() {
        setAiRunning(false);
        finishedView.setVisibility(View.VISIBLE);
    }

    /** Back from an AI page: the bar comes back with the remote-control mark as last set. */
    public void showRemote() {
        barView.setVisibility(View.VISIBLE);
        finishedView.setVisibility(View.GONE);
    }

    /** Whether the remote controller (rather than the phone) flies the drone. */
    public void setRemoteMode(boolean remote) {
        remoteView.setVisibility(remote ? View.VISIBLE : View.GONE);
    }

    public boolean isAiRunning() {
        return aiRunning;
    }

    public void show() {
        barView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        barView.setVisibility(View.GONE);
    }

    /** The camera settings need the drone. On connecting, the screen refreshes the camera's parameters. */
    public void setConnected(boolean connected) {
        if (connected && !this.connected && cameraCallback != null) {
            cameraCallback.onStop();
        }
        this.connected = connected;
        refreshButtons();
    }

    /** The screen's controls as a whole are enabled or not (e.g. while a page covers them). */
    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        refreshButtons();
    }

    public void onDisconnected() {
        recordTimeView.setVisibility(View.GONE);
        relayView.setVisibility(View.GONE);
    }

    /** Bit 1 of the mode flags says a relay is in the link. */
    public void onModeState(ModeStateMessage state) {
        relayView.setVisibility((state.getFlags() & 0x2L) != 0 ? View.VISIBLE : View.GONE);
    }

    /** Shows the record time while the camera records (record state 2). */
    public void updateCameraState(CameraStateAdvAck state) {
        if (state.getRecordState() == 2) {
            recordTimeView.setText(String.format(Locale.US, "%02d:%02d:%02d",
                    state.getRecHour(), state.getRecMinute(), state.getRecSecond()));
            recordTimeView.setVisibility(View.VISIBLE);
        } else {
            recordTimeView.setVisibility(View.GONE);
        }
    }
}
