/*
 * Runs the remote-controller pairing screen. The start button sends the start code through
 * CommandSender and swaps in the progress layout. While the relay is connected, a Timer asks for
 * the pairing progress every second, and CalibrationProgressListener updates the bar and text,
 * switching to the success view and stopping the polling at 100. matchState decides whether start
 * or stop codes are sent and which tip text a relay change updates. bindView must run before
 * initViews, which registers listeners on views that bindView looks up. hide pauses the polling
 * and open resumes it if it was running.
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

import app.ack.CloudCalibrationStateAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.ui.panel.MediaCallback;
import app.ui.panel.ToggleablePanel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 遥控对码UI
 */
public class RcMatchCodeHolder extends ToggleablePanel implements View.OnClickListener
{
    private ImageView returnButton;
    private Button startMatchButton;
    private TextView tipText;
    private TextView tipText1;
    private ImageView animationView;
    /**
     * Set to doing when a start code is sent. It goes back to ideal at 100% progress or after a
     * stop code.
     */
    private MatchState matchState;
    private View matchContentView;
    private View progressLayout;
    private View matchResultView;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView checkTipText;
    private Button confirmButton;
    private TextView resultTipText2;
    private TextView resultTipText;
    private ImageView resultIcon;
    /**
     * Non-null only while polling is scheduled. hide reads it to decide whether open should
     * restart the polling.
     */
    private Timer matchTimer;
    private MatchTimerTask matchTimerTask;
    /**
     * Set by hide when polling was active, so that open restarts it. A disconnect clears it so
     * that the polling stays off.
     */
    private boolean resumeTimer;
    private Context context;
    private MediaCallback callback;
    /**
     * The two values passed to sendRcMatchCode, one on start and one on stop.
     */
    private final int startCode = 1;
    private final int stopCode = 3;
    private CommandSender presenter;
    /**
     * Created on the Timer thread on the first poll and reused for every request after that.
     */
    CalibrationProgressListener calibrationListener;

    /**
     * 对码状态
     */
    public enum MatchState
    {
        /**
         * 空闲
         */
        ideal,
        /**
         * 对码中
         */
        doing
    }

    public RcMatchCodeHolder(View root)
    {
        super(root);
        matchState = MatchState.ideal;
    }

    @Override
    public void initViews() {
        returnButton.setOnClickListener(this);
        startMatchButton.setOnClickListener(this);
    }

    @Override
    public void hide()
    {
        super.hide();
        // Read before cancelMatchTimer, because that call sets matchTimer to null.
        resumeTimer = matchTimer != null;
        cancelMatchTimer();
        // The screen is reset to its start view only when no pairing is running. During a pairing,
        // the progress layout is kept for when the screen reopens.
        if (matchState == MatchState.ideal)
        {
            matchState = MatchState.ideal;
            matchContentView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            matchResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void open()
    {
        super.open();
        if (resumeTimer)
        {
            resumeTimer = false;
            startMatchTimer();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start_match) {
            startMatching();
        } else if (id == R.id.btn_rt_confirm) {
            if (callback != null) {
                callback.onRelease();
                hide();
            }
        } else if (id == R.id.img_return) {
            if (callback != null) {
                callback.onRelease();
                stopMatching();
                hide();
            }
        }
    }

    /**
     * Runs on the Timer's background thread once a second and only sends the progress request. The
     * UI is updated in the listener.
     */
    class MatchTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            if (presenter != null)
            {
                if (calibrationListener == null)
                {
                    calibrationListener = new CalibrationProgressListener();
                }
                presenter.fetchRcMatchProgress(calibrationListener);
            }
        }
    }

    private class CalibrationProgressListener implements ResultCallback {

