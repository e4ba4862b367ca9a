/*
 * Drives the aircraft's compass calibration. The start button sends a START command, and a
 * successful reply starts a Handler loop that queries the calibration status every 200 ms. Each
 * status reply is mapped, by its step and status code, to on-screen instructions, a NEXT_STEP
 * command, or the success or failure result; success and failure stop the loop and send ALL_DONE
 * or QUIT. The shared state field decides whether onStop closes the panel or opens the exit
 * dialog. Confirming that dialog sets INTERRUPT and sends QUIT, and the quit reply then closes the
 * panel. While calibrating, the aircraft timeout is raised to CALIBRATING_TIMEOUT; every result
 * and every close set it back to DEFAULT_TIMEOUT.
 */
package app.x8d.panel;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;

import app.calibration.CalibrationCommand;
import app.calibration.CalibrationMode;
import app.calibration.CalibrationStatusCode;
import app.calibration.CalibrationType;
import app.calibration.ModuleType;

import app.ack.CalibrationStatus;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.geo.BitmapCache;
import app.ui.panel.MediaCallback;
import app.ui.panel.ToggleablePanel;
import app.util2.AppLog;

/**
 * Compass calibration panel: sends calibration commands, polls the calibration
 * state every 200 ms while running and shows the instruction and result views.
 */
public class CompassCalibrationPanel extends ToggleablePanel implements View.OnClickListener {
    private TextView tipText;
    /**
     * Host callback told about panel transitions: onPause on resume, onStop once calibration
     * starts, onPlay on return or on success confirmation, and onRelease on close. It is called
     * without null checks, so it must be set before onResume.
     */
    private MediaCallback calibrationCallback;
    private TextView subTipText;
    private ImageView returnImage;
    private Button calibrationButton;
    private View resultView;
    private ImageView resultImage;
    private TextView resultTipText;
    private TextView resultSubTipText;
    private Button resultConfirmButton;
    private View calibrationContentView;
    /**
     * Current calibration phase, written by the command and status callbacks and read by onStop,
     * onRelayChanged and onResultConfirm. It stays IDLE after START succeeds until the first
     * status reply for step 1 sets HORIZONTAL.
     */
    private CalibrationState state = CalibrationState.IDLE;
    /**
     * Created on the first onStop that finds a calibration under way, and reused after that.
     */
    private DoubleButtonDialog exitDialog;
    private ImageView calibrationFlagImage;
    /**
     * Sends the calibration commands and status queries; every command here uses the CALI_MAG type
     * and manual mode, passed as enum ordinals.
     */
    private CommandSender calibrationManager;


