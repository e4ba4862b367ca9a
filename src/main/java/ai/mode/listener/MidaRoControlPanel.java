package ai.mode.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ack.AutoFcHeart;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.BaseViewController;
import app.control2.ControlSender;
import app.core2.DroneHub;
import app.core2.SettingsState;
import app.util2.AppLog;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.widget.TipsToast;
import com.briritor.widget.X8ToastUtil;

import app.state.ExitState;

import x8.display.StateHolder;

/**
 * Left-side panel with the take-off, landing and course reversal buttons, plus a suspend button
 * that is shown while an AI task (take-off, landing, return home) is running.
 *
 * Responsibilities:
 *   - Switching between the button container and the suspend button based on {@link ExitState}.
 *   - Showing a {@link CustomDoubleDialog} for the running task type and, on confirmation,
 *     sending the matching exit command via the {@link ControlSender}.
 *   - Blocking panel actions while a panorama capture is in progress.
 */
public class MidaRoControlPanel extends BaseViewController implements CustomDoubleDialog.ButtonClickListener {

    // ──────────────────────────────────────────────────────────────────────
    // Fields
    // ──────────────────────────────────────────────────────────────────────
    private X8sMainActivity activity;
    private StateHolder stateHolder;

    private RelativeLayout buttonContainer;
    private ImageButton courseReversalButton;
    private ImageButton takeOffButton;
    private ImageButton landingButton;
    private Button suspendButton;

    private int taskType;               // 2 take-off, 3 landing, 7/8/9 return home variants
    /**
     * Starts true, so a first onConnectionChanged(true) does nothing and only a change to false
     * resets the panel.
     */
    private boolean wasConnected = true;
    private FlightConfirmDialogs helper;
    private ExitState taskState;      // tracks IDLE / RUNING / STOP / WAIT_EXIT lifecycle

    private ControlSender taskController;
    private CustomDoubleDialog returnDialog;
    private boolean specialFlyMode;     // true when the last heartbeat reported control type 3

    // ──────────────────────────────────────────────────────────────────────
    // Constructor
    // ──────────────────────────────────────────────────────────────────────
    public MidaRoControlPanel(View itemView, X8sMainActivity activity, StateHolder stateHolder) {
        super(itemView);
        // Must start IDLE, because startTask only acts from IDLE; any other initial value would
        // keep the suspend button from ever showing.
        this.taskState = ExitState.IDLE;
        this.activity = activity;
        this.stateHolder = stateHolder;
        this.helper = new FlightConfirmDialogs();
        helper.setActivity(activity);
    }

    // ──────────────────────────────────────────────────────────────────────
    // BaseViewController hooks
    // ──────────────────────────────────────────────────────────────────────
    @Override
    public void bindView(View view) {
        this.panelView = view.findViewById(R.id.main_left_layout);

        this.courseReversalButton = view.findViewById(R.id.course_reversal_button);
        this.buttonContainer = view.findViewById(R.id.container_button);
        this.takeOffButton = view.findViewById(R.id.take_off_button);
        this.landingButton = view.findViewById(R.id.landing_button);
        this.suspendButton = view.findViewById(R.id.suspend_button);

        // Without a remote signal every button starts disabled and the suspend button is gone.
        // With one, the buttons are derived from the aircraft state at once, and the null
        // heartbeat leaves specialFlyMode false.
        if (DroneHub.getInstance().getAircraft().hasRemoteSignal()) {
            updateStatus(null);
        } else {
            hideButtons();
        }
    }

