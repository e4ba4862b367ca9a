/*
 * bindView inflates the panel into the flight screen's settings container and keeps it hidden.
 * Inside the pages group it stacks full-size FrameLayouts: one for the tabs, one for the drone
 * state page, and at most one page layer, created fresh each time a page opens. showLayer and
 * openPage decide which layer is visible, and going back to the tabs or the drone state removes
 * the page layer together with its controller. The tab holder gets its senders only after all
 * seven manager setters have delivered non-null values; until then, selecting a tab is skipped.
 */
package settings;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.ui.activity.update.DroneUpdatingActivity;
import com.briritor.app.x8p.ui.activity.update.RcUpdatingActivity;

import ai.mode.listener.MapVideoController;
import app.ack.AutoFcBattery;
import app.callbacks.ActionCallback;
import app.callbacks.BaseViewController;
import app.callbacks.FcStatusHelper;
import app.callbacks.GeneralActions;
import app.callbacks.IndexCallback;
import app.callbacks.ModeCallback;
import app.callbacks.QuadActionCallback;
import app.callbacks.QuadCallback;
import app.callbacks.RecordCallback;
import app.callbacks.SeekCallback;
import app.callbacks.SizeCallback;
import app.callbacks.TextActionCallback;
import app.callbacks.TripleCallback;
import app.control2.CameraSender;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.control2.PhotoController;
import app.map3.PlaybackPanel;
import app.state.CheckItemType;
import app.x8.ui.AvoidanceSettingsPanel;
import app.x8.ui.CompassCalibrationHolder;
import app.x8.ui.DroneInfoViewHolder;
import app.x8.ui.ExpSettingPanel;
import app.x8.ui.FirmwareUpgradeHolder;
import app.x8.ui.FiveKeyViewHolder;
import app.x8.ui.FrequencyPointPanel;
import app.x8.ui.GimbalAdvancedHolder;
import app.x8.ui.GimbalCalibrationHolder;
import app.x8.ui.GimbalSensorViewHolder;
import app.x8.ui.HorizontalTrimHolder;
import app.x8.ui.ImuCheckPanel;
import app.x8.ui.LiveSourcePanel;
import app.x8.ui.RcMatchCodeViewHolder;
import app.x8.ui.RockerModeViewHolder;
import app.x8.ui.SensitivitySettingPanel;
import app.x8.ui.SettingItemsHolder;
import app.youtube.GoogleSignInHelper;

/**
 * The x8p flight screen's settings panel. It shows the six settings tabs (SettingItemsHolder) or
 * the drone state page (DroneInfoViewHolder) and opens the pages the tabs lead to: compass
 * calibration, rocker EXP and sensitivity, avoidance, gimbal calibration, horizontal trim, gimbal
 * advanced settings and three-axis sensor data, rocker mode, match code, key definitions, and from
 * the general tab firmware upgrade, frequency point, IMU check and live streaming. Each page takes
 * a fresh layer over the tabs; its way back returns to the tabs.
 */
public class RcController extends BaseViewController implements ModeCallback, SeekCallback, QuadCallback {

    /** Order the remote controller's next/previous keys walk. */
    private static final CheckItemType[] ITEM_ORDER = {CheckItemType.FC_ITEM, CheckItemType.RC_ITEM,
            CheckItemType.GIMBAL_ITEM, CheckItemType.CHANNEL_ITEM, CheckItemType.BATTERY_ITEM,
            CheckItemType.GENERAL_ITEM};

    /**
     * Used to start the update activities and handed to the horizontal trim and live source pages.
     */
    private X8sMainActivity activity;
    private GoogleSignInHelper signInHelper;

    // Set in bindView, which the super constructor calls: no field initializers here.
    private ViewGroup pages;
    private View itemsLayer;
    private View droneStateLayer;
    private SettingItemsHolder itemsHolder;
    private DroneInfoViewHolder droneInfoHolder;
    /**
     * Layer of the open page. It is null while the tabs or the drone state page are shown.
     */
    private View pageLayer;
    /**
     * The open page's controller, which receives connection changes; it is cleared when the page
     * layer goes.
     */
    private BaseViewController currentPage;
    /**
     * Set only while the live source page is open, so onAccountChosen and showLivePage can reach
     * it.
     */
    private LiveSourcePanel livePanel;

    /**
     * Tab to select when the tabs come back. openPage and stepItem update it from the holder's own
     * selection.
     */
    private CheckItemType currentItem;
    /**
     * Set once in bindPages and never cleared.
     */
    private boolean bound;
    /**
     * Last connection state, given to every page that opens.
     */
    private boolean droneConnected;

