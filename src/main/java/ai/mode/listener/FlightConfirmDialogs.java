/*
 * Shows three confirmation dialogs (land, take-off and return home) for the main activity.
 * Pressing a dialog's right button sends the matching flight command through the activity's flight
 * data manager. Each dialog field is set when its dialog is shown and reset to null by its dismiss
 * listener, so a non-null field means that dialog is open. updateStatus takes each flight status
 * and closes dialogs that no longer fit the aircraft's state, and setDialogsEnabled(false) closes
 * every open one. setActivity must be called before any show or send method, because they all use
 * the activity.
 */
package ai.mode.listener;

import android.content.DialogInterface;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.widget.AiReturnDialog;
import com.briritor.app.x8p.widget.CustomDoubleDialog;

import app.ack.FlightStatus;
import app.core2.DroneHub;
import app.format.UnitFormatter;

public class FlightConfirmDialogs {

    /**
     * Non-null only between show and dismiss, since the dismiss listener clears it.
     */
    private AiReturnDialog landDialog;
    private AiReturnDialog takeOffDialog;
    private AiReturnDialog returnHomeDialog;
    /**
     * Supplies the dialog context, the strings and the flight data manager; it stays null until
     * setActivity is called.
     */
    private X8sMainActivity activity;

    /**
     * Passing true does nothing; only false dismisses. Each dismiss fires that dialog's listener,
     * which nulls its field.
     */
    public void setDialogsEnabled(boolean enabled) {
        if (!enabled) {
            if (returnHomeDialog != null && returnHomeDialog.isShowing()) {
                returnHomeDialog.dismiss();
            }
            if (takeOffDialog != null && takeOffDialog.isShowing()) {
                takeOffDialog.dismiss();
            }
            if (landDialog != null && landDialog.isShowing()) {
                landDialog.dismiss();
            }
        }
    }

    public void sendLand() {
        activity.getFlightDataManager().sendLandCmd(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {

            }
        });
    }

    public void sendReturnHome() {
        activity.getFlightDataManager().sendReturnHomeCmd(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {

            }
        });
    }

    public void sendTakeOff() {
        activity.getFlightDataManager().sendTakeOffCmd(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {

            }
        });
    }

    public void setActivity(X8sMainActivity activity) {
        this.activity = activity;
    }

    /**
     * The left button adds no action here, and the right button confirms by sending the land
     * command.
     */
    public void showLandDialog() {
        landDialog = new AiReturnDialog(
                activity,
                activity.getString(R.string.x8_ai_fly_land_title),
                activity.getString(R.string.x8_ai_fly_land_tip),
                false,
                R.drawable.x8_img_landing_flag,
                new CustomDoubleDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        sendLand();
                    }
                });
        landDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the reference lets updateStatus and setDialogsEnabled pass over a
                // dialog that is already closed.
                landDialog = null;
            }
        });
        // Outside touches do not cancel, so the dialog closes only through its buttons or through
        // code.
        landDialog.setCanceledOnTouchOutside(false);
        landDialog.show();
    }

    /**
     * Unlike the other two dialogs, this one passes empty tip text, true for the flag and 0 for
     * the drawable.
     */
    public void showReturnHomeDialog() {
        returnHomeDialog = new AiReturnDialog(
                activity,
                activity.getString(R.string.x8_ai_fly_return_home_title),
                "",
                true,
                0,
                new CustomDoubleDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        sendReturnHome();
                    }
                });
        returnHomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                returnHomeDialog = null;
            }
        });
        returnHomeDialog.setCanceledOnTouchOutside(false);
        returnHomeDialog.show();
    }

    /**
     * Order matters here. The return-home check runs first, and if its close condition holds while
     * the link manager is active, the method returns at once and skips the take-off and land
     * checks for this update. For example, with state flag 2 and an active link, the return-home
     * dialog is updated but nothing is closed.
     */
    public void updateStatus(FlightStatus status) {
        if (returnHomeDialog != null) {
            returnHomeDialog.updateForStatus(status);
            // The close condition holds when the state flag is anything other than 1, or when the
            // aircraft is on the ground.
            if (DroneHub.getInstance().getAircraft().getStateFlag() != 1
                    || DroneHub.getInstance().getAircraft().isOnGround()) {
                // while the link manager is active, no dialog is closed here
                if (DroneHub.getInstance().getLinkManager().isActive()) {
                    return;
                }
                returnHomeDialog.dismiss();
            }
        }
        if (takeOffDialog != null) {
            // The take-off dialog closes once the aircraft is in the air or the flag differs from
            // 1, with no link manager check.
            if (DroneHub.getInstance().getAircraft().getStateFlag() != 1
                    || DroneHub.getInstance().getAircraft().isInAir()) {
                takeOffDialog.dismiss();
            }
        }
        if (landDialog != null) {
            if (DroneHub.getInstance().getAircraft().getStateFlag() != 1
                    || DroneHub.getInstance().getAircraft().isOnGround()) {
                // Because this check comes last, returning here only skips dismissing the land
                // dialog.
                if (DroneHub.getInstance().getLinkManager().isActive()) {
                    return;
                }
                landDialog.dismiss();
            }
        }
    }

    public void showTakeOffDialog(boolean isMetricUnit) {
        // The tip shows 1.2 in metric mode and 4 otherwise, both formatted with the same extra
        // arguments; the result fills the placeholder in the tip string.
        String takeOffHeight = isMetricUnit ? UnitFormatter.formatHeight(1.2f, 1, false) : UnitFormatter.formatHeight(4f, 1, false) ;
        takeOffDialog = new AiReturnDialog(
                activity,
                activity.getString(R.string.x8_ai_fly_take_off_title),
                String.format(activity.getString(R.string.x8_ai_fly_take_off_tip), takeOffHeight),
                false,
                R.drawable.x8_img_take_off_flag,
                new CustomDoubleDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        sendTakeOff();
                    }
                });
        takeOffDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                takeOffDialog = null;
            }
        });
        takeOffDialog.setCanceledOnTouchOutside(false);
        takeOffDialog.show();
    }
}
