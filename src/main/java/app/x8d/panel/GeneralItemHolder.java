/*
 * Drives the general settings page: map choice, map rectify, units, several switches, parameter
 * reset, and entries that open other settings screens. bindView only stores the ViewStub. The
 * first onResume inflates it, loads stored preferences and DeviceState into the controls, and
 * calls initViews to attach listeners. Most taps are forwarded to the SettingsController when one
 * is set, and switch changes are written to SPStoreManager and DeviceState. readyFlag is set in
 * onResume and cleared in onStop, and it gates relay updates of the reset button.
 */
package app.x8d.panel;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.FindDroneActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8TabHost;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;

import app.control.DeviceState;
import app.control.PrefKeys;
import app.control2.CameraSender;
import app.control2.CommandSender;
import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.map.MapType;
import app.ui.panel.BasePanel;
import app.ui.panel.SettingsController;
import router.Router;

public class GeneralItemHolder extends BasePanel {
    private Context viewContext;
    private ViewStub stub;
    private View generalItemView;
    private X8TabHost mapTabs;
    private SwitchButton rectifySwitch;
    private SwitchButton googleMapSwitch;
    private X8TabHost unityTabs;
    private SwitchButton logSwitch;
    private PercentRelativeLayout updateLayout;
    private LinearLayout modifyLayout;
    private LinearLayout liveLayout;
    private LinearLayout flightLogLayout;
    private LinearLayout frequencyLayout;
    private LinearLayout debugLayout;
    private Button resetButton;
    private ProgressBar resetProgress;

    private DoubleButtonDialog mapHintDialog;

    private SettingsController controller;
    private CommandSender droneMode;
    private SwitchButton inspectSwitch;
    /**
     * Created in initViews from cloudModel and droneMode as they are at that moment. setCloudModel
     * and setDroneMode must therefore be called before the first onResume.
     */
    private ResetParamsController calibrationHelper;
    private CameraSender cloudModel;
    private ViewGroup findDroneLayout;

    GeneralItemHolder(View view) {
        super(view);
    }

    /**
     * 所有配置项恢复默认
     */
    private void onResetClick(View v) {
        calibrationHelper.showResetConfirm();
    }

    /**
     * 遥控器频率
     */
    private void onFrequencyClick(View v) {
        if (controller != null) {
            controller.openFrequency();
        }
    }

    /**
     * 进入调试参数界面
     */
    private void onDebugParamsClick(View v) {
        if (controller != null) {
            controller.openDebugParams();
        }
    }

    private void onInspectSwitchChanged(View v, boolean isChecked) {
        // isChecked is treated as the state before the tap. isChecked true, for example, stores
        // false under x8d_fly_inspect_auto_on and turns the switch off, and onResume later reads
        // that key back as the switch state.
        boolean autoOn = !isChecked;
        SPStoreManager.getInstance().saveBoolean("x8d_fly_inspect_auto_on", autoOn);
        inspectSwitch.setSwitchState(!isChecked);
    }

    /**
     * 地图与轨迹校准
     */
    private void onRectifySwitchChanged(View v, boolean isChecked) {
        // The stored flag and the DeviceState map flag are set to the inverse of isChecked, and
        // the switch is set to match them. isChecked false, for example, stores true and turns the
        // switch on; onResume restores the switch from isMapFlag.
        if (isChecked) {
            DeviceState.getInstance().setMapFlag(false);
            SPStoreManager.getInstance().saveBoolean(PrefKeys.mapRectifyOptionKey, false);
        } else {
            SPStoreManager.getInstance().saveBoolean(PrefKeys.mapRectifyOptionKey, true);
            DeviceState.getInstance().setMapFlag(true);
        }
        rectifySwitch.setSwitchState(!isChecked);
    }

    /**
     * 谷歌地图设置
     */
    private void onGoogleMapSwitchChanged(View v, boolean isChecked) {
        // Here the stored mapOptionKey follows isChecked while the switch is set to the inverse.
        // isChecked true, for example, saves true and shows the switch off.
        if (isChecked) {
            SPStoreManager.getInstance().saveBoolean(PrefKeys.mapOptionKey, true);
            googleMapSwitch.setSwitchState(false);
        } else {
            SPStoreManager.getInstance().saveBoolean(PrefKeys.mapOptionKey, false);
            googleMapSwitch.setSwitchState(true);
        }
    }

    /**
     * Shows a progress bar in place of the reset button while ResetParamsController works. The
     * defaults on finish apply only with a controller set: options go back through resetOption
     * with PrefKeys.defaultCount, the map and unit tabs select index 0, and the units are
     * recomputed.
     */
    private ResetParamsController.ResetCallback calibrationListener = new ResetParamsController.ResetCallback() {

        @Override
        public void onFinish() {
            resetButton.setVisibility(View.VISIBLE);
            resetProgress.setVisibility(View.GONE);
            if (controller != null) {
                controller.resetOption(PrefKeys.defaultCount);
                mapTabs.setSelect(0);
            }
            if (controller != null) {
                controller.setUnityEnabled(true);
                unityTabs.setSelect(0);
                UnitFormatter.refreshUnits();
            }
        }

        @Override
        public void onStart() {
            resetButton.setVisibility(View.GONE);
            resetProgress.setVisibility(View.VISIBLE);
        }
    };


