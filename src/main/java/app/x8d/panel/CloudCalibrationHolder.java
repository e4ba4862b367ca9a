/*
 * Drives a gimbal calibration panel through the states ideal, doing, fail, conBroken and finish,
 * switching between a start screen, a progress screen and a result screen. bindView inflates the
 * layout and caches the views, and it must run before initViews, open or any callback touches
 * them. startCalibration sends the start command. On success the panel moves to doing and polls
 * the aircraft every 500 ms, and CaliStateCallback routes each reply to showProgress, showFailure
 * or applyState. Relay changes, the inherited isGpsEnabled flag and the confirm and back buttons
 * move the state back to ideal or close the panel through the MediaCallback.
 */
package app.x8d.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;

import app.ack.AckCloudCaliState;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.geo.BitmapCache;
import app.ui.panel.MediaCallback;
import app.ui.panel.ToggleablePanel;

import java.util.Timer;
import java.util.TimerTask;

public class CloudCalibrationHolder extends ToggleablePanel implements View.OnClickListener {
    private Context viewContext;
    private View contentLayout;
    private ImageView backButton;
    private ImageView cloudImage;
    private Button startButton;
    private TextView tipText;
    private TextView tipText1;
    private ImageView animationView;
    private View progressLayout;
    private View resultView;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView checkTipText;
    private Button confirmButton;
    private final int idleCode = 0;
    /**
     * Sent as the argument of sendGimbalCalibration when the user confirms leaving a running
     * calibration. startCalibration sends 0 instead.
     */
    private final int doingCode = 1;
    /**
     * Compared with AckCloudCaliState.getStatus in CaliStateCallback: status 8 ends in finish and
     * 9 in fail. Any other status is treated as progress.
     */
    private final int finishCode = 8;
    private final int failCode = 9;
    private TextView resultTip;
    private TextView resultTitle;
    private ImageView resultImage;
    private DoubleButtonDialog dialog;
    public enum CalibrationState {
        ideal,
        doing,
        fail,
        conBroken,
        finish,
    }
    /**
     * state is the logical phase, and lastState is the phase applyState last drew. lastState
     * starts as null, so the first applyState call is never skipped.
     */
    private CalibrationState state = CalibrationState.ideal;
    private CalibrationState lastState = null;

    private CommandSender calibrationController;
    private MediaCallback calibrationCallback;
    /**
     * The timer and its task exist only while polling, and stopPolling cancels and nulls both.
     * resultCallback is created on the first poll tick and reused for every later request.
     */
    private Timer timer;
    private ProgressPollTask pollTask;
    CaliStateCallback resultCallback;

    public CloudCalibrationHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        // Only the back and start buttons are wired here. The confirm button gets its listener in
        // bindView, so bindView must have run first.
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void hide() {
        // Clearing readyFlag makes later relay and enable callbacks leave the views alone. The
        // ideal redraw is skipped by applyState when lastState is already ideal.
        super.hide();
        readyFlag = false;
        state = CalibrationState.ideal;
        applyState(state);
        stopPolling();
    }

