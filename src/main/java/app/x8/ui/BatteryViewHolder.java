/*
 * Drives a battery settings panel. The first onDestroy call inflates its layout from a view stub.
 * After that, each AutoFcBattery passed to updateBatteryInfo fills in the cell voltages, charge,
 * capacity, cycle count, temperature and over-release count. Two warning seek bars and two tab
 * hosts hold the low-power thresholds and actions; confirming or selecting on any of them calls
 * sendParamsToServer, which sends all four values together through the CommandSender given to
 * setPresenter. The visible and loaded flags, shared by onHide, onDestroy and onConnectionChanged,
 * decide whether updates are applied and when settings are read back from the device. The view
 * fields are assigned only inside onDestroy, so nothing that touches them can run before it.
 */
package app.x8.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8p.widget.X8BatteryLayout;
import com.briritor.app.x8p.widget.X8BatteryView;
import com.briritor.app.x8p.widget.X8TabHost;
import com.briritor.app.x8p.widget.X8ValueSeakBarView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;
import com.briritor.widget.X8ToastUtil;

import app.ack.AutoFcBattery;
import app.ack.LowPowerOptAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.BaseViewController;
import app.callbacks.BooleanCallback;
import app.control.DeviceState;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.ui.CheckBoxDialog;

public class BatteryViewHolder extends BaseViewController implements View.OnClickListener {
    private View batteryItemView;
    /**
     * True once the controls have been enabled and synced for the current connection; a disconnect
     * clears it so the next connect syncs again.
     */
    private boolean loaded = false;
    private ViewStub batteryStub;
    private Context viewContext = null;
    /**
     * The colour fields are read from resources in the constructor and stay fixed afterwards.
     */
    private int lowTempColor = 0;
    private CustomDoubleDialog resetParamsDialog;
    private CommandSender presenter;
    private X8BatteryLayout
            core1Layout,core2Layout,core3Layout,core4Layout;
    private ImageButton updateCapacityButton;
    private TextView  remainElectricText,
            remainCapacityText,
            recycleTimesText,
            temperatureText,
            overReleaseTimesText;
    private X8ValueSeakBarView lowPowerWarningBar, seriousWarningBar;
    private X8TabHost lowPowerTabHost, seriousTabHost;
    private SwitchButton returnSwitch, landingSwitch;
    /**
     * Built on the first showUpdateCapDialog call and reused for every later showing.
     */
    CheckBoxDialog capacityDialog;
    private Button resetParamsButton;
    private int normalColor = 0;
    private int abnormalColor = 0;
    private int seriousColor = 0;

    /**
     * The tip is due while the stored flag is unset; showUpdateCapDialog sets the flag each time
     * it shows the dialog.
     */
    private boolean shouldShowCapTip() {
        return !SPStoreManager.getInstance().getBoolean("sp_update_cap_tip");
    }

    private void showUpdateCapDialog() {
        if (capacityDialog == null) {
            capacityDialog = new CheckBoxDialog(viewContext, getTextById(R.string.x8_battery_setting_update_capacity_tittle),
                    getTextById(R.string.x8_battery_setting_update_capacity_content), new CheckBoxDialog.ConfirmCallback() {
                @Override
                public void onSure() {
                }
            });
        }
        // The flag is saved on every showing. This covers both the automatic path in
        // updateRecycleTimes and the button click, and either one stops later automatic tips.
        SPStoreManager.getInstance().saveBoolean("sp_update_cap_tip", true);
        capacityDialog.show();
    }

    /**
     * Does nothing when no presenter is set. On a successful reply the device's thresholds and
     * actions are copied into both bars and both tab hosts, and the confirm buttons are disabled
     * because the shown values now match the device. On failure every control keeps its current
     * value.
     */
    private void syncProgressFromPresenter() {
        if (presenter != null)
            presenter.fetchLowPowerOpt(new ResultCallback<LowPowerOptAck>() {
                @Override
                public void onResult(CmdResult result, LowPowerOptAck data) {
                    if (result.isSuccess()) {
                         lowPowerWarningBar.setProgress(data.getLowPowerValue());
                        lowPowerWarningBar.setImbConfirmEnable(false);
                        seriousWarningBar.setProgress(data.getSeriousLowPowerValue());
                        seriousWarningBar.setImbConfirmEnable(false);
                        lowPowerTabHost.setSelect(data.getLowPowerOpt());
                        seriousTabHost.setSelect(data.getSeriousLowPowerOpt());
                    }
                }
            });
    }

