package toolpanel;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.ui.activity.update.X8UpdateDetailActivity;
import com.briritor.x8sdk.entity.ConectState;

import app.ack.AutoFcBattery;
import app.ack.AutoFcHeart;
import app.control2.CameraSender;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.map3.PlaybackPanel;
import app.midaro.ui.MapVideoController;
import app.state.CheckItemType;
import app.ui.panel.BasePanel;
import app.ui.panel.FcModel;
import app.ui.panel.GimbalActionListener;
import app.ui.panel.IndexCallback;
import app.ui.panel.MediaCallback;
import app.ui.panel.MessageCallback;
import app.ui.panel.PanelCallback;
import app.ui.panel.SettingsController;
import app.ui.panel.SizeCallback;
import app.ui.panel.StepCallback;
import app.ui.panel.ToggleCallback;
import app.ui.panel.TripleCallback;
import app.ui.panel.ZoomCallback;
import app.x8d.panel.AvoidanceSettingsPanel;
import app.x8d.panel.CloudCalibrationHolder;
import app.x8d.panel.CompassCalibrationPanel;
import app.x8d.panel.DroneStatePanel;
import app.x8d.panel.ExposureSettingPanel;
import app.x8d.panel.FcSettingItemsPanel;
import app.x8d.panel.FirmwareUpgradeHolder;
import app.x8d.panel.FiveKeyHolder;
import app.x8d.panel.GimbalSensorPanel;
import app.x8d.panel.GimbalSettingPanel;
import app.x8d.panel.HorizontalTrimPanel;
import app.x8d.panel.ImuCheckPanel;
import app.x8d.panel.LiveStreamPanel;
import app.x8d.panel.RcMatchCodeHolder;
import app.x8d.panel.RockerModePanel;
import app.x8d.panel.SensitivityPanel;
import app.youtube.GoogleSignInHelper;

/**
 * The flight screen's settings and checks panel. It shows the six settings tabs
 * (FcSettingItemsPanel) or the drone self-check page, and opens the pages those lead to: compass,
 * IMU and gimbal calibration, horizontal trim, gimbal advanced settings and three-axis tuning,
 * sensitivity, exposure (EXP), avoidance, rocker mode, match code, key definitions and live
 * streaming. A page's way back returns to the tabs. Each page lives in its own layer of the panel.
 */
public class ToolPanel implements StepCallback, ZoomCallback, GimbalActionListener {

    private static final CheckItemType[] ITEM_ORDER = {CheckItemType.FC_ITEM, CheckItemType.RC_ITEM,
            CheckItemType.GIMBAL_ITEM, CheckItemType.CHANNEL_ITEM, CheckItemType.BATTERY_ITEM,
            CheckItemType.GENERAL_ITEM};

    private final X8sMainActivity activity;
    private final GoogleSignInHelper signInHelper;
    private final View panelView;
    private final ViewGroup pages;
    private final View itemsLayer;
    private final View droneStateLayer;
    private final FcSettingItemsPanel itemsPanel;
    private final DroneStatePanel droneStatePanel;
    private View pageLayer;
    /** The open page that follows the drone's connection (its onRelayChanged), or null. */
    private BasePanel connectedPage;

    private CheckItemType currentItem = CheckItemType.FC_ITEM;
    private boolean showing;
    private boolean collapsed;
    private boolean bound;
    private boolean droneConnected;

    private CommandSender commandSender;
    private Object aiCommandSender;
    private ControlSender controlSender;
    private CameraSender cameraSender;
    private FcModel fcModel;
    private PanelCallback panelCallback;
    private SettingsController settingsController;
    private MapVideoController mapVideoController;
    private IndexCallback rockerCallback;
    private LiveStreamPanel livePanel;

