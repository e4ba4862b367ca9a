/*
 * Turns the aircraft's AI mode, polled from DroneHub in onFlightUpdate, into mode panels inflated
 * into one shared container. Each mode has its own panel field, which is non-null only while that
 * panel exists. onFlightUpdate compares the polled mode with previousMode. When the mode changes
 * away from a value other than 1, it runs exitPreviousMode and stopAllModes, then calls startMode
 * for the current value. Panels report back through the anonymous listener fields: they empty the
 * container, call activity methods and drop their own field. The public start methods open panels
 * in an idle state, and setConnected, updateFlightStatus, setVideoMode and show forward events to
 * whichever panels are live. The sender setters must run before panels are built, because each
 * panel receives the sender values that exist at creation.
 */
package ai.follow;

import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.kernel.store.shared.SPStoreManager;

import app.ack.FlightStatus;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.listener2.CountListener;
import app.listener2.ToggleListener;
import app.state.DetectionState;
import app.state.PointMissionState;
import app.state.PointSetState;
import app.state.RunState;
import app.state.TaskState;
import app.ui.panel.ConfirmCallback;
import app.ui.panel.ControlCallback;
import app.ui.panel.StateListener;
import app.ui.panel.PlaybackCallback;
import app.ui.panel.RecordCallback;
import app.ui.panel.ResultCallback;
import app.ui.panel.ScrewListener;
import app.ui.panel.StateCallback;
import app.ui.panel.StatusCallback;
import app.ui.panel.ToggleViewCallback;
import app.ui.panel.TriCallback;
import app.ui.panel.VisibilityCallback;
import app.ui.panel.VisibilityToggle;

/**
 * Manages the AI flight mode panels shown in the main activity.
 */
public class AiFlightController {
    /**
     * Every panel inflates into this view, and every completion callback empties it through
     * clearContainer, so it must be a ViewGroup for that cast to work.
     */
    private View container;
    private X8sMainActivity activity;
    /**
     * Each panel field from here down is null while its mode has no panel. isRunning, isAiEnabled
     * and the forwarding methods treat a non-null field as that mode being shown, and the
     * listeners and stopAllModes set it back to null.
     */
    private GalbeVanPanel lineMode;
    private OrbitController screwMode;
    private SurroundPanel followSurroundMode;
    private AiTakeoffPanel waypointMode;
    private PointToPointPanel followPointMode;
    private AutoPhotoPanel autoPhotoMode;
    private FixedWingPanel fixedWingMode;
    private FollowPanel followMode;
    private GravitationPanel gravitationMode;
    private SarPanel sarMode;
    private HeadLockHolder headingLockMode;
    private HeadLockPanel aerialGraphMode;
    private TripodExecuteView tripodMode;

    /**
     * Receives true from each startMode case that handles a mode, and false from every path of
     * exitPreviousMode.
     */
    private ToggleListener modeListener;
    /**
     * startWaypointMode gives it onCount with the mode value, and exitPreviousMode gives it
     * onReset when a mode in the 2, 3, 7, 8, 9, 20 group is left.
     */
    private CountListener flowListener;
    /**
     * The three senders are handed to panels only when a panel is created, so a panel built before
     * setSenders or setSdkSender keeps whatever value the field held at that moment.
     */
    private CommandSender commandSender;
    private ControlSender controlSender;
    private SdkCommandSender sdkCommandSender;
    /**
     * Mode seen at the previous onFlightUpdate. Only when this is not 1 does onFlightUpdate run exit
     * handling for it. setConnected sets it back to 1 when its flag is false.
     */
    private int previousMode;

    /**
     * Instantiates a new Ai flight controller.
     *
     * @param view     the container of the mode panels
     * @param activity the main activity
     */
    public AiFlightController(View view, X8sMainActivity activity) {
        // Starting at 1 means the first onFlightUpdate runs no exit handling for an earlier mode.
        previousMode = 1;
        this.container = view;
        this.activity = activity;
    }

    /**
     * 螺旋飞行
     */
    private void startScrewMode(OrbitController.ScrewState screwState) {
        // The null guard makes repeated calls do nothing. A screw panel that is already open keeps
        // its original state, and only the first call attaches the listener and senders.
        if (screwMode == null) {
            screwMode = new OrbitController(activity, container, screwState);
            screwMode.setScrewListener(screwListener);
            screwMode.setSenders(commandSender, controlSender);
            screwMode.open();
        }
    }

