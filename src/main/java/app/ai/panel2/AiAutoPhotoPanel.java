/*
 * Runs the AI auto-photo screen. onShow inflates the layout into rootView, looks up its views,
 * creates a fresh RouteOverlay and sets up the controls and telemetry tracking according to
 * whether the run is IDLE or RUNNING. The next button slides in a side content view where the
 * RouteOverlay is initialised. onExpand(true) starts the run with a 3-2-1-GO countdown driven by a
 * Handler. The stop path sends exitTask with retries, and every exit path goes through reset
 * before notifying the PlaybackCallback. The shared fields state, active and panelShown decide
 * which branch each event takes.
 */
package app.ai.panel2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.host.HostLogBack;

import app.flightmode.AircraftMode;

import app.state.RunState;

import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.ExpandCallback;
import app.callbacks.PlaybackCallback;
import app.callbacks.TripleActionCallback;
import app.callbacks.VisibilityPanel;
import app.core2.GimbalState;
import app.core2.DroneHub;
import app.mapconfig.MapConfigurator;
import app.overlay.RouteOverlay;
import app.util2.NumberParser;
import ai.mode.listener.AiTrackController;

public class AiAutoPhotoPanel extends VisibilityPanel
        implements View.OnClickListener, CustomDoubleDialog.ButtonClickListener,
        AiTrackController.AiTrackListener, ExpandCallback {

    private ImageView bgImage;
    private CustomDoubleDialog exitDialog;
    private X8sMainActivity activity;
    private View contentView;
    private View blankView;
    private TextView countdownText;
    private ImageView followBackImage;
    private ImageView followNextImage;
    private View flagSmallLayout;
    private PlaybackCallback callback;
    private RouteOverlay photoController;
    /**
     * IDLE before a run, RUNNING after onExpand(true), and STOP while a stop command is pending;
     * reset returns it to IDLE.
     */
    private RunState state;
    /**
     * Value 0 makes the background image follow fullscreen and selfie-tip changes; the value is
     * also passed to photoController.init.
     */
    private int mode;
    private View angleLayout;
    /**
     * Raw gimbal pitch, divided by 100 for display, so a reading of 1500 is formatted as 15.0 with
     * one decimal and a degree sign.
     */
    private int angle;
    private TextView cloudText;
    private X8AiTipWithCloseView tipView;
    private TextView p2pTipText;
    /**
     * True from onShow until reset; connection events and angle refreshes are ignored while it is
     * false.
     */
    protected boolean active;
    /**
     * Tracks whether the side content is slid in, so each slide animation runs only on a real
     * state change.
     */
    private boolean panelShown;
    protected int slideOffset = MapConfigurator.panelSlideDistance;
    /**
     * Consumed by CountdownHandler, counting down from 3 to -1 during a run start.
     */
    private int countdownSeconds = 3;
    private CountdownHandler countdownHandler = new CountdownHandler();
    /**
     * Flips on each sendSelfieCommand call while IDLE; the command goes out only on the 0-to-1
     * flip, so every other call sends it.
     */
    private int selfieToggle = 0;
    /**
     * Failed exitTask replies in the current stop attempt; sendStopAutoPhoto retries while it is
     * at most 3.
     */
    private int stopRetryCount = 0;

    /**
     * Given to the RouteOverlay: the first action slides the content out with the next button
     * restored, the second rebinds overlay events to this panel, and the third does nothing.
     */
    private TripleActionCallback tipCallback = new TripleActionCallback() {
        @Override
        public void onFirst() {
            slideOutPanel(true);

        }

        @Override
        public void onSecond() {
            photoController.bindEvent(AiAutoPhotoPanel.this);
        }

        @Override
        public void onThird() {
        }
    };

    public AiAutoPhotoPanel(X8sMainActivity activity, View contentView, RunState state, int mode) {
        super(contentView);
        this.activity = activity;
        this.state = state;
        this.mode = mode;
    }

    /**
     * Only acts while IDLE; sends the VCM_SELFIE mode ordinal and ignores the reply.
     */
    private void sendSelfieCommand() {
        if (state == RunState.IDLE) {
            if (selfieToggle == 0) {
                selfieToggle = 1;
                activity.getFlightDataManager().sendVcMode(new ResultCallback() {
                    @Override
                    public void onResult(CmdResult responseResult, Object data) {

                    }
                }, AircraftMode.VCM_SELFIE.ordinal());
            } else {
                selfieToggle = 0;
            }
        }
    }

    /**
     * reset runs first so the countdown, tracking and host task are cleared before the callback
     * hears onStop.
     */
    private void exitPanel() {
        reset();
        if (callback != null) {
            callback.onStop();
        }
    }

    private void hideFollowButtons() {
        followBackImage.setVisibility(View.GONE);
        followNextImage.setVisibility(View.GONE);
        flagSmallLayout.setVisibility(View.GONE);
    }

    /**
     * The blank overlay is hidden at once; the animation runs only if the content is shown, and on
     * its end the content is emptied and hidden and the back and flag buttons return, with the
     * next button only when hasFollowNext is true.
     */
    private void slideOutPanel(final boolean hasFollowNext) {
        blankView.setVisibility(View.GONE);
        if (panelShown) {
            panelShown = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationX",
                    0f, slideOffset);
            animator.setDuration(300);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    contentView.setVisibility(View.GONE);
                    ((ViewGroup) contentView).removeAllViews();
                    followBackImage.setVisibility(View.VISIBLE);
                    flagSmallLayout.setVisibility(View.VISIBLE);
                    if (hasFollowNext) {
                        followNextImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Same as finishPanel(false): the callback always gets onMute(false).
     */
    private void cancelPanel() {
        exitPanel();
        if (callback != null) {
            callback.onMute(false);
        }
    }

    private void finishPanel(boolean isStop) {
        exitPanel();
        if (callback != null) {
            callback.onMute(isStop);
        }
    }

    /**
     * Shows the content and the tappable blank overlay, hides the follow buttons, then calls init,
     * bindData and release on the overlay in that order, and animates in only if not already
     * shown.
     */
    private void slideInPanel() {
        contentView.setVisibility(View.VISIBLE);
        blankView.setVisibility(View.VISIBLE);
        hideFollowButtons();
        photoController.init(activity, contentView, mode, angle);
        photoController.bindData(tipCallback, activity.getFlightDataManager(), AiAutoPhotoPanel.this);
        photoController.release();
        if (!panelShown) {
            panelShown = true;
            slideOffset = MapConfigurator.panelSlideDistance;
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationX",
                    slideOffset, 0f);
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Called from every reset; the exitTask reply is ignored.
     */
    private void clearHostCallback() {
        activity.getFlightDataManager().exitTask(new ResultCallback() {
            @Override
            public void onResult(CmdResult responseResult, Object data) {

            }
        });
    }

    /**
     * Called when a track selection ends; the reply is ignored.
     */
    private void exitAutoPhotoMode() {
        activity.getFlightDataManager().finishTrackAdjust(new ResultCallback() {
            @Override
            public void onResult(CmdResult responseResult, Object data) {

            }
        });
    }

    /**
     * Returns without change if no gimbal state is available, the layout is not inflated, or the
     * panel is inactive.
     */
    private void updateAngleText() {
        GimbalState fimiCloudState = DroneHub.getInstance().getGimbalState();
        if (fimiCloudState == null) {
            return;
        }
        if (panelView == null) {
            return;
        }
        if (!active) {
            return;
        }
        angle = fimiCloudState.getPitchAngle();
        cloudText.setText(NumberParser.formatDecimal(angle / 100d, 1) + "°");
    }

    /**
     * Has effect only while IDLE in mode 0; a visible selfie tip hides the background image, and a
     * hidden one shows it.
     */
    public void setSelfieTipVisible(boolean visible) {
        if (state == RunState.IDLE && mode == 0) {
            if (!visible) {
                bgImage.setVisibility(View.VISIBLE);
            } else {
                bgImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setAimLocked(boolean locked) {
        // This only enables the button. It is disabled in onShow while IDLE.
        if (locked) {
            followNextImage.setEnabled(true);
        }
    }

    @Override
    public void initViews() {
        if (panelView != null) {
            followNextImage.setOnClickListener(this);
            followBackImage.setOnClickListener(this);
            blankView.setOnClickListener(this);
        }
    }

    public void closePanel() {
        finishPanel(false);
    }

    /**
     * Expanding starts the run. The countdown message is queued, so when this runs on the
     * handler's thread the reset to 3 takes effect before the first tick. Collapsing just slides
     * the content out.
     */
    @Override
    public void onExpand(boolean isExpand) {
        if (isExpand) {
            slideOutPanel(false);
            bgImage.setVisibility(View.GONE);
            angleLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            state = RunState.RUNNING;
            callback.onPlay();
            countdownHandler.sendEmptyMessage(1);
            countdownSeconds = 3;
            countdownText.setVisibility(View.VISIBLE);
        } else {
            slideOutPanel(true);
        }
    }

    /**
     * Clears both countdown message types so no pending tick touches the views after the panel is
     * reset.
     */
    @Override
    public void reset() {
        active = false;
        activity.getTelemetryPanel().stopTracking();
        state = RunState.IDLE;
        countdownHandler.removeMessages(0);
        countdownHandler.removeMessages(1);
        clearHostCallback();
        super.reset();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Connection changes are ignored unless the panel is attached and active.
        if (active) {
            // A lost link cancels the run with onMute(false); a restored link refreshes the pitch
            // text and toggles the selfie command.
            if (!connected) {
                cancelPanel();
            } else {
                updateAngleText();
                sendSelfieCommand();
            }
        }
    }

    @Override
    public void onShow() {
        active = true;
        // With attachToRoot set to true, inflate returns rootView itself, so the lookups below
        // search the whole root view.
        panelView = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.x8s21_ai_auto_photo_layout, (ViewGroup) rootView, true);
        p2pTipText = panelView.findViewById(R.id.img_ai_p2p_tip);
        flagSmallLayout = panelView.findViewById(R.id.rl_flag_small);
        flagSmallLayout.setOnClickListener(this);
        followNextImage = panelView.findViewById(R.id.img_ai_follow_next);
        followBackImage = panelView.findViewById(R.id.img_ai_follow_back);
        tipView = panelView.findViewById(R.id.v_content_tip);
        bgImage = panelView.findViewById(R.id.img_ai_auto_photo_bg);
        angleLayout = panelView.findViewById(R.id.rl_angle);
        cloudText = panelView.findViewById(R.id.tv_cloud);
        countdownText = panelView.findViewById(R.id.img_ai_time);
        contentView = rootView.findViewById(R.id.x8_main_ai_auto_photo_next_content);
        blankView = rootView.findViewById(R.id.x8_main_ai_auto_photo_next_blank);
        //------------------初始化视图和数据---------------------------
        photoController = new RouteOverlay();
        // While IDLE, the next button stays disabled until setAimLocked(true) is called.
        if (state == RunState.IDLE) {
            followNextImage.setEnabled(false);
            // Both branches set the same tip text; only mode 0 lets fullscreen decide whether the
            // background image shows.
            if (mode == 0) {
                String tip5 = rootView.getContext().getString(R.string.x8_ai_auto_photo_tip5);
                if (activity.getMainPanelController().isFullscreen()) {
                    bgImage.setVisibility(View.VISIBLE);
                } else {
                    bgImage.setVisibility(View.GONE);
                }
                tipView.setTipText(tip5);
            } else {
                String tip5 = rootView.getContext().getString(R.string.x8_ai_auto_photo_tip5);
                bgImage.setVisibility(View.GONE);
                tipView.setTipText(tip5);
            }
            // IDLE starts tracking with false and RUNNING with true, so the flag tells the
            // telemetry panel whether a run is already in progress.
            activity.getTelemetryPanel().startTracking(false);
        } else if (state == RunState.RUNNING) {
            followNextImage.setVisibility(View.GONE);
            bgImage.setVisibility(View.GONE);
            angleLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            if (callback != null) {
                callback.onPlay();
            }
            activity.getTelemetryPanel().startTracking(true);
        }
        activity.getTelemetryPanel().setListener(AiAutoPhotoPanel.this);
        // initViews only wires listeners when panelView is set, so it must follow the inflation
        // and lookups above.
        initViews();
        super.onShow();
    }

    @Override
    public void bindView(View panelView) {

    }

    @Override
    public void onLeftClick() {

    }

    /**
     * Dialog confirm: while RUNNING it sends the stop command with a fresh retry count; otherwise
     * it closes the panel directly.
     */
    @Override
    public void onRightClick() {
        if (state == RunState.RUNNING) {
            stopRetryCount = 0;
            sendStopAutoPhoto();
        } else {
            closePanel();
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onDrag(float left, float right, float top, float bottom, int viewWidth, int viewHeight) {

    }

    @Override
    public void onTrackActive() {
    }

    @Override
    public void onSelectionEnd() {
        exitAutoPhotoMode();
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * A previous selection of 1 passes true to onMute; any other value passes false.
     */
    public void onSelectionChanged(int oldSelection) {
        finishPanel(oldSelection == 1);
    }

    @SuppressLint("HandlerLeak")
    private class CountdownHandler extends Handler {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (countdownSeconds >= 0) {
                        if (countdownSeconds != 0) {
                            countdownText.setText(countdownSeconds-- + "");
                        } else {
                            countdownSeconds--;
                            countdownText.setText("GO");
                        }

                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        countdownText.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            // A running task needs confirmation through the exit dialog; otherwise the panel
            // resets and stops at once without an onMute call.
            if (state == RunState.RUNNING) {
                showExitDialog();
            } else {
                reset();
                callback.onStop();
            }
        } else if (id == R.id.img_ai_follow_next) {
            slideInPanel();
        } else if (id == R.id.x8_main_ai_auto_photo_next_blank) {
            slideOutPanel(true);
        } else if (id == R.id.rl_flag_small) {
            // The flag button toggles the tip text each time it is pressed.
            if (p2pTipText.getVisibility() == View.VISIBLE) {
                p2pTipText.setVisibility(View.GONE);
            } else {
                p2pTipText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dialog is created once and reused; its listener is this panel, so confirming reaches
     * onRightClick.
     */
    public void showExitDialog() {
        if (exitDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_auto_photo);
            String content = rootView.getContext().getString(R.string.x8_ai_auto_photo_exite);
            exitDialog = new CustomDoubleDialog(rootView.getContext(), title, content, this);
        }
        exitDialog.show();
    }

    /**
     * State becomes STOP before the command is sent. Each failure is logged and counted, and the
     * command is resent while the count is at most 3, giving up to four attempts. After the fourth
     * failure the state stays STOP.
     */
    private void sendStopAutoPhoto() {
        state = RunState.STOP;
        activity.getFlightDataManager().exitTask(new ResultCallback() {
            @Override
            public void onResult(CmdResult responseResult, Object data) {
                if (responseResult.isSuccess()) {
                    stopRetryCount = 0;
                    closePanel();
                } else {
                    HostLogBack.getInstance().writeLog("stopAutoPhoto exiteCmdCount:"+stopRetryCount);
                    stopRetryCount +=1;
                    if(stopRetryCount<=3){
                        sendStopAutoPhoto();
                    }
                }
            }
        });
    }
}
