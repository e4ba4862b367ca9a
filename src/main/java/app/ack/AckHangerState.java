package app.ack;

import ack.BodyAck;

/**
 * The hanger (payload release) state: its state byte, 1 locked and 2 unlocked, as the camera state
 * also carries it (CameraStateAdvAck.getHangerState).
 */
public class AckHangerState extends BodyAck {

    public int getState() {
        return getValue();
    }
}