    /**
     * cancelTask only switches the activity to remote mode and keeps the panel. completeTask and
     * dismissDialog both empty the container and drop screwMode, so the next start builds a fresh
     * panel.
     */
    private ScrewListener screwListener = new ScrewListener() {
        @Override
        public void cancelTask() {
            activity.enterRemoteMode();
        }

        @Override
        public void completeTask(boolean isSuccess) {
            clearContainer();
            activity.showErrorState(isSuccess, activity.getString(R.string.x8_ai_fly_screw_complete));
            screwMode = null;
        }

        @Override
        public void dismissDialog() {
            activity.restoreMainUi();
            clearContainer();
            screwMode = null;
        }
    };

    /**
     * state and height go straight to the panel. startMode(int, long, int) passes its callMode as
     * height, and startMode(int) passes -1, -1L and 0 to resume a running line.
     */
    private void startLineMode(TaskState state, int height, long lineId, int lineLen) {
        // Same guard as the other starters: if a line panel exists, the new state, height, lineId
        // and lineLen are all ignored.
        if (lineMode == null) {
            lineMode = new GalbeVanPanel(activity, container, state, height, lineId, lineLen);
            lineMode.setLineListener(lineListener);
            lineMode.setSender(sdkCommandSender);
            lineMode.setMissionHelper(controlSender);
            lineMode.open();
        }
    }

    /**
     * onPlay restores the main UI and drops lineMode, and setMuted reports the completion string
     * and drops it too. onStop only enters remote mode and keeps the panel.
     */
    private PlaybackCallback lineListener = new PlaybackCallback() {
        @Override
        public void onPlay() {
            activity.restoreMainUi();
            clearContainer();
            lineMode = null;
        }

        @Override
        public void onStop() {
            activity.enterRemoteMode();
        }

        @Override
        public void setMuted(boolean isSuccess) {
            clearContainer();
            activity.showErrorState(isSuccess, activity.getString(R.string.x8_ai_fly_line_compelete_tip));
            lineMode = null;
        }
    };

    private void startWaypointMode(int height) {
        // When called from startMode, the mode number itself arrives as height, so mode 8 builds
        // an AiTakeoffPanel with 8. Later polls in mode 8 skip creation.
        if (waypointMode == null) {
            waypointMode = new AiTakeoffPanel(activity, container, height);
            waypointMode.setStatusListener(waypointListener);
            waypointMode.setFlightController(controlSender);
            waypointMode.open();
        }
        // This runs on every call, not only when the panel is created, so each onFlightUpdate in
        // modes 2, 3, 7, 8, 9 and 20 reports the mode to flowListener again.
        if (flowListener != null)
            flowListener.onCount(height);
    }

    /**
     * onConfirm empties the container, shows the panel's own message with its success flag and
     * drops waypointMode. onDecline only enters remote mode.
     */
    private ConfirmCallback waypointListener = new ConfirmCallback() {
        @Override
        public void onConfirm(String message, boolean success) {
            clearContainer();
            activity.showErrorState(success, message);
            waypointMode = null;
        }

        @Override
        public void onDecline() {
            activity.enterRemoteMode();
        }
    };

    /**
     * Unlike the screw or line listeners, the result callback onToggle does not drop
     * fixedWingMode. The field is cleared only when the panel calls onOff.
     */
    private StateListener fixedWingListener = new StateListener() {
        @Override
        public void onToggle(boolean isSuccess) {
            clearContainer();
            activity.showErrorState(isSuccess, activity.getString(R.string.x8_ai_fixedwing_complete));
        }

        @Override
        public void onOn() {
            activity.enterDeviceMode();
        }

        @Override
        public void onOff() {
            fixedWingMode = null;
        }
    };

    /**
     * As with fixedWingListener, onEnabled shows the result but leaves aerialGraphMode set; only
     * onStop clears it.
     */
    private StateCallback aerialGraphListener = new StateCallback() {
        @Override
        public void onStart() {
            activity.enterDeviceMode();
        }

        @Override
        public void onStop() {
            aerialGraphMode = null;
        }

        @Override
        public void onEnabled(boolean isSuccess) {
            clearContainer();
            activity.showErrorState(isSuccess, activity.getString(R.string.x8_ai_aerail_graph_complete));
        }
    };

