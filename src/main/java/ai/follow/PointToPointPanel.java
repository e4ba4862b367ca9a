/*
 * Runs the point-to-point flight overlay in phases tracked by runState. While the state is IDLE,
 * the user picks a point through the map's track helper, and the next button slides in a content
 * view driven by a PlaybackController. When that controller's LifecycleCallback reports onStop,
 * the task becomes RUNNING, and the back button then asks for confirmation and sends an exit
 * command. A separate fly-to toggle sends start or stop commands and starts or stops the
 * activity's AI tracking on success, and a one-shot target-point request draws the aircraft's
 * target on the map. setFlightManager must be called before open(), and open() before hide,
 * showPanel or slideOut, since they use views and controllers created there.
 */
package ai.follow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ack.TargetPoint;
import app.midaro.ui.AiTrackController;
import app.midaro.ui.MapVideoController;
import app.callback.CmdResult;
import app.control2.ControlSender;
import app.controller.PlaybackController;
import app.core2.DroneHub;
import app.flightmode.AircraftMode;
import app.mapconfig.MapConfigurator;
import app.state.AiRouteType;
import app.state.PointSetState;
import app.ui.panel.CameraViewCallback;
import app.ui.panel.LifecycleCallback;
import app.ui.panel.OverlayPanel;
import app.ui.panel.ResultCallback;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.app.x8d.widget.X8MainPitchingAngle;

import map.model.MapPoint;

