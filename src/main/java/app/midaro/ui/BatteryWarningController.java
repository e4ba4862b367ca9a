/*
 * Watches battery frames and raises a low-battery dialog when the remaining percentage falls to
 * the return-home or landing threshold derived from the same frame. checkBattery computes both
 * thresholds and clears the once-per-flight flags when the aircraft is on the ground. It shows
 * each dialog only while flying, with the matching feature enabled and outside flight modes 7, 8,
 * 3 and 9. The right button of each dialog sends the matching command, and the dialog closes when
 * that command succeeds. resetThresholds zeroes both thresholds and drops both dialogs.
 */
package app.midaro.ui;

import android.view.View;

import com.briritor.app.x8d.R;

import com.briritor.app.x8d.widget.DoubleButtonDialog;

import app.ui.panel.BasePanel;

import app.control2.ControlSender;

import app.control.DeviceState;

import app.ack.AutoFcBattery;

import app.core2.DroneHub;

import app.callback.CmdResult;
import app.callback.ResultCallback;

/**
 * 电池告警控制器
 * 管理低电量告警弹窗显示和关闭
 */
public class BatteryWarningController extends BasePanel {
    // 电池阈值（百分比）
    private int landingPercent;
    /**
     * Both thresholds keep their last computed values between frames; resetThresholds zeroes them.
     */
    private int returnPercent;

    private DoubleButtonDialog returnDialog;
    private DoubleButtonDialog landingDialog;
    /**
     * Set when a dialog is shown and cleared only when a later frame finds the aircraft on the
     * ground, so each warning appears at most once per flight even after its dialog closes;
     * resetThresholds leaves them set.
     */
    private boolean returnHomeShown;
    private boolean landingShown;

    public BatteryWarningController(View root) {
        super(root);
    }

    @Override
    public void bindView(View root) {

    }

    @Override
    public void initViews() {

    }

    /**
     * 检查电池状态并决定是否显示告警
     */
    public void checkBattery(AutoFcBattery batteryInfo) {
        // A landing value below the return reserve counts as 0, so the landing threshold becomes
        // 0%. Example: landing 300, return 500, total 2000 gives landing 0% and return 25%.
        int landing = batteryInfo.getRemainingTimeAlt();
        int returnSpace = batteryInfo.getAuxValue();
        int sumSpace = batteryInfo.getTotalCapacity();
        int power = batteryInfo.getRemainPercentage();

        // 计算显示百分比
        landing = landing < returnSpace ? 0 : landing;
        // Until the total capacity is known no threshold can be computed, so the frame is skipped.
        if (sumSpace == 0) return;
        // The division result is truncated, e.g. a return value of 333 out of 1000 gives 33, so a
        // reading of 33% or lower triggers the return check.
        landingPercent = (int) ((landing * 1.0f) / sumSpace * 100);
        returnPercent = (int) ((returnSpace * 1.0f) / sumSpace * 100);

        if (returnHomeShown && DroneHub.getInstance().getAircraft().isOnGround()) returnHomeShown = false;
        if (landingShown && DroneHub.getInstance().getAircraft().isOnGround()) landingShown = false;

        // 检查返航条件
        if (power <= returnPercent && !returnHomeShown &&
                DeviceState.getInstance().isReturnEnabled() &&
                DroneHub.getInstance().getAircraft().isFlying()) {

            // 处于这些飞行模式时不弹窗
            int flyMode = DroneHub.getInstance().getAircraft().getFlightMode();
            if (flyMode != 7 &&
                    flyMode != 8 &&
                    flyMode != 3 &&
                    flyMode != 9) {
                // showReturnHomeDialog returns early if its dialog is already showing.
                showReturnHomeDialog();
            }
        }

        // 检查降落条件
        if (power <= landingPercent && !landingShown &&
                DeviceState.getInstance().isLandingEnabled() &&
                DroneHub.getInstance().getAircraft().isFlying()) {

            // Both checks run on the same frame, so when power is at or below both thresholds the
            // two dialogs can be shown together.
            int flyMode = DroneHub.getInstance().getAircraft().getFlightMode();
            if (flyMode != 7 &&
                    flyMode != 8 &&
                    flyMode != 3 &&
                    flyMode != 9) {
                showLandingDialog();
            }
        }
    }

    /**
     * Does not close the dialog itself. It sends the landing command, and the dialog closes
     * only on a successful result.
     */
    public void dismissLandingDialog() {
        ControlSender.getInstance().sendLandCmd(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object value) {
                if (result.isSuccess() && landingDialog != null && landingDialog.isShowing()) {
                    landingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Works like dismissLandingDialog: it sends the return-home command and closes the dialog only
     * after a successful result, so a failed result leaves it open.
     */
    public void dismissReturnDialog() {
        ControlSender.getInstance().sendReturnHomeCmd(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object value) {
                if (result.isSuccess() && returnDialog != null && returnDialog.isShowing()) {
                    returnDialog.dismiss();
                }
            }
        });
    }

    /**
     * 重置告警阈值
     */
    public void resetThresholds() {
        // Returns early when nothing has been computed, so a repeat call leaves the dialogs alone.
        if (landingPercent == 0 && returnPercent == 0) {
            return;
        }

        landingPercent = 0;
        returnPercent = 0;

        // Each dialog is dismissed and nulled; the shown flags stay set, so these warnings come
        // back only after the aircraft has been on the ground.
        if (null != landingDialog) {
            landingDialog.dismiss();
            landingDialog = null;
        }

        if (null != returnDialog) {
            returnDialog.dismiss();
            returnDialog = null;
        }
    }

    /**
     * 显示降落告警弹窗
     */
    public void showLandingDialog() {
        // A dialog still on screen is kept, so repeated frames never stack a second one.
        if (landingDialog != null && landingDialog.isShowing()) {
            return;
        }

        String title = context.getString(R.string.x8_battery_low_landing_title);
        String content = context.getString(R.string.x8_ai_fly_land_title);

        // A new dialog is built on each call; the left handler is empty and the right one sends
        // the landing command.
        landingDialog = new DoubleButtonDialog(context, title, content, new DoubleButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                dismissLandingDialog();
            }
        });

        landingShown = true;
        // A touch outside the dialog does not close it.
        landingDialog.setCanceledOnTouchOutside(false);
        landingDialog.show();
    }

    /**
     * 显示返航告警弹窗
     */
    public void showReturnHomeDialog() {
        if (returnDialog != null && returnDialog.isShowing()) {
            return;
        }

        String title = context.getString(R.string.x8_battery_low_return_title);
        String content = context.getString(R.string.x8_ai_fly_return_home_title);

        returnDialog = new DoubleButtonDialog(context, title, content, new DoubleButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                dismissReturnDialog();
            }
        });

        // Marked as shown before show(), so later frames skip this warning until the flag is
        // cleared on the ground.
        returnHomeShown = true;
        returnDialog.setCanceledOnTouchOutside(false);
        returnDialog.show();
    }

}