    /**
     * TripodExecuteView calls onStart from open. On completion or a lost link it calls onStop
     * through goBack, which drops tripodMode, and then setSelected, which empties the container
     * and shows the result. The field is therefore already null when the message appears.
     */
    private VisibilityToggle tripodListener = new VisibilityToggle() {
        @Override
        public void onStart() {
            activity.enterDeviceMode();
        }

        @Override
        public void onStop() {
            tripodMode = null;
        }

        @Override
        public void setSelected(boolean selected) {
            clearContainer();
            activity.showErrorState(selected, activity.getString(R.string.x8_ai_tripod_complete));
        }
    };

    private void startFollowSurroundMode(PointMissionState pointMissionState) {
        // A later call with RUNNING while an IDLE panel exists keeps the IDLE panel, because the
        // guard skips creation.
        if (followSurroundMode == null) {
            followSurroundMode = new SurroundPanel(activity, container, pointMissionState);
            followSurroundMode.setController(followSurroundListener);
            followSurroundMode.setFlyApi(controlSender);
            followSurroundMode.open();
        }
    }

    /**
     * onStart restores the main UI and drops the panel, setActive reports the completion string
     * and drops it, and onStop only enters remote mode.
     */
    private TriCallback followSurroundListener = new TriCallback() {
        @Override
        public void onStart() {
            activity.restoreMainUi();
            clearContainer();
            followSurroundMode = null;
        }

        @Override
        public void onStop() {
            activity.enterRemoteMode();
        }

        @Override
        public void setActive(boolean completed) {
            clearContainer();
            activity.showErrorState(completed, activity.getString(R.string.x8_ai_fly_follow_surround_compelete_tip));
            followSurroundMode = null;
        }
    };

    /**
     * Shows the point to point panel.
     *
     * @param pointSetState the point set state
     */
    private void startFollowPointMode(PointSetState pointSetState) {
        // This panel gets the activity's map video controller instead of one of the senders set
        // through setSenders.
        if (followPointMode == null) {
            followPointMode = new PointToPointPanel(activity, container, pointSetState);
            followPointMode.setListener(followPointListener);
            followPointMode.setFlightManager(activity.getMapVideoController());
            followPointMode.open();
        }
    }

    /**
     * onResult and onDismiss both empty the container and drop followPointMode; onCancel leaves
     * the panel in place.
     */
    private ResultCallback followPointListener = new ResultCallback() {
        @Override
        public void onResult(boolean isSuccess) {
            clearContainer();
            activity.showErrorState(isSuccess, activity.getString(R.string.x8_ai_fly_follow_point_to_point_complete));
            followPointMode = null;
        }

        @Override
        public void onDismiss() {
            activity.restoreMainUi();
            clearContainer();
            followPointMode = null;
        }

        @Override
        public void onCancel() {
            activity.enterRemoteMode();
        }
    };

    /**
     * The previousMode parameter shadows the field. startLevel passes its callMode here and
     * startMode passes -1, so the field's value never reaches the panel.
     */
    private void startFollowMode(final DetectionState state, int previousMode) {
        if (followMode == null) {
            followMode = new FollowPanel(activity, container, state, previousMode);
            followMode.setModeListener(followListener);
            // This panel is displayed with show() where most others use open().
            followMode.show();
        }
    }

    /**
     * The mode listener
     */
    private StatusCallback followListener = new StatusCallback() {
        @Override
        public void onStart() {
            activity.restoreMainUi();
            clearContainer();
            followMode = null;
        }

        @Override
        public void onStop() {
            activity.enterRemoteMode();
        }

        @Override
        public void onStatus(String message, boolean success) {
            clearContainer();
            activity.showErrorState(success, message);
            followMode = null;
        }
    };

    /**
     * startSpeed passes its callMode as previousMode with IDLE, while startMode passes -1 with
     * RUNNING.
     */
    private void startAutoPhotoMode(RunState autoPhotoState, int previousMode) {
        if (autoPhotoMode == null) {
            autoPhotoMode = new AutoPhotoPanel(activity, container, autoPhotoState, previousMode);
            autoPhotoMode.setController(autoPhotoListener);
            autoPhotoMode.open();
        }
    }

