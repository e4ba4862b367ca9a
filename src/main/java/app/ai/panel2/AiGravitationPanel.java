/*
 * Runs an on-screen panel for a gravitation follow mode. A three-value FollowState decides which
 * controls are visible and which drone commands are sent. onShow inflates the layout and,
 * depending on the state, starts telemetry tracking and a target query. Clicks then slide a
 * secondary content area in or out, open a confirm dialog, or ask the controller to exit the task.
 * Telemetry ticks re-query the target and move the map camera, and a lost connection moves a
 * running mode into RUNNING_DISCONNECT so that later ticks resume it. flyController must be set
 * before any command path runs, and presenter before onShow runs in the RUNNING state.
 */
package app.ai.panel2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.widget.X8ToastUtil;

import app.callbacks.FlagCallback;
import app.callbacks.TripleActionCallback;
import app.callbacks.VisibilityPanel;

import app.control2.ControlSender;
import app.control2.SdkCommandSender;

import app.ack.GravitationParamAck;
import app.ack.FlightStatus;

import ai.mode.listener.AiTrackController;

import app.overlay.MainMapOverlay;

import app.callback.ResultCallback;
import app.callback.CmdResult;

import app.core2.DroneHub;

import app.mapconfig.MapConfigurator;

/**
 * Serves as the click listener for its own buttons, the button listener for its confirm dialog,
 * and the track listener registered with the telemetry panel in onShow; most of the overridden
 * listener hooks are empty.
 */