        @SuppressLint("StringFormatInvalid")
        @Override
        public void onResult(CmdResult result, Object data) {
            // Failed replies, missing data, and progress of 0 or above 100 are ignored. For
            // example, 45 sets the bar to 45 and the text to "45%".
            if (result.isSuccess() && data != null) {
                final CloudCalibrationStateAck cloudCalibrationStateAck = (CloudCalibrationStateAck) data;
                final int status = cloudCalibrationStateAck.getProgress();
                if (status > 0 && status <= 100) {
                    String matchSuccess;
                    matchSuccess = String.valueOf(status) + "%";
                    progressBar.setProgress(status);
                    progressText.setText(String.format(context.getResources().getString(R.string.x8_calibration_progress), matchSuccess));
                    // At 100 the state returns to ideal, the result view replaces the progress and
                    // content views, and polling stops, so no further requests are sent.
                    if (status == 100) {
                        matchState = MatchState.ideal;
                        progressLayout.setVisibility(View.GONE);
                        matchContentView.setVisibility(View.GONE);
                        resultIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.x8_calibration_success_icon));
                        resultTipText.setText(context.getResources().getString(R.string.x8_rc_match_code_success));
                        resultTipText2.setVisibility(View.GONE);
                        matchResultView.setVisibility(View.VISIBLE);
                        confirmButton.setText(context.getResources().getString(R.string.x8_compass_reuslt_success_confirm));
                        cancelMatchTimer();
                    }
                }
            }
        }
    }

    /**
     * Works when nothing is scheduled. Both fields are set to null so that the next start builds
     * new objects, since a cancelled Timer cannot take new tasks.
     */
    private void cancelMatchTimer()
    {
        if (matchTimerTask != null)
        {
            matchTimerTask.cancel();
            matchTimerTask = null;
        }

        if (matchTimer != null)
        {
            matchTimer.cancel();
            matchTimer = null;
        }
    }

    /**
     * Sends the stop code only while a pairing is running, then marks the state idle. It does
     * nothing without a presenter.
     */
    private void stopMatching()
    {
        if (presenter == null)
        {
            return;
        }

        if (matchState == MatchState.doing)
        {
            presenter.sendRcMatchCode(stopCode);
            matchState = MatchState.ideal;
        }
    }

    /**
     * 更新遥控器与飞行器连接状态
     *
     * @param connectState true:连接 false:断开
     */
    @Override
    public void onRelayChanged(boolean connectState)
    {
        // On disconnect, the start button is disabled and the disconnect message goes to the tip
        // for the current state. Polling stops and will not resume on open.
        if (!connectState)
        {
            if (startMatchButton.isEnabled())
            {
                startMatchButton.setEnabled(false);
            }
            if (matchState == MatchState.doing)
            {
                if (checkTipText != null)
                {
                    checkTipText.setText(context.getResources().getString(R.string.x8_rc_match_disconnect));
                }
            }
            else
            {
                tipText.setText(context.getResources().getString(R.string.x8_rc_match_disconnect));
            }
            resumeTimer = false;
            cancelMatchTimer();
        }
        else
        {
            // On connect, polling restarts with a new timer, the pairing tip is restored and the
            // start button is enabled again.
            startMatchTimer();
            if (matchState == MatchState.doing)
            {
                if (checkTipText != null)
                {
                    checkTipText.setText(context.getResources().getString(R.string.x8_rc_match_code_tip));
                }
            }
            else if (matchState == MatchState.ideal)
            {
                tipText.setText(context.getResources().getString(R.string.x8_rc_match_code_tip));
            }

            if (!startMatchButton.isEnabled())
            {
                startMatchButton.setEnabled(true);
            }
        }
    }

    private void startMatchTimer()
    {
        // Cancelling first means repeated calls never leave two timers running. The first poll
        // fires at once, then every 1000 ms.
        cancelMatchTimer();

        matchTimer = new Timer();
        matchTimerTask = new MatchTimerTask();
        matchTimer.schedule(matchTimerTask, 0, 1000);
    }

    private void startMatching()
    {
        if (presenter == null)
        {
            return;
        }

        // Ignored while a pairing is already running, so a second tap does not send another start
        // code.
        if (matchState == MatchState.ideal)
        {
            presenter.sendRcMatchCode(startCode);
            matchState = MatchState.doing;
            matchContentView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setPresenter(CommandSender presenter) {
        this.presenter = presenter;
    }

    public void setCallback(MediaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void bindView(View rootView) {
        context = rootView.getContext();
        // Because attachToRoot is true, inflate returns rootView itself, so the lookups below
        // search the whole root.
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8d_rc_match_code_layout, (ViewGroup) rootView, true);
        returnButton = contentView.findViewById(R.id.img_return);
        startMatchButton = contentView.findViewById(R.id.btn_start_match);
        tipText = contentView.findViewById(R.id.tv_tip);
        tipText1 = contentView.findViewById(R.id.tv_tip1);
        animationView = contentView.findViewById(R.id.img_animation);
        // The frame animation starts at binding and keeps running whatever the pairing state.
        animationView.setBackgroundResource(R.drawable.x8_calibration_animation);
        AnimationDrawable drawable = (AnimationDrawable) animationView.getBackground();
        drawable.start();
        matchContentView = contentView.findViewById(R.id.rc_match_code_content);
        progressLayout = contentView.findViewById(R.id.rc_match_progress_layout);
        matchResultView = contentView.findViewById(R.id.rc_match_code_result);
        progressBar = contentView.findViewById(R.id.calibration_bar);
        progressText = contentView.findViewById(R.id.tv_progress);
        checkTipText = contentView.findViewById(R.id.tv_check_tip);
        confirmButton = contentView.findViewById(R.id.btn_rt_confirm);
        confirmButton.setOnClickListener(this);
        resultTipText2 = contentView.findViewById(R.id.tv_result_tip2);
        resultTipText = contentView.findViewById(R.id.tv_result_tip);
        resultIcon = contentView.findViewById(R.id.img_result);
    }
}
