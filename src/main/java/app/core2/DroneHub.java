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
import app.ack.VcTrackingInfo;
import app.connect.ConnectStateMonitor;
import app.listener2.AttachListener;
import app.listener2.ConnectionListener;
import app.listener2.LinkListener;
import app.listener2.ModeListener;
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
    private static final DroneHub instance = new DroneHub();

    private final SettingsState aircraft = new SettingsState();
    private final SignalState powerState = new SignalState();
    private final StateCache stateCache = new StateCache();
    private final LinkManager linkManager = new LinkManager();
    private final SensorState sensorState = new SensorState();
    private final GimbalState gimbalState = new GimbalState();
    private final ImageState imageState = new ImageState();
    private final NfzState nfzState = new NfzState();
    private final MessageState messageState = new MessageState();
    private volatile ConectState connectState = new ConectState();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final CopyOnWriteArrayList<ConnectionListener> stateListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AttachListener> flightListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<StateListener> batteryListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<UpdateListener> signalListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ResultListener> heartListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ModeListener> relayListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<StatusListener> cameraListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<LinkListener> linkListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<PayloadListener> payloadListeners = new CopyOnWriteArrayList<>();

    private ConnectStateMonitor monitor;
    private ModeStateMessage modeState;
    private RcHeartAck rcHeart;
    private RcParamsAck rcParams;
    private FcExtInfoAck fcExtInfo;
    private VcTrackingInfo trackingInfo;
    private AckImuSettings imuSettings;
    private AckFc0x80Cv telemetry;
    private int altitudeState;

    private DroneHub() {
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

    /** Starts the once-a-second connection check (ConnectStateMonitor) if it is not running. */
    public synchronized void startStatusPolling() {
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
        this.connectState = state;
        mainHandler.post(() -> {
            for (ConnectionListener l : stateListeners) {
                l.onConnectionState(state);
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

    void notifyFlight(final FlightStatus status) {
        mainHandler.post(() -> {
            for (AttachListener l : flightListeners) {
                l.onChange(status);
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

    void notifyCamera(final CameraStateAdvAck ack) {
        mainHandler.post(() -> {
            for (StatusListener l : cameraListeners) {
                l.onResult(ack);
            }
        });
    }

    public void setModeState(final ModeStateMessage message) {
        this.modeState = message;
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

    public void setTrackingInfo(VcTrackingInfo info) {
        this.trackingInfo = info;
    }

    public VcTrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    public void postSettings(AckImuSettings settings) {
        this.imuSettings = settings;
    }

    public void postTelemetry(AckFc0x80Cv telemetry) {
        this.telemetry = telemetry;
    }

    public void postCameraParams(final AckImuCalibration calibration) {
        mainHandler.post(() -> {
            for (PayloadListener l : payloadListeners) {
                l.onPayload(calibration);
            }
        });
    }

    public void addStateListener(ConnectionListener l) {
        stateListeners.addIfAbsent(l);
    }

    public void removeStateListener(ConnectionListener l) {
        stateListeners.remove(l);
    }

    public void addFlightListener(AttachListener l) {
        flightListeners.addIfAbsent(l);
    }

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

    /** Drops every listener of every kind. */
    public void clearAllListeners() {
        stateListeners.clear();
        flightListeners.clear();
        batteryListeners.clear();
        signalListeners.clear();
        heartListeners.clear();
        relayListeners.clear();
        cameraListeners.clear();
        linkListeners.clear();
        payloadListeners.clear();
    }
}