    private RecordCallback recordCallback;
    private GeneralActions menuListener;
    private MapVideoController mainPanel;
    private CommandSender missionManager;
    private PhotoController alarmManager;
    private ControlSender flightDataManager;
    private CameraSender cameraSender;
    private FcStatusHelper fcStatusHelper;

    /** Every page's way back: the page goes and the tabs come back. */
    private final QuadActionCallback backToItems = new QuadActionCallback() {
        @Override
        public void onFirst() {
            showItems();
        }

        // The second and third actions leave the page open.
        @Override
        public void onSecond() {
        }

        @Override
        public void onThird() {
        }

        @Override
        public void onFourth() {
            showItems();
        }
    };

    /**
     * Back callback whose third action alone returns to the tabs.
     */
    private final TripleCallback pageBack = new TripleCallback() {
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
    };

    public RcController(View rootView, X8sMainActivity activity, GoogleSignInHelper signInHelper) {
        super(rootView);
        this.activity = activity;
        this.signInHelper = signInHelper;
        // Assigned after super(), which has already run bindView, so the tabs first open on the FC
        // tab.
        currentItem = CheckItemType.FC_ITEM;
    }

    @Override
    public void bindView(View view) {
        ViewGroup container = view.findViewById(R.id.rl_x8_setting_show_view);
        // Inflated without attaching and then added by hand, so the container gets the panel's own
        // root.
        panelView = LayoutInflater.from(view.getContext()).inflate(R.layout.x8p_settings_panel, container, false);
        container.addView(panelView);
        pages = panelView.findViewById(R.id.x8p_settings_pages);
        // Both fixed layers are added here, so every page layer comes later in the pages group's
        // child order.
        itemsLayer = newLayer();
        itemsHolder = new SettingItemsHolder(itemsLayer);
        droneStateLayer = newLayer();
        droneInfoHolder = new DroneInfoViewHolder(droneStateLayer);
        // Stays hidden until showItem or openPage makes it visible.
        panelView.setVisibility(View.GONE);
    }

    @Override
    public void initViews() {
        droneInfoHolder.setListener(new ActionCallback() {
            @Override
            public void onAction() {
                // The drone state page's only action leads to the FC tab.
                showItem(CheckItemType.FC_ITEM);
            }
        });
    }

    private FrameLayout newLayer() {
        FrameLayout layer = new FrameLayout(pages.getContext());
        // Each new layer starts hidden; the caller chooses which one to show.
        layer.setVisibility(View.GONE);
        pages.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layer;
    }

    // ---- what the flight screen hands over ----

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    public void setMenuListener(GeneralActions menuListener) {
        this.menuListener = menuListener;
        // Every setter retries the binding, so the flight screen can hand the managers over in any
        // order.
        bindPages();
    }

    public void setMainPanel(MapVideoController mainPanel) {
        this.mainPanel = mainPanel;
        bindPages();
    }

    public void setMissionManager(CommandSender missionManager) {
        this.missionManager = missionManager;
        bindPages();
    }

    public void setAlarmManager(PhotoController alarmManager) {
        this.alarmManager = alarmManager;
        bindPages();
    }

    public void setFlightDataManager(ControlSender flightDataManager) {
        this.flightDataManager = flightDataManager;
        bindPages();
    }

    public void setCameraSender(CameraSender cameraSender) {
        this.cameraSender = cameraSender;
        bindPages();
    }

    public void setFcStatusHelper(FcStatusHelper fcStatusHelper) {
        this.fcStatusHelper = fcStatusHelper;
        bindPages();
    }

    /** The tabs' pages get their senders and callbacks once all of them are known. */
    private void bindPages() {
        // Binding happens once. A later setter call only replaces the field: pages opened
        // afterwards use the new value, but the tab holder keeps the first ones.
        if (bound || menuListener == null || mainPanel == null || missionManager == null || alarmManager == null
                || flightDataManager == null || cameraSender == null || fcStatusHelper == null) {
            return;
        }
        bound = true;
        // this is passed three times, once for each of the three callback interfaces the class
        // implements, so the tabs' buttons open pages in this class.
        itemsHolder.bindDeviceState(mainPanel, flightDataManager, missionManager, alarmManager, cameraSender,
                this, this, menuListener, this, fcStatusHelper);
    }