    /**
     * The mode listener
     */
    private ControlCallback autoPhotoListener = new ControlCallback() {
        // onRelease restores the main UI and drops the panel, setActive reports completion and
        // drops it, and onTap only enters remote mode.
        @Override
        public void onRelease() {
            activity.restoreMainUi();
            clearContainer();
            autoPhotoMode = null;
        }

        @Override
        public void onTap() {
            activity.enterRemoteMode();
        }

        @Override
        public void setActive(boolean success) {
            clearContainer();
            activity.showErrorState(success, activity.getString(R.string.x8_ai_auto_photo_compelete_tip));
            autoPhotoMode = null;
        }
    };

    /**
     * Unlike the other starters, the listener, senders and show are applied on every call. A
     * panel that already exists is rebound and shown again.
     */
    private void startGravitationMode() {
        // startReturnHome reaches this with IDLE. If startMode case 18 later finds this panel, it
        // keeps it as is rather than rebuilding it as RUNNING.
        if (gravitationMode == null) {
            gravitationMode = new GravitationPanel(activity, container, GravitationPanel.GravitationState.IDLE);
        }
        gravitationMode.setPanelListener(gravitationListener);
        gravitationMode.setFlightService(controlSender);
        gravitationMode.setCommandSender(sdkCommandSender);
        gravitationMode.show();
    }

    /**
     * The mode listener
     */
    private ToggleViewCallback gravitationListener = new ToggleViewCallback() {
        // Three of the four callbacks empty the container and drop gravitationMode; onUpdate only
        // enters remote mode.
        @Override
        public void onHide() {
            activity.restoreMainUi();
            clearContainer();
            gravitationMode = null;
        }

        // Reports the interrupt string with a success flag of true, then drops the panel the same
        // way the completion path does.
        @Override
        public void onShow() {
            clearContainer();
            activity.showErrorState(true, activity.getString(R.string.x8_ai_fly_gravitation_interrupt));
            gravitationMode = null;
        }

        @Override
        public void onUpdate() {
            activity.enterRemoteMode();
        }

        @Override
        public void setVisibleState(boolean success) {
            clearContainer();
            activity.showErrorState(success, activity.getString(R.string.x8_ai_fly_gravitation_complete));
            gravitationMode = null;
        }
    };

    /**
     * Builds and opens a SarPanel only if none exists. It lives until its listener calls onHide or
     * onFlightUpdate reads any mode other than 1.
     */
    public void exitAi() {
        if (sarMode == null) {
            sarMode = new SarPanel(activity, container);
            sarMode.setMissionHelper(sarListener);
            sarMode.setTaskProvider(commandSender);
            sarMode.open();
        }
    }

    /**
     * onVisible shows the result without dropping sarMode; the field is cleared by onHide or by
     * onFlightUpdate.
     */
    private VisibilityCallback sarListener = new VisibilityCallback() {
        @Override
        public void onShow() {
            activity.enterLocalMode();
        }

        @Override
        public void onVisible(boolean success) {
            clearContainer();
            activity.showErrorState(success, activity.getString(R.string.x8_ai_fly_sar_complete_tip));
        }

        @Override
        public void onHide() {
            sarMode = null;
        }
    };

    /**
     * The mode listener
     */
    private RecordCallback headingLockListener = new RecordCallback() {
        @Override
        public void onStart() {
            headingLockMode = null;
        }

        @Override
        public void onStop() {
            activity.enterDeviceMode();
        }

        @Override
        public void onRecording(boolean success) {
            clearContainer();
            activity.showErrorState(success, activity.getString(R.string.x8_ai_heading_lock_complete));
        }
    };

    /**
     * True from exitAi until the panel hides or onFlightUpdate sees a mode other than 1.
     */
    public boolean isSarActive() {
        return sarMode != null;
    }

    /**
     * Returns false only when the aircraft reports mode 1 and at least one of the line,
     * follow-surround, auto-photo, follow or screw panels exists. For example, mode 1 with only a
     * waypoint panel open returns true.
     */
    public boolean isAiEnabled() {
        if (DroneHub.getInstance().getAircraft().getAiMode() != 1
                || (this.lineMode == null
                && this.followSurroundMode == null
                && this.autoPhotoMode == null
                && this.followMode == null
                && this.screwMode == null))
            return true;
        return false;
    }

