/*
 * Drives the point-to-point AI task from point selection to exit. While idle, onShow() shows a
 * selection tip and listens to the map route view; choosing a point enables Next and a pitch
 * control, and Next slides in an ItemOverlay that is handed the point and taskCallback. When
 * taskCallback.onSecond() fires, the panel switches to running, starts fly-to tracking and exposes
 * a target toggle that sends fly-to start or stop. aiState, pointState and pointReady are shared
 * by these callbacks, and reset() returns all of them to idle. setMissionManager() must come
 * before onShow() or reset(), which both use it unchecked.
 */
package app.ai.panel2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.app.x8d.widget.X8MainPitchingAngle;

import ai.mode.listener.AiTrackController;
import ai.mode.listener.MapVideoController;
import app.ack.TargetPoint;
import app.state.AiRouteType;
import app.state.PointSetState;
import app.callback.CmdResult;
import app.callbacks.BooleanActionCallback;
import app.callbacks.PanelCallback;
import app.callbacks.TripleActionCallback;
import app.callbacks.VisibilityPanel;
import app.core2.DroneHub;
import app.flightmode.AircraftMode;
import app.mapconfig.MapConfigurator;
import app.overlay.ItemOverlay;
import map.model.MapPoint;

/**
 * AI飞测 -> 飞点到点
 */
