package ai.follow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;

import app.callback.CmdResult;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.mapconfig.MapConfigurator;
import app.ui.panel.OverlayPanel;
import app.ui.panel.VisibilityToggle;

/**
 * Panel shown while the tripod mode is running.
 */
public class TripodExecuteView extends OverlayPanel implements View.OnClickListener {
    /**
     * The Back btn.
     */
    private ImageView backBtn;
    /**
     * Whether the panel is shown.
     */
    protected boolean active;
    protected int slideDistance = MapConfigurator.panelSlideDistance;
    private DoubleButtonDialog ccewDialog;
    private TextView tvTaskTip;
    private View rlFlagSmall;
    private Activity activity;
    private VisibilityToggle tripodListener;
    private CommandSender commandSender;

    /**
     * Instantiates a new tripod execute view.
     *
     * @param activity  the activity
     * @param container the container
     */
    public TripodExecuteView(Activity activity, View container) {
        super(container);
        this.activity = activity;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void bindView(View view) {

    }

    /**
     * Hides first, then sends onStop. AiFlightController's tripod listener drops its tripodMode
     * reference in onStop.
     */
    private void goBack() {
        hide();
        if (tripodListener != null) {
            tripodListener.onStop();
        }
    }

    @Override
    public void hide() {
        // Cleared before super.hide, so a link change after hiding no longer triggers the failure
        // path.
        active = false;
        super.hide();
    }

    @Override
    public void onRelayChanged(boolean hasLink) {
        // Losing the link while shown exits the AI mode and reports failure. Once hidden, further
        // calls do nothing.
        if (active && !hasLink) {
            setTripodFailed();
        }
    }

    @Override
    public void open() {
        // Set before inflation, so onRelayChanged reacts as soon as the panel is up.
        active = true;
        // With attachToRoot true, inflate returns rootView. contentView is therefore the whole
        // container, and the lookups below search all of it.
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8d_ai_tripod_excute_layout, (ViewGroup) rootView, true);
        backBtn = contentView.findViewById(R.id.img_ai_follow_back);
        rlFlagSmall = contentView.findViewById(R.id.rl_flag_small);
        tvTaskTip = contentView.findViewById(R.id.tv_task_tip);
        // setTripodListener must run before open(), because this call has no null check.
        tripodListener.onStart();
        backBtn.setOnClickListener(this);
        rlFlagSmall.setOnClickListener(this);
        super.open();
    }

    /**
     * Sets tripod failed.
     */
    public void setTripodFailed() {
        // Order: exit the AI mode, hide, send onStop, then report failure through
        // setSelected(false), which clears the container.
        DroneHub.getInstance().getAircraft().exitAiMode();
        goBack();
        if (tripodListener != null) {
            tripodListener.setSelected(false);
        }
    }


    /**
     * Sets the command sender.
     *
     * @param commandSender the command sender
     */
    public void setCommandSender(CommandSender commandSender) {
        this.commandSender = commandSender;
    }

    /**
     * Sets tripod listener.
     *
     * @param tripodListener the tripod listener
     */
    public void setTripodListener(VisibilityToggle tripodListener) {
        this.tripodListener = tripodListener;
    }

    /**
     * Handles the result of the exit request.
     *
     * @param result the command result
     * @param data   the response data
     */
    private void onExitResult(CmdResult result, Object data) {
        if (result.isSuccess() == true) {
            exitTripod();
        }
    }

    /**
     * Sends the exit request to the aircraft.
     */
    void sendExitRequest() {
        // Only a successful result exits the tripod. A failed result leaves the panel shown.
        commandSender.sendAiModeCommand(0, (r, o) -> onExitResult(r, o));
    }

    /**
     * Show abort dialog.
     */
    public void showAbortDialog() {
        String title = "";
        String content = "";
        title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        content = rootView.getContext().getString(R.string.x8_ai_tripod_exite_tip);
        ccewDialog = new DoubleButtonDialog(rootView.getContext(), title, content, new DoubleButtonDialog.ButtonClickListener() {
            // The left button only closes the dialog.
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                TripodExecuteView.this.sendExitRequest();
            }
        });
        ccewDialog.show();
    }

    /**
     * Complete tripod task.
     */
    private void completeTripodTask() {
        DroneHub.getInstance().getAircraft().exitAiMode();
        goBack();
        if (tripodListener != null) {
            tripodListener.setSelected(true);
        }
    }

    /**
     * Exits the tripod mode as completed.
     */
    public void exitTripod() {
        // Exits the AI mode and reports success. AiFlightController.stopAllModes also calls this.
        completeTripodTask();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            showAbortDialog();

        } else if (id == R.id.rl_flag_small) {
            // The small flag toggles the task tip between shown and gone.
            if (tvTaskTip.getVisibility() == View.VISIBLE) {
                tvTaskTip.setVisibility(View.GONE);
            } else {
                tvTaskTip.setVisibility(View.VISIBLE);
            }

        }
    }
}