    private void enableMapTabs() {
        // Called on every onResume, so the map tabs, unit tabs and logSwitch are enabled and fully
        // opaque each time the page shows.
        mapTabs.setEnabled(true);
        unityTabs.setEnabled(true);
        logSwitch.setEnabled(true);
        mapTabs.setAlpha(1);
        unityTabs.setAlpha(1);
        logSwitch.setAlpha(1);
    }

    /**
     * 切换地图之前提示
     */
    private void showMapSwitchDialog(final boolean gaodeMap, final int tabIndex) {
        // The dialog is not cancelable, so the user must pick one of its buttons. Left reselects
        // tabIndex. Right stores the gaodeMap flag, passes it to the controller, and starts the
        // activity resolved by Router from the app.main route.
        mapHintDialog = new DoubleButtonDialog(viewContext,
                viewContext.getString(R.string.x8_switch_map_hint_title),
                viewContext.getString(R.string.x8_switch_map_hint_content),
                new DoubleButtonDialog.ButtonClickListener() {

                    @Override
                    public void onLeftClick() {
                        mapHintDialog.dismiss();
                        mapTabs.setSelect(tabIndex);
                    }

                    @Override
                    public void onRightClick() {
                        SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", gaodeMap);
                        if (controller != null) {
                            controller.setGaodeMap(gaodeMap);
                        }
                        Intent intent = (Intent) Router.navigate(viewContext, "activity://app.main");
                        viewContext.startActivity(intent);
                    }
                });
        mapHintDialog.setCancelable(false);
        mapHintDialog.show();
    }

    /**
     * 地图选择
     */
    private void onMapTabSelected(int position, String title, int index) {
        // Any position other than 0 is stored as gaodeMap true, which matches onResume selecting
        // tab 1 when the stored flag is true. Every selection opens the confirmation dialog,
        // including one equal to the stored value.
        boolean selected = position != 0;
        showMapSwitchDialog(selected, index);
    }

    /**
     * 单位选择
     */
    private void onUnityTabSelected(int position, String title, int index) {
        // Position 0 means the unit flag is true, which mirrors onResume selecting 1 when
        // isAutoEnabled is false. Nothing is written when the choice already matches DeviceState,
        // so reselecting the current tab does nothing.
        boolean unity = position == 0;
        if (unity != DeviceState.getInstance().isAutoEnabled()) {
            SPStoreManager.getInstance().saveBoolean(PrefKeys.unityOptionKey, unity);
            DeviceState.getInstance().setAutoEnabled(unity);
            UnitFormatter.refreshUnits();
            if (controller != null) {
                controller.setUnityEnabled(unity);
            }
        }
    }

    private void onFindDroneClick(View v) {
        FindDroneActivity.start(context);
    }

    /**
     * 固件更新
     */
    private void onUpdateClick(View v) {
        if (controller != null) {
            controller.openUpdate();
        }
    }

    /**
     * 进入修改界面
     */
    private void onModifyClick(View v) {
        if (controller != null) {
            controller.openModify();
        }
    }

    /**
     * 进入直播设置
     */
    private void onLiveClick(View v) {
        if (controller != null) {
            controller.openLive();
        }
    }

    /**
     * 进入飞行记录
     */
    private void onFlightLogClick(View v) {
        if (controller != null) {
            controller.openFlightLog();
        }
    }

    @Override
    public void initViews() {
        // Returns early until onResume has inflated the stub, because every field touched below is
        // bound there. onResume calls this once, right after binding.
        if (generalItemView == null) {
            return;
        }
        calibrationHelper = new ResetParamsController(viewContext, cloudModel, droneMode, calibrationListener);
        mapTabs.setOnSelectListener((value, key, index) -> onMapTabSelected(value, key, index));
        unityTabs.setOnSelectListener((value, key, index) -> onUnityTabSelected(value, key, index));
        updateLayout.setOnClickListener(v -> onUpdateClick(v));
        modifyLayout.setOnClickListener(v -> onModifyClick(v));
        liveLayout.setOnClickListener(v -> onLiveClick(v));
        flightLogLayout.setOnClickListener(v -> onFlightLogClick(v));
        resetButton.setOnClickListener(v -> onResetClick(v));
        frequencyLayout.setOnClickListener(v -> onFrequencyClick(v));
        debugLayout.setOnClickListener(v -> onDebugParamsClick(v));
        inspectSwitch.setOnSwitchListener((v, isChecked) -> onInspectSwitchChanged(v, isChecked));

        findDroneLayout.setOnClickListener(v -> onFindDroneClick(v));
    }

    public void setDroneMode(CommandSender droneMode) {
        this.droneMode = droneMode;
    }