    @Override
    public void initViews() {
        courseReversalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Take-off, landing and course reversal are refused during a panorama capture; the
                // suspend button below has no such guard.
                if (blockIfPanoramaTaking()) return;
                helper.showReturnHomeDialog();
            }
        });

        takeOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (blockIfPanoramaTaking()) return;
                // Take-off and landing share one handler, so the dialog depends on isGyroNormal at
                // click time, not on which button was pressed.
                handleTakeoffLandClick();
            }
        });

        landingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (blockIfPanoramaTaking()) return;
                handleTakeoffLandClick();
            }
        });

        suspendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This panel is the dialog's listener, so onRightClick decides whether an exit
                // command goes out.
                showReturnDialog();
            }
        });
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // only act when connected state actually changes
        if (connected == wasConnected) return;
        wasConnected = connected;

        if (!connected) {
            // link lost — reset to idle state
            updateButtonVisibility(true);
            // Order matters: only the take-off button is left visible, then all three are disabled
            // and the suspend button removed. A later updateStatus has to re-enable them.
            hideButtons();
            // A callback from handleTaskExit that arrives after this can still overwrite IDLE with
            // WAIT_EXIT or RUNING.
            taskState = ExitState.IDLE;
        }
    }

    // ──────────────────────────────────────────────────────────────────────
    // CustomDoubleDialog.ButtonClickListener callbacks
    // ──────────────────────────────────────────────────────────────────────

    /**
     * Left button — the task is not cancelled.
     */
    @Override
    public void onLeftClick() {
    }

    /**
     * Right button — send the exit command to cancel the running AI task.
     */
    @Override
    public void onRightClick() {
        // Only a RUNING task can be cancelled. STOP and WAIT_EXIT ignore repeated confirmations,
        // so no second exit command is sent while one is pending or accepted.
        if (taskState != ExitState.RUNING) {
            return;
        }
        handleTaskExit();
    }

    // ──────────────────────────────────────────────────────────────────────
    // Public API
    // ──────────────────────────────────────────────────────────────────────

    /**
     * Called when an AI task starts; if the current task state is IDLE, marks it as running
     * and replaces the button container with the suspend button labelled for the task type.
     */
    public void startTask() {
        // Repeated start notifications while RUNING, STOP or WAIT_EXIT are ignored, so the label
        // is set once per task and resetTask must run before the next task can start.
        if (taskState != ExitState.IDLE) {
            return;
        }
        taskState = ExitState.RUNING;
        // A taskType outside 2, 3, 7, 8 and 9 still moves to RUNING, but the button container
        // stays showing because showSuspendHint is not called.
        if (taskType == 2) {
            showSuspendHint(true, getTextById(R.string.x8_ai_fly_take_off));
        } else if (taskType == 3) {
            showSuspendHint(true, getTextById(R.string.x8_ai_fly_land_off));
        } else if (taskType == 7) {
            showSuspendHint(true, getTextById(R.string.x8_ai_fly_return_home));
        } else if (taskType == 8) {
            showSuspendHint(true, getTextById(R.string.x8_ai_fly_disconnect_return_home));
        } else if (taskType == 9) {
            showSuspendHint(true, getTextById(R.string.x8_ai_fly_lowpower_return_home));
        }
    }

    /**
     * Hide the button container.
     */
    public void hideButtonContainer() {
        setButtonContainerVisible(false);
    }

    /**
     * Make both the button container and the suspend button invisible.
     */
    public void hideControls() {
        buttonContainer.setVisibility(View.INVISIBLE);
        suspendButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Show the button container again and return the task state to IDLE.
     */
    public void resetTask() {
        // Clears the previous task's label; going back to IDLE lets the next startTask run.
        showSuspendHint(false, "");
        taskState = ExitState.IDLE;
    }

    /**
     * Make the button container visible.
     */
    public void restoreButtonContainer() {
        buttonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Make the button container visible.
     */
    public void showButtonContainer() {
        buttonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Update the panel's button enabled-state and layout based on the current aircraft state.
     * Also records whether the heartbeat reports control type 3, which selects the
     * special take-off dialog.
     *
     * @param heart the latest auto-FC status packet from the drone, or null.
     */
    public void updateStatus(AutoFcHeart heart) {
        // Recomputed on every call, so a null heartbeat turns special mode off until a heartbeat
        // with control type 3 arrives.
        specialFlyMode = (heart != null && heart.getCtrlType() == 3);
        SettingsState drone = DroneHub.getInstance().getAircraft();

        if (drone.isGyroNormal()) {
            updateButtonVisibility(false);
            courseReversalButton.setEnabled(true);
            boolean landingEnabled = false;

            // In pilot mode landing is always allowed. Otherwise mode 1 disables it, modes 2 and 3
            // enable it, and any other mode leaves it disabled.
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
            landingButton.setEnabled(landingEnabled);
        }

        // Checked after the gyro block, not instead of it. When both checks pass, this block runs
        // last, so only the take-off button stays visible and course reversal ends up disabled.
        if (drone.isCompassOk()) {
            updateButtonVisibility(true);
            // Take-off needs isLandingReady plus mode 2 or 3; mode 1 or any other mode keeps it
            // disabled.
            if (drone.isLandingReady()) {
                boolean available = false;
                int flightMode = DroneHub.getInstance().getAircraft().getMode();
                if (flightMode == 1) {
                    available = false;
                } else if (flightMode == 3 || flightMode == 2) {
                    available = true;
                }
                takeOffButton.setEnabled(available);
            } else {
                takeOffButton.setEnabled(false);
            }
            courseReversalButton.setEnabled(false);
        }
    }

    /**
     * Make the button container visible if the state holder allows it.
     */
    public void showIfAllowed() {
        if (stateHolder.isIdle()) {
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the {@link ControlSender} used to send the task exit commands to the drone.
     *
     * @param sender the control sender instance.
     */
    public void setTaskController(ControlSender sender) {
        this.taskController = sender;
    }

    /**
     * Set the AI task type so the panel can render the correct text and exit command.
     *
     * @param type the task type.
     */
    public void setTaskType(int type) {
        this.taskType = type;
    }

    /**
     * Show or hide the button container.
     *
     * @param visible true to show, false to hide.
     */
    public void setButtonContainerVisible(boolean visible) {
        // GONE gives up the container's layout space, whereas hideControls uses INVISIBLE and
        // keeps it.
        int state = visible ? View.VISIBLE : View.GONE;
        buttonContainer.setVisibility(state);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Private helpers
    // ──────────────────────────────────────────────────────────────────────

    /**
     * If a panorama capture is in progress, show a hint and block the action.
     *
     * @return true if the action is blocked (caller should return), false if execution should continue.
     */
    private boolean blockIfPanoramaTaking() {
        if (DroneHub.getInstance().getLinkManager().isPanoramaTaking()) {
            TipsToast.popup(activity, rootView.getContext().getString(R.string.x8_main_panorama_take_hint1), Toast.LENGTH_LONG);
            return true;
        }
        return false;
    }

    /**
     * Gyro normal opens the landing dialog, otherwise the take-off dialog; specialFlyMode from the
     * last updateStatus selects the take-off variant.
     */
    private void handleTakeoffLandClick() {
        if (DroneHub.getInstance().getAircraft().isGyroNormal()) {
            helper.showLandDialog();
        } else {
            helper.showTakeOffDialog(specialFlyMode);
        }
    }

    /**
     * Show a {@link CustomDoubleDialog} for the current task type with task-specific
     * title and message strings. The right button cancels the task, the left button does not.
     */
    public void showReturnDialog() {
        Context ctx = rootView.getContext();
        // These empty defaults are used when taskType matches none of 2, 3, 7, 8 and 9, so the
        // dialog still opens with blank text.
        String title = "";
        String message = "";

        if (taskType == 2) {
            title = ctx.getString(R.string.x8_ai_fly_take_off);
            message = ctx.getString(R.string.x8_ai_fly_takeland_exit);
        } else if (taskType == 3) {
            title = ctx.getString(R.string.x8_ai_fly_land_off);
            message = ctx.getString(R.string.x8_ai_fly_takeland_exit);
        } else if (taskType == 7) {
            title = ctx.getString(R.string.x8_ai_fly_return_home);
            message = ctx.getString(R.string.x8_ai_fly_return_exit);
        } else if (taskType == 8) {
            title = ctx.getString(R.string.x8_ai_fly_disconnect_return_home);
            message = ctx.getString(R.string.x8_ai_fly_return_exit);
        } else if (taskType == 9) {
            title = ctx.getString(R.string.x8_ai_fly_lowpower_return_home);
            message = ctx.getString(R.string.x8_ai_fly_return_exit);
        }

        // A new dialog is built on every call and the field keeps only the latest one.
        returnDialog = new CustomDoubleDialog(ctx, title, message, this);
        returnDialog.show();
    }

    /**
     * Cancel the current task. The exact command depends on {@link #taskType}.
     * The state is STOP while the command is pending, WAIT_EXIT when the drone accepted it
     * and RUNING again when it failed.
     */
    private void handleTaskExit() {
        // STOP is set before sending, so a second confirmation during the round-trip is refused by
        // onRightClick.
        taskState = ExitState.STOP;
        AppLog.debug("taskExit", taskType + "==========");

        // Type 9 sends the landing exit, not the return-home exit that types 7 and 8 use.
        if (taskType == 2) {
            taskController.exitTakeoff(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        taskState = ExitState.WAIT_EXIT;
                    } else {
                        // Failure goes back to RUNING so the user can confirm the exit again.
                        taskState = ExitState.RUNING;
                    }
                }
            });
        } else if (taskType == 3) {
            taskController.exitLanding(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        taskState = ExitState.WAIT_EXIT;
                    } else {
                        taskState = ExitState.RUNING;
                    }
                }
            });
        } else if (taskType == 7) {
            taskController.exitReturnHome(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    // Only type 7 logs the outcome and reports a failure code to the user.
                    AppLog.debug("taskExit", taskType + "==========" + result.isSuccess());
                    if (result.isSuccess()) {
                        taskState = ExitState.WAIT_EXIT;
                        AppLog.debug("taskExit", taskType + "====isSuccess======" + String.valueOf(taskState));
                    } else {
                        taskState = ExitState.RUNING;
                        // error code 50: show the return-home error hint
                        if (result.getMsgRpt() == 50) {
                            X8ToastUtil.showToast(rootView.getContext(), getTextById(R.string.x8_ai_fly_return_home_error), Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        } else if (taskType == 8) {
            taskController.exitReturnHome(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        taskState = ExitState.WAIT_EXIT;
                    } else {
                        taskState = ExitState.RUNING;
                    }
                }
            });
        } else if (taskType == 9) {
            taskController.exitLanding(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        taskState = ExitState.WAIT_EXIT;
                    } else {
                        taskState = ExitState.RUNING;
                    }
                }
            });
        }
    }

    /**
     * Switch between the take-off button and the course reversal / landing buttons.
     *
     * @param show true to show only the take-off button, false to show course reversal and landing.
     */
    private void updateButtonVisibility(boolean show) {
        // INVISIBLE rather than GONE keeps space reserved for the hidden buttons.
        courseReversalButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        landingButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        takeOffButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Disable all control buttons and hide the suspend button.
     */
    private void hideButtons() {
        // Only enabled state changes here; which of the three buttons is visible is left as it
        // was.
        courseReversalButton.setEnabled(false);
        landingButton.setEnabled(false);
        takeOffButton.setEnabled(false);
        suspendButton.setVisibility(View.GONE);
    }

    /**
     * Show either the suspend button (with a text label) or the button container.
     *
     * @param visible true to show the suspend button, false to show the button container.
     * @param text    the label set on the suspend button.
     */
    @SuppressLint("SetTextI18n")
    private void showSuspendHint(boolean visible, String text) {
        // After this call exactly one of the container and the suspend button is visible, and the
        // other is GONE.
        buttonContainer.setVisibility(!visible ? View.VISIBLE : View.GONE);
        suspendButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        suspendButton.setText(text);
    }
}
