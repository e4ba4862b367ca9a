/*
 * Builds and drives a general settings page. On the first onDestroy call, the stub stored by
 * bindView is inflated and its views are looked up and seeded from SPStoreManager and DeviceState.
 * initViews then wires the tab, switch and click listeners. The controls write preferences and
 * DeviceState, and they forward navigation requests to the GeneralActions given through
 * setActions. A parameter reset runs through a StartupController, whose listener swaps the reset
 * button and spinner and then returns the map and unit tabs to tab 0. bindView must run before
 * onDestroy, and setSettings and setController must run before the first onDestroy for the
 * StartupController to receive them.
 */
package app.x8.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.FindDroneActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8p.widget.X8TabHost;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;

import app.callbacks.BaseViewController;
import app.callbacks.GeneralActions;
import app.control.DeviceState;
import app.control.PrefKeys;
import app.control2.CameraSender;
import app.control2.CommandSender;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.map.MapType;
import router.Router;

/**
 * Settings page whose views live in a ViewStub that is inflated on the first onDestroy. Until then
 * generalItem is null, and initViews and onHide return early.
 */
public class GeneralSettingsHolder extends BaseViewController {
    private LinearLayout liveLayout;
    private LinearLayout flightLogLayout;
    private X8TabHost mapTabs;
    private SwitchButton rectifySwitch;
    private X8TabHost unityTabs;
    private SwitchButton logSwitch;
    private SwitchButton inspectSwitch;
    private PercentRelativeLayout updateLayout;
    private LinearLayout modifyLayout;
    private LinearLayout frequencyLayout;
    private Button resetButton;
    private SwitchButton googleMapSwitch;
    private ProgressBar restLoading;
    private Context context;
    /**
     * Besides marking inflation, this is the view whose visibility onDestroy and onHide switch; it
     * is looked up by id inside the inflated layout.
     */
    private View generalItem;
    private ViewStub generalStub;
    private CameraSender settings;
    private CommandSender controller;
    private CustomDoubleDialog mapHintDialog;
    /**
     * Created in initViews; the reset button that calls showRestDialog on it gets its listener in
     * the same method, so it is set before any reset click.
     */
    private StartupController progressTracker;
    private GeneralActions actions;
    private ViewGroup findDroneLayout;
    /**
     * Passed to the StartupController in initViews. onStart swaps the reset button for the spinner
     * and onFinish swaps them back. Both rely on resetButton and restLoading, which onDestroy
     * assigns before initViews creates the controller.
     */
    private StartupController.StartupListener progressListener = new StartupController.StartupListener() {
        @Override
        public void onFinish() {
            resetButton.setVisibility(View.VISIBLE);
            restLoading.setVisibility(View.GONE);
            if (actions != null) {
                // A finished reset reports PrefKeys.defaultCount and puts the map tab back on tab
                // 0, the choice onMapTabSelected treats as storing false.
                actions.onParamsReset(PrefKeys.defaultCount);
                mapTabs.setSelect(0);
            }

            // Tab 0 of the unit tabs matches isAutoEnabled true, so the tab, the
            // onUnityChanged(true) call and the refreshed formatter agree. When actions is null
            // neither block runs, and both tabs keep their selection.
            if (actions != null) {
                actions.onUnityChanged(true);
                unityTabs.setSelect(0);
                UnitFormatter.refreshUnits();
            }
        }

        @Override
        public void onStart() {
            resetButton.setVisibility(View.GONE);
            restLoading.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Only hands the view to BaseViewController; no view is looked up until bindView and the first
     * onDestroy.
     */
    GeneralSettingsHolder(View view) {
        super(view);
    }

    private void onFrequencyPointClick(View view) {
        if (actions != null) {
            actions.openFrequencyPoint();
        }
    }

    /**
     * The stored flag and the switch both take the inverse of isOn, so they stay in agreement. onDestroy
     * reads this flag with a default of true.
     */
    private void onInspectSwitch(View v, boolean isOn) {
        SPStoreManager.getInstance().saveBoolean("fly_inspect_auto_on",!isOn);
        inspectSwitch.setSwitchState(!isOn);
    }

    private void onFindDroneClick(View view) {
        FindDroneActivity.start(context);
    }

    /**
     * isOn true stores false in both the map flag and the preference and turns the switch off; isOn
     * false does the opposite. The preference, DeviceState and the switch end up holding the same
     * value.
     */
    private void onRectifySwitch(View v, boolean isOn) {
        if (isOn) {
            DeviceState.getInstance().setMapFlag(false);
            SPStoreManager.getInstance().saveBoolean(PrefKeys.mapRectifyOptionKey, false);
        } else {
            SPStoreManager.getInstance().saveBoolean(PrefKeys.mapRectifyOptionKey, true);
            DeviceState.getInstance().setMapFlag(true);
        }
        rectifySwitch.setSwitchState(!isOn);
    }

    /**
     * Stores isOn under PrefKeys.mapOptionKey and sets the switch to the opposite of isOn, so for
     * isOn true the stored value is true and the switch shows off. onDestroy seeds this switch
     * from DeviceState's device info, not from this preference.
     */
    private void onGoogleMapSwitch(View v, boolean isOn) {
        if (isOn) {
            SPStoreManager.getInstance().saveBoolean(PrefKeys.mapOptionKey, true);
            googleMapSwitch.setSwitchState(false);
        } else {
            SPStoreManager.getInstance().saveBoolean(PrefKeys.mapOptionKey, false);
            googleMapSwitch.setSwitchState(true);
        }
    }

    /**
     * Called from onDestroy on every show, so the map tabs, unit tabs and log switch always come
     * back enabled at full opacity.
     */
    private void enableTabs() {
        mapTabs.setEnabled(true);
        unityTabs.setEnabled(true);
        logSwitch.setEnabled(true);
        mapTabs.setAlpha(1f);
        unityTabs.setAlpha(1f);
        logSwitch.setAlpha(1f);

    }

    /**
     * A new dialog is built on each map tab selection and marked non-cancelable, so the user must
     * pick one of the two buttons.
     */
    private void showMapSwitchHint(final boolean isMap,final int id) {
        mapHintDialog = new CustomDoubleDialog(context, context.getString(R.string.x8_switch_map_hint_title), context.getString(R.string.x8_switch_map_hint_content), new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {//取消
                mapHintDialog.dismiss();
                // Cancel reselects the tab id passed in by the tab callback.
                mapTabs.setSelect(id);
            }

            @Override
            public void onRightClick() {//确定
                // Confirm stores the choice under the same key onDestroy reads, then asks the
                // Router for the main activity and starts it, leaving this dialog open.
                SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", isMap);
                actions.onMapSwitch(true);
                Intent intent = (Intent) Router.navigate(context, "activity://app.main");
                context.startActivity(intent);
            }
        });
        mapHintDialog.setCancelable(false);
        mapHintDialog.show();
    }

    private void onMapTabSelected(int view, String text, int id) {
        // Tab 0 stores false and any other tab stores true. onDestroy maps a stored true back to tab
        // 1.
        boolean isMap = view != 0;
        showMapSwitchHint(isMap, id);
    }

    private void onUnityTabSelected(int type, String text, int id) {
        boolean isUnity = type == 0;
        // Acts only when the choice differs from the current setting, so reselecting the same tab
        // neither resaves nor notifies. Tab 0 means isAutoEnabled is true, which matches onDestroy.
        if (isUnity != DeviceState.getInstance().isAutoEnabled()) {
            SPStoreManager.getInstance().saveBoolean(PrefKeys.unityOptionKey, isUnity);
            DeviceState.getInstance().setAutoEnabled(isUnity);
            UnitFormatter.refreshUnits();
            if (actions != null) {
                actions.onUnityChanged(isUnity);
            }
        }
    }

    private void onUpdateClick(View view) {
        if (actions != null) {
            actions.openUpdate();
        }
    }

    private void onModifyClick(View view) {
        if (actions != null) {
            actions.openModify();
        }
    }

    private void onLiveClick(View view) {
        if (actions != null) {
            actions.openLive();
        }
    }

    private void onFlightLogClick(View view) {
        if (actions != null) {
            actions.openFlightLog();
        }
    }

    /**
     * The swap between the button and the spinner is driven afterwards by progressListener, not
     * here.
     */
    private void onRestParamsClick(View view) {
        progressTracker.showRestDialog();
    }

    /**
     * Runs only after the stub is inflated, since every listener target is looked up in onDestroy.
     * StartupController receives the settings and controller set at this point, and later setter
     * calls do not reach it.
     */
    @Override
    public void initViews() {
        if (generalItem == null) {
            return;
        }
        progressTracker = new StartupController(context, settings, controller, progressListener);

        // The rectify and Google map switches got their listeners in onDestroy, so this set covers
        // the remaining controls.
        mapTabs.setOnSelectListener((type, text, id) -> onMapTabSelected(type, text, id));
        unityTabs.setOnSelectListener((type, text, id) -> onUnityTabSelected(type, text, id));
        updateLayout.setOnClickListener(view -> onUpdateClick(view));
        modifyLayout.setOnClickListener(view -> onModifyClick(view));
        liveLayout.setOnClickListener(view -> onLiveClick(view));
        flightLogLayout.setOnClickListener(view -> onFlightLogClick(view));
        resetButton.setOnClickListener(view -> onRestParamsClick(view));
        frequencyLayout.setOnClickListener(view -> onFrequencyPointClick(view));
        inspectSwitch.setOnSwitchListener((view,isON)->onInspectSwitch(view,isON));
        findDroneLayout.setOnClickListener(view -> onFindDroneClick(view));
    }

    public void setController(CommandSender controller) {
        this.controller = controller;
    }

    void setSettings(CameraSender settings) {
        this.settings = settings;
    }

    void setActions(GeneralActions actions) {
        this.actions = actions;
    }

    @Override
    public void onHide() {
        if(generalItem==null) return;
        // Clearing visible makes onConnectionChanged ignore events while the page is hidden.
        visible=false;
        generalItem.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionChanged(boolean isEnabled) {
        if (!visible) {
            return;
        }
        // The reset button is enabled only when connected and when the aircraft from DroneHub
        // reports isResetAllowed; otherwise it is disabled and dimmed to 0.4 alpha. Events that
        // arrive while hidden are dropped, so after a reshow the button keeps its last state until
        // the next connection change.
        if (isEnabled&&DroneHub.getInstance().getAircraft().isResetAllowed()) {
            resetButton.setEnabled(true);
            resetButton.setAlpha(1f);
        } else {
            resetButton.setEnabled(false);
            resetButton.setAlpha(0.4f);
        }
    }

    @Override
    public void onDestroy() {
        if (generalItem == null) {
            // ViewStub.inflate can run only once per stub, and the generalItem null check keeps
            // this branch to the first call.
            View item = generalStub.inflate();
            generalItem = item.findViewById(R.id.x8_rl_main_general_item);
            mapTabs = item.findViewById(R.id.switch_map);
            rectifySwitch = item.findViewById(R.id.swb_map_rectify_deviation);
            rectifySwitch.setOnSwitchListener((view, isON) -> onRectifySwitch(view, isON));
            // Seeded from DeviceState's map flag, which onRectifySwitch keeps equal to the stored
            // preference.
            rectifySwitch.setSwitchState(DeviceState.getInstance().isMapFlag());

            googleMapSwitch = item.findViewById(R.id.swb_google_map);
            unityTabs = item.findViewById(R.id.th_unity);
            logSwitch = item.findViewById(R.id.swb_show_log);
            updateLayout = item.findViewById(R.id.rl_update);
            modifyLayout = item.findViewById(R.id.ll_modify);
            liveLayout = item.findViewById(R.id.ll_live);
            flightLogLayout = item.findViewById(R.id.x8_ll_flightlog);
            frequencyLayout = item.findViewById(R.id.ll_frequency_point);
            // With nothing stored, the default true selects tab 1.
            mapTabs.setSelect(SPStoreManager.getInstance().getBoolean("fimi.gaode.map",true) ? 1 : 0);
            resetButton = item.findViewById(R.id.btn_rest_params);
            restLoading = item.findViewById(R.id.pb_restsystem_loading);
            // The switch shows on only when DeviceState's device info equals MapType.GoogleMap.
            googleMapSwitch.onSwitch(DeviceState.getInstance().getDeviceInfo() == MapType.GoogleMap);
            googleMapSwitch.setEnabled(true);
            googleMapSwitch.setOnSwitchListener((view, isON) -> onGoogleMapSwitch(view, isON));
            unityTabs.setSelect(DeviceState.getInstance().isAutoEnabled() ? 0 : 1);
            logSwitch.setSwitchState(DeviceState.getInstance().isLowPowerFlag());
            inspectSwitch=item.findViewById(R.id.inspect_switch_button);
            inspectSwitch.setSwitchState(SPStoreManager.getInstance().getBoolean("fly_inspect_auto_on",true));
            findDroneLayout=item.findViewById(R.id.rl_find_drone);
            // When AppContextHolder.columnCount is 5, the map tabs take their labels from
            // R.array.rxd_general_map_switch and the find-drone row is hidden, though initViews
            // still attaches its click listener.
            if(AppContextHolder.columnCount==5){
                mapTabs.setTabs(context.getResources().getStringArray(R.array.rxd_general_map_switch));
                findDroneLayout.setVisibility(View.GONE);
            }
            // Called last, after every view including inspectSwitch and findDroneLayout has been
            // looked up, since initViews dereferences all of them.
            initViews();

        }
        // Runs on every call, first or not: visible lets onConnectionChanged act again, and
        // enableTabs restores the controls before the page is shown.
        visible = true;
        enableTabs();
        generalItem.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindView(View easyRoot) {
        // Must run before onDestroy, because the stub is inflated there and this context feeds the
        // dialogs, FindDroneActivity.start and the resource lookups.
        generalStub = (ViewStub) easyRoot.findViewById(R.id.stub_general_item);
        context = easyRoot.getContext();
    }
}
