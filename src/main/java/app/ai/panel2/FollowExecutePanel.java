package app.ai.panel2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;

import ai.mode.listener.AiTrackController;
import app.callback.CmdResult;
import app.callbacks.StartStopCallback2;
import app.callbacks.VisibilityPanel;

/**
 * AI follow execute panel, on the layout of the X8D's ai.follow.FollowPanel (its mode and orbit
 * controls stay hidden: the mode, 0 normal, 1 parallel or 2 lock-up, is picked on the follow
 * confirm). The video takes the full screen; a box drawn round the subject goes to the vision
 * module, and once it is locked GO starts the follow in that mode. Back leaves at once before GO and
 * through the exit dialog while following.
 */
public class FollowExecutePanel extends VisibilityPanel
        implements View.OnClickListener, AiTrackController.AiTrackListener, CustomDoubleDialog.ButtonClickListener {

    private final X8sMainActivity activity;
    private final int followMode;
    private StartStopCallback2 listener;
    private X8AiTipWithCloseView tipView;
    private View goButton;
    private boolean following;

    public FollowExecutePanel(X8sMainActivity activity, View rootView, int followMode) {
        super(rootView);
        this.activity = activity;
        this.followMode = followMode;
    }

    /** onStart: the drone took the follow; onStop: the page closed. */
    public void setListener(StartStopCallback2 listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void bindView(View view) {
    }

    @Override
    public void onShow() {
        panelView = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.x8d_ai_follow3_execute_layout, (ViewGroup) rootView, true);
        for (int id : new int[]{R.id.speed_ball_view, R.id.tv_follow, R.id.tv_lock, R.id.tv_surround,
                R.id.tv_go_surround, R.id.layout_follow_type, R.id.tv_stop, R.id.rg_follow_mode}) {
            panelView.findViewById(id).setVisibility(View.GONE);
        }
        tipView = panelView.findViewById(R.id.content_tip);
        tipView.setTipText(getTextById(R.string.ai_follow3_box_select));
        goButton = panelView.findViewById(R.id.tv_go_follow);
        goButton.setEnabled(false);
        goButton.setOnClickListener(this);
        panelView.findViewById(R.id.img_ai_follow_back).setOnClickListener(this);
        activity.getMainPanelController().restoreSmallScreen();
        activity.getTelemetryPanel().startTracking(false);
        activity.getTelemetryPanel().setListener(this);
        super.onShow();
    }

    @Override
    public void reset() {
        activity.getTelemetryPanel().stopTracking();
        super.reset();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_go_follow) {
            activity.getFlightDataManager().setFollowMode(followMode, this::onFollowStarted);
        } else if (following) {
            new CustomDoubleDialog(rootView.getContext(), getTextById(R.string.x8_ai_fly_follow),
                    getTextById(R.string.x8_ai_fly_follow_exit_msg), this).show();
        } else {
            listener.onStop();
        }
    }

    private void onFollowStarted(CmdResult result, Object data) {
        if (result.isSuccess()) {
            following = true;
            goButton.setVisibility(View.GONE);
            listener.onStart();
        }
    }

    /** The exit dialog's confirm: the page closes once the drone has left the task. */
    @Override
    public void onRightClick() {
        activity.getFlightDataManager().exitTask((result, data) -> {
            if (result.isSuccess()) {
                listener.onStop();
            }
        });
    }

    @Override
    public void onLeftClick() {
    }

    /** GO is offered while the vision module holds the subject. */
    @Override
    public void setAimLocked(boolean locked) {
        goButton.setEnabled(locked);
        if (locked) {
            tipView.setVisibility(View.GONE);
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
    }
}
