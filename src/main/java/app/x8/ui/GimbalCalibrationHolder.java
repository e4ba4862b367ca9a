/*
 * Runs a gimbal calibration panel as a state machine over CalibrationState. bindView inflates the
 * layout into the given root, and initViews wires the return and start buttons. startCalibration
 * sends command 0; once that succeeds it enters doing and starts a Timer that asks the
 * CommandSender for status every 500 ms through one shared StatusCallback. Each status reply is
 * read as failure, finish or progress, and applyState swaps the content, progress and result views
 * to match. Connection, interaction and show/hide events adjust the start button and tips, a
 * disconnect moves doing to conBroken, and onHide stops polling and resets to ideal.
 */
package app.x8.ui;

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

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;

import app.ack.AckCloudCaliState;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.QuadActionCallback;
import app.callbacks.ViewGroupPanel;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.image.BitmapCache;

import java.util.Timer;
import java.util.TimerTask;

public class GimbalCalibrationHolder extends ViewGroupPanel implements View.OnClickListener {
    private View progressLayout;
    private Button confirmButton;
    private CommandSender controller;
    private QuadActionCallback callback;
    private ImageView gimbalImage;
    private ImageView returnButton;
    private Button startButton;
    private TextView tipText;
    private TextView tipText1;
    private ImageView animationView;
    private View contentView;
    private ProgressBar progressBar;
    private View resultView;
    private TextView progressText;
    private TextView checkTip;
    private TextView resultTip;
    private TextView resultTitle;
    private ImageView resultIcon;
    /**
     * Created lazily by RefreshTask on the first poll and reused for every later request.
     */
    StatusCallback statusCallback;
    private CustomDoubleDialog exitDialog;
    private Timer pollTimer;
    private RefreshTask pollTask;
    private Context context;
    /**
     * Status values from AckCloudCaliState.getStatus that StatusCallback treats as finished and
     * failed; any other status is read as progress.
     */
    private final int codeFinish = 8;
    private final int codeFail = 9;
    private final int ordinalIdeal = 0;
    private final int ordinalDoing = 1;

    public enum CalibrationState {
        ideal,
        doing, fail,
        conBroken, finish
    }

    /**
     * 状态机: ideal -> doing -> finish/fail/conBroken -> ideal
     */
    private CalibrationState state = CalibrationState.ideal;

    /**
     * The last state that applyState drew. Because it starts as null, the first applyState call
     * always draws. StatusCallback never passes fail to applyState, so after a failure this still
     * holds doing, and the later move to ideal is redrawn.
     */
    private CalibrationState shownState = null;

    public GimbalCalibrationHolder(View easyRoot) {
        super(easyRoot);
    }