    public void setDroneConnected(boolean connected) {
        droneConnected = connected;
        itemsHolder.onConnectionChanged(connected);
        // The tabs and the drone state page always get the change; a page gets it only while one
        // is open.
        droneInfoHolder.onConnectionChanged(connected);
        if (currentPage != null) {
            currentPage.onConnectionChanged(connected);
        }
    }

    public void setRelayConnected(boolean connected) {
        itemsHolder.setRcChecked(connected);
    }

    public void onBatteryState(AutoFcBattery battery) {
        itemsHolder.setDeviceStatus(battery);
    }

    /** The drone's settings state: the pages' controls follow it. */
    public void onSettingsState(boolean enabled) {
        // The tabs are enabled only when the settings allow it and the drone is connected. For
        // example, enabled=true while disconnected still passes false. droneConnected itself is
        // not changed here.
        itemsHolder.onConnectionChanged(enabled && droneConnected);
    }

    // ---- showing ----

    public void showItem(CheckItemType type) {
        // visible is the inherited flag that isShowing reads.
        visible = true;
        panelView.setVisibility(View.VISIBLE);
        // DRONE_STATE leaves currentItem alone, so returning to the tabs later shows the last tab
        // again.
        if (type == CheckItemType.DRONE_STATE) {
            showLayer(droneStateLayer);
            droneInfoHolder.onShow();
            droneInfoHolder.onConnectionChanged(droneConnected);
            return;
        }
        currentItem = type;
        showItems();
    }

    private void showItems() {
        showLayer(itemsLayer);
        // Before binding, the tabs still appear but no tab is selected.
        if (bound) {
            itemsHolder.selectItem(currentItem);
        }
    }

    private void showLayer(View layer) {
        itemsLayer.setVisibility(layer == itemsLayer ? View.VISIBLE : View.GONE);
        droneStateLayer.setVisibility(layer == droneStateLayer ? View.VISIBLE : View.GONE);
        // Switching to the tabs or the drone state removes any page layer and clears its
        // references. After that isSubPageOpen is false and connection changes no longer reach the
        // page.
        if (pageLayer != null && pageLayer != layer) {
            pages.removeView(pageLayer);
            pageLayer = null;
            currentPage = null;
            livePanel = null;
        }
    }

    /** A page takes a fresh layer over the tabs (whose tab, picked there, the way back shows); the previous page's layer goes. */
    private ViewGroup openPage() {
        // Remembers the tab picked on the tabs, so the page's way back selects it again.
        currentItem = itemsHolder.getSelectedItem();
        visible = true;
        panelView.setVisibility(View.VISIBLE);
        // Only one page layer exists at a time; the previous page's layer is removed before a new
        // one is added. currentPage is left for the caller to set.
        if (pageLayer != null) {
            pages.removeView(pageLayer);
        }
        FrameLayout layer = newLayer();
        pageLayer = layer;
        itemsLayer.setVisibility(View.GONE);
        droneStateLayer.setVisibility(View.GONE);
        layer.setVisibility(View.VISIBLE);
        return layer;
    }

    private ViewGroup openPage(int layoutId) {
        ViewGroup layer = openPage();
        // Inflated with attach=true for pages whose holder looks for its views inside the layer it
        // is given.
        LayoutInflater.from(layer.getContext()).inflate(layoutId, layer, true);
        return layer;
    }

    /**
     * restore: the flight screen brings its bars back (through the record callback's photo-taken
     * notice); without it the caller arranges the screen itself.
     */
    public void closePanel(boolean restore) {
        // Closing always returns to the tabs and drops any open page, so the next showItem doesn't
        // reopen a page.
        showLayer(itemsLayer);
        visible = false;
        panelView.setVisibility(View.GONE);
        itemsHolder.onHide();
        if (restore && recordCallback != null) {
            recordCallback.onPhotoTaken();
        }
    }

    public boolean isShowing() {
        return visible;
    }

    /** A page over the tabs is open (it has its own way back). */
    public boolean isSubPageOpen() {
        // True only between openPage and the next showLayer or closePanel.
        return pageLayer != null;
    }

    public void openNextItem() {
        stepItem(1);
    }

    public void openPreviousItem() {
        // Stepping by length−1 modulo the length walks backwards. From FC_ITEM at index 0, (0+5)%6
        // = 5 gives GENERAL_ITEM; going forward from there, (5+1)%6 = 0 gives FC_ITEM again.
        stepItem(ITEM_ORDER.length - 1);
    }

