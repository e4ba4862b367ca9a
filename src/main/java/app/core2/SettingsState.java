/*
 * Stores flight-controller state and settings: heartbeat, position, signal, battery, task and
 * orbit data, flight limits and toggles, source info and the avoidance mode. Incoming frames
 * arrive through setters such as setFcHeart, setFcHeartState and setSignalState, which store the
 * frame, derive fields and then notify DroneHub listeners. Many later methods are alternate names
 * that delegate to one source, so changing a source changes all of its aliases. Connection is time
 * based: touch stamps lastTouch, and isTimedOut compares it against timeoutMs. Setting setters
 * also log to X8AppSettingLog, and the limit and return-height setters mark paramsLoaded.
 */
package app.core2;

import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.ack.AckVersion;
import app.ack.AutoFcBattery;
import app.ack.AutoFcHeart;
import app.ack.AutoFcSignalState;
import app.ack.FlightStatus2;
import app.ack.HomeLocation;
import app.ack.Matrix36Ack;
import app.ack.OrbitParamsAck;
import app.ack.SourceInfoAck;
import app.ack.FlightStatus;
import app.ack.TrackTarget;
import app.data.LampRepository;
import com.briritor.x8sdk.entity.FLatLng;
import app.signal.FcConnectionState;
import app.signal.GpsSignalLevel;

public class SettingsState extends StateBase {
    /**
     * Created on demand by ensureHomePoint; getHomePoint returns null until then.
     */
    private Matrix36Ack homePoint;
    HomeLocation remoteInfo;
    FlightStatus extraInfo;
    private AutoFcSignalState optionInfo;
    AutoFcBattery gpsInfo;
    /**
     * The latest heartbeat. getFcHeart, getHeart and getAutoFcHeart return it as it is, possibly
     * null, while ensureHomeInfo and getFlightState create an empty one so the flag queries always
     * have an object to read.
     */
    AutoFcHeart homeInfo;
    private FlightStatus2 currentTask;
    private OrbitParamsAck missionInfo;
    private double latitude;
    private double longitude;
    private float altitude;
    private float heading;
    /**
     * Starts at 0, so isTimedOut is true and isConnected is false until the first touch.
     */
    private long lastTouch;
    /**
     * Defaults to 2000 ms; setTimeout and setCheckInterval also write it.
     */
    private int timeoutMs = 2000;
    /**
     * 1 is the value restored by exitAiMode, reset and resetFlags; getAiMode and getSubMode return
     * this field.
     */
    private int stateFlag = 1;
    private boolean ready;
    public final int maxSpeed = 30;
    private int lowPower = 30;
    private float speedLimit;
    private float heightLimit;
    private float distanceLimit;
    private int mode = 1;
    private float returnHeight;
    private int alarmLevel = 10;
    private int gearLevel = 10;
    private int followAB = 0;
    /**
     * -1 until set; isPilotMode is true only for 0.
     */
    private int pilotMode = -1;
    private boolean landingOnly;
    private boolean sportMode;
    private int accurateLanding;
    private float speed;
    /**
     * Static, so it is shared by every instance; setStateFlag stamps it on each call, even when
     * the flag value does not change.
     */
    public static long lastChangeTime;
    public final LampRepository counter = new LampRepository(0);
    private int sourceType = 0;
    /**
     * refIndex, auxIndex and status stay -1 until updateSource copies a SourceInfoAck, and reset
     * returns them to -1.
     */
    private int refIndex = -1;
    private int auxIndex = -1;
    private int status = -1;

    public float getSpeed() {
        return this.speed;
    }

