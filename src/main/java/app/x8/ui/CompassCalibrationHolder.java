/*
 * Runs a manual magnetometer calibration panel. The start button sends a start command through the
 * CommandSender. Once that succeeds, a Handler polls the calibration state and re-posts itself 200
 * ms after each poll, so each reply drives the horizontal, vertical and lateral step screens and
 * asks for the next step once a sample completes. A done status, an error status or a lost
 * connection stops polling and swaps the content view for a result view; success also sends an
 * all-done command. The shared CalibrationState decides whether hiding closes the panel at once or
 * first asks in an exit dialog and sends a quit command.
 */
package app.x8.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;

import app.ack.CalibrationStatus;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.QuadActionCallback;
import app.callbacks.ViewGroupPanel;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.image.BitmapCache;
import app.util2.AppLog;

import app.calibration.CalibrationCommand;
import app.calibration.CalibrationMode;
import app.calibration.CalibrationStatusCode;
import app.calibration.CalibrationType;
import app.calibration.ModuleType;

/**
 * desc:指南针校准
 */
public class CompassCalibrationHolder extends ViewGroupPanel implements View.OnClickListener {

    private ImageView returnImage;
    private TextView tipText;
    private TextView subTipText;
    private Button calibrationButton;

    private View resultView;
    private View contentView;
    private ImageView resultImage;
    private TextView resultTipText;
    private TextView resultTipSubText;
    private Button resultConfirmButton;
    private QuadActionCallback calibrationNavigator;
    private ImageView flagImage;

    /**
     * Starts IDLE. IDLE and DISCONNECT_FAILED are the only states in which onHide closes the panel
     * directly; any other state routes hiding through the exit dialog.
     */
    private CalibrationState state = CalibrationState.IDLE;

    /** 使用 CommandSender 进行校准指令发送与轮询 **/
    private CommandSender calibrationService;
    private CustomDoubleDialog exitDialog;

    public CompassCalibrationHolder(View rootView) {
        super(rootView);
    }

