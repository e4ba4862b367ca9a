package ack;

/**
 * The camera's state as the screens read it (app.ack.CameraStateAdvAck): its current work mode.
 */
public interface CameraState {
    int getCurrentMode();
}
