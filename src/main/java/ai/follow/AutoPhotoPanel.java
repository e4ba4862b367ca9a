/*
 * Drives the auto-photo overlay. open() binds the layout's views, starts AI tracking in preview
 * (IDLE) or running mode, and registers the panel as the tracker callback. setEnabledState(true)
 * switches to RUNNING, hides the setup views and runs a 3-2-1-GO countdown through
 * CountdownHandler. A side drawer slides in with showPanel and out with hideContent, and it hosts
 * a TrackController. Leaving goes through hide(), which stops tracking, drops pending countdown
 * messages and sends an exit-task command; resetAndClose then reports onRelease and setActive to
 * the ControlCallback. Views are bound only in open(), so any method that touches them needs
 * open() to have run first.
 */
package ai.follow;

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

import app.midaro.ui.AiTrackController;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.controller.TrackController;
import app.core2.DroneHub;
import app.core2.GimbalState;
import app.mapconfig.MapConfigurator;
import app.flightmode.AircraftMode;
import app.state.RunState;
import app.ui.panel.ControlCallback;
import app.ui.panel.EnableCallback;
import app.ui.panel.LifecycleCallback;
import app.ui.panel.OverlayPanel;
import app.util2.NumberParser;
import com.briritor.host.HostLogBack;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;

public class AutoPhotoPanel extends OverlayPanel implements View.OnClickListener, DoubleButtonDialog.ButtonClickListener, AiTrackController.AiTrackCallback, EnableCallback {
    private TextView tipText;
    private View smallFlagRow;
    private ImageView nextIcon;
    private ImageView backIcon;
    private X8AiTipWithCloseView tipView;
    private ImageView bgIcon;
    private View angleRow;
    private TextView cloudText;
    private TextView timeText;
    private View nextContentView;
    private View blankView;
    /**
     * True while the drawer is slid in. showPanel sets it and hideContent clears it, and each
     * animates only when the flag is in the opposite state.
     */
    private boolean expanded;
    /**
     * Set in open() and cleared in hide(). onRelayChanged and updateAngleText act only while it is
     * true.
     */
    protected boolean active;
    /**
     * Re-read from MapConfigurator each time showPanel opens the drawer. hideContent slides back
     * out by the value last stored.
     */
    protected int slideDistance = MapConfigurator.panelSlideDistance;
    private ControlCallback controller;
    /**
     * Starts as the constructor's value, becomes RUNNING on enable, becomes STOP while a stop
     * request is in flight, and returns to IDLE in hide().
     */
    private RunState mode;
    /**
     * Raw gimbal pitch. updateAngleText divides it by 100 for display, so 1234 shows as 12.34
     * formatted with one decimal plus a degree sign. The raw value is handed to the
     * TrackController in showPanel.
     */
    private int currentAngle;
    /**
     * 0 is the only value that lets the background icon show, both in open() and in setBgVisible.
     */
    private int photoMode;
    private DoubleButtonDialog exitDialog;
    private CountdownHandler countdownHandler = new CountdownHandler();
    /**
     * Ticks left in the countdown. It counts 3, 2, 1, 0 ("GO"), then -1 ends the countdown.
     */
    private int countdownValue = 3;
    private X8sMainActivity activity;
    private TrackController graphHelper;
    /**
     * Flips between 0 and 1 on each connected relay update while IDLE. The selfie mode is sent
     * only on the 0→1 flip, so it goes out on every other update.
     */
    private int photoState = 0;
    /**
     * Number of failed stop attempts. onRightClick resets it before the first attempt.
     */
    private int stopRetryCount = 0;

    /**
     * Passed to the TrackController in showPanel. onStart collapses the drawer and keeps the next
     * icon visible; onStop re-applies the helper's options to this panel.
     */
    private LifecycleCallback photoListener = new LifecycleCallback() {
        @Override
        public void onStart() {
            hideContent(true);
        }

        @Override
        public void onStop() {
            graphHelper.applyOption(AutoPhotoPanel.this);
        }

        @Override
        public void onPause() {}
    };

