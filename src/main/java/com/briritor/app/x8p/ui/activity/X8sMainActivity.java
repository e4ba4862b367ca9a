/*
 * Runs the main flight screen: it builds the panel controllers over one root view, joins them with
 * callback objects, and turns drone data into display updates. onCreate sets up the window,
 * creates the UpdateChecker and calls initViews. initViews creates the panels, registers this
 * activity with DroneHub and SessionManager, then calls initManagers, which creates the command
 * senders and hands them to the panels. After that, callbacks such as onChange, onStatus, onResult
 * and onConnectionState pass incoming data to the panels. Panel events come back through the
 * anonymous callback fields into the mode-start methods, which hide the sub panels and give
 * control to flightModeController. The fields screenMode, panelsHidden, isTrackingMode and
 * isResumed are shared by every handler and decide which RC keys act and which views show.
 */
package com.briritor.app.x8p.ui.activity;

import org.greenrobot.eventbus.EventBus;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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
import com.briritor.app.x8p.R;
import com.briritor.app.x8p.controls.camera.CameraSettings;
import com.briritor.app.x8p.controls.camera.CameraSettings2;
import com.briritor.app.x8p.ui.album.download.X8MediaActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.common.services.UsbHostService;
import com.briritor.common.widget.guide.core.GuideBuilder;
import com.briritor.common.widget.guide.core.GuideSession;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.network.DynamicNFZManager;
import com.briritor.network.InsuranceManager;
import com.briritor.network.entity.DynamicNFZEntity;
import com.briritor.network.entity.NetModel;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.ConectState;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import app.ai.panel2.AccurateLandingTipController;
import aimode.TimeFormatter;
import app.callbacks.BaseViewController;
import app.callbacks.CameraEventCallback;
import app.callbacks.FcStatusHelper;
import app.callbacks.FlightState;
import app.callbacks.FloatCallback;
import app.callbacks.GalleryCallback;
import app.callbacks.GeneralActions;
import app.callbacks.PointCallback;
import app.callbacks.QuadStateCallback;
import app.callbacks.RecordCallback;
import app.callbacks.SensorCallback;
import app.callbacks.SettingsCallback;
import app.callbacks.TipDialog;
import app.callbacks.TwoStringCallback;
import app.control2.AoaConnector;
import app.control2.CameraSender;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.control2.ExtendedSender;
import app.control2.PhotoController;
import app.control2.SdkCommandSender;
import app.control2.SdkListenerHub;
import app.control2.SessionHandler;
import app.core.AppConfig;
import app.core.AppContextHolder;
import usb.session.SessionManager;
import app.control.DeviceState;
import app.ui.LiveStopDialog;
import app.core2.DroneHub;
import app.core2.ErrorState;
import app.core2.GimbalState;
import app.core2.SettingsState;
import app.errors.ErrorMessages;
import app.base.KeyValue;
import cache.LocalFirmwareCache;
import app.connect.FourGConnectManager;
import x8.display.PressureGpsInfo;
import x8.display.StateHolder;
import app.guide2.GuideFactory;
import app.agps.AgpsAssistant;
import app.agps.AgpsCallbackHolder;
import app.agps.GpsReporter;
import app.agps.SensorHub;
import app.agps.StateToggle;
import highlight.HighlightBuilder;
import highlight.HighlightShape;
import firmware.callback.TransferState;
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
import app.listener2.ResultListener;
import app.listener2.SourceListener;
import app.listener2.StateListener;
import app.listener2.StatusListener;
import app.listener2.ToggleListener;
import app.listener2.UpdateListener;
import android.location.LocationListener;
import app.mapconfig.MapConfigurator;
import camera.CameraCallback;
import app.ack.AckVcSetRectF;
import app.ack.AutoFcSignalState;
import app.ack.AutoRelayHeart;
import app.ack.AutoRelayLinkType;
import app.ack.BoolStateAck;
import app.ack.CameraStateAdvAck;
import app.ack.AckCameraCurrentParameters;
import com.briritor.x8sdk.entity.X8CameraParamsValue;
import app.ack.FlightStatus;
import app.ack.AutoFcBattery;
import app.ack.AutoFcHeart;
import app.ack.DeviceSnAck;
import app.ack.HomeLocation;
import app.ack.VcTrackObjsAck;
import app.ack.VcTrackingInfo;
import app.camera.ui.MeteringPresenter;
import app.state.DisplayMode;
import app.state.CheckItemType;
import app.nfz.send.DynamicNfzSender;
import overlay.OverlayPanel;
import ai.mode.listener.MidaRoControlPanel;
import ai.mode.listener.AiPanelListener;
import ai.mode.listener.AiTrackController;
import ai.mode.listener.AvoidanceRadarPresenter;
import ai.mode.listener.BottomParameterPanel;
import ai.mode.listener.CameraParamStepper;
import ai.mode.listener.LeftToolsPanel;
import ai.mode.listener.LowBatteryAlert;
import ai.mode.listener.MapOptionsPanel;
import ai.mode.listener.MapVideoController;
import ai.mode.listener.PlaneStatusHolder;
import panels.RouteTarget;
import ai.mode.listener.TopStatusBar;
import ai.mode.listener.UpdateChecker;
import app.playback.ModeStateMessage;
import recorder.VideoRecorder;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import router.Router;
import app.x8.ui.CameraAdjustHolder;
import settings.RcController;
import app.settings.SettingsManager;
import throttle.ThrottleManager;
import app.util2.AppLog;
import app.util2.DisplayUtil;
import app.util2.ToastUtils;
import app.image.ScreenUtil;
import app.youtube.GoogleSignInHelper;

import java.util.List;
import java.util.Map;

public class X8sMainActivity extends BaseActivity implements ConnectionListener, ResultListener, UpdateListener, StateListener, ModeListener, AttachListener, StatusListener, FloatCallback, NotifyListener, ItemListener, SourceListener, ErrorInfoListener, IndexListener, MessageListener, ToggleListener, CountListener, LinkListener {

    /**
     * Settings panel controller: showItem opens one check item (RC, FC, gimbal, battery, channel,
     * drone state) and closePanel hides the panel again; most menu and key actions go through it.
     */
    private RcController rcController;
    private CameraAdjustHolder cameraAdjustPanel;
    private MapVideoController mainPanelController;
    private TopStatusBar leftPanelController;
    private BottomParameterPanel bottomBarController;
    private RouteTarget topBarController;
    private UpdateChecker updateChecker;
    private GoogleSignInHelper authManager;
    private LeftToolsPanel warningPanel;
    private OverlayPanel overlayPanel;
    private VideoRecorder videoRecorder;
    private MeteringPresenter meteringPresenter;
    private AiPanelListener gimbalPanel;
    private CameraSettings2 cameraPanel;
    private AccurateLandingTipController landingTipController;
    private MapOptionsPanel sideMenuPanel;
    private MidaRoControlPanel tipsPanel;
    private StateToggle fenceMonitor;
    private SessionHandler missionHandler;
    private GuideSession guideOverlay;
    private AiTrackController telemetryPanel;
    private CommandSender missionManager;

    /**
     * Set once a no-op request has been sent for a drone that needs an NFZ sync, so later
     * connection callbacks don't resend it; cleared when the aircraft reports NFZ synced and on
     * disconnect.
     */
    private boolean hasPendingNfzCheck;
    /**
     * True when the camera reports image meter value 2 (set in cameraStateListener.onItemChosen);
     * touch metering in fullscreenListener.onPoint and the metering icon state depend on it.
     */
    private boolean isTrackingMode;
    private PhotoController alarmManager;
    private LowBatteryAlert lowBatteryAlert;
    private TimeFormatter flightModeController;
    private ControlSender flightDataManager;
    private GpsReporter gpsReporter;
    private CameraParamStepper paramStepper;
    private AvoidanceRadarPresenter bottomPanel;
    private ExtendedSender extendedSender;
    private View rootView;
    private AgpsAssistant agpsAssistant;
    private View aiExecuteView;
    private DynamicNfzSender nfzSender;
    private SdkCommandSender droneCommander;
    private View settingsShowView;
    private CameraSender rcStateListener;
    private StateHolder stateHolder;
    private SensorHub networkStatusManager;
    /**
     * Metering icon visibility saved by homeListener when the panels are hidden, so the same state
     * comes back when they are shown again.
     */
    private int savedMeteringVisibility;
    private String liveUrl;
    /**
     * Flips between 0 and 1 on each drone-connected callback, so requestSync goes out on every
     * other one: the first call sends it and sets 1, the second only resets to 0, the third sends
     * again.
     */
    private int syncToggle = 0;


    /**
     * Version of the dynamic no-fly-zone data loaded from the server; -1 means nothing was loaded,
     * and then onConnectionState does not start nfzSender.
     */
    private int nfzVersion = -1;
    /**
     * Opens the drone-state check item only when the stored "fly_inspect_auto_on" flag (true by
     * default) and the argument are both true; in every other case it closes the RC panel with
     * false. onCreate and the guide listener pass true, and showGuideIfReady passes false before
     * showing the guide.
     */
    private void setAutoInspect(boolean isUpDataAuto) {
        boolean flyInspectAutoOn = SPStoreManager.getInstance().getBoolean("fly_inspect_auto_on", true);
        if (!flyInspectAutoOn || !isUpDataAuto) {
            rcController.closePanel(false);
            return;
        }
        // refreshPanelsAfterClose then hides the bars, the map card and the pose ball behind the
        // opened item.
        rcController.showItem(CheckItemType.DRONE_STATE);
        refreshPanelsAfterClose();
    }


    /**
     * True from onResume until onStop (onPause does not clear it); RC key handling and error-code
     * display check it.
     */
    boolean isResumed;
    /**
     * Starts as NORMAL; fullscreenListener, setFullscreenState and exitFullscreenIfNeeded switch
     * it, and isRcKeyBlocked treats FULL as blocking.
     */
    private DisplayMode screenMode = DisplayMode.NORMAL;
    /**
     * Last value given to setPanelsHidden. Many methods call setPanelsHidden(panelsHidden) after
     * changing other views so the hidden or shown state is applied again. It starts as true.
     */
    private volatile boolean panelsHidden = true;
    private PlaneStatusHolder poseBallPanel;

