/*
 * Runs the low-battery settings section of a panel. On first resume it inflates a stub, wires its
 * seek bars, tab hosts, switches and buttons, and sends the four low-power parameters through
 * CommandSender. readyFlag is set by onResume and cleared by onStop; while it is false,
 * onRelayChanged and updateBatteryInfo do nothing. On a connected relay event the drone's current
 * settings are fetched once per connection, tracked by initialized, which a disconnect clears.
 * updateBatteryInfo takes one battery telemetry message and spreads it over the cell bars,
 * percentage, capacity, cycle count, temperature and over-discharge count.
 */
package app.x8d.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8BatteryLayout;
import com.briritor.app.x8d.widget.X8BatteryView;
import com.briritor.app.x8d.widget.X8TabHost;
import com.briritor.app.x8d.widget.X8ValueSeakBarView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;
import com.briritor.widget.X8ToastUtil;

import app.ack.AckVersion;
import app.ack.AutoFcBattery;
import app.ack.LowPowerOptAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control.DeviceState;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.ui.CheckBoxDialog;
import app.ui.panel.BasePanel;
import app.ui.panel.BoolCallback;

/**
 * 低电量设置项UI
 */
public class LowPowerBatteryHolder extends BasePanel implements View.OnClickListener {
    /**
     * Stays null until the first onResume inflates the stub. onStop and onRelayChanged also use it
     * as the sign that the views have been bound.
     */
    private View batteryItemView;
    private ViewStub batteryStub;

    /**
     * One bar per battery cell. refreshCoreVisibility shows or hides the fourth bar according to
     * the battery model.
     */
    private X8BatteryLayout batteryCore1;
    private X8BatteryLayout batteryCore2;
    private X8BatteryLayout batteryCore3;
    private X8BatteryLayout batteryCore4;
    private TextView remainElectricText;
    private TextView remainCapacityText;
    private ImageButton capacityNotUpdateButton;
    private TextView recycleTimesText;
    private TextView temperatureText;
    private TextView overReleaseTimesText;
    private X8ValueSeakBarView lowPowerWarningBar;
    private X8ValueSeakBarView lowPowerSeriousBar;
    private X8TabHost lowPowerOperationTabs;
    private X8TabHost seriousOperationTabs;
    private SwitchButton returnSwitch;
    private SwitchButton landingSwitch;
    private Button restParamsButton;
    private ImageView helpIcon;

    private Context context;
    /**
     * Created on first use by showUpdateCapacityDialog and reused after that.
     */
    CheckBoxDialog capacityDialog;
    private DoubleButtonDialog resetDialog;
    private CommandSender presenter;
    /**
     * True once the controls are enabled and the settings have been fetched for the current
     * connection. A disconnect clears it so that the next connection fetches again.
     */
    private boolean initialized = false;

    /**
     * Resolved once in the constructor so that the update methods don't look up resources on every
     * telemetry message.
     */
    private int colorLowTemperature = 0;
    private int colorNormal = 0;
    private int colorAbnormal = 0;
    private int colorSerious = 0;

    public LowPowerBatteryHolder(View rootView) {
        super(rootView);
        batteryStub = rootView.findViewById(R.id.stub_battery_item);
        colorLowTemperature = rootView.getContext().getResources().getColor(R.color.x8_battery_state_low_temperature_blue);
        colorNormal = rootView.getContext().getResources().getColor(R.color.x8_battery_state_normal);
        colorAbnormal = rootView.getContext().getResources().getColor(R.color.x8_battery_state_abnormal);
        colorSerious = rootView.getContext().getResources().getColor(R.color.x8_battery_state_serious);
    }

    /**
     * The tip appears only once, because showUpdateCapacityDialog stores this flag as true, and
     * from then on this returns false.
     */
    private boolean needsCapacityTip() {
        return !SPStoreManager.getInstance().getBoolean("sp_update_cap_tip");
    }