public class PointToPointPanel extends VisibilityPanel implements View.OnClickListener,
        X8MainPitchingAngle.PitchingAngleListener, PanelCallback, CustomDoubleDialog.ButtonClickListener, AiTrackController.AiTrackListener {

    private ImageView nextButton, backButton;
    private View nextBlank;
    private ImageView targetToggle;
    private View nextContent;
    private X8MainPitchingAngle pitchingAngle;

    private CustomDoubleDialog exitDialog;
    private X8sMainActivity activity;
    /**
     * Overlay placed into nextContent by showNextPanel(); a new one is created on each onShow().
     */
    private ItemOverlay pointToPointTask;
    /**
     * Offset the next panel slides in from and back out to; refreshed from MapConfigurator on each
     * slide-in.
     */
    protected int translationStart = MapConfigurator.panelSlideDistance;
    private BooleanActionCallback listener;
    private MapVideoController missionManager;
    /**
     * RUNNING is set when the task starts from this panel and resume() promotes it to RUNNING2;
     * both count as running for exit handling.
     */
    private PointSetState aiState;
    private X8AiTipWithCloseView tipView;
    private View flagLayout;
    private TextView tipText;
    /**
     * Set when a target point arrives from the drone or when the task starts. Once it is true,
     * resume() stops querying and setTargetHidden() takes effect.
     */
    private boolean pointReady;

    private enum PointState {
        IDLE, GET_POINT, END
    }

    /**
     * IDLE allows a target point request, GET_POINT blocks duplicates while one is pending, END
     * means a point was added.
     */
    private PointState pointState = PointState.IDLE;

    /**
     * Supplied to the map view while the panel is shown; always reports the point-to-point route
     * type.
     */
    private static AiRouteType getMode() {

        return AiRouteType.AI_POINT_TO_POINT;
    }
    @Override
    public void initViews() {
    }

    public PointToPointPanel(X8sMainActivity activity, View rootView, PointSetState aiState) {
        super(rootView);
        this.activity = activity;
        this.aiState = aiState;
    }

    /**
     * Sets the listener for state change events.
     */
    public void setListener(BooleanActionCallback listener) {
        this.listener = listener;
    }

    public void setMissionManager(MapVideoController missionHandler) {
        this.missionManager = missionHandler;
    }

    void resume() {
        // The first resume() after the task starts moves RUNNING to RUNNING2 and calls onOpen()
        // once; later calls in RUNNING2 skip it.
        if (aiState == PointSetState.RUNNING) {
            aiState = PointSetState.RUNNING2;
            if (listener != null) {
                listener.onOpen();
            }
        }
        if (!pointReady) {
            // Keeps asking the drone for its target point until one is received;
            // startPointRequest() drops calls while a request is pending.
            startPointRequest();
        }
    }

    public void showExitDialog() {
        // Built on first use and reused for later back presses.
        if (exitDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_point_to_point);
            String content = rootView.getContext().getString(R.string.x8_ai_fly_p2p_exite);
            exitDialog = new CustomDoubleDialog(rootView.getContext(), title, content, this);
        }
        exitDialog.show();
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        // Confirming exit only acts while running; the panel closes after the drone accepts the
        // exit command.
        if (aiState == PointSetState.RUNNING || aiState == PointSetState.RUNNING2) {
            bindRunningCallback();
        }
    }

    /**
     * True hides the toggle and false shows it. Both do nothing until a
     * point is ready.
     */
    public void setTargetHidden(boolean hidden) {
        if (pointReady) {
            if (hidden) {
                this.targetToggle.setVisibility(View.GONE);
            } else {
                this.targetToggle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void reset() {
        // Cleared first so onConnectionChanged() ignores calls from here on.
        active = false;
        // reset() needs onShow() to have run and missionManager to be set, since it touches
        // targetToggle and the map view without checks.
        activity.getTelemetryPanel().stopTracking();
        aiState = PointSetState.IDLE;
        pointReady = false;
        pointState = PointState.IDLE;
        // Clearing the route type supplier undoes the one set in onShow(); the route view is then
        // paused and stopped.
        missionManager.getMapView().setMapView(null);
        missionManager.getMapView().getRouteView().pause();
        missionManager.getMapView().getRouteView().stop();
        targetToggle.setVisibility(View.GONE);
        // Sends fly-to stop; the toggle is deselected and tracking stopped only if the command
        // succeeds.
        bindToggleOffCallback();
        super.reset();
    }

    protected boolean active;

    /**
     * Passed to the overlay in showNextPanel(). onFirst backs out to point selection; onSecond
     * marks the task as started.
     */
    private TripleActionCallback taskCallback = new TripleActionCallback() {
        @Override
        public void onFirst() {
            // true restores Next and the pitch control so the user can pick again.
            hideNextPanel(true);
        }

        @Override
        public void onSecond() {
            // From here aiState counts as running, so back opens the exit dialog instead of
            // closing at once.
            aiState = PointSetState.RUNNING;
            // Set even when no point was fetched, so resume() skips the point request from now on.
            pointReady = true;
            bindToggleOnCallback();
            updateTargetVisibility();
            tipView.setVisibility(View.GONE);
            // false keeps Next and the pitch control hidden while the task runs.
            hideNextPanel(false);
            missionManager.getMapView().getRouteView().stop();
            missionManager.getMapView().getRouteView().hideLine();
        }

        @Override
        public void onThird() {

        }
    };

    @Override
    public void onConnectionChanged(boolean connected) {
        // Only a panel that is currently shown reacts. A lost link aborts the task and a restored
        // one goes to toggleFlyTo().
        if (!active) {
            return;
        }
        if (!connected) {
            abort();
        } else {
            toggleFlyTo();
        }
    }

    @Override
    public void onShow() {
        active = true;
        panelView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_follow_point2point_layout,
                (ViewGroup) rootView, true);
        flagLayout = panelView.findViewById(R.id.rl_flag_small);
        nextButton = (ImageView) panelView.findViewById(R.id.img_ai_follow_next);
        // Stays disabled until onPointSelectionChanged() reports a selectable point.
        nextButton.setEnabled(false);
        backButton = (ImageView) panelView.findViewById(R.id.img_ai_follow_back);
        tipText = (TextView) panelView.findViewById(R.id.img_ai_p2p_tip);
        pitchingAngle = (X8MainPitchingAngle) panelView.findViewById(R.id.x8_pitching_angle);
        tipView = (X8AiTipWithCloseView) panelView.findViewById(R.id.img_ai_follow_tip);
        targetToggle = ((ImageView) panelView.findViewById(R.id.img_vc_targgle));
        targetToggle.setSelected(true);
        targetToggle.setOnClickListener(this);
        // Idle means point selection; any other state reopens on a running task and goes straight
        // to tracking.
        if (aiState == PointSetState.IDLE) {
            nextButton.setVisibility(View.VISIBLE);
            targetToggle.setVisibility(View.GONE);
            tipView.setTipText(getTextById(R.string.x8_ai_fly_follow_select_point));
            tipView.setVisibility(View.VISIBLE);
            missionManager.getMapView().getRouteView().setTrackListener(this);
            missionManager.getMapView().getRouteView().clearLine();
        } else {
            nextButton.setVisibility(View.GONE);
            // Re-sends fly-to start; the toggle is shown only if the map view is fullscreen.
            bindToggleOnCallback();
            updateTargetVisibility();
            tipView.setVisibility(View.GONE);
            pitchingAngle.setVisibility(View.GONE);
        }
        // These two views are looked up in rootView, not in the inflated layout.
        nextContent = rootView.findViewById(R.id.x8_main_ai_point2point_next_content);
        nextBlank = rootView.findViewById(R.id.x8_main_ai_point2point_next_blank);
        // A fresh overlay per showing; showNextPanel() attaches it into nextContent.
        pointToPointTask = new ItemOverlay();
        // set listener
        pitchingAngle.setOnProgressListener(this);
        // The map view reads the route type from this supplier until reset() clears it.
        missionManager.getMapView().setMapView(PointToPointPanel::getMode);
        // Registers this panel with the telemetry panel, whose tracking the toggle replies start
        // and stop.
        activity.getTelemetryPanel().setListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextBlank.setOnClickListener(this);
        flagLayout.setOnClickListener(this);
        super.onShow();
    }

    @Override
    public void bindView(View holder) {

    }

    @Override
    public Rect getPreviewRect() {
        return null;
    }

    @Override
    public void setCanAddPoint(boolean canAdd) {

    }

    @Override
    public void onPointReached(int pointNumber, int action) {

    }

    @Override
    public void onPointSelectionChanged(boolean selected, float process, MapPoint point, boolean fromMap) {
        // selected true shows the pitch control at the given progress and hides the selection
        // tip.
        if (selected) {
            pitchingAngle.setVisibility(View.VISIBLE);
            pitchingAngle.setProcess(process);
            nextButton.setEnabled(true);
            tipView.setVisibility(View.GONE);
        } else {
            // Losing the selection hides the pitch control and disables Next again.
            pitchingAngle.setVisibility(View.GONE);
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void setAimLocked(boolean locked) {

    }

    @Override
    public void onSelectionEnd() {

    }

    @Override
    public void onPointCountChanged(int count) {

    }

    @Override
    public void onDrag(float left, float right, float top, float bottom, int viewWidth, int viewHeight) {

    }

    @Override
    public int getOrientation() {
        return 0;
    }

    @Override
    public void onTrackActive() {
        // The toggle becomes usable once tracking reports active.
        targetToggle.setEnabled(true);
    }

    private void updateTargetVisibility() {
        // The toggle is shown only in fullscreen mode; otherwise it stays gone.
        if (missionManager.isFullscreen()) {
            targetToggle.setVisibility(View.VISIBLE);
        } else {
            targetToggle.setVisibility(View.GONE);
        }
    }

    private void bindRunningCallback() {
        // Sends the exit command; onStopDone() closes the panel only on success.
        activity.getFlightDataManager().exitTask(this::onStopDone);
    }

    private void bindToggleOffCallback() {
        activity.getFlightDataManager().sendFlyToStop(this::onToggleOff);
    }

    private void onToggleOff(CmdResult result, Object data) {
        if (result.isSuccess()) {
            // Selected means tracking is on; the state flips only after the drone confirms.
            targetToggle.setSelected(false);
            activity.getTelemetryPanel().stopTracking();
        }
    }

    private void bindToggleOnCallback() {
        activity.getFlightDataManager().sendFlyToStart(this::onToggleOn);
    }

    private void onToggleOn(CmdResult result, Object data) {
        if (result.isSuccess()) {
            targetToggle.setSelected(true);
            activity.getTelemetryPanel().startTracking(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            // While running, back asks for confirmation; otherwise it resets and closes at once
            // with onClose() and no onState() report.
            if (aiState == PointSetState.RUNNING || aiState == PointSetState.RUNNING2) {
                showExitDialog();
            } else {
                reset();
                if (listener != null) {
                    listener.onClose();
                }
            }
        } else if (id == R.id.img_ai_follow_next) {
            // Next does nothing until the route view has a current point.
            if (missionManager.getMapView().getRouteView().getCurrentPoint() == null) {
                return;
            }
            // Without a listener the next panel is not opened.
            if (listener != null) {
                showNextPanel();
                // The pitch progress is stored on the point before the point is handed to the
                // overlay, so the overlay gets the chosen value.
                missionManager.getMapView().getRouteView().getCurrentPoint().regulationProgress = pitchingAngle.getRegulationProgress();
                missionManager.getMapView().getRouteView().start();
                sendRegulation(missionManager.getMapView().getRouteView().getCurrentPoint());
            }
        } else if (id == R.id.x8_main_ai_point2point_next_blank) {
            // Tapping the blank view closes the next panel and restores point selection.
            hideNextPanel(true);
        } else if (id == R.id.img_vc_targgle) {
            // Unselected sends start and selected sends stop; the selection itself changes only in
            // the reply callback.
            if (!targetToggle.isSelected()) {
                bindToggleOnCallback();
            } else {
                bindToggleOffCallback();
            }
        } else if (id == R.id.rl_flag_small) {
            if (tipText.getVisibility() == View.VISIBLE) {
                tipText.setVisibility(View.GONE);
            } else {
                tipText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onProgressSet(float progress) {
        // Pitch progress is forwarded as the route view's stroke width.
        missionManager.getMapView().getRouteView().setStrokeWidth(progress);
    }

    /**
     * Ends the task; a result of 1 is reported as success.
     */
    public void finishWithResult(int result) {
        finish(result == 1);
    }

    /**
     * Tracks whether the next panel is slid in, so repeated show or hide calls do not rerun the
     * slide animation.
     */
    private boolean nextShown;

    private void showNextPanel() {
        nextContent.setVisibility(View.VISIBLE);
        nextBlank.setVisibility(View.VISIBLE);
        hideViews();
        // The overlay is attached into nextContent and then given taskCallback and the flight data
        // manager.
        pointToPointTask.attach(activity, nextContent);
        if (pointToPointTask != null) {
            pointToPointTask.bindData(taskCallback, activity.getFlightDataManager());
        }
        if (!nextShown) {
            nextShown = true;
            // Example: with a slide distance of 400, the content moves from translationX 400 to 0
            // over 300 ms, and hideNextPanel() moves it back to 400.
            translationStart = MapConfigurator.panelSlideDistance;
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContent, "translationX", translationStart, 0);
            animator.setDuration(300);
            animator.start();
        }
    }

    private void hideViews() {
        nextButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        flagLayout.setVisibility(View.GONE);
        pitchingAngle.setVisibility(View.GONE);
    }

    private void hideNextPanel(boolean isPoint) {
        // The blank view hides at once, even when the panel was not slid in.
        nextBlank.setVisibility(View.GONE);
        if (nextShown) {
            nextShown = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContent, "translationX", 0, translationStart);
            animator.setDuration(300);
            animator.start();
            // The listener is added just after start(); with a 300 ms duration the animation ends
            // on a later frame, so the end callback still fires.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    nextContent.setVisibility(View.GONE);
                    ((ViewGroup) nextContent).removeAllViews();
                    backButton.setVisibility(View.VISIBLE);
                    flagLayout.setVisibility(View.VISIBLE);
                    // Only a return to point selection restores Next and the pitch control; a
                    // started task keeps them hidden.
                    if (isPoint) {
                        nextButton.setVisibility(View.VISIBLE);
                        pitchingAngle.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void sendRegulation(MapPoint target) {
        // Hands the chosen point to the overlay.
        pointToPointTask.setItem(target);
    }

    /**
     * Leaves the AI mode and closes the task without success.
     */
    private void abort() {
        // Unlike finish(), this leaves AI mode before resetting, and always reports
        // onState(false).
        DroneHub.getInstance().getAircraft().exitAiMode();
        reset();
        if (listener != null) {
            listener.onClose();
            listener.onState(false);
        }
    }

    /**
     * finish state
     */
    private void finish(boolean success) {
        // Does not leave AI mode; reports onClose() and then onState() with the given outcome.
        reset();
        if (listener != null) {
            listener.onClose();
            listener.onState(success);
        }
    }

    /**
     * The fly-to mode reply is ignored.
     */
    private static void onFlyToDone(CmdResult result, Object data) {
    }
    /**
     * Alternates between 0 and 1 on each restored link while idle.
     */
    private int flyToStep = 0;

    private void toggleFlyTo() {
        // Only while idle does a restored link touch fly-to mode. Example: the first restore sends
        // VCM_FLY_TO (step 0 to 1), the second only resets the step to 0, the third sends again.
        if (aiState == PointSetState.IDLE) {
            if (flyToStep == 0) {
                flyToStep = 1;
                activity.getFlightDataManager().sendVcMode(PointToPointPanel::onFlyToDone, AircraftMode.VCM_FLY_TO.ordinal());
            } else {
                flyToStep = 0;
            }
        }
    }

    private void requestPoint() {
        activity.getFlightDataManager().requestTargetPoint(this::onPointReceived);
    }

    private void startPointRequest() {
        if (pointState == PointState.IDLE) {
            // Marked pending before sending, so a second resume() does not send another request.
            pointState = PointState.GET_POINT;
            requestPoint();
        }
    }

    private void onPointReceived(CmdResult result, TargetPoint targetPoint) {
        // A failed or position-less reply returns to IDLE so the next resume() asks again.
        if (result.isSuccess() && targetPoint.getPosition() != null) {
            // Altitude is truncated to an int for the route view.
            missionManager.getMapView().getRouteView().addPoint(targetPoint.getPosition().latitude, targetPoint.getPosition().longitude, (int) targetPoint.getAltitude());
            pointState = PointState.END;
            pointReady = true;
        } else {
            pointState = PointState.IDLE;
        }
    }


    private void onStopDone(CmdResult result, Object data) {

        // A failed exit leaves the task and the panel as they are.
        if (result.isSuccess()) {
            finish(false);
        }
    }

}
