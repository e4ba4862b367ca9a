/*
 * A process-wide hub that owns one object per subsystem's state and passes pushes on to the
 * screens. Code that decodes link messages writes into those objects and then calls the
 * package-private notify methods or the public post/set methods. Each of these posts a loop over
 * one listener list to a main-looper Handler, so the listeners run on the UI thread after the
 * caller returns. postTelemetry is the exception: it calls the radar callback at once on the
 * caller's thread. Several register methods with different names feed the same list, and release
 * or clearAllListeners empties every list at once.
 */
package app.core2;

import android.os.Handler;
import android.os.Looper;

import com.briritor.x8sdk.entity.ConectState;

import java.util.concurrent.CopyOnWriteArrayList;

import ack.AckFc0x80Cv;
import ack.AckImuSettings;
import ack.FcExtInfoAck;
import ack.RcHeartAck;
import ack.RcParamsAck;
import app.ack.AckImuCalibration;
import app.ack.AutoFcHeart;
import app.ack.AutoFcSignalState;
import app.ack.AutoRelayHeart;
import app.ack.CameraStateAdvAck;
import app.ack.FlightStatus;
import app.ack.AckNoFlyNormal;
import app.ack.AutoFcErrCode;
import app.ack.HomeLocation;
import app.ack.VcTrackingInfo;
import cache.ParamCache;
import app.connect.ConnectStateMonitor;
import app.listener2.AttachListener;
import app.listener2.ConnectionListener;
import app.listener2.DeviceListener;
import app.listener2.ErrorInfoListener;
import app.listener2.EventListener;
import app.listener2.IndexListener;
import app.listener2.ItemListener;
import app.listener2.MessageListener;
import app.listener2.NotifyListener;
import app.listener2.SourceListener;
import app.listener2.TelemetryListener;
import app.listener2.ToggleListener;
import app.listener2.LinkListener;
import app.listener2.ModeListener;
import app.ack.AutoRelayLinkType;
import app.listener2.PayloadListener;
import app.listener2.ResultListener;
import app.listener2.StateListener;
import app.listener2.StatusListener;
import app.listener2.UpdateListener;
import app.playback.ModeStateMessage;
import usb.session.UsbSessionManager;

/**
 * The state hub: what the links report about the aircraft (getAircraft), the relay
 * (getPowerState), the camera and link (getLinkManager), the gimbal and sensors, the versions
 * (getStateCache) and the connection (getConnectState), and the listeners the screens register.
 * Listeners are called on the main thread.
 */
public class DroneHub {
    /**
     * Created eagerly when the class loads, so the private constructor runs once and stateCache is
     * registered with the USB session manager exactly once.
     */
    private static final DroneHub instance = new DroneHub();

    /**
     * This one object is what getAircraft, getSettingsState, getAircraftState, getDeviceState and
     * getAiState all return, so a change made through any of these names is seen through all of
     * them.
     */
    private final SettingsState aircraft = new SettingsState();
    /**
     * ImageState.getRelayInfo returns this same object through getPowerState.
     */
    private final SignalState powerState = new SignalState();
    private final StateCache stateCache = new StateCache();
    /**
     * getLinkManager and getCameraState both return this object, and setModeState writes its
     * direct-link flag.
     */
    private final LinkManager linkManager = new LinkManager();
    private final SensorState sensorState = new SensorState();
    private final GimbalState gimbalState = new GimbalState();
    private final ImageState imageState = new ImageState();
    private final NfzState nfzState = new NfzState();
    private final MessageState messageState = new MessageState();
    /**
     * Replaced as a whole by postConnectState; it starts as an empty ConectState rather than null.
     */
    private volatile ConectState connectState = new ConectState();
    private final ErrorState errorManager = new ErrorState();
    private final AppState appState = new AppState();
    private final FourGState fourGState = new FourGState();
    /**
     * Every dispatch in this class is posted through this handler, except the radar callback in
     * postTelemetry.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Dispatch loops iterate a snapshot of a CopyOnWriteArrayList, so a listener may register or
     * unregister others during a callback without a ConcurrentModificationException;
     * addStateListener and addConnectionListener both add to this list.
     */
    private final CopyOnWriteArrayList<ConnectionListener> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * Carries two kinds of event, flight status through onChange and gimbal state through
     * onAttach; addFlightListener, addGimbalListener and setMapListener all add here.
     */
    private final CopyOnWriteArrayList<AttachListener> flightListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<StateListener> batteryListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<UpdateListener> signalListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ResultListener> heartListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ModeListener> relayListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<StatusListener> cameraListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<LinkListener> linkListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<PayloadListener> payloadListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ErrorInfoListener> errorListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ItemListener> trackListeners = new CopyOnWriteArrayList<>();
    /**
     * Receives home locations; addRouteListener and addNfzListener both add here, and
     * removeRouteListener removes from it.
     */
    private final CopyOnWriteArrayList<NotifyListener> routeListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<TelemetryListener> missionListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SourceListener> sourceListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ToggleListener> toggleListeners = new CopyOnWriteArrayList<>();
    /**
     * Kept apart from toggleListeners although both hold the same type; only postConnectState
     * dispatches to it.
     */
    private final CopyOnWriteArrayList<ToggleListener> timeoutListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<IndexListener> indexListeners = new CopyOnWriteArrayList<>();
    /**
     * Receives no-fly-zone reports; only setPathListener(DeviceListener) adds here.
     */
    private final CopyOnWriteArrayList<DeviceListener> nfzListeners = new CopyOnWriteArrayList<>();
    /**
     * A single slot, not a list: setting a new callback replaces the old one.
     */
    private volatile EventListener radarCallback;