    // Restores the low-power warning to 30% and re-enables auto return and auto landing.
    private void restoreDefaultParams() {
        // Only the low value is reset here. The serious value and both tab selections are read
        // unchanged by sendParamsToServer. Target 0 with isReturn true makes the reply show the
        // reset-success or reset-failure toast.
        lowPowerWarningBar.setProgress(30);
        sendParamsToServer(0, true);
        // Each switch and its DeviceState flag are set only when that switch is currently off; a
        // switch that is already on is left as is.
        if (!returnSwitch.getToggleOn()) {
            returnSwitch.setSwitchState(true);
            DeviceState.getInstance().setReturnEnabled(true);
        }
        if (!landingSwitch.getToggleOn()) {
            landingSwitch.setSwitchState(true);
            DeviceState.getInstance().setLandingEnabled(true);

        }
    }

    /**
     * More than 20 cycles shows the update-capacity button, plus the tip dialog while it is still
     * due. For example, 21 cycles shows the button and 20 hides it.
     */
    private void updateRecycleTimes(int remainElectric, int cycleCount) {
        recycleTimesText.setText(String.valueOf(cycleCount));
        if (cycleCount > 20) {
            if (shouldShowCapTip()) showUpdateCapDialog();
            updateCapacityButton.setVisibility(View.VISIBLE);
        } else {
            updateCapacityButton.setVisibility(View.GONE);
        }
    }

    private void updateCapacityText(int currentCapacity, int totalCapacity, int rcNotUpdateCnt) {
        // Shows current over total capacity followed by the unit string, for example 4800/5000 and
        // then the mAh text.
        remainCapacityText.setText(currentCapacity + "/" + totalCapacity + viewContext.getString(R.string.x8_unit_mah));
    }

    /**
     * Below 15 uses the serious colour. From 15 up to but not including the low warning bar's
     * value uses the low colour. Anything else is normal. With the bar at 30: 14 is serious, 20 is
     * low and 30 is normal. If the bar is at 15 or less, the low band is empty.
     */
    private void updateRemainElectric(int remainElectric) {
        remainElectricText.setText(remainElectric + "%");
        int lowValue = (int) lowPowerWarningBar.getCurrentValue();
        seriousWarningBar.getCurrentValue();
        if (15 <= remainElectric && remainElectric < lowValue) {
            remainElectricText.setTextColor(X8BatteryView.colorLow);
        } else if (remainElectric < 15) {
            remainElectricText.setTextColor(X8BatteryView.colorSerious);
        } else {
            remainElectricText.setTextColor(X8BatteryView.colorNormal);
        }
    }

    /**
     * Above -10 and below 10 is low, 10 to 75 inclusive is normal, and above 75 up to 90 is high.
     * For example, 80 gives the high tip in the serious colour. At -10 or below, or above 90, the
     * tip is left empty and the text keeps its previous colour.
     */
    private void updateTemperature(float temperature) {
        String temperatureTip = "";
        if (-10 < temperature && temperature < 10) {
            temperatureTip = viewContext.getString(R.string.x8_battery_setting_low_temperature);
            temperatureText.setTextColor(lowTempColor);
        } else if (10 <= temperature && temperature <= 75) {
            temperatureTip = viewContext.getString(R.string.x8_battery_setting_normal_temperature);
            temperatureText.setTextColor(normalColor);
        } else if (75 < temperature && temperature <= 90) {
            temperatureTip = viewContext.getString(R.string.x8_battery_setting_high_temperature);
            temperatureText.setTextColor(seriousColor);
        }
        // The temperature goes into the format as its default float string, for example 25.0,
        // alongside the tip.
        temperatureText.setText(String.format(viewContext.getString(R.string.x8_battery_setting_temperature_format), temperature + "", temperatureTip));
    }

    public BatteryViewHolder(View rootView) {
        // Only finds the stub and reads colours; inflation waits for onDestroy, so every other
        // view field stays null until then.
        super(rootView);
        batteryStub = (ViewStub) rootView.findViewById(R.id.stub_battery_item);
        lowTempColor = rootView.getContext().getResources().getColor(R.color.x8_battery_state_low_temperature_blue);
        normalColor = rootView.getContext().getResources().getColor(R.color.x8_battery_state_normal);
        abnormalColor = rootView.getContext().getResources().getColor(R.color.x8_battery_state_abnormal);
        seriousColor = rootView.getContext().getResources().getColor(R.color.x8_battery_state_serious);
    }

    @Override
    public void initViews() {
    }