    /**
     * Returns true when the aircraft mode is not 1, when a SAR panel exists, or when any of the
     * eight listed panels exists. Waypoint, point-to-point, fixed-wing and gravitation panels are
     * not among the eight, so in mode 1 with only those open it returns false.
     */
    public boolean isRunning() {
        if (DroneHub.getInstance().getAircraft().getAiMode() != 1) return true;
        if (this.sarMode != null) return true;
        if (this.lineMode == null
                && this.headingLockMode == null
                && this.tripodMode == null
                && this.aerialGraphMode == null
                && this.screwMode == null
                && this.followSurroundMode == null
                && this.autoPhotoMode == null
                && this.followMode == null) {
            return false;
        }
        return true;
    }

    /**
     * A panel may react to the link state by calling its listener, which can null its field. For
     * example, the tripod panel on a lost link drops tripodMode through onStop, so each check
     * reads the field fresh.
     */
    public void setConnected(boolean flag) {
        if (this.fixedWingMode != null) {
            this.fixedWingMode.onRelayChanged(flag);
        }
        if (this.headingLockMode != null) {
            this.headingLockMode.onRelayChanged(flag);
        }
        if (this.tripodMode != null) {
            this.tripodMode.onRelayChanged(flag);
        }
        if (this.aerialGraphMode != null) {
            this.aerialGraphMode.onRelayChanged(flag);
        }
        if (this.screwMode != null) {
            this.screwMode.onRelayChanged(flag);
        }
        if (this.followSurroundMode != null) {
            this.followSurroundMode.onRelayChanged(flag);
        }
        if (this.sarMode != null) {
            this.sarMode.onRelayChanged(flag);
        }
        if (this.lineMode != null) {
            this.lineMode.onRelayChanged(flag);
        }
        if (this.followMode != null) {
            this.followMode.onRelayChanged(flag);
        }
        if (this.autoPhotoMode != null) {
            this.autoPhotoMode.onRelayChanged(flag);
        }
        if (this.waypointMode != null) {
            this.waypointMode.onRelayChanged(flag);
        }
        if (this.followPointMode != null) {
            this.followPointMode.onRelayChanged(flag);
        }
        if (this.gravitationMode != null) {
            this.gravitationMode.onRelayChanged(flag);
        }

        // A false flag forgets the previous mode. The next onFlightUpdate then runs no exit handling
        // and treats the current mode as entered from 1.
        if (!flag)
            this.previousMode = 1;
    }


    public void startSpeed(int callMode) {
        startAutoPhotoMode(RunState.IDLE, callMode);
    }


    public void startResume() {
        startFollowPointMode(PointSetState.IDLE);
    }

    public void startLevel(int callMode) {
        startFollowMode(DetectionState.IDLE, callMode);
    }

    public void startReturnHome() {
        startGravitationMode();
    }

    /**
     * callMode goes to the line panel as its height, and only after that is the stored flag
     * written.
     */
    public void startMode(int callMode, long lineId, int lineLen) {
        startLineMode(TaskState.IDLE, callMode, lineId, lineLen);
        // Only callMode 3 stores true under this key; any other value stores false, so each call
        // overwrites the flag left by the previous one.
        if (callMode == 3) {
            SPStoreManager.getInstance().saveBoolean("isExecuteCurveProcess", true);
        } else {
            SPStoreManager.getInstance().saveBoolean("isExecuteCurveProcess", false);
        }
    }

    public void startPause() {
        startFollowSurroundMode(PointMissionState.IDLE);
    }

    /**
     * The line and gravitation panels take this sender when they are created.
     */
    public void setSdkSender(SdkCommandSender sdkCommandSender) {
        this.sdkCommandSender = sdkCommandSender;
    }

    public void setStateListener(ToggleListener modeListener) {
        this.modeListener = modeListener;
    }

    public void setHost(CountListener flowListener) {
        this.flowListener = flowListener;
    }

    /**
     * The control sender comes first and the command sender second, the reverse of the order in
     * which the fields are assigned.
     */
    public void setSenders(ControlSender controlSender, CommandSender commandSender) {
        this.commandSender = commandSender;
        this.controlSender = controlSender;
    }