    /**
     * Leaving needs confirmation only during doing. In any other state the panel closes at once
     * through onFourth and onHide, and nothing happens when callback is null.
     */
    private void showExitDialog() {
        if (state == CalibrationState.doing) {
            exitDialog = new CustomDoubleDialog(context, context.getString(R.string.x8_cloud_gimbal_break_out_title), context.getString(R.string.x8_cloud_gimbal_break_out_tip), new CustomDoubleDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {//取消
                    exitDialog.dismiss();
                }

                @Override
                public void onRightClick() {//确定
                    // Command 1 is sent on confirm, and its reply closes the panel whether or not
                    // it reports success. Without a controller the dialog just closes and the
                    // panel stays open.
                    if(controller!=null)
                        controller.sendGimbalCalibration(1, new ResultCallback() {
                            @Override
                            public void onResult(CmdResult result, Object data) {
                                if (callback != null) {
                                    callback.onFourth();
                                    onHide();
                                }
                            }
                        });
                    exitDialog.dismiss();

                }
            });
            if (state == CalibrationState.doing) exitDialog.show();
        } else {
            if (callback != null) {
                callback.onFourth();
                onHide();
            }
        }
    }

    /**
     * Each field is null-checked, so this can run when nothing is polling; startPolling calls it
     * first, so at most one Timer is live.
     */
    private void stopPolling() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    private void showTip(int color, int stationId) {
        checkTip.setTextColor(rootView.getResources().getColor(color));
        checkTip.setText(context.getResources().getString(stationId));
    }

    /**
     * The first flag that matches in this order picks the message, so a reply with both bit 0 and
     * bit 6 set shows tip 18. With none of the listed flags set, the generic failure tip is shown.
     */
    private void showFailure(AckCloudCaliState data) {
        progressLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        resultIcon.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_calibration_fail_icon));
        resultTitle.setText(context.getResources().getString(R.string.x8_compass_result_failed));
        if (data.isBit0()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_18));
        } else if (data.isBit1To3()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_13));
        } else if (data.isBit4()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_14));
        } else if (data.isBit5()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_15));
        } else if (data.isBit10()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_16));
        } else if (data.isBit11()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_17));
        } else if (data.isBit6()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_9));
        } else if (data.isBit7()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_10));
        } else if (data.isBit8()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_11));
        } else if (data.isBit9()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_12));
        } else {
            resultTip.setText(context.getResources().getString(R.string.x8_compass_result_failed_tip));
        }
        resultTip.setVisibility(View.VISIBLE);
        confirmButton.setText(context.getResources().getString(R.string.x8_compass_reuslt_failed_confirm));
    }


    /**
     * A progress of 0 or less is ignored, so neither the bar nor the state changes. A positive
     * value also forces state to doing. For progress = 42 the format string receives "42%".
     */
    private void showProgress(AckCloudCaliState data) {
        int progress=data.getProgress();
        if (progress > 0) {
            progressBar.setProgress(progress);
            progressText.setText(String.format(context.getResources().getString(R.string.x8_calibration_progress), (progress) + "%"));
            state=CalibrationState.doing;
            // Flags are checked in the same order as in showFailure, but bits 6 to 9 have no
            // in-progress tip and fall through to the white default tip.
            if (data.isBit0()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_3);
            } else if (data.isBit1To3()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_4);
            } else if (data.isBit4()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_5);
            } else if (data.isBit5()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_6);
            } else if (data.isBit10()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_7);
            } else if (data.isBit11()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_8);
            } else {
                showTip(R.color.white_100, R.string.x8_cloud_gimbal_tip_2);
            }
        }

    }

    /**
     * Each call that passes the guard first resets to content visible with progress and result
     * hidden, and the matching branch then adjusts that. The fail branch adds nothing, since
     * showFailure draws the failure screen itself. Repeating a state is a no-op, so tips set
     * elsewhere are not overwritten.
     */
    private void applyState(CalibrationState newState) {
        if (newState == shownState) return;
        shownState = newState;
        contentView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        if (newState == CalibrationState.ideal) {
            tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_1));
            gimbalImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_unable_icon));
            // Entering ideal disables the start button; onShow, onConnectionChanged or the fail
            // confirm path enable it again.
            startButton.setEnabled(false);
            startButton.setAlpha(0.6f);

        } else if (newState == CalibrationState.fail) {

        } else if (newState == CalibrationState.finish) {
            contentView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            resultIcon.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_calibration_success_icon));
            resultTitle.setText(context.getResources().getString(R.string.x8_compass_result_success));
            resultTip.setVisibility(View.GONE);
            confirmButton.setText(context.getResources().getString(R.string.x8_compass_reuslt_success_confirm));

        } else if (newState == CalibrationState.doing) {
            progressLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            checkTip.setTextColor(rootView.getResources().getColor(R.color.white_100));
            checkTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_2));

        } else if (newState == CalibrationState.conBroken) {
            contentView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            resultIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.x8_calibration_fail_icon));
            resultTitle.setText(context.getResources().getString(R.string.x8_compass_result_failed));
            resultTip.setVisibility(View.VISIBLE);
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_4));
            confirmButton.setText(context.getResources().getString(R.string.x8_compass_reuslt_failed_confirm));
        }
    }

    private void startPolling() {
        stopPolling();
        pollTimer = new Timer();
        pollTask = new RefreshTask();
        // With delay 0 and period 500 ms, the first status request goes out at once, then about
        // twice a second until stopPolling.
        pollTimer.schedule(pollTask, 0, 500);
    }

    @Override
    public void initViews() {
        returnButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onHide() {
        super.onHide();
        visible = false;
        // Hiding always returns to ideal, so reopening the panel starts a fresh run whatever state
        // it was left in.
        state = CalibrationState.ideal;
        applyState(state);
        stopPolling();
    }

    @Override
    public void onConnectionChanged(boolean isEnable) {
        super.onConnectionChanged(isEnable);
        if (!visible) return;
        // Branch order matters: a calibration lock in ideal wins even when the link is down, so a
        // locked, disconnected panel shows error 3 instead of error 1. A disconnect during doing
        // stops polling and moves to conBroken, and reconnecting while in conBroken returns to
        // ideal.
        if (DroneHub.getInstance().getAircraft().isCalibrationLocked() && state == CalibrationState.ideal) {
            if (startButton.isEnabled()) {
                tipText.setText(getTextById(R.string.x8_cloud_gimbal_error_3));
                startButton.setEnabled(false);
                gimbalImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_unable_icon));
            }
        } else if (!isEnable) {
            stopPolling();
            if (startButton.isEnabled()) startButton.setEnabled(false);
            if (state == CalibrationState.ideal) {
                gimbalImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_unable_icon));
                if (checkTip != null) {
                    tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_1));
                }
            } else if (state == CalibrationState.doing) {
                state = CalibrationState.conBroken;
                applyState(state);
            }
        } else if (state == CalibrationState.ideal) {
            tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip));
            gimbalImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_normal));
            if (!startButton.isEnabled()) {
                startButton.setEnabled(true);
                startButton.setAlpha(1.0f);
            }
        } else if (state == CalibrationState.conBroken) {
            state = CalibrationState.ideal;
            applyState(state);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        visible = true;
        refreshState();
        // When the device is enabled, the start button is re-enabled whatever the state, while the
        // tip and image change only in ideal.
        if (isEnabledByDevice) {
            if (state == CalibrationState.ideal) {
                tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip));
                gimbalImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_normal));
            }

            if (!startButton.isEnabled()) {
                startButton.setEnabled(true);
                startButton.setAlpha(1.0f);
            }
        } else {
            if (startButton.isEnabled()) {
                startButton.setEnabled(false);
                startButton.setAlpha(0.6f);
            }
            if (state == CalibrationState.ideal) {
                gimbalImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_unable_icon));
                if (checkTip != null) {
                    tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_1));
                }
            }
        }
    }

    @Override
    public void onInteractiveChanged(boolean interactive) {
        super.onInteractiveChanged(interactive);
        if (!visible) return;
        // Only a loss of interaction is handled; regaining it leaves the error tip in place until
        // another event rewrites the views.
        if (!interactive) {
            tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_2));
            startButton.setEnabled(false);
            gimbalImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_no_exits_icon));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start_calibration) {
            startCalibration();
        } else if (id == R.id.btn_rt_confirm) {
            // Confirm acts by state. Fail returns to ideal and re-enables start if the device
            // allows it, finish closes the panel, and conBroken returns to ideal. In ideal or
            // doing, confirm does nothing.
            if (state == CalibrationState.fail) {
                state = CalibrationState.ideal;
                applyState(state);
                refreshState();
                if (isEnabledByDevice) {
                    tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip));
                    gimbalImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_normal));
                    startButton.setEnabled(true);
                    startButton.setAlpha(1.0f);
                }
            } else if (state == CalibrationState.finish) {
                if (callback != null) {
                    callback.onFourth();
                    onHide();
                }
            } else if (state == CalibrationState.conBroken) {
                state = CalibrationState.ideal;
                applyState(state);
            }
        } else if (id == R.id.img_return) {
            showExitDialog();
        }
    }

    public void setController(CommandSender controller) {
        this.controller = controller;
    }

    public void setCallback(QuadActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void bindView(View targetRoot) {
        context = targetRoot.getContext();
        // With attachToRoot true, inflate returns the root itself, so panelView is targetRoot and
        // the lookups below search the whole root.
        panelView = LayoutInflater.from(targetRoot.getContext()).inflate(R.layout.x8s21_main_camera_item_cloud_calibration, (ViewGroup) targetRoot, true);
        gimbalImage = panelView.findViewById(R.id.cloud_v);
        returnButton = panelView.findViewById(R.id.img_return);
        startButton = panelView.findViewById(R.id.btn_start_calibration);
        tipText = panelView.findViewById(R.id.tv_tip);
        tipText1 = panelView.findViewById(R.id.tv_tip1);
        animationView = panelView.findViewById(R.id.img_animation);
        // The frame animation is started once, here at bind time.
        animationView.setBackgroundResource(R.drawable.x8_calibration_animation);
        AnimationDrawable frameAnim = (AnimationDrawable) animationView.getBackground();
        frameAnim.start();
        contentView = panelView.findViewById(R.id.rl_cloud_calibration_content);
        progressLayout = panelView.findViewById(R.id.rl_calibration_progress_layout);
        resultView = panelView.findViewById(R.id.rl_cloud_calibration_result);
        progressBar = panelView.findViewById(R.id.calibration_bar);
        progressText = panelView.findViewById(R.id.tv_progress);
        checkTip = panelView.findViewById(R.id.tv_check_tip);
        confirmButton = panelView.findViewById(R.id.btn_rt_confirm);
        // Only the confirm button is wired here; return and start are wired in initViews, which
        // therefore must run after this.
        confirmButton.setOnClickListener(this);
        resultTip = panelView.findViewById(R.id.tv_result_tip2);
        resultTitle = panelView.findViewById(R.id.tv_result_tip);
        resultIcon = panelView.findViewById(R.id.img_result);
    }


    public void startCalibration() {
        // Starts only from ideal with a controller set. State stays ideal until the reply reports
        // success, so a failed reply changes nothing, and polling begins only after success.
        if(controller!=null&&state == CalibrationState.ideal) {
            controller.sendGimbalCalibration(0, new ResultCallback() {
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

    private class StatusCallback implements ResultCallback {
        @SuppressLint("StringFormatInvalid")
        @Override
        public void onResult(CmdResult result, Object data) {
            // Unsuccessful or empty replies are ignored. For example, status 9 while doing sets
            // fail and calls showFailure, and applyState is skipped so it cannot replace the
            // result view; status 9 in any other state leaves state as it was. Status 8 sets
            // finish from any state, and applyState then shows the success screen.
            if (result.isSuccess() && data != null) {
                AckCloudCaliState caliData = (AckCloudCaliState) data;
                if (caliData.getStatus() == codeFail) {
                    if (state == CalibrationState.doing) {
                        state = CalibrationState.fail;
                        showFailure(caliData);
                    }
                } else if (caliData.getStatus() == codeFinish) {
                    state = CalibrationState.finish;
                } else {
                    showProgress(caliData);
                }
                if (state != CalibrationState.fail) applyState(state);
            }
        }
    }

    /**
     * A new instance is made on each startPolling call, since a cancelled TimerTask cannot be
     * scheduled again.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread; with no controller set, the tick sends nothing.
            if(controller!=null) {
                if (statusCallback == null) {
                    statusCallback = new StatusCallback();
                }
                controller.requestAlpha(statusCallback);
            }
        }
    }
}