    @Override
    public void onHide() {
        // Clearing visible makes updateBatteryInfo and onConnectionChanged ignore later calls. The
        // view may not have been inflated yet.
        visible = false;
        if (batteryItemView == null) return;
        batteryItemView.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionChanged(boolean enabled) {
        // Ignored while hidden or before the layout exists. On disconnect all five readouts show
        // the not-available text and the controls are disabled.
        if (!this.visible) return;
        if (batteryItemView == null) return;
        if (!enabled) {
            remainElectricText.setText(rootView.getContext().getString(R.string.x8_default_na));
            remainCapacityText.setText(rootView.getContext().getString(R.string.x8_default_na));
            recycleTimesText.setText(rootView.getContext().getString(R.string.x8_default_na));
            temperatureText.setText(rootView.getContext().getString(R.string.x8_default_na));
            overReleaseTimesText.setText(rootView.getContext().getString(R.string.x8_default_na));
            setControlsEnabled(false);
            // Clearing loaded makes the next enabled call re-enable the controls and resync from
            // the device once.
            loaded = false;
        } else {
            if (!loaded) {
                setControlsEnabled(true);
                syncProgressFromPresenter();
                loaded = true;
            }
        }

        // The reset button needs both the aircraft reported connected by DroneHub and a true
        // argument; otherwise it is disabled and drawn at 0.4 alpha.
        boolean isConnected = DroneHub.getInstance().getAircraft().isConnected();
        resetParamsButton.setEnabled(isConnected && enabled);
        resetParamsButton.setAlpha(isConnected && enabled ? 1.0f : 0.4f);
    }


    @Override
    public void onDestroy() {
        // Shows the panel: it sets visible, and on the first call also inflates the stub, looks up
        // each view and attaches listeners. Later calls only make the view visible and refresh the
        // switches.
        visible = true;
        if (batteryItemView == null) {
            // A ViewStub can be inflated only once, so this whole block is guarded by the null
            // check of batteryItemView. Views are then looked up from rootView.
            batteryItemView = batteryStub.inflate().findViewById(R.id.x8_rl_main_battery_item);
            viewContext = rootView.getContext();
            core1Layout = (X8BatteryLayout) rootView.findViewById(R.id.layout_battery_core1);
            core2Layout = (X8BatteryLayout) rootView.findViewById(R.id.layout_battery_core2);
            core3Layout = (X8BatteryLayout) rootView.findViewById(R.id.layout_battery_core3);
            core4Layout = (X8BatteryLayout) rootView.findViewById(R.id.layout_battery_core4);
            remainElectricText = (TextView) rootView.findViewById(R.id.tv_remain_electric);
            remainCapacityText = (TextView) rootView.findViewById(R.id.tv_remain_capacity);
            updateCapacityButton = (ImageButton) rootView.findViewById(R.id.btn_capacity_not_update);
            recycleTimesText = (TextView) rootView.findViewById(R.id.tv_recycle_times);
            temperatureText = (TextView) rootView.findViewById(R.id.tv_temperature);
            overReleaseTimesText = (TextView) rootView.findViewById(R.id.tv_over_release_times);
            lowPowerWarningBar = (X8ValueSeakBarView) rootView.findViewById(R.id.vsb_low_power_warning);
            seriousWarningBar = (X8ValueSeakBarView) rootView.findViewById(R.id.vsb_low_power_serious_warning);
            lowPowerTabHost = (X8TabHost) rootView.findViewById(R.id.th_low_power_operation);
            seriousTabHost = (X8TabHost) rootView.findViewById(R.id.th_low_power_operation_serious);
            returnSwitch = (SwitchButton) rootView.findViewById(R.id.swb_low_power_return);
            landingSwitch = (SwitchButton) rootView.findViewById(R.id.swb_low_power_landing);
            resetParamsButton = (Button) rootView.findViewById(R.id.x8_battery_btn_rest_params);
            resetParamsButton.setOnClickListener(this);
            // The flag stored in DeviceState and the state passed to onSwitch are the inverse of
            // switchState: a reported true stores false, and a reported false stores true.
            returnSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
                @Override
                public void onSwitch(View v, boolean switchState) {
                    if (switchState) {
                        DeviceState.getInstance().setReturnEnabled(false);
                        returnSwitch.onSwitch(false);
                    } else {
                        DeviceState.getInstance().setReturnEnabled(true);
                        returnSwitch.onSwitch(true);
                    }
                }
            });
            // Same inverse mapping as the return switch, applied to the landing flag.
            landingSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
                @Override
                public void onSwitch(View v, boolean switchState) {
                    if (switchState) {
                        DeviceState.getInstance().setLandingEnabled(false);
                        landingSwitch.onSwitch(false);
                    } else {
                        DeviceState.getInstance().setLandingEnabled(true);
                        landingSwitch.onSwitch(true);
                    }
                }
            });
            updateCapacityButton.setOnClickListener(this);
            // A change on the low bar calls restoreView on the serious bar; the serious bar's
            // listener does the reverse.
            lowPowerWarningBar.setListener(new BooleanCallback() {
                @Override
                public void onBooleanChanged(boolean status) {
                    seriousWarningBar.restoreView();
                }
            });
            lowPowerWarningBar.setConfirmListener(new X8ValueSeakBarView.ConfirmListener() {
                @Override
                public void onConfirm(float value) {
                    // The low threshold must stay strictly above the serious one. For example, low
                    // 20 with serious 20 is refused with a toast and nothing is sent.
                    if (value <= seriousWarningBar.getCurrentValue()) {
                        X8ToastUtil.showToast(viewContext, viewContext.getString(R.string.x8_battery_setting_must_less_than_serious), Toast.LENGTH_LONG);
                    } else {
                        sendParamsToServer(0, false);
                    }
                }
            });
            seriousWarningBar.setConfirmListener(new X8ValueSeakBarView.ConfirmListener() {
                @Override
                public void onConfirm(float value) {
                    // The serious threshold must stay strictly below the low one; an equal value
                    // is also refused.
                    if (value >= lowPowerWarningBar.getCurrentValue()) {

                        X8ToastUtil.showToast(viewContext, viewContext.getString(R.string.x8_battery_setting_must_large_than_low), Toast.LENGTH_LONG);
                    } else {

                        sendParamsToServer(1, false);
                    }
                }
            });
            seriousWarningBar.setListener(new BooleanCallback() {
                @Override
                public void onBooleanChanged(boolean status) {
                    lowPowerWarningBar.restoreView();
                }
            });
            // Any tab change sends all four values. Targets 2 and 3 have no case in the reply
            // handler, so a success changes nothing on screen.
            lowPowerTabHost.setOnSelectListener(new X8TabHost.TabSelectListener() {
                @Override
                public void onSelect(int firstTabPosition, String firstTabName, int secondTabPosition) {
                    sendParamsToServer(2, false);
                }
            });

            seriousTabHost.setOnSelectListener(new X8TabHost.TabSelectListener() {
                @Override
                public void onSelect(int firstTabPosition, String firstTabName, int secondTabPosition) {
                    sendParamsToServer(3, false);
                }
            });
        }
        // Runs on every call. The switches are re-read from DeviceState so they match any change
        // made while the panel was hidden.
        batteryItemView.setVisibility(View.VISIBLE);

        returnSwitch.setSwitchState(DeviceState.getInstance().isReturnEnabled());
        landingSwitch.setSwitchState(DeviceState.getInstance().isLandingEnabled());
    }

    public void updateBatteryInfo(AutoFcBattery battery) {
        // Ignored while hidden. visible is set by onDestroy before inflation, so the views exist
        // whenever this passes.
        if (!visible) return;
        double cellVoltage1 = battery.getCell1Voltage();
        double cellVoltage2 = battery.getCell2Voltage();
        double cellVoltage3 = battery.getCell3Voltage();
        double cellVoltage4 = battery.getCell4Voltage();
        int overReleaseTimes = battery.getUvc();
        // The maximum starts at 0, so zero or negative voltages never become it. For example, 3.8,
        // 3.9, 0 and 3.7 give 3.9; if all four are 0, each layout receives 0 as the maximum.
        double maxCellVoltage = 0;
        if (cellVoltage1 > 0) {
            maxCellVoltage = cellVoltage1;
        }
        if (cellVoltage2 > maxCellVoltage) maxCellVoltage = cellVoltage2;
        if (cellVoltage3 > maxCellVoltage) maxCellVoltage = cellVoltage3;
        if (cellVoltage4 > maxCellVoltage) maxCellVoltage = cellVoltage4;
        core1Layout.setCellValue(cellVoltage1, maxCellVoltage);
        core2Layout.setCellValue(cellVoltage2, maxCellVoltage);
        core3Layout.setCellValue(cellVoltage3, maxCellVoltage);
        core4Layout.setCellValue(cellVoltage4, maxCellVoltage);
        int currentCapacity = battery.getCurrentCapacity();
        int totalCapacity = battery.getTotalCapacity();
        int remainElectric = battery.getRemainPercentage();
        updateRemainElectric(remainElectric);
        updateCapacityText(currentCapacity, totalCapacity, battery.getRcNotUpdateCnt());
        updateRecycleTimes(remainElectric, battery.getCc());
        updateTemperature(battery.getTemperature());
        updateOverReleaseTimes(overReleaseTimes);

    }

    /**
     * Five or more is shown as the number in the serious colour. Zero shows the never-released
     * text, and 1 to 4 show the number in the normal colour.
     */
    public void updateOverReleaseTimes(int overReleaseTimes) {
        if (overReleaseTimes >= 5) {
            overReleaseTimesText.setText(String.valueOf(overReleaseTimes));
            overReleaseTimesText.setTextColor(seriousColor);
        } else {
            overReleaseTimesText.setText(overReleaseTimes == 0 ? viewContext.getString(R.string.x8_battery_setting_never_release) : String.valueOf(overReleaseTimes));
            overReleaseTimesText.setTextColor(normalColor);
        }
    }

    public void setPresenter(CommandSender pView) {
        presenter = pView;
    }

    @Override
    public void bindView(View v) {
    }

    /**
     * The four values are read from the controls at call time and captured as finals, so the reply
     * handler works with exactly what was sent. The presenter and the inflated views must already
     * exist. Target 0 disables the low confirm button, stores the low value on the aircraft, and
     * toasts when isReturn is true. Target 1 disables the serious confirm button. Other targets do
     * nothing on success.
     */
    public void sendParamsToServer(final int target, boolean isReturn) {
        final int lowPowerValue = (int) lowPowerWarningBar.getCurrentValue();
        final int seriousValue = (int) seriousWarningBar.getCurrentValue();
        final int firstTabIndex = lowPowerTabHost.getSelectIndex();
        final int secondTabIndex = seriousTabHost.getSelectIndex();
        presenter.setLowPowerOpt(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    switch (target) {
                        case 0:
                            lowPowerWarningBar.setImbConfirmEnable(false);
                            DroneHub.getInstance().getAircraft().setLowPowerValue(lowPowerValue);
                            if (isReturn) {

                                X8ToastUtil.showToast(viewContext, viewContext.getString(R.string.x8_rc_reset_params_successd), Toast.LENGTH_LONG);
                            }
                            break;
                        case 1:
                            seriousWarningBar.setImbConfirmEnable(false);
                            break;
                    }
                } else {
                    // A failure toast appears only on the reset path, that is target 0 with
                    // isReturn true; other failures are silent.
                    if (target == 0 && isReturn) {
                        X8ToastUtil.showToast(viewContext, viewContext.getString(R.string.x8_battery_reset_params_hint_failed), Toast.LENGTH_LONG);
                    }
                }
            }

        }, lowPowerValue, seriousValue, firstTabIndex, secondTabIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_capacity_not_update:
                showUpdateCapDialog();
                break;
            case R.id.x8_battery_btn_rest_params:
                showResetParamsDialog();
                break;
        }
    }

    /**
     * Bars get both setEnabled and setViewEnable; tab hosts and switches are dimmed to 0.4 alpha
     * when disabled. The reset button is left to onConnectionChanged.
     */
    public void setControlsEnabled(boolean enabled) {
        lowPowerWarningBar.setEnabled(enabled);
        lowPowerWarningBar.setViewEnable(enabled);
        seriousWarningBar.setEnabled(enabled);
        seriousWarningBar.setViewEnable(enabled);
        lowPowerTabHost.setEnabled(enabled);
        seriousTabHost.setEnabled(enabled);
        lowPowerTabHost.setAlpha(enabled ? 1.0f : 0.4f);
        seriousTabHost.setAlpha(enabled ? 1.0f : 0.4f);

        returnSwitch.setEnabled(enabled);
        landingSwitch.setEnabled(enabled);
        returnSwitch.setAlpha(enabled ? 1.0f : 0.4f);
        landingSwitch.setAlpha(enabled ? 1.0f : 0.4f);
    }

    public void showResetParamsDialog() {
        // Built on first use and reused afterwards. The right button runs restoreDefaultParams,
        // and the left button's callback does nothing here.
        if (resetParamsDialog == null) {
            resetParamsDialog = new CustomDoubleDialog(rootView.getContext(), rootView.getContext().getString(R.string.x8_battery_reset_params), rootView.getContext().getString(R.string.x8_battery_reset_params_hint), rootView.getContext().getString(R.string.x8_general_rest), new CustomDoubleDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    restoreDefaultParams();
                }
            });
        }
        resetParamsDialog.show();
    }
}