    /**
     * Gesture callback given to mainPanelController. Index 1 enters full screen and index 3 leaves
     * it, each only while the aircraft is connected and only from the opposite mode, so a repeated
     * gesture does nothing.
     */
    public PointCallback fullscreenListener = new PointCallback() {
        @Override
        public void onIndex(int mode) {
            if (DroneHub.getInstance().getAircraft().isConnected()) {
                // The toast is shown and screenMode changes only on a real change from NORMAL to
                // FULL.
                if (mode == 1) {
                    if (screenMode == DisplayMode.NORMAL) {
                        setFullscreen(true);
                        X8ToastUtil.showToast(X8sMainActivity.this, getString(R.string.x8_in_fullscreen), Toast.LENGTH_SHORT);
                        screenMode = DisplayMode.FULL;
                    }
                } else if (mode == 3 && screenMode == DisplayMode.FULL) {
                    setFullscreen(false);
                    X8ToastUtil.showToast(X8sMainActivity.this, getString(R.string.x8_out_fullscreen), Toast.LENGTH_SHORT);
                    screenMode = DisplayMode.NORMAL;
                }
            }
        }

        @Override
        public void onPoint(float x, float y) {
            // In factory mode taps never meter; otherwise a tap meters only while connected and in
            // tracking mode.
            if (AppConfig.isFactoryMode()) {
                return;
            }
            if (DroneHub.getInstance().getAircraft().isConnected() && isTrackingMode) {
                meteringPresenter.onTouchMetering(x, y);
            }
        }


    };

    /**
     * Empty TipDialog, passed to sideMenuPanel in initViews.
     */
    public TipDialog modeListener = new TipDialog() {


    };