    /**
     * Read and written only inside the synchronized startStatusPolling and stopPolling.
     */
    private ConnectStateMonitor monitor;
    /**
     * The fields from here on hold the last value received; each getter returns null, or 0 for
     * altitudeState, until the first set.
     */
    private ModeStateMessage modeState;
    private RcHeartAck rcHeart;
    private RcParamsAck rcParams;
    private FcExtInfoAck fcExtInfo;
    private VcTrackingInfo trackingInfo;
    private AckImuSettings imuSettings;
    private AckFc0x80Cv telemetry;
    private int altitudeState;

    private DroneHub() {
        // Registers stateCache with the USB session manager.
        UsbSessionManager.getInstance().addListener(stateCache);
    }

    public static DroneHub getInstance() {
        return instance;
    }

    public SettingsState getAircraft() {
        return aircraft;
    }

    public SignalState getPowerState() {
        return powerState;
    }

    public StateCache getStateCache() {
        return stateCache;
    }

    public LinkManager getLinkManager() {
        return linkManager;
    }

    public SensorState getSensorState() {
        return sensorState;
    }

    public GimbalState getGimbalState() {
        return gimbalState;
    }

    public ImageState getImageState() {
        return imageState;
    }

    public NfzState getNfzState() {
        return nfzState;
    }

    public MessageState getMessageState() {
        return messageState;
    }

    public ConectState getConnectState() {
        return connectState;
    }

    /** The aircraft's state under the names the panels use. */
    public SettingsState getSettingsState() {
        return aircraft;
    }

    public SettingsState getAircraftState() {
        return aircraft;
    }

    public SettingsState getDeviceState() {
        return aircraft;
    }

    /** The AI-mode part of the aircraft's state (reset ends the mode). */
    public SettingsState getAiState() {
        return aircraft;
    }

    /** The camera and link state (LinkManager). */
    public LinkManager getCameraState() {
        return linkManager;
    }

    /** The aircraft-side relay: its link type and the relay signal (getRelayInfo). */
    public ImageState getRelayState() {
        return imageState;
    }

    public ErrorState getErrorManager() {
        return errorManager;
    }

    public AppState getAppState() {
        return appState;
    }

    public FourGState getFourGState() {
        return fourGState;
    }

    public ParamCache getParamCache() {
        return ParamCache.getInstance();
    }

    /** Clears what the last connection left: error codes, versions and the parameter cache. */
    public void refresh() {
        // Listeners, connectState and the other state objects are left as they are.
        errorManager.clear();
        stateCache.clear();
        ParamCache.getInstance().reset();
    }

    /** Ends the connection check and drops the listeners. */
    public void release() {
        // stopPolling sets monitor back to null, so a later startStatusPolling creates and starts
        // a new monitor.
        stopPolling();
        removeListeners();
    }

