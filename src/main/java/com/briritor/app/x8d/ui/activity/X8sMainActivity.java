/*
 * Runs the main flight screen. initViews builds the panel controllers over one root view,
 * initControllers hands them the command senders, and the activity registers itself and its inner
 * callback objects with DroneHub, SessionManager and the USB session so that telemetry, camera,
 * link and connection updates reach it. Each incoming update is passed on to the panels that
 * display it. Panel clicks and remote-controller keys come back through the callback fields to
 * show, hide or swap panels and to start AI flight modes. Fields such as displayMode,
 * panelsVisible, modeTwo, liveActive and resumed hold the screen state these paths share;
 * onConnectionState drives most aircraft and network requests, and onDestroy unregisters and
 * releases what creation and resume started.
 */
package com.briritor.app.x8d.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.briritor.app.x8d.R;
import com.briritor.app.x8d.controls.camera.CameraControls;
import com.briritor.app.x8d.controls.camera.VideoResolutionTable;
import com.briritor.app.x8d.ui.album.player.X8MediaActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.common.services.UsbHostService;
import com.briritor.common.widget.guide.core.GuideBuilder;
import com.briritor.common.widget.guide.core.GuideSession;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.network.DynamicNFZManager;
import com.briritor.network.InsuranceManager;
import com.briritor.network.entity.DynamicNFZEntity;
import com.briritor.network.entity.NetModel;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.ConectState;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.List;
import java.util.Map;

import app.youtube.GoogleSignInHelper;
import app.activation.ActivateDeviceDialog;
import ai.follow.AiFlightController;
import ai.follow.AccurateLandingPanel;
import app.midaro.settings.GalbeVanSettings;
import app.errors.ErrorMessages;
import app.ui.panel.CameraCallback;
import app.ui.panel.DroneState;
import app.ui.panel.FcModel;
import app.ui.panel.FlightEventListener;
import app.ui.panel.PanelCallback;
import callbacks.PanelEventCallback;
import app.ui.panel.PointCallback;
import app.ui.panel.QuadCallback;
import app.ui.panel.SettingsController;
import app.ui.panel.TextPairCallback;
import app.ui.panel.MainTopBarListener;
import app.ui.panel.ValueCallback;
import app.core2.SignalState;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.AckSender;
import app.control2.PhotoController;
import app.control2.AoaConnector;
import app.control2.CameraSender;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.control2.ExtendedSender;
import app.control2.SdkCommandSender;
import app.control2.SdkListenerHub;
import app.control2.SessionHandler;
import app.core.AppConfig;
import app.core.AppContextHolder;

import app.base.KeyValue;
import org.greenrobot.eventbus.EventBus;
import filebrowser.FileBrowser;
import cache.LocalFirmwareCache;
import app.connect.FourGConnectManager;
import app.guide2.GuideFactory;
import highlight.HighlightBuilder;
import highlight.HighlightShape;
import app.core2.ErrorState;
import app.core2.DroneHub;
import app.core2.GimbalState;
import app.ack.AutoRelayInfo;
import app.listener2.AttachListener;
import app.listener2.ConnectionListener;
import app.listener2.CountListener;
import app.listener2.ErrorInfoListener;
import app.listener2.FlagListener;
import app.listener2.IndexListener;
import app.listener2.ItemListener;
import app.listener2.LinkListener;
import app.listener2.MessageListener;
import app.listener2.ModeListener;
import app.listener2.NotifyListener;
import app.listener2.PayloadListener;
import app.listener2.ResultListener;
import app.listener2.SourceListener;
import app.listener2.StateListener;
import app.listener2.StatusListener;
import app.listener2.ToggleListener;
import app.listener2.UpdateListener;
import app.ui.LiveStopDialog;
import location.SimpleLocationListener;
import app.mapconfig.MapConfigurator;
import ui.camera.InterestMeteringPanel;
import modebar.ModeBar;
import app.state.CheckItemType;
import app.state.DisplayMode;

import firmware.callback.TransferState;
import app.nfz.send.DynamicNfzSender;
import app.ack.AckImuCalibration;
import app.ack.AckSnActivateState;
import app.ack.AckVcSetRectF;
import app.ack.AutoFcBattery;
import app.ack.AutoFcHeart;
import app.ack.AutoFcSignalState;
import app.ack.AutoRelayHeart;
import app.ack.AutoRelayLinkType;
import app.ack.BoolStateAck;
import app.ack.AckCameraCurrentParameters;
import app.ack.CameraStateAdvAck;
import app.ack.DeviceSnAck;
import app.ack.FlightStatus;
import app.ack.HomeLocation;
import app.ack.RadioStatus;
import app.ack.AutoFcRelayInfo;
import app.core2.SettingsState;
import app.ack.VcTrackObjsAck;
import app.ack.VcTrackingInfo;
import app.midaro.ui.MidaRoPanel;
import app.midaro.ui.AiTrackController;
import app.midaro.ui.AttitudePanel;
import app.midaro.ui.BatteryWarningController;
import app.midaro.ui.BottomBarPanel;
import app.midaro.ui.CameraParamAdjuster;
import app.midaro.ui.FirmwareUpdateChecker;
import app.midaro.ui.LeftToolsController;
import app.midaro.ui.MainTopBarPresenter;
import app.midaro.ui.MapOptionsPanel;
import app.midaro.ui.MapVideoController;
import app.midaro.ui.AvoidanceRadarController;
import app.midaro.ui.SonarDistanceViewHolder;
import app.midaro.ui.TakeoffLandingPanel;
import app.midaro.ui.TimeoutSource;
import app.control.DeviceState;
import remote.RemoteControlState;
import router.Router;
import throttle.ThrottleManager;
import app.map.AgpsUploader;
import app.map.LocationReporter;
import app.agps.SensorHub;
import app.map.ModelHolder;
import app.map.ReportTrigger;
import x8.display.PressureGpsInfo;
import x8.display.StateHolder;
import toolpanel.ActionPanel;
import toolpanel.ToolPanel;
import usb.FrameTimingListener;
import usb.session.DataCallback;
import usb.session.SessionManager;
import usb.session.UsbSessionManager;
import app.util2.AppLog;
import app.util2.DisplayUtil;
import app.util2.ToastUtils;
import app.geo.ScreenUtils;
import app.playback.ModeStateMessage;

/**
 * The activity itself implements the listener interfaces that DroneHub calls. initViews registers
 * it for connection, state, heartbeat, signal, relay, camera, battery, error, flight, track,
 * gimbal, link, mode and no-fly updates, so most of the overridden methods below run whenever the
 * aircraft reports data.
 */