    /**
     * Tells the panel of the mode being left which mode follows. Every path, including unlisted
     * modes through default, then reports false to modeListener.
     */
    private void exitPreviousMode(int prevMode, int newMode) {
        switch (prevMode) {
            case 2:
            case 3:
            case 7:
                // For modes 2, 3 and 7 the line panel is told first, and control then falls into
                // the waypoint branch. Example with prevMode 7 and newMode 1:
                // lineMode.onCycleEvent(1), waypointMode.onCommandResult(1), modeListener false,
                // flowListener onReset.
                if (this.lineMode != null) {
                    this.lineMode.onCycleEvent(newMode);
                }
                // Fall through to the waypoint exit
            case 8:
            case 9:
            case 20:
                if (this.waypointMode != null) {
                    this.waypointMode.onCommandResult(newMode);
                }
                updateModeListener(false);
                if (this.flowListener != null) {
                    this.flowListener.onReset();
                }
                break;

            case 4:
                if (this.followPointMode != null) {
                    this.followPointMode.setStopMode(newMode);
                }
                updateModeListener(false);
                break;

            case 5:
                if (this.followSurroundMode != null) {
                    this.followSurroundMode.onModeExited();
                }
                updateModeListener(false);
                break;

            case 6:
                if (this.lineMode != null) {
                    this.lineMode.onCycleEvent(newMode);
                }
                updateModeListener(false);
                break;

            case 10:
                if (this.autoPhotoMode != null) {
                    this.autoPhotoMode.onModeChanged(newMode);
                }
                updateModeListener(false);
                break;

            case 11:
                if (this.followMode != null) {
                    this.followMode.onFollowModeChanged(newMode);
                }
                updateModeListener(false);
                break;

            case 13:
                if (this.fixedWingMode != null) {
                    this.fixedWingMode.onModeExited();
                }
                updateModeListener(false);
                break;

            case 18:
                // Leaving 18 through onFlightUpdate calls onFinishChoice twice on the same panel:
                // here, and again from stopAllModes, which also nulls the field. The auto-photo
                // and follow panels likewise get their change call twice when 10 or 11 is left.
                if (this.gravitationMode != null) {
                    this.gravitationMode.onFinishChoice(newMode);
                }
                updateModeListener(false);
                break;

            default:
                updateModeListener(false);
                break;
        }
    }

    /**
     * Example: previousMode 5 and the aircraft now reports 1. exitPreviousMode(5, 1) tells the
     * follow-surround panel it exited, stopAllModes(1) tears down the remaining panels,
     * previousMode becomes 1 and startMode(1) does nothing.
     */
    public void onFlightUpdate() {
        int currentMode = DroneHub.getInstance().getAircraft().getAiMode();

        // Only a change away from a mode other than 1 runs exit handling; a change from 1, or an
        // unchanged mode, skips this block.
        if (currentMode != this.previousMode && this.previousMode != 1) {
            exitPreviousMode(this.previousMode, currentMode);
            stopAllModes(currentMode);
        }
        // The SAR panel lives only while the aircraft reports mode 1, so it is closed and dropped
        // on the first poll that shows another mode.
        if (currentMode != 1 && this.sarMode != null) {
            this.sarMode.onModeExited();
            this.sarMode = null;
        }
        // Entering 3, 7, 8, 9 or 20 straight from 1 clears other panels first. In mode 7, a line
        // panel that still has cycles left survives, because stopAllModes keeps it.
        if (this.previousMode == 1) {
            if (currentMode == 7 || currentMode == 8 || currentMode == 9 || currentMode == 20) {
                stopAllModes(currentMode);
            } else if (currentMode == 3) {
                stopAllModes(currentMode);
            }
        }

        // Stored so the next poll compares against this value; startMode does not read it.
        this.previousMode = currentMode;
        startMode(currentMode);
    }