    /** Starts the once-a-second connection check (ConnectStateMonitor) if it is not running. */
    public synchronized void startStatusPolling() {
        // The null check inside the lock means repeated or concurrent calls start only one
        // monitor.
        if (monitor == null) {
            monitor = new ConnectStateMonitor();
            monitor.start();
        }
    }

    public synchronized void stopPolling() {
        if (monitor != null) {
            monitor.stop();
            monitor = null;
        }
    }

    public void postConnectState(final ConectState state) {
        // Read before the field is overwritten, on the caller's thread; the posted task compares
        // it with the new state. Example: connected before and the new state is not connected, so
        // the state listeners get the state and then, since true differs from false, the timeout
        // listeners get onToggle(true). If both states are disconnected, only the state listeners
        // run.
        final boolean wasConnected = this.connectState != null && this.connectState.isConnectDrone();
        // Written before the post, so getConnectState already returns the new state before any
        // listener has run.
        this.connectState = state;
        mainHandler.post(() -> {
            for (ConnectionListener l : stateListeners) {
                l.onConnectionState(state);
            }
            // Timeout listeners fire only when isConnectDrone changes, and they get its negation:
            // true means the link was lost and false means it is back.
            if (wasConnected != state.isConnectDrone()) {
                for (ToggleListener l : timeoutListeners) {
                    l.onToggle(!state.isConnectDrone());
                }
            }
        });
    }

    public void updateAltitudeState(int state) {
        this.altitudeState = state;
    }

    public int getAltitudeState() {
        return altitudeState;
    }

    /** Hands the battery state last set on the aircraft to the battery listeners. */
    public void updateBattery() {
        // Read once; if the aircraft holds no battery state, nothing is posted.
        final app.ack.AutoFcBattery battery = aircraft.getBatteryState();
        if (battery == null) {
            return;
        }
        mainHandler.post(() -> {
            for (StateListener l : batteryListeners) {
                l.onStatus(battery);
            }
        });
    }

    /**
     * The notify methods are package-private; the state classes in this package call them after
     * storing a value, as NfzState.updateNoFly and SensorState.setErrCode do.
     */
    void notifyFlight(final FlightStatus status) {
        mainHandler.post(() -> {
            for (AttachListener l : flightListeners) {
                l.onChange(status);
            }
        });
    }

    /** A gimbal state push goes to the flight/gimbal (AttachListener) listeners. */
    void notifyGimbal(final GimbalState state) {
        mainHandler.post(() -> {
            for (AttachListener l : flightListeners) {
                l.onAttach(state);
            }
        });
    }

    void notifySignal(final AutoFcSignalState state) {
        mainHandler.post(() -> {
            for (UpdateListener l : signalListeners) {
                l.onUpdate(state);
            }
        });
    }

    void notifyHeart(final AutoFcHeart heart) {
        // The connected flag is sampled when the heartbeat is handed in, not when the listeners
        // run later.
        final boolean connected = aircraft.isConnected();
        mainHandler.post(() -> {
            for (ResultListener l : heartListeners) {
                l.onFlag(heart, connected);
            }
        });
    }

    void notifyRelay(final AutoRelayHeart heart) {
        mainHandler.post(() -> {
            for (ModeListener l : relayListeners) {
                l.onMode(heart);
            }
        });
    }

    /** The relay's link report (0x0E/0x2A: data and FPV link, 4G module state) to the screens. */
    void notifyRelayLink(final AutoRelayLinkType type) {
        mainHandler.post(() -> {
            for (ModeListener l : relayListeners) {
                l.onRelayLinkType(type);
            }
        });
    }

    void notifyCamera(final CameraStateAdvAck ack) {
        mainHandler.post(() -> {
            for (StatusListener l : cameraListeners) {
                l.onResult(ack);
            }
        });
    }

    public void setModeState(final ModeStateMessage message) {
        this.modeState = message;
        // Bit 1 of the flags clear means a direct link. Example: flags 0x05 gives (5 >> 1) & 1 =
        // 0, so direct; flags 0x02 gives 1, so not direct. The flag is written before the post, so
        // link listeners that read linkManager see the new value.
        linkManager.setDirectLink(((message.getFlags() >> 1) & 1) == 0);
        mainHandler.post(() -> {
            for (LinkListener l : linkListeners) {
                l.onLink(message);
            }
        });
    }

    public ModeStateMessage getModeState() {
        return modeState;
    }