    /**
     * Puts the device-state check interval back to 2000, which onStartResult raised to 5000 for
     * the length of the run.
     */
    private void showFailedResult() {
        contentView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        resultTipSubText.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.x8_img_drone_calibartion_failed);
        resultTipText.setText(getTextById(R.string.x8_compass_result_failed));
        resultTipSubText.setText(getTextById(R.string.x8_compass_result_failed_tip));
        resultConfirmButton.setText(getTextById(R.string.x8_compass_reuslt_failed_confirm));
        DroneHub.getInstance().getDeviceState().setCheckInterval(2000);
    }

    /**
     * The sub-tip line is hidden here because the success screen carries only the main result
     * text. The check interval is restored to 2000 as on failure.
     */
    private void showSuccessResult() {
        resultTipSubText.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.x8_img_drone_calibartion_success);
        resultTipText.setText(getTextById(R.string.x8_compass_result_success));
        resultConfirmButton.setText(getTextById(R.string.x8_compass_reuslt_success_confirm));
        DroneHub.getInstance().getDeviceState().setCheckInterval(2000);
    }

    /**
     * The reply goes to onCancelResult, which always ends in IDLE and closes the panel if the user
     * had confirmed exit (INTERRUPT).
     */
    private void cancelCalibration() {
        calibrationService.sendCalibrationCommand(CalibrationType.CALI_MAG.ordinal(),
                CalibrationCommand.CALI_CMD_QUIT.ordinal(),
                CalibrationMode.CALI_MODE_MANUALLY.ordinal(),
                (result, data) -> onCancelResult(result, data));
    }

    /**
     * After success, control passes to the navigator's onFirst. After any other outcome, the start
     * screen with its button is restored so the user can run the calibration again.
     */
    private void onConfirmResult() {
        if (state == CalibrationState.SUCCESS) {
            calibrationNavigator.onFirst();
            return;
        }
        tipText.setText(getTextById(R.string.x8_compass_calibartion_tip));
        subTipText.setVisibility(View.GONE);
        calibrationButton.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
    }

    /**
     * State is not changed here. Polling starts only in onStartResult, once the device accepts the
     * start command.
     */
    private void startCalibration() {
        calibrationService.sendCalibrationCommand(CalibrationType.CALI_MAG.ordinal(),
                CalibrationCommand.CALI_CMD_START.ordinal(),
                CalibrationMode.CALI_MODE_MANUALLY.ordinal(),
                (result, data) -> onStartResult(result, data));
    }

    /**
     * Only the horizontal step switches back to the content view and hides the start button. The
     * vertical and lateral steps change just text and image and rely on this layout already being
     * in place.
     */
    private void showHorizontalStep() {
        contentView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        tipText.setText(getTextById(R.string.x8_compass_calibartion_horizontal));
        subTipText.setText(getTextById(R.string.x8_compass_calibartion_horizontal_tip));
        subTipText.setVisibility(View.VISIBLE);
        calibrationButton.setVisibility(View.GONE);
        flagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_camp_h));
    }

    private void showVerticalStep() {
        tipText.setText(getTextById(R.string.x8_compass_calibartion_vertical));
        subTipText.setText(getTextById(R.string.x8_compass_calibartion_vertical_tip));
        flagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_camp_v));
    }

    private void showLateralStep() {
        tipText.setText(getTextById(R.string.x8_compass_calibartion_lateral));
        subTipText.setText(getTextById(R.string.x8_compass_calibartion_lateral_tip));
        flagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(),R.drawable.x8se21_lateral_calibration2));
    }

    /**
     * The reply is handled in onAllDoneResult, which closes the panel only if the state is
     * INTERRUPT when it arrives.
     */
    private void sendAllDone() {
        calibrationService.sendCalibrationCommand(CalibrationType.CALI_MAG.ordinal(),
                CalibrationCommand.CALI_CMD_ALL_DONE.ordinal(),
                CalibrationMode.CALI_MODE_MANUALLY.ordinal(),
                (result, data) -> onAllDoneResult(result, data));
    }

    /**
     * Used only when step -126 reports a finished sample. Its reply is not acted on.
     */
    private void requestNextStep() {
        calibrationService.sendCalibrationCommand(CalibrationType.CALI_MAG.ordinal(),
                CalibrationCommand.CALI_CMD_NEXT_STEP.ordinal(),
                CalibrationMode.CALI_MODE_MANUALLY.ordinal(),
                (result, data) -> onNextStepSent(result, data));
    }

    /**
     * The cast types the lambda as ResultCallback<CalibrationStatus>, so the reply arrives as a
     * CalibrationStatus for onCalibrationState.
     */
    private void pollCalibrationState() {
        calibrationService.queryCalibrationState(ModuleType.MAGM.ordinal(),
                CalibrationType.CALI_MAG.ordinal(),
                (ResultCallback<CalibrationStatus>) (result, data) -> onCalibrationState(result, data));
    }

    private void onAllDoneResult(CmdResult result, Object data) {
        if (result.isSuccess() && state == CalibrationState.INTERRUPT) {
            state = CalibrationState.IDLE;
            onHide();
        }

    }

    private static void onNextStepSent(CmdResult result, Object data) {
    }

    /**
     * Dispatches on the reported step, then on its status. Example: step 2 with
     * CALI_STA_SAMPLE_DONE sets VERTICAL, shows the vertical screen and sends a next-step command;
     * the next poll then reports whatever step the device moved to. A failed query or an unlisted
     * step changes nothing, and polling simply continues.
     */
    private void onCalibrationState(CmdResult result, CalibrationStatus status) {
        // Finish and fail paths remove message 0 before showing a result. A reply that lands after
        // that finds no queued poll and is dropped, so it cannot redraw a step screen over the
        // result view.
        if (!pollHandler.hasMessages(0)) {
            return;
        }
        if (result.isSuccess()) {
            AppLog.debug("getCalibrationState：", status.toString());

            // Only steps 1 and 2 update state. Step -125 keeps whatever state the previous step
            // set.
            if (status.getStep() == 1) {
                state = CalibrationState.HORIZONTAL;
                showHorizontalStep();
                if (status.getStatus() == CalibrationStatusCode.CALI_STA_SAMPLE_DONE.ordinal()) {
                    requestSampleNext();
                } else if (status.getStatus() == CalibrationStatusCode.CALI_STA_ERR.ordinal()) {
                    onCalibrationFailed();
                }
                return;
            }
            if (status.getStep() == 2) {
                state = CalibrationState.VERTICAL;
                showVerticalStep();
                if (status.getStatus() == CalibrationStatusCode.CALI_STA_SAMPLE_DONE.ordinal()) {
                    requestSampleNext();
                } else if (status.getStatus() == CalibrationStatusCode.CALI_STA_ERR.ordinal()) {
                    onCalibrationFailed();
                }
                return;
            }

            // Step -126 has no screen of its own. It is the only step where CALI_STA_DONE leads to
            // success, and a finished sample there uses requestNextStep rather than
            // requestSampleNext.
            if (status.getStep() == -126) {
                if (status.getStatus() == CalibrationStatusCode.CALI_STA_SAMPLE_DONE.ordinal()) {
                    requestNextStep();
                } else if (status.getStatus() == CalibrationStatusCode.CALI_STA_DONE.ordinal()) {
                    onCalibrationSuccess();
                } else if (status.getStatus() == CalibrationStatusCode.CALI_STA_ERR.ordinal()) {
                    onCalibrationFailed();
                }
                return;
            }
            // The lateral step reuses the layout set by showHorizontalStep and only swaps the
            // texts and the image.
            if(status.getStep()==-125){

                showLateralStep();
                if (status.getStatus() == CalibrationStatusCode.CALI_STA_SAMPLE_DONE.ordinal()) {
                    requestSampleNext();
                } else if (status.getStatus() == CalibrationStatusCode.CALI_STA_ERR.ordinal()) {
                    onCalibrationFailed();
                }
                return;
            }
        }
    }

    private static void ignoreResult(CmdResult result, Object data) {
    }

    /**
     * Success and failure of the quit reply are handled the same way. The state always becomes
     * IDLE, and the panel closes only when the user had confirmed exit.
     */
    private void onCancelResult(CmdResult result, Object data) {
        if (result.isSuccess()) {
            if (state == CalibrationState.INTERRUPT) {
                state = CalibrationState.IDLE;
                onHide();
            } else {
                state = CalibrationState.IDLE;
            }
        } else {
            if (state == CalibrationState.INTERRUPT) {
                state = CalibrationState.IDLE;
                onHide();
            } else {
                state = CalibrationState.IDLE;
            }
        }
    }

    /**
     * On success, polling starts at once with an immediate message 0. The check interval is raised
     * to 5000 while calibrating, and the navigator's onThird is called. On failure, only the state
     * is reset.
     */
    private void onStartResult(CmdResult result, Object data) {
        if (result.isSuccess()) {
            pollHandler.sendEmptyMessage(0);//开启轮询
            DroneHub.getInstance().getDeviceState().setCheckInterval(5000);
            calibrationNavigator.onThird();
        } else {
            state = CalibrationState.IDLE;
        }
    }

    /**
     * Sends the same next-step command as requestNextStep but ignores the reply. It is used after
     * a finished sample in steps 1, 2 and -125.
     */
    private void requestSampleNext() {
        calibrationService.sendCalibrationCommand(CalibrationType.CALI_MAG.ordinal(),
                CalibrationCommand.CALI_CMD_NEXT_STEP.ordinal(),
                CalibrationMode.CALI_MODE_MANUALLY.ordinal(),
                (result, data) -> ignoreResult(result, data));

    }

    /**
     * The state is set to FAILED before the quit is sent; the quit reply later moves it to IDLE.
     * Polling is removed before the result view is drawn, so late poll replies are dropped.
     */
    private void onCalibrationFailed() {
        state = CalibrationState.FAILED;
        cancelCalibration();
        pollHandler.removeMessages(0);
        showFailedResult();
    }

    /**
     * No quit command is sent because the link is down. DISCONNECT_FAILED lets a later onHide
     * close the panel without the exit dialog.
     */
    private void onDisconnectFailed() {
        state = CalibrationState.DISCONNECT_FAILED;
        pollHandler.removeMessages(0);
        showFailedResult();
    }

    @SuppressLint("HandlerLeak")
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pollCalibrationState();
            sendEmptyMessageDelayed(0, 200);
        }
    };

    @Override
    public void initViews() {
        returnImage.setOnClickListener(this);
        calibrationButton.setOnClickListener(this);
        resultConfirmButton.setOnClickListener(this);
    }

    /**
     * SUCCESS makes the result screen's confirm button hand off to the navigator's onFirst instead
     * of restoring the start screen.
     */
    public void onCalibrationSuccess() {
        state = CalibrationState.SUCCESS;
        sendAllDone();
        pollHandler.removeMessages(0);
        showSuccessResult();
    }

    public void setCalibrationNavigator(QuadActionCallback calibrationNavigator) {
        this.calibrationNavigator = calibrationNavigator;
    }

    public void setCalibrationService(CommandSender calibrationService) { this.calibrationService = calibrationService; }

    @Override
    public void onHide() {

        // Closing directly clears visible, cancels any queued poll, notifies the navigator's
        // onFourth and restores the 2000 check interval.
        if (state == CalibrationState.IDLE||state== CalibrationState.DISCONNECT_FAILED) {
            visible = false;
            groupView.setVisibility(View.GONE);
            stopPolling();
            pollHandler.removeMessages(0);
            calibrationNavigator.onFourth();
            DroneHub.getInstance().getDeviceState().setCheckInterval(2000);
        } else {

            // The dialog is built once and reused. Its left button does nothing.
            if (exitDialog == null) {
                String title = rootView.getResources().getString(R.string.x8_fc_item_compass_calibration);
                String content = rootView.getResources().getString(R.string.x8_fc_item_compass_calibration_exit);
                exitDialog = new CustomDoubleDialog(rootView.getContext(), title, content, new CustomDoubleDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        // The state is read at click time, since it can change while the dialog is
                        // open. Otherwise the state is marked INTERRUPT and the quit reply closes
                        // the panel.
                        if (state == CalibrationState.IDLE||state== CalibrationState.DISCONNECT_FAILED) {
                            onHide();
                        } else {
                            state = CalibrationState.INTERRUPT;
                            cancelCalibration();
                        }
                    }
                });
            }
            exitDialog.show();
        }

    }

    @Override
    public String getTextById(int id) {
        return rootView.getContext().getResources().getString(id);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Connection changes are ignored while the panel is hidden. onDestroy sets visible first
        // so that its own call here takes effect.
        if (!visible) {
            return;
        }

        if (connected) {
            refreshState();
            if (!isRelayConnected) {
                // On the ground, the button is re-enabled only in idle or finished
                // states, so a running calibration is left alone. In the air, it is
                // disabled in any state.
                if (state == CalibrationState.IDLE ||
                        state == CalibrationState.SUCCESS ||
                        state == CalibrationState.FAILED
                        || state== CalibrationState.DISCONNECT_FAILED) {
                    calibrationButton.setEnabled(true);
                    flagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_camp_enable));
                    tipText.setText(rootView.getContext().getString(R.string.x8_compass_calibartion_tip));
                }
            } else {
                calibrationButton.setEnabled(false);
                flagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_camp_disable));
                tipText.setText(rootView.getContext().getString(R.string.x8_compass_calibartion_insky_tip));
            }
        } else {
            calibrationButton.setEnabled(false);
            flagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_camp_disable));
            if(state!= CalibrationState.IDLE&&state!= CalibrationState.DISCONNECT_FAILED) {
                onDisconnectFailed();
            }
        }
    }

    @Override
    public void onDestroy() {
        // This must be set before onConnectionChanged below, which returns early while visible is
        // false.
        visible = true;
        // Resets the panel to its start screen and shows it. It then applies the connection state
        // from isEnabledByDevice to the button and notifies the navigator's onSecond.
        tipText.setText(getTextById(R.string.x8_compass_calibartion_tip));
        subTipText.setVisibility(View.GONE);
        calibrationButton.setVisibility(View.VISIBLE);
        groupView.setVisibility(View.VISIBLE);
        refreshState();
        onConnectionChanged(isEnabledByDevice);
        calibrationNavigator.onSecond();

    }

    /**
     * INTERRUPT means the user confirmed exit and the panel waits for the quit or all-done reply
     * to close itself.
     */
    public enum CalibrationState {
        IDLE,
        HORIZONTAL,
        VERTICAL,
        SUCCESS,
        FAILED,
        INTERRUPT,
        DISCONNECT_FAILED
    }

    public void stopPolling() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_return) {
            // onHide may only open the exit dialog; onFirst is called only when it closed the panel.
            onHide();
            if (!visible) {
                calibrationNavigator.onFirst();
            }

        } else if (id == R.id.btn_compass_calibration) {
            startCalibration();

        } else if (id == R.id.btn_compass_result_confirm) {
            onConfirmResult();

        }
    }

    /**
     * The layout is inflated and attached to the given view. It starts on the horizontal tip with
     * the start button hidden; onDestroy later swaps in the start tip and the button. flagImage is
     * looked up from the passed view, not from groupView.
     */
    @Override
    public void bindView(View view) {
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        groupView = inflater.inflate(R.layout.x8s21_main_fc_item_drone_calibration, (ViewGroup) view, true);

        contentView = groupView.findViewById(R.id.rl_drone_calibartion_content);
        resultView = groupView.findViewById(R.id.rl_drone_calibartion_result);

        returnImage = groupView.findViewById(R.id.img_return);
        tipText = groupView.findViewById(R.id.tv_tip);
        subTipText = groupView.findViewById(R.id.tv_tip1);
        calibrationButton = groupView.findViewById(R.id.btn_compass_calibration);

        resultImage = groupView.findViewById(R.id.img_result);
        resultTipText = groupView.findViewById(R.id.tv_result_tip);
        resultTipSubText = groupView.findViewById(R.id.tv_result_tip1);
        resultConfirmButton = groupView.findViewById(R.id.btn_compass_result_confirm);

        //指南针中间标志图片
        flagImage = view.findViewById(R.id.img_camp_flag);
        flagImage.setImageBitmap(BitmapCache.getBitmap(view.getContext(), R.drawable.x8_img_camp_enable));

        contentView.setVisibility(View.VISIBLE);
        contentView.setEnabled(false);
        resultView.setVisibility(View.GONE);
        tipText.setText(getTextById(R.string.x8_compass_calibartion_horizontal));
        subTipText.setVisibility(View.VISIBLE);
        calibrationButton.setVisibility(View.GONE);
    }
}