    /**
     * getMainPanelController posts this, so the stored panelsHidden is applied again 100 ms after
     * the caller has had the controller and may have changed its layouts.
     */
    private void scheduleUiRefresh() {
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setPanelsHidden(panelsHidden);
            }
        }, 100L);
    }

    /**
     * Blocks an RC key when the activity is not resumed, a flight mode is running, the camera or
     * gimbal panel is open, the screen is in full mode, the RC settings panel is showing or the
     * camera adjust panel is visible. Any one of these is enough.
     */
    private boolean isRcKeyBlocked() {
        return !isResumed || flightModeController.isRunning() || cameraPanel.isShowing() || gimbalPanel.isShowing()
                || screenMode == DisplayMode.FULL || rcController.isShowing() || cameraAdjustPanel.isVisibleState();
    }


    /**
     * Given to topBarController as its gallery callback and to bottomBarController as its mode
     * controller.
     */
    public GalleryCallback cameraListener = new GalleryCallback() {
        @Override
        public void onOpen() {
            cameraPanel.hideSettings(true);

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onRefresh() {
            // The null check lets a refresh that arrives before initViews has created cameraPanel
            // do nothing.
            if (cameraPanel != null) {
                cameraPanel.refreshSettings();
            }
        }

        @Override
        public void onItemSelected(CameraSettings2.MenuType media) {

            if (cameraPanel.isShowing()) {
                cameraPanel.hideSettings(true);
                bottomBarController.onShow();
                leftPanelController.onShow();
                topBarController.setPanelBackground(0);
            } else {
                bottomBarController.onHide();
                leftPanelController.onHide();
                cameraAdjustPanel.onHide();
                cameraPanel.openPage(media);
                topBarController.setPanelBackground(getResources().getColor(R.color.black_80));
            }
            bottomBarController.updateRecordLabel();
        }

    };

    /**
     * RC menu actions given to the main and left panels. Each opens a settings item and then calls
     * refreshPanelsAfterClose so nothing overlaps it. Flight, safety and calibration all open the
     * FC item.
     */
    public FlightState rcPanelListener = new FlightState() {

        @Override
        public void onRcSettings() {
            rcController.showItem(CheckItemType.RC_ITEM);
            refreshPanelsAfterClose();
        }

        @Override
        public void onFcSettings() {
            rcController.showItem(CheckItemType.FC_ITEM);
            refreshPanelsAfterClose();
        }

        @Override
        public void onStopLive() {
            stopLive();
        }

        @Override
        public void onFlightSettings() {
            rcController.showItem(CheckItemType.FC_ITEM);
            refreshPanelsAfterClose();
        }

        @Override
        public void onExit() {
            finish();
        }

        @Override
        public void onGimbalSettings() {
            rcController.showItem(CheckItemType.GIMBAL_ITEM);
            refreshPanelsAfterClose();
            // Called after showItem, so the gimbal item is already open when it is expanded.
            rcController.expandGimbalItem();
        }

        @Override
        public void onBatterySettings() {
            rcController.showItem(CheckItemType.BATTERY_ITEM);
            refreshPanelsAfterClose();
        }

        @Override
        public void onSafetySettings() {
            rcController.showItem(CheckItemType.FC_ITEM);
            refreshPanelsAfterClose();
        }

        @Override
        public void onCalibration() {
            rcController.showItem(CheckItemType.FC_ITEM);
            // Calibration is opened inside the FC item that showItem opened just before.
            rcController.openCalibration();
            refreshPanelsAfterClose();
        }

        @Override
        public void onDroneState() {
            rcController.showItem(CheckItemType.DRONE_STATE);
            refreshPanelsAfterClose();
        }

        @Override
        public void onChannelSettings() {
            rcController.showItem(CheckItemType.CHANNEL_ITEM);
            refreshPanelsAfterClose();
        }
    };

    /**
     * Given to CameraParamStepper in initManagers: the first string goes to the camera panel's ISO
     * value and the second to its EV.
     */
    TwoStringCallback connectListener = new TwoStringCallback() {
        @Override
        public void onFirst(String model) {
            cameraPanel.setIsoValue(model);
        }

        @Override
        public void onSecond(String firmware) {
            cameraPanel.setEv(firmware);
        }
    };

    /**
     * Visibility callback from mainPanelController. onFirstFlag with hide true hides the switch,
     * the side options, the flight-mode view, the metering icon and the bottom bar; onSecondFlag
     * passes the value to setPanelsHidden.
     */
    public QuadStateCallback homeListener = new QuadStateCallback() {
        @Override
        public void onFirstFlag(boolean hide) {
            // The live status layout stays invisible while hide is true or no live stream is shown
            // (liveVisible false), so unhiding never shows it for a stream that isn't running.
            liveStatusLayout.setVisibility(hide || !liveVisible ? View.INVISIBLE : View.VISIBLE);
            topBarController.setSwitchVisible(!hide);
            sideMenuPanel.setOptionsVisible(!hide);
            // The map tools follow the map, which goes on the full screen when hide is true.
            sideMenuPanel.setMapOptionContainerHidden(!hide);
            flightModeController.setHidden(hide);
            if (!hide) {
                // Puts back the visibility saved below. If the icon was VISIBLE, hiding stores
                // VISIBLE and sets GONE, and unhiding sets VISIBLE again.
                meteringPresenter.setIconVisibility(savedMeteringVisibility, isTrackingMode);
                bottomBarController.showIfAllowed();
            } else {
                savedMeteringVisibility = meteringPresenter.getIconVisibility();
                meteringPresenter.setIconVisibility(View.GONE, isTrackingMode);
                bottomBarController.onHide();

            }

            // The avoidance radar view is visible exactly when hide is false; onIdle hides it
            // whatever the state.
            bottomPanel.setViewVisible(!hide);
        }

        @Override
        public void onSecondFlag(boolean hide) {

            setPanelsHidden(hide);
        }

        @Override
        public void onIdle() {
            bottomPanel.setViewVisible(false);
        }

        @Override
        public void onBusy() {
        }
    };

    /**
     * Gimbal/AI panel events mapped to mode starts. Follow the calls, not the callback names:
     * capture starts map mode, exposure starts landing with the value, record stop starts photo
     * mode, a battery change switches flight mode, disconnect starts takeoff, format starts
     * follow, and progress starts an AI plan.
     */
    public CameraEventCallback cameraEventListener = new CameraEventCallback() {
        @Override
        public void onModeChanged(int index) {
            onAiModeSelected(index);
        }

        @Override
        public void onCapture() {
            onMapAction();
        }

        @Override
        public void onExposureChanged(int value) {
            onLandAction(value);
        }

        @Override
        public void onRecordStart() {
            // Record start hides only the side options and the tips controls; the bars keep their
            // state.
            sideMenuPanel.hideOptions();
            tipsPanel.hideControls();
        }

        @Override
        public void onRecordStop() {
            onPhotoDone();
        }

        @Override
        public void onFlagsChanged(boolean ready, boolean recording) {
            if (ready) {
                leftPanelController.onShow();
                bottomBarController.onShow();
                topBarController.onShow();
                if (recording) {
                    sideMenuPanel.showTakeoffAndOptions();
                    tipsPanel.showButtonContainer();
                }
            }
        }

        @Override
        public void onConnect() {
            flightModeController.showAiPanel();

        }

        @Override
        public void onBatteryChanged(int battery) {
            onFlightModeSwitch(battery);
        }

        @Override
        public void onDisconnect() {
            onTakeoffAction();
        }

        @Override
        public void onFormat() {
            onFollowAction();
        }

        @Override
        public void onProgress(int index, long shot, int expectedBinBufSize, int flag) {
            onAiPlanSelected(index, shot, expectedBinBufSize, flag);
        }
    };

    /**
     * Empty CameraCallback handed to mainPanelController.playVideo.
     */
    private CameraCallback mediaListener = new CameraCallback() {

    };


    /**
     * Counts failed FC version requests. Success sets it to 3, and onConnectionState asks again
     * only while it is at most 3. Three failures from 0 give 3, which still allows a fourth
     * request; a fourth failure gives 4 and stops the requests until a disconnect sets it back to
     * 0.
     */
    private int connectRetryCount = 0;
    /**
     * Stays true until a device SN request succeeds, so each drone-connected callback asks for the
     * SN again until one answers.
     */
    private boolean isFirstConnect = true;

    /**
     * Reads the device SN, stores it in activationCode and, in factory mode, applies it with
     * applyPowerLimit. It then asks InsuranceManager whether the drone is active. isFirstConnect
     * is cleared before that server check, so a failing insurance call is not retried on the next
     * connection, while a failing SN request is.
     */
    private void checkInsuranceStatus() {
        flightDataManager.requestDeviceSn(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result != null && result.isSuccess()) {
                    DeviceSnAck snAck = (DeviceSnAck) data;
                    activationCode = snAck.getSn();

                    if (AppConfig.isFactoryMode()) {
                        applyPowerLimit(activationCode);
                    }

                    isFirstConnect = false;
                    InsuranceManager.getInstance()
                            .checkDroneActiveStatus(
                                    activationCode,
                                    new TransferState(new firmware.callback.ResultCallback() {
                                        @Override
                                        public void onFailure(Object s) {

                                        }

                                        @Override
                                        public void onSuccess(Object s1) {
                                            // The reply is a NetModel whose data holds a map; a
                                            // trimmed "status" of "0" starts activation. Any other
                                            // status, a missing status or an unsuccessful model
                                            // does nothing.
                                            NetModel netModel = JSON.parseObject(s1.toString(), NetModel.class);
                                            if (netModel.isSuccess()) {
                                                Map map = JSON.parseObject(netModel.getData().toString(), Map.class);
                                                String status = (String) map.get("status");
                                                if (status.trim().equals("0")) {
                                                    activateDrone();
                                                }
                                            }
                                        }
                                    })
                            );
                }
            }
        });
    }


    /**
     * Result handler for requestFcVersion; together with the check in onConnectionState it limits
     * how many version requests are made.
     */
    private void onCommandResult(CmdResult result, Object data) {
        if (result.isSuccess()) {
            connectRetryCount = 3;
        } else {
            connectRetryCount++;
        }
    }


    /**
     * Discards the result; it is used as the callback for requestSync.
     */
    private static void onNoopResult(CmdResult result, Object data) {
    }

    /**
     * Tool listener of warningPanel: opens the drone-state item through the RC panel listener.
     */
    private void showDroneState() {
        rcPanelListener.onDroneState();
    }

    /**
     * Pose-ball listener: shows the main panels again.
     */
    private void showMainPanels() {
        setPanelsHidden(false);
    }

    /**
     * Guide listener: after the guide, the drone-state check opens if the stored flag allows it.
     */
    private void onGuideNext(GuideSession guide) {
        setAutoInspect(true);
    }


    /**
     * Cover layer; while it is visible the back key does not close the RC panel.
     */
    private RelativeLayout coverLayout;
    private PercentLinearLayout liveStatusLayout;
    private ImageView liveStopImage;
    private TextView liveStatusText;
    private TextView liveTimeText;
    private TextView liveFpsText;
    /**
     * Whether a live stream status is meant to show. homeListener reads it so hiding and then
     * showing panels does not bring back a layout that setLiveStatusVisible turned off.
     */
    private boolean liveVisible;

    /**
     * Hiding resets the status text to "connecting", the time to 00:00 and the frame rate to 0.0,
     * so the next stream starts from clean values.
     */
    public void setLiveStatusVisible(boolean visible) {
        liveVisible = visible;
        liveStatusLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            liveStatusText.setText(getString(R.string.x8_controller_custom_live_connecting));
            liveTimeText.setText("00:00");
            liveFpsText.setText("FPS:0.0");
        }
    }

    /**
     * Switches the status text between "living" and "connecting".
     */
    public void setLiveText(boolean isStart) {
        liveStatusText.setText(getString(isStart ? R.string.x8_controller_custom_living : R.string.x8_controller_custom_live_connecting));
    }

    /**
     * Factory-mode readout, made visible in onResult, which also fills sensorTempLabel with the
     * sensor temperature and camera parameters.
     */
    private LinearLayout sensorTempContainer;
    /**
     * Written by onRelayLinkType only when it is not null.
     */
    TextView fourGStatusText;


    private TextView sensorTempLabel;

    /**
     * Created on first use by showLiveStopDialog and kept for later calls.
     */
    LiveStopDialog liveStopDialog;
    private LinearLayout ar1002InfoLayout;
    /**
     * Recording and live callbacks given to rcController. A saved file path is played as a live
     * stream and the status shows "connecting". Record start and capture error hide the same
     * panels, but start begins recording and error stops it.
     */
    public RecordCallback missionListener = new RecordCallback() {
        @Override
        public void onFileSaved(String path) {
            rcController.closePanel(true);
            liveUrl = path;
            // The path is kept in liveUrl, and the main panel plays it with the empty
            // mediaListener.
            mainPanelController.playVideo(path, mediaListener);
            setLiveStatusVisible(true);
            setLiveText(false);
        }

        @Override
        public void onRecordStart() {
            videoRecorder.startRecord();
            rcController.closePanel(false);

            // The map card is started only when the main panel is not already full screen.
            if (!mainPanelController.isFullscreen()) {
                mainPanelController.startMapCard();
            }

            topBarController.onHide();
            sideMenuPanel.hideOptions();
            tipsPanel.hideButtonContainer();
            leftPanelController.onHide();
        }

        @Override
        public void onRecordStop() {
            rcController.showLiveSettings();
        }

        // Shows the panels again, sets the switch visibility from the full-screen state and
        // applies panelsHidden again so the pose ball and layouts match the stored flag.
        @Override
        public void onPhotoTaken() {
            warningPanel.onShow();
            leftPanelController.onShow();
            bottomBarController.onShow();
            topBarController.onShow();
            sideMenuPanel.refreshOptionsVisibility();
            tipsPanel.showIfAllowed();
            topBarController.setSwitchVisible(mainPanelController.isFullscreen());

            mainPanelController.showSwitchButton();
            setPanelsHidden(panelsHidden);
        }

        @Override
        public void onCaptureError() {
            videoRecorder.stopRecord();
            rcController.closePanel(false);

            if (!mainPanelController.isFullscreen()) {
                mainPanelController.startMapCard();

            }

            topBarController.onHide();
            sideMenuPanel.hideOptions();
            tipsPanel.hideButtonContainer();
            leftPanelController.onHide();
        }

        @Override
        public void onStorageChanged() {
            // Refreshes the storage figures before redrawing the view that shows them.
            videoRecorder.refreshStorage();
            videoRecorder.updateStorageView();
        }
    };

    /**
     * Menu actions given to rcController. Most open one of its pages; a params reset sets the map
     * view mode, and a unity change refreshes telemetry and the flight-mode view.
     */
    public GeneralActions menuListener = new GeneralActions() {

        @Override
        public void openUpdate() {
            rcController.showPlatformPage();
        }

        @Override
        public void openFrequencyPoint() {
            rcController.showStreamPage();
        }

        @Override
        public void onUnityChanged(boolean image) {
            leftPanelController.refreshTelemetry();
            flightModeController.onMenuAction();
        }

        @Override
        public void openLive() {
            // Tells the live page whether a stream status is currently on screen.
            rcController.showLivePage(liveStatusLayout.getVisibility() == View.VISIBLE);
        }

        @Override
        public void onParamsReset(int type) {
            mainPanelController.getMapView().setMode(type);
        }

        @Override
        public void openFlightLog() {
            rcController.showQualityPage();
        }

        @Override
        public void onMapSwitch(boolean state) {
        }

        @Override
        public void openModify() {
            rcController.showAccountPage();
        }

    };
    private SensorCallback sensorListener = new SensorCallback() {

    };

    /**
     * USB session callbacks registered with SessionManager in initViews and removed in onDestroy.
     * A started session restarts DroneHub status polling and reloads the local firmware cache; a
     * removed session is only logged.
     */
    public usb.link.ConnectionListener droneLinkListener = new usb.link.ConnectionListener() {
        @Override
        public void onSessionError(String status) {

        }

        @Override
        public void onSessionResumed() {
        }

        @Override
        public void onSessionPaused() {
        }

        @Override
        public void onSessionRemoved(String error) {
            AppLog.debug("x8pmain", "onDisconnect:" + error);
        }

        @Override
        public void onSessionStarted(String msg) {
            DroneHub.getInstance().startStatusPolling();


            LocalFirmwareCache.getInstance().reload();
        }
    };

    /**
     * Camera parameter callbacks set on cameraPanel in initManagers. ISO, shutter and EV changes
     * update the bottom bar labels, and a full parameter set also updates tracking mode and the
     * video aspect ratio.
     */
    private final SettingsCallback cameraStateListener = new SettingsCallback() {

        @Override
        public void onTitleChanged(String title) {
        }

        @Override
        public void onProgressChanged(int progress) {
            bottomBarController.updateIsoLabel(progress);
        }

        @Override
        public void onOptionSelected(int option) {
            bottomBarController.updateShutterLabel(option);
        }

        @Override
        public void onValueChanged(int value) {
            bottomBarController.updateEvLabel(value);
        }

        @Override
        public void onItemChosen(AckCameraCurrentParameters entry) {
            if (entry != null) {
                bottomBarController.updateFromParams(entry);
                // Meter value 2 switches tracking mode on and any other value switches it off, so
                // touch metering in onPoint follows the camera's reported meter.
                if (entry.getCameraImageMeter() == 2) {
                    isTrackingMode = true;
                } else {
                    isTrackingMode = false;
                }
                updateVideoAspectRatio();

            }
        }

        @Override
        public void onReset() {
            // A reset that arrives before the bottom bar exists does nothing.
            if (bottomBarController != null) {
                bottomBarController.updateRecordLabel();
                updateVideoAspectRatio();
            }
        }

        @Override
        public void onEnabledChanged(boolean enabled) {
            if (enabled) {
                leftPanelController.onShow();
                bottomBarController.onShow();

            }
            // The top bar background becomes transparent in both cases, which undoes the black_80
            // set when camera settings open.
            topBarController.setPanelBackground(getResources().getColor(android.R.color.transparent));
        }

        @Override
        public void onIndexChanged(int index) {
            // The index becomes the main panel's video mode, the same setting initViews takes from
            // DeviceState.
            mainPanelController.setVideoMode(index);
        }
    };
    /**
     * RC hardware key callbacks, given to SessionHandler in initViews. Most keys are ignored while
     * isRcKeyBlocked is true. The next and previous item keys use their own check, which leaves
     * out the RC panel, so they can step through items while it is open.
     */
    public FlagListener rcStateCallback = new FlagListener() {
        @Override
        public void onCameraSettingsKey(boolean flag) {
            if (isRcKeyBlocked()) {
                return;
            }
            cameraPanel.toggleSettings();
        }

        @Override
        public void onShoutKey(boolean flag) {
            if (isRcKeyBlocked()) {
                return;
            }
            // The shout key works only while the stored "rc_key_c4" setting is 1, which is also
            // its default.
            if (SPStoreManager.getInstance().getInt("rc_key_c4", 1) != 1) {
                return;
            }
            bottomBarController.toggleMegaphone(true, flag);
        }

        @Override
        public void onCameraAdjustKey(boolean flag) {
            // Camera adjust needs a connected aircraft as well as an unblocked key.
            if (!DroneHub.getInstance().getAircraft().isConnected()) {
                return;
            }
            if (isRcKeyBlocked()) {
                return;
            }
            cameraAdjustPanel.toggleAdjust();
        }

        @Override
        public void onIndex(int level) {
            // The level is passed to the left panel as the gear display.
            leftPanelController.updateGear(level);
        }

        @Override
        public void onNextItemKey(boolean flag) {
            if (!isResumed) {
                return;
            }
            if (flightModeController.isRunning() ||
                    cameraPanel.isShowing() || gimbalPanel.isShowing()
                    || screenMode == DisplayMode.FULL
                    || cameraAdjustPanel.isVisibleState()) {
                return;
            }
            // refreshPanelsAfterClose keeps the bars hidden behind the newly opened item.
            rcController.openNextItem();
            refreshPanelsAfterClose();
        }

        @Override
        public void onHangerSwitch(boolean on) {
            if (isRcKeyBlocked()) {
                return;
            }

            bottomBarController.triggerHanger();

        }

        @Override
        public void onMegaphoneKey(boolean flag) {
            if (isRcKeyBlocked()) {
                return;
            }
            bottomBarController.toggleMegaphone(true, true);
        }

        @Override
        public void onSwapViewKey(boolean flag) {
            if (isRcKeyBlocked()) {
                return;
            }
            // A static flag on MapVideoController can turn the swap key off for every instance.
            if (!MapVideoController.clickEnabled) return;

            // State is synced first so the full-screen check below reads the card's current
            // layout; the swap then goes the other way and panelsHidden is applied again.
            mainPanelController.syncState();


            if (!mainPanelController.getMapCardView().isFullscreen()) {
                mainPanelController.restoreSmallScreen();
            } else {
                mainPanelController.showFullscreen();
            }
            setPanelsHidden(panelsHidden);
        }

        // Follows the same rule as the next-item key and works while the settings panel is open.
        @Override
        public void onPreviousItemKey(boolean flag) {
            if (!isResumed) {
                return;
            }
            if (flightModeController.isRunning() ||
                    cameraPanel.isShowing() || gimbalPanel.isShowing()
                    || screenMode == DisplayMode.FULL
                    || cameraAdjustPanel.isVisibleState()) {
                return;
            }
            rcController.openPreviousItem();
            refreshPanelsAfterClose();
        }

        @Override
        public void onAlbumKey(boolean flag) {
            if (isRcKeyBlocked()) {
                return;
            }
            // Opens the media album screen.
            Intent intent = new Intent(X8sMainActivity.this, X8MediaActivity.class);
            startActivity(intent);
        }

        @Override
        public void onClear() {
            // Clears by hiding the camera adjust panel.
            cameraAdjustPanel.onHide();
        }
    };

    /**
     * Copies each passive location fix into the PressureGpsInfo singleton (position, altitude,
     * both accuracies, speed, bearing) and marks that a location exists.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AppLog.info("x8smain", "onLocationChanged: longitude=" + location.getLongitude() + ",latitude=" + location.getLatitude() + ", altitude=" + location.getAltitude());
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
    private LocationManager locationManager;


    /**
     * Uses the passive provider with 0 ms and 0 m limits, so it gets every fix that other
     * requesters cause without asking for fixes itself. It is called only after onCreate has
     * checked the fine location permission.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.requestLocationUpdates(
                LocationManager.PASSIVE_PROVIDER, 0L, 0.0f, locationListener);
    }


    /**
     * Builds the dialog once and reuses it; show is skipped if it is already on screen, so
     * repeated taps don't stack dialogs.
     */
    private void showLiveStopDialog() {
        if (liveStopDialog == null) {
            liveStopDialog = new LiveStopDialog(X8sMainActivity.this, new LiveStopDialog.StopListener() {
                @Override
                public void onStop() {
                    stopLive();
                }
            });
        }
        if (!liveStopDialog.isShowing()) {
            liveStopDialog.show();
        }
    }

    /**
     * Each step checks for null, so this also runs during onDestroy after a partial setup. It
     * disconnects the auth client, releases video, hides and resets the live status, and then
     * calls the onLiveStopped hook.
     */
    private void stopLive() {
        if (authManager != null) {
            authManager.disconnectClient();
        }
        if (mainPanelController != null) {
            mainPanelController.releaseVideo();
        }

        if (bottomBarController != null) {
            setLiveStatusVisible(false);
        }
        onLiveStopped();
    }

    /**
     * Empty hook, run last by stopLive.
     */
    private void onLiveStopped() {
    }

    /**
     * Picks the preview aspect ratio from the static camera settings. It is 4:3 for photo mode at
     * the 12M or 48M size, 0.5 for vertical video while recording or in record mode, and 16:9
     * otherwise. Each branch acts only when the ratio changes; then it resumes the map and
     * recomputes metering offsets.
     */
    private void updateVideoAspectRatio() {
        if (CameraSettings.workMode == CameraSettings.WorkMode.takePhoto
                && (CameraSettings.photoSize == CameraSettings.PhotoSize.PHOTO_12M_SIZE
                || CameraSettings.photoSize == CameraSettings.PhotoSize.PHOTO_48M_SIZE)) {
            // 4:3 for large photo sizes
            if (ScreenUtil.aspectRatio != 1.3333334F) {
                ScreenUtil.aspectRatio = 1.3333334F;
                mainPanelController.onResumeMap();
                meteringPresenter.computeOffsets();
                // Only the 4:3 switch sends this byte pair to the drone, and the reply is ignored.
                droneCommander.sendVoicePair((byte) 87, (byte) 0, new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object data) {
                    }
                });
            }
        } else if (CameraSettings.workMode != CameraSettings.WorkMode.record
                && CameraSettings.workMode != CameraSettings.WorkMode.recording
                || CameraSettings.videoOrientation != CameraSettings.VideoOrientation.VIDEO_VERTICAL) {
            // 16:9 by default
            if (ScreenUtil.aspectRatio != 1.7777778F) {
                ScreenUtil.aspectRatio = 1.7777778F;
                mainPanelController.onResumeMap();
                meteringPresenter.computeOffsets();
            }
        } else if (ScreenUtil.aspectRatio != 0.5F) {
            // vertical video
            ScreenUtil.aspectRatio = 0.5F;
            mainPanelController.onResumeMap();
            meteringPresenter.computeOffsets();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the receiver stays active across pause
     * and stop.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
    }

    /**
     * On each connectivity change, a network counts as connected when an active network exists and
     * is available. The result goes to FourGConnectManager and turns the left panel's top-right
     * control on or off.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                boolean isConnected = false;
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    isConnected = activeNetwork != null && activeNetwork.isAvailable();
                }
                FourGConnectManager.getInstance().setNetworkAvailable(isConnected);
                leftPanelController.setTopRightEnabled(isConnected);
                if (isConnected) {
                    AppLog.info("X8sMain", "网络已连接，可以登录4G");
                }
            }
        }
    };


    /**
     * Stores the flag and applies it. The pose ball's root is shown when the panels are hidden,
     * and the switch-screen layout is shown when they aren't. Only one of the full-screen and
     * small-screen layouts is affected, depending on whether the map card is currently full
     * screen.
     */
    private void setPanelsHidden(boolean hidden) {
        panelsHidden = hidden;
        poseBallPanel.setRootVisible(hidden);
        mainPanelController.getSwitchScreenLayout().setVisibility( hidden? View.INVISIBLE: View.VISIBLE);
        if (!mainPanelController.getMapCardView().isFullscreen()) {
            mainPanelController.getFullscreenLayout().setVisibility( hidden? View.INVISIBLE: View.VISIBLE);
        } else {
            mainPanelController.getSmallScreenLayout().setVisibility( hidden? View.INVISIBLE: View.VISIBLE);
        }
    }


    /**
     * Device SN read in checkInsuranceStatus; it is used as the activation code and, in factory
     * mode, by applyPowerLimit.
     */
    private String activationCode;
    private CustomDoubleDialog activateDialog;

    /**
     * Non-cancelable dialog shown after a successful activation. The right button opens the
     * insurance page through Router, and both buttons dismiss it.
     */
    private void showActivateEndDialog() {
        activateDialog = new CustomDoubleDialog(this, getString(R.string.x8_main_dialog_activate_end_title), getString(R.string.x8_main_dialog_activate_end_hint1), getString(R.string.x8_main_dialog_activate_left), getString(R.string.x8_main_dialog_activate_right), new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                if (activateDialog != null) {
                    activateDialog.dismiss();
                }
            }

            @Override
            public void onRightClick() {
                Intent intent = (Intent) Router.navigate(X8sMainActivity.this, "activity://person.insurance");
                startActivity(intent);
                if (activateDialog != null) {
                    activateDialog.dismiss();
                }
            }
        });
        activateDialog.setCancelable(false);
        activateDialog.show();
    }

    /**
     * Sends the stored code to InsuranceManager; only a successful NetModel shows the end dialog,
     * and failures are ignored.
     */
    private void activateDrone() {
        InsuranceManager.getInstance().activeDevice(activationCode, new TransferState(new firmware.callback.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                NetModel netModel = JSON.parseObject(data.toString(), NetModel.class);
                if (netModel.isSuccess()) {
                    showActivateEndDialog();
                }
            }

            @Override
            public void onFailure(Object error) {

            }
        }));
    }

    /**
     * Runs only when both drone and relay are connected. The guide is built once and cached in
     * guideOverlay, with five pages that each highlight one view. It is shown only when shouldShow
     * agrees, after the bottom bar is shown and the RC panel is closed.
     */
    private void showGuideIfReady(ConectState conectState) {
        if (conectState.isConnectDrone() && conectState.isConnectRelay()) {
            if (guideOverlay == null) {

                GuideBuilder builder = GuideFactory.createGuide(this)
                        .setLabel("x8p_guide").setGuideListener(guide -> onGuideNext(guide));
                guideOverlay = builder.
                        addPage(HighlightBuilder.newInstance().setBackgroundColor(getResources().getColor(R.color.black_50)).
                                addHighlight(findViewById(R.id.layout_state), HighlightShape.Type.ROUND_RECTANGLE).
                                setLayout(R.layout.x8s21_guid_page_one)).
                        addPage(HighlightBuilder.newInstance().addHighlight(findViewById(R.id.layout_power)).setLayout(R.layout.x8s21_guid_page_two)).
                        addPage(HighlightBuilder.newInstance().addHighlight(findViewById(R.id.layout_avoidance)).setLayout(R.layout.x8s21_guid_page_three)).
                        addPage(HighlightBuilder.newInstance().setBackgroundColor(getResources().getColor(R.color.black_50)).addHighlight(findViewById(R.id.tv_bottom_sdk)).setLayout(R.layout.x8s21_guid_page_four)).
                        addPage(HighlightBuilder.newInstance().addHighlight(findViewById(R.id.pose_ball_container)).setLayout(R.layout.x8s21_guid_page_five)).build();
            }
            if (guideOverlay.shouldShow()) {
                bottomBarController.onShow();
                // Passing false closes the RC panel; the guide listener later passes true to open
                // the drone-state item.
                setAutoInspect(false);
                guideOverlay.show();

            }
        }
    }


    @Override
    public void onEnable(boolean show) {
        DroneHub.getInstance().getAircraft().setEnableFlag(show);
    }

    /**
     * Each battery report goes to the left panel, the RC panel and the low-battery alert.
     */
    @Override
    public void onStatus(AutoFcBattery battery) {
        leftPanelController.updateBattery(battery);
        rcController.onBatteryState(battery);
        lowBatteryAlert.checkBattery(battery);
    }

    /**
     * Hides the left, warning, bottom and top bars, the side options and the tips buttons. Every
     * mode start calls it before giving the screen to flightModeController.
     */
    public void resetSubPanels() {
        leftPanelController.onHide();
        warningPanel.onHide();
        bottomBarController.onHide();
        topBarController.onHide();
        sideMenuPanel.hideOptions();
        tipsPanel.hideButtonContainer();
    }

    /**
     * Hides the bars, side options, tips, camera adjust, map card and pose ball; it is called
     * after an RC settings item is opened.
     */
    public void refreshPanelsAfterClose() {
        bottomBarController.onHide();
        topBarController.onHide();
        sideMenuPanel.hideOptions();
        tipsPanel.hideButtonContainer();
        cameraAdjustPanel.onHide();
        mainPanelController.hideMapCard();
        poseBallPanel.setRootVisible(false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResult(CameraStateAdvAck ack) {

        // Reports are dropped when DroneHub has no connections or simulate mode is on.
        if (DroneHub.getInstance().getLinkManager().getConnectCount() <= 0 || AppConfig.simulateMode) {
            return;
        }

        // Mode values 16, 17 and 19 to 22 set photo mode; 32, 33, 34, 36 and 38 set record mode;
        // other values leave workMode unchanged.
        int feed = ack.getMode();
        if ((feed == 16) || (feed == 17) || (feed == 19) ||
                (feed == 20) || (feed == 21) || (feed == 22)) {
            if ((CameraSettings.workMode != CameraSettings.WorkMode.takePhoto)) {
                CameraSettings.workMode = CameraSettings.WorkMode.takePhoto;
            }

        } else if ((feed == 32) || (feed == 33) || (feed == 34) ||
                (feed == 38) || (feed == 36)) {
            if ((CameraSettings.workMode != CameraSettings.WorkMode.record)) {
                CameraSettings.workMode = CameraSettings.WorkMode.record;
            }
        }

        // State 2 then overrides with recording. Mode 33 with state 2 first sets record and then
        // recording.
        if ((CameraSettings.workMode != CameraSettings.WorkMode.recording) && (ack.getState() == 2)) {
            CameraSettings.workMode = CameraSettings.WorkMode.recording;
        }
        //刷新状态
        topBarController.onCameraState(ack);

        bottomBarController.onStatusUpdated(ack);
        cameraPanel.onCameraState(ack);
        // The non-short-circuit | evaluates all three getInfo calls, and the result matches ||:
        // info 2, 3 or 6 posts false under "x8_camera_state_event_key".
        if ((ack.getInfo() == 3) | (ack.getInfo() == 2) | (ack.getInfo() == 6)) {
            EventBus.getDefault().post(new KeyValue<>("x8_camera_state_event_key", Boolean.FALSE));
        }
        if (AppConfig.isFactoryMode()) {
            sensorTempContainer.setVisibility(View.VISIBLE);
            AckCameraCurrentParameters params = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
            sensorTempLabel.setText(ack.getSensorTemperature() + "Color:" + params.getCameraImageColor() + "iso:" + params.getCameraImageISO() + "exposure:" + params.getCameraImageEV());
        }

    }

    @Override
    public void onDisable(boolean show) {
        DroneHub.getInstance().getAircraft().setDisableFlag(show);
    }

    public SdkCommandSender getDroneCommander() {
        return droneCommander;
    }

    public ControlSender getFlightDataManager() {
        return flightDataManager;
    }

    public TimeFormatter getFlightModeController() {
        return flightModeController;
    }

    public RcController getRcController() {
        return rcController;
    }

    /**
     * Each call also queues scheduleUiRefresh, so panelsHidden is applied again 100 ms later.
     */
    public MapVideoController getMainPanelController() {
        scheduleUiRefresh();
        return mainPanelController;
    }

    public AiTrackController getTelemetryPanel() {
        return telemetryPanel;
    }

    public CameraSender getRcStateListener() {
        return rcStateListener;
    }


    /**
     * Order matters here. mainPanelController comes first because other panels are bound to it.
     * initManagers runs after the panels because it hands them the senders. missionHandler and
     * nfzSender are built after initManagers because they need droneCommander and
     * flightDataManager.
     */
    public void initViews(Bundle saveBundle) {
        stateHolder = new StateHolder();

        rootView = findViewById(R.id.x8s_main_view);
        aiExecuteView = findViewById(R.id.rl_x8_ai_excute);
        settingsShowView = findViewById(R.id.rl_x8_setting_show_view);
        mainPanelController = new MapVideoController(rootView, saveBundle, this);
        mainPanelController.setListener(homeListener);
        mainPanelController.setOverlay(rcPanelListener);
        mainPanelController.setMapData(rcPanelListener);


        leftPanelController = new TopStatusBar(rootView);
        leftPanelController.setActivity(this);
        leftPanelController.setGearListener(rcPanelListener);

        cameraAdjustPanel = new CameraAdjustHolder(rootView);

        // Camera adjust starts hidden; its key or panel actions show it.
        cameraAdjustPanel.onHide();
        meteringPresenter = new MeteringPresenter(rootView, this);


        bottomBarController = new BottomParameterPanel(rootView, this);
        topBarController = new RouteTarget(rootView, this, stateHolder);
        topBarController.setGalleryCallback(cameraListener);

        warningPanel = new LeftToolsPanel(rootView);
        warningPanel.setToolListener(() -> showDroneState());
        // warningPanel is also registered as the global AGPS callback.
        AgpsCallbackHolder.setCallback(warningPanel);
        gimbalPanel = new AiPanelListener(rootView);
        gimbalPanel.init(this, cameraEventListener);
        cameraPanel = new CameraSettings2(rootView);


        landingTipController = new AccurateLandingTipController(rootView);
        sideMenuPanel = new MapOptionsPanel(rootView, this, modeListener, stateHolder);
        bottomBarController.setModeController(cameraListener);
        tipsPanel = new MidaRoControlPanel(rootView, this, stateHolder);
        authManager = new GoogleSignInHelper(this);
        rcController = new RcController(rootView, this, authManager);
        rcController.setRecordCallback(missionListener);

        overlayPanel = new OverlayPanel(rootView);
        overlayPanel.setActivity(this);
        rcController.setMenuListener(menuListener);
        rcController.setMainPanel(mainPanelController);

        networkStatusManager = new SensorHub(this, this);
        flightModeController = new TimeFormatter(aiExecuteView, this);
        flightModeController.setActivity(this);
        flightModeController.setModeListener(this);
        videoRecorder = new VideoRecorder(settingsShowView, this);
        telemetryPanel = new AiTrackController();
        telemetryPanel.bindView(mainPanelController);
        mainPanelController.setGestureListener(fullscreenListener);
        gpsReporter = new GpsReporter();
        bottomPanel = new AvoidanceRadarPresenter(rootView);

        poseBallPanel = new PlaneStatusHolder(findViewById(R.id.pose_ball_container));
        poseBallPanel.setBallListener(() -> showMainPanels());
        lowBatteryAlert = new LowBatteryAlert(rootView);
        // From here on DroneHub passes state, messages and the many typed callbacks to this
        // activity; onDestroy clears them with clearAllListeners.
        DroneHub.getInstance().addStateListener(this);
        DroneHub.getInstance().addMessageListener(this);
        SessionManager.getInstance().addListener(droneLinkListener);

        DroneHub.getInstance().setAlertListener(this);
        DroneHub.getInstance().setMapListener(this);
        DroneHub.getInstance().setPathListener(this);
        DroneHub.getInstance().setConfigListener(this);
        DroneHub.getInstance().setZoneListener(this);
        DroneHub.getInstance().setTrackListener(this);
        DroneHub.getInstance().addRouteListener(this);
        DroneHub.getInstance().setSceneListener(this);
        DroneHub.getInstance().setUiListener(this);
        DroneHub.getInstance().setStatusListener(this);
        DroneHub.getInstance().setCameraListener(this);
        DroneHub.getInstance().setStreamListener(topBarController.streamListener);
        DroneHub.getInstance().setMapController(this);
        // The stored gline option from DeviceState sets the starting video mode.
        mainPanelController.setVideoMode(DeviceState.getInstance().getGlineOption());
        initManagers();
        missionHandler = new SessionHandler(rcStateCallback, droneCommander);
        cameraPanel.setSessionHandler(missionHandler);
        cameraAdjustPanel.setSettings(cameraPanel);
        cameraAdjustPanel.setSwitcher(missionHandler);
        LocalFirmwareCache.getInstance().init();
        AoaConnector.getInstance().connect(this);
        networkStatusManager.startListening();
        DroneHub.getInstance().startStatusPolling();

        // live stream status views
        coverLayout = findViewById(R.id.rl_cover);
        liveStatusLayout = findViewById(R.id.live_status_ly);
        liveStopImage = findViewById(R.id.live_stop_img);
        liveStatusText = findViewById(R.id.live_status_tv);
        liveTimeText = findViewById(R.id.live_time_tv);
        liveFpsText = findViewById(R.id.live_fps_tv);
        liveStopImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLiveStopDialog();
            }

        });

        // Factory temperature controls. A tap on the label reads the low and high fields and stops
        // if either is empty or not an integer. Otherwise it sends the switch state and both
        // numbers as three bytes and shows a toast on success.
        sensorTempContainer = (LinearLayout) findViewById(R.id.sensor_temperature_container);
        sensorTempLabel = (TextView) findViewById(R.id.sensor_temperature_label);
        Switch warm_switch = (Switch) findViewById(R.id.warm_switch);
        EditText low_edit = (EditText) findViewById(R.id.low_edit);
        EditText high_edit = (EditText) findViewById(R.id.high_edit);
        sensorTempLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String lowStr = low_edit.getText().toString().trim();
                String highStr = high_edit.getText().toString().trim();
                int low;
                int high;
                try {
                    low = Integer.parseInt(lowStr);
                    high = Integer.parseInt(highStr);
                } catch (NumberFormatException e) {
                    return;
                }
                int isOpen = warm_switch.isChecked() ? 1 : 0;
                // The byte casts keep only the low 8 bits, so an entry of 300 is sent as 44.
                droneCommander.sendThreeByteCommand((byte) isOpen, (byte) low, (byte) high, new ResultCallback() {

                    @Override
                    public void onResult(CmdResult result, Object data) {
                        if (result.isSuccess()) {
                            ToastUtils.show(X8sMainActivity.this, "设置成功", Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });


        // Loads dynamic no-fly zones from the server. On success it records their version and
        // saves the zone entities to the database; on failure nfzVersion stays -1.
        DynamicNFZManager.getInstance().getDynamicNoflyPois("1", "", new TransferState(new firmware.callback.ResultCallback() {


            @Override
            public void onSuccess(Object o) {
                NetModel netModel = JSON.parseObject(o.toString(), NetModel.class);
                if (netModel.isSuccess() && netModel.getData() != null) {
                    Map map = JSON.parseObject(netModel.getData().toString(), Map.class);
                    nfzVersion = (Integer) map.get("version");
                    JSONArray zoneArray = (JSONArray) map.get("dynamicZoneDtos");
                    List<DynamicNFZEntity> entities = JSON.parseArray(zoneArray.toJSONString(), DynamicNFZEntity.class);
                    DynamicNFZManager.getInstance().saveNFZDataToDatabase(entities);
                }
            }

            @Override
            public void onFailure(Object o) {

            }
        }));
        nfzSender = new DynamicNfzSender();
        nfzSender.setSender(flightDataManager);

    }


    /**
     * Creates the command senders and passes them to the panels. droneCommander is the shared
     * SdkCommandSender instance. It must run after the panels exist, because it calls methods on
     * them.
     */
    public void initManagers() {
        flightDataManager = new ControlSender();
        flightDataManager.initContext(this);
        gpsReporter.setListener(flightDataManager);
        extendedSender = new ExtendedSender();

        extendedSender.initContext(this);
        rcStateListener = new CameraSender();
        rcStateListener.initContext(this);
        droneCommander = SdkCommandSender.getInstance();
        droneCommander.initialize(this);
        meteringPresenter.attachCamera(droneCommander);
        // The metering area is the screen width minus the top bar panel's width; for example 2400
        // − 400 gives 2000 by a screen height of 1080.
        int sw = DisplayUtil.getScreenWidth(this) - topBarController.getPanelWidth();
        int sh = DisplayUtil.getScreenHeight(this);
        meteringPresenter.setViewScale(sw, sh);
        missionManager = new CommandSender();
        missionManager.initContext(this);
        alarmManager = new PhotoController();
        alarmManager.initialize(this);
        agpsAssistant = new AgpsAssistant();
        gimbalPanel.setManagers(flightDataManager, missionManager);
        telemetryPanel.setVcController(extendedSender);
        rcController.setMissionManager(missionManager);
        rcController.setAlarmManager(alarmManager);
        rcController.setFlightDataManager(flightDataManager);
        topBarController.setMissionManager(missionManager);
        topBarController.setCommander(droneCommander);
        overlayPanel.setSensorListener(sensorListener, flightDataManager);
        cameraPanel.setCommander(droneCommander);
        telemetryPanel.setCommander(droneCommander);
        cameraPanel.setParamListener(cameraStateListener);
        // SdkListenerHub and the firmware cache receive the same sender instances that the panels
        // use.
        SdkListenerHub.getInstance().setComponents(flightDataManager, missionManager, droneCommander);
        LocalFirmwareCache.getInstance().setSender(flightDataManager);
        tipsPanel.setTaskController(flightDataManager);
        rcController.setCameraSender(rcStateListener);
        cameraAdjustPanel.setGimbal(rcStateListener);
        fenceMonitor = new StateToggle(extendedSender);
        flightModeController.setManagers(flightDataManager, missionManager);
        flightModeController.setCommander(droneCommander);
        rcController.setFcStatusHelper(flightStateListener);
        paramStepper = new CameraParamStepper(droneCommander, flightModeController, this, bottomBarController, connectListener);
    }

    /**
     * Empty FcStatusHelper, given to rcController in initManagers.
     */
    FcStatusHelper flightStateListener = new FcStatusHelper() {

    };

    /**
     * Ignored in simulate mode. This method only ever sets relay status to true. When the drone
     * connects, panels are told, sync, NFZ, insurance and version requests are made as needed, and
     * GPS and AGPS start. When it disconnects, panels and caches are reset. The guide and
     * pose-ball updates follow in both cases.
     */
    @Override
    public void onConnectionState(ConectState state) {
        if (AppConfig.simulateMode) {
            return;
        }
        if (state.isConnectRelay()) {
            rcController.setRelayConnected(true);

        }
        if (state.isConnectDrone()) {
            leftPanelController.onConnectionChanged(true);
            warningPanel.onConnectionChanged(true);
            cameraPanel.setDroneConnected(true);
            topBarController.setDroneConnected(true);
            rcController.setDroneConnected(true);
            mainPanelController.setTrackingEnabled(true);
            videoRecorder.setConnected(true);
            fenceMonitor.setEnabled(true);
            flightModeController.setConnected(true);
            tipsPanel.onConnectionChanged(true);

            if (syncToggle == 0) {
                flightDataManager.requestSync((result, data) -> onNoopResult(result, data));
                syncToggle = 1;
            } else {
                syncToggle = 0;
            }
            landingTipController.setTipVisible(true);
            bottomBarController.onConnectionChanged(true);
            sideMenuPanel.onConnectionChanged(true);
            gpsReporter.start();
            updateChecker.checkUpdate();
            // Sends at most one no-op request per connection until the aircraft reports it is
            // synced, after which the flag is cleared again below.
            if (!hasPendingNfzCheck && DroneHub.getInstance().getAircraft().needsNfzSync()) {
                CommandSender sender = missionManager;
                if (sender != null) {
                    sender.requestNoOp();
                }
                hasPendingNfzCheck = true;
            }

            agpsAssistant.start();

            if (DroneHub.getInstance().getAircraft().isNfzSynced()) {
                hasPendingNfzCheck = false;
            }
            if (isFirstConnect) {
                checkInsuranceStatus();
            }
            // The zone data is pushed to the drone only after the server load has set a version.
            if (nfzVersion != -1) {
                nfzSender.startLoading(nfzVersion, 0, 0);
            }
            if (connectRetryCount <= 3) {
                flightDataManager.requestFcVersion((result, data) -> onCommandResult(result, data));
            }

        } else {
            // Disconnect path: panels are reset, the link state is set to -1, retry counters are
            // cleared, full screen is left, the parameter cache is cleared, GPS and AGPS reporting
            // stop, and battery alerts are reset.
            bottomBarController.resetBottomBar();

            topBarController.onDisconnected();
            warningPanel.clear();
            leftPanelController.onDisconnected();
            gimbalPanel.onDisconnected();
            mainPanelController.stopMap();
            DroneHub.getInstance().getLinkManager().setLinkState(-1);
            connectRetryCount = 0;
            rcController.setDroneConnected(false);
            warningPanel.onConnectionChanged(false);
            cameraPanel.setDroneConnected(false);
            topBarController.setDroneConnected(false);
            videoRecorder.setConnected(false);
            mainPanelController.setTrackingEnabled(false);
            exitFullscreenIfNeeded();
            fenceMonitor.setEnabled(false);
            DroneHub.getInstance().getParamCache().reset();
            flightModeController.setConnected(false);
            landingTipController.setTipVisible(false);
            bottomBarController.onConnectionChanged(false);
            sideMenuPanel.onConnectionChanged(false);
            tipsPanel.onConnectionChanged(false);
            gpsReporter.stop();
            hasPendingNfzCheck = false;
            agpsAssistant.stop();
            lowBatteryAlert.resetBatteryAlerts();
        }
        showGuideIfReady(state);
        // The plane view is shown only while the drone is connected.
        poseBallPanel.setPlaneViewVisible(state.isConnectDrone());
        updateChecker.onConnectState(state);
    }


    /**
     * Closes camera settings and the AI panel and hides all bars and side controls.
     */
    public void cancelCameraPanel() {
        cameraPanel.hideSettings(false);
        gimbalPanel.closeAiPanel();
        bottomBarController.onHide();
        leftPanelController.onHide();
        topBarController.onHide();
        sideMenuPanel.hideOptions();
        tipsPanel.hideButtonContainer();
    }

    public void resumeSideAndTips() {
        sideMenuPanel.showTakeoffAndOptions();
        tipsPanel.showButtonContainer();
    }

    /**
     * Brings the screen back after a mission: the bars reappear, AI running is cleared, the switch
     * follows full-screen state, and panelsHidden is applied again.
     */
    public void restoreUiAfterMission() {
        leftPanelController.onShow();
        warningPanel.onShow();
        leftPanelController.onShow();
        bottomBarController.onShow();
        topBarController.onShow();
        topBarController.setAiRunning(false);
        topBarController.setSwitchVisible(mainPanelController.isFullscreen());
        sideMenuPanel.showTakeoffAndOptions();
        tipsPanel.showButtonContainer();
        mainPanelController.showSwitchButton();
        setPanelsHidden(panelsHidden);
    }

    /**
     * Clears AI running and mission mode and restores the side buttons; the message is toasted
     * only when asked.
     */
    public void showMissionError(boolean showToast, String message) {
        topBarController.setAiRunning(false);
        sideMenuPanel.showTakeoffAndOptions();
        tipsPanel.showButtonContainer();
        if (showToast) {
            X8ToastUtil.showToast(X8sMainActivity.this, message, Toast.LENGTH_SHORT);
        }
        topBarController.setMissionMode(false);
    }

    /**
     * Shows the bars with the mission bar, hides the takeoff button but keeps the options, and
     * puts the top bar in mission mode.
     */
    public void prepareMissionUi() {
        leftPanelController.onShow();
        warningPanel.onShow();
        leftPanelController.onShow();
        bottomBarController.onShow();
        topBarController.onShow();
        topBarController.showMissionBar();
        topBarController.setSwitchVisible(mainPanelController.isFullscreen());
        sideMenuPanel.hideTakeoffAndShowOptions();
        tipsPanel.restoreButtonContainer();
        topBarController.setMissionMode(true);
    }

    /**
     * The map rotates only once it is ready; the pose ball's view angle follows the bearing in
     * every case.
     */
    @Override
    public void onFloatValue(float targetBearing) {
        if (mainPanelController.getMapView().isMapReady()) {
            mainPanelController.getMapView().setRotation(targetBearing);

        }
        poseBallPanel.setViewAngle(targetBearing);
    }

    /**
     * Writes the code into the tv_pow field and reads it back as a long for ErrorState's system
     * time; an empty value becomes 0.
     */
    public void applyPowerLimit(String activationCode) {
        EditText et_pow = (EditText) findViewById(R.id.tv_pow);
        et_pow.setText(activationCode);
        String time = et_pow.getText().toString().trim();
        ErrorState.setSystemTime(Long.parseLong(time.equals("") ? "0" : time));
    }


    @Override
    public void onHangerSelected(boolean selected) {
        bottomBarController.setHangerSelected(selected);
    }

    @Override
    public void onCount(int count) {
        // The task type is set before the task starts; a count that arrives before tipsPanel
        // exists is dropped.
        if (tipsPanel != null) {
            tipsPanel.setTaskType(count);
            tipsPanel.startTask();
        }
    }

    @Override
    public void onErrorInfos(List<X8ErrorCodeInfo> list) {
        // Error codes that arrive while the activity is not resumed are dropped rather than
        // queued.
        if (isResumed) {
            warningPanel.showErrorCodes(list);
        }
    }

    public void exitFullscreenIfNeeded() {
        if (screenMode == DisplayMode.FULL) {
            setFullscreen(false);
            screenMode = DisplayMode.NORMAL;
        }
    }

    /**
     * Shows the same mission layout as prepareMissionUi.
     */
    public void refreshAllPanels() {
        leftPanelController.onShow();
        warningPanel.onShow();
        leftPanelController.onShow();
        bottomBarController.onShow();
        topBarController.onShow();
        topBarController.showMissionBar();
        topBarController.setSwitchVisible(mainPanelController.isFullscreen());
        sideMenuPanel.hideTakeoffAndShowOptions();
        tipsPanel.restoreButtonContainer();
        topBarController.setMissionMode(true);
    }

    @Override
    public void onFinished() {
        topBarController.refreshErrorState();
    }

    @Override
    public void onSettingsState(boolean enabled) {
        RcController rcPanel = rcController;
        if (rcPanel != null) {
            rcPanel.onSettingsState(enabled);
        }
    }

    @Override
    public void onTrackingInfo(VcTrackingInfo info) {
        telemetryPanel.updateTrackBoxAlt(info);
    }

    /**
     * Heartbeat with flight status, passed to the gimbal, left, side, tips and bottom panels; in
     * factory mode the main panel's pose display gets it too.
     */
    @Override
    public void onFlag(AutoFcHeart biVector, boolean status) {
        gimbalPanel.onFlightStatus(biVector, status);
        leftPanelController.updateFlightStatus(biVector);
        sideMenuPanel.updateTakeoffButtons(biVector, status);
        tipsPanel.updateStatus(biVector);
        bottomBarController.onFlightStatus(biVector);
        if (AppConfig.isFactoryMode()) {
            mainPanelController.setPoseCallback(biVector);
        }
        tipsPanel.updateStatus(biVector);
    }

    @Override
    public void onToggle(boolean on) {
        // The same toggle sets the gimbal panel state and keeps the side panel hidden while it is
        // on.
        gimbalPanel.setToggleState(on);
        sideMenuPanel.setKeepPanelHidden(on);
    }

    /**
     * Every mode start follows the same steps: hide the sub panels, hand control to
     * flightModeController, and usually apply panelsHidden again. Flight-mode switches also
     * refresh the map first.
     */
    public void onFlightModeSwitch(int flightMode) {
        resetSubPanels();
        mainPanelController.refreshMap();
        flightModeController.startFlightMode(flightMode);
        setPanelsHidden(panelsHidden);
    }

    @Override
    public void onTrackObjects(VcTrackObjsAck ack) {
        telemetryPanel.showTrackObjects(ack);
    }

    public void onPhotoDone() {
        resetSubPanels();
        flightModeController.startPhotoMode();
        topBarController.setAiRunning(true);
    }

    /**
     * The home location anchors the map only once the map is ready.
     */
    @Override
    public void onNotify(HomeLocation heart) {
        if (mainPanelController.getMapView().isMapReady()) {
            mainPanelController.getMapView().setAnchor(heart.getLatitude(), heart.getLongitude());
        }
    }

    public void onAiModeSelected(int mode) {
        resetSubPanels();
        topBarController.setAiRunning(true);
        // Plan id -1 and flag 0 start a mode without a plan; onAiPlanSelected passes a real plan
        // id and flag.
        flightModeController.startAiMode(mode, -1L, 0);
    }

    @Override
    public void onUpdate(AutoFcSignalState ack) {
        leftPanelController.updateSignal(ack);
        // Signal state always goes to the left panel; the main panel's pose data is set only in
        // factory mode.
        if (AppConfig.isFactoryMode()) {
            mainPanelController.setPoseData(ack);
        }
    }

    public void onAiPlanSelected(int mode, long planId, int bufferSize, int flag) {
        resetSubPanels();
        flightModeController.startAiMode(mode, planId, flag);
        topBarController.setAiRunning(true);
    }

    @Override
    public void onLandingTarget(AckVcSetRectF info) {
        landingTipController.setTrackListener(info);
    }

    public void onFollowAction() {
        resetSubPanels();
        flightModeController.startFollow(0);
        topBarController.setAiRunning(true);
        setPanelsHidden(panelsHidden);
    }

    @Override
    public void onLink(ModeStateMessage state) {
        topBarController.onModeState(state);
    }

    public void onMapAction() {
        resetSubPanels();
        // Map and takeoff modes also hide the switch button, and landing first goes back to the
        // small screen.
        mainPanelController.hideSwitchButton();
        flightModeController.startMapMode();
        topBarController.setAiRunning(true);

        setPanelsHidden(panelsHidden);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result 1000001 runs a plan on the gimbal panel and 1000002 on flightModeController. Both
        // read id, type and excutetype, defaulting to 0.
        if (requestCode == 1000001 && resultCode == RESULT_OK) {
            long id = intent.getLongExtra("id", 0L);
            int type = intent.getIntExtra("type", 0);
            int excutetype = intent.getIntExtra("excutetype", 0);
            gimbalPanel.executePlan(id, type, excutetype);
        }

        if (requestCode == 1000002 && resultCode == RESULT_OK) {
            long id = intent.getLongExtra("id", 0L);
            int type = intent.getIntExtra("type", 0);
            int excutetype = intent.getIntExtra("excutetype", 0);
            flightModeController.executePlan(id, type, excutetype);
        }
        // Account flow. 101 with OK makes sure an account exists, otherwise it checks play
        // services. 100 takes the chosen "authAccount" name if present and tells rcController. 102
        // without OK asks for an account again.
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    authManager.ensureAccount();
                } else {
                    authManager.isPlayServicesAvailable();
                }
                break;
            case 100:
                if (resultCode == RESULT_OK && intent != null
                        && intent.getExtras() != null) {
                    String accName = intent.getExtras().getString("authAccount");

                    if (accName != null) {
                        authManager.setAccountName(accName);
                        rcController.onAccountChosen();
                    }

                }
                break;
            case 102:
                if (resultCode != RESULT_OK) {
                    authManager.chooseAccount();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView adds content; the window then
        // goes full screen and keeps the screen on.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.x8s21_activity_main);
        // Map defaults are set before initViews creates the map controller; onDestroy sets the
        // type index back to 0.
        MapConfigurator.defaultMapTypeIndex = 1;
        screenMode = DisplayMode.NORMAL;
        MapConfigurator.configReady = true;
        // Created before initViews, which registers this activity with DroneHub and starts
        // polling; connection callbacks use updateChecker.
        updateChecker = new UpdateChecker(this);


        initViews(savedInstanceState);


        // The error-code test view appears only in non-release builds that use system time.
        if (!ErrorMessages.isRelease && ErrorState.useSystemTime) {
            findViewById(R.id.rl_error_codeTest).setVisibility(View.VISIBLE);
        }
        ar1002InfoLayout = findViewById(R.id.ar1002InfoContainer);
        ar1002InfoLayout.setVisibility(View.GONE);
        setAutoInspect(true);
        registerNetworkReceiver();
        // Without the permission, no location updates are requested.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
        SettingsManager.getInstance().init();
    }

    /**
     * Releases what onCreate and initViews set up. The throttle is set to -1000 and then reset,
     * DroneHub listeners and the USB session listener are removed, polling and receivers stop,
     * live streaming stops, and location updates are removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.info("x8pMain", "onDestroy");
        ThrottleManager.getInstance().setValue(-1000.0F);
        ThrottleManager.getInstance().reset();
        mainPanelController.destroy();

        cameraPanel.release();
        DroneHub.getInstance().clearAllListeners();
        SessionManager.getInstance().removeListener(droneLinkListener);
        LocalFirmwareCache.getInstance().release();
        networkStatusManager.stopListening();
        // The location report timer ran on after the screen was left while connected.
        gpsReporter.stop();
        AoaConnector.getInstance().disconnect();

        MapConfigurator.defaultMapTypeIndex = 0;
        AppConfig.deviceVersion = "";
        stopLive();
        AppConfig.resetState();
        bottomBarController.release();
        // The USB host is stopped only in the same column-count case that onResume started it for.
        if (AppContextHolder.columnCount == 5) {
            UsbHostService.stopHost(X8sMainActivity.this);
        }
        if (AppConfig.isSwitchingProduct) {
            AppConfig.deviceVersion = "";
        }
        bottomPanel.release();
        sideMenuPanel.onDestroy();
        updateChecker.stop();
        DroneHub.getInstance().getStateCache().clear();
        DroneHub.getInstance().stopPolling();
        LocalFirmwareCache.getInstance().unregister();
        alarmManager.shutdown();
        warningPanel.release();
        unregisterNetworkReceiver();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }

    }

    /**
     * Back while the RC panel is showing is consumed without calling super, so the activity is not
     * closed. The panel itself closes only when no sub page is open and the cover is not visible.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int visibility = coverLayout.getVisibility();
            BaseViewController rcPanel = rcController;
            if (rcPanel != null && rcPanel.isShowing()) {
                if (!rcController.isSubPageOpen()) {
                    if (visibility != View.VISIBLE) {
                        rcController.closePanel(true);
                    }
                }
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map is paused here, and onResume resumes it.
        mainPanelController.onPauseMap();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // With a column count of 5 the USB host service starts; otherwise the accessory connector
        // connects.
        if (AppContextHolder.columnCount == 5) {
            AppLog.info("x8pMain", "rk3568带屏遥控设备");
            UsbHostService.startHost(X8sMainActivity.this);
        } else {
            AppLog.info("x8pMain", "手机设备");
            AoaConnector.getInstance().connect(this);
        }
        updateChecker.enableUpdateCheck();
        mainPanelController.onResumeMap();
        isResumed = true;

        // this device version belongs to the X8D product, switch over to it
        if ("V020SP11B160602R104".equalsIgnoreCase(AppConfig.deviceVersion)) {
            AppConfig.currentModel = AppConfig.AircraftModel.X8D;
            AppConfig.isSwitchingProduct = true;
            X8ToastUtil.showToast(getApplicationContext(), getString(R.string.x8_device_switched_x8d), Toast.LENGTH_LONG);
            finish();
            return;
        }
        SPStoreManager.getInstance().saveInt("sp_key_product_type", AppConfig.AircraftModel.X8P.ordinal());


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view keeps its own state in the saved bundle that initViews receives.
        mainPanelController.getMapView().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing isResumed here blocks RC keys and error display until the next onResume.
        isResumed = false;
        updateChecker.disableUpdateCheck();

    }

    public void onTakeoffAction() {
        resetSubPanels();
        mainPanelController.hideSwitchButton();
        flightModeController.startTakeoffMode();
        topBarController.setAiRunning(true);
        setPanelsHidden(panelsHidden);
    }

    @Override
    public void onAttach(GimbalState model) {
        bottomBarController.updateCloudAngle(model);
        cameraAdjustPanel.setPitch(model);
    }

    public void onLandAction(int landingState) {
        resetSubPanels();

        mainPanelController.restoreSmallScreen();
        flightModeController.startLandMode(landingState);
        topBarController.setAiRunning(true);
        setPanelsHidden(panelsHidden);
    }

    @Override
    public void onReset() {
        if (tipsPanel != null) {
            tipsPanel.resetTask();
        }
    }

    /**
     * Each flight status report updates the pose ball and the left telemetry, moves the map and
     * adds a track point, then gives the data to the flight-mode, gimbal and side panels.
     */
    @Override
    public void onChange(FlightStatus airdata) {
        poseBallPanel.updateAttitude(airdata);
        leftPanelController.updateTelemetry(airdata);

        // Map updates are skipped until the map is ready; the map follows the drone only while it
        // sits in the card (the video on the full screen).
        if (mainPanelController.getMapView().isMapReady()) {
            mainPanelController.getMapView().moveTo(airdata.getLatitude(), airdata.getLongitude());
            mainPanelController.getMapView().addTrackPoint(airdata.getLatitude(), airdata.getLongitude());
            mainPanelController.getMapView().setZoomLevel(airdata.getHeading());
            if (mainPanelController.isFullscreen()) {
                mainPanelController.getMapView().lockMap();
            }
        }
        // The heartbeat tick comes before the data update on flightModeController.
        flightModeController.onHeartbeat();
        flightModeController.onDroneData(airdata);
        gimbalPanel.onDroneData(airdata);
        sideMenuPanel.setFlightStatus(airdata);
    }

    public void showLeftPanel() {
        leftPanelController.onShow();
    }

    @Override
    public void onTick(int mainVoltage) {
        // The value is passed to the left panel's speed-mode update.
        leftPanelController.onSpeedModeChanged(mainVoltage);
    }

    @Override
    public void onMode(AutoRelayHeart reply) {
        leftPanelController.updateRelayHeart(reply);
    }

    /**
     * Settings are refreshed only when the flag goes from false to true. If the stored flag is
     * false and true arrives, the panel refreshes and then true is stored. If cameraPanel is still
     * null, the flag stays false so the next true refreshes.
     */
    @Override
    public void onModeFlag(boolean isInAppQCFlyDrone) {
        boolean inAppQcFly = DroneHub.getInstance().getLinkManager().inAppQcFly;
        if (isInAppQCFlyDrone && !inAppQcFly) {
            CameraSettings2 settingsPanel = cameraPanel;
            if (settingsPanel != null) {
                settingsPanel.refreshSettings();
                DroneHub.getInstance().getLinkManager().inAppQcFly = isInAppQCFlyDrone;
            }
        } else {
            DroneHub.getInstance().getLinkManager().inAppQcFly = isInAppQCFlyDrone;

        }
    }

    /**
     * Like setFullscreen, but also records the new screenMode.
     */
    public void setFullscreenState(boolean enabled) {
        setFullscreen(enabled);
        if (enabled) {
            screenMode = DisplayMode.FULL;
        } else {
            screenMode = DisplayMode.NORMAL;

        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onRelayLinkType(AutoRelayLinkType state) {
        //获取当前连接模式
        AppConfig.isFpvLink4g = state.getFpvLinkType() == 1;
        AppConfig.isDataLink4g = state.getDataLinkType() == 1;

        if (state.getP2pLinkStatus() != 0) {
            AppLog.info("X8pMain", "开始获取 4g module id");
        }
        if (fourGStatusText != null) {
            // The debug text shows RSRQ, RSRP, the link modes and the P2P status.
            fourGStatusText.setText("rsrq=" + state.getRsrq() + ",rsrp=" + state.getRsrp() + ",linkMode=" + (int) state.getLinkMode() + ",dataLink=" + state.getDataLinkType() + ",fpvLink=" + (int) state.getFpvLinkType() + ", 4G模块：" + state.getP2pLinkStatus());
        }

    }

    @Override
    public void onMessage(BoolStateAck info) {
        // Camera parameter changes are ignored until initManagers has created the stepper.
        if (paramStepper != null) {
            paramStepper.onCameraParamsChanged(info);
        }
    }

    /**
     * Entering full screen hides all sub panels, camera adjust and the map card. Leaving it shows
     * the bars, restores the side buttons only while no flight mode runs, syncs the map switch
     * with the card, and shows the map card and pose ball under panelsHidden. The radar view is
     * visible exactly when full screen is off.
     */
    public void setFullscreen(boolean enabled) {
        if (enabled) {
            resetSubPanels();
            cameraAdjustPanel.onHide();
            mainPanelController.hideMapCard();
        } else {
            leftPanelController.onShow();
            topBarController.onShow();
            warningPanel.onShow();
            bottomBarController.onShow();
            if (!flightModeController.isRunning()) {
                sideMenuPanel.showTakeoffAndOptions();
                tipsPanel.showButtonContainer();
            }

            topBarController.setMapSwitchState(mainPanelController.isFullscreen());
            sideMenuPanel.setMapOptionContainerHidden(mainPanelController.isFullscreen());
            mainPanelController.showMapCard(panelsHidden);
            poseBallPanel.setRootVisible(panelsHidden);
        }
        bottomPanel.setViewVisible(!enabled);
    }

    @Override
    public void onSource(SettingsState source) {

    }
}