public class X8sMainActivity extends BaseActivity implements ConnectionListener, ResultListener, UpdateListener, StateListener, ModeListener,
        AttachListener, StatusListener, ValueCallback, NotifyListener, ItemListener, SourceListener, ErrorInfoListener, IndexListener, MessageListener, ToggleListener, CountListener, LinkListener, PayloadListener {
    private MapVideoController mapVideoController;
    private MainTopBarPresenter topBarPresenter;
    private ActionPanel actionPanel;
    private BottomBarPanel bottomBarPanel;
    private TimeoutSource timeoutSource;
    private LeftToolsController leftToolsController;
    private CameraControls cameraControls;
    LiveStopDialog liveStopDialog;
    private MidaRoPanel midaRoPanel;
    private AiTrackController aiTrackController;
    private AiFlightController aiFlightController;
    private MapOptionsPanel telemetryPanel;
    private TakeoffLandingPanel takeoffLandingPanel;
    private ModeBar modeBar;
    private ToolPanel toolPanel;
    private CameraParamAdjuster cameraParamAdjuster;
    private DoubleButtonDialog doubleButtonDialog;
    private AccurateLandingPanel visionTrackPanel;
    private BatteryWarningController batteryWarning;
    private StateHolder stateTracker;
    private ControlSender controlSender;
    private ExtendedSender extendedSender;
    private CameraSender cameraSender;
    private SdkCommandSender sdkCommandSender;
    private CommandSender commandSender;
    private PhotoController aiCommandSender;
    private SessionHandler sessionHandler;
    private AgpsUploader agpsUploader;
    private ReportTrigger reportTrigger;
    private LocationReporter locationReporter;
    private FirmwareUpdateChecker firmwareUpdateChecker;
    private AttitudePanel attitudePanel;
    private SensorHub mapLoader;
    private FileBrowser fileBrowser;
    private AvoidanceRadarController screenOverlay;
    private GuideSession guideController;
    private String serialNumber;
    /**
     * Stays -1 until the dynamic no-fly download in initViews succeeds and stores the server's
     * version. onConnectionState starts sending zones to the aircraft only once this is no longer
     * -1.
     */
    private int nfzVersion = -1;
    /**
     * NORMAL or FULL. The swipe handler in pointCallback, setFullScreenState and
     * exitFullScreenIfNeeded switch it. While FULL, isUiBlocked rejects most remote-controller
     * keys.
     */
    private DisplayMode displayMode = DisplayMode.NORMAL;
    private InterestMeteringPanel meteringPanel;
    private View mainView;
    private View aiExecuteView;
    private View settingShowView;
    /**
     * The last value given to setControlsVisible. Layout changes such as onBack, handleLevel and
     * the swap key pass it back in so the attitude ball and the map/video card keep their state
     * after panels are shown again.
     */
    private volatile boolean panelsVisible = true;
    /**
     * Set from the camera parameters when the image meter reports 2. While true, taps on the video
     * are forwarded to the metering panel, and the metering marker's visibility is applied in that
     * mode.
     */
    private boolean modeTwo;
    /**
     * Flips between 0 and 1 on each connected update, so the state request goes out on every
     * second update.
     */
    private int stateRequestToggle = 0;
    /**
     * Counts camera-info replies. A failure adds one and a success sets it to 3, and
     * onConnectionState keeps requesting while it is 3 or less. For example, four failures in a
     * row take it from 0 to 4 and stop the requests until a disconnect resets it to 0.
     */
    private int ackCount = 0;
    private SonarDistanceViewHolder sonarDistanceView;
    private DynamicNfzSender nfzSender;
    private RelativeLayout coverLayout;
    private PercentLinearLayout liveStatusLayout;
    private ImageView liveStopImage;
    private TextView liveStatusText;
    private TextView liveTimeText;
    private TextView fpsText;
    /**
     * Counts key frames that took 300 ms or more to arrive. A fast frame does not lower it, so the
     * fifth slow frame since the last switch triggers switchVideoResolution and resets it.
     */
    private int slowFrameCount;
    /**
     * True until the serial number is read successfully, so onConnectionState asks for it on each
     * connected update until then.
     */
    private boolean needFetchSn = true;
    private View debugInfoContainer;
    private LinearLayout sensorTempContainer;
    private TextView sensorTempText;
    private PeriodicTask periodicTask;
    /**
     * True from onResume until onStop. Key handling, the tool-item stepping keys and the
     * error-code display check it so input and updates are ignored while the screen is not in the
     * foreground.
     */
    boolean resumed;
    private String liveUrl;
    private ActivateDeviceDialog activateDeviceDialog;
    /**
     * Holds the metering marker's visibility while the video pane is replaced, so setRecording can
     * put it back when the switch leaves the live view.
     */
    private int meteringVisibility;
    private boolean liveActive;
    /**
     * Set when the aircraft acknowledges opening the video link and cleared on disconnect, so each
     * new connection asks for the link again until one request succeeds.
     */
    private boolean videoLinkOpened;
    /**
     * Ensures the settings sync is sent once per connection. It is cleared on disconnect, and also
     * when the app state reports a settings reset, so the next connected update syncs again.
     */
    private boolean settingsSynced;
    private GoogleSignInHelper googleSignInHelper;
    private TextView rsrqView;
    private TextView frameStatsView;
    private TextView radioStatusView;
    /**
     * Stays null unless the location permission was granted when the screen was created. onDestroy
     * checks it before removing the listener.
     */
    private LocationManager locationManager;

    /**
     * Gesture listener handed to the map/video controller. Both methods do nothing until the app
     * state reports the video feed ready.
     */
    public PointCallback pointCallback = new PointCallback() {
        @Override
        public void onIndex(int count) {
            if (!DroneHub.getInstance().getAppState().isFpvReady()) {
                return;
            }
            // A left swipe (1) enters full screen and a right swipe (3) leaves it. Other indices are
            // ignored, and each branch acts only from the opposite mode, so repeated swipes neither
            // toggle back nor repeat the toast.
            if (count == 1) {
                if (displayMode == DisplayMode.NORMAL) {
                    setFullScreen(true);
                    X8ToastUtil.showToast(X8sMainActivity.this, getString(R.string.x8_in_fullscreen), Toast.LENGTH_SHORT);
                    displayMode = DisplayMode.FULL;
                }
            } else if (count == 3) {
                if (displayMode == DisplayMode.FULL) {
                    setFullScreen(false);
                    X8ToastUtil.showToast(X8sMainActivity.this, getString(R.string.x8_out_fullscreen), Toast.LENGTH_SHORT);
                    displayMode = DisplayMode.NORMAL;
                }
            }
        }

        // Taps are ignored in debug mode. Otherwise the tap position reaches the metering panel
        // only while modeTwo is set by the camera parameters.
        @Override
        public void onPoint(float x, float y) {
            if (AppConfig.debugMode) {
                return;
            }
            if (!DroneHub.getInstance().getAppState().isFpvReady()) {
                return;
            }
            if (modeTwo) {
                meteringPanel.onTouchAt(x, y);
            }
        }
    };

    /**
     * An empty implementation passed to the telemetry panel, which receives no drone-state
     * callbacks from this screen.
     */
    public DroneState droneStateCallback = new DroneState() {
    };
    /**
     * Shared by timeoutSource and bottomBarPanel, which both report camera panel events through
     * it.
     */
    public CameraCallback cameraCallback = new CameraCallback() {
        @Override
        public void onStart() {
            cameraControls.setOpen(true);
        }

        @Override
        public void onCapture() {

        }

        @Override
        public void onStop() {
            if (cameraControls != null) {
                cameraControls.close();
            }
        }

        // Acts as a toggle on the camera panel. If it is already showing, it is kept open, the top
        // and bottom bars come back and the mask is cleared. Otherwise the bars and action panel
        // are hidden, the chosen mode is opened and the screen is dimmed with the black_80 colour.
        // The record text is refreshed in both cases.
        @Override
        public void onModeSelected(CameraControls.Mode mode) {
            if (cameraControls.isShowing()) {
                cameraControls.setOpen(true);
                bottomBarPanel.show();
                topBarPresenter.show();
                timeoutSource.setMaskColor(0);
            } else {
                bottomBarPanel.hide();
                topBarPresenter.hide();
                actionPanel.hide();
                cameraControls.openMode(mode);
                timeoutSource.setMaskColor(getResources().getColor(R.color.black_80));
            }
            bottomBarPanel.updateRecordText();
        }
    };
    /**
     * Top-bar and map-tool clicks. Most open one checklist item in the tool panel and hide the
     * flight panels; the back click finishes the activity, and the stop-live click ends the
     * stream.
     */
    public MainTopBarListener toolCallback = new MainTopBarListener() {
        @Override
        public void onRcClick() {
            toolPanel.showItem(CheckItemType.RC_ITEM);
            hidePanels();
        }

        @Override
        public void onSettingClick() {
            toolPanel.showItem(CheckItemType.FC_ITEM);
            hidePanels();
        }

        @Override
        public void onStopLive() {
            stopLiveStream();
        }

        @Override
        public void onCompassClick() {
            toolPanel.showItem(CheckItemType.FC_ITEM);
            hidePanels();
        }

        @Override
        public void onBackClick() {
            finish();
        }

        @Override
        public void onGimbalClick() {
            toolPanel.showItem(CheckItemType.GIMBAL_ITEM);
            hidePanels();
            toolPanel.refreshGimbal();
        }

        @Override
        public void onBatteryClick() {
            toolPanel.showItem(CheckItemType.BATTERY_ITEM);
            hidePanels();
        }

        @Override
        public void onImuClick() {
            toolPanel.showItem(CheckItemType.FC_ITEM);
            hidePanels();
        }

        // Opens the flight-controller item like onSettingClick, but also expands its advanced part
        // before the panels are hidden.
        @Override
        public void onFcAdvancedClick() {
            toolPanel.showItem(CheckItemType.FC_ITEM);
            toolPanel.expandFc();
            hidePanels();
        }

        @Override
        public void onStateClick() {
            toolPanel.showItem(CheckItemType.DRONE_STATE);
            hidePanels();
        }

        @Override
        public void onChannelClick() {
            toolPanel.showItem(CheckItemType.CHANNEL_ITEM);
            hidePanels();
        }
    };

    /**
     * Passed to CameraParamAdjuster, which reports two texts that are shown on the camera
     * controls.
     */
    TextPairCallback textPairCallback = new TextPairCallback() {
        @Override
        public void onFirst(String textVel) {
            cameraControls.setFirstText(textVel);
        }

        @Override
        public void onSecond(String textHigh) {
            cameraControls.setSecondText(textHigh);
        }
    };
    /**
     * Video callback of the map/video controller, called when the map and video panes start or
     * finish swapping.
     */
    public QuadCallback quadCallback = new QuadCallback() {
        @Override
        public void onStart() {
            screenOverlay.setRadarShown(false);
        }

        @Override
        public void setRecording(boolean live) {
            // live: the video held the full screen before the swap (the card's isFullScreen);
            // refreshLayout hands the other state, for the pane already shown. Only a swap (the card
            // not switched yet) saves the metering visibility on the way in and restores it when
            // the switch leaves the "live" view; the pane laid out again keeps the marker as it is.
            liveStatusLayout.setVisibility(!live && liveActive ? View.VISIBLE : View.INVISIBLE);
            timeoutSource.setVideoShown(live);
            // The map tools follow the map (setOptionContainerVisible hides them on true); the
            // take-off/landing column is shown here but never hidden, as the video needs it too.
            telemetryPanel.setOptionContainerVisible(!live);
            telemetryPanel.showTakeoffLayout();
            aiFlightController.setVideoMode(live);
            if (!live) {
                meteringPanel.setMeteringVisible(mapVideoController.isFullScreen() ? meteringPanel.getMeteringVisibility() : meteringVisibility, modeTwo);
                // showIfIdle also waits for a ready state that nothing sets on this screen.
                if (!aiFlightController.isRunning()) {
                    bottomBarPanel.show();
                }
            } else {
                meteringVisibility = mapVideoController.isFullScreen() ? meteringPanel.getMeteringVisibility() : meteringVisibility;
                meteringPanel.setMeteringVisible(View.GONE, modeTwo);
                bottomBarPanel.hide();
            }
            // The radar overlay is shown only while the map side is current, the opposite of the
            // video flag.
            screenOverlay.setRadarShown(!live);
        }

        @Override
        public void onStop() {
        }

        // Forwards to setControlsVisible, which also stores the value in panelsVisible for later
        // layout refreshes.
        @Override
        public void setMuted(boolean visible) {
            setControlsVisible(visible);
        }
    };
    /**
     * Bound to the AI panel. Each flight event is forwarded to the matching handle method of this
     * activity, which hides the running panels and starts the AI flight action.
     */
    public FlightEventListener flightEventListener = new FlightEventListener() {
        @Override
        public void onMode(int type) {
            handleMode(type);
        }

        @Override
        public void onTakeoff() {
            handleTakeoff();
        }

        @Override
        public void onSpeed(int times) {
            handleSpeed(times);
        }

        @Override
        public void onLand() {
            telemetryPanel.showTakeoffLayout();
            takeoffLandingPanel.showLandingPanel();
        }

        @Override
        public void onReturnHome() {
            handleReturnHome();
        }

        // Nothing happens unless isTake is true. In that case the bars return; isEnd also restores
        // the telemetry panel and the take-off column when it is checked.
        @Override
        public void onStateChanged(boolean isTake, boolean isEnd) {
            if (isTake) {
                topBarPresenter.show();
                bottomBarPanel.show();
                timeoutSource.show();
                if (isEnd) {
                    telemetryPanel.showMidaRoPanel();
                    takeoffLandingPanel.showContainerIfChecked();
                }
            }
        }

        @Override
        public void onStop() {
            aiFlightController.exitAi();
        }

        @Override
        public void onLevel(int level) {
            handleLevel(level);
        }

        @Override
        public void onPause() {
            handlePause();
        }

        @Override
        public void onResume() {
            handleResume();
        }

        @Override
        public void onTrack(int flag, long traceId, int step, int traceType) {
            handleTrack(flag, traceId, step, traceType);
        }

    };
    /**
     * Tool-panel events for the live stream and the file browser. onClose and onDismiss are the
     * same except for which browser part they close.
     */
    public PanelCallback panelCallback = new PanelCallback() {
        // The url is kept in liveUrl. The tool panel collapses, the video starts loading with
        // liveStreamCallback, and the live bar appears with its connecting text until it is told
        // the stream is live.
        @Override
        public void onTitle(String url) {
            toolPanel.setCollapsed(true);
            liveUrl = url;
            mapVideoController.loadVideo(url, liveStreamCallback);
            setLiveStatus(true);
            setLivingText(false);
        }

        // Leaves full-screen video first, so the panels hidden after it are laid out for the
        // normal view.
        @Override
        public void onClose() {
            fileBrowser.closeFiles();
            toolPanel.setCollapsed(false);
            if (mapVideoController.isFullScreen()) {
                mapVideoController.toggleScreen();
            }
            timeoutSource.hide();
            telemetryPanel.hideMidaRoPanel();
            takeoffLandingPanel.hideContainer();
            topBarPresenter.hide();
        }

        @Override
        public void onOpen() {
            toolPanel.openLiveSettings();
        }

        // Brings the main panels back after a tool page. setControlsVisible runs last so the
        // stored visibility wins over the show calls before it.
        @Override
        public void onBack() {
            leftToolsController.show();
            topBarPresenter.show();
            bottomBarPanel.show();
            timeoutSource.show();
            telemetryPanel.refreshPanelVisibility();
            takeoffLandingPanel.showContainer();
            timeoutSource.setVideoShown(!mapVideoController.isFullScreen());
            mapVideoController.showMap();
            setControlsVisible(panelsVisible);
        }

        @Override
        public void onDismiss() {
            fileBrowser.closeMedia();
            toolPanel.setCollapsed(false);
            if (mapVideoController.isFullScreen()) {
                mapVideoController.toggleScreen();
            }
            timeoutSource.hide();
            telemetryPanel.hideMidaRoPanel();
            takeoffLandingPanel.hideContainer();
            topBarPresenter.hide();
        }

        @Override
        public void onRefresh() {
            fileBrowser.refresh();
            fileBrowser.reload();
        }
    };
    private final camera.CameraCallback liveStreamCallback = new camera.CameraCallback() {
    };

    FcModel fcModel = new FcModel() {
    };
    /**
     * Settings-page actions. Most open a page in the tool panel; resetOption changes the map type.
     */
    public SettingsController settingsController = new SettingsController() {
        @Override
        public void resetOption(int index) {
            // The option index is passed on unchanged as the map type.
            mapVideoController.getMapView().setMapType(index);
        }

        @Override
        public void openLive() {
            toolPanel.openLiveSettings();
        }

        @Override
        public void openFrequency() {
            toolPanel.openLivePage();
        }

        @Override
        public void openModify() {
            toolPanel.openAccountPage();
        }

        @Override
        public void openUpdate() {
            toolPanel.openAboutPage();
        }

        @Override
        public void openDebugParams() {
            toolPanel.openCalibrationPage();
        }

        @Override
        public void setGaodeMap(boolean handled) {
        }

        // The flag is not read; any change refreshes the speed and height display and shows the AI
        // flight controller.
        @Override
        public void setUnityEnabled(boolean locked) {
            topBarPresenter.refreshSpeedAndHeight();
            aiFlightController.show();
        }

        @Override
        public void openFlightLog() {
            toolPanel.openRcPage();
        }
    };
    private final PanelEventCallback noopCallback = new PanelEventCallback() {
    };
    /**
     * Registered with SessionManager in initViews and removed in onDestroy. Only session start and
     * removal act.
     */
    public usb.link.ConnectionListener connectionListener = new usb.link.ConnectionListener() {
        @Override
        public void onSessionError(String type) {

        }

        @Override
        public void onSessionResumed() {

        }

        @Override
        public void onSessionPaused() {

        }

        // A dropped session clears the error list, so stale error codes are not shown while
        // disconnected.
        @Override
        public void onSessionRemoved(String type) {
            DroneHub.getInstance().getErrorManager().clear();
            AppLog.debug("x8dmain", "onDisconnect:" + type);
        }

        // A new session restarts status polling and reloads the local firmware cache.
        @Override
        public void onSessionStarted(String type) {
            DroneHub.getInstance().startStatusPolling();
            LocalFirmwareCache.getInstance().reload();
        }
    };

    /**
     * Set on the camera controls in initControllers. ISO, EV and shutter changes are routed to the
     * bottom bar.
     */
    private final app.ui.panel.ModeListener modeListener = new app.ui.panel.ModeListener() {
        @Override
        public void onMessage(String label) {

        }

        @Override
        public void onProgress(int action) {
            bottomBarPanel.updateIso(action);
        }

        @Override
        public void onLevelChanged(int action) {
            bottomBarPanel.updateEv(action);
        }

        @Override
        public void onModeChanged(int action) {
            bottomBarPanel.updateShutter(action);
        }

        // Null parameters are ignored. Otherwise they update the bottom bar, set modeTwo when the
        // image meter is 2, and recompute the video aspect ratio.
        @Override
        public void onStateChanged(AckCameraCurrentParameters params) {
            if (params != null) {
                bottomBarPanel.updateCameraParams(params);
                if (params.getCameraImageMeter() == 2) {
                    modeTwo = true;
                } else {
                    modeTwo = false;
                }
                updateVideoRatio(params);
            }
        }

        @Override
        public void onReset() {
            if (bottomBarPanel != null) {
                bottomBarPanel.updateRecordText();
            }
        }

        // The mask is cleared whether the panel opened or closed; the bars return only when it
        // opened.
        @Override
        public void onSwitch(boolean isOpen) {
            if (isOpen) {
                topBarPresenter.show();
                bottomBarPanel.show();
            }
            timeoutSource.setMaskColor(getResources().getColor(android.R.color.transparent));
        }

        @Override
        public void onIndexChanged(int status) {
            mapVideoController.getVideoView().updateGridType(status);
        }
    };

    /**
     * Remote-controller key handler, handed to SessionHandler. Most keys do nothing while
     * isUiBlocked reports a modal state or the screen is not resumed.
     */
    public FlagListener fiveKeyListener = new FlagListener() {
        @Override
        public void onCameraSettingsKey(boolean flag) {
            if (isUiBlocked()) return;
            cameraControls.toggleCameraPanel();
        }

        @Override
        public void onShoutKey(boolean flag) {
            if (isUiBlocked()) return;
            // The shout key acts only while the saved "rc_key_c4" setting is 1, which is also its
            // default.
            if (SPStoreManager.getInstance().getInt("rc_key_c4", 1) != 1)
                return;
            bottomBarPanel.showMegaphone(true, flag);
        }

        @Override
        public void onCameraAdjustKey(boolean flag) {
            // The camera-adjust key first needs the video feed ready, then the usual blocking
            // check.
            if (!DroneHub.getInstance().getAppState().isFpvReady()) {
                return;
            }
            if (isUiBlocked()) return;
            actionPanel.toggle();
        }

        @Override
        public void onIndex(int level) {
            topBarPresenter.switchFlightMode(level);
        }

        // Uses the same conditions as isUiBlocked except the tool-panel check, so the key still
        // steps through tool items while that panel is showing.
        @Override
        public void onNextItemKey(boolean flag) {
            if (resumed) {
                if (!aiFlightController.isRunning() && !cameraControls.isShowing() && !midaRoPanel.isShowing() && displayMode != DisplayMode.FULL && !actionPanel.isShowing()) {
                    toolPanel.nextItem();
                    hidePanels();
                }
            }
        }

        @Override
        public void onHangerSwitch(boolean on) {
            if (isUiBlocked()) return;
            bottomBarPanel.onShootClick();
        }

        @Override
        public void onMegaphoneKey(boolean flag) {
            if (isUiBlocked()) return;
            bottomBarPanel.showMegaphone(true, true);
        }

        // Besides the usual blocking check, the swap needs MapVideoController.clickEnabled. The
        // refused case is logged.
        @Override
        public void onSwapViewKey(boolean flag) {
            if (isUiBlocked() || !MapVideoController.clickEnabled) {
                AppLog.info("fivekey", "fiveKeyDisabled()=" + isUiBlocked());
                return;
            }
            mapVideoController.toggleScreen();
            // The full-screen state read after toggleScreen decides which layout call follows,
            // then the stored panel visibility is applied again.
            if (mapVideoController.isFullScreen()) {
                mapVideoController.showSmallScreen();
            } else {
                mapVideoController.showFullScreen();
            }
            setControlsVisible(panelsVisible);
        }

        @Override
        public void onPreviousItemKey(boolean flag) {
            if (resumed) {
                if (!aiFlightController.isRunning() && !cameraControls.isShowing() && !midaRoPanel.isShowing() && displayMode != DisplayMode.FULL && !actionPanel.isShowing()) {
                    toolPanel.previousItem();
                    hidePanels();
                }

            }
        }

        @Override
        public void onAlbumKey(boolean flag) {

            if (isUiBlocked()) return;
            startActivity(new Intent(X8sMainActivity.this, X8MediaActivity.class));
        }

        @Override
        public void onClear() {
            actionPanel.hide();
        }
    };

    /**
     * Copies each location fix into the PressureGpsInfo singleton and marks that a location
     * exists.
     */
    private final SimpleLocationListener locationListener = new SimpleLocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            float verticalAccuracyMeters = location.getVerticalAccuracyMeters();
            PressureGpsInfo.getInstance().setLongitude(location.getLongitude());
            PressureGpsInfo.getInstance().setLatitude(location.getLatitude());
            PressureGpsInfo.getInstance().setAltitude(location.getAltitude());
            PressureGpsInfo.getInstance().setHorizontalAccuracy(location.getAccuracy());
            PressureGpsInfo.getInstance().setVerticalAccuracy(verticalAccuracyMeters);
            PressureGpsInfo.getInstance().setSpeed(location.getSpeed());
            PressureGpsInfo.getInstance().setBearing(location.getBearing());
            PressureGpsInfo.getInstance().setHasLocation(true);
        }
    };

    /**
     * Radio statistics from the USB session. onDestroy removes it with removeRadioListener.
     */
    private final DataCallback radioDataListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            // Packets whose first byte is not 0 are dropped.
            if (data[0] != 0) {
                return;
            }
            RadioStatus status = new RadioStatus();
            status.parse(data);
            // Parsing runs on the caller's thread; the text update is posted to the UI thread
            // through a view.
            debugInfoContainer.post(new Runnable() {
                @Override
                public void run() {
                    showRadioStatus(status);
                }
            });
        }
    };

    /**
     * Gimbal state goes to both the action panel and timeoutSource.
     */
    @Override
    public void onAttach(GimbalState gimbal) {
        actionPanel.updateGimbal(gimbal);
        timeoutSource.updateGimbal(gimbal);
    }

    @Override
    public void onEnable(boolean aiType) {
        DroneHub.getInstance().getAppState().setAiType(aiType);
    }

    @Override
    public void onDisable(boolean tabOff) {
        DroneHub.getInstance().getAppState().setTabOff(tabOff);
    }

    /**
     * The map option container stays visible when the map is minimised or the video holds the full
     * screen.
     */
    @Override
    public void onToggle(boolean mapMin) {
        midaRoPanel.setHeadingLocked(mapMin);
        telemetryPanel.setOptionContainerVisible(mapMin || mapVideoController.isFullScreen());
    }


    /**
     * Stopping also puts back the connecting text, 00:00 and FPS:0.0, so the next stream starts
     * from a clean display.
     */
    public void setLiveStatus(boolean liveStartFlag) {
        liveActive = liveStartFlag;
        int visible = liveStartFlag ? View.VISIBLE : View.GONE;
        liveStatusLayout.setVisibility(visible);
        if (!liveStartFlag) {
            liveStatusText.setText(getString(R.string.x8_controller_custom_live_connecting));
            liveTimeText.setText("00:00");
            fpsText.setText("FPS:0.0");
        }
    }

    public void setLivingText(boolean isSucess) {
        liveStatusText.setText(getString(isSucess ? R.string.x8_controller_custom_living : R.string.x8_controller_custom_live_connecting));
    }

    /**
     * Window flags are set before setContentView, as requestWindowFeature requires. The map type
     * index and ready flag are set before initViews builds the map view.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.x8d_activity_main);
        MapConfigurator.defaultMapTypeIndex = 2;
        displayMode = DisplayMode.NORMAL;
        MapConfigurator.configReady = true;
        firmwareUpdateChecker = new FirmwareUpdateChecker(this);
        initViews(icicle);


        // The error-code test view appears only in non-release builds with
        // ErrorState.useSystemTime set.
        if (!ErrorMessages.isRelease) {
            if (ErrorState.useSystemTime) {
                findViewById(R.id.rl_error_codeTest).setVisibility(View.VISIBLE);
            }
        }
        debugInfoContainer = findViewById(R.id.debugInfoContainer);
        debugInfoContainer.setVisibility(View.GONE);
        // Opens the drone-state checklist on start when the auto-inspect setting is on, which is
        // its default.
        applyFlyInspect(true);

        registerNetworkReceiver();
        // Location updates start only if the permission is already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
        GalbeVanSettings.getInstance().init();
    }

    /**
     * Opens the AI panel unless a line flight is running; in that case the flight UI is reset and
     * the line flight started.
     */
    public void updateFlightModeState() {
        if (!GalbeVanSettings.getInstance().isLineRunning()) {
            telemetryPanel.hideMidaRoPanel();
            midaRoPanel.showAiPanel();
        } else {
            resetFlightUi();
            midaRoPanel.startLineFlight();
        }
    }

    /** The bottom bar's follow button opens the AI panel on its follow item (confirm page, or follow at once). */
    public void openFollowMode() {
        telemetryPanel.hideMidaRoPanel();
        midaRoPanel.showAiPanel();
        midaRoPanel.startFollow();
    }

    /** The screen's UI state, shared with the right-hand bar, telemetry and take-off panels. */
    public StateHolder getMainUi() {
        return stateTracker;
    }

    /**
     * Closes the camera controls and resets the AI items before hiding the flight panels, leaving
     * the screen clear for a line flight.
     */
    public void resetFlightUi() {
        cameraControls.setOpen(false);
        midaRoPanel.resetAiItems();
        bottomBarPanel.hide();
        topBarPresenter.hide();
        timeoutSource.hide();
        telemetryPanel.hideMidaRoPanel();
        takeoffLandingPanel.hideContainer();
    }

    /**
     * Request codes 1000001 and 1000002 read the same id, type and excutetype extras (0 when
     * absent). The first sends them to the AI panel's photo settings, the second starts the route
     * in the AI flight controller. Codes 100, 101 and 102 continue the Google account flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000001 && resultCode == RESULT_OK) {
            long lineId = data.getLongExtra("id", 0);
            int lineFrom = data.getIntExtra("type", 0);
            int lineType = data.getIntExtra("excutetype", 0);
            midaRoPanel.confirmPhotoParams(lineId, lineFrom, lineType);
        }
        if (requestCode == 1000002 && resultCode == RESULT_OK) {
            long lineId = data.getLongExtra("id", 0);
            int lineFrom = data.getIntExtra("type", 0);
            int lineType = data.getIntExtra("excutetype", 0);
            aiFlightController.startGalbeVan(lineId, lineFrom, lineType);
        }

        // 100 stores the chosen account and tells the tool panel. 101 retries the account check on
        // success, or checks Play services otherwise. 102 asks for an account again when it was
        // refused.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getExtras().getString("authAccount");
                    if (accountName != null) {
                        googleSignInHelper.setAccountName(accountName);
                        toolPanel.onAccountSelected();
                    }
                }

                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    googleSignInHelper.ensureAccount();
                } else {
                    googleSignInHelper.isPlayServicesAvailable();
                }
                break;
            case 102:
                if (resultCode != RESULT_OK) {
                    googleSignInHelper.chooseAccount();
                }
                break;
            default:
                break;
        }
    }


    public void showTopBar() {
        topBarPresenter.show();
    }

    /**
     * Tears down what onCreate, initViews and onResume started: listeners, polling, location, the
     * USB or AOA link, receivers and singleton state, so a later screen starts clean.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.info("x8dMain", "onDestroy");
        RemoteControlState.active = false;
        // Sets the throttle value to -1000 before resetting the manager.
        ThrottleManager.getInstance().setValue(-1000.0F);
        ThrottleManager.getInstance().reset();
        mapVideoController.destroy();
        cameraControls.release();
        DroneHub.getInstance().removeListeners();
        // The connection check started on create stops with the screen, as on the X8P screen.
        DroneHub.getInstance().stopPolling();
        SessionManager.getInstance().removeListener(connectionListener);
        LocalFirmwareCache.getInstance().unregister();
        mapLoader.stopListening();
        // The location report timer ran on after the screen was left while connected.
        locationReporter.stop();
        // The AOA link is opened in onResume, and is closed here only when not in offline mode.
        if (!AppConfig.offlineMode) {
            AoaConnector.getInstance().disconnect();
        }
        // Puts back the defaults changed on create and clears the device version, so a later
        // screen does not act on a stale version.
        MapConfigurator.defaultMapTypeIndex = 0;
        AppConfig.deviceVersion = "";

        UsbSessionManager.getInstance().setFrameListener(null);
        stopLiveStream();
        AppConfig.resetState();
        bottomBarPanel.onDestroy();
        telemetryPanel.onDestroy();
        // The same columnCount check as onResume decides whether the USB host service, rather than
        // AOA, is stopped.
        if (AppContextHolder.columnCount == 5) {
            UsbHostService.stopHost(this);
        }
        screenOverlay.release();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        firmwareUpdateChecker.release();
        DroneHub.getInstance().getErrorManager().clear();
        DroneHub.getInstance().release();
        LocalFirmwareCache.getInstance().release();
        if (periodicTask != null)
            periodicTask.stop();
        leftToolsController.resetTools();
        leftToolsController.release();
        // The receiver registered in onCreate is removed here.
        unregisterNetworkReceiver();
        FourGConnectManager.getInstance().release();
        UsbSessionManager.getInstance().removeRadioListener(radioDataListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Starts the link that fits the device: the USB host service when columnCount is 5, otherwise
     * an AOA connection. Then the video link is requested on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppContextHolder.columnCount == 5) {
            AppLog.info("x8pMain", "rk3568带屏遥控设备");
            UsbHostService.startHost(this);
        } else {
            AppLog.info("x8pMain", "手机设备");
            AoaConnector.getInstance().connect(this);
        }

        firmwareUpdateChecker.resume();
        mapVideoController.onResume();
        resumed = true;
        // A device reporting this fixed firmware version is treated as the X8P model. The screen
        // records the switch, shows a toast and closes; other devices save the X8D product type
        // and open the video link.
        if ("V020SP11B160602R103".equalsIgnoreCase(AppConfig.deviceVersion)) {
            AppConfig.currentModel = AppConfig.AircraftModel.X8P;
            AppConfig.isSwitchingProduct = true;
            X8ToastUtil.showToast(getApplicationContext(), getString(R.string.x8_device_switched_x8p), Toast.LENGTH_LONG);
            finish();
        } else {
            SPStoreManager.getInstance().saveInt("sp_key_product_type", AppConfig.AircraftModel.X8D.ordinal());
            SdkCommandSender.getInstance().openVideoLink((byte) 1, (result, payload) -> logGraphTransfer(result, payload));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapVideoController.onPause();
    }

    /**
     * Clearing resumed here makes key handlers and error updates stop while the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        firmwareUpdateChecker.stop();
    }

    /**
     * The map view needs the saved state to restore itself when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapVideoController.getMapView().onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * With the tool panel showing, the back key collapses an expanded panel, but only while the
     * cover layout is not visible.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int visibility = coverLayout.getVisibility();
            if (toolPanel != null && toolPanel.isShowing()) {
                if (!toolPanel.isCollapsed() && visibility != View.VISIBLE) {
                    toolPanel.setCollapsed(true);
                }
                // The event is not passed to super in this branch, so back does not close the
                // screen while the tool panel is showing.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Called at the end of the panel setup in initViews, after locationReporter, the metering
     * panel and the other panels exist, because each new sender is handed to them here.
     */
    public void initControllers() {
        controlSender = new ControlSender();
        controlSender.initContext(this);
        // The location reporter sends through the control sender.
        locationReporter.setListener(controlSender);

        extendedSender = new ExtendedSender();
        extendedSender.initContext(this);

        cameraSender = new CameraSender();
        cameraSender.initContext(this);

        sdkCommandSender = SdkCommandSender.getInstance();
        sdkCommandSender.initialize(this);
        meteringPanel.setSdkSender(sdkCommandSender);
        // The metering area is the screen width minus the timeoutSource panel width, by the full
        // screen height.
        int width = DisplayUtil.getScreenWidth(this);
        width = width - timeoutSource.getPanelWidth();
        int height = DisplayUtil.getScreenHeight(this);
        meteringPanel.setScreenSize(width, height);

        commandSender = new CommandSender();
        commandSender.initContext(this);

        aiCommandSender = new PhotoController();
        aiCommandSender.initialize(this);

        agpsUploader = new AgpsUploader();
        midaRoPanel.bindController(controlSender, commandSender);
        aiTrackController.setVcController(extendedSender);

        toolPanel.setCommandSender(commandSender);
        toolPanel.setAiCommandSender(aiCommandSender);
        toolPanel.setControlSender(controlSender);
        timeoutSource.setCommandSender(commandSender);
        timeoutSource.setSdkSender(sdkCommandSender);
        modeBar.setListener(noopCallback, controlSender);
        cameraControls.setSdkSender(sdkCommandSender);
        aiTrackController.setListener(sdkCommandSender);
        cameraControls.setModeListener(modeListener);
        // The listener hub receives the same three sender instances that the panels use.
        SdkListenerHub.getInstance().setSenders(controlSender, commandSender, sdkCommandSender);


        LocalFirmwareCache.getInstance().setSender(controlSender);
        takeoffLandingPanel.setTaskController(controlSender);
        toolPanel.setCameraSender(cameraSender);
        actionPanel.setCameraSender(cameraSender);
        reportTrigger = new ReportTrigger(extendedSender);
        aiFlightController.setSenders(controlSender, commandSender);
        aiFlightController.setSdkSender(sdkCommandSender);
        toolPanel.setFcModel(fcModel);
        // Built last because it needs the senders, the AI controller and the bottom bar; onMessage
        // checks it for null until then.
        cameraParamAdjuster = new CameraParamAdjuster(sdkCommandSender, aiFlightController, this, bottomBarPanel, textPairCallback);

    }

    public SdkCommandSender getSdkCommandSender() {
        return sdkCommandSender;
    }

    public ControlSender getControlSender() {
        return controlSender;
    }

    public AiFlightController getAiFlightController() {
        return aiFlightController;
    }

    public ToolPanel getToolPanel() {
        return toolPanel;
    }

    /**
     * Each call also schedules the stored panel visibility to be applied again after
     * REFRESH_DELAY_MILLIS.
     */
    public MapVideoController getMapVideoController() {
        refreshPanelsDelayed();
        return mapVideoController;
    }

    public AiTrackController getAiTrackController() {
        return aiTrackController;
    }

    public CameraSender getCameraSender() {
        return cameraSender;
    }

    /**
     * The dialog is built once and reused. Closing it finishes the activity, so the screen cannot
     * be used while the device is not activated.
     */
    private void showActivateDialog(String sn) {
        if (activateDeviceDialog == null) {
            activateDeviceDialog = new ActivateDeviceDialog(this, sn);
            activateDeviceDialog.setCallback(new ActivateDeviceDialog.ActivateCallback() {
                @Override
                public void onClose() {
                    finish();
                }
            });
        }
        activateDeviceDialog.show();
    }

    /**
     * A new non-cancelable dialog on each call. The right button opens the insurance page through
     * the router; both buttons dismiss it.
     */
    private void showInsuranceDialog() {
        doubleButtonDialog = new DoubleButtonDialog(this, getString(R.string.x8_main_dialog_activate_end_title), getString(R.string.x8_main_dialog_activate_end_hint1), getString(R.string.x8_main_dialog_activate_left), getString(R.string.x8_main_dialog_activate_right), new DoubleButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                if (doubleButtonDialog != null) {
                    doubleButtonDialog.dismiss();
                }
            }

            @Override
            public void onRightClick() {
                Intent intent = (Intent) Router.navigate(X8sMainActivity.this, "activity://person.insurance");
                startActivity(intent);
                if (doubleButtonDialog != null) {
                    doubleButtonDialog.dismiss();
                }
            }
        });
        doubleButtonDialog.setCancelable(false);
        doubleButtonDialog.show();

    }

    /**
     * A successful server reply shows the insurance dialog; failures are ignored.
     */
    private void activateInsurance() {
        InsuranceManager.getInstance().activeDevice(serialNumber, new TransferState(new firmware.callback.ResultCallback() {
            @Override
            public void onFailure(Object e) {

            }

            @Override
            public void onSuccess(Object o) {
                NetModel netModel = JSON.parseObject(o.toString(), NetModel.class);
                if (netModel.isSuccess()) {
                    showInsuranceDialog();
                }
            }
        }));
    }

    /**
     * Asks the server for the activation status of the serial number. Only a status that trims to
     * "0", such as " 0 ", starts activation; other values and failures do nothing.
     */
    private void checkActiveStatus(String serialNumber) {
        InsuranceManager.getInstance().checkDroneActiveStatus(serialNumber, new TransferState(new firmware.callback.ResultCallback() {
            @Override
            public void onFailure(Object e) {

            }

            @Override
            public void onSuccess(Object o) {
                NetModel netModel = JSON.parseObject(o.toString(), NetModel.class);
                if (netModel.isSuccess()) {
                    Map activeInfo = JSON.parseObject(netModel.getData().toString(), Map.class);
                    String active = (String) activeInfo.get("status");
                    if (!TextUtils.isEmpty(active)) {
                        if (active.trim().equals("0")) {
                            activateInsurance();
                        }
                    }
                }
            }
        }));
    }

    /**
     * Runs only when both the aircraft and the relay are connected. The four-page guide is built
     * once and shown only when it reports it should be.
     */
    private void showGuideIfReady(ConectState connectState) {
        if (connectState.isConnectDrone() && connectState.isConnectRelay()) {
            if (guideController == null) {
                GuideBuilder builder = GuideFactory.createGuide(this).setLabel("x8p_guide").setGuideListener(controller -> onGuideNext(controller));
                guideController = builder.addPage(HighlightBuilder.newInstance().setBackgroundColor(getResources().getColor(R.color.black_50)).addHighlight(findViewById(R.id.layout_state), HighlightShape.Type.ROUND_RECTANGLE).setLayout(R.layout.x8d_guid_page_one)).addPage(HighlightBuilder.newInstance().addHighlight(findViewById(R.id.layout_power)).setLayout(R.layout.x8d_guid_page_two)).addPage(HighlightBuilder.newInstance().setBackgroundColor(getResources().getColor(R.color.black_50)).addHighlight(findViewById(R.id.tv_bottom_sdk)).setLayout(R.layout.x8d_guid_page_four)).addPage(HighlightBuilder.newInstance().addHighlight(findViewById(R.id.pose_ball_container)).setLayout(R.layout.x8d_guid_page_five)).build();
            }
            // The auto inspection is turned off while the guide shows; onGuideNext turns it back
            // on.
            if (guideController.shouldShow()) {
                bottomBarPanel.show();
                applyFlyInspect(false);
                guideController.show();
            }
        }
    }

    /**
     * Runs the auto inspection deferred while the guide was showing.
     */
    private void onGuideNext(GuideSession controller) {
        applyFlyInspect(true);
    }

    /**
     * The dialog is built once. Its stop button ends the stream, and a second call while it shows
     * does nothing.
     */
    private void showLiveStopDialog() {
        if (liveStopDialog == null) {
            liveStopDialog = new LiveStopDialog(this,
                    new LiveStopDialog.StopListener() {
                        @Override
                        public void onStop() {
                            stopLiveStream();

                        }
                    });
        }
        if (!liveStopDialog.isShowing()) {
            liveStopDialog.show();
        }
    }

    /**
     * The checklist opens only when the saved setting is on and guideTag is true; otherwise the
     * tool panel is left expanded.
     */
    private void applyFlyInspect(boolean guideTag) {
        boolean flyInspect = SPStoreManager.getInstance().getBoolean("x8d_fly_inspect_auto_on", true);
        if (flyInspect && guideTag) {
            toolPanel.showItem(CheckItemType.DRONE_STATE);
            hidePanels();
        } else {
            toolPanel.setCollapsed(false);
        }
    }

    /**
     * Each part is checked for null so the method can also run from onDestroy. Stopping clears the
     * live bar through setLiveStatus.
     */
    private void stopLiveStream() {
        if (googleSignInHelper != null) {
            googleSignInHelper.disconnectClient();
        }
        if (mapVideoController != null) {
            mapVideoController.stopVideo();
        }
        if (bottomBarPanel != null) {
            setLiveStatus(false);
        }
        onLiveStopped();
    }

    private void onLiveStopped() {
    }

    /**
     * Posted on the main view so it runs after the current layout pass.
     */
    private void refreshPanelsDelayed() {
        mainView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setControlsVisible(panelsVisible);
            }
        }, REFRESH_DELAY_MILLIS);
    }

    /**
     * Builds a debug text with the local link values first and the peer values second, each SNR
     * with one decimal.
     */
    private void showRadioStatus(RadioStatus status) {
        String builder = "state:" + status.status + "\n" +
                "self_mcs:" + status.rssiA + "\n" +
                "selfGainA: " + status.rssiB + ", selfGainB: " + status.rssiC + "\n" +
                String.format("selfSnr:%.1f\n", status.snr) +
                "selfLdpc:" + status.packetCount + "\n" +
                "self_chan:" + status.rssiD + "\n" +
                "self_power:" + status.rssiE + "\n" +
                "self_lna:" + status.linkMode + "\n\n" +
                "peer_mcs:" + status.packetsOk + "\n" +
                "peerGainA: " + status.level1 + ", peerGainB: " + status.level2 + "\n" +
                String.format("peerSnr:%.1f\n", status.snrAverage) +
                "peerLdpc:" + status.packetErrors + "\n" +
                "peer_chan:" + status.level3 + "\n" +
                "peer_power:" + status.level4 + "\n" +
                "peer_lna:" + status.mode + "\n";
        radioStatusView.setText(builder);
    }

    /**
     * Shows key-frame size and arrival time, and switches the video resolution after repeated slow
     * frames.
     */
    private final FrameTimingListener frameTimingListener = new FrameTimingListener() {
        // The largest frame size seen since the listener was created; it is not reset.
        private int maxFrameSize;

        @Override
        public void onFrame(int frameSize, int costMillis) {
            if (frameSize > maxFrameSize) {
                maxFrameSize = frameSize;
            }
            String stats = "I帧大小：" + frameSize + "\n" +
                    "最大I帧：" + maxFrameSize + "\n" +
                    "接收I帧耗时：" + costMillis;
            frameStatsView.setText(stats);

            // too many slow key frames in a row: try another video resolution
            if (costMillis >= 300) {
                // For example, costs of 310, 120, 350, 400, 320 and 305 ms count five slow frames,
                // so the switch runs at the last one.
                slowFrameCount++;
                if (slowFrameCount >= 5) {
                    switchVideoResolution();
                    slowFrameCount = 0;
                }
            }
        }
    };


    @SuppressLint("DefaultLocale")
    @Override
    public void onPayload(AckImuCalibration status) {
    }

    /**
     * Order matters: stateTracker comes first because three panels share it, the controllers are
     * created before the listener registrations, initControllers runs after the panels exist, and
     * sessionHandler needs the SDK sender made there.
     */
    public void initViews(Bundle savedInstanceState) {
        // This is the instance returned by getMainUi and shared by timeoutSource, the telemetry
        // panel and the take-off panel.
        stateTracker = new StateHolder();
        mainView = findViewById(R.id.x8s_main_view);
        aiExecuteView = findViewById(R.id.rl_x8_ai_excute);
        settingShowView = findViewById(R.id.rl_x8_setting_show_view);
        mapVideoController = new MapVideoController(mainView, savedInstanceState, this);
        mapVideoController.setVideoCallback(quadCallback);
        mapVideoController.setToolCallback(toolCallback);
        mapVideoController.setMapToolCallback(toolCallback);
        topBarPresenter = new MainTopBarPresenter(mainView);
        topBarPresenter.setActivity(this);
        topBarPresenter.setControlListener(toolCallback);
        actionPanel = new ActionPanel(mainView);
        actionPanel.hide();
        meteringPanel = new InterestMeteringPanel(mainView, this);
        bottomBarPanel = new BottomBarPanel(mainView, this);
        timeoutSource = new TimeoutSource(mainView, this, stateTracker);
        timeoutSource.setCameraCallback(cameraCallback);
        leftToolsController = new LeftToolsController(mainView);
        leftToolsController.setToolListener(() -> onToolsShown());
        // The left tools controller becomes the shared model that other classes read through
        // ModelHolder.
        ModelHolder.setSharedModel(leftToolsController);
        midaRoPanel = new MidaRoPanel(mainView);
        midaRoPanel.bindActivity(this, flightEventListener);
        cameraControls = new CameraControls(mainView);
        visionTrackPanel = new AccurateLandingPanel(mainView);
        telemetryPanel = new MapOptionsPanel(mainView, this, droneStateCallback, stateTracker);
        bottomBarPanel.setCameraCallback(cameraCallback);
        takeoffLandingPanel = new TakeoffLandingPanel(mainView, this, stateTracker);
        googleSignInHelper = new GoogleSignInHelper(this);
        toolPanel = new ToolPanel(mainView, this, googleSignInHelper);
        toolPanel.setPanelCallback(panelCallback);
        modeBar = new ModeBar(mainView);
        modeBar.setContext(this);
        toolPanel.setSettingsController(settingsController);
        toolPanel.setMapVideoController(mapVideoController);
        // The sensor hub reports heading angles to onValue.
        mapLoader = new SensorHub(this, this::onValue);
        aiFlightController = new AiFlightController(aiExecuteView, this);
        aiFlightController.setHost(this);
        aiFlightController.setStateListener(this);
        fileBrowser = new FileBrowser(settingShowView, this);
        aiTrackController = new AiTrackController();
        aiTrackController.attachTo(mapVideoController);
        mapVideoController.setGestureListener(pointCallback);
        locationReporter = new LocationReporter();
        screenOverlay = new AvoidanceRadarController(mainView);
        attitudePanel = new AttitudePanel(findViewById(R.id.pose_ball_container));
        attitudePanel.setClickListener(() -> restoreControls());
        sonarDistanceView = new SonarDistanceViewHolder(findViewById(R.id.low_height_layout));
        batteryWarning = new BatteryWarningController(mainView);

        // Registers this activity for each DroneHub update type; onDestroy removes them with
        // removeListeners.
        DroneHub.getInstance().addConnectionListener(this);
        DroneHub.getInstance().addStateListener(this);
        SessionManager.getInstance().addListener(connectionListener);
        DroneHub.getInstance().addHeartListener(this);
        DroneHub.getInstance().addSignalListener(this);
        DroneHub.getInstance().addRelayListener(this);
        DroneHub.getInstance().addCameraListener(this);
        DroneHub.getInstance().addBatteryListener(this);
        DroneHub.getInstance().addErrorListener(this);
        DroneHub.getInstance().addFlightListener(this);
        DroneHub.getInstance().addTrackListener(this);
        DroneHub.getInstance().addGimbalListener(this);
        DroneHub.getInstance().addLinkListener(this);
        DroneHub.getInstance().addModeListener(this);
        // Countdown updates go to timeoutSource's own listener instead of this activity.
        DroneHub.getInstance().addTimeoutListener(timeoutSource.listener);
        DroneHub.getInstance().addNfzListener(this);

        // The video grid uses the saved grid-line option.
        mapVideoController.getVideoView().updateGridType(DeviceState.getInstance().getGlineOption());
        initControllers();

        // Created after initControllers because it needs the SDK sender.
        sessionHandler = new SessionHandler(fiveKeyListener, sdkCommandSender);
        cameraControls.setSessionHandler(sessionHandler);
        actionPanel.setCameraControls(cameraControls);
        actionPanel.setSessionHandler(sessionHandler);

        // Firmware cache, heading listening and status polling start once the senders exist.
        LocalFirmwareCache.getInstance().init();
        mapLoader.startListening();
        DroneHub.getInstance().startStatusPolling();

        coverLayout = findViewById(R.id.rl_cover);
        liveStatusLayout = findViewById(R.id.live_status_ly);
        liveStopImage = findViewById(R.id.live_stop_img);
        liveStatusText = findViewById(R.id.live_status_tv);
        liveTimeText = findViewById(R.id.live_time_tv);
        fpsText = findViewById(R.id.live_fps_tv);
        // The stop icon asks for confirmation before the stream ends.
        liveStopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLiveStopDialog();
            }
        });
        sensorTempContainer = findViewById(R.id.sensor_temperature_container);
        sensorTempText = findViewById(R.id.sensor_temperature_label);
        Switch warmSwitch = findViewById(R.id.warm_switch);
        EditText lowEdit = findViewById(R.id.low_edit);
        EditText highEdit = findViewById(R.id.high_edit);
        sensorTempText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or non-numeric field sends nothing. The byte casts below keep only the
                // low 8 bits, so 200 is sent as -56.
                int lowTemp;
                int hightTemp;
                try {
                    lowTemp = Integer.parseInt(lowEdit.getText().toString().trim());
                    hightTemp = Integer.parseInt(highEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    return;
                }
                // The switch gives the heating flag: 1 when on, 0 when off.
                byte status = (byte) (warmSwitch.isChecked() ? 1 : 0);
                sdkCommandSender.setSensorHeating(status, (byte) lowTemp, (byte) hightTemp, new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object payload) {
                        if (result.isSuccess()) {
                            ToastUtils.show(X8sMainActivity.this, "设置成功", Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });
        // Downloads the dynamic no-fly zones on create. The zones go into the local database, and
        // their version is kept for the upload done on connection.
        DynamicNFZManager.getInstance().getDynamicNoflyPois("1", "", new TransferState(new firmware.callback.ResultCallback() {
            @Override
            public void onFailure(Object e) {

            }

            @Override
            public void onSuccess(Object o) {
                NetModel netModel = JSON.parseObject(o.toString(), NetModel.class);
                if (netModel.isSuccess()) {
                    if (netModel.getData() != null) {
                        Map nfzInfo = JSON.parseObject(netModel.getData().toString(), Map.class);
                        // Storing the version here lets onConConnectionState start the upload on
                        // the next connected update.
                        nfzVersion = (int) nfzInfo.get("version");
                        List nfzdatas = JSON.parseArray(((JSONArray) nfzInfo.get("dynamicZoneDtos")).toJSONString(), DynamicNFZEntity.class);
                        DynamicNFZManager.getInstance().saveNFZDataToDatabase(nfzdatas);
                    }
                }
            }
        }));

        // Needs the control sender created in initControllers.
        nfzSender = new DynamicNfzSender();
        nfzSender.setSender(controlSender);

    }

    /**
     * Delay before the stored panel visibility is applied again; see refreshPanelsDelayed.
     */
    private static final long REFRESH_DELAY_MILLIS = 100L;

    /**
     * Asks the aircraft, through the ControlSender singleton, for its activation state; the reply
     * goes to onSnActivateState.
     */
    private void checkSnActivateState() {
        ControlSender.getInstance().requestSnActivateState((result, payload) -> onSnActivateState(result, payload));
    }

    /**
     * Leaves full screen only from FULL, so calling it in NORMAL does nothing.
     */
    public void exitFullScreenIfNeeded() {
        if (displayMode == DisplayMode.FULL) {
            setFullScreen(false);
            displayMode = DisplayMode.NORMAL;
        }
    }

    /**
     * Hides every flight panel, the map and the attitude ball, for when a tool page takes the
     * screen.
     */
    public void hidePanels() {
        bottomBarPanel.hide();
        timeoutSource.hide();
        telemetryPanel.hideMidaRoPanel();
        takeoffLandingPanel.hideContainer();
        actionPanel.hide();
        mapVideoController.hideMapView();
        attitudePanel.setRootVisible(false);
    }

    /**
     * Stores the value, then shows or hides the attitude ball. The switch layout and map/video
     * card take the opposite state.
     */
    private void setControlsVisible(boolean visible) {
        panelsVisible = visible;
        int target;
        attitudePanel.setRootVisible(visible);
        // For example, true shows the attitude ball and makes the switch layout and card
        // INVISIBLE; false does the reverse.
        target = visible ? View.INVISIBLE : View.VISIBLE;
        mapVideoController.getSwitchLayout().setVisibility(target);
        if (!mapVideoController.isFullScreen()) {
            mapVideoController.getMapVideoCard().setVisibility(target);
        } else {
            mapVideoController.getMapVideoCard().setVisibility(target);
        }
    }

    /**
     * Called by an attitude ball click: hides the ball and brings back the switch layout and the
     * map/video card.
     */
    private void restoreControls() {
        setControlsVisible(false);
    }

    /**
     * Reply to the camera-info request; see ackCount for how the count limits further requests.
     */
    private void onCameraAck(CmdResult result, Object payload) {
        if (result.isSuccess()) {
            ackCount = 3;
        } else {
            ackCount++;
        }
    }

    /**
     * Only a success stops onConnectionState from asking for the video link again.
     */
    private void onFcRelayAck(CmdResult result, Object payload) {
        if (result.isSuccess()) {
            videoLinkOpened = true;
        }
    }

    private static void logRelayLink(CmdResult result, Object payload) {
        AppLog.info("onFcRelayLinkInfo", "开启图传返回：" + result);
    }

    private static void logGraphTransfer(CmdResult result, Object payload) {
        AppLog.info("x8dmain", "开启图传返回：" + result);
    }

    /**
     * Showing the left tools opens the drone-state item, as the state button does.
     */
    private void onToolsShown() {
        toolCallback.onStateClick();
    }

    /**
     * State 0 asks the server for the activation status, state 1 shows the activation dialog, and
     * other states or failed replies do nothing.
     */
    private void onSnActivateState(CmdResult result, Object payload) {
        AppLog.info("sncode", "getSnActivateState=》" + payload);
        if (result.success) {
            AckSnActivateState state = (AckSnActivateState) payload;
            if (state.getState() == 0) {
                checkActiveStatus(serialNumber);
            } else if (state.getState() == 1) {
                showActivateDialog(serialNumber);
            } else if (state.getState() == 2) {
            }
        }
    }

    /**
     * Photo mode at 12M or 48M uses 4:3 (1.3333334), everything else 16:9 (1.7777778). The view is
     * laid out again only when the ratio changes.
     */
    private void updateVideoRatio(AckCameraCurrentParameters params) {
        if (VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.takePhoto
                && (VideoResolutionTable.photoSize == VideoResolutionTable.PhotoSize.PHOTO_12M_SIZE
                || VideoResolutionTable.photoSize == VideoResolutionTable.PhotoSize.PHOTO_48M_SIZE)) {
            if (ScreenUtils.aspectRatio != 1.3333334F) {
                ScreenUtils.aspectRatio = 1.3333334F;
                mapVideoController.onResume();
                meteringPanel.updateRatio();
            }
        } else if (ScreenUtils.aspectRatio != 1.7777778F) {
            ScreenUtils.aspectRatio = 1.7777778F;
            mapVideoController.onResume();
            meteringPanel.updateRatio();
        }
        // Resolution code 32 forces 4:3 and lays the view out again even if the ratio was already
        // 4:3. For example, in record mode it first sets 16:9 and then 4:3, two layouts in one
        // call.
        if (params.getCameraVideoResolution() == 32) {
            ScreenUtils.aspectRatio = 1.3333334F;
            mapVideoController.onResume();
            meteringPanel.updateRatio();
        }
    }

    /**
     * True when the screen is not resumed, an AI flight runs, full screen is on, or the camera,
     * AI, tool or action panel is showing. Most key handlers return early when it is true.
     */
    private boolean isUiBlocked() {
        return !resumed || aiFlightController.isRunning() || cameraControls.isShowing() || midaRoPanel.isShowing()
                || displayMode == DisplayMode.FULL || toolPanel.isShowing() || actionPanel.isShowing();
    }

    /**
     * The passive provider with zero time and distance gets fixes that other requests produce,
     * without the app powering the GPS itself.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0.0F, locationListener);
    }

    /**
     * Flight telemetry goes to every panel that shows it. The map is touched only once it is
     * ready.
     */
    @Override
    public void onChange(FlightStatus status) {
        attitudePanel.updateAttitude(status);
        topBarPresenter.updateSpeedAndHeight(status);
        if (mapVideoController.getMapView().isReady()) {
            mapVideoController.getMapView().setDronePosition(status.getLatitude(), status.getLongitude());
            mapVideoController.getMapView().addTrackPoint(status.getLatitude(), status.getLongitude());
            mapVideoController.getMapView().setDroneHeading(status.getHeading());
            // The map follows the drone only while it is not the full-screen pane, so a user
            // panning the full-size map is not pulled back.
            if (!mapVideoController.isFullScreen()) {
                mapVideoController.getMapView().moveToDrone();
            }
        }
        aiFlightController.onFlightUpdate();
        aiFlightController.updateFlightStatus(status);
        midaRoPanel.onFlightDataUpdate(status);
        telemetryPanel.onMidaRoStatus(status);
        sonarDistanceView.updateStatus(status);
    }

    /**
     * In debug mode the signal state is also drawn as an overlay on the map/video view.
     */
    @Override
    public void onUpdate(AutoFcSignalState signalState) {
        topBarPresenter.updateFcSignal(signalState);
        if (AppConfig.debugMode) {
            mapVideoController.addOverlayItem(signalState);
        }
    }


    /**
     * Countdown seconds are shown in the top bar.
     */
    @Override
    public void onTick(int secondsLeft) {
        topBarPresenter.onEmptyUpdate(secondsLeft);
    }

    @Override
    public void onFcRelayInfo(AutoFcRelayInfo info) {
        topBarPresenter.updateSignal(info);
    }

    @Override
    public void onSettingsState(boolean enabled) {
        ToolPanel panel = toolPanel;
        if (panel != null) {
            panel.setSwitchState(enabled);
        }
    }

    @Override
    public void onTrackingInfo(VcTrackingInfo info) {
        aiTrackController.showTargetsAlt(info);
    }

    @Override
    public void onSource(SettingsState state) {
    }

    @Override
    public void onReset() {
        if (takeoffLandingPanel != null) {
            takeoffLandingPanel.resetToIdle();
        }
    }

    @Override
    public void onMode(AutoRelayHeart heart) {
        topBarPresenter.setRelayHeart(heart);
    }

    @Override
    public void onMessage(BoolStateAck ack) {
        if (cameraParamAdjuster != null) {
            cameraParamAdjuster.onParamChanged(ack);
        }
    }

    @Override
    public void onRelayInfo(AutoRelayInfo status) {
    }

    /**
     * Tracks which links run over 4G (type 1), starts or resets the 4G manager from the module
     * status, and writes the link details to the debug view when it exists.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onRelayLinkType(AutoRelayLinkType state) {
        boolean linkState = state.getFpvLinkType() == 1;
        // video link dropped: ask the aircraft to reopen it
        if (AppConfig.isFpvLink4g && !linkState) {
            SdkCommandSender.getInstance().openVideoLink((byte) 1, (result, payload) -> logRelayLink(result, payload));
        }
        // Saved after the check above, so the next update compares against this one.
        AppConfig.isFpvLink4g = linkState;
        AppConfig.isDataLink4g = state.getDataLinkType() == 1;
        // 0 leaves the 4G manager untouched. Otherwise it is started, then 2 resets the
        // connection, 6 resets it and marks 4G unavailable, 3 releases it and marks 4G available,
        // and other values mark 4G unavailable.
        int phoneModuleStatus = state.getP2pLinkStatus();
        if (phoneModuleStatus != 0) {
            FourGConnectManager.getInstance().init();
            if (phoneModuleStatus == 2) {
                FourGConnectManager.getInstance().resetConnect();
            } else if (phoneModuleStatus == 6) {
                FourGConnectManager.getInstance().resetConnect();
                DroneHub.getInstance().getFourGState().setFourGUnavailable(true);
            } else if (phoneModuleStatus == 3) {
                FourGConnectManager.getInstance().release();
                DroneHub.getInstance().getFourGState().setFourGUnavailable(false);
            } else {
                DroneHub.getInstance().getFourGState().setFourGUnavailable(true);
            }
        }
        if (rsrqView != null) {
            rsrqView.setText("rsrq=" + state.getRsrq() + ",rsrp=" + state.getRsrp() + ",linkMode=" + state.getLinkMode() + ",dataLink=" + state.getDataLinkType() + ",fpvLink="
                    + state.getFpvLinkType() + ", 4G模块：" + state.getP2pLinkStatus() + ",snr=" + String.format("%.2f", state.getSnr()) + ", band=" + state.getLinkQuality() + ",iCnntType=" + FourGConnectManager.getInstance().getState()
            );
        }
        // When the data link is 4G, the link flag sent with acks is 1 while the aircraft is
        // connected and 0 otherwise.
        if (state.getDataLinkType() == 1) {
            byte linkFlag = (byte) (DroneHub.getInstance().getConnectState().isConnectDrone() ? 1 : 0);
            AckSender.getInstance().setLinkFlag(linkFlag);
        }
    }

    @Override
    public void onFinished() {
        timeoutSource.showFinished();
    }

    /**
     * The layout refresh comes before the AI start; the stored panel visibility is then applied
     * again.
     */
    public void handleLevel(int level) {
        mapVideoController.refreshLayout();
        aiFlightController.startLevel(level);
        setControlsVisible(panelsVisible);
    }

    /**
     * Hides the flight panels before starting return home and marks the AI state running in
     * timeoutSource.
     */
    public void handleReturnHome() {
        hideRunningPanels();
        aiFlightController.startReturnHome();
        timeoutSource.setAiRunning(true);
    }

    /**
     * Starts the mode with step -1 and route 0.
     */
    public void handleMode(int type) {
        hideRunningPanels();
        timeoutSource.setAiRunning(true);
        aiFlightController.startMode(type, -1L, 0);
    }

    /**
     * Hides the panels that an AI flight or full screen covers; the action panel and map are
     * handled by the callers.
     */
    public void hideRunningPanels() {
        topBarPresenter.hide();
        leftToolsController.hide();
        bottomBarPanel.hide();
        timeoutSource.hide();
        telemetryPanel.hideMidaRoPanel();
        takeoffLandingPanel.hideContainer();
    }

    /**
     * Shows the telemetry panel and, if checked, the take-off column.
     */
    public void restoreTelemetry() {
        telemetryPanel.showMidaRoPanel();
        takeoffLandingPanel.showContainerIfChecked();
    }

    /**
     * Passes the first, second and fourth arguments to startMode in that order.
     */
    public void handleTrack(int mode, long step, int listId, int routeId) {
        hideRunningPanels();
        aiFlightController.startMode(mode, step, routeId);
        timeoutSource.setAiRunning(true);
    }

    /**
     * Ends an AI flight view: all bars return, the AI flag clears, the map shows, and the stored
     * panel visibility is applied last.
     */
    public void restoreMainUi() {
        topBarPresenter.show();
        leftToolsController.show();
        topBarPresenter.show();
        bottomBarPanel.show();
        timeoutSource.show();
        timeoutSource.setAiRunning(false);
        timeoutSource.setVideoShown(!mapVideoController.isFullScreen());
        telemetryPanel.showMidaRoPanel();
        takeoffLandingPanel.showContainerIfChecked();
        mapVideoController.showMap();
        // A line page (showFullScreen) hid the radar; radar and live bar go with the video.
        screenOverlay.setRadarShown(mapVideoController.isFullScreen());
        liveStatusLayout.setVisibility(liveActive && mapVideoController.isFullScreen() ? View.VISIBLE : View.INVISIBLE);
        setControlsVisible(panelsVisible);
    }

    /**
     * Shows the bars with the remote display and remote mode on, and hides the take-off column.
     */
    public void enterRemoteMode() {
        topBarPresenter.show();
        leftToolsController.show();
        topBarPresenter.show();
        bottomBarPanel.show();
        timeoutSource.show();
        timeoutSource.showRemote();
        timeoutSource.setVideoShown(!mapVideoController.isFullScreen());
        telemetryPanel.refreshMapOptions();
        takeoffLandingPanel.setContainerVisible(false);
        timeoutSource.setRemoteMode(true);
    }

    /**
     * Clears the AI running and remote states, restores telemetry, optionally toasts the message,
     * and sets the bottom bar's AI button from the controller.
     */
    public void showErrorState(boolean isNeedToast, String result) {
        timeoutSource.setAiRunning(false);
        telemetryPanel.showMidaRoPanel();
        takeoffLandingPanel.showContainerIfChecked();
        if (isNeedToast) X8ToastUtil.showToast(X8sMainActivity.this, result, Toast.LENGTH_SHORT);
        timeoutSource.setRemoteMode(false);
        bottomBarPanel.setAiEnabled(aiFlightController.isAiEnabled());
        RemoteControlState.active = false;
    }

    /**
     * Same layout as enterRemoteMode, but with remote mode off, AI enabled on the bottom bar and
     * RemoteControlState active.
     */
    public void enterLocalMode() {
        topBarPresenter.show();
        leftToolsController.show();
        topBarPresenter.show();
        bottomBarPanel.show();
        timeoutSource.show();
        timeoutSource.showRemote();
        timeoutSource.setVideoShown(!mapVideoController.isFullScreen());
        telemetryPanel.refreshMapOptions();
        takeoffLandingPanel.setContainerVisible(false);
        timeoutSource.setRemoteMode(false);
        bottomBarPanel.setAiEnabled(true);
        RemoteControlState.active = true;
    }

    /**
     * Sets up the same bars and remote mode as enterRemoteMode.
     */
    public void enterDeviceMode() {
        topBarPresenter.show();
        leftToolsController.show();
        topBarPresenter.show();
        bottomBarPanel.show();
        timeoutSource.show();
        timeoutSource.showRemote();
        timeoutSource.setVideoShown(!mapVideoController.isFullScreen());
        telemetryPanel.refreshMapOptions();
        takeoffLandingPanel.setContainerVisible(false);
        timeoutSource.setRemoteMode(true);
    }

    public boolean isAiFlightActive() {
        return aiFlightController.isRunning();
    }

    /**
     * The video takes the full screen before the resumed flight starts.
     */
    public void handleResume() {
        hideRunningPanels();
        mapVideoController.showFullScreen();
        aiFlightController.startResume();
        timeoutSource.setAiRunning(true);
        setControlsVisible(panelsVisible);

    }

    /**
     * Hides the map/video card before the take-off flight starts.
     */
    public void handleTakeoff() {
        hideRunningPanels();
        mapVideoController.hideMapVideo();
        aiFlightController.startTakeoff();
        timeoutSource.setAiRunning(true);
        setControlsVisible(panelsVisible);
    }

    /**
     * Shows the small screen before the speed setting starts.
     */
    public void handleSpeed(int speed) {
        hideRunningPanels();
        mapVideoController.showSmallScreen();
        aiFlightController.startSpeed(speed);
        timeoutSource.setAiRunning(true);
        setControlsVisible(panelsVisible);

    }

    /**
     * Hides the map/video card, as for take-off, before the pause starts.
     */
    public void handlePause() {
        hideRunningPanels();
        mapVideoController.hideMapVideo();
        aiFlightController.startPause();
        timeoutSource.setAiRunning(true);
        setControlsVisible(panelsVisible);
    }

    /**
     * Heading from the sensor hub turns the map, once ready, and the attitude ball's north marker.
     */
    @Override
    public void onValue(float value) {
        if (mapVideoController.getMapView().isReady()) {
            mapVideoController.getMapView().setAngle(value);
        }
        attitudePanel.setNorthAngle(value);
    }

    /**
     * Applies the layout and records the matching displayMode, so swipes and key blocking see the
     * new state.
     */
    public void setFullScreenState(boolean full) {
        setFullScreen(full);
        if (full) {

            displayMode = DisplayMode.FULL;
        } else {
            displayMode = DisplayMode.NORMAL;
        }
    }

    /**
     * Entering hides the flight panels, action panel and map. Leaving brings the bars back and
     * shows telemetry only when no AI flight runs.
     */
    public void setFullScreen(boolean fullscreen) {
        if (fullscreen) {
            hideRunningPanels();
            actionPanel.hide();
            mapVideoController.hideMapView();

        } else {
            topBarPresenter.show();
            timeoutSource.show();
            leftToolsController.show();
            bottomBarPanel.show();

            if (!aiFlightController.isRunning()) {
                telemetryPanel.showMidaRoPanel();
                takeoffLandingPanel.showContainerIfChecked();
            }
            // The map size and scale follow the current pane; map and attitude ball use the stored
            // panel visibility.
            timeoutSource.setMapLarge(!mapVideoController.isFullScreen());
            telemetryPanel.updateScaleVisibility(mapVideoController.isFullScreen());
            mapVideoController.setMapVisible(panelsVisible);
            attitudePanel.setRootVisible(panelsVisible);
        }
        // The radar is hidden in full screen and shown again when it ends.
        screenOverlay.setRadarShown(!fullscreen);
    }

    @Override
    public void onTrackObjects(VcTrackObjsAck trackObjInfos) {
        aiTrackController.showObjects(trackObjInfos);
    }

    @Override
    public void onLandingTarget(AckVcSetRectF ack) {
        visionTrackPanel.setTrackTarget(ack);
    }

    @Override
    public void setEnabled(boolean enabled) {
        timeoutSource.setEnabledState(enabled);
    }

    @Override
    public void onLink(ModeStateMessage state) {
        takeoffLandingPanel.onHeartbeatChanged(state);
        timeoutSource.onModeState(state);
    }

    @Override
    public void onNotify(HomeLocation loc) {
        if (mapVideoController.getMapView().isReady()) {
            mapVideoController.getMapView().addHomeMarker(loc.getLatitude(), loc.getLongitude());
        }
    }

    @Override
    public void onCount(int season) {
        if (takeoffLandingPanel != null) {
            takeoffLandingPanel.setTaskType(season);
            takeoffLandingPanel.showTaskStartingTip();
        }
    }

    /**
     * When the camera comes online after being offline, the controls re-read the camera's
     * parameters before the online flag is raised. The flag is raised only when cameraControls
     * exists; a change to offline, or any other case, is stored directly.
     */
    @Override
    public void onModeFlag(boolean enable) {
        // Camera online state is kept in the DroneHub camera state, read here before the change.
        boolean online = DroneHub.getInstance().getCameraState().online;
        if (enable && !online) {
            if (cameraControls != null) {
                cameraControls.close();
                DroneHub.getInstance().getCameraState().online = enable;
            }
        } else {
            DroneHub.getInstance().getCameraState().online = enable;
        }
    }


    @Override
    public void onHangerSelected(boolean selected) {
        bottomBarPanel.setHangerSelected(selected);
    }

    /**
     * Error codes reach the left tools only while the screen is resumed.
     */
    @Override
    public void onErrorInfos(List<X8ErrorCodeInfo> infos) {
        if (resumed) {
            leftToolsController.setErrorCodes(infos);
        }
    }

    /**
     * Each heartbeat is passed on to the AI panel, top bar, telemetry, take-off panel, bottom bar
     * and tool panel.
     */
    @Override
    public void onFlag(AutoFcHeart source, boolean unwantedFlag) {
        midaRoPanel.updateHeart(source, unwantedFlag);
        topBarPresenter.updateFlightStatus(source);
        telemetryPanel.updateMidaRoState(source, unwantedFlag);
        takeoffLandingPanel.updateFlightState(source);
        bottomBarPanel.onAutoFcHeart(source);
        if (AppConfig.debugMode) mapVideoController.addOverlayListener(source);
        takeoffLandingPanel.updateFlightState(source);
        toolPanel.updateHeart(source);
    }

    /**
     * Battery data also goes to the warning controller, which checks thresholds; these are reset
     * on disconnect.
     */
    @Override
    public void onStatus(AutoFcBattery source) {
        topBarPresenter.updateBattery(source);
        toolPanel.updateBattery(source);
        batteryWarning.checkBattery(source);
    }

    /**
     * Called on each connection update. The connected branch enables panels and starts reporters
     * and requests; the disconnected branch resets panels and state so the next connection starts
     * fresh.
     */
    @Override
    public void onConnectionState(ConectState connectState) {

        // In offline mode nothing below runs, including the guide and the attitude ball updates.
        if (AppConfig.offlineMode) return;
        FourGConnectManager.getInstance().setPendingLogin(connectState.isConnectDrone());
        FourGConnectManager.getInstance().setRcRelayConnected(connectState.isConnectRelay());
        topBarPresenter.setSignalVisible(connectState.isConnectRelay());
        toolPanel.setConnectState(connectState);

        // Several requests below repeat on each connected update until their reply flag or counter
        // stops them.
        if (connectState.isConnectDrone()) {
            topBarPresenter.onConnectionChanged(true);
            leftToolsController.onRelayChanged(true);
            cameraControls.setConnected(true);
            timeoutSource.setConnected(true);
            mapVideoController.setVideoFlag(true);
            fileBrowser.setConnected(true);
            reportTrigger.setEnabled(true);
            aiFlightController.setConnected(true);
            takeoffLandingPanel.onRelayChanged(true);

            // only every other connected update sends this request
            if (stateRequestToggle == 0) {
                controlSender.requestState(null);
                stateRequestToggle = 1;
            } else {
                stateRequestToggle = 0;
            }
            visionTrackPanel.onRelayChanged(true);
            bottomBarPanel.onRelayChanged(true);
            telemetryPanel.onRelayChanged(true);
            locationReporter.start();
            firmwareUpdateChecker.onConnected();
            // Example: settingsSynced false and needsSettingsSync true send one sync and set the
            // flag. A later update reporting a settings reset clears it, so the following update
            // syncs again.
            if (!settingsSynced && DroneHub.getInstance().getAppState().needsSettingsSync()) {
                if (commandSender != null) {
                    commandSender.syncSettings();
                }
                settingsSynced = true;
            }
            agpsUploader.start();

            if (DroneHub.getInstance().getAppState().isSettingsReset()) {
                settingsSynced = false;
            }

            // Retried on each connected update until a serial number is read.
            if (needFetchSn) {
                loadFirmwareSn();
            }
            // Sends the no-fly zones from the downloaded version once it is known.
            if (nfzVersion != -1) {
                nfzSender.startLoading(nfzVersion, 0, 0);
            }

            // Camera info is requested while the reply count allows; see ackCount.
            if (ackCount <= 3) {
                controlSender.requestCameraInfo((result, payload) -> onCameraAck(result, payload));
            }
            // The video link is requested until one request succeeds.
            if (!videoLinkOpened) {
                sdkCommandSender.openVideoLink((byte) 1, (result, payload) -> onFcRelayAck(result, payload));
            }

        } else {
            // Resets panels and clears ackCount, settingsSynced and videoLinkOpened so the next
            // connection repeats the startup requests.
            bottomBarPanel.showDisconnectedState();
            timeoutSource.onDisconnected();
            leftToolsController.resetTools();
            topBarPresenter.resetStatusDisplay();
            midaRoPanel.resetAiPanel();
            mapVideoController.pauseMap();
            ackCount = 0;
            leftToolsController.onRelayChanged(false);
            cameraControls.setConnected(false);
            timeoutSource.setConnected(false);
            fileBrowser.setConnected(false);
            mapVideoController.setVideoFlag(false);
            exitFullScreenIfNeeded();
            reportTrigger.setEnabled(false);
            DroneHub.getInstance().getFourGState().reset();
            aiFlightController.setConnected(false);
            visionTrackPanel.onRelayChanged(false);
            bottomBarPanel.onRelayChanged(false);
            telemetryPanel.onRelayChanged(false);
            takeoffLandingPanel.onRelayChanged(false);
            locationReporter.stop();
            settingsSynced = false;
            agpsUploader.stop();
            batteryWarning.resetThresholds();
            videoLinkOpened = false;
        }
        // Runs for both branches; the guide itself waits for drone and relay to be connected.
        showGuideIfReady(connectState);
        attitudePanel.setPlaneVisible(connectState.isConnectDrone());
        firmwareUpdateChecker.setConnectState(connectState);
    }

    /**
     * Tracks network availability for 4G login and the top bar's network flag.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(data.getAction())) {
                ConnectivityManager connectMgr = (ConnectivityManager) X8sMainActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean isNetworkAvailable = false;
                if (null != connectMgr && null != connectMgr.getActiveNetworkInfo()) {
                    isNetworkAvailable = connectMgr.getActiveNetworkInfo().isAvailable();
                }
                FourGConnectManager.getInstance().setNetworkAvailable(isNetworkAvailable);
                topBarPresenter.setRightViewFlag(isNetworkAvailable);
                AutoRelayLinkType linkType = DroneHub.getInstance().getRelayState().getLinkType();
                // The 4G no-network flag changes only when the relay reports a non-zero 4G module
                // status.
                if (linkType != null && linkType.getP2pLinkStatus() != 0) {
                    DroneHub.getInstance().getFourGState().setNoNetwork(!isNetworkAvailable);
                }
                // Regaining the network retries the 4G login.
                if (isNetworkAvailable) {
                    AppLog.info("X8sMain", "网络已连接，可以登录4G");
                    FourGConnectManager.getInstance().reconnect4G();
                }
            }
        }


    };

    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
    }



    /**
     * Maps camera mode codes to photo or record mode, then updates the camera displays.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onResult(CameraStateAdvAck ack) {
        // Ignored while no camera connection is counted or in offline mode.
        if (DroneHub.getInstance().getCameraState().getConnectCount() <= 0 || AppConfig.offlineMode) {
            return;
        }
        int status = ack.getMode();
        // Modes 16, 17, 19, 20, 21 and 22 are photo modes and 32, 33, 34, 36, 38 and 39 are record
        // modes; other codes leave the mode unchanged.
        switch (status) {
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22: {
                if (VideoResolutionTable.captureMode != VideoResolutionTable.CaptureMode.takePhoto) {
                    VideoResolutionTable.captureMode = VideoResolutionTable.CaptureMode.takePhoto;
                }
                break;
            }
            case 32:
            case 33:
            case 34:
            case 38:
            case 39:
            case 36:
                if (VideoResolutionTable.captureMode != VideoResolutionTable.CaptureMode.record) {
                    VideoResolutionTable.captureMode = VideoResolutionTable.CaptureMode.record;
                }
                break;
            default:
                break;
        }


        // State 2 sets recording whatever the mode code was.
        if (ack.getState() == 2) {
            VideoResolutionTable.captureMode = VideoResolutionTable.CaptureMode.recording;
        }

        timeoutSource.updateCameraState(ack);
        bottomBarPanel.onCameraState(ack);
        cameraControls.updateCameraState(ack);


        // Info values 2, 3 and 6 post a false camera-state event on the event bus.
        if (ack.getInfo() == 3 || ack.getInfo() == 2 || ack.getInfo() == 6) {
            EventBus.getDefault().post(new KeyValue<>("x8_camera_state_event_key", Boolean.FALSE));
        }


        // Debug mode shows sensor temperature, colour, ISO and exposure in the heating row.
        if (AppConfig.debugMode) {
            sensorTempContainer.setVisibility(View.VISIBLE);
            sensorTempText.setText(ack.getSensorTemperature() + "Color:" + ack.getColor() + "iso:" + ack.getIso() + "exposure:" + ack.getExposure());
        }
    }

    /**
     * Lowers or raises the video resolution from the relay signal level; level 1, or no relay
     * info, leaves it unchanged.
     */
    private void switchVideoResolution() {
        SignalState relayInfo = DroneHub.getInstance().getRelayState().getRelayInfo();
        if (relayInfo == null) {
            return;
        }
        // Weak signal (level 0) at 720 lines or more asks for code 240, which the log labels
        // 640x480.
        if (relayInfo.getSignalLevel() == 0 && AppConfig.videoHeight >= 720) {
            SdkCommandSender.getInstance().setVideoResolution(240, new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object payload) {
                    AppLog.debug("x8dmain", "switch 640x480 =>" + result.success);
                }
            });
            return;
        }
        // Level 2 or more below 720 lines asks for code 254, which the log labels 720p.
        if (relayInfo.getSignalLevel() >= 2 && AppConfig.videoHeight < 720) {
            SdkCommandSender.getInstance().setVideoResolution(254, new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object payload) {
                    AppLog.debug("x8dmain", "switch 720p =>" + result.success);
                }
            });
        }
    }

    /**
     * Reads the serial number from the aircraft, then checks activation by region.
     */
    private void loadFirmwareSn() {
        controlSender.requestSerialNumber(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object payload) {
                if (result != null && result.isSuccess()) {
                    DeviceSnAck snAck = (DeviceSnAck) payload;
                    serialNumber = snAck.getSn();
                    if (AppConfig.debugMode) {
                        setPowerText(serialNumber);
                    }
                    needFetchSn = false;
                    // In the China service region the aircraft's own activation state is asked;
                    // elsewhere the server is asked directly.
                    if (((ServiceItem) SPStoreManager.getInstance().getObject("service_item_key", ServiceItem.class))
                            .isChina()) {
                        checkSnActivateState();
                        return;
                    }
                    checkActiveStatus(serialNumber);
                }
            }
        });
    }


    /**
     * Writes the text into the power field and reads it back.
     */
    public void setPowerText(String text) {
        EditText powerEdit = findViewById(R.id.tv_pow);
        powerEdit.setText(text);
        String power = powerEdit.getText().toString().trim();
        // The trimmed text is parsed as ErrorState's system time, with an empty field giving 0.
        ErrorState.setSystemTime(Long.parseLong(power.equals("") ? "0" : power));

    }

}