    /** Every page's way back: close the page and show the tabs again. */
    private final MediaCallback backToItems = new MediaCallback() {
        @Override
        public void onPlay() {
            showItems();
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onRelease() {
            showItems();
        }
    };

    private final TripleCallback pageNavigator = new TripleCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
            showItems();
        }
    };

    public ToolPanel(View mainView, X8sMainActivity activity, GoogleSignInHelper signInHelper) {
        this.activity = activity;
        this.signInHelper = signInHelper;
        ViewGroup container = mainView.findViewById(R.id.x8d_tool_panel_container);
        panelView = LayoutInflater.from(mainView.getContext()).inflate(R.layout.x8d_tool_panel, container, false);
        container.addView(panelView);
        pages = panelView.findViewById(R.id.x8d_tool_panel_pages);
        panelView.findViewById(R.id.x8d_tool_panel_close).setOnClickListener(v -> hide());
        itemsLayer = newLayer();
        itemsPanel = new FcSettingItemsPanel(itemsLayer);
        droneStateLayer = newLayer();
        droneStatePanel = new DroneStatePanel(droneStateLayer);
        droneStatePanel.setActionCallback(() -> showItem(CheckItemType.FC_ITEM));
        panelView.setVisibility(View.GONE);
    }

    private FrameLayout newLayer() {
        FrameLayout layer = new FrameLayout(pages.getContext());
        layer.setVisibility(View.GONE);
        pages.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layer;
    }

    public void setCommandSender(CommandSender commandSender) {
        this.commandSender = commandSender;
        bindPages();
    }

    public void setAiCommandSender(Object aiCommandSender) {
        this.aiCommandSender = aiCommandSender;
    }

    public void setControlSender(ControlSender controlSender) {
        this.controlSender = controlSender;
        bindPages();
    }

    public void setCameraSender(CameraSender cameraSender) {
        this.cameraSender = cameraSender;
        bindPages();
    }

    public void setFcModel(FcModel fcModel) {
        this.fcModel = fcModel;
        bindPages();
    }

    public void setPanelCallback(PanelCallback panelCallback) {
        this.panelCallback = panelCallback;
    }

    public void setSettingsController(SettingsController settingsController) {
        this.settingsController = settingsController;
        bindPages();
    }

    public void setMapVideoController(MapVideoController mapVideoController) {
        this.mapVideoController = mapVideoController;
        bindPages();
    }

    /** The tabs' pages get their senders and callbacks once all of them are known. */
    private void bindPages() {
        if (bound || commandSender == null || controlSender == null || cameraSender == null
                || fcModel == null || settingsController == null || mapVideoController == null) {
            return;
        }
        bound = true;
        itemsPanel.bindPanels(mapVideoController, controlSender, commandSender, null, cameraSender,
                this, this, settingsController, this, fcModel);
    }

    // ---- showing ----

    public void showItem(CheckItemType type) {
        showing = true;
        collapsed = false;
        panelView.setVisibility(View.VISIBLE);
        if (type == CheckItemType.DRONE_STATE) {
            showLayer(droneStateLayer);
            droneStatePanel.onResume();
            droneStatePanel.onRelayChanged(droneConnected);
            return;
        }
        currentItem = type;
        showItems();
    }

    private void showItems() {
        showLayer(itemsLayer);
        if (bound) {
            itemsPanel.selectItem(currentItem);
        }
    }

    private void showLayer(View layer) {
        itemsLayer.setVisibility(layer == itemsLayer ? View.VISIBLE : View.GONE);
        droneStateLayer.setVisibility(layer == droneStateLayer ? View.VISIBLE : View.GONE);
        if (pageLayer != null && pageLayer != layer) {
            // The page that goes stops following the drone (the pairing page's progress reads stop).
            if (connectedPage != null) {
                connectedPage.onRelayChanged(false);
            }
            pages.removeView(pageLayer);
            pageLayer = null;
            connectedPage = null;
        }
    }

    /** A page takes a fresh layer over the tabs (whose tab, picked there, the way back shows); the previous page's layer goes. */
    private View openPage() {
        if (pageLayer != null) {
            pages.removeView(pageLayer);
        }
        currentItem = itemsPanel.getCurrentItem();
        connectedPage = null;
        pageLayer = newLayer();
        itemsLayer.setVisibility(View.GONE);
        droneStateLayer.setVisibility(View.GONE);
        pageLayer.setVisibility(View.VISIBLE);
        return pageLayer;
    }

    /** The remote controller's next/previous keys walk the tabs. */
    public void nextItem() {
        stepItem(1);
    }

    public void previousItem() {
        stepItem(ITEM_ORDER.length - 1);
    }

    private void stepItem(int step) {
        if (bound && itemsLayer.getVisibility() == View.VISIBLE) {
            currentItem = itemsPanel.getCurrentItem();
        }
        int index = 0;
        for (int i = 0; i < ITEM_ORDER.length; i++) {
            if (ITEM_ORDER[i] == currentItem) {
                index = i;
            }
        }
        showItem(ITEM_ORDER[(index + step) % ITEM_ORDER.length]);
    }

    public void hide() {
        showing = false;
        panelView.setVisibility(View.GONE);
        // The open page is not shown again (the next show drops it): it goes now and stops following the drone.
        showLayer(itemsLayer);
        if (bound) {
            itemsPanel.onStop();
        }
        // Closing brings the flight screen's bars back (the screen's restore callback).
        if (panelCallback != null) {
            panelCallback.onBack();
        }
    }

    public boolean isShowing() {
        return showing && !collapsed;
    }

    /** Collapsed: out of the way (a live stream started, the back key), no longer over the screen, which gets its bars back; still open, setCollapsed(false) shows it again. */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        panelView.setVisibility(showing && !collapsed ? View.VISIBLE : View.GONE);
        if (showing && collapsed && panelCallback != null) {
            panelCallback.onBack();
        }
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void expandFc() {
        showItem(CheckItemType.FC_ITEM);
    }

    public void refreshGimbal() {
        if (bound) {
            itemsPanel.selectItem(CheckItemType.GIMBAL_ITEM);
        }
    }

    // ---- drone state ----

    public void updateHeart(AutoFcHeart heart) {
        itemsPanel.setFcInfo(heart);
    }

    public void updateBattery(AutoFcBattery battery) {
        itemsPanel.setBatteryInfo(battery);
    }

    public void setConnectState(ConectState state) {
        droneConnected = state.isConnectDrone();
        itemsPanel.onConnectStateChanged(state);
        itemsPanel.onRelayChanged(state.isConnectRelay());
        droneStatePanel.onConnectStateChanged(state);
        droneStatePanel.onRelayChanged(droneConnected);
        if (connectedPage != null) {
            connectedPage.onRelayChanged(droneConnected);
        }
    }

    // ---- pages opened from the tabs ----

    /** FC page: compass calibration. */
    @Override
    public void onSkip() {
        CompassCalibrationPanel page = new CompassCalibrationPanel(openPage());
        page.setCalibrationManager(commandSender);
        page.setCalibrationCallback(backToItems);
        page.onResume();
    }

    /** FC page: rocker EXP curves. */
    @Override
    public void onNext() {
        ExposureSettingPanel page = new ExposureSettingPanel(openPage());
        page.setPresenter(commandSender);
        page.setListener(backToItems);
        page.onResume();
        // The curves are read and their controls enabled once the drone is connected.
        page.onRelayChanged(droneConnected);
        connectedPage = page;
    }

    /** FC page: sensitivity. */
    @Override
    public void onPrevious() {
        SensitivityPanel page = new SensitivityPanel(openPage());
        page.setFlightController(commandSender);
        page.setBackListener(backToItems);
        page.onResume();
    }

    @Override
    public void onFinish() {
        showItems();
    }

    @Override
    public void onAvoidanceClick() {
        AvoidanceSettingsPanel page = new AvoidanceSettingsPanel(openPage());
        page.setListener(this::showItems);
        page.onResume();
        page.onRelayChanged(droneConnected);
        connectedPage = page;
    }

    @Override
    public void onGimbalCalibration() {
        CloudCalibrationHolder page = new CloudCalibrationHolder(openPage());
        page.setCalibrationController(commandSender);
        page.setCalibrationCallback(backToItems);
        page.open();
        connectedPage = page;
    }

    @Override
    public void onHorizontalTrim() {
        HorizontalTrimPanel page = new HorizontalTrimPanel(openPage(), activity);
        // As the X8P host does: each change of the trim view is sent; the view takes input while
        // the drone is connected.
        page.setTrimListener(value -> page.sendCurrentTrim());
        page.open();
        page.onRelayChanged(droneConnected);
        connectedPage = page;
    }

    @Override
    public void onAdvancedSetting() {
        GimbalSettingPanel page = new GimbalSettingPanel(openPage());
        page.setGimbalPresenter(cameraSender);
        page.setBackListener(pageNavigator);
        page.setTuningListener(this);
        page.onResume();
    }

    @Override
    public void onThreeAxisTuning() {
        View layer = openPage();
        LayoutInflater.from(layer.getContext()).inflate(R.layout.x8d_main_gimbal_sensor_page, (ViewGroup) layer, true);
        GimbalSensorPanel page = new GimbalSensorPanel(layer);
        page.setDroneState(commandSender);
        page.setGimbalDataSource(cameraSender);
        page.setPanelListener(pageNavigator);
        page.onResume();
    }

    /** RC page: a key's function list (key type, stored function index). */
    @Override
    public void onSizeChanged(int keyType, int functionIndex) {
        FiveKeyHolder page = new FiveKeyHolder(openPage());
        page.setListener(new SizeCallback() {
            @Override
            public void onSizeChanged(int key, int function) {
                itemsPanel.setRcSignal(key, function);
            }

            @Override
            public void onStart() {
                showItems();
            }
        });
        page.setKey(keyType, functionIndex);
        page.onResume();
    }

    /** RC page: pairing (match code). */
    @Override
    public void onStart() {
        RcMatchCodeHolder page = new RcMatchCodeHolder(openPage());
        page.setPresenter(commandSender);
        page.setCallback(backToItems);
        page.open();
        // The pairing progress is polled while the drone is connected.
        page.onRelayChanged(droneConnected);
        connectedPage = page;
    }

    /** RC page: stick calibration runs on the remote controller itself; the tabs come back. */
    @Override
    public void onStop() {
        currentItem = itemsPanel.getCurrentItem();
        showItems();
    }

    /** RC page: rocker (stick) mode. */
    @Override
    public void setListener(IndexCallback indexCallback) {
        rockerCallback = indexCallback;
        RockerModePanel page = new RockerModePanel(openPage(), rockerCallback);
        page.setController(commandSender);
        page.setListener(backToItems);
        page.onResume();
    }

    // ---- pages opened from the general page ----

    public void openImuCheck() {
        View layer = openPage();
        LayoutInflater.from(layer.getContext()).inflate(R.layout.x8d_main_imu_check_page, (ViewGroup) layer, true);
        ImuCheckPanel page = new ImuCheckPanel(layer);
        page.setDataSource(commandSender);
        page.setNavigator(pageNavigator);
        page.onResume();
    }

    public void openLiveSettings() {
        showing = true;
        collapsed = false;
        panelView.setVisibility(View.VISIBLE);
        livePanel = new LiveStreamPanel(activity, openPage(), signInHelper);
        // A push URL starts the stream on the flight screen; the page's back key returns to the tabs.
        livePanel.setLiveController(new MessageCallback() {
            @Override
            public void onMessage(String url) {
                if (panelCallback != null) {
                    panelCallback.onTitle(url);
                }
            }

            @Override
            public void onClear() {
                showItems();
            }
        });
        livePanel.open();
    }

    /** The Google account was chosen: the live page asks for its YouTube stream URL. */
    public void onAccountSelected() {
        if (livePanel != null) {
            livePanel.requestYoutubeUrl();
        }
    }

    /** General page, firmware: the version list; its upgrade button opens the updater. */
    public void openAboutPage() {
        FirmwareUpgradeHolder page = new FirmwareUpgradeHolder(openPage());
        page.setListener(new ToggleCallback() {
            @Override
            public void onUpgrade() {
                activity.startActivity(new Intent(activity, X8UpdateDetailActivity.class));
            }

            @Override
            public void onBack() {
                showItems();
            }
        });
        page.onResume();
    }

    /** General page, RC frequency: the channel tab sets the band. */
    public void openLivePage() {
        showItem(CheckItemType.CHANNEL_ITEM);
    }

    /** General page, modify: the IMU check. */
    public void openAccountPage() {
        openImuCheck();
    }

    /**
     * General page, flight log: the list of the recorded flights (the one flight-log list the
     * program has, app.map3); leaving it goes back to the tabs.
     */
    public void openRcPage() {
        PlaybackPanel page = new PlaybackPanel(openPage(), null);
        page.setListener(new app.callbacks.TripleCallback() {
            @Override
            public void onFirstAction() {
            }

            @Override
            public void onSecondAction() {
            }

            @Override
            public void onThirdAction() {
                showItems();
            }
        });
    }

    public void release() {
        if (bound) {
            itemsPanel.onStop();
        }
    }

    /** The drone's settings state: the tabs' controls follow it while the drone is connected. */
    public void setSwitchState(boolean enabled) {
        itemsPanel.onRelayChanged(enabled && droneConnected);
    }

    /** The settings' calibration entry: the FC tab's compass calibration, as the X8P screen opens it. */
    public void openCalibrationPage() {
        showItem(CheckItemType.FC_ITEM);
        onSkip();
    }
}