    public void setRcHeart(RcHeartAck heart) {
        this.rcHeart = heart;
    }

    public RcHeartAck getRcHeart() {
        return rcHeart;
    }

    public void setRcParams(RcParamsAck params) {
        this.rcParams = params;
    }

    public RcParamsAck getRcParams() {
        return rcParams;
    }

    public void setFcExtInfo(FcExtInfoAck info) {
        this.fcExtInfo = info;
    }

    public FcExtInfoAck getFcExtInfo() {
        return fcExtInfo;
    }

    public void setTrackingInfo(final VcTrackingInfo info) {
        // Stored before the post, so getTrackingInfo returns the new info even before the track
        // listeners run.
        this.trackingInfo = info;
        mainHandler.post(() -> {
            for (ItemListener l : trackListeners) {
                l.onTrackingInfo(info);
            }
        });
    }

    /** The flight controller's error words (group 0x0C, id 0x04) go to the error listeners. */
    void notifyErrors(AutoFcErrCode errCode) {
        // The error manager is updated on the caller's thread, and its code list is taken after
        // that update, so every error listener gets the list that matches this push.
        errorManager.updateFrom(errCode);
        final java.util.List<com.briritor.x8sdk.entity.X8ErrorCodeInfo> codes = errorManager.getErrorCodes();
        mainHandler.post(() -> {
            for (ErrorInfoListener l : errorListeners) {
                l.onErrorInfos(codes);
            }
        });
    }

    void notifyHome(final HomeLocation home) {
        mainHandler.post(() -> {
            for (NotifyListener l : routeListeners) {
                l.onNotify(home);
            }
        });
    }

    void notifySource() {
        mainHandler.post(() -> {
            for (SourceListener l : sourceListeners) {
                // Passes the aircraft state object itself, so a listener reads its values as they
                // stand when the listener runs, not as they stood at the call.
                l.onSource(aircraft);
            }
        });
    }

    void notifyNoFly(final AckNoFlyNormal noFly) {
        mainHandler.post(() -> {
            for (DeviceListener l : nfzListeners) {
                l.onDevice(noFly);
            }
        });
    }

    public VcTrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    public void postSettings(AckImuSettings settings) {
        // Only stored; no listener is told.
        this.imuSettings = settings;
    }

    public void postTelemetry(AckFc0x80Cv telemetry) {
        // Stored, then handed straight to the radar callback on the calling thread without the
        // main handler, unlike the other pushes.
        this.telemetry = telemetry;
        // The obstacle frame goes to the radar view's callback, when one is bound.
        EventListener radar = radarCallback;
        if (radar != null) {
            radar.onEvent(telemetry);
        }
    }

    public void postCameraParams(final AckImuCalibration calibration) {
        mainHandler.post(() -> {
            for (PayloadListener l : payloadListeners) {
                l.onPayload(calibration);
            }
        });
    }

    public void addStateListener(ConnectionListener l) {
        // addIfAbsent means registering the same listener twice still gives it one call per push.
        stateListeners.addIfAbsent(l);
    }

    public void removeStateListener(ConnectionListener l) {
        // Removes from the shared list, so it also removes a listener that was added through
        // addConnectionListener.
        stateListeners.remove(l);
    }

    public void addFlightListener(AttachListener l) {
        flightListeners.addIfAbsent(l);
    }

    /**
     * Same list as addFlightListener, so a gimbal listener also gets flight status through
     * onChange.
     */
    public void addGimbalListener(AttachListener l) {
        flightListeners.addIfAbsent(l);
    }

    public void addBatteryListener(StateListener l) {
        batteryListeners.addIfAbsent(l);
    }

    public void addSignalListener(UpdateListener l) {
        signalListeners.addIfAbsent(l);
    }

    public void addHeartListener(ResultListener l) {
        heartListeners.addIfAbsent(l);
    }

    public void addRelayListener(ModeListener l) {
        relayListeners.addIfAbsent(l);
    }

    public void addCameraListener(StatusListener l) {
        cameraListeners.addIfAbsent(l);
    }

    public void addLinkListener(LinkListener l) {
        linkListeners.addIfAbsent(l);
    }

    public void addPayloadListener(PayloadListener l) {
        payloadListeners.addIfAbsent(l);
    }

