/*
 * Tracks the camera-reported flight data, the selected target and a 3-second freshness window.
 * updateFlightData compares each new mode with the previous one and fires ModeListener callbacks
 * on transitions. resetTimeout and isExpired together form the timeout. Calling setTarget with -1
 * also clears the target info and result in the shared DroneHub state cache.
 */
package app.core2;

import app.ack.CameraStateAdvAck;
import app.ack.DisReportMotion;
import app.ack.ShortStatusAck;
import app.util2.BitUtil;

public class FlightStatus extends StateBase {
    private DisReportMotion sensorData;
    private ShortStatusAck controlData;
    private CameraStateAdvAck flightData;
    private boolean active;
    private long lastTime;
    /**
     * -1 means no target; hasTarget counts any value of 0 or above.
     */
    private int target = -1;
    /**
     * Starts at 0, so the first frame that reports mode 5 or 4 already counts as a switch.
     */
    private int lastMode;
    private ModeListener listener;
    public boolean stopped;

    public CameraStateAdvAck getFlightData() {
        return this.flightData;
    }

    public int getTarget() {
        return this.target;
    }

    /**
     * True until resetTimeout is first called, because lastTime starts at 0.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - this.lastTime >= 3000L;
    }

    public boolean hasTarget() {
        return this.getTarget() >= 0;
    }

    public boolean isInAir() {
        return this.flightData == null?false:this.flightData.isInAir();
    }

    public boolean isActive() {
        return this.active;
    }

    // Notifies the listener when the mode switches to 5 or 4, or leaves 4.
    public void updateFlightData(CameraStateAdvAck flightData) {
        this.flightData = flightData;
        if(this.lastMode != 5 && flightData.getMode() == 5) {
            if(this.listener != null) {
                this.listener.onModeFive();
            }
        } else if(this.lastMode != 4 && flightData.getMode() == 4 && this.listener != null) {
            this.listener.onModeFour();
        }

        // This check is separate from the entry branches, so a jump from 4 straight to 5 fires
        // both onModeFive and onLeaveModeFour.
        if(this.lastMode == 4 && flightData.getMode() != 4 && this.listener != null) {
            this.listener.onLeaveModeFour();
        }

        this.lastMode = flightData.getMode();
    }

    public void setControlData(ShortStatusAck controlData) {
        this.controlData = controlData;
    }

    public void setSensorData(DisReportMotion sensorData) {
        this.sensorData = sensorData;
    }

    public void applyLevel(int value) {
        this.setLevel(BitUtil.getBit(value, 2));
    }

    public void setListener(ModeListener listener) {
        this.listener = listener;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setTarget(int target) {
        this.target = target;
        if(target == -1) {
            this.stopped = false;
            DroneHub.getInstance().getStateCache().setTargetInfo(null);
            DroneHub.getInstance().getStateCache().setTargetResult(null);
        }

    }

    public void resetTimeout() {
        this.lastTime = System.currentTimeMillis();
    }

    public interface ModeListener {
        void onModeFive();

        void onModeFour();

        void onLeaveModeFour();
    }
}
