/*
 * Builds and shows the confirmation dialogs for AI Fly takeoff, landing and return home, and sends
 * the matching control command when the right button is pressed. setActivity must be called before
 * any show method, because each one reads strings from the activity and the senders use its
 * control sender. Each dialog is held in its field from creation until it is dismissed, when its
 * dismiss listener sets the field back to null. onMidaRoStatusChanged and dismissDialogs test
 * those fields to decide what to update or close.
 */
package app.midaro.ui;

import android.content.DialogInterface;

import app.ack.FlightStatus;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.core2.DroneHub;
import app.format.UnitFormatter;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.ReturnHomeDialog;

/**
 * Confirmation dialogs for AI Fly takeoff / landing / return-home flows.
 */
public class MidaRoDialogs {

    private X8sMainActivity activity;

    private ReturnHomeDialog takeoffDialog;
    private ReturnHomeDialog landingDialog;
    private ReturnHomeDialog returnHomeDialog;


    // ---------------------------------------------------------------- public api

    public void setActivity(X8sMainActivity activity) {
        this.activity = activity;
    }

    public void showTakeoffDialog(boolean aiFlying) {
        // aiFlying true gives a height of 1.2 and false gives 4.0, both formatted by UnitFormatter
        // with the arguments 1 and false. MapOptionsPanel passes its isLanding flag here.
        String takeoffHeight = aiFlying
                ? UnitFormatter.formatHeight(1.2f, 1, false)
                : UnitFormatter.formatHeight(4.0f, 1, false);

        takeoffDialog = new ReturnHomeDialog(activity,
                activity.getString(R.string.x8_ai_fly_take_off_title),
                String.format(activity.getString(R.string.x8_ai_fly_take_off_tip), takeoffHeight),
                false,
                R.drawable.x8_img_take_off_flag,
                new DoubleButtonDialog.ButtonClickListener() {
                    // The left button has no action; only the right button sends the takeoff
                    // command.
                    @Override public void onLeftClick() {}
                    @Override public void onRightClick() {
                        sendTakeoffCommand();
                    }
                });
        // Clearing the field on dismiss keeps onMidaRoStatusChanged from acting on a dialog that is
        // already closed.
        takeoffDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                takeoffDialog = null;
            }
        });
        takeoffDialog.setCanceledOnTouchOutside(false);
        takeoffDialog.show();
    }

    public void showLandingDialog() {
        landingDialog = new ReturnHomeDialog(activity,
                activity.getString(R.string.x8_ai_fly_land_title),
                activity.getString(R.string.x8_ai_fly_land_tip),
                false,
                R.drawable.x8_img_landing_flag,
                new DoubleButtonDialog.ButtonClickListener() {
                    @Override public void onLeftClick() {}
                    @Override public void onRightClick() {
                        sendLandCommand();
                    }
                });
        landingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                landingDialog = null;
            }
        });
        landingDialog.setCanceledOnTouchOutside(false);
        landingDialog.show();
    }

    public void showReturnHomeDialog() {
        // Unlike the other two dialogs, it has an empty message, true as the flag and 0 for the
        // image. It is the only dialog that onMidaRoStatusChanged feeds with the flight status.
        returnHomeDialog = new ReturnHomeDialog(activity,
                activity.getString(R.string.x8_ai_fly_return_home_title),
                "",
                true,
                0,
                new DoubleButtonDialog.ButtonClickListener() {
                    @Override public void onLeftClick() {}
                    @Override public void onRightClick() {
                        sendReturnHomeCommand();
                    }
                });
        returnHomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                returnHomeDialog = null;
            }
        });
        returnHomeDialog.setCanceledOnTouchOutside(false);
        returnHomeDialog.show();
    }

    public void dismissDialogs(boolean flying) {
        // With flying true nothing is closed. Otherwise every showing dialog is dismissed, and its
        // dismiss listener clears its field.
        if (flying) return;
        if (returnHomeDialog != null && returnHomeDialog.isShowing()) returnHomeDialog.dismiss();
        if (takeoffDialog != null && takeoffDialog.isShowing()) takeoffDialog.dismiss();
        if (landingDialog != null && landingDialog.isShowing()) landingDialog.dismiss();
    }

    /**
     * Passes the flight status to the return-home dialog and dismisses the
     * dialogs whose state no longer applies. While a panorama is being taken
     * nothing further is dismissed.
     */
    public void onMidaRoStatusChanged(FlightStatus flightStatus) {
        if (returnHomeDialog != null) {
            // The status is passed on before the dismiss decision, so the dialog is updated even
            // on the call that closes it.
            returnHomeDialog.updateReturnState(flightStatus);
            // Closes when the state flag is not 1 or the compass check passes, e.g. flag 1 with
            // compass not ok keeps it open. During a panorama the return below also skips the
            // takeoff and landing checks.
            if (DroneHub.getInstance().getAircraft().getStateFlag() != 1
                    || DroneHub.getInstance().getAircraft().isCompassOk()) {
                if (DroneHub.getInstance().getLinkManager().isTakingPanorama()) {
                    return;
                }
                returnHomeDialog.dismiss();
            }
        }

        // The takeoff dialog uses the gyro check instead; e.g. flag 1 with gyro not normal keeps
        // it open.
        if (takeoffDialog != null
                && (DroneHub.getInstance().getAircraft().getStateFlag() != 1
                || DroneHub.getInstance().getAircraft().isGyroNormal())) {
            takeoffDialog.dismiss();
        }

        // Landing uses the compass check, like return home, and the panorama return leaves it
        // open.
        if (landingDialog != null
                && (DroneHub.getInstance().getAircraft().getStateFlag() != 1
                || DroneHub.getInstance().getAircraft().isCompassOk())) {
            if (DroneHub.getInstance().getLinkManager().isTakingPanorama()) {
                return;
            }
            landingDialog.dismiss();
        }
    }

    // ---------------------------------------------------------------- command senders

    private void sendTakeoffCommand() {
        // The result callback is empty, so this class gives no feedback on the command's outcome;
        // the other two senders do the same.
        activity.getControlSender().sendTakeOffCmd(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object detail) {}
        });
    }

    private void sendLandCommand() {
        activity.getControlSender().sendLandCmd(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object detail) {}
        });
    }

    private void sendReturnHomeCommand() {
        activity.getControlSender().sendReturnHomeCmd(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object detail) {}
        });
    }
}
