package app.core2;

import app.ack.AutoFcErrCode;

/**
 * Gimbal angles plus the sensor-side values the links report: control type and model, relay
 * signal, RC state, no-fly status, IMU settings and the latest error-code push.
 */
public class SensorState extends GimbalState {
    private int ctrlType;
    private int ctrlModel;
    private int relaySignal;
    private int rcState;
    private int nfzStatus;
    private int imuSettings;
    private AutoFcErrCode errCode;

    public void setSignal(int ctrlType, int ctrlModel) {
        this.ctrlType = ctrlType;
        this.ctrlModel = ctrlModel;
        // The aircraft's mode (1 ATTI, 2 GPS, 3 VPU: the take-off/landing and mission items) and its
        // state flag (the flight-controller mode, 1 manual: the confirm dialogs and AI panels).
        DroneHub.getInstance().getAircraft().setMode(ctrlType);
        DroneHub.getInstance().getAircraft().setStateFlag(ctrlModel);
    }

    public int getCtrlType() {
        return ctrlType;
    }

    public int getCtrlModel() {
        return ctrlModel;
    }

    public void setRelaySignal(int relaySignal) {
        this.relaySignal = relaySignal;
    }

    public int getRelaySignal() {
        return relaySignal;
    }

    public void setRcState(int rcState) {
        this.rcState = rcState;
    }

    public int getRcState() {
        return rcState;
    }

    public void setNfzStatus(int nfzStatus) {
        this.nfzStatus = nfzStatus;
    }

    public int getNfzStatus() {
        return nfzStatus;
    }

    public void setImuSettings(int imuSettings) {
        this.imuSettings = imuSettings;
    }

    public int getImuSettings() {
        return imuSettings;
    }

    public void setErrCode(AutoFcErrCode errCode) {
        this.errCode = errCode;
        DroneHub.getInstance().notifyErrors(errCode);
    }

    public AutoFcErrCode getErrCode() {
        return errCode;
    }

    public int getYaw() {
        return yawAngle;
    }

    public int getAngle() {
        return pitchAngle;
    }
}