    private void stepItem(int step) {
        // The holder's selection is read only while the tabs are visible and bound. From the drone
        // state page the step starts from the tab last shown.
        if (bound && itemsLayer.getVisibility() == View.VISIBLE) {
            currentItem = itemsHolder.getSelectedItem();
        }
        // If currentItem matches no entry, the step counts from FC_ITEM.
        int index = 0;
        for (int i = 0; i < ITEM_ORDER.length; i++) {
            if (ITEM_ORDER[i] == currentItem) {
                index = i;
            }
        }
        showItem(ITEM_ORDER[(index + step) % ITEM_ORDER.length]);
    }

    public void expandGimbalItem() {
        // Opens the gimbal advanced settings page.
        onOne();
    }

    public void openCalibration() {
        openCompassCalibration();
    }

    // ---- FC tab (ModeCallback) ----

    @Override
    public void openCompassCalibration() {
        // The compass calibration's navigator behaves like backToItems: its first and fourth
        // actions return to the tabs.
        CompassCalibrationHolder page = new CompassCalibrationHolder(openPage());
        page.setCalibrationService(missionManager);
        page.setCalibrationNavigator(new QuadActionCallback() {
            @Override
            public void onFirst() {
                showItems();
            }

            @Override
            public void onSecond() {
            }

            @Override
            public void onThird() {
            }

            @Override
            public void onFourth() {
                showItems();
            }
        });
        showPage(page);
    }

    @Override
    public void openRockerExpSetting() {
        ExpSettingPanel page = new ExpSettingPanel(openPage());
        page.setController(missionManager);
        page.setCloseListener(backToItems);
        showPage(page);
    }

    @Override
    public void openRockerSensitivitySetting() {
        SensitivitySettingPanel page = new SensitivitySettingPanel(openPage());
        page.setController(missionManager);
        page.setCloseListener(backToItems);
        showPage(page);
    }

    @Override
    public void openAvoidanceSetting() {
        AvoidanceSettingsPanel page = new AvoidanceSettingsPanel(openPage());
        // The avoidance page's only listener goes straight back to the tabs.
        page.setListener(this::showItems);
        showPage(page);
    }

    // ---- gimbal tab (QuadCallback) ----

    /** Gimbal advanced settings. */
    @Override
    public void onOne() {
        GimbalAdvancedHolder page = new GimbalAdvancedHolder(openPage());
        page.setController(cameraSender);
        page.setBackListener(pageBack);
        // This controller is handed over as the page's tuning listener as well.
        page.setTuningListener(this);
        showPage(page);
    }

    /** Gimbal calibration. */
    @Override
    public void onTwo() {
        GimbalCalibrationHolder page = new GimbalCalibrationHolder(openPage());
        page.setController(missionManager);
        page.setCallback(backToItems);
        // Unlike showPage, this sets currentPage, calls onShow and passes the connection state
        // directly.
        currentPage = page;
        page.onShow();
        page.onConnectionChanged(droneConnected);
    }

    /** Three-axis sensor data, opened from the advanced settings. */
    @Override
    public void onThree() {
        GimbalSensorViewHolder page = new GimbalSensorViewHolder(openPage(R.layout.x8p_gimbal_sensor_page));
        page.setStatePresenter(missionManager);
        page.setGimbalDataPresenter(cameraSender);
        page.setControlHandler(pageBack);
        showPage(page);
    }

    /** Horizontal trim: each change of the trim view is sent. */
    @Override
    public void onFour() {
        // The one-element array gives the listener lambda a final reference to the holder, so each
        // trim change calls that holder's own sendTrimValue.
        final HorizontalTrimHolder[] holder = new HorizontalTrimHolder[1];
        holder[0] = new HorizontalTrimHolder(openPage(), activity);
        holder[0].setTrimListener(value -> holder[0].sendTrimValue());
        currentPage = holder[0];
        holder[0].onShow();
        holder[0].onConnectionChanged(droneConnected);
    }

    // ---- RC tab (SeekCallback) ----

    /** Rocker mode; the chosen mode goes back to the RC tab through indexCallback. */
    @Override
    public void setIndexListener(IndexCallback indexCallback) {
        // The page gets the RC tab's indexCallback, so the chosen mode goes straight back to the
        // tab.
        RockerModeViewHolder page = new RockerModeViewHolder(openPage(), indexCallback);
        page.setRockerPresenter(missionManager);
        page.setRockerListener(backToItems);
        showPage(page);
    }