    @SuppressLint("HandlerLeak")
    private class CountdownHandler extends Handler {

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 drives the countdown. Each tick shows the current value and
            // reschedules itself one second later. Starting from 3, the text reads "3", "2", "1",
            // "GO", and one second after "GO" the text is hidden and no further message is posted.
            if (msg.what == 1) {
                if (countdownValue >= 0) {
                    int value;
                    if (countdownValue != 0) {
                        value = countdownValue--;
                        timeText.setText("" + value);
                    } else {
                        countdownValue--;
                        timeText.setText("GO");
                    }
                    sendEmptyMessageDelayed(1, 1000);
                } else {
                    timeText.setVisibility(View.GONE);
                }
            }
        }
    }

    AutoPhotoPanel(X8sMainActivity activity, View view, RunState mode, int photoMode) {
        super(view);
        this.activity = activity;
        this.mode = mode;
        this.photoMode = photoMode;
    }

    @Override
    public void initViews() {
        if (contentView != null) {
            nextIcon.setOnClickListener(this);
            backIcon.setOnClickListener(this);
            blankView.setOnClickListener(this);
        }
    }

    @Override
    public void setEnabledState(boolean enabled) {
        // Collapses the drawer, hides the preview views, reports a tap to the controller and
        // starts the countdown. The message is only queued, and the handler reads countdownValue
        // when it handles it, so the reset to 3 below is in place for the first tick when this
        // runs on the handler's thread.
        if (enabled) {
            hideContent(false);
            bgIcon.setVisibility(View.GONE);
            angleRow.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            mode = RunState.RUNNING;
            controller.onTap();
            countdownHandler.sendEmptyMessage(1);
            countdownValue = 3;
            timeText.setVisibility(View.VISIBLE);
        } else {
            hideContent(true);
        }
    }

    @Override
    public void setFollowing(boolean following) {
        // The next button is disabled in open() while IDLE; a following report re-enables it, and
        // a false report never disables it again.
        if (following)
            nextIcon.setEnabled(true);
    }


    @Override
    public void hide() {
        // Clearing active first stops later relay updates from acting on a panel that is closing.
        active = false;
        activity.getAiTrackController().stopTrack();
        mode = RunState.IDLE;
        // Removes pending countdown ticks so the handler does not keep touching timeText after the
        // panel is hidden.
        countdownHandler.removeMessages(0);
        countdownHandler.removeMessages(1);
        // Fire-and-forget: the result of the exit-task command is ignored.
        sendCancelCommand();
        super.hide();
    }

    @Override
    public void onRelayChanged(boolean connected) {
        // A lost connection exits and reports setActive(false); while connected, each update
        // refreshes the angle and advances the selfie toggle.
        if (active) {
            if (!connected) {
                exitAutoPhoto();
            } else {
                updateAngleText();
                toggleVcmSelfie();
            }
        }
    }

    private void toggleVcmSelfie() {
        // Only the preview (IDLE) state sends the selfie VC mode; the command result is not
        // checked.
        if (mode == RunState.IDLE) {
            if (photoState == 0) {
                photoState = 1;
                activity.getControlSender().sendVcMode(new ResultCallback() {
                    @Override public void onResult(CmdResult result, Object data) {

                    }
                }, AircraftMode.VCM_SELFIE.ordinal());
            } else {
                photoState = 0;
            }
        }
    }

    private void updateAngleText() {
        GimbalState state = DroneHub.getInstance().getGimbalState();
        if (state == null) return;
        if (contentView != null && active) {
            currentAngle = state.getPitchAngle();
            String angle = NumberParser.formatDecimal((double) this.currentAngle / 100.0D, 1) + "\u00b0";
            cloudText.setText(angle);
        }
    }

    /**
     * Same as exitWithResult(false).
     */
    private void exitAutoPhoto() {
        resetAndClose();
        if (controller != null) {
            controller.setActive(false);
        }
    }

    private void exitWithResult(boolean result) {
        resetAndClose();
        if (controller != null) {
            controller.setActive(result);
        }
    }

    /**
     * hide() runs before onRelease, so tracking is stopped and the exit command is sent before the
     * controller is told.
     */
    private void resetAndClose() {
        hide();
        if (controller != null) {
            controller.onRelease();
        }
    }

    @Override
    public void open() {
        active = true;
        // With attachToRoot set to true, inflate returns rootView itself, so contentView lookups
        // search the whole root tree.
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8d_ai_auto_photo_layout, (ViewGroup) rootView, true);
        tipText = contentView.findViewById(R.id.img_ai_p2p_tip);
        smallFlagRow = contentView.findViewById(R.id.rl_flag_small);
        smallFlagRow.setOnClickListener(this);
        nextIcon = contentView.findViewById(R.id.img_ai_follow_next);
        backIcon = contentView.findViewById(R.id.img_ai_follow_back);
        tipView = contentView.findViewById(R.id.v_content_tip);
        bgIcon = contentView.findViewById(R.id.img_ai_auto_photo_bg);
        angleRow = contentView.findViewById(R.id.rl_angle);
        cloudText = contentView.findViewById(R.id.tv_cloud);
        timeText = contentView.findViewById(R.id.img_ai_time);
        nextContentView = rootView.findViewById(R.id.x8_main_ai_auto_photo_next_content);
        blankView = rootView.findViewById(R.id.x8_main_ai_auto_photo_next_blank);
        graphHelper = new TrackController();
        // Preview: the next button stays disabled until setFollowing(true). The background icon
        // shows only for photoMode 0 in full-screen video, and tracking starts with false.
        if (mode == RunState.IDLE) {
            nextIcon.setEnabled(false);
            String tip1;
            if (photoMode == 0) {
                tip1 = rootView.getContext().getString(R.string.x8_ai_auto_photo_tip5);
                boolean selfie = activity.getMapVideoController().isFullScreen();
                if (selfie) {
                    bgIcon.setVisibility(View.VISIBLE);
                } else {
                    bgIcon.setVisibility(View.GONE);
                }
                tipView.setTipText(tip1);
            } else {
                tip1 = rootView.getContext().getString(R.string.x8_ai_auto_photo_tip5);
                bgIcon.setVisibility(View.GONE);
                tipView.setTipText(tip1);
            }
            activity.getAiTrackController().startTrack(false);
        } else if (mode == RunState.RUNNING) {
            nextIcon.setVisibility(View.GONE);
            bgIcon.setVisibility(View.GONE);
            angleRow.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            if (controller != null)
                controller.onTap();
            activity.getAiTrackController().startTrack(true);
        }
        activity.getAiTrackController().setCallback(this);
        // Runs after the fields are bound, because initViews attaches listeners to nextIcon,
        // backIcon and blankView.
        initViews();
        super.open();
    }

    @Override
    public void onLeftClick() {

    }

    /**
     * Confirm button of the exit dialog. While RUNNING it first asks the aircraft to exit;
     * otherwise it closes at once.
     */
    @Override
    public void onRightClick() {
        if (mode == RunState.RUNNING) {
            stopRetryCount = 0;
            stopAutoPhoto();
        } else {
            finishAutoPhoto();
        }
    }

    /**
     * The mode is set to STOP before sending. Failures retry while the count is at most 3, which
     * allows 4 attempts in total. The count resets on success and on each confirmed exit.
     */
    private void stopAutoPhoto() {
        mode = RunState.STOP;
        activity.getControlSender().exitTask(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    stopRetryCount = 0;
                    finishAutoPhoto();
                } else {
                    // Logs the count from before this failure is added.
                    HostLogBack.getInstance().writeLog("stopAutoPhoto exiteCmdCount:" + stopRetryCount);
                    stopRetryCount++;
                    if (stopRetryCount <= 3)
                        stopAutoPhoto();
                }
            }
        });
    }

    public void finishAutoPhoto() {
        exitWithResult(false);
    }

    @Override public void onReset() { }
    @Override public void onMove(float left, float right, float top, float bottom, int viewWidth, int viewHeight) { }
    @Override public void onLost() { }

    /**
     * Sends a finish-track-adjust command when a touch ends; the result is ignored.
     */
    @Override public void onTouchEnd() { sendStopCommand(); }

    /**
     * Reports setActive(true) only when the new mode is 1; any other value reports false. Both
     * close the panel.
     */
    public void onModeChanged(int mode) {
        exitWithResult(mode == 1);
    }

    private void hideAllViews() {
        nextIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        smallFlagRow.setVisibility(View.GONE);
    }

    private void hideContent(boolean showNext) {
        // The blank tap area is hidden even when the drawer is already collapsed.
        blankView.setVisibility(View.GONE);
        if (expanded) {
            expanded = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContentView, "translationX", new float[]{0.0F, (float) slideDistance});
            animator.setDuration(300L);
            animator.start();
            // When the slide-out ends, the drawer is hidden and emptied, so showPanel
            // re-initializes the TrackController into an empty container. The back and flag rows
            // come back, and the next icon only when showNext is true.
            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    nextContentView.setVisibility(View.GONE);
                    ((ViewGroup) nextContentView).removeAllViews();
                    backIcon.setVisibility(View.VISIBLE);
                    smallFlagRow.setVisibility(View.VISIBLE);
                    if (showNext) {
                        nextIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void bindView(View view) { }

    public void setController(ControlCallback controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // While RUNNING, the back button asks for confirmation; otherwise it hides the panel and
        // releases the controller at once.
        if (id == R.id.img_ai_follow_back) {
            if (mode == RunState.RUNNING) {
                showExitConfirm();
            } else {
                hide();
                controller.onRelease();
            }
        } else if (id == R.id.img_ai_follow_next) {
            showPanel();
        } else if (id == R.id.x8_main_ai_auto_photo_next_blank) {
            hideContent(true);
        } else if (id == R.id.rl_flag_small) {
            if (tipText.getVisibility() == View.VISIBLE) {
                tipText.setVisibility(View.GONE);
            } else {
                tipText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showExitConfirm() {
        // Built once and reused. This panel is the listener, so its right button leads to
        // onRightClick.
        if (exitDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_auto_photo);
            String content = rootView.getContext().getString(R.string.x8_ai_auto_photo_exite);
            exitDialog = new DoubleButtonDialog(rootView.getContext(), title, content, AutoPhotoPanel.this);
        }
        exitDialog.show();
    }

    /**
     * Initializes and resets the TrackController on every call with the current photo mode and
     * pitch, even when the drawer is already out. The slide-in runs only when it is collapsed.
     */
    private void showPanel() {
        nextContentView.setVisibility(View.VISIBLE);
        blankView.setVisibility(View.VISIBLE);
        hideAllViews();
        graphHelper.initialize(activity, nextContentView, photoMode, currentAngle);
        graphHelper.updateTrack(photoListener, activity.getControlSender(), this);
        graphHelper.reset();
        if (!expanded) {
            expanded = true;
            slideDistance = MapConfigurator.panelSlideDistance;
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContentView, "translationX", new float[]{(float) this.slideDistance, 0.0F});
            animator.setDuration(300L);
            animator.start();
        }
    }

    /**
     * Inverted: visible=true hides the background icon. It acts only in preview with photoMode 0.
     */
    public void setBgVisible(boolean visible) {
        if (mode == RunState.IDLE && photoMode == 0) {
            if (!visible) {
                bgIcon.setVisibility(View.VISIBLE);
            } else {
                bgIcon.setVisibility(View.GONE);
            }
        }
    }

    private void sendCancelCommand() {
        activity.getControlSender().exitTask(new ResultCallback() {
            @Override public void onResult(CmdResult result, Object data) {

            }
        });
    }

    private void sendStopCommand() {
        activity.getControlSender().finishTrackAdjust(new ResultCallback() {
            @Override public void onResult(CmdResult result, Object data) {

            }
        });
    }
}