public class PointToPointPanel extends OverlayPanel implements View.OnClickListener, X8MainPitchingAngle.PitchingAngleListener,
        CameraViewCallback, DoubleButtonDialog.ButtonClickListener, AiTrackController.AiTrackCallback {

    private X8sMainActivity activity;
    private ImageView nextButton;
    private ImageView backButton;
    private View nextContentView;
    private View nextBlank;
    private PlaybackController routeHelper;
    private ResultCallback listener;
    private View flagSmallView;
    private ImageView toggleView;
    private TextView tipText;
    private X8AiTipWithCloseView tipView;
    /**
     * True while the next content is slid in. showPanel and slideOut flip it, so each animation
     * runs only once per change of state.
     */
    private boolean contentShown;
    protected boolean active;
    protected int slideDistance;
    private DoubleButtonDialog dialog;
    /**
     * Alternates between 0 and 1 in toggleFlyTo.
     */
    private int clickCount;
    /**
     * Holds IDLE, RUNNING after the playback onStop, or RUNNING2 after onResumeTask. The back
     * button and the dialog treat both running states the same way.
     */
    private PointSetState runState;
    /**
     * Keeps requestPoint from being sent again while one request is pending (GET_POINT) or after
     * one has succeeded (END).
     */
    private PointStatus pointState;
    private MapVideoController flightManager;
    /**
     * Set when a target point is drawn or playback stops. setTargetHidden and onResumeTask check
     * it.
     */
    private boolean pointReady;

    /**
     * runState comes from the caller, so a panel created while a mission is already running opens
     * with the in-flight layout in open().
     */
    PointToPointPanel(X8sMainActivity activity, View rootView, PointSetState state) {
        super(rootView);
        this.slideDistance = MapConfigurator.panelSlideDistance;
        this.clickCount = 0;
        this.pointState = PointStatus.IDLE;
        this.activity = activity;
        this.runState = state;
    }

    /**
     * Used when the relay disconnects. It stops the mission and reports failure, while finishTask
     * leaves the mission alone.
     */
    private void abortTask() {
        DroneHub.getInstance().getAircraft().stopMission();
        hide();
        if (this.listener != null) {
            this.listener.onDismiss();
            this.listener.onResult(false);
        }
    }

    /**
     * The listener gets onDismiss, then onResult with the given value.
     */
    private void finishTask(boolean success) {
        hide();
        if (this.listener != null) {
            this.listener.onDismiss();
            this.listener.onResult(success);
        }
    }

    /**
     * Needs open() to have run, because nextContentView, nextBlank and routeHelper are set there. The
     * contentShown flag keeps repeated calls from restarting the slide-in, which moves
     * translationX from slideDistance to 0 over 300 ms.
     */
    private void showPanel() {
        this.nextContentView.setVisibility(View.VISIBLE);
        this.nextBlank.setVisibility(View.VISIBLE);
        // Hides the next, back and flag views. slideOut shows back and flag again when its
        // animation ends.
        hideViews();
        if (this.routeHelper != null) {
            // slideOut removes every child of nextContentView when it finishes, so the helper is
            // attached again on each showPanel.
            this.routeHelper.attach(this.activity, this.nextContentView);
            this.routeHelper.updateTrack(this.callback, this.activity.getControlSender());
        }
        if (!this.contentShown) {
            this.contentShown = true;
            // Re-reads the configured distance, which slideOut also uses. Example: with a distance
            // of 400, the content starts 400 pixels to the right and slides to 0.
            slideDistance = MapConfigurator.panelSlideDistance;
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.nextContentView, "translationX", new float[]{(float) slideDistance, 0.0f});
            animator.setDuration(300L);
            animator.start();
        }
    }

    /**
     * Passed to the PlaybackController through updateTrack, so playback events drive the panel's
     * layout and the map track.
     */
    private LifecycleCallback callback = new LifecycleCallback() {
        @Override
        public void onStart() {
            // Slides the content out and brings the next button back.
            slideOut(true);
        }

        @Override
        public void onStop() {
            // Marks the task as running and the point as ready. The slide-out here leaves the next
            // button hidden, and the track helper is stopped and its line hidden.
            PointToPointPanel.this.runState = PointSetState.RUNNING;
            PointToPointPanel.this.pointReady = true;
            updateToggleVisibility();
            tipView.setVisibility(View.GONE);
            PointToPointPanel.this.slideOut(false);
            PointToPointPanel.this.flightManager.getMapView().getTrackHelper().stop();
            PointToPointPanel.this.flightManager.getMapView().getTrackHelper().hideLine();
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onProgress(int progress) {
            PointToPointPanel.this.flightManager.getMapView().getTrackHelper().setProgress(progress);
        }
    };

    /**
     * The toggle is shown only while the flight manager is in full screen.
     */
    private void updateToggleVisibility() {
        if (this.flightManager.isFullScreen()) {
            this.toggleView.setVisibility(View.VISIBLE);
        } else {
            this.toggleView.setVisibility(View.GONE);
        }
    }

    private void bindBackCallback() {
        // The task finishes with false only after a successful reply, in onStopResult.
        this.activity.getControlSender().exitTask((result, data) -> onStopResult(result, data));
    }

    private void bindListener() {
        // The toggle's selected state changes only after a successful reply, in onToggleOn or
        // onToggleOff.
        ControlSender.getInstance().sendFlyToStart((result, data) -> onToggleOn(result, data));
    }

    private static void noOpCallback(CmdResult result, Object data) {
    }

    private void unbindListener() {
        ControlSender.getInstance().sendFlyToStop((result, data) -> onToggleOff(result, data));
    }

    private void addWaypoint(MapPoint point) {
        this.routeHelper.setItem(point);
    }

    void setFlightManager(MapVideoController manager) {
        this.flightManager = manager;
    }

    /**
     * Moves a RUNNING task to RUNNING2 and calls onCancel. A second call sees RUNNING2 and skips
     * this. It then requests the target point unless one is already drawn.
     */
    void onResumeTask() {
        if (this.runState == PointSetState.RUNNING) {
            this.runState = PointSetState.RUNNING2;
            if (this.listener != null) {
                this.listener.onCancel();
            }
        }
        if (!(true == this.pointReady)) {
            startGetPoint();
        }
    }

    public void showExitDialog() {
        // Built once on first use, then reused.
        if (this.dialog == null) {
            String title = this.rootView.getContext().getString(R.string.x8_ai_fly_point_to_point);
            String content = this.rootView.getContext().getString(R.string.x8_ai_fly_p2p_exite);
            this.dialog = new DoubleButtonDialog(this.rootView.getContext(), title, content, this);
        }
        this.dialog.show();
    }

    public void setTargetHidden(boolean hidden) {
        // Ignored until a target point is ready.
        if (this.pointReady) {
            if (hidden) {
                this.toggleView.setVisibility(View.GONE);
            } else {
                this.toggleView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void toggleFlyTo() {
        // Runs on each connected relay update while IDLE. Example: the first call sends
        // VCM_FLY_TO, the second only resets the counter, and the third sends it again.
        if (this.runState == PointSetState.IDLE) {
            // The command is sent only on every other call; the next call just resets the counter
            if (this.clickCount == 0) {
                this.clickCount = 1;
                // The reply is ignored.
                this.activity.getControlSender().sendVcMode((result, data) -> noOpCallback(result, data), AircraftMode.VCM_FLY_TO.ordinal());
            } else {
                this.clickCount = 0;
            }
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onPointSelectionChanged(boolean selected, float altitude, MapPoint point, boolean fromMap) {
        // Both branches enable next. The next click still returns early while the track helper has
        // no current point.
        if (selected) {
            this.nextButton.setEnabled(true);
            this.tipView.setVisibility(View.GONE);
        } else {
            this.nextButton.setEnabled(true);
        }
    }

    @Override
    public void setFollowing(boolean following) {
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getViewMode() {
        return 0;
    }

    /**
     * Resets runState to IDLE, so the next open() starts with point selection again. The fly-to
     * stop command is sent on every hide, whatever the toggle state. Requires open() and
     * setFlightManager to have run.
     */
    @Override
    public void hide() {
        this.active = false;
        this.activity.getAiTrackController().stopTrack();
        this.runState = PointSetState.IDLE;
        // Clears the route-mode supplier that open() installed.
        this.flightManager.getMapView().setRouteMode(null);
        this.flightManager.getMapView().getTrackHelper().pause();
        this.flightManager.getMapView().getTrackHelper().stop();
        this.toggleView.setVisibility(View.GONE);
        // The stop reply clears the toggle selection and stops AI tracking if it succeeds.
        unbindListener();
        super.hide();
    }

    @Override 
    public void onRelayChanged(boolean connected) {
        // A disconnect aborts the task. A connected update goes to toggleFlyTo, which acts only
        // while IDLE.
        if (active) {
            if (!connected) {
                abortTask();
            } else {
                toggleFlyTo();
            }
        }
    }

    /**
     * setFlightManager must be called first. The next button starts disabled and is enabled by
     * onPointSelectionChanged.
     */
    @Override 
    public void open() {
        this.active = true;
        this.contentView = LayoutInflater.from(this.rootView.getContext()).inflate(R.layout.x8d_ai_follow_point2point_layout, (ViewGroup) this.rootView, true);
        this.flagSmallView = this.contentView.findViewById(R.id.rl_flag_small);
        this.nextButton = (ImageView) this.contentView.findViewById(R.id.img_ai_follow_next);
        this.nextButton.setEnabled(false);
        this.backButton = (ImageView) this.contentView.findViewById(R.id.img_ai_follow_back);
        this.tipText = (TextView) this.contentView.findViewById(R.id.img_ai_p2p_tip);
        this.tipView = (X8AiTipWithCloseView) this.contentView.findViewById(R.id.img_ai_follow_tip);
        this.toggleView = (ImageView) this.contentView.findViewById(R.id.img_vc_targgle);
        this.toggleView.setOnClickListener(this);
        // In IDLE the panel becomes the track helper's callback and clears any earlier line, so
        // the user picks a fresh point. Otherwise it opens straight into the running layout.
        if (this.runState == PointSetState.IDLE) {
            this.nextButton.setVisibility(View.VISIBLE);
            this.toggleView.setVisibility(View.GONE);
            this.tipView.setTipText(getText(R.string.x8_ai_fly_follow_select_point));
            this.tipView.setVisibility(View.VISIBLE);
            this.flightManager.getMapView().getTrackHelper().setTrackCallback(this);
            this.flightManager.getMapView().getTrackHelper().clearLine();
        } else {
            this.nextButton.setVisibility(View.GONE);
            updateToggleVisibility();
            this.tipView.setVisibility(View.GONE);
        }
        this.nextContentView = this.rootView.findViewById(R.id.x8_main_ai_point2point_next_content);
        this.nextBlank = this.rootView.findViewById(R.id.x8_main_ai_point2point_next_blank);
        // Each open creates a new PlaybackController.
        this.routeHelper = new PlaybackController();
        // The map gets a supplier that returns AI_POINT_TO_POINT. hide() clears it by passing
        // null.
        this.flightManager.getMapView().setRouteMode(() -> pointMode());
        this.activity.getAiTrackController().setCallback(this);
        this.nextButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.nextBlank.setOnClickListener(this);
        this.flagSmallView.setOnClickListener(this);
        super.open();
    }

    private static AiRouteType pointMode() {
        return AiRouteType.AI_POINT_TO_POINT;
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        // The exit command is sent only during a running task.
        if (this.runState == PointSetState.RUNNING || this.runState == PointSetState.RUNNING2) {
            bindBackCallback();
        }
    }

    @Override 
    public void onReset() {
    }

    @Override
    public void onMove(float left, float right, float top, float bottom, int viewWidth, int viewHeight) {
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override 
    public void onLost() {
        // Re-enables the toggle when the tracker reports a lost target.
        this.toggleView.setEnabled(true);
    }

    @Override 
    public void onTouchEnd() {
    }

    @Override
    public void onPointReached(int pointNumber, int action) {
    }

    @Override
    public void onPointCountChanged(int count) {
    }

    @Override
    public void setCanAddPoint(boolean canAdd) {
    }

    @Override 
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_ai_follow_back) {
            // During a running task back asks for confirmation. Otherwise it closes at once and
            // reports only onDismiss, without onResult.
            if (this.runState == PointSetState.RUNNING || this.runState == PointSetState.RUNNING2) {
                showExitDialog();
            } else {
                hide();
                if (this.listener != null) {
                    this.listener.onDismiss();
                }
            }
        } else if (id == R.id.img_ai_follow_next) {
            // Does nothing until a point has been chosen on the map.
            if (this.flightManager.getMapView().getTrackHelper().getCurrentPoint() == null) {
                return;
            }
            // The click does nothing while no listener is set.
            if (this.listener != null) {
                showPanel();
                this.flightManager.getMapView().getTrackHelper().start();
                // Playback starts before the chosen point is handed to the PlaybackController.
                addWaypoint(this.flightManager.getMapView().getTrackHelper().getCurrentPoint());
            }
        } else if (id == R.id.x8_main_ai_point2point_next_blank) {
            // Tapping the blank area slides the content out and brings back the next button.
            slideOut(true);
        } else if (id == R.id.img_vc_targgle) {
            // The selected state reflects the last successful reply and decides whether start or
            // stop is sent.
            if (!this.toggleView.isSelected()) {
                bindListener();
            } else {
                unbindListener();
            }
        } else if (id == R.id.rl_flag_small) {
            if (this.tipText.getVisibility() == View.VISIBLE) {
                this.tipText.setVisibility(View.GONE);
            } else {
                this.tipText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only mode 1 counts as success. For example, 0 or 2 report false.
     */
    public void setStopMode(int mode) {
        finishTask(mode == 1);
    }

    @Override
    public void bindView(View view) {
    }

    private void hideViews() {
        this.nextButton.setVisibility(View.GONE);
        this.backButton.setVisibility(View.GONE);
        this.flagSmallView.setVisibility(View.GONE);
    }

    private void slideOut(final boolean showNextButton) {
        // The blank area is hidden even when no content is shown and no animation runs.
        this.nextBlank.setVisibility(View.GONE);
        if (this.contentShown) {
            this.contentShown = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.nextContentView, "translationX", new float[]{0.0f, (float) this.slideDistance});
            animator.setDuration(300L);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override 
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    PointToPointPanel.this.nextContentView.setVisibility(View.GONE);
                    ((ViewGroup) PointToPointPanel.this.nextContentView).removeAllViews();
                    PointToPointPanel.this.backButton.setVisibility(View.VISIBLE);
                    PointToPointPanel.this.flagSmallView.setVisibility(View.VISIBLE);
                    if (showNextButton) {
                        PointToPointPanel.this.nextButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void onStopResult(CmdResult result, Object data) {
        if (result.isSuccess()) {
            finishTask(false);
        }
    }

    private void onToggleOff(CmdResult result, Object data) {
        if (result.isSuccess()) {
            this.toggleView.setSelected(false);
            this.activity.getAiTrackController().stopTrack();
        }
    }

    private void onToggleOn(CmdResult result, Object data) {
        if (result.isSuccess()) {
            this.toggleView.setSelected(true);
            this.activity.getAiTrackController().startTrack(false);
        }
    }

    @Override
    public void onProgressSet(float speed) {
        this.flightManager.getMapView().getTrackHelper().setStrokeWidth(speed);
    }

    private void requestPoint() {
        // The cast fixes the lambda's target type to the generic callback whose data is a
        // TargetPoint.
        activity.getControlSender().requestTargetPoint(((app.callback.ResultCallback<TargetPoint>) (result, point) -> onPointReceived(result, point)));
    }

    private void startGetPoint() {
        // Sends a request only from IDLE and waits in GET_POINT.
        if (this.pointState == PointStatus.IDLE) {
            this.pointState = PointStatus.GET_POINT;
            requestPoint();
        }
    }

    private void onPointReceived(CmdResult result, TargetPoint data) {
        // A failure or a null position returns to IDLE, so a later onResumeTask retries. The int
        // cast truncates the altitude, for example 12.7 becomes 12.
        if (result.isSuccess() && data.getPosition() != null) {
            this.flightManager.getMapView().getTrackHelper().addPoint(data.getPosition().latitude, data.getPosition().longitude, (int) data.getAltitude());
            this.pointState = PointStatus.END;
            this.pointReady = true;
        } else {
            this.pointState = PointStatus.IDLE;
        }
    }

    private enum PointStatus {
        IDLE,
        GET_POINT,
        END,
    }
}