    /**
     * This runs on every poll, so each case relies on a null guard to avoid rebuilding its panel,
     * while updateModeListener(true) still fires on each call. Mode 1 and unlisted values do
     * nothing and send no notification.
     */
    private void startMode(int mode) {
        switch (mode) {
            case 2:
            case 8:
                this.startWaypointMode(mode);
                this.updateModeListener(true);
                return;

            case 3:
                this.startWaypointMode(mode);
                this.updateModeListener(true);
                return;

            case 4:
                this.startFollowPointMode(PointSetState.RUNNING);
                // startFollowPointMode has just ensured the panel exists, so this is non-null.
                // onResumeTask runs on every poll in mode 4, not only on entry.
                this.followPointMode.onResumeTask();
                this.updateModeListener(true);
                return;

            case 5:
                this.startFollowSurroundMode(PointMissionState.RUNNING);
                this.updateModeListener(true);
                return;

            case 6:
                this.startLineMode(TaskState.RUNNING, -1, -1L, 0);
                // The -1, -1L and 0 arguments only matter if the panel is created here. resumeLine
                // runs on each poll in mode 6.
                this.lineMode.resumeLine();
                this.updateModeListener(true);
                return;

            case 7:
                // In mode 7, a line panel with cycles left blocks both the waypoint panel and the
                // listener call. Once it has none, or no line panel exists, the waypoint panel
                // opens.
                if (this.lineMode == null || !this.lineMode.hasCyclesLeft()) {
                    this.startWaypointMode(mode);
                    this.updateModeListener(true);
                }
                return;

            case 9:
                this.startWaypointMode(mode);
                this.updateModeListener(true);
                return;

            case 10:
                this.startAutoPhotoMode(RunState.RUNNING, -1);
                this.updateModeListener(true);
                return;

            case 11:
                this.startFollowMode(DetectionState.RUNNING, -1);
                this.updateModeListener(true);
                return;

            case 12:
                // Heading lock, fixed-wing, tripod and aerial-graph panels are built inline in
                // these cases, and all of them receive commandSender.
                if (this.headingLockMode == null) {
                    this.headingLockMode = new HeadLockHolder(activity, container);
                    this.headingLockMode.setListener(headingLockListener);
                    this.headingLockMode.setCommandSender(commandSender);
                    this.headingLockMode.open();
                }
                this.updateModeListener(true);
                return;

            case 13:
                if (this.fixedWingMode == null) {
                    this.fixedWingMode = new FixedWingPanel(activity, container);
                    this.fixedWingMode.setListener(fixedWingListener);
                    this.fixedWingMode.setCommandSender(commandSender);
                    this.fixedWingMode.open();
                }
                this.updateModeListener(true);
                return;

            case 14:
                this.startScrewMode(OrbitController.ScrewState.RUNNING);
                this.updateModeListener(true);
                return;

            case 15:
                // 三脚架
                if (this.tripodMode == null) {
                    this.tripodMode = new TripodExecuteView(activity, container);
                    this.tripodMode.setTripodListener(tripodListener);
                    this.tripodMode.setCommandSender(commandSender);
                    this.tripodMode.open();
                }
                this.updateModeListener(true);
                return;

            case 16:
                if (this.aerialGraphMode == null) {
                    this.aerialGraphMode = new HeadLockPanel(activity, container);
                    this.aerialGraphMode.setCallback(aerialGraphListener);
                    this.aerialGraphMode.bindController(commandSender);
                    this.aerialGraphMode.open();
                }
                this.updateModeListener(true);
                return;

            case 18:
                // If startReturnHome already made an IDLE panel, that panel is kept rather than
                // rebuilt as RUNNING.
                if (this.gravitationMode == null) {
                    this.gravitationMode = new GravitationPanel(activity, container, GravitationPanel.GravitationState.RUNNING);
                    this.gravitationMode.setPanelListener(gravitationListener);
                    this.gravitationMode.setFlightService(controlSender);
                    this.gravitationMode.setCommandSender(sdkCommandSender);
                    this.gravitationMode.show();
                }
                this.updateModeListener(true);
                return;

            case 20:
                this.startWaypointMode(mode);
                this.updateModeListener(true);
                return;

            default:
                return;
        }
    }

    /**
     * Only the first live panel in this order receives the status. With heading lock and screw
     * both open, only heading lock sees it.
     */
    public void updateFlightStatus(FlightStatus data) {
        if (headingLockMode != null) {
            headingLockMode.onHeadingChanged(data);
        } else if (aerialGraphMode != null) {
            aerialGraphMode.onAngleChanged(data);
        } else if (screwMode != null) {
            screwMode.onFlightData(data);
        } else if (followSurroundMode != null) {
            followSurroundMode.onFlightData(data);
        } else if (gravitationMode != null) {
            gravitationMode.onLocationChanged(data);
        }
    }

    /**
     * Passes currentWaypoint and remaining to the line panel, and does nothing when no line panel
     * exists.
     */
    public void startGalbeVan(long currentWaypoint, int completedCount, int remaining) {
        if (this.lineMode != null) {
            this.lineMode.updateLine(currentWaypoint, remaining);
        }
    }

