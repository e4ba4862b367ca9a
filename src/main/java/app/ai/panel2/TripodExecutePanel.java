/*
 * Runs the screen shown while a tripod AI task executes. onShow() inflates the layout, marks the
 * panel active and reports onStart() to the StartStopCallback2; the back button opens a confirm
 * dialog whose right button sends the tripod exit command with argument 0. A successful reply, or
 * a lost link while active, leaves AI mode, resets the panel and reports onStop(), followed by
 * onEnable(true) for the confirmed exit and onEnable(false) for the lost link.
 * setExecuteCallback() must come before onShow(), and setTaskController() before any exit is
 * requested.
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

import app.callback.CmdResult;
import app.callbacks.StartStopCallback2;
import app.callbacks.VisibilityPanel;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.mapconfig.MapConfigurator;

/**
 * AI tripod execution panel.
 */
public class TripodExecutePanel extends VisibilityPanel
        implements View.OnClickListener {

    private CommandSender taskController;
    private ImageView backButton;
    private CustomDoubleDialog exitDialog;
    private Activity activity;
    private StartStopCallback2 executeListener;
    private View flagLayout;
    private TextView tipText;
    /**
     * True from onShow() until reset(); onConnectionChanged() does nothing while false.
     */
    protected boolean active;
    protected int slideDistance = MapConfigurator.panelSlideDistance;


    public TripodExecutePanel(Activity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void reset() {
        // Cleared first so connection events during or after the reset are ignored.
        active = false;
        super.reset();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (!active) {
            return;
        }
        // A lost link stops the task and reports onEnable(false). A restored one does nothing.
        if (!connected) {
            stopExecute();
        }
    }

    @Override
    public void onShow() {
        active = true;
        panelView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_tripod_excute_layout,
                (ViewGroup) rootView, true);
        backButton = (ImageView) panelView.findViewById(R.id.img_ai_follow_back);
        flagLayout = panelView.findViewById(R.id.rl_flag_small);
        tipText = (TextView) panelView.findViewById(R.id.tv_task_tip);
        // This call is not null-checked, so the callback must be set before the panel is shown.
        executeListener.onStart();
        backButton.setOnClickListener(this);
        flagLayout.setOnClickListener(this);
        super.onShow();
    }

    @Override
    public void bindView(View holder) {

    }

    public void stopExecute() {
        DroneHub.getInstance().getAircraft().exitAiMode();
        // AI mode is left first, then the panel resets and reports onStop(), and onEnable(false)
        // comes last.
        finishExecute();
        if (executeListener != null) {
            executeListener.onEnable(false);
        }
    }

    public void setTaskController(CommandSender taskController) {
        this.taskController = taskController;
    }

    public void setExecuteCallback(StartStopCallback2 executeListener) {
        this.executeListener = executeListener;
    }

    void requestExit() {
        // The reply goes to onExitConfirmed(); taskController must be set before this runs.
        taskController.sendTripodExit(0, this::onExitConfirmed);
    }

    public void showExitDialog() {
        String title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String content = rootView.getContext().getString(R.string.x8_ai_tripod_exite_tip);
        // A new dialog with an inline listener is built on each back press; only the right button
        // acts.
        exitDialog = new CustomDoubleDialog(rootView.getContext(), title, content, new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                requestExit();
            }
        });
        exitDialog.show();
    }


    private void onExitConfirmed(CmdResult result, Object data) {
        // A failed exit leaves the task running and the panel shown.
        if (result.isSuccess()) {
            exitExecute();
        }
    }

    public void exitExecute() {
        abortExecute();
    }

    /**
     * go back
     */
    private void abortExecute() {
        DroneHub.getInstance().getAircraft().exitAiMode();
        finishExecute();
        if (executeListener != null) {
            // Same sequence as stopExecute() but ends with onEnable(true).
            executeListener.onEnable(true);
        }
    }

    /**
     * finish state
     */
    private void finishExecute() {
        reset();
        // reset() runs before onStop(), so the panel is already inactive when the listener is
        // told.
        if (executeListener != null) {
            executeListener.onStop();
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
