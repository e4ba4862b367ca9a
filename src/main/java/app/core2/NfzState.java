package app.core2;

import app.ack.AckNoFlyNormal;

/**
 * The latest no-fly zone the aircraft reported.
 */
public class NfzState {
    private volatile AckNoFlyNormal noFly;

    public void updateNoFly(AckNoFlyNormal noFly) {
        this.noFly = noFly;
        DroneHub.getInstance().notifyNoFly(noFly);
    }

    public AckNoFlyNormal getNoFly() {
        return noFly;
    }
}