    void setCloudModel(CameraSender model) {
        cloudModel = model;
    }

    void setController(SettingsController controller) {
        this.controller = controller;
    }

    @Override
    public void onStop() {
        // The views stay bound and are reused by the next onResume; only visibility and readyFlag
        // change.
        if (generalItemView == null) {
            return;
        }
        readyFlag = false;
        generalItemView.setVisibility(View.GONE);
    }

    @Override
    public void onRelayChanged(boolean isConnected) {
        if (!readyFlag) {
            return;
        }
        // The reset button is usable only when the relay is connected and the aircraft reports
        // isParamResetAllowed. Every other case disables it at 0.4 alpha.
        if (isConnected) {
            if (DroneHub.getInstance().getAircraft().isParamResetAllowed()) {
                resetButton.setEnabled(true);
                resetButton.setAlpha(1f);
            } else {
                resetButton.setEnabled(false);
                resetButton.setAlpha(0.4f);
            }
        } else {
            resetButton.setEnabled(false);
            resetButton.setAlpha(0.4f);
        }
    }

    @Override
    public void onResume() {
        // Only the first call inflates and binds the views. Later calls skip straight to showing
        // the page, so the controls keep their current state instead of reloading preferences.
        if (generalItemView == null) {
            View stubView = stub.inflate();
            generalItemView = stubView.findViewById(R.id.x8_rl_main_general_item);
            mapTabs = (X8TabHost) stubView.findViewById(R.id.switch_map);
            rectifySwitch = (SwitchButton) stubView.findViewById(R.id.swb_map_rectify_deviation);
            rectifySwitch.setOnSwitchListener((v, isChecked) -> onRectifySwitchChanged(v, isChecked));
            rectifySwitch.setSwitchState(DeviceState.getInstance().isMapFlag());
            googleMapSwitch = (SwitchButton) stubView.findViewById(R.id.swb_google_map);
            unityTabs = (X8TabHost) stubView.findViewById(R.id.th_unity);
            logSwitch = (SwitchButton) stubView.findViewById(R.id.swb_show_log);
            updateLayout = (PercentRelativeLayout) stubView.findViewById(R.id.rl_update);
            modifyLayout = (LinearLayout) stubView.findViewById(R.id.ll_modify);
            liveLayout = (LinearLayout) stubView.findViewById(R.id.ll_live);
            flightLogLayout = (LinearLayout) stubView.findViewById(R.id.x8_ll_flightlog);
            frequencyLayout = (LinearLayout) stubView.findViewById(R.id.ll_frequency_point);
            debugLayout = (LinearLayout) stubView.findViewById(R.id.ll_debug_params);
            // The stored map flag defaults to true, so with nothing stored the map tabs select
            // index 1.
            boolean isGaodeMap = SPStoreManager.getInstance().getBoolean("fimi.gaode.map",true);
            int mapIndex = isGaodeMap ? 1 : 0;
            mapTabs.setSelect(mapIndex);
            resetButton = (Button) stubView.findViewById(R.id.btn_rest_params);
            resetProgress = (ProgressBar) stubView.findViewById(R.id.pb_restsystem_loading);

            googleMapSwitch.onSwitch(DeviceState.getInstance().getDeviceInfo() == MapType.GoogleMap);
            googleMapSwitch.setEnabled(true);
            googleMapSwitch.setOnSwitchListener((v, isChecked) -> onGoogleMapSwitchChanged(v, isChecked));
            // Unit tab 0 stands for isAutoEnabled true and tab 1 for false.
            int unityPosition = !DeviceState.getInstance().isAutoEnabled() ? 1 : 0;
            unityTabs.setSelect(unityPosition);
            logSwitch.setSwitchState(DeviceState.getInstance().isLowPowerFlag());
            inspectSwitch = (SwitchButton) stubView.findViewById(R.id.inspect_switch_button);
            boolean animationOn = true;
            animationOn = SPStoreManager.getInstance().getBoolean("x8d_fly_inspect_auto_on", animationOn);
            inspectSwitch.setSwitchState(animationOn);
            findDroneLayout = (ViewGroup) stubView.findViewById(R.id.rl_find_drone);
            // With a column count of 5, the map tabs take their titles from rxd_general_map_switch
            // and the find-drone entry is hidden.
            if (AppContextHolder.columnCount == 5) {
                mapTabs.setTabHostArray(viewContext.getResources().getStringArray(R.array.rxd_general_map_switch));
                findDroneLayout.setVisibility(View.GONE);
            }
            initViews();
        }
        readyFlag = true;
        enableMapTabs();
        generalItemView.setVisibility(View.VISIBLE);
        // Factory mode only ever shows the debug entry; nothing in this class hides it again.
        if (AppConfig.isFactoryMode()) {
            debugLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void bindView(View rootView) {
        // Nothing is inflated here. Until onResume runs, initViews returns without wiring
        // anything.
        stub = (ViewStub) rootView.findViewById(R.id.stub_general_item);
        viewContext = rootView.getContext();
    }

}
