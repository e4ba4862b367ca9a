/*
 * Runs the screen shown while a fixed-wing AI task executes. onShow() inflates the layout into
 * rootView, marks the panel active and reports onStart() to the StateCallback, and
 * onConnectionChanged() then picks a tip from the aircraft's current task value. The back button
 * opens a confirm dialog whose right button sends the fixed-wing exit command, and a successful
 * reply ends the task. Every ending path leaves AI mode, resets the panel and reports onEnd(),
 * followed by onEnabled(true) for a confirmed exit or a pause and onEnabled(false) for a lost
 * link. setExecuteCallback() must come before onShow(), and setTaskController() before any exit
 * request.
 */
package app.ai.panel2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;

import app.ack.FlightStatus2;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.StateCallback;
import app.callbacks.VisibilityPanel;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.mapconfig.MapConfigurator;

/**
 * AI fixed-wing execution panel.
 */
public class FixedWingExecutePanel extends VisibilityPanel
        implements View.OnClickListener, CustomDoubleDialog.ButtonClickListener {

    private CommandSender taskController;
    private ImageView backButton;
    private CustomDoubleDialog exitDialog;
    private Activity activity;
    private StateCallback executeListener;
    private X8AiTipWithCloseView tipView;
    private View flagLayout;
    private TextView tipText;
    /**
     * True from onShow() until reset(); while false, onConnectionChanged() ignores every call.
     */
    protected boolean active;
    protected int slideDistance = MapConfigurator.panelSlideDistance;


    public FixedWingExecutePanel(Activity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void reset() {
        // Cleared before super.reset() so connection events arriving during or after the reset are
        // dropped.
        active = false;
        super.reset();
    }

    @Override
    public void onPause() {
        // Pausing ends the task the same way as a confirmed exit, reporting onEnabled(true),
        // whether or not the panel is active.
        abortExecute();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (!active) {
            return;
        }
        if (!connected) {
            // stopExecute() resets the panel, which clears active, so later events return at once
            // until the next onShow().
            stopExecute();
            return;
        }
        // tipView is non-null here because active is only set by onShow(), which looks it up. A
        // null task status leaves the tip as it is.
        FlightStatus2 flightStatus = DroneHub.getInstance().getAircraft().getCurrentTask();
        if (flightStatus != null) {
            // Flight state 0 shows the first tip, with speed 3 and height 5 formatted in the
            // current units, unless the user closed the tip. Any other state shows tip 3.
            if (flightStatus.getValue() == 0) {
                speedTipStage = 1;
                if (!tipView.isClose()) {
                    String speed = UnitFormatter.formatSpeed(3, 0, false);
                    String height = UnitFormatter.formatHeight(5, 0, false);
                    String tip = String.format(panelView.getContext().getString(R.string.x8_ai_fixedwing_speed_tip1), speed, height);
                    tipView.setTipText(tip);
                    tipView.show();
                }
            } else {
                // The first change away from state 0 replaces whatever tip is showing. Later calls
                // show tip 3 only when the user has not closed the tip.
                if (speedTipStage == 1) {
                    speedTipStage = 2;
                    String tip = panelView.getContext().getString(R.string.x8_ai_fixedwing_speed_tip3);
                    tipView.setTipText(tip);
                    tipView.show();
                } else {
                    if (!tipView.isClose()) {
                        String tip = panelView.getContext().getString(R.string.x8_ai_fixedwing_speed_tip3);
                        tipView.setTipText(tip);
                        tipView.show();
                    }
                }
            }
        }
    }

    /**
     * Tip stage: 0 before state 0 is seen, 1 after it, 2 after the first later change. reset()
     * does not clear it, so it carries over into the next showing, and in stage 0 or 2 a non-zero
     * state takes the path that respects a closed tip.
     */
    int speedTipStage = 0;

    @Override
    public void onShow() {
        active = true;
        panelView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_fixedwing_excute_layout,
                (ViewGroup) rootView, true);
        tipView = (X8AiTipWithCloseView) panelView.findViewById(R.id.v_content_tip);
        backButton = (ImageView) panelView.findViewById(R.id.img_ai_follow_back);
        flagLayout = panelView.findViewById(R.id.rl_flag_small);
        tipText = (TextView) panelView.findViewById(R.id.tv_task_tip);
        // This call is not null-checked, so the callback must already be set when the panel is
        // shown.
        executeListener.onStart();
        backButton.setOnClickListener(this);
        flagLayout.setOnClickListener(this);
        super.onShow();
    }

    @Override
    public void bindView(View holder) {

    }

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {
        // The panel closes only if the aircraft accepts the exit command sent by requestExit().
        requestExit();
    }

    public void stopExecute() {
        DroneHub.getInstance().getAircraft().exitAiMode();
        // Order matters: AI mode is left first, then the panel resets and reports onEnd(), and
        // only then onEnabled(false).
        finishExecute();
        if (executeListener != null) {
            executeListener.onEnabled(false);
        }
    }

    public void setTaskController(CommandSender taskController) {
        this.taskController = taskController;
    }

    public void setExecuteCallback(StateCallback executeListener) {
        this.executeListener = executeListener;
    }

    public void requestExit() {
        // taskController must have been set via setTaskController(). A failed result leaves the
        // task running and the panel shown.
        taskController.sendFixedWingExit(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    exitExecute();
                }
            }
        });
    }

    public void showExitDialog() {
        String title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String content = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_tip);
        // A new dialog is built on each back press rather than reusing the previous one.
        exitDialog = new CustomDoubleDialog(rootView.getContext(), title, content, this);
        exitDialog.show();
    }

    public void exitExecute() {
        // Public entry for a confirmed exit; runs the same sequence as onPause().
        abortExecute();
    }

    /**
     * 返回
     */
    private void abortExecute() {
        // Same sequence as stopExecute() but reports onEnabled(true) at the end.
        DroneHub.getInstance().getAircraft().exitAiMode();
        finishExecute();
        if (executeListener != null) {
            executeListener.onEnabled(true);
        }
    }

    /**
     * 完成状态
     */
    private void finishExecute() {
        // reset() runs before onEnd() so the listener sees the panel already inactive.
        reset();
        if (executeListener != null) {
            executeListener.onEnd();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            showExitDialog();
        } else if (id == R.id.rl_flag_small) {
            // The flag area toggles the task tip text between shown and gone.
            if (tipText.getVisibility() == View.VISIBLE) {
                tipText.setVisibility(View.GONE);
            } else {
                tipText.setVisibility(View.VISIBLE);
            }
        }
    }
}
