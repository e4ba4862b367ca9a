/*
 * Watches flight battery reports and shows a confirm dialog for return-home or landing once the
 * remaining percentage falls to a threshold computed from the same report. Each alert is shown
 * once until the aircraft reports ready again, which clears its shown flag. Pressing the right
 * button sends the matching command, and the dialog closes only when that command succeeds.
 * resetBatteryAlerts clears the thresholds and drops both dialogs.
 */
package ai.mode.listener;

import android.view.View;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;

import app.ack.AutoFcBattery;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.callbacks.BaseViewController;

import app.control.DeviceState;
import app.control2.ControlSender;

import app.core2.DroneHub;

public class LowBatteryAlert extends BaseViewController {

    private CustomDoubleDialog landingDialog, returnDialog;
    private int landingPercent, returnPercent;
    private boolean landingShown, returnShown;

    public LowBatteryAlert(View rootView) {
        super(rootView);
    }

    @Override
    public void initViews() {

    }
    /**
     * The thresholds are recomputed from every report before the percentage is compared with them.
     */
    public void checkBattery(AutoFcBattery battery) {
        int autoLand = battery.getRemainingTimeAlt();
        int returnHome = battery.getAuxValue();
        int total = battery.getTotalCapacity();
        int percent = battery.getRemainPercentage();

        // When the landing value is below the return value, the landing threshold drops to 0. For
        // example, landing 1000 and return 1500 give a landing threshold of 0, so only the return
        // alert can fire.
        if (autoLand < returnHome) autoLand = 0;

        // Until the total capacity is known no threshold can be computed, so the frame is skipped.
        if (total == 0) return;
        // Example with total 5000: landing 2000 gives 40 and return 1500 gives 30, so at 30
        // percent or less both alerts qualify, and at 35 percent only landing does.
        landingPercent = (int) (autoLand * 1f / total * 100);
        returnPercent = (int) (returnHome * 1f / total * 100);

        // A ready aircraft clears the shown flags, so a later flight can raise each alert again.
        if (returnShown && DroneHub.getInstance().getAircraft().isAircraftReady()) returnShown = false;
        if (landingShown && DroneHub.getInstance().getAircraft().isAircraftReady()) landingShown = false;

        if (percent <= returnPercent && !returnShown && DeviceState.getInstance().isReturnEnabled() && DroneHub.getInstance().getAircraft().isInFlight()) {
            int gear = DroneHub.getInstance().getAircraft().getFlightMode();
            // The alert is suppressed while the flight mode is 3, 7, 8 or 9.
            if (gear != 7 && gear != 8 && gear != 3 && gear != 9) {
                showReturnDialog();
            }
        }

        if (percent <= landingPercent && !landingShown && DeviceState.getInstance().isLandingEnabled() && DroneHub.getInstance().getAircraft().isInFlight()) {
            int gear = DroneHub.getInstance().getAircraft().getFlightMode();
            if (gear != 7 && gear != 8 && gear != 3 && gear != 9) {
                showLandingDialog();
            }
        }
    }

    /**
     * Sends the land command and closes the dialog only on success; after a failure the dialog
     * stays open for another try.
     */
    public void dismissLandingDialog() {
        ControlSender.getInstance().sendLandCmd(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    if (landingDialog != null && landingDialog.isShowing()) {
                        landingDialog.dismiss();
                    }
                }
            }
        });
    }

    public void dismissReturnDialog() {
        ControlSender.getInstance().sendReturnHomeCmd(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    if (returnDialog != null && returnDialog.isShowing()) {
                        returnDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Acts only when a threshold is nonzero, then zeroes both thresholds and dismisses and drops
     * any dialog.
     */
    public void resetBatteryAlerts() {
        if (landingPercent != 0 || returnPercent != 0) {
            landingPercent = 0;
            returnPercent = 0;

            if (landingDialog != null) {
                landingDialog.dismiss();
                landingDialog = null;
            }
            if (returnDialog != null) {
                returnDialog.dismiss();
                returnDialog = null;
            }
        }
    }

    public void showLandingDialog() {
        // A dialog that is already showing is left as is, so repeated low reports do not stack
        // dialogs.
        if (landingDialog != null && landingDialog.isShowing()) return;

        String title = context.getString(R.string.x8_battery_low_landing_title);
        String message = context.getString(R.string.x8_ai_fly_land_title);

        landingDialog = new CustomDoubleDialog(context, title, message, new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                dismissLandingDialog();
            }
        });

        // The shown flag is set before the dialog is shown, so checkBattery stops calling this
        // until the aircraft is ready again.
        landingShown = true;
        landingDialog.setCanceledOnTouchOutside(false);
        landingDialog.show();
    }

    /**
     * Mirrors showLandingDialog for return-home, with its own flag and dialog.
     */
    public void showReturnDialog() {
        if (returnDialog != null && returnDialog.isShowing()) return;

        String title = context.getString(R.string.x8_battery_low_return_title);
        String message = context.getString(R.string.x8_ai_fly_return_home_title);

        returnDialog = new CustomDoubleDialog(context, title, message, new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                dismissReturnDialog();
            }
        });

        returnShown = true;
        returnDialog.setCanceledOnTouchOutside(false);
        returnDialog.show();
    }

    @Override
    public void bindView(View rootView) {

    }
}