    /**
     * Gravitation and screw panels always get the flag. Of SAR, line, auto-photo, follow-surround
     * and point-to-point, only the first one present gets it.
     */
    public void setVideoMode(boolean display) {
        if (this.gravitationMode != null) {
            this.gravitationMode.updateSurroundBg(display);
        }
        if (this.screwMode != null) {
            this.screwMode.updateBackground(display);
        }
        if (this.sarMode != null) {
            this.sarMode.setMapSwitchVisible(display);
        } else if (this.lineMode != null) {
            this.lineMode.updateButtonStates(display);
        } else if (this.autoPhotoMode != null) {
            this.autoPhotoMode.setBgVisible(display);
        } else if (this.followSurroundMode != null) {
            this.followSurroundMode.updateBackground(display);
        } else if (this.followPointMode != null) {
            this.followPointMode.setTargetHidden(display);
        }
    }

    /**
     * Only the follow-surround and follow panels are touched; all other panels are left as they
     * are.
     */
    public void show() {
        if (this.followSurroundMode != null) {
            this.followSurroundMode.stopSpeedBar();
        }
        if (this.followMode != null) {
            this.followMode.clearState();
        }
    }

    /**
     * Tears down every panel except waypoint and SAR, passing each the mode being entered. Each of
     * the first four calls restoreTelemetry when mode is 1, so the activity can receive it more than
     * once.
     */
    public void stopAllModes(int mode) {
        if (this.fixedWingMode != null) {
            this.fixedWingMode.onExitConfirmed();
            if (mode == 1) {
                this.activity.restoreTelemetry();
            }
            this.fixedWingMode = null;
        }

        if (this.headingLockMode != null) {
            this.headingLockMode.onExitConfirmed();
            if (mode == 1) {
                this.activity.restoreTelemetry();
            }
            this.headingLockMode = null;
        }

        if (this.tripodMode != null) {
            this.tripodMode.exitTripod();
            if (mode == 1) {
                this.activity.restoreTelemetry();
            }
            this.tripodMode = null;
        }

        if (this.aerialGraphMode != null) {
            this.aerialGraphMode.onExitRequested();
            if (mode == 1) {
                this.activity.restoreTelemetry();
            }
            this.aerialGraphMode = null;
        }

        // From here on, each panel is handed mode itself and no telemetry restore is made,
        // whatever mode is.
        if (this.gravitationMode != null) {
            this.gravitationMode.onFinishChoice(mode);
            this.gravitationMode = null;
        }

        if (this.screwMode != null) {
            this.screwMode.exitMode(mode);
            this.screwMode = null;
        }

        if (this.followSurroundMode != null) {
            this.followSurroundMode.onSpeedModeChanged(mode);
            this.followSurroundMode = null;
        }

        // A line panel that reports cycles left survives this teardown and keeps its field.
        if (this.lineMode != null && !this.lineMode.hasCyclesLeft()) {
            this.lineMode.onCycleEvent(mode);
            this.lineMode = null;
        }

        if (this.followMode != null) {
            this.followMode.onFollowModeChanged(mode);
            this.followMode = null;
        }

        if (this.autoPhotoMode != null) {
            this.autoPhotoMode.onModeChanged(mode);
            this.autoPhotoMode = null;
        }

        if (this.followPointMode != null) {
            this.followPointMode.setStopMode(mode);
            this.followPointMode = null;
        }
    }

    /**
     * Does nothing when no SAR panel exists.
     */
    public void stepSarFocus(boolean increase) {
        if (this.sarMode != null) {
            this.sarMode.stepFocus(increase);
        }
    }

    /**
     * Null-safe, so start and exit paths can call it before setStateListener has run.
     */
    private void updateModeListener(boolean running) {
        if (this.modeListener != null) {
            this.modeListener.onToggle(running);
        }
    }

    /**
     * Opens the screw panel in IDLE, and does nothing if one already exists.
     */
    public void startTakeoff() {
        startScrewMode(OrbitController.ScrewState.IDLE);
    }

    /**
     * Removes whichever panel's views are attached, so it is called before activity results are
     * shown and before a panel field is dropped.
     */
    private void clearContainer() {
        ((ViewGroup) container).removeAllViews();
    }
}