    @Override
    public void onRelayChanged(boolean isConnected) {
        super.onRelayChanged(isConnected);
        // Relay changes only touch the views between open() and hide.
        if (readyFlag) {
            // A locked gimbal calibration takes priority over the connection state. While idle,
            // the start button is disabled with the error_3 tip, and the method returns before the
            // connected or disconnected branch runs. The views change only if the button was still
            // enabled.
            if (DroneHub.getInstance().getAircraft().isGimbalCalibrationLocked() && state == CalibrationState.ideal) {
                if (startButton.isEnabled()) {
                    tipText.setText(getText(R.string.x8_cloud_gimbal_error_3));
                    startButton.setEnabled(false);
                    cloudImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_cloud_unable_icon));
                }
                return;
            }
            if (!isConnected) {
                // Losing the relay stops polling at once, so no more state requests are sent. A
                // running calibration turns into the conBroken result screen, and an idle one
                // shows the unable icon.
                stopPolling();
                if (startButton.isEnabled()) {
                    startButton.setEnabled(false);
                }
                if (state == CalibrationState.ideal) {
                    cloudImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_cloud_unable_icon));
                    if(checkTipText !=null)tipText.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_error_1));
                } else if (state == CalibrationState.doing) {
                    state = CalibrationState.conBroken;
                    applyState(state);
                }
            } else {
                if (state == CalibrationState.ideal) {
                    tipText.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip));
                    cloudImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_cloud_normal));
                    if(!startButton.isEnabled()){
                        startButton.setEnabled(true);
                        startButton.setAlpha(1.0f);
                    }
                } else if (state == CalibrationState.doing) {
                } else if (state == CalibrationState.conBroken) {
                    // Reconnecting after a broken calibration returns to ideal. applyState draws
                    // that screen disabled, so conBroken to ideal shows the error_1 tip and a
                    // start button at 0.6 alpha.
                    state = CalibrationState.ideal;
                    applyState(state);
                }
            }
        }
    }
    @Override
    public void open() {
        // readyFlag is set here so that later relay and enable callbacks update the views. Only
        // the ideal state gets its tip and image rewritten; other states keep their progress or
        // result screen while the start button follows isGpsEnabled.
        super.open();
        readyFlag = true;
        refreshState();
        if (isGpsEnabled) {
            if (state == CalibrationState.ideal) {
                tipText.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip));
                cloudImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_cloud_normal));
            }
            if(!startButton.isEnabled()){
                startButton.setEnabled(true);
                startButton.setAlpha(1.0f);
            }
        }else {
            if(startButton.isEnabled()){
                startButton.setEnabled(false);
                startButton.setAlpha(0.6f);
            }
            if (state == CalibrationState.ideal) {
                cloudImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_cloud_unable_icon));
                if(checkTipText !=null)tipText.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_error_1));
            }
        }
    }
    @Override
    public void setPanelEnabled(boolean enabled) {
        super.setPanelEnabled(enabled);
        if (readyFlag) {
            // Only a change to disabled updates the view. A change to enabled leaves the tip and
            // button as they are.
            if (!enabled) {
                tipText.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_error_2));
                startButton.setEnabled(false);
                cloudImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8_cloud_no_exits_icon));
            }
        }
    }

    public void setCalibrationController(CommandSender calibrationController) {
        this.calibrationController = calibrationController;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_start_calibration) {
            startCalibration();
        } else if (id == R.id.btn_rt_confirm) {
            // Confirm on the failure screen returns to ideal. A failure is never passed through
            // applyState, so lastState is still doing and the ideal redraw is not skipped. The
            // start button is re-enabled only when isGpsEnabled holds after refreshState.
            if (state == CalibrationState.fail) {
                state = CalibrationState.ideal;
                applyState(state);
                refreshState();
                if (isGpsEnabled) {
                    tipText.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip));
                    cloudImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_cloud_normal));
                    startButton.setEnabled(true);
                    startButton.setAlpha(1.0f);
                }
            } else if (state == CalibrationState.finish) {
                // Closing after success needs a calibrationCallback; without one the confirm tap
                // does nothing.
                if (calibrationCallback != null) {
                    calibrationCallback.onRelease();
                    hide();
                }
            } else if (state == CalibrationState.conBroken) {
                state = CalibrationState.ideal;
                applyState(state);
            }
        } else if (id == R.id.img_return) {
            exitCalibration();
        }
    }

    public void setCalibrationCallback(MediaCallback calibrationCallback) {
        this.calibrationCallback = calibrationCallback;
    }

    private void applyState(CalibrationState state) {
        // Skipping a state equal to lastState matters during polling. Each progress reply calls
        // applyState(doing), and this early return keeps the tip set by showTip from being
        // overwritten with tip_2. Every call that gets past this check first resets to the start
        // screen, then shows the layout for its state.
        if (state == lastState) {
            return;
        }
        lastState = state;
        contentLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);

        // Drawn disabled with the error_1 tip. onRelayChanged and open() re-enable the start button
        // when the relay is up.
        if (state == CalibrationState.ideal) {
            tipText.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_error_1));
            cloudImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8d_cloud_unable_icon));
            startButton.setEnabled(false);
            startButton.setAlpha(0.6f);
        } else if (state == CalibrationState.fail) {
            // the failure result is drawn by showFailure
        } else if (state == CalibrationState.finish) {
            contentLayout.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            resultImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8_calibration_success_icon));
            resultTitle.setText(viewContext.getResources().getString(R.string.x8_compass_result_success));
            resultTip.setVisibility(View.GONE);
            confirmButton.setText(viewContext.getResources().getString(R.string.x8_compass_reuslt_success_confirm));
        } else if (state == CalibrationState.doing) {
            progressLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            checkTipText.setTextColor(this.rootView.getResources().getColor(R.color.white_100));
            checkTipText.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip_2));
        } else if (state == CalibrationState.conBroken) {
            contentLayout.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            resultImage.setImageDrawable(viewContext.getResources().getDrawable(R.drawable.x8_calibration_fail_icon));
            resultTitle.setText(viewContext.getResources().getString(R.string.x8_compass_result_failed));
            resultTip.setVisibility(View.VISIBLE);
            resultTip.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_error_4));
            confirmButton.setText(viewContext.getResources().getString(R.string.x8_compass_reuslt_failed_confirm));
        }
    }

    public void startCalibration() {
        // Runs only from ideal with a controller set. The state stays ideal until the reply
        // reports success, and a failed reply leaves the panel idle with no polling.
        if (calibrationController != null && state == CalibrationState.ideal) {
            calibrationController.sendGimbalCalibration(0,new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        state = CalibrationState.doing;
                        applyState(state);
                        startPolling();
                    }
                }
            });
        }
    }

    private void startPolling() {
        // Any earlier timer is cancelled first so two pollers never run at once. The first poll
        // fires immediately, then one follows every 500 ms on the Timer's own thread.
        stopPolling();
        timer = new Timer();
        pollTask = new ProgressPollTask();
        timer.schedule(pollTask, 0, 500);
    }

    private void stopPolling() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showProgress(AckCloudCaliState data) {
        // A progress of 0 or below draws nothing and leaves the state unchanged. Progress 42, for
        // example, fills the bar to 42 and formats "42%" into the progress string. The fault bits
        // are tested in a fixed order: with bit 0 and bit 4 both set only tip_3 is shown, and with
        // no bit set the tip falls back to tip_2 in white.
        int progress = data.getProgress();
        if (progress > 0) {
            progressBar.setProgress(progress);
            progressText.setText(String.format(
                    viewContext.getResources().getString(R.string.x8_calibration_progress),
                    String.valueOf(progress) + "%"));
            state = CalibrationState.doing;
            if (data.isBit0()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_3);
            } else if (data.isBit1To3()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_4);
            } else if (data.isBit4()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_5);
            } else if (data.isBit5()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_6);
            } else if (data.isBit6()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_7);
            } else if (data.isBit7()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_8);
            } else {
                showTip(R.color.white_100, R.string.x8_cloud_gimbal_tip_2);
            }
        }
    }

    private void showTip(int color, int textResId) {
        checkTipText.setTextColor(this.rootView.getResources().getColor(color));
        checkTipText.setText(viewContext.getResources().getString(textResId));
    }

    private void showFailure(AckCloudCaliState data) {
        // The result screen is drawn here directly rather than through applyState, so lastState
        // keeps its old value. Bits are checked in priority order: bit 0 through bit 7, then bit 9
        // before bit 8, then 10 and 11. The first set bit picks the tip, and with none set the
        // generic failure text is shown.
        progressLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        resultImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8_calibration_fail_icon));
        resultTitle.setText(viewContext.getResources().getString(R.string.x8_compass_result_failed));
        if (data.isBit0()) {
            resultTip.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip_18));
        } else if (data.isBit1To3()) {
            resultTip.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip_13));
        } else if (data.isBit4()) {
            resultTip.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip_14));
        } else if (data.isBit5()) {
            resultTip.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip_15));
        } else if (data.isBit6()) {
            resultTip.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip_16));
        } else if (data.isBit7()) {
            resultTip.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip_17));
        } else if (data.isBit9()) {
            resultTip.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip_9));
        } else if (data.isBit8()) {
            resultTip.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip_10));
        } else if (data.isBit10()) {
            resultTip.setText( viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip_11));
        } else if (data.isBit11()) {
            resultTip.setText(viewContext.getResources().getString(R.string.x8_cloud_gimbal_tip_12));
        } else {
            resultTip.setText(viewContext.getResources().getString(R.string.x8_compass_result_failed_tip));
        }
        resultTip.setVisibility(View.VISIBLE);
        confirmButton.setText(viewContext.getResources().getString(R.string.x8_compass_reuslt_failed_confirm));
    }

    /**
     * Each tick asks the controller for the calibration state through requestAlpha, and the reply
     * arrives in the shared CaliStateCallback.
     */
    class ProgressPollTask extends TimerTask {
        @Override
        public void run() {
            if (calibrationController != null) {
                if (resultCallback == null) {
                    resultCallback = new CaliStateCallback();
                }
                calibrationController.requestAlpha(resultCallback);
            }
        }

    }

    private class CaliStateCallback implements ResultCallback {
        @Override
        @SuppressLint({"StringFormatInvalid"})
        public void onResult(CmdResult result, Object data) {
            // A failed or empty reply is ignored, and the next poll tick sends a fresh request.
            if (result.isSuccess() && data != null) {
                AckCloudCaliState caliState = (AckCloudCaliState) data;
                // Status 9 counts as a failure only while doing, so failure replies after the
                // first do not redraw the screen. fail is kept out of applyState below so the
                // screen drawn by showFailure stays.
                if (caliState.getStatus() == failCode) {
                    if (state == CalibrationState.doing) {
                        state = CalibrationState.fail;
                        showFailure(caliState);
                    }
                } else if (caliState.getStatus() == finishCode) {
                    // finish is rendered by applyState below as the success screen.
                    state = CalibrationState.finish;
                } else {
                    showProgress(caliState);
                }
                if (state != CalibrationState.fail) {
                    applyState(state);
                }
            }
        }
    }

    private void exitCalibration() {
        // During a calibration the back button asks for confirmation first. The right button sends
        // sendGimbalCalibration with doingCode and closes the panel once any reply comes, success
        // or not. In every other state the panel closes right away, but only if a
        // calibrationCallback is set.
        if (state == CalibrationState.doing) {
            dialog = new DoubleButtonDialog(viewContext,
                    viewContext.getString(R.string.x8_cloud_gimbal_break_out_title),
                    viewContext.getString(R.string.x8_cloud_gimbal_break_out_tip),
                    new DoubleButtonDialog.ButtonClickListener() {

                        @Override
                        public void onLeftClick() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick() {
                            if (calibrationController != null) {
                                calibrationController.sendGimbalCalibration(doingCode,new ResultCallback() {
                                    @Override
                                    public void onResult(CmdResult result, Object data) {
                                        if (calibrationCallback != null) {
                                            calibrationCallback.onRelease();
                                            hide();
                                        }
                                    }
                                });
                            }
                            dialog.dismiss();
                        }
                    });
            if (state == CalibrationState.doing) dialog.show();
        } else if (calibrationCallback != null) {
            calibrationCallback.onRelease();
            hide();
        }
    }

    @Override
    public void bindView(View rootView) {
        // All string and drawable lookups in this class use this context. The calibration
        // animation starts here and runs regardless of the state.
        viewContext = rootView.getContext();
        contentView = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.x8d_main_camera_item_cloud_calibration, (ViewGroup) rootView,
                        true);
        cloudImage = (ImageView) contentView.findViewById(R.id.cloud_v);
        backButton = (ImageView) contentView.findViewById(R.id.img_return);
        startButton = (Button) contentView.findViewById(R.id.btn_start_calibration);
        tipText = (TextView) contentView.findViewById(R.id.tv_tip);
        tipText1 = (TextView) contentView.findViewById(R.id.tv_tip1);
        animationView = (ImageView) contentView.findViewById(R.id.img_animation);
        animationView.setBackgroundResource(R.drawable.x8_calibration_animation);
        ((AnimationDrawable) animationView.getBackground()).start();
        contentLayout =
                contentView.findViewById(R.id.rl_cloud_calibration_content);
        progressLayout =
                contentView.findViewById(R.id.rl_calibration_progress_layout);
        resultView = contentView.findViewById(R.id.rl_cloud_calibration_result);
        progressBar = (ProgressBar) contentView.findViewById(R.id.calibration_bar);
        progressText = (TextView) contentView.findViewById(R.id.tv_progress);
        checkTipText = (TextView) contentView.findViewById(R.id.tv_check_tip);
        confirmButton = (Button) contentView.findViewById(R.id.btn_rt_confirm);
        confirmButton.setOnClickListener(this);
        resultTip = (TextView) contentView.findViewById(R.id.tv_result_tip2);
        resultTitle = (TextView) contentView.findViewById(R.id.tv_result_tip);
        resultImage = (ImageView) contentView.findViewById(R.id.img_result);
    }
}