    /** Match code (pairing). */
    @Override
    public void onSeekStart() {
        RcMatchCodeViewHolder page = new RcMatchCodeViewHolder(openPage());
        page.setPresenter(missionManager);
        page.setListener(backToItems);
        // Set up directly, like the gimbal calibration page: onShow, then the current connection
        // state.
        currentPage = page;
        page.onShow();
        page.onConnectionChanged(droneConnected);
    }

    /** Stick calibration runs on the remote controller itself; the RC tab closes the panel. */
    @Override
    public void onSeekStop() {
        // Passes true, so the flight screen brings its bars back while calibration runs on the
        // controller.
        closePanel(true);
    }

    /** A key's function list: key type and its stored function index. */
    @Override
    public void onSeek(int keyType, int functionIndex) {
        FiveKeyViewHolder page = new FiveKeyViewHolder(openPage());
        page.setListener(new SizeCallback() {
            @Override
            public void onLayout() {
                showItems();
            }

            @Override
            public void onSizeChanged(int key, int function) {
                // Each function picked for a key is passed on to the RC tab as it changes.
                itemsHolder.setRcLevels(key, function);
            }
        });
        page.setKeyIndex(keyType, functionIndex);
        showPage(page);
    }

    // ---- pages of the general tab, opened through the flight screen's menu listener ----

    /** Firmware upgrade. */
    public void showPlatformPage() {
        FirmwareUpgradeHolder page = new FirmwareUpgradeHolder(openPage());
        page.setCallback(new app.callbacks.DualBooleanCallback() {
            @Override
            public void onStateChanged(boolean rcUpdate, boolean fcUpdate) {
                // RC takes precedence: if both flags are true, only the RC updating screen starts;
                // if neither is, nothing starts.
                if (rcUpdate) {
                    activity.startActivity(new Intent(activity, RcUpdatingActivity.class));
                } else if (fcUpdate) {
                    activity.startActivity(new Intent(activity, DroneUpdatingActivity.class));
                }
            }

            @Override
            public void onStart() {
                // onStart returns to the tabs.
                showItems();
            }
        });
        showPage(page);
    }

    /** Frequency point. */
    public void showStreamPage() {
        FrequencyPointPanel page = new FrequencyPointPanel(openPage());
        // Unlike the other pages, this one gets no onShow; currentPage is set so it keeps
        // receiving connection changes.
        page.setBackListener(this::showItems);
        currentPage = page;
        page.onConnectionChanged(droneConnected);
    }

    /** IMU check. */
    public void showAccountPage() {
        ImuCheckPanel page = new ImuCheckPanel(openPage(R.layout.x8p_imu_check_page));
        page.setDataSource(missionManager);
        page.setPanelCallback(pageBack);
        showPage(page);
    }

    /** Flight log: the list of the recorded flights; leaving it goes back to the general tab. */
    public void showQualityPage() {
        PlaybackPanel page = new PlaybackPanel(openPage(), null);
        page.setListener(pageBack);
        // Only registered as the current page; it gets no connection state when it opens.
        currentPage = page;
    }

    /** Live source page; while a stream runs its source buttons stay off. */
    public void showLivePage(boolean living) {
        // showLiveSettings sets livePanel first, so it is not null on the next line.
        showLiveSettings();
        livePanel.setButtonsEnabled(!living);
    }

    public void showLiveSettings() {
        LiveSourcePanel page = new LiveSourcePanel(activity, openPage(), signInHelper);
        page.setPushListener(new TextActionCallback() {
            @Override
            public void onText(String url) {
                if (recordCallback != null) {
                    // The push URL reaches the flight screen through the record callback's
                    // onFileSaved.
                    recordCallback.onFileSaved(url);
                }
            }

            @Override
            public void onAction() {
                // Goes through showItem, which also reselects the general tab and keeps the panel
                // visible.
                showItem(CheckItemType.GENERAL_ITEM);
            }
        });
        currentPage = page;
        livePanel = page;
    }

    /** The Google account was chosen: the YouTube stream URL is requested. */
    public void onAccountChosen() {
        // Does nothing unless the live source page is open, since livePanel is cleared when its
        // layer goes.
        if (livePanel != null) {
            livePanel.requestYoutubeUrl();
        }
    }

    private void showPage(BaseViewController page) {
        // Registers the page for connection changes and then hands it the current drone state, so
        // it starts from what this controller knows.
        currentPage = page;
        page.onDestroy();
        page.onConnectionChanged(droneConnected);
    }
}
