/*
 * Runs the head-lock screen. open() binds the views and shows a default locked heading of 60°, and
 * onAngleChanged then follows the aircraft heading in text and arrow rotation. The drawer opens in
 * mode 1, with the aerailSensityRow and a Save button, or in mode 2, with the set-angle row.
 * Closing it sends braking and yaw sensitivity through the CommandSender from bindController when
 * flightGraphHelper.isModeOne() holds. A lost relay exits through exitWithCallback with
 * onEnabled(false). A confirmed exit dialog sends setAiMode(0) and, on success, exits with
 * onEnabled(true). Both exits reset the aircraft AI state, hide the panel and call onStop.
 */
package ai.follow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ack.AckGetSensitivity;
import app.ack.FlightStatus;
import app.ai.panel.AiSeekBarPanel;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.geo.BitmapCache;
import app.mapconfig.MapConfigurator;
import app.ui.panel.OverlayPanel;
import app.ui.panel.StateCallback;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;

/**
 * Head-lock overlay. open() inflates the views and creates the helper, and a settings drawer slides
 * in from the right.
 */
public class HeadLockPanel extends OverlayPanel implements View.OnClickListener {
    protected int slideDistance = MapConfigurator.panelSlideDistance;
    private X8sMainActivity activity;
    private View nextContentView;
    private ImageView backIcon;
    private ImageView editIcon;
    private View blankView;
    private ImageView changeAngleIcon;
    private View smallFlagRow;
    private TextView flagTipText;
    private ImageView lockBgIcon;
    private ImageView lockAngleIcon;
    private TextView lockAngleText;
    private Button confirmButton;
    private View aerailSensityRow;
    private View headLockSetAngleRow;
    /**
     * True while the drawer is out. While it is set, showMode does not switch the drawer's
     * content.
     */
    private boolean expanded;
    /**
     * Format string that takes the heading as a float, used by open() and onAngleChanged.
     */
    private String headingTipFormat;
    private AiSeekBarPanel flightGraphHelper;
    protected boolean active;
    /**
     * Set through setCallback. open() calls it without a null check, while the exit paths check
     * for null.
     */
    private StateCallback panelCallback;
    private DoubleButtonDialog exitDialog;
    /**
     * Set by bindController. registerCommands and sendExitCommand use it without a null check.
     */
    private CommandSender controller;

    public HeadLockPanel(X8sMainActivity activity, View view) {
        super(view);
        this.activity = activity;
    }


    @Override
    public void initViews() {
    }

    @Override
    public void hide() {
        // Only clears the flag and hides the view; no command is sent.
        active = false;
        super.hide();
    }

    @Override
    public void onRelayChanged(boolean connected) {
        // Acts only on a lost connection while the panel is open.
        if (!active || connected)
            return;
        exitWithCallback();
    }