    public float getReturnHeight() {
        return this.returnHeight;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    /**
     * Reads the flight-controller version from the shared DroneHub state cache; nothing is stored
     * here.
     */
    public AckVersion getFlightInfo() {
        return DroneHub.getInstance().getStateCache().getFcVersion();
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Reads the mode through DroneHub.getAircraft(). Any mode outside the list, 0 included, gives
     * false. isStandby uses a disjoint list, so modes such as 0, 1 and 17 satisfy neither.
     */
    public boolean isAirborne() {
        int flightMode = DroneHub.getInstance().getAircraft().getFlightMode();
        return flightMode == 2 || flightMode == 3 || flightMode == 7 || flightMode == 8 || flightMode == 9;
    }

    public boolean isStandby() {
        int flightMode = DroneHub.getInstance().getAircraft().getFlightMode();
        return flightMode == 4 || flightMode == 5 || flightMode == 6 || flightMode == 10 || flightMode == 11 || flightMode == 12 || flightMode == 13 || flightMode == 14 || flightMode == 15 || flightMode == 16 || flightMode == 18;
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Goes through ensureHomeInfo, so before any heartbeat it answers from a freshly created one
     * instead of failing; hasLandingTarget and isAccurateLandingReady return the same.
     */
    public boolean isLandingReady() {
        return this.ensureHomeInfo().isLandingReady();
    }

    /**
     * True only once a flight-controller version is cached with a software version above 0;
     * isVersionSupported returns the same.
     */
    public boolean hasRemoteSignal() {
        AckVersion version = DroneHub.getInstance().getStateCache().getFcVersion();
        return version == null?false:version.getSoftVersion() > 0;
    }

    /**
     * The bound is inclusive: with lastTouch = 1000 and timeoutMs = 2000, the result is true from
     * time 3000 on.
     */
    public boolean isTimedOut() {
        return System.currentTimeMillis() - this.lastTouch >= (long)this.timeoutMs;
    }

    /**
     * Reads the field directly, so with no heartbeat it returns false without creating one; only
     * home state 2 counts.
     */
    public boolean isHomeSet() {
        return this.homeInfo == null?false:this.homeInfo.getHomeState() == 2;
    }

    public boolean isGyroNormal() {
        return this.ensureHomeInfo().isGyroNormal();
    }

    public boolean isCompassOk() {
        return this.ensureHomeInfo().isCompassOk();
    }

    public boolean isAccurateLanding() {
        return this.accurateLanding == 1;
    }

    public boolean isPilotMode() {
        return this.pilotMode == 0;
    }

    public boolean isLandingOnly() {
        return this.landingOnly;
    }

    public boolean isSportMode() {
        return this.sportMode;
    }

    /**
     * A lighter reset than reset(): only the state flag and source type change, and unlike
     * setStateFlag it does not stamp lastChangeTime.
     */
    public void resetFlags() {
        this.stateFlag = 1;
        this.sourceType = 0;
    }

    /**
     * All four fields are copied before DroneHub is notified, so listeners read one consistent
     * source.
     */
    public void updateSource(SourceInfoAck sourceInfo) {
        this.sourceType = sourceInfo.getSourceType();
        this.refIndex = sourceInfo.getRefIndex();
        this.auxIndex = sourceInfo.getAuxIndex();
        this.status = sourceInfo.getStatus();
        DroneHub.getInstance().notifySource();
    }

    /**
     * Any value other than 1 is logged as off.
     */
    public void setAccurateLanding(int accurateLanding) {
        this.accurateLanding = accurateLanding;
        X8AppSettingLog.onChangeAccurateLanding(accurateLanding == 1);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setMissionInfo(OrbitParamsAck missionInfo) {
        this.missionInfo = missionInfo;
    }

    public void setCurrentTask(FlightStatus2 currentTask) {
        this.currentTask = currentTask;
    }

    public void setCounter(int value) {
        this.counter.setValue(value);
    }

    public void setStateFlag(int stateFlag) {
        lastChangeTime = System.currentTimeMillis();
        this.stateFlag = stateFlag;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Matrix36Ack ensureHomePoint() {
        if(this.homePoint == null) {
            this.homePoint = new Matrix36Ack();
        }

        return this.homePoint;
    }

    public void setGpsInfo(AutoFcBattery gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    /**
     * Clears position, source, task, readiness and counter, and writes stateFlag directly, so
     * lastChangeTime is not stamped. Heartbeat, signal, battery, limits, paramsLoaded and the
     * avoidance mode are kept.
     */
    public void reset() {
        this.sourceType = 0;
        this.stateFlag = 1;
        this.refIndex = -1;
        this.auxIndex = -1;
        this.status = -1;
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.altitude = 0.0F;
        this.heading = 0.0F;
        this.currentTask = null;
        this.ready = false;
        this.counter.setValue(0);
    }

    public void setAlarmLevel(int alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    public OrbitParamsAck getMissionInfo() {
        return this.missionInfo;
    }

    public void setHomeInfo(AutoFcHeart homeInfo) {
        this.homeInfo = homeInfo;
    }

    public Matrix36Ack getHomePoint() {
        return this.homePoint;
    }

    public void setOptionInfo(AutoFcSignalState optionInfo) {
        this.optionInfo = optionInfo;
    }

    public AutoFcHeart ensureHomeInfo() {
        if(this.homeInfo == null) {
            this.homeInfo = new AutoFcHeart();
        }

        return this.homeInfo;
    }

    public void setExtraInfo(FlightStatus extraInfo) {
        this.extraInfo = extraInfo;
    }

    public FlightStatus2 getCurrentTask() {
        return this.currentTask;
    }

    public void setGearLevel(int gearLevel) {
        this.gearLevel = gearLevel;
    }

    public int getCounterValue() {
        return this.counter.getValue();
    }

    public void setDistanceLimit(float distanceLimit) {
        this.distanceLimit = distanceLimit;
        this.paramsLoaded = true;
        X8AppSettingLog.setDistanceLimit(distanceLimit);
    }

    public int getStateFlag() {
        return this.stateFlag;
    }

    public void setHeightLimit(float heightLimit) {
        this.heightLimit = heightLimit;
        this.paramsLoaded = true;
        X8AppSettingLog.setHeightLimit(heightLimit);
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Only 1 is logged as on.
     */
    public void setFollowAB(int followAB) {
        this.followAB = followAB;
        X8AppSettingLog.setFollowAB(followAB == 1);
    }

    public float getHeading() {
        return this.heading;
    }

    public void setSpeedLimit(float speedLimit) {
        this.speedLimit = speedLimit;
        this.paramsLoaded = true;
        X8AppSettingLog.setSpeedLimit(speedLimit);
    }

    public AutoFcBattery getGpsInfo() {
        return this.gpsInfo;
    }

    /**
     * The home point is stored before DroneHub is notified, so getHomeLocation already returns it
     * inside listeners.
     */
    public void setRemoteInfo(HomeLocation remoteInfo) {
        this.remoteInfo = remoteInfo;
        DroneHub.getInstance().notifyHome(remoteInfo);
    }

    public int getAlarmLevel() {
        return this.alarmLevel;
    }

    public void setLowPower(int lowPower) {
        this.lowPower = lowPower;
        X8AppSettingLog.setLowPower(lowPower);
    }

    public AutoFcSignalState getOptionInfo() {
        return this.optionInfo;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public FlightStatus getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * Logged as on for 0, the same value that isPilotMode tests.
     */
    public void setPilotMode(int pilotMode) {
        this.pilotMode = pilotMode;
        X8AppSettingLog.setPilotMode(pilotMode == 0);
    }

    public int getGearLevel() {
        return this.gearLevel;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getDistanceLimit() {
        return this.distanceLimit;
    }

    public void setReturnHeight(float returnHeight) {
        this.returnHeight = returnHeight;
        this.paramsLoaded = true;
        X8AppSettingLog.setReturnHeight(returnHeight);
    }

    public float getHeightLimit() {
        return this.heightLimit;
    }

    public void setLandingOnly(boolean landingOnly) {
        this.landingOnly = landingOnly;
    }

    public int getFollowAB() {
        return this.followAB;
    }

    public void setSportMode(boolean sportMode) {
        this.sportMode = sportMode;
        X8AppSettingLog.setSportMode(sportMode);
    }

    public float getSpeedLimit() {
        return this.speedLimit;
    }

    // Negative headings are normalised into the 0..360 range.
    public void updateLocation(double latitude, double longitude, float altitude, float heading) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.heading = heading;
        // Only one turn is added, so -90 becomes 270, a value below -360 stays negative, and
        // values from 360 upward are kept as given.
        if(this.heading < 0.0F) {
            this.heading += 360.0F;
        }

    }

    public float getAltitude() {
        return this.altitude;
    }

    public void touch() {
        this.lastTouch = System.currentTimeMillis();
    }

    public HomeLocation getRemoteInfo() {
        return this.remoteInfo;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public int getLowPower() {
        return this.lowPower;
    }

    public int getRefIndex() {
        return this.refIndex;
    }

    private boolean flyModeEnabled;
    private int trackState;
    private int startUpTime;
    private int powerConRate;
    private int lowPowerOption;
    private int fsValue;
    private int fbValue;
    private int bandValue;
    private float frequencyPoint;
    private int flightInfo;
    private int cameraMode;
    private float fcParamThree;
    private float fcParamFive;
    private float fcParamSeven;
    /**
     * Both start at IDEL; hasGps treats any GPS level other than IDEL as usable.
     */
    private FcConnectionState rfLevel = FcConnectionState.IDEL;
    private GpsSignalLevel gpsLevel = GpsSignalLevel.IDEL;
    /**
     * Created once with this object; getRepeaterState always returns this same instance.
     */
    private final RepeaterState repeaterState = new RepeaterState();

    /**
     * Every flight-controller frame marks the aircraft as heard; it counts as connected until
     * timeoutMs passes without one.
     */
    public void clearFcFlags() {
        touch();
    }

    /**
     * isFcConnected and isFlightControlConnected are aliases of this check.
     */
    public boolean isConnected() {
        return !isTimedOut();
    }

    public boolean isDisconnected() {
        return isTimedOut();
    }

    /** The relay counts as connected while its heartbeat keeps coming. */
    public boolean isRelayConnected() {
        return !DroneHub.getInstance().getPowerState().isSignalTimeout();
    }

    /**
     * Needs both a heartbeat-driven touch within timeoutMs and a cached version; isGpsEnabled
     * returns the same.
     */
    public boolean isDeviceEnabled() {
        return isConnected() && getVersion() != null;
    }

    public AckVersion getVersion() {
        return DroneHub.getInstance().getStateCache().getFcVersion();
    }

    /**
     * The flight-controller heartbeat (group 0x0C, id 0x01). The aircraft reports itself ready in
     * the flight phases on the ground (0, 1 and 5), as the flight state's isReady reads them.
     */
    public void setFcHeart(AutoFcHeart heart) {
        // The heartbeat is stored first, so the ready flag and listeners read the new frame. This
        // method does not call touch; the connection timer moves only through touch or
        // clearFcFlags.
        setHomeInfo(heart);
        setReady(heart.isFlightPhaseGrounded());
        DroneHub.getInstance().notifyHeart(heart);
    }

    public AutoFcHeart getFcHeart() {
        return homeInfo;
    }

    /** The position and attitude push (group 0x0C, id 0x06). */
    public void setFcHeartState(FlightStatus status) {
        setExtraInfo(status);
        // Position fields come from the pushed status, and updateLocation wraps a negative heading
        // before listeners are notified.
        updateLocation(status.getLatitude(), status.getLongitude(), status.getHeight(), status.getHeading());
        DroneHub.getInstance().notifyFlight(status);
    }

    public FlightStatus getFlightStatus() {
        return extraInfo;
    }

    /**
     * Creates an empty status when none has arrived, unlike getFlightStatus, which can return
     * null; getAltitudeInfo, getDroneLocation and getPositionInfo all use this method.
     */
    public FlightStatus getPosition() {
        if (extraInfo == null) {
            extraInfo = new FlightStatus();
        }
        return extraInfo;
    }

    /** Height above the take-off point, in metres. */
    public float getHeight() {
        return getAltitude();
    }

    /** GPS and radio state (group 0x0C, id 0x02). */
    public void setSignalState(AutoFcSignalState state) {
        setOptionInfo(state);
        DroneHub.getInstance().notifySignal(state);
    }

    public AutoFcSignalState getSignalState() {
        return getOptionInfo();
    }

    /**
     * 0 when no signal frame has arrived yet.
     */
    public int getSatelliteNumber() {
        return getOptionInfo() == null ? 0 : getOptionInfo().getSatelliteNumber();
    }

    public void setSignalStateFlags(FcConnectionState rfLevel, int satellites, int magneticDeviation, GpsSignalLevel gpsLevel) {
        this.rfLevel = rfLevel;
        this.gpsLevel = gpsLevel;
    }

    public FcConnectionState getRfLevel() {
        return rfLevel;
    }

    public GpsSignalLevel getGpsLevel() {
        return gpsLevel;
    }

    /** Battery push (group 0x0C, id 0x05). */
    public void setBatteryState(AutoFcBattery battery) {
        setGpsInfo(battery);
    }

    public AutoFcBattery getBatteryState() {
        return getGpsInfo();
    }

    public void setParamFlag(FlightStatus2 task) {
        setCurrentTask(task);
    }

    public void setOrbitParams(OrbitParamsAck params) {
        setMissionInfo(params);
    }

    public OrbitParamsAck getOrbitParams() {
        return getMissionInfo();
    }

    /** The control model the heartbeat reports (the mode switch position). */
    public int getFlightMode() {
        // 0 before the first heartbeat; getCtrlMode, getFcMode and getAircraftMode return this
        // same value.
        return homeInfo == null ? 0 : homeInfo.getCtrlModel();
    }

    /**
     * The relay's SignalState from DroneHub, the same object that isRelayConnected checks.
     */
    public SignalState getRadio() {
        return DroneHub.getInstance().getPowerState();
    }

    public RepeaterState getRepeaterState() {
        return repeaterState;
    }

    /** From the link: the observers (views) hear the new mode on the main thread. */
    public void setAvoidMode(final int avoidMode) {
        // Because the write is posted, getAvoidMode called right after this may still return the
        // old mode.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> avoidanceMode.setValue(avoidMode));
    }

    public int getAvoidMode() {
        return avoidanceMode.getValue();
    }

    public void setFlyModeEnabled(boolean enabled) {
        this.flyModeEnabled = enabled;
    }

    public boolean isFlyModeEnabled() {
        return flyModeEnabled;
    }

    public void setTrackState(TrackTarget state) {
        // Only the numeric value of the TrackTarget is kept, so a null state throws here.
        this.trackState = state.getValue();
    }

    public int getTrackState() {
        return trackState;
    }

    public void setStartUpTime(int startUpTime) {
        this.startUpTime = startUpTime;
    }

    public int getStartUpTime() {
        return startUpTime;
    }

    public void setPowerConRate(int powerConRate) {
        this.powerConRate = powerConRate;
    }

    public int getPowerConRate() {
        return powerConRate;
    }

    public void setLowPowerOption(int option) {
        this.lowPowerOption = option;
    }

    public int getLowPowerOption() {
        return lowPowerOption;
    }

    public void setFsValue(int fsValue) {
        this.fsValue = fsValue;
    }

    public void setFbValue(int fbValue) {
        this.fbValue = fbValue;
    }

    public void setBandValue(int bandValue) {
        this.bandValue = bandValue;
    }

    public int getBandValue() {
        return bandValue;
    }

    public void setFrequencyPoint(float frequencyPoint) {
        this.frequencyPoint = frequencyPoint;
    }

    public float getFrequencyPoint() {
        return frequencyPoint;
    }

    public void setFlightInfo(int flightInfo) {
        this.flightInfo = flightInfo;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setFcParamThree(float v) {
        this.fcParamThree = v;
    }

    public void setFcParamFive(float v) {
        this.fcParamFive = v;
    }

    public void setFcParamSeven(float v) {
        this.fcParamSeven = v;
    }

    /** Flying: the heartbeat's flight phase is 2, 3 or 4. */
    public boolean isFlying() {
        return homeInfo != null && homeInfo.isFlightPhaseFlying();
    }

    /**
     * isInSky, isInFlight and isInAir are aliases of isFlying, and all are false before the first
     * heartbeat.
     */
    public boolean isInSky() {
        return isFlying();
    }

    public boolean isInFlight() {
        return isFlying();
    }

    public boolean isInAir() {
        return isFlying();
    }

    /** On the ground: phase 0, 1 or 5, or no heartbeat yet. */
    public boolean isOnGround() {
        return homeInfo == null || homeInfo.isFlightPhaseGrounded();
    }

    public boolean isLanded() {
        return isOnGround();
    }

    public AutoFcHeart getAutoFcHeart() {
        return homeInfo;
    }

    public FLatLng getLatLng() {
        // Builds a new FLatLng on each call from the stored coordinates, giving 0,0 before any
        // position push or after reset.
        return new FLatLng(latitude, longitude);
    }

    /**
     * The obstacle-avoidance mode (0 = off, 1 = brake, ...). The screens observe it under several
     * names; all of them are this one value.
     */
    public final LampRepository avoidanceMode = new LampRepository(0);
    public final LampRepository avoidanceModeObservers = avoidanceMode;
    public final LampRepository avoidanceRepository = avoidanceMode;
    public final LampRepository avoidanceState = avoidanceMode;
    public final LampRepository avoidanceStateObservers = avoidanceMode;
    public final LampRepository modeHolder = avoidanceMode;
    public final LampRepository speedConfig = avoidanceMode;

    /**
     * Set true by setDistanceLimit, setHeightLimit, setSpeedLimit and setReturnHeight (and so by
     * setReturnHomeHeight); nothing here sets it false again.
     */
    private boolean paramsLoaded;
    private boolean defaultFlyMode;
    private int followReturn;
    private int brakeSensitivity;
    private int yawSensitivity;

    public int getAvoidanceMode() {
        return avoidanceMode.getValue();
    }

    public int getAvoidanceState() {
        return avoidanceMode.getValue();
    }

    /**
     * Writes on the calling thread, unlike setAvoidMode, which posts to the main thread.
     */
    public void setAvoidanceMode(int mode) {
        avoidanceMode.setValue(mode);
    }

    /** Aircraft connected and its version read (the panels' "GPS enabled" flag). */
    public boolean isGpsEnabled() {
        return isDeviceEnabled();
    }

    /**
     * In the air: the panels' "compass enabled" flag, which they read as flying (the compass page's
     * in-sky tip, novice mode refused, return points offered), as the x8p twins read theirs.
     */
    public boolean isCompassEnabled() {
        return isInSky();
    }

    /** The camera keeps pushing its state. */
    public boolean isDeviceConnected() {
        return DroneHub.getInstance().getLinkManager().isConnected();
    }

    public boolean hasSensor() {
        return isDeviceConnected();
    }

    /** The camera's work state (2 and 3 are busy). */
    public int getDeviceState() {
        // 0 when the link manager has no camera state yet.
        app.ack.CameraStateAdvAck ack = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
        return ack == null ? 0 : ack.getState();
    }

    public int getStateCode() {
        return getDeviceState();
    }

    public java.util.List<com.briritor.x8sdk.entity.X8ErrorCodeInfo> getErrorCodes() {
        // Nothing is kept here; each call asks DroneHub's error manager for the list.
        return DroneHub.getInstance().getErrorManager().getErrorCodes();
    }

    public boolean isFcConnected() {
        return isConnected();
    }

    public boolean isFlightControlConnected() {
        return isConnected();
    }

    /** How long the aircraft may stay silent before it counts as disconnected. */
    public void setTimeout(int timeoutMs) {
        setTimeoutMs(timeoutMs);
    }

    /**
     * Alias of setTimeout; both write timeoutMs.
     */
    public void setCheckInterval(int timeoutMs) {
        setTimeoutMs(timeoutMs);
    }

    /** The flight controller's firmware has a version (read on connect). */
    public boolean isVersionSupported() {
        return hasRemoteSignal();
    }

    /** The control mode the heartbeat reports. */
    public int getCtrlMode() {
        return getFlightMode();
    }

    public int getFcMode() {
        return getFlightMode();
    }

    public int getAircraftMode() {
        return getFlightMode();
    }

    /** The current AI mode (the flight-controller mode of the heartbeat); 1 is none. */
    public int getAiMode() {
        return getStateFlag();
    }

    public int getSubMode() {
        return getStateFlag();
    }

    /** Ends the AI mode on the app side. */
    public void exitAiMode() {
        // Goes through setStateFlag, so lastChangeTime is stamped, and also drops the current task
        // and the ready flag; clearAiMode, resetAiState, resetState, stopMission and stop are
        // aliases.
        setStateFlag(1);
        this.currentTask = null;
        setReady(false);
    }

    public void clearAiMode() {
        exitAiMode();
    }

    public void resetAiState() {
        exitAiMode();
    }

    public void resetState() {
        exitAiMode();
    }

    public void stopMission() {
        exitAiMode();
    }

    public void stop() {
        exitAiMode();
    }

    public AutoFcHeart getHeart() {
        return getFcHeart();
    }

    public AutoFcHeart getFlightState() {
        return ensureHomeInfo();
    }

    public FlightStatus getAltitudeInfo() {
        return getPosition();
    }

    public FlightStatus getDroneLocation() {
        return getPosition();
    }

    public FlightStatus getPositionInfo() {
        return getPosition();
    }

    /** The home point the aircraft reported. */
    public HomeLocation getHomeLocation() {
        return remoteInfo;
    }

    public double getHomeLat() {
        // 0 before any home point is reported; getHomeLatitude returns the same.
        return remoteInfo == null ? 0 : remoteInfo.getLatitude();
    }

    public double getHomeLng() {
        return remoteInfo == null ? 0 : remoteInfo.getLongitude();
    }

    public double getHomeLatitude() {
        return getHomeLat();
    }

    public double getHomeLongitude() {
        return getHomeLng();
    }

    public double getPositionX() {
        return getHomeLat();
    }

    public double getPositionY() {
        return getHomeLng();
    }

    /** GPS usable: a GPS level above none. */
    public boolean hasGps() {
        return gpsLevel != GpsSignalLevel.IDEL;
    }

    public boolean isGpsReady() {
        return hasGps();
    }

    public boolean hasLandingTarget() {
        return isLandingReady();
    }

    public boolean isAccurateLandingReady() {
        return isLandingReady();
    }

    /** On the ground: settings that must not change in flight may change. */
    public boolean isAircraftReady() {
        return isOnGround();
    }

    public boolean isAvailable() {
        return isOnGround();
    }

    public boolean canSwitchRcMode() {
        return isOnGround();
    }

    public boolean isRcModeSwitchable() {
        return isOnGround();
    }

    public boolean isRcConfigurable() {
        return isOnGround();
    }

    public boolean isResetAllowed() {
        return isOnGround();
    }

    public boolean isParamResetAllowed() {
        return isOnGround();
    }

    public boolean isResetEnabled() {
        return isOnGround();
    }

    /**
     * With no heartbeat, isFlying is false, so these locks stay open, matching the ground gates
     * above, which treat no heartbeat as being on the ground.
     */
    public boolean isRockerModeLocked() {
        return isFlying();
    }

    public boolean isCalibrationLocked() {
        return isFlying();
    }

    public boolean isGimbalCalibrationLocked() {
        return isFlying();
    }

    public boolean isImuCheckAvailable() {
        // Uses the ready flag that setFcHeart derives, not isOnGround, so it stays false after
        // reset or exitAiMode until the next heartbeat.
        return isReady();
    }

    /** The heartbeat's take-off capability. */
    public boolean isUnlockAllowed() {
        return ensureHomeInfo().isTakeOffCapable();
    }

    public boolean isFlightLimitLifted() {
        return isUnlockAllowed();
    }

    /** The flight parameters (limits, return height) have been read. */
    public boolean hasFlightParams() {
        return paramsLoaded;
    }

    public boolean isParamsLoaded() {
        return paramsLoaded;
    }

    /** Novice mode: the fly-mode status the aircraft reports (1). */
    public boolean isNoviceMode() {
        return isFlyModeEnabled();
    }

    public boolean isNoviceEnabled() {
        return isFlyModeEnabled();
    }

    /** The fly-mode reply's second flag, which selects the fixed novice parameters. */
    public void setDefaultFlyMode(boolean defaultFlyMode) {
        this.defaultFlyMode = defaultFlyMode;
    }

    public void setAutoReturn(boolean autoReturn) {
        // Writes the same flag as setDefaultFlyMode, and isMotorMode reads it back.
        setDefaultFlyMode(autoReturn);
    }

    public boolean isMotorMode() {
        return defaultFlyMode;
    }

    public boolean isSliderLimited() {
        return isLandingOnly();
    }

    public boolean isSpeedRestricted() {
        return isLandingOnly();
    }

    public void setSpeedMode(boolean sportMode) {
        // Goes through setSportMode, so the change is also logged.
        setSportMode(sportMode);
    }

    public int getFollowReturn() {
        return followReturn;
    }

    public int getFollowReturnState() {
        return followReturn;
    }

    public void setFollowReturn(int followReturn) {
        this.followReturn = followReturn;
    }

    public int getBrakingSensitivity() {
        return brakeSensitivity;
    }

    /**
     * setBrakeSensitivity and setBrakingSensitivity write the same field, which
     * getBrakingSensitivity reads.
     */
    public void setBrakeSensitivity(int value) {
        this.brakeSensitivity = value;
    }

    public void setBrakingSensitivity(int value) {
        this.brakeSensitivity = value;
    }

    public int getYawSensitivity() {
        return yawSensitivity;
    }

    public void setYawSensitivity(int value) {
        this.yawSensitivity = value;
    }

    /** The low-battery warning level in percent. */
    public int getLowBatteryThreshold() {
        return getLowPower();
    }

    /**
     * Both low-power setters go through setLowPower, so the value is also logged.
     */
    public void setLowPowerValue(int value) {
        setLowPower(value);
    }

    public void setLowPowerWarningValue(int value) {
        setLowPower(value);
    }

    public float getReturnHomeHeight() {
        return getReturnHeight();
    }

    /**
     * Goes through setReturnHeight, which logs the height and marks paramsLoaded.
     */
    public void setReturnHomeHeight(float height) {
        setReturnHeight(height);
    }

    public float getHomeDistanceLimit() {
        return getReturnHeight();
    }

    public float getReturnDistance() {
        return getReturnHeight();
    }

    /** The error listeners' enable/disable flags (the no-fly-zone sync request and its end). */
    public void setEnableFlag(boolean flag) {
        DroneHub.getInstance().getAppState().setAiType(flag);
    }

    public void setDisableFlag(boolean flag) {
        DroneHub.getInstance().getAppState().setTabOff(flag);
    }

    /**
     * Both sync queries read DroneHub's app state; nothing is stored here.
     */
    public boolean needsNfzSync() {
        return DroneHub.getInstance().getAppState().needsSettingsSync();
    }

    public boolean isNfzSynced() {
        return DroneHub.getInstance().getAppState().isSettingsReset();
    }

    /** Accurate landing is on (the low-altitude return picture). */
    public boolean isRectify() {
        return isAccurateLanding();
    }

    public boolean isMetricUnit() {
        return isAccurateLanding();
    }
}