    /**
     * Each message 0 sends one status query and reposts itself 200 ms later, so polling runs until
     * something removes message 0. onCalibrationStateReceived checks for a queued message 0 to
     * tell whether polling is still on.
     */
    @SuppressLint("HandlerLeak")
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            requestCalibrationState();
            sendEmptyMessageDelayed(0, DEFAULT_DELAYED_TIME);
        }
    };

    /**
     * Replaces the instruction view with the success result, hides the failure sub-tip and
     * restores the default aircraft timeout.
     */
    private void showCalibrationSuccess() {
        resultSubTipText.setVisibility(View.GONE);
        calibrationContentView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.x8_img_drone_calibartion_success);
        resultTipText.setText(getText(R.string.x8_compass_result_success));
        resultConfirmButton.setText(getText(R.string.x8_compass_reuslt_success_confirm));
        DroneHub.getInstance().getAircraft().setTimeout(DEFAULT_TIMEOUT);
    }

    /**
     * The reply goes to onQuitResponse, which sets IDLE and closes the panel if the user had asked
     * to exit.
     */
    private void sendQuitCommand() {
        calibrationManager.sendCalibrationCommand(CalibrationType.CALI_MAG.ordinal(), CalibrationCommand.CALI_CMD_QUIT.ordinal(), CalibrationMode.CALI_MODE_MANUALLY.ordinal(), (cmdResult, output) -> {
            onQuitResponse(cmdResult, output);
        });
    }

    /**
     * After a success the confirm button hands control back through onPlay. After a failure it
     * resets to the start view with the start button shown, ready for another attempt.
     */
    private void onResultConfirm() {
        if (state == CalibrationState.SUCCESS) {
            calibrationCallback.onPlay();
        } else {
            tipText.setText(getText(R.string.x8_compass_calibartion_tip));
            subTipText.setVisibility(View.GONE);
            calibrationButton.setVisibility(View.VISIBLE);
            calibrationContentView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
        }
    }

    private void sendStartCommand() {
        calibrationManager.sendCalibrationCommand(CalibrationType.CALI_MAG.ordinal(), CalibrationCommand.CALI_CMD_START.ordinal(), CalibrationMode.CALI_MODE_MANUALLY.ordinal(), (cmdResult, output) -> {
            onStartResponse(cmdResult, output);
        });
    }

    @Override
    public String getText(int stringId) {
        return rootView.getContext().getResources().getString(stringId);
    }

    /**
     * First instruction step. Unlike the later steps it also sets visibility: it shows the
     * instruction view and hides the result view and the start button. It is called on every poll
     * reply for step 1, so these settings are re-applied every 200 ms.
     */
    private void showHorizontalStep() {
        calibrationContentView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        tipText.setText(getText(R.string.x8_compass_calibartion_horizontal));
        subTipText.setText(getText(R.string.x8_compass_calibartion_horizontal_tip));
        subTipText.setVisibility(View.VISIBLE);
        calibrationButton.setVisibility(View.GONE);
        calibrationFlagImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_img_camp_hr));
    }

    /**
     * Only swaps the texts and the image; it relies on showHorizontalStep having already made the
     * instruction view visible and hidden the start button.
     */
    private void showVerticalStep() {
        tipText.setText(getText(R.string.x8_compass_calibartion_vertical));
        subTipText.setText(getText(R.string.x8_compass_calibartion_vertical_tip));
        calibrationFlagImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_img_camp_vr));
    }

    /**
     * Works like showVerticalStep; it is shown for step value -125 and does not change state.
     */
    private void showLateralStep() {
        tipText.setText(getText(R.string.x8_compass_calibartion_lateral));
        subTipText.setText(getText(R.string.x8_compass_calibartion_lateral_tip));
        calibrationFlagImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_lateral_calibration2));
    }

    /**
     * Sent on success. Its reply closes the panel only when state is INTERRUPT, so after a normal
     * success the panel stays open on the result view.
     */
    private void sendAllDoneCommand() {
        calibrationManager.sendCalibrationCommand(CalibrationType.CALI_MAG.ordinal(), CalibrationCommand.CALI_CMD_ALL_DONE.ordinal(), CalibrationMode.CALI_MODE_MANUALLY.ordinal(), (cmdResult, output) -> {
            onAllDoneResponse(cmdResult, output);
        });
    }

    /**
     * Used for step -126 when sampling is done. The reply is not acted on; the next poll shows the
     * outcome.
     */
    private void sendNextStepCommand() {
        calibrationManager.sendCalibrationCommand(CalibrationType.CALI_MAG.ordinal(), CalibrationCommand.CALI_CMD_NEXT_STEP.ordinal(), CalibrationMode.CALI_MODE_MANUALLY.ordinal(), (cmdResult, output) -> {
            ignoreResponse(cmdResult, output);
        });
    }


    /**
     * The cast fixes the lambda's target type to ResultCallback<CalibrationStatus>, so the reply
     * arrives typed in onCalibrationStateReceived.
     */
    private void requestCalibrationState() {
        calibrationManager.queryCalibrationState(ModuleType.MAGM.ordinal(), CalibrationType.CALI_MAG.ordinal(), (ResultCallback<CalibrationStatus>) (cmdResult, calibrationStatus) -> {
            onCalibrationStateReceived(cmdResult, calibrationStatus);
        });
    }

    /**
     * Closes the panel only for a user-requested exit; SUCCESS and the other states are left
     * unchanged.
     */
    private void onAllDoneResponse(CmdResult result, Object output) {
        if (result.isSuccess() && state == CalibrationState.INTERRUPT) {
            state = CalibrationState.IDLE;
            this.onStop();
        }
    }

    private static void ignoreResponse(CmdResult cmdResult, Object output) {

    }

    /**
     * Maps one status reply to a UI step and an action. Steps 1 and 2 set HORIZONTAL or VERTICAL.
     * Steps 1, 2 and -125 send NEXT_STEP when sampling is done and fail on error. Step -126 sends
     * NEXT_STEP on sample done, finishes on done and fails on error. Example: step 2 with
     * CALI_STA_SAMPLE_DONE sets VERTICAL, shows the vertical instructions and sends NEXT_STEP, and
     * polling keeps going. Failed queries, other steps and other status codes change nothing.
     */
    private void onCalibrationStateReceived(CmdResult cmdResult, CalibrationStatus calibrationStatus) {
        // Replies that arrive after a result, a disconnect or a close has stopped polling are
        // dropped, so they cannot redraw the panel or change state.
        if (!pollHandler.hasMessages(0)) {
            return;
        }
        if (cmdResult.isSuccess()) {
            AppLog.debug("getCalibrationState：", calibrationStatus.toString());
            if (calibrationStatus.getStep() == 1) {
                state = CalibrationState.HORIZONTAL;
                showHorizontalStep();
                // getStatusCode is compared with the ordinal of each CalibrationStatusCode
                // constant.
                if (calibrationStatus.getStatusCode() == CalibrationStatusCode.CALI_STA_SAMPLE_DONE.ordinal()) {
                    sendNextStepAfterSample();
                } else if (calibrationStatus.getStatusCode() == CalibrationStatusCode.CALI_STA_ERR.ordinal()) {
                    onCalibrationFailed();
                }
            } else if (calibrationStatus.getStep() == 2) {
                state = CalibrationState.VERTICAL;
                showVerticalStep();
                if (calibrationStatus.getStatusCode() == CalibrationStatusCode.CALI_STA_SAMPLE_DONE.ordinal()) {
                    sendNextStepAfterSample();
                } else if (calibrationStatus.getStatusCode() == CalibrationStatusCode.CALI_STA_ERR.ordinal()) {
                    onCalibrationFailed();
                }
            } else if (calibrationStatus.getStep() == -126) {
                if (calibrationStatus.getStatusCode() == CalibrationStatusCode.CALI_STA_SAMPLE_DONE.ordinal()) {
                    sendNextStepCommand();
                } else if (calibrationStatus.getStatusCode() == CalibrationStatusCode.CALI_STA_DONE.ordinal()) {
                    onCalibrationSuccess();
                } else if (calibrationStatus.getStatusCode() == CalibrationStatusCode.CALI_STA_ERR.ordinal()) {
                    onCalibrationFailed();
                }
            } else if (calibrationStatus.getStep() == -125) {
                showLateralStep();
                if (calibrationStatus.getStatusCode() == CalibrationStatusCode.CALI_STA_SAMPLE_DONE.ordinal()) {
                    sendNextStepAfterSample();
                } else if (calibrationStatus.getStatusCode() == CalibrationStatusCode.CALI_STA_ERR.ordinal()) {
                    onCalibrationFailed();
                }
            }
        }
    }

    private static void ignoreNextStepResponse(CmdResult cmdResult, Object output) {

    }

    /**
     * Success and failure of QUIT lead to the same outcome: state becomes IDLE. If the user had
     * asked to exit (INTERRUPT), onStop runs again, sees IDLE and closes the panel. After a
     * calibration failure, this reply turns FAILED into IDLE.
     */
    private void onQuitResponse(CmdResult result, Object output) {
        if (result.isSuccess()) {
            if (state == CalibrationState.INTERRUPT) {
                state = CalibrationState.IDLE;
                this.onStop();
            }else {
                state = CalibrationState.IDLE;
            }
        }else {
            if (state == CalibrationState.INTERRUPT) {
                state = CalibrationState.IDLE;
                this.onStop();
            }else {
                state = CalibrationState.IDLE;
            }
        }
    }

    /**
     * On success, polling starts at once and the longer timeout is applied. On failure, state
     * returns to IDLE and nothing changes on screen.
     */
    private void onStartResponse(CmdResult result, Object output) {
        if (result.isSuccess()) {
            pollHandler.sendEmptyMessage(0);
            DroneHub.getInstance().getAircraft().setTimeout(CALIBRATING_TIMEOUT);
            calibrationCallback.onStop();
        } else {
            state = CalibrationState.IDLE;
        }
    }

    /**
     * Same NEXT_STEP command as sendNextStepCommand, used for steps 1, 2 and -125; its reply is
     * not acted on either.
     */
    private void sendNextStepAfterSample() {
        calibrationManager.sendCalibrationCommand(CalibrationType.CALI_MAG.ordinal(), CalibrationCommand.CALI_CMD_NEXT_STEP.ordinal(), CalibrationMode.CALI_MODE_MANUALLY.ordinal(), (cmdResult, output) -> {
            ignoreNextStepResponse(cmdResult, output);
        });
    }

    /**
     * State is set before QUIT goes out, so the quit reply sees FAILED rather than INTERRUPT and
     * leaves the panel open. Polling then stops and the failure view is shown.
     */
    private void onCalibrationFailed() {
        state = CalibrationState.FAILED;
        sendQuitCommand();
        pollHandler.removeMessages(0);
        showFailedResult();
    }

    /**
     * Used when the link drops: it stops polling and shows the failure view without sending QUIT.
     * DISCONNECT_FAILED lets onStop close the panel directly.
     */
    private void onDisconnectFailed() {
        state = CalibrationState.DISCONNECT_FAILED;
        pollHandler.removeMessages(0);
        showFailedResult();
    }

    /**
     * Shared by both failure paths; it also restores the default aircraft timeout.
     */
    private void showFailedResult() {
        calibrationContentView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        resultSubTipText.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.x8_img_drone_calibartion_failed);
        resultTipText.setText(getText(R.string.x8_compass_result_failed));
        resultSubTipText.setText(getText(R.string.x8_compass_result_failed_tip));
        resultConfirmButton.setText(getText(R.string.x8_compass_reuslt_failed_confirm));
        DroneHub.getInstance().getAircraft().setTimeout(DEFAULT_TIMEOUT);
    }

    /**
     * Sets SUCCESS before ALL_DONE goes out, so that reply does not close the panel. It then stops
     * polling and shows the success view.
     */
    public void onCalibrationSuccess() {
        state = CalibrationState.SUCCESS;
        sendAllDoneCommand();
        pollHandler.removeMessages(0);
        showCalibrationSuccess();
    }

    /**
     * Delay in milliseconds between status queries, passed to sendEmptyMessageDelayed.
     */
    private static final int DEFAULT_DELAYED_TIME = 200;
    /**
     * Aircraft timeout applied while a calibration is running.
     */
    private static final int CALIBRATING_TIMEOUT = 5000;
    /**
     * Aircraft timeout restored when a calibration ends or the panel closes.
     */
    private static final int DEFAULT_TIMEOUT = 2000;

    public CompassCalibrationPanel(View rootView) {
        super(rootView);
    }

    /**
     * Needs bindView to have run, since it attaches this panel as click listener to views that
     * bindView looks up.
     */
    @Override
    public void initViews() {
        returnImage.setOnClickListener(this);
        calibrationButton.setOnClickListener(this);
        resultConfirmButton.setOnClickListener(this);
    }

    public void setCalibrationCallback(MediaCallback calibrationCallback) {
        this.calibrationCallback = calibrationCallback;
    }

    /**
     * Used without null checks by every command and query, so it must be set before the start
     * button can be pressed.
     */
    public void setCalibrationManager(CommandSender calibrationManager) {
        this.calibrationManager = calibrationManager;
    }

    /**
     * In IDLE or DISCONNECT_FAILED the panel closes: readyFlag is cleared, the content hidden, the
     * exit hook run, polling stopped, the host released and the default timeout restored. In any
     * other state, SUCCESS and FAILED included, onStop only shows the exit dialog.
     */
    @Override
    public void onStop() {
        if (state == CalibrationState.IDLE || state == CalibrationState.DISCONNECT_FAILED) {
            readyFlag = false;
            contentGroup.setVisibility(View.GONE);
            onExitHook();
            pollHandler.removeMessages(0);
            calibrationCallback.onRelease();
            DroneHub.getInstance().getAircraft().setTimeout(DEFAULT_TIMEOUT);
        } else {
            if (exitDialog == null) {
                String exitTitleString = rootView.getResources().getString(R.string.x8_fc_item_compass_calibration);
                String exitContentString = rootView.getResources().getString(R.string.x8_fc_item_compass_calibration_exit);
                exitDialog = new DoubleButtonDialog(rootView.getContext(), exitTitleString, exitContentString, new DoubleButtonDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        // State may have changed while the dialog was open. If nothing is running
                        // the panel closes at once; otherwise INTERRUPT marks the exit request,
                        // QUIT is sent, and onQuitResponse finishes the close.
                        if ((state == CalibrationState.IDLE || state == CalibrationState.DISCONNECT_FAILED)) {
                            onStop();
                        } else {
                            state = CalibrationState.INTERRUPT;
                            sendQuitCommand();
                        }
                    }
                });
            }
            exitDialog.show();
        }
    }

    /**
     * Phases of one calibration run. INTERRUPT means the user confirmed the exit and a QUIT reply
     * is awaited.
     */
    public enum CalibrationState {
        IDLE,
        HORIZONTAL,
        VERTICAL,
        SUCCESS,
        FAILED,
        INTERRUPT,
        DISCONNECT_FAILED,
    }

    /**
     * Ignored until onResume sets readyFlag. With the link up, it refreshes the inherited flags.
     * When isCompassEnabled is false and no calibration is running, the start button is enabled;
     * when it is true, the button is disabled and the in-sky tip shown.
     */
    @Override
    public void onRelayChanged(boolean enabled) {
        if (!readyFlag) return;
        if (enabled) {
            refreshState();
            if (!isCompassEnabled) {
                if (state == CalibrationState.IDLE || state == CalibrationState.SUCCESS || state == CalibrationState.FAILED || state == CalibrationState.DISCONNECT_FAILED) {
                    calibrationButton.setEnabled(true);
                    calibrationFlagImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_img_camp_enable));
                    tipText.setText(rootView.getContext().getString(R.string.x8_compass_calibartion_tip));
                }
            } else {
                calibrationButton.setEnabled(false);
                calibrationFlagImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_img_camp_disable));
                tipText.setText(rootView.getContext().getString(R.string.x8_compass_calibartion_insky_tip));
            }
        } else {
            calibrationButton.setEnabled(false);
            calibrationFlagImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_img_camp_disable));
            // With the link down, any state other than IDLE or DISCONNECT_FAILED becomes a
            // disconnect failure, SUCCESS and FAILED included.
            if (state != CalibrationState.IDLE && state != CalibrationState.DISCONNECT_FAILED) {
                onDisconnectFailed();
            }
        }
    }


    /**
     * readyFlag is set first because onRelayChanged returns early without it. The start view is
     * reset, then onRelayChanged(isGpsEnabled) sets the button and image for the current inherited
     * flags.
     */
    @Override
    public void onResume() {
        readyFlag = true;
        tipText.setText(getText(R.string.x8_compass_calibartion_tip));
        subTipText.setVisibility(View.GONE);
        calibrationButton.setVisibility(View.VISIBLE);
        contentGroup.setVisibility(View.VISIBLE);
        refreshState();
        onRelayChanged(isGpsEnabled);
        calibrationCallback.onPause();
    }

    // Called when the panel closes; empty by default.
    public void onExitHook() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_return) {
            // onPlay runs only when onStop closed the panel, not when it only showed the exit
            // dialog.
            onStop();
            if (!readyFlag) {
                calibrationCallback.onPlay();
            }
        } else if (v.getId() == R.id.btn_compass_calibration) {
            sendStartCommand();
        } else if (v.getId() == R.id.btn_compass_result_confirm) {
            onResultConfirm();
        }
    }

    /**
     * With attachToRoot true, LayoutInflater returns rootView itself, so contentGroup is the root
     * view and hiding it in onStop hides the whole root. The horizontal tip and hidden start
     * button set here are replaced by onResume's start view.
     */
    @Override
    public void bindView(View rootView) {
        contentGroup = LayoutInflater.from(rootView.getContext()).inflate(
                R.layout.x8d_main_fc_item_drone_calibration, (ViewGroup) rootView, true);
        calibrationContentView = contentGroup.findViewById(R.id.rl_drone_calibartion_content);
        resultView = contentGroup.findViewById(R.id.rl_drone_calibartion_result);
        returnImage = (ImageView) contentGroup.findViewById(R.id.img_return);
        tipText = (TextView) contentGroup.findViewById(R.id.tv_tip);
        subTipText = (TextView) contentGroup.findViewById(R.id.tv_tip1);
        calibrationButton = (Button) contentGroup.findViewById(R.id.btn_compass_calibration);
        resultImage = (ImageView) contentGroup.findViewById(R.id.img_result);
        resultTipText = (TextView) contentGroup.findViewById(R.id.tv_result_tip);
        resultSubTipText = (TextView) contentGroup.findViewById(R.id.tv_result_tip1);
        resultConfirmButton = (Button) contentGroup.findViewById(R.id.btn_compass_result_confirm);
        calibrationFlagImage = (ImageView) rootView.findViewById(R.id.img_camp_flag);
        calibrationFlagImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_img_camp_enable));
        calibrationContentView.setVisibility(View.VISIBLE);
        calibrationContentView.setEnabled(false);
        resultView.setVisibility(View.GONE);
        tipText.setText(getText(R.string.x8_compass_calibartion_horizontal));
        subTipText.setVisibility(View.VISIBLE);
        calibrationButton.setVisibility(View.GONE);
    }

}
