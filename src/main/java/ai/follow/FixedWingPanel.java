/*
 * Shows the overlay for a running fixed-wing mission. open() inflates the layout, finds its views
 * and tells the StateListener onOn. After that, relay updates reach onRelayChanged, which ends the
 * task on a disconnect or otherwise picks a speed tip from the aircraft's current task value. The
 * task ends through exitTask, which reports onToggle(false), or completeTask, which reports
 * onToggle(true); both stop the mission, hide the panel and call onOff first. The back button
 * opens a two-button dialog, and its right button asks the CommandSender to exit, so completion
 * happens only after that command replies.
 */
package ai.follow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ack.FlightStatus2;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.mapconfig.MapConfigurator;
import app.ui.panel.OverlayPanel;
import app.ui.panel.StateListener;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;

/**
 * Fixed-wing execution overlay. setListener must be called before open(), which calls it without
 * a null check.
 */
public class FixedWingPanel extends OverlayPanel implements View.OnClickListener, DoubleButtonDialog.ButtonClickListener {

    private Activity activity;
    private TextView taskTipText;
    private View flagSmallView;
    private ImageView backButton;
    private X8AiTipWithCloseView tipView;
    private StateListener routeHelper;
    private CommandSender taskProvider;
    private DoubleButtonDialog dialog;
    /**
     * True from open() until hide(). onRelayChanged ignores every update while it is false.
     */
    protected boolean active;
    protected int slideDistance = MapConfigurator.panelSlideDistance;
    // 0: no tip yet, 1: first speed tip shown, 2: follow-up tip shown
    int speedTipStage = 0;

    public FixedWingPanel(Activity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }

    /**
     * Shared by both ending paths. It hides first, which clears active, and then calls onOff, so
     * the listener sees onOff before the onToggle that the caller sends next.
     */
    private void resetTask() {
        hide();
        if (this.routeHelper != null) {
            this.routeHelper.onOff();
        }
    }

    private void completeTask() {
        // Stops the mission and reports success through onToggle(true). onModeExited and a confirmed
        // exit both end here.
        DroneHub.getInstance().getAircraft().stopMission();
        resetTask();
        if (this.routeHelper != null) {
            this.routeHelper.onToggle(true);
        }
    }

    /**
     * Follows the same steps as completeTask but reports onToggle(false). onRelayChanged uses it
     * when the relay disconnects.
     */
    public void exitTask() {
        DroneHub.getInstance().getAircraft().stopMission();
        resetTask();
        if (this.routeHelper != null) {
            this.routeHelper.onToggle(false);
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onModeExited() {
        completeTask();
    }

    @Override
    public void hide() {
        // Cleared before super.hide, so relay callbacks that arrive during or after hiding are
        // ignored.
        this.active = false;
        super.hide();
    }

    /**
     * The tip logic does not run after exitTask in the same call, since hide has cleared
     * active.
     */
    @Override
    public void onRelayChanged(boolean connected) {
        if (this.active) {
            if (!connected) {
                exitTask();
                return;
            }
            // Example: values 0 then 5 set stage 1 with tip1, then stage 2 with tip3. If the first
            // value is 5, the stage stays 0 and tip3 appears only if the tip view is not closed. A
            // null status changes nothing.
            FlightStatus2 status = DroneHub.getInstance().getAircraft().getCurrentTask();
            if (status != null) {
                if (status.getValue() == 0) {
                    this.speedTipStage = 1;
                    if (!this.tipView.isClose()) {
                        // The tip1 format receives the formatted speed (3.0) first and the
                        // formatted height (5.0) second.
                        String height = UnitFormatter.formatHeight(5.0f, 0, false);
                        String speed = UnitFormatter.formatSpeed(3.0f, 0, false);
                        String tip = String.format(this.contentView.getContext().getString(R.string.x8_ai_fixedwing_speed_tip1), speed, height);
                        this.tipView.setTipText(tip);
                        this.tipView.show();
                    }
                } else if (this.speedTipStage != 1) {
                    if (!this.tipView.isClose()) {
                        String tip2 = this.contentView.getContext().getString(R.string.x8_ai_fixedwing_speed_tip3);
                        this.tipView.setTipText(tip2);
                        this.tipView.show();
                    }
                } else {
                    // The first nonzero value after stage 1 shows tip3 even if the user closed the
                    // tip view. Moving to stage 2 sends later nonzero values through the isClose
                    // check above.
                    this.speedTipStage = 2;
                    String tip3 = this.contentView.getContext().getString(R.string.x8_ai_fixedwing_speed_tip3);
                    this.tipView.setTipText(tip3);
                    this.tipView.show();
                }
            }
        }
    }

    @Override
    public void open() {
        this.active = true;
        // With attachToRoot set to true the inflater returns rootView itself, so the lookups below
        // search the whole root hierarchy.
        this.contentView = LayoutInflater.from(this.rootView.getContext()).inflate(R.layout.x8d_ai_fixedwing_excute_layout, (ViewGroup) this.rootView, true);
        this.tipView = (X8AiTipWithCloseView) this.contentView.findViewById(R.id.v_content_tip);
        this.backButton = (ImageView) this.contentView.findViewById(R.id.img_ai_follow_back);
        this.flagSmallView = this.contentView.findViewById(R.id.rl_flag_small);
        this.taskTipText = (TextView) this.contentView.findViewById(R.id.tv_task_tip);
        this.routeHelper.onOn();
        this.backButton.setOnClickListener(this);
        this.flagSmallView.setOnClickListener(this);
        // The base open runs only after every view is found and its click listener is set.
        super.open();
    }

    /**
     * The left button leaves the task running.
     */
    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        // Confirms the exit. The panel closes later, when the exit command replies.
        listenTaskEnd();
    }

    public void setCommandSender(CommandSender provider) {
        this.taskProvider = provider;
    }

    public void setListener(StateListener helper) {
        this.routeHelper = helper;
    }

    /**
     * setCommandSender must have been called. The task completes only on a successful reply.
     */
    public void listenTaskEnd() {
        // The reply arrives asynchronously. A failed reply leaves the panel open and the mission
        // running, so the user can press back again.
        this.taskProvider.requestTaskExit(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    FixedWingPanel.this.onExitConfirmed();
                }
            }
        });
    }

    public void showExitDialog() {
        String title = this.rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String content = this.rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_tip);
        // Each back press builds a new dialog and replaces the stored reference.
        this.dialog = new DoubleButtonDialog(this.rootView.getContext(), title, content, this);
        this.dialog.show();
    }

    public void onExitConfirmed() {
        completeTask();
    }

    @Override 
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_ai_follow_back) {
            showExitDialog();
        } else if (id == R.id.rl_flag_small) {
            // The flag view toggles the task tip text between visible and gone.
            if (this.taskTipText.getVisibility() == View.VISIBLE) {
                this.taskTipText.setVisibility(View.GONE);
            } else {
                this.taskTipText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override 
    public void bindView(View view) {
    }
}
