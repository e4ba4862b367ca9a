/*
 * Drives a remote-controller pairing panel. bindView inflates the layout and finds its views;
 * initViews then wires the buttons, so it must run after bindView. startMatching sends command 1
 * through the CommandSender and swaps the intro content for the progress layout. While connected,
 * progress is polled once a second on a Timer, and a reply of 100 shows the success result and
 * stops polling. matchState guards start and stop so each command goes out once per attempt, and
 * resumePolling carries whether polling was active from onHide to onShow.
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

import app.ack.CloudCalibrationStateAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.QuadActionCallback;
import app.callbacks.ViewGroupPanel;
import app.control2.CommandSender;

import java.util.Timer;
import java.util.TimerTask;

public class RcMatchCodeViewHolder extends ViewGroupPanel implements View.OnClickListener {
    private ImageView backButton,
            animationView,
            resultIcon;
    private Button startMatchButton, confirmButton;
    private TextView tipText, tipText1, progressText, checkTipText, resultTipText, resultTitleText;
    private Context viewContext;
    private ProgressBar progressBar;
    private View contentView, progressLayout, resultView;
    private final int matchingMinValue = 1, matchingMaxValue = 3;
    private MatchState matchState = MatchState.ideal;
    private QuadActionCallback listener;
    private CommandSender presenter;
    private ProgressTask progressTask;
    private Timer progressTimer;
    /**
     * Set by onHide when a timer was running. onShow restarts polling once and clears it, and a
     * disconnect clears it too.
     */
    private boolean resumePolling;

    /**
     * Cancels and nulls both the task and the timer; a null progressTimer is what onHide reads as
     * not polling. When nothing is running, this does nothing.
     */
    private void cancelProgressPolling() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void stopMatching() {
        // Sends command 3 only while a match is in progress, then returns to ideal.
        if (presenter != null && matchState == MatchState.doing) {
            presenter.sendRcMatchCode(3);
            matchState = MatchState.ideal;
        }
    }

    public enum MatchState{
        ideal,
        doing
    }

    // Polls the matching progress once per second.
    private void startProgressPolling() {
        // Cancelling first keeps at most one timer alive, and a cancelled Timer cannot be
        // scheduled again, so a new one is made. The zero delay fetches at once.
        cancelProgressPolling();
        progressTimer = new Timer();
        progressTask = new ProgressTask();
        progressTimer.schedule(progressTask, 0L, 1000L);
    }

    private void startMatching() {
        // Only leaves ideal, so repeated taps during a match send nothing more.
        if (presenter != null && matchState == MatchState.ideal) {
            presenter.sendRcMatchCode(1);
            matchState = MatchState.doing;
            contentView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public RcMatchCodeViewHolder(View view) {
        super(view);
    }

    @Override
    public void initViews() {
        backButton.setOnClickListener(this);
        startMatchButton.setOnClickListener(this);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Recorded before cancelling, because cancelProgressPolling nulls the timer.
        resumePolling = progressTimer != null;
        cancelProgressPolling();
        // The views are reset only when no match is running; an active match keeps its progress
        // layout for the next showing.
        if (matchState == MatchState.ideal) {
            matchState = MatchState.ideal;
            contentView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            resultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (resumePolling) {
            resumePolling = false;
            startProgressPolling();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start_match:
                startMatching();
                break;
            case R.id.btn_rt_confirm:
                // Confirm and back both notify the listener and hide, and back also stops a
                // running match. Without a listener, neither button does anything.
                if (listener != null) {
                    listener.onFourth();
                    onHide();
                }
                break;

            case R.id.img_return:
                if (listener != null) {
                    listener.onFourth();
                    stopMatching();
                    onHide();
                }
                break;
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // On disconnect: disables start, shows the disconnect text in the check tip during a match
        // or in the main tip otherwise, and stops polling without resuming. Each connect restarts
        // polling, whatever the state.
        if (!connected) {
            if (startMatchButton.isEnabled()) startMatchButton.setEnabled(false);
            if (matchState == MatchState.doing) {
                if (checkTipText != null)
                    checkTipText.setText(viewContext.getResources().getString(R.string.x8_rc_match_disconnect));
            }else {
                tipText.setText(viewContext.getResources().getString(R.string.x8_rc_match_disconnect));
            }
            resumePolling = false;
            cancelProgressPolling();
        } else {
            startProgressPolling();
            if (matchState == MatchState.doing) {
                if (checkTipText != null)
                    checkTipText.setText(viewContext.getResources().getString(R.string.x8_rc_match_code_tip));
            } else if (matchState == MatchState.ideal) {
                tipText.setText(viewContext.getResources().getString(R.string.x8_rc_match_code_tip));
            }
            if (!startMatchButton.isEnabled()) startMatchButton.setEnabled(true);
        }
    }

    public void setPresenter(CommandSender pView) {
        presenter = pView;
    }

    @Override
    public void bindView(View rootView) {
        viewContext = rootView.getContext();
        panelView = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.x8s21_rc_match_code_layout, (ViewGroup) rootView, true);
        backButton = (ImageView) panelView.findViewById(R.id.img_return);
        startMatchButton = (Button) panelView.findViewById(R.id.btn_start_match);
        tipText = (TextView) panelView.findViewById(R.id.tv_tip);
        tipText1 = (TextView) panelView.findViewById(R.id.tv_tip1);
        animationView = (ImageView) panelView.findViewById(R.id.img_animation);
        animationView.setBackgroundResource(R.drawable.x8_calibration_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) animationView.getBackground();
        animationDrawable.start();
        contentView = panelView.findViewById(R.id.rc_match_code_content);
        progressLayout = panelView.findViewById(R.id.rc_match_progress_layout);
        resultView = panelView.findViewById(R.id.rc_match_code_result);
        progressBar = (ProgressBar) panelView.findViewById(R.id.calibration_bar);
        progressText = (TextView) panelView.findViewById(R.id.tv_progress);
        checkTipText = (TextView) panelView.findViewById(R.id.tv_check_tip);
        confirmButton = (Button) panelView.findViewById(R.id.btn_rt_confirm);
        confirmButton.setOnClickListener(this);
        resultTipText = (TextView) panelView.findViewById(R.id.tv_result_tip2);
        resultTitleText = (TextView) panelView.findViewById(R.id.tv_result_tip);
        resultIcon = (ImageView) panelView.findViewById(R.id.img_result);
    }

    public void setListener(QuadActionCallback listener) {
        this.listener = listener;
    }

    /**
     * run executes on the Timer's background thread once per second; the callback object is
     * created on the first run and reused.
     */
    class ProgressTask extends TimerTask {
        @Override
        public void run() {
            if (presenter != null) {
                if (progressCallback == null)
                    progressCallback = new ProgressCallback();
                presenter.fetchRcMatchProgress(progressCallback);
            }
        }
    }

    ProgressCallback progressCallback;

    private class ProgressCallback implements ResultCallback {
        @Override
        @SuppressLint("StringFormatInvalid")
        public void onResult(CmdResult result, Object data) {
            if (result.isSuccess() && data != null) {
                int progress = ((CloudCalibrationStateAck) data).getProgress();
                // Replies outside 1 to 100 are dropped and the bar keeps its value; for example, 0
                // is ignored and 55 is shown as 55%.
                if (progress <= 0 || progress > 100) {
                    return;
                }
                progressBar.setProgress(progress);

                progressText.setText(String.format(viewContext.getResources().getString(R.string.x8_calibration_progress), String.valueOf(progress) + "%"));
                // At 100 the state returns to ideal, content and progress are hidden, the success
                // result is shown, and polling stops without touching resumePolling.
                if (progress == 100) {
                    matchState = MatchState.ideal;
                    progressLayout.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    resultIcon.setImageDrawable(viewContext.getResources().getDrawable(R.drawable.x8_calibration_success_icon));
                    resultTitleText.setText(viewContext.getResources().getString(R.string.x8_rc_match_code_success));
                    resultTipText.setVisibility(View.GONE);
                    resultView.setVisibility(View.VISIBLE);
                    confirmButton.setText(viewContext.getResources().getString(R.string.x8_compass_reuslt_success_confirm));
                    cancelProgressPolling();
                }
            }
        }
    }
}