    /**
     * Fetches asynchronously. On success it copies the drone's warning and serious levels into the
     * bars and the selected actions into the tabs. It also disables each bar's confirm button,
     * since the value shown now matches the drone. It does nothing when no presenter has been set,
     * and it leaves the controls as they were on failure.
     */
    private void bindBatteryStatus() {
        if (presenter == null) {
            return;
        }
        presenter.fetchLowPowerOpt(new ResultCallback<LowPowerOptAck>() {
            @Override
            public void onResult(CmdResult result, LowPowerOptAck data) {
                if(result.isSuccess()) {
                    lowPowerWarningBar.setProgress((float) data.getLowPowerValue());
                    lowPowerWarningBar.setImbConfirmEnable(false);
                    lowPowerSeriousBar.setProgress((float) data.getSeriousLowPowerValue());
                    lowPowerSeriousBar.setImbConfirmEnable(false);
                    lowPowerOperationTabs.setSelect(data.getLowPowerAction());
                    seriousOperationTabs.setSelect(data.getSeriousLowPowerAction());
                }
            }
        });
    }

    @Override
    public void initViews() {
        // do nothing
    }

    @Override
    public void bindView(View view) {
        // do nothing
    }

    @Override
    public void onStop() {
        // Cleared before the null check, so callbacks that arrive after a stop are ignored even if
        // the section was never inflated.
        readyFlag = false;
        if (batteryItemView == null) {
            return;
        }
        batteryItemView.setVisibility(View.GONE);
    }

    @Override
    public void onRelayChanged(boolean connected) {
        // Both guards are needed: readyFlag shows the panel is resumed, and the null check shows
        // the views have been looked up.
        if(!readyFlag) {
            return;
        }
        if(batteryItemView != null) {
            if(!connected) {
                // When disconnected, each reading shows the placeholder string and the controls
                // are locked until the next connected event.
                remainElectricText.setText(rootView.getContext().getString(R.string.x8_default_na));
                remainCapacityText.setText(rootView.getContext().getString(R.string.x8_default_na));
                recycleTimesText.setText(rootView.getContext().getString(R.string.x8_default_na));
                temperatureText.setText(rootView.getContext().getString(R.string.x8_default_na));
                overReleaseTimesText.setText(rootView.getContext().getString(R.string.x8_default_na));
                setControlsEnabled(false);
                initialized = false;
            } else {
                // The fetch runs once per connection, not on every connected relay event.
                if(!initialized) {
                    setControlsEnabled(true);
                    bindBatteryStatus();
                    initialized = true;
                }
                // Recomputed on every connected event: the reset button is enabled and fully
                // opaque, or disabled and dimmed to 40%, according to the aircraft state. Cell
                // visibility is refreshed here as well as on resume.
                boolean possible = DroneHub.getInstance().getAircraft().isResetEnabled();
                restParamsButton.setEnabled(possible);
                restParamsButton.setAlpha(possible ? 1f: 0.4f);
                refreshCoreVisibility();
            }
        }
    }

