/*
 * Drives an overlay HUD for one automated flight action chosen by an integer type, and tracks that
 * action through an ExitState machine. open() inflates the layout, wires click handlers and calls
 * startRunning(), which moves IDLE to RUNING and fills the label and flag icon. Tapping the back
 * image while RUNING opens a two-button dialog whose right button calls requestStop(), which sends
 * the matching exit command through the ControlSender and moves to WAIT_EXIT or back to RUNING
 * from the reply. A command result, or a relay drop through abort(), hides the panel, which resets
 * state to IDLE, then reports a message and a flag to the ConfirmCallback.
 */
package ai.follow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.widget.X8ToastUtil;

import app.state.ExitState;

import app.ui.panel.ConfirmCallback;
import app.ui.panel.OverlayPanel;

import app.control2.ControlSender;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.mapconfig.MapConfigurator;

import app.core2.DroneHub;

/**
 * Overlay panel for one-touch take-off, landing and return-home actions.
 * Action types: 2 take-off, 3 landing, 7 return home, 8 disconnect return home,
 * 9 low-power return home, 20 cruise control.
 *
 * Shows a status HUD with the action name; tap to confirm exit.
 */
public class AiTakeoffPanel extends OverlayPanel
        implements View.OnClickListener, DoubleButtonDialog.ButtonClickListener {

    /**
     * True only between open() and hide(); onRelayChanged acts only while it is set.
     */
    protected boolean attached;
    /**
     * Selects every label, icon and exit command in this class; only 2, 3, 7, 8, 9 and 20 have
     * cases, and 20 appears only in notifyCompleted.
     */
    private int actionType;
    private Activity activity;
    /**
     * Must be set before requestStop runs for types 2, 3, 7, 8 or 9, because those branches call
     * it directly.
     */
    private ControlSender flightController;
    /**
     * Replaced by a new dialog on each showExitDialog call.
     */
    private DoubleButtonDialog confirmDialog;
    protected int slideDistance = MapConfigurator.panelSlideDistance;
    private View flagLayout;
    /**
     * Gets onDecline when a run starts and onConfirm with a message and a completion flag when it
     * ends; it may stay null, and every call site checks for that.
     */
    private ConfirmCallback statusListener;
    private ImageView followBackImage;
    private TextView statusText;
    private ImageView flagImage;
    /**
     * Lifecycle is IDLE, then RUNING from startRunning, then STOP from requestStop, then WAIT_EXIT
     * or RUNING again from the exit reply, and back to IDLE from hide().
     */
    ExitState state = ExitState.IDLE;

    public AiTakeoffPanel(Activity activity, View rootView, int actionType) {
        super(rootView);
        this.activity = activity;
        this.actionType = actionType;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void hide() {
        // Clearing attached makes onRelayChanged ignore later disconnects. Resetting state lets
        // the next open() pass the IDLE check in startRunning.
        attached = false;
        state = ExitState.IDLE;
        super.hide();
    }

    @Override
    public void onRelayChanged(boolean connected) {
        // Only a lost connection while the panel is shown counts; reconnects and events after
        // hide() are ignored.
        if (attached && !connected) {
            // Any active state, including STOP or WAIT_EXIT while an exit is pending, is aborted.
            if (state != ExitState.IDLE) {
                abort();
            }
        }
    }


    @Override
    public void open() {
        attached = true;
        // With attachToRoot true, inflate returns rootView itself, so the lookups below search the
        // whole root view.
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8d_ai_takeoff_landing_return_excute_layout, (ViewGroup) rootView, true);

        followBackImage = (ImageView) contentView.findViewById(R.id.img_ai_follow_back);
        statusText = (TextView) contentView.findViewById(R.id.tv_take_land_return);
        flagLayout = contentView.findViewById(R.id.rl_flag_small);
        flagImage = (ImageView) contentView.findViewById(R.id.img_ai_flag_small);

        // All three start hidden here; nothing in this class makes them visible again.
        flagLayout.setVisibility(View.GONE);
        followBackImage.setVisibility(View.GONE);
        flagImage.setVisibility(View.GONE);


        followBackImage.setOnClickListener(this);
        flagLayout.setOnClickListener(this);
        // This must follow the findViewById calls because startRunning writes to statusText and
        // flagImage. It also runs before super.open().
        startRunning();
        super.open();
    }

    @Override
    public void bindView(View v) {

    }

    @Override
    public void onLeftClick() {
    }

    /**
     * A result of 1 counts as success and anything else as failure; for example, 1 with type 3
     * reports the landing-complete text with true, and 0 with type 5 reports empty text with
     * false.
     */
    public void onCommandResult(int result) {
        notifyCompleted(result == 1);
    }

    /**
     * Right button of the exit dialog. The check skips a second stop if the user confirms after an
     * earlier stop already left RUNING.
     */
    @Override
    public void onRightClick() {
        if(state == ExitState.RUNING){
            requestStop();
        }
    }


    public void notifyCompleted(boolean success) {
        // hide() runs first and sets state back to IDLE, so a later open() can start a fresh run.
        // The listener is called after the panel is gone.
        hide();
        // Known actions always report completion as successful
        boolean completed = true;
        String infoStr;
        if (actionType == 2) {
            infoStr = rootView.getContext().getString(R.string.x8_ai_fly_take_off_complete);
        } else if (actionType == 3) {
            infoStr = rootView.getContext().getString(R.string.x8_ai_fly_land_complete);
        } else if (actionType == 7) {
            infoStr = rootView.getContext().getString(R.string.x8_ai_fly_return_home_complete);
        } else if (actionType == 8) {
            infoStr = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home_complete);
        } else if (actionType == 9) {
            infoStr = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home_complete);
        } else if (actionType == 20) {
            infoStr = rootView.getContext().getString(R.string.x8d_cruise_control_exited);
        } else {
            // Only unlisted types pass the real outcome on, with empty text. Type 20 uses the
            // cruise-exit text even on failure.
            completed = success;
            infoStr = "";
        }
        if (statusListener != null) {
            statusListener.onConfirm(infoStr, completed);
        }
    }

    /**
     * Used when the relay drops. Unlike notifyCompleted, it always reports false, and type 20 gets
     * empty text here.
     */
    public void abort() {
        // The aircraft's state is reset before the panel is hidden, so the reset happens even when
        // no listener is set.
        DroneHub.getInstance().getAircraft().resetState();
        hide();
        String infoStr = actionType == 2
                ? rootView.getContext().getString(R.string.x8_ai_fly_take_off_complete)
                : actionType == 3
                        ? rootView.getContext().getString(R.string.x8_ai_fly_land_complete)
                        : actionType == 7
                                ? rootView.getContext().getString(R.string.x8_ai_fly_return_home_complete)
                                : actionType == 8
                                        ? rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home_complete)
                                        : actionType == 9
                                                ? rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home_complete)
                                                : "";
        if (statusListener != null) {
            statusListener.onConfirm(infoStr, false);
        }
    }

    public void setFlightController(ControlSender controller) {
        flightController = controller;
    }

    public void setStatusListener(ConfirmCallback Listener) {
        statusListener = Listener;
    }

    /**
     * For types other than 2, 3, 7, 8 and 9, the dialog opens with empty title and message.
     */
    public void showExitDialog() {
        String titleStr = "";
        String exitStr = "";
        if (actionType == 2) {
            titleStr = rootView.getContext().getString(R.string.x8_ai_fly_take_off);
            // Take-off and landing share one exit message, and the three return-home types share
            // another.
            exitStr = rootView.getContext().getString(R.string.x8_ai_fly_takeland_exit);
        } else if (actionType == 3) {
            titleStr = rootView.getContext().getString(R.string.x8_ai_fly_land_off);
            exitStr = rootView.getContext().getString(R.string.x8_ai_fly_takeland_exit);
        } else if (actionType == 7) {
            titleStr = rootView.getContext().getString(R.string.x8_ai_fly_return_home);
            exitStr = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
        } else if (actionType == 8) {
            titleStr = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home);
            exitStr = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
        } else if (actionType == 9) {
            titleStr = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home);
            exitStr = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
        }
        confirmDialog = new DoubleButtonDialog(rootView.getContext(), titleStr, exitStr, this);
        confirmDialog.show();
    }

    public void startRunning() {
        // Only an IDLE panel starts. A repeated open() without a hide() in between does not
        // re-notify the listener or rewrite the HUD. Unlisted types get empty text and a resource
        // id of 0, which clears the flag background.
        if (state == ExitState.IDLE) {
            state = ExitState.RUNING;
            // onDecline marks the start of a run, before the HUD text is filled in.
            if (statusListener != null)
                statusListener.onDecline();
            int imageResId = 0;
            String textStr = "";
            if (actionType == 2) {
                textStr = rootView.getContext().getString(R.string.x8_ai_fly_take_off);
                imageResId = R.drawable.x8_img_take_off_small;
            } else if (actionType == 3) {
                textStr = rootView.getContext().getString(R.string.x8_ai_fly_land_off);
                imageResId = R.drawable.x8_img_landing_small;
            } else if (actionType == 7) {
                textStr = rootView.getContext().getString(R.string.x8_ai_fly_return_home);
                imageResId = R.drawable.x8_img_return_small;
            } else if (actionType == 8) {
                textStr = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home);
                imageResId = R.drawable.x8_img_return_small;
            } else if (actionType == 9) {
                textStr = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home);
                imageResId = R.drawable.x8_img_return_small;
            }
            statusText.setText(textStr);
            flagImage.setBackgroundResource(imageResId);
        }
    }

    /**
     * STOP is set before the command is sent, so a second dialog confirmation cannot send another
     * exit while this one is pending. For a type with no branch here, no command is sent and state
     * stays STOP until hide().
     */
    public void requestStop() {
        state = ExitState.STOP;
        if (actionType == 2) {
            flightController.exitTakeoff(new ResultCallback() {
                @Override
                public void onResult(CmdResult cmdResult, Object data) {
                    if (cmdResult.isSuccess()) {
                        // WAIT_EXIT only means the exit was accepted; the panel still waits for
                        // onCommandResult or a disconnect to close.
                        state = ExitState.WAIT_EXIT;
                    } else {
                        // A rejected exit returns to RUNING, so the back image can open the dialog
                        // again and the user can retry.
                        state = ExitState.RUNING;
                    }
                }
            });
        } else if (actionType == 3) {
            flightController.exitLanding(new ResultCallback() {
                @Override
                public void onResult(CmdResult cmdResult, Object data) {
                    if (cmdResult.isSuccess()) {
                        state = ExitState.WAIT_EXIT;
                    } else {
                        state = ExitState.RUNING;
                    }
                }
            });
        } else if (actionType == 7) {
            // Types 7, 8 and 9 all leave through the same exitReturnHome command and differ only
            // in labels and in the error toast below.
            flightController.exitReturnHome(new ResultCallback() {
                @Override
                public void onResult(CmdResult cmdResult, Object data) {
                    if (cmdResult.isSuccess()) {
                        state = ExitState.WAIT_EXIT;
                    } else {
                        state = ExitState.RUNING;
                        // Only plain return home shows a toast, and only for message report code
                        // 50; other failures just return to RUNING.
                        if (cmdResult.getMsgRpt() == 50) {
                            X8ToastUtil.showToast(AiTakeoffPanel.this.rootView.getContext(), getText(R.string.x8_ai_fly_return_home_error), Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        } else if (actionType == 8) {
            flightController.exitReturnHome(new ResultCallback() {
                @Override
                public void onResult(CmdResult cmdResult, Object data) {
                    if (cmdResult.isSuccess()) {
                        state = ExitState.WAIT_EXIT;
                    } else {
                        state = ExitState.RUNING;
                    }
                }
            });
        } else if (actionType == 9) {
            flightController.exitReturnHome(new ResultCallback() {
                @Override
                public void onResult(CmdResult cmdResult, Object data) {
                    if (cmdResult.isSuccess()) {
                        state = ExitState.WAIT_EXIT;
                    } else {
                        state = ExitState.RUNING;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int index = view.getId();
        // The exit dialog is offered only while RUNING, so it cannot open while a stop is pending
        // or after the exit was accepted.
        if (index == R.id.img_ai_follow_back) {
            if (state == ExitState.RUNING) {
                showExitDialog();
            }
        } else if (index == R.id.rl_flag_small) {
            // Tapping the small flag shows or hides the action label, leaving the icon in place.
            if (statusText.getVisibility() == View.VISIBLE) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.VISIBLE);
            }
        }
    }
}
