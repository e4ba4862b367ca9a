/*
 * Holds relay sensor and calibration info. The ensure methods create an empty object on their
 * first call, while the plain getters return null until then.
 */
package app.core2;

import app.ack.AutoFcRelayInfo;
import app.ack.AutoRelayLinkType;

public class ModuleState extends StateBase {
    private AutoFcRelayInfo sensorInfo;
    private AutoRelayLinkType calibInfo;

    public AutoFcRelayInfo ensureSensorInfo() {
        if(this.sensorInfo == null) {
            this.sensorInfo = new AutoFcRelayInfo();
        }

        return this.sensorInfo;
    }

    public AutoRelayLinkType ensureCalibInfo() {
        if(this.calibInfo == null) {
            this.calibInfo = new AutoRelayLinkType();
        }

        return this.calibInfo;
    }

    public AutoFcRelayInfo getSensorInfo() {
        return this.sensorInfo;
    }

    public AutoRelayLinkType getCalibInfo() {
        return this.calibInfo;
    }
}