    @Override
    public void open() {
        active = true;
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8d_ai_aerial_photograph_excute_layout, (ViewGroup) rootView, true);
        backIcon = contentView.findViewById(R.id.img_ai_follow_back);
        nextContentView = rootView.findViewById(R.id.v_x8_head_lock_next);
        blankView = rootView.findViewById(R.id.x8_head_lock_next_blank);
        changeAngleIcon = contentView.findViewById(R.id.img_change_angle);
        lockBgIcon = rootView.findViewById(R.id.img_lock_bg);
        lockAngleIcon = rootView.findViewById(R.id.img_lock_angle);
        lockBgIcon.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8_img_head_lock_bg));
        lockAngleIcon.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8_img_head_lock_arrow));
        confirmButton = rootView.findViewById(R.id.btn_ai_follow_confirm_ok);
        aerailSensityRow = rootView.findViewById(R.id.rl_aerail_sensity);
        headLockSetAngleRow = rootView.findViewById(R.id.rl_head_lock_setangle);
        editIcon = rootView.findViewById(R.id.img_edit);
        smallFlagRow = contentView.findViewById(R.id.rl_flag_small);
        flagTipText = contentView.findViewById(R.id.tv_task_tip);
        smallFlagRow.setOnClickListener(this);
        lockAngleText = rootView.findViewById(R.id.tv_lock_angle);
        headingTipFormat = rootView.getContext().getString(R.string.x8_ai_heading_lock_tip3);
        // The text and the arrow start at 60° until the first onAngleChanged call.
        lockAngleText.setText(String.format(headingTipFormat, Float.valueOf(60.0f)));
        lockAngleIcon.setRotation(60.0f);
        // setCallback must run before open(), because this call has no null check.
        panelCallback.onStart();

        backIcon.setOnClickListener(this);
        changeAngleIcon.setOnClickListener(this);
        blankView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        // hidePanel and registerCommands use this helper, so they need open() to have run first.
        flightGraphHelper = new AiSeekBarPanel(rootView);
        super.open();
    }

    /**
     * Both the blank area and the confirm button route here. The full-screen state is cleared, and
     * sensitivities are sent, even when the drawer was not expanded.
     */
    public void hidePanel() {
        blankView.setVisibility(View.GONE);
        if (expanded) {
            expanded = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContentView, "translationX", new float[]{0.0F, (float) slideDistance});
            animator.setDuration(300L);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    nextContentView.setVisibility(View.GONE);
                }
            });
        }
        activity.setFullScreenState(false);
        if (flightGraphHelper.isModeOne()) {
            registerCommands();
        }
    }

    /**
     * Exit path for a lost connection: onEnabled(false), against onEnabled(true) in exitHeadLock.
     */
    public void exitWithCallback() {
        DroneHub.getInstance().getAircraft().resetAiState();
        resetAndNotify();
        if (panelCallback != null) {
            panelCallback.onEnabled(false);
        }

    }

    /**
     * hide() runs before onStop, so active is already false when the callback runs.
     */
    private void resetAndNotify() {
        hide();
        if (panelCallback != null) {
            panelCallback.onStop();
        }
    }

    /**
     * A second call while the drawer is out only re-shows it and sets full screen; the mode passed
     * is ignored. Only mode 1 pulls current values from settings into the helper.
     */
    public void showMode(int mode) {
        nextContentView.setVisibility(View.VISIBLE);
        blankView.setVisibility(View.VISIBLE);
        if (!expanded) {
            flightGraphHelper.setMode(mode);
            if (mode == 1) {
                aerailSensityRow.setVisibility(View.VISIBLE);
                headLockSetAngleRow.setVisibility(View.GONE);
                flightGraphHelper.setTitle(activity.getString(R.string.x8_ai_aerail_graph_next_title));
                confirmButton.setText(activity.getString(R.string.x8_save));
                flightGraphHelper.syncFromSettings();
            } else {
                aerailSensityRow.setVisibility(View.GONE);
                headLockSetAngleRow.setVisibility(View.VISIBLE);
                flightGraphHelper.setTitle(activity.getString(R.string.x8_ai_heading_lock_update));
                confirmButton.setText(activity.getString(R.string.x8_ai_fly_lines_point_action_update));

            }
            expanded = true;
            slideDistance = MapConfigurator.panelSlideDistance;
            ObjectAnimator.ofFloat(nextContentView, "translationX", new float[]{(float) this.slideDistance, 0.0F}).setDuration(300L).start();
        }
        activity.setFullScreenState(true);
    }

    /**
     * Asks for the current sensitivity and its range; both results are ignored here.
     */
    public void bindController(CommandSender controller) {
        this.controller = controller;
        controller.requestSensitivity(new ResultCallback<AckGetSensitivity>() {
            @Override
            public void onResult(CmdResult result, AckGetSensitivity data) {
            }
        });
        this.controller.requestSensitivityRange(new ResultCallback<AckGetSensitivity>() {
            @Override
            public void onResult(CmdResult result, AckGetSensitivity data) {

            }
        });

    }

    public void setCallback(StateCallback callback) {
        this.panelCallback = callback;
    }

    public void registerCommands() {
        // Progress values are read once, before sending, so both callbacks record the values that
        // were sent. The local aircraft copy changes only when the command succeeds.
        int brakingProgress = flightGraphHelper.getBrakingProgress();
        int yawProgress = flightGraphHelper.getYawProgress();
        controller.setBrakeSensitivity(new ResultCallback<Object>() {
                    @Override public void onResult(CmdResult result, Object data) {
                if (result.isSuccess())
                            DroneHub.getInstance().getAircraft().setBrakeSensitivity(brakingProgress);
            }
        }, brakingProgress, brakingProgress);
        controller.setYawSensitivity(new ResultCallback<Object>() {
            @Override public void onResult(CmdResult result, Object data) {
                if (result.isSuccess())
                    DroneHub.getInstance().getAircraft().setYawSensitivity(yawProgress);
            }
        }, yawProgress);
    }

    /**
     * Only a successful reply leads to exitHeadLock; a failure leaves the panel open.
     */
    public void sendExitCommand() {
        controller.setAiMode(0, (result, data) -> onPhotoCommand(result, data));
    }

    /**
     * A new dialog is built on each call. The left button does nothing and the right button sends
     * the exit command.
     */
    public void showExitDialog() {
        String title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String content = rootView.getContext().getString(R.string.x8_ai_aerail_graph_exite_tip);
        exitDialog = new DoubleButtonDialog(rootView.getContext(), title, content, new DoubleButtonDialog.ButtonClickListener() {
            @Override public void onLeftClick() { }

            @Override public void onRightClick() {
                sendExitCommand();
            }
        });
        exitDialog.show();
    }

    private void onPhotoCommand(CmdResult result, Object data) {
        if (result.isSuccess())
            onExitRequested();
    }

    /**
     * The heading sets both the text and the arrow; for example 90 rotates the arrow 90°
     * clockwise.
     */
    public void onAngleChanged(FlightStatus status) {
        float angle = status.getHeading();
        lockAngleText.setText(String.format(headingTipFormat, angle));
        lockAngleIcon.setRotation(angle);
    }

    public void onExitRequested() {
        exitHeadLock();
    }

    private void exitHeadLock() {
        DroneHub.getInstance().getAircraft().resetAiState();
        resetAndNotify();
        if (panelCallback != null) {
            panelCallback.onEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_ai_follow_back) {
            showExitDialog();
        } else if (id == R.id.img_change_angle) {
            showMode(2);
        } else if (id == R.id.x8_head_lock_next_blank) {
            hidePanel();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            hidePanel();
        } else if (id == R.id.img_edit) {
            showMode(1);
        } else if (id == R.id.rl_flag_small) {
            if (flagTipText.getVisibility() == View.VISIBLE) {
                flagTipText.setVisibility(View.GONE);
            } else {
                flagTipText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override public void bindView(View view) { }

}
