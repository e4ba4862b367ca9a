/*
 * Mirrors the latest GimbalStatusAck. updateFrom copies its five fields and then passes this
 * object to DroneHub, so listeners see every field of the new frame.
 */
package app.core2;

import app.ack.GimbalStatusAck;

public class GimbalState extends StateBase {
    public int errorCode;
    public int stateCode;
    public int rollAngle;
    public int pitchAngle;
    public int yawAngle;

    public int getPitchAngle() {
        return this.pitchAngle;
    }

    public int getYawAngle() {
        return this.yawAngle;
    }

    public void updateFrom(GimbalStatusAck status) {
        this.errorCode = status.getErrorCode();
        this.stateCode = status.getStateCode();
        this.rollAngle = status.getRollAngle();
        this.pitchAngle = status.getPitchAngle();
        this.yawAngle = status.getYawAngle();
        // Runs only after all five fields are copied, so a listener reads a complete frame.
        DroneHub.getInstance().notifyGimbal(this);
    }

    @Override
    public String toString() {
        return "GimbalState{errorCode=" + this.errorCode + ", stateCode=" + this.stateCode + ", rollAngle=" + this.rollAngle + ", pitchAngle=" + this.pitchAngle + ", yawAnagle=" + this.yawAngle + '}';
    }
}