public class AiGravitationPanel
        extends VisibilityPanel
        implements View.OnClickListener, CustomDoubleDialog.ButtonClickListener, AiTrackController.AiTrackListener {

    /**
     * The constructor overwrites this initial value, and onShow reads the state to choose which
     * controls to show.
     */
    private FollowState state = FollowState.IDLE;

    private final X8sMainActivity   activity;
    /**
     * These view fields stay null until onShow finds them, which is why initViews and
     * setSurroundVisible check panelView first.
     */
    private ImageView nextButton, backButton, surroundBg;
    private X8AiTipWithCloseView tipView;
    /**
     * Only refreshTarget sets this, and flyToSelf reads its horizontal distance, so flyToSelf must
     * not run before a successful refresh.
     */
    private GravitationParamAck   targetPoint;
    private MainMapOverlay  mapHelper;

    private View            nextBlank,
            nextContent,
            bottomBar;

    private SdkCommandSender flightCallback;
    /**
     * Position of the last telemetry sample that triggered a refresh; both values start at 0.0.
     */
    private double            lastLongitude;
    private double            lastLatitude;

    private CustomDoubleDialog dialog;
    private FlagCallback presenter;
    private ControlSender flyController;
    /**
     * True while nextContent is slid in; it stops the slide-in and slide-out animations from
     * running twice in a row.
     */
    protected boolean     panelExpanded;
    /**
     * Copied from MapConfigurator at slide-in and reused at slide-out, so both animations cover
     * the same distance.
     */
    private int           slideDistance;

    /**
     * Handed to mapHelper.bindData. onFirst closes the content area and returns to setup with the
     * next button and tip visible, while onSecond closes it and switches the mode to running.
     */
    private TripleActionCallback stateListener = new TripleActionCallback() {
        @Override
        public void onFirst() {
            hideNextPanel(true);
            if (activity.getMainPanelController().isFullscreen()) {
                surroundBg.setVisibility(View.VISIBLE);
            } else {
                surroundBg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSecond() {
            hideNextPanel(false);
            if (activity.getMainPanelController().isFullscreen()) {
                surroundBg.setVisibility(View.VISIBLE);
            } else {
                surroundBg.setVisibility(View.GONE);
            }
            nextButton.setVisibility(View.GONE);
            // The state is set before presenter.onSecond, so from this point the back button asks
            // for confirmation instead of exiting directly.
            state = FollowState.RUNNING;
            tipView.setVisibility(View.GONE);
            presenter.onSecond();
        }

        @Override
        public void onThird() {
        }
    };


    /**
     * The passed state restores the mode, for example RUNNING when the panel is reopened during an
     * active flight; views are created later, in onShow.
     */
    public AiGravitationPanel(X8sMainActivity panel, View root, FollowState state) {
        super(root);
        activity = panel;
        this.state = state;
    }

    /**
     * On a successful query the camera moves to the reported target; a failed query changes
     * nothing.
     */
    private void startTargetSync() {
        flyController.queryTarget(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object targetParams) {
                if (result.success) {
                    flyToTarget((GravitationParamAck) targetParams);
                }
            }
        });
    }

    /**
     * Requests the task exit through stopFollowing, then passes finishFlight on to the presenter
     * if one is set.
     */
    private void finishFollow(boolean finishFlight) {
        stopFollowing();
        if (presenter != null) {
            presenter.onFlag(finishFlight);
        }
    }

    private void startFollowAnimation() {
        nextBlank.setVisibility(View.VISIBLE);
        nextContent.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        surroundBg.setVisibility(View.GONE);
        // The overlay is initialised into nextContent on every call, even when the panel is
        // already expanded.
        mapHelper.init(activity, nextContent, flightCallback);
        mapHelper.bindData(stateListener, flyController);
        if (!panelExpanded) {
            panelExpanded = true;
            // For example, a slide distance of 400 starts nextContent 400 pixels to the right, and
            // it moves to 0 over 300 ms.
            slideDistance = MapConfigurator.panelSlideDistance;
            ObjectAnimator anim = ObjectAnimator.ofFloat(nextContent, "translationX", new float[]{ this.slideDistance, 0.0F });
            anim.setDuration(300L);
            anim.start();
        }
    }

    /**
     * Only a successful exit resets the map, returns to IDLE and notifies presenter.onThird; on
     * failure the state stays unchanged.
     */
    private void stopFollowing() {
        flyController.exitTask(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    reset();
                    state = FollowState.IDLE;
                    if (presenter != null) {
                        presenter.onThird();
                    }
                }
            }
        });
    }

    /**
     * bNext decides whether the next button and tip reappear once the slide-out ends; when the
     * panel is not expanded, nothing happens.
     */
    private void hideNextPanel(final boolean bNext) {
        if (panelExpanded) {
            panelExpanded = false;
            ObjectAnimator anim = ObjectAnimator.ofFloat(nextContent, "translationX", new float[]{ 0.0F, this.slideDistance });
            anim.setDuration(300L);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    nextContent.setVisibility(View.GONE);
                    nextBlank.setVisibility(View.GONE);
                    ((ViewGroup) nextContent).removeAllViews();
                    backButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    if (bNext) {
                        nextButton.setVisibility(View.VISIBLE);
                        tipView.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                        tipView.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    /**
     * Centres the camera on the target's start point at its horizontal distance, with the bearing
     * offset by 90 degrees; a start nose point of 30 gives 120.
     */
    private void flyToTarget(GravitationParamAck params) {
        activity.getMainPanelController().getMapView().getPointView()
                .moveCamera(params.getStartLat(), params.getStartLng(), params.getHorizontalDistance(), params.getStartNosePoint() + 90.0f);
    }

    /**
     * Same camera move as flyToTarget, but from the aircraft's live position and heading; a
     * heading of 45 gives a bearing of 135.
     */
    private void flyToSelf() {
        activity.getMainPanelController().getMapView().getPointView()
                .moveCamera(DroneHub.getInstance().getAircraft().getLatitude(),
                        DroneHub.getInstance().getAircraft().getLongitude(),
                        targetPoint.getHorizontalDistance(),
                        90.0f + DroneHub.getInstance().getAircraft().getHeading());
    }

    /**
     * Used only in RUNNING_DISCONNECT; a successful query restores RUNNING, so a failed one is
     * retried on the next telemetry tick.
     */
    private void resumeFlyToTarget() {
        flyController.queryTarget(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    state = FollowState.RUNNING;
                    flyToTarget((GravitationParamAck) data);
                }
            }
        });
    }

    /**
     * A failure shows the controller's description as a toast, and finishFollow(false) runs
     * whichever way the exit turns out.
     */
    private void sendStopCommand() {

        flyController.exitTask(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    state = FollowState.IDLE;
                } else {
                    X8ToastUtil.showToast(panelView.getContext(), result.getDescription(), Toast.LENGTH_SHORT);
                }
                finishFollow(false);
            }
        });
    }

    /**
     * The target is stored before flyToSelf runs, because flyToSelf reads its distance.
     */
    private void refreshTarget() {
        flyController.queryTarget(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object params) {
                if (result.success) {
                    targetPoint = (GravitationParamAck) params;
                    flyToSelf();
                }
            }
        });
    }

    @Override
    public void initViews() {
        // Does nothing until onShow has created the panel views.
        if (panelView != null) {
            backButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            nextBlank.setOnClickListener(AiGravitationPanel.this);
        }

    }

    /**
     * Sends a cancel to the controller; the reply does not change the panel's state.
     */
    public void stopFlight() {

        flyController.sendCancel(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                result.isSuccess();
            }
        });
    }

    public void setFlightCallback(SdkCommandSender flightCallback) { this.flightCallback = flightCallback; }

    public void setFlyController(ControlSender flyController) { this.flyController = flyController; }

    public void setPresenter(FlagCallback presenter) { this.presenter = presenter; }

    @Override
    public void onDrag(float left, float right, float top, float bottom, int viewWidth, int viewHeight) {

    }

    @Override
    public void onTrackActive() {

    }

    @Override
    public void setAimLocked(boolean locked) {

    }

    /**
     * Enables the next button, which onShow disables, once a selection finishes, then sends the
     * cancel command.
     */
    @Override
    public void onSelectionEnd() {
        nextButton.setEnabled(true);
        stopFlight();
    }

    @Override
    public void onReset() {
    }

    /**
     * The dialog is built on first use and reused on later calls.
     */
    public void showAiDialog() {
        if (dialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_gravitation_dialog_title);
            String content = rootView.getContext().getString(R.string.x8_ai_fly_gravitation_dialog_tip);
            dialog = new CustomDoubleDialog(rootView.getContext(), title, content, this);
        }
        dialog.show();
    }

    @Override
    public void bindView(View panel) {

    }

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {

        // The stop command is sent only while the state is still RUNNING.
        if (state == AiGravitationPanel.FollowState.RUNNING) {
            sendStopCommand();
        }
    }


    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; ids that match none of the three branches are
        // ignored.
        int vId = v.getId();

        if (vId == R.id.img_ai_gravitation_follow_next) {
            startFollowAnimation();
        } else if (vId == R.id.img_ai_gravitation_follow_back) {
            // A running mode needs confirmation through the dialog; any other state exits straight
            // away.
            if (state == FollowState.RUNNING) {
                showAiDialog();
            } else {
                stopFollowing();
            }
        } else if (vId == R.id.x8_main_ai_gravitation_next_blank) {
            stateListener.onFirst();
        }

    }

    /**
     * Index 1 finishes through finishFollow(true); any other index exits the task and calls
     * presenter.onFirst.
     */
    public void onConfirmChoice(int index) {
        if (index == 1) {
            finishFollow(true);
        } else {
            stopFollowing();
            if (presenter != null) {
                presenter.onFirst();
            }
        }

    }

    public void onTelemetry(FlightStatus flightStatus) {
        // while idle, refresh the target point once the position has changed
        if (state == FollowState.IDLE) {
            // A change in either latitude or longitude from the stored values triggers a refresh;
            // the first fix is compared against the 0.0 defaults.
            if (lastLatitude != flightStatus.getLatitude() || lastLongitude != flightStatus.getLongitude()) {
                // The new position is stored before the query, so later samples at the same
                // position do not query again.
                lastLongitude = flightStatus.getLongitude();
                lastLatitude = flightStatus.getLatitude();
                refreshTarget();
            }
        }
        // Checked on every tick, so while the connection has been lost, each telemetry sample
        // tries to resume the target until a query succeeds.
        if (state == FollowState.RUNNING_DISCONNECT) {
            resumeFlyToTarget();
        }
    }

    public void setSurroundVisible(boolean visible) {
        if (panelView == null) {
            return;
        }
        if (visible) {
            // A true argument shows the background and false hides it.
            surroundBg.setVisibility(View.VISIBLE);
        } else {
            surroundBg.setVisibility(View.GONE);
        }

    }

    /**
     * Besides the base reset, this stops telemetry tracking and hides and clears the route line on
     * the map.
     */
    @Override
    public void reset() {
        super.reset();
        activity.getTelemetryPanel().stopTracking();
        activity.getMainPanelController().getMapView().getPointView().hideLine();
        activity.getMainPanelController().getMapView().getPointView().clearLine();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        super.onConnectionChanged(connected);
        if (!connected) {
            // Set before reset, only for a running mode, so the next telemetry tick requests the
            // target again. onShow has no branch for this state, so reopening leaves the button
            // and tip as the layout defines them.
            if (state == FollowState.RUNNING) {
                state = FollowState.RUNNING_DISCONNECT;
            }
            reset();
        }
    }

    @Override
    public void onShow() {
        // Inflating with attach set to true adds the layout to rootView; the views below are found
        // inside it.
        panelView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_gravitation_layout, (ViewGroup) rootView, true);
        nextButton = panelView.findViewById(R.id.img_ai_gravitation_follow_next);
        backButton = panelView.findViewById(R.id.img_ai_gravitation_follow_back);
        tipView = panelView.findViewById(R.id.v_gravitation_content_tip);
        nextBlank = panelView.findViewById(R.id.x8_main_ai_gravitation_next_blank);
        nextContent = panelView.findViewById(R.id.x8_main_ai_gravitation_next_content);
        bottomBar = panelView.findViewById(R.id.rl_flag_gravitation_bottom);
        surroundBg = panelView.findViewById(R.id.img_ai_gravitation_suround_bg);
        tipView.setTipText(this.rootView.getContext().getString(R.string.x8_ai_fly_gravitation_tip4));
        // Stays disabled until onSelectionEnd enables it.
        nextButton.setEnabled(false);
        mapHelper = new MainMapOverlay();

        if (activity.getMainPanelController().isFullscreen()) {
            surroundBg.setVisibility(View.VISIBLE);
        } else {
            surroundBg.setVisibility(View.GONE);
        }
        // Resets the map view and registers this panel with the telemetry panel on every show.
        activity.getMainPanelController().getMapView().resetState();
        activity.getTelemetryPanel().setListener(this);
        // presenter is used without a null check here, so it must be set before onShow runs in
        // this state.
        if (state == FollowState.RUNNING) {
            nextButton.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            presenter.onSecond();
            startTargetSync();
            activity.getTelemetryPanel().startTracking(true);
        } else if (state == FollowState.IDLE) {
            nextButton.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            activity.getTelemetryPanel().startTracking(false);
        }

        // Runs after the views exist, so the click listeners are attached before the base onShow
        // runs.
        initViews();
        super.onShow();
    }

    public   enum FollowState { IDLE, RUNNING, RUNNING_DISCONNECT }
}