    public void addConnectionListener(ConnectionListener l) {
        stateListeners.addIfAbsent(l);
    }

    public void addErrorListener(ErrorInfoListener l) {
        errorListeners.addIfAbsent(l);
    }

    /**
     * Adds to the list rather than replacing, so listeners registered earlier keep getting error
     * codes.
     */
    public void setAlertListener(ErrorInfoListener l) {
        errorListeners.addIfAbsent(l);
    }

    public void addTrackListener(ItemListener l) {
        trackListeners.addIfAbsent(l);
    }

    /**
     * Adds like addTrackListener; an earlier track listener is not replaced.
     */
    public void setTrackListener(ItemListener l) {
        trackListeners.addIfAbsent(l);
    }

    /** Home-point listeners. */
    public void addRouteListener(NotifyListener l) {
        routeListeners.addIfAbsent(l);
    }

    public void removeRouteListener(NotifyListener l) {
        routeListeners.remove(l);
    }

    /**
     * Puts the listener in routeListeners, so it receives home locations; no-fly-zone reports go
     * only to setPathListener(DeviceListener) listeners.
     */
    public void addNfzListener(NotifyListener l) {
        routeListeners.addIfAbsent(l);
    }

    public void addMissionListener(TelemetryListener l) {
        missionListeners.addIfAbsent(l);
    }

    public void removeMissionListener(TelemetryListener l) {
        missionListeners.remove(l);
    }

    public void addMessageListener(MessageListener l) {
        messageListeners.addIfAbsent(l);
    }

    public void setSceneListener(SourceListener l) {
        sourceListeners.addIfAbsent(l);
    }

    /**
     * setMapController and setStreamListener both add to toggleListeners.
     */
    public void setMapController(ToggleListener l) {
        toggleListeners.addIfAbsent(l);
    }

    public void setStreamListener(ToggleListener l) {
        toggleListeners.addIfAbsent(l);
    }

    /** Hears true when the aircraft's link times out (its heartbeat stops), false when it is back. */
    public void addTimeoutListener(ToggleListener l) {
        timeoutListeners.addIfAbsent(l);
    }

    public void addModeListener(IndexListener l) {
        indexListeners.addIfAbsent(l);
    }

    /** No-fly-zone listeners (the map). */
    public void setPathListener(DeviceListener l) {
        nfzListeners.addIfAbsent(l);
    }

    /** The x8p screen's registrations, named as it calls them. */
    public void setPathListener(ModeListener l) {
        // An overload picked by the argument's type: a ModeListener goes to the relay list, a
        // DeviceListener to the no-fly list.
        relayListeners.addIfAbsent(l);
    }

    public void setMapListener(AttachListener l) {
        flightListeners.addIfAbsent(l);
    }

    public void setConfigListener(LinkListener l) {
        linkListeners.addIfAbsent(l);
    }

    public void setZoneListener(StateListener l) {
        batteryListeners.addIfAbsent(l);
    }

    public void setUiListener(ResultListener l) {
        heartListeners.addIfAbsent(l);
    }

    public void setStatusListener(UpdateListener l) {
        signalListeners.addIfAbsent(l);
    }

    public void setCameraListener(StatusListener l) {
        cameraListeners.addIfAbsent(l);
    }

    /** The radar view's frame callback; null unbinds it. */
    public void setResultCallback(EventListener callback) {
        // Only one radar callback is held; passing a new one drops the previous one.
        this.radarCallback = callback;
    }

    public void removeListeners() {
        // Clears the same things as clearAllListeners; release also stops the polling first.
        clearAllListeners();
    }

    /** Drops every listener of every kind. */
    public void clearAllListeners() {
        // Only the listener lists and the radar callback are dropped; the state objects,
        // connectState and the monitor are not touched.
        stateListeners.clear();
        flightListeners.clear();
        batteryListeners.clear();
        signalListeners.clear();
        heartListeners.clear();
        relayListeners.clear();
        cameraListeners.clear();
        linkListeners.clear();
        payloadListeners.clear();
        errorListeners.clear();
        trackListeners.clear();
        routeListeners.clear();
        missionListeners.clear();
        messageListeners.clear();
        sourceListeners.clear();
        toggleListeners.clear();
        timeoutListeners.clear();
        indexListeners.clear();
        nfzListeners.clear();
        radarCallback = null;
    }
}