    @Override
    public void onResume() {
        readyFlag = true;
        if (batteryItemView == null) {
            // inflate returns the stub's layout, and it is then narrowed to the inner item layout,
            // which is the view that onStop and onResume hide and show.
            batteryItemView = batteryStub.inflate();
            batteryItemView = batteryItemView.findViewById(R.id.x8_rl_main_battery_item);
            context = rootView.getContext();

            // These lookups go through rootView rather than the inflated view, so the IDs must be
            // unique within the whole root.
            batteryCore1 = rootView.findViewById(R.id.layout_battery_core1);
            batteryCore2 = rootView.findViewById(R.id.layout_battery_core2);
            batteryCore3 = rootView.findViewById(R.id.layout_battery_core3);
            batteryCore4 = rootView.findViewById(R.id.layout_battery_core4);
            remainElectricText = rootView.findViewById(R.id.tv_remain_electric);
            remainCapacityText = rootView.findViewById(R.id.tv_remain_capacity);
            capacityNotUpdateButton = rootView.findViewById(R.id.btn_capacity_not_update);
            recycleTimesText = rootView.findViewById(R.id.tv_recycle_times);
            temperatureText = rootView.findViewById(R.id.tv_temperature);
            overReleaseTimesText = rootView.findViewById(R.id.tv_over_release_times);
            lowPowerWarningBar = rootView.findViewById(R.id.vsb_low_power_warning);
            lowPowerSeriousBar = rootView.findViewById(R.id.vsb_low_power_serious_warning);
            lowPowerOperationTabs = rootView.findViewById(R.id.th_low_power_operation);
            seriousOperationTabs = rootView.findViewById(R.id.th_low_power_operation_serious);
            returnSwitch = rootView.findViewById(R.id.swb_low_power_return);
            landingSwitch = rootView.findViewById(R.id.swb_low_power_landing);
            restParamsButton = rootView.findViewById(R.id.x8_battery_btn_rest_params);
            restParamsButton.setOnClickListener(this);
            helpIcon = rootView.findViewById(R.id.iv_low_power_help);
            helpIcon.setOnClickListener(this);
            // isClose true means the user switched it off. The new state is written to DeviceState
            // first and then reflected back on the switch.
            returnSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
                @Override
                public void onSwitch(View view, boolean isClose) {
                    if (isClose) {
                        DeviceState.getInstance().setReturnEnabled(false);
                        returnSwitch.onSwitch(false);
                    } else {
                        DeviceState.getInstance().setReturnEnabled(true);
                        returnSwitch.onSwitch(true);
                    }
                }
            });

            landingSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
                @Override
                public void onSwitch(View view, boolean isClose) {
                    if (isClose) {
                        DeviceState.getInstance().setLandingEnabled(false);
                        landingSwitch.onSwitch(false);
                    } else {
                        DeviceState.getInstance().setLandingEnabled(true);
                        landingSwitch.onSwitch(true);
                    }
                }
            });
            capacityNotUpdateButton.setOnClickListener(this);
            // Moving either bar makes the other refresh its state, so the pair stays in step while
            // the user drags.
            lowPowerWarningBar.setListener(new BoolCallback() {
                @Override
                public void onChanged(boolean isAdd) {
                    lowPowerSeriousBar.refreshState();
                }
            });
            lowPowerWarningBar.setConfirmListener(new X8ValueSeakBarView.ConfirmListener() {
                @Override
                public void onConfirm(float value) {
                    // The warning level must be strictly above the serious level. For example,
                    // warning 25 with serious 25 shows the toast and sends nothing, while 26 is
                    // sent as type 0.
                    if (value <= lowPowerSeriousBar.getCurrentValue()) {
                        X8ToastUtil.showToast(context,
                                context.getString(R.string.x8_battery_setting_must_less_than_serious),
                                Toast.LENGTH_LONG);
                    } else {
                        sendBatteryParams(0, false);
                    }
                }
            });

            lowPowerSeriousBar.setConfirmListener(new X8ValueSeakBarView.ConfirmListener() {
                @Override
                public void onConfirm(float value) {
                    // The mirror rule: the serious level must be strictly below the warning level,
                    // or only the toast is shown.
                    if (value >= lowPowerWarningBar.getCurrentValue()) {
                        X8ToastUtil.showToast(context,
                                context.getString(R.string.x8_battery_setting_must_large_than_low),
                                Toast.LENGTH_LONG);
                    } else {
                        sendBatteryParams(1, false);
                    }
                }
            });
            lowPowerSeriousBar.setListener(new BoolCallback() {
                @Override
                public void onChanged(boolean isAdd) {
                    lowPowerWarningBar.refreshState();
                }
            });
            // A tab change is sent immediately, with no confirm step, as type 2 or 3.
            lowPowerOperationTabs.setOnSelectListener(new X8TabHost.OnSelectListener() {
                @Override
                public void onSelect(int index, String text, int lastIndex) {
                    sendBatteryParams(2, false);
                }
            });

            seriousOperationTabs.setOnSelectListener(new X8TabHost.OnSelectListener() {
                @Override
                public void onSelect(int index, String text, int lastIndex) {
                    sendBatteryParams(3, false);
                }
            });
        }
        // Runs on every resume, not only the first. The switches are re-read from DeviceState and
        // the cell visibility is re-checked.
        batteryItemView.setVisibility(View.VISIBLE);
        returnSwitch.setSwitchState(DeviceState.getInstance().isReturnEnabled());
        landingSwitch.setSwitchState(DeviceState.getInstance().isLandingEnabled());
        refreshCoreVisibility();
    }

    /**
     * 更新电芯信息
     *
     * @param battery
     */
    public void updateBatteryInfo(AutoFcBattery battery) {
        // Telemetry that arrives before the first resume or after a stop is dropped here, before
        // any view is touched.
        if(!readyFlag) {
            return;
        }
        double core1Voltage = battery.getCell1Voltage();
        double core2Voltage = battery.getCell2Voltage();
        double core3Voltage = battery.getCell3Voltage();
        double core4Voltage = battery.getCell4Voltage();

        // The uvc value is what updateOverReleaseTimes receives as the over-discharge count.
        int uvc = battery.getUvc();
        // Finds the highest cell voltage, starting from 0, and each bar is drawn against it. For
        // example, 3.80, 3.85, 3.70 and 0 give a maximum of 3.85. If every cell reads 0 or less,
        // the maximum stays 0.
        double maxVoltage = 0;
        if (core1Voltage > maxVoltage) {
            maxVoltage = core1Voltage;
        }
        if (core2Voltage > maxVoltage) {
            maxVoltage = core2Voltage;
        }
        if (core3Voltage > maxVoltage) {
            maxVoltage = core3Voltage;
        }
        if (core4Voltage > maxVoltage) {
            maxVoltage = core4Voltage;
        }
        batteryCore1.updateVoltage(core1Voltage, maxVoltage);
        batteryCore2.updateVoltage(core2Voltage, maxVoltage);
        batteryCore3.updateVoltage(core3Voltage, maxVoltage);
        batteryCore4.updateVoltage(core4Voltage, maxVoltage);

        int currentCapacity = battery.getCurrentCapacity();
        int totalCapacity = battery.getTotalCapacity();
        int percentage = battery.getRemainPercentage();
        updateRemainPercent(percentage);
        updateCapacityText(currentCapacity, totalCapacity, battery.getRcNotUpdateCnt());
        updateRecycleTimes(percentage, battery.getCc());
        updateTemperature(battery.getTemperature());
        updateOverReleaseTimes(uvc);
    }

    private void updateCapacityText(int currentCapacity, int totalCapacity, int rcNotUpdateCnt) {
        // For example, 1200 and 4500 give "1200/4500" followed by the unit string.
        String caption = currentCapacity + "/" + totalCapacity + context.getString(R.string.x8_unit_mah);
        remainCapacityText.setText(caption);
    }

    private void updateRecycleTimes(int remainPercent, int cc) {
        // The capacity button appears when the count is above 20. For example, 21 shows it and 20
        // hides it. The one-time tip dialog opens on the first count above 20, as long as the
        // stored flag is unset.
        recycleTimesText.setText(String.valueOf(cc));
        if (cc > 20) {
            if (needsCapacityTip()) {
                showUpdateCapacityDialog();
            }
            capacityNotUpdateButton.setVisibility(View.VISIBLE);
        } else {
            capacityNotUpdateButton.setVisibility(View.GONE);
        }
    }

    /**
     * The colour is chosen from the warning bar's current value. For example, with warning 30: 25%
     * is low, 8% is serious, and 30% is normal. If the warning value is 10 or less, the low band
     * is empty.
     */
    private void updateRemainPercent(int percent) {
        remainElectricText.setText(percent + "%");
        int warningValue = (int) lowPowerWarningBar.getCurrentValue();
        lowPowerSeriousBar.getCurrentValue();
        if (10 <= percent && percent < warningValue) {
            remainElectricText.setTextColor(X8BatteryView.colorLow);
        } else if (percent < 10) {
            remainElectricText.setTextColor(X8BatteryView.colorSerious);
        } else {
            remainElectricText.setTextColor(X8BatteryView.colorNormal);
        }
    }

    private void updateTemperature(float temperature) {
        String label = "";
        // The bands are (-10, 10) for low, [10, 75] for normal, and (75, 90] for high, which uses
        // the serious colour. Outside these bands the label is empty and the colour is left as the
        // previous call set it. For example, 80 is high.
        if (-10 < temperature && temperature < 10) {
            label = context.getString(R.string.x8_battery_setting_low_temperature);
            temperatureText.setTextColor(colorLowTemperature);
        } else if (10 <= temperature && temperature <= 75) {
            label = context.getString(R.string.x8_battery_setting_normal_temperature);
            temperatureText.setTextColor(colorNormal);
        } else if (75 < temperature && temperature <= 90) {
            label = context.getString(R.string.x8_battery_setting_high_temperature);
            temperatureText.setTextColor(colorSerious);
        }

        // The float is turned to text with string concatenation, so 25f appears as "25.0",
        // followed by the band label.
        label = String.format(context.getString(R.string.x8_battery_setting_temperature_format), temperature + "", label);
        temperatureText.setText(label);
    }

    /**
     * 更新电池过放次数
     *
     * @param overReleaseCount
     */
    public void updateOverReleaseTimes(int overReleaseCount) {
        // A count of 5 or more uses the serious colour. A count of 0 shows the "never" string, and
        // 1 to 4 show the number in the normal colour.
        if (overReleaseCount >= 5) {
            overReleaseTimesText.setText(overReleaseCount + "");
            overReleaseTimesText.setTextColor(colorSerious);
        } else {
            String times = overReleaseCount + "";
            if (overReleaseCount == 0) {
                times = context.getString(R.string.x8_battery_setting_never_release);
            }
            overReleaseTimesText.setText(times);
            overReleaseTimesText.setTextColor(colorNormal);
        }
    }

    public void setPresenter(CommandSender presenter) {
        this.presenter = presenter;
    }
    /**
     * 发送电池低电量参数
     * @param type 0:低电量电量  1:严重低电量电量
     */
    public void sendBatteryParams(final int type, final boolean isRest) {
        // All four values are read now, before the asynchronous call, and all of them are sent
        // whatever the type. The type only decides the UI follow-up on success. Type 0 disables
        // the warning confirm button, stores the warning percent on the aircraft and, when isRest
        // is set, shows the success toast. Type 1 disables the serious confirm button. Types 2 and
        // 3 have no follow-up. A failure is reported only for type 0 with isRest. The presenter
        // must be set before this is called.
        final int warningPercent = (int) lowPowerWarningBar.getCurrentValue();
        final int seriousPercent = (int) lowPowerSeriousBar.getCurrentValue();
        final int warningAction = lowPowerOperationTabs.getSelectIndex();
        final int seriousAction = seriousOperationTabs.getSelectIndex();
        presenter.setLowPowerOpt(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if(result.isSuccess()) {
                    switch (type) {
                        case 0:
                            lowPowerWarningBar.setImbConfirmEnable(false);
                            DroneHub.getInstance().getAircraft().setLowPowerWarningValue(warningPercent);
                            if (isRest) {
                                X8ToastUtil.showToast(context,context.getString(R.string.x8_rc_reset_params_successd),Toast.LENGTH_LONG);
                            }
                            break;
                        case 1:
                            lowPowerSeriousBar.setImbConfirmEnable(false);
                            break;
                    }
                } else if (type == 0) {
                    if (isRest) {
                        X8ToastUtil.showToast(context,context.getString(R.string.x8_battery_reset_params_hint_failed),Toast.LENGTH_LONG);
                    }
                }
            }
        }, warningPercent, seriousPercent, warningAction, seriousAction);
    }

    private void showHelpDialog() {
        // Opens a fresh dialog on every tap, with no confirm callback.
        String tittle = getText(R.string.x8_album_warn_tip);
        String content = getText(R.string.x8m_low_power_tips);
        CheckBoxDialog dialog = new CheckBoxDialog(context,tittle, content,null);
        dialog.show();

    }

    /**
     * The dialog is built once and reused, and its confirm does nothing.
     */
    private void showUpdateCapacityDialog() {
        if(null == capacityDialog) {
            capacityDialog = new CheckBoxDialog(context,
                    getText(R.string.x8_battery_setting_update_capacity_tittle),
                    getText(R.string.x8_battery_setting_update_capacity_content),
                    new CheckBoxDialog.ConfirmCallback() {
                        @Override
                        public void onSure() {

                        }
                    });
        }
        // The flag is stored before the dialog is shown, so the tip counts as seen even if the
        // user dismisses it. The capacity button still opens the dialog at any time.
        SPStoreManager.getInstance().saveBoolean("sp_update_cap_tip", true);
        capacityDialog.show();
    }

    @Override
    public void onClick(View v) {
        // A single listener serves the three clickable views and tells them apart by ID.
        int id = v.getId();
        if (id == R.id.btn_capacity_not_update) {
            showUpdateCapacityDialog();
        } else if (id == R.id.x8_battery_btn_rest_params) {
            showResetParamsDialog();
        } else if (id == R.id.iv_low_power_help) {
            showHelpDialog();
        }
    }

    /**
     * Disabled controls are dimmed to 40% opacity. The reset button is handled separately, in
     * onRelayChanged.
     */
    public void setControlsEnabled(boolean enabled) {
        lowPowerWarningBar.setEnabled(enabled);
        lowPowerWarningBar.setViewEnable(enabled);
        lowPowerSeriousBar.setEnabled(enabled);
        lowPowerSeriousBar.setViewEnable(enabled);
        lowPowerOperationTabs.setEnabled(enabled);
        seriousOperationTabs.setEnabled(enabled);
        lowPowerOperationTabs.setAlpha(enabled ? 1 : 0.4f);
        seriousOperationTabs.setAlpha(enabled ? 1f : 0.4f);
        returnSwitch.setEnabled(enabled);
        landingSwitch.setEnabled(enabled);
        returnSwitch.setAlpha(enabled ? 1 : 0.4f);
        landingSwitch.setAlpha(enabled ? 1 : 0.4f);
    }

    public void showResetParamsDialog() {
        // Built once and reused. The right button restores the defaults and the left button only
        // closes.
        if (null == resetDialog) {
            resetDialog = new DoubleButtonDialog(rootView.getContext(), rootView.getContext().getString(R.string.x8_battery_reset_params),
                    rootView.getContext().getString(R.string.x8_battery_reset_params_hint),
                    rootView.getContext().getString(R.string.x8_general_rest), new DoubleButtonDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    restoreDefaults();
                }
            });
        }
        resetDialog.show();
    }

    private void restoreDefaults() {
        // The warning bar is set to 30 and then sent as type 0 with isRest set, so the result is
        // shown as a toast. The serious bar and the tabs are not reset, but their current values
        // go out in the same command. Each switch is turned on, and DeviceState updated, only if
        // it was off.
        lowPowerWarningBar.setProgress(30);
        sendBatteryParams(0, true);
        if (!returnSwitch.getToggleOn()) {
            returnSwitch.setSwitchState(true);
            DeviceState.getInstance().setReturnEnabled(true);
        }
        if (!landingSwitch.getToggleOn()) {
            landingSwitch.setSwitchState(true);
            DeviceState.getInstance().setLandingEnabled(true);
        }
    }

    private void refreshCoreVisibility() {
        // Does nothing until a battery version has been cached. Models 9 and 10 show the fourth
        // cell bar, models 11 and 3 hide it, and any other model leaves it as it was.
        AckVersion versionMsg = DroneHub.getInstance().getStateCache().getBatteryVersion();
        if (versionMsg == null) {
            return;
        }
        int productId = versionMsg.getModel();
        switch (productId) {
            case 9:
            case 10:
            {
                batteryCore4.setVisibility(View.VISIBLE);
                break;
            }
            case 11:
            case 3:
            {
                batteryCore4.setVisibility(View.GONE);
                break;
            }
        }
    }
}
