/*
 * Receives CameraStateAdvAck results and a finish signal; setEnabled is optional and does nothing
 * by default.
 */
package app.listener2;

import app.ack.CameraStateAdvAck;

public interface StatusListener {
    //接收状态
    void onResult(CameraStateAdvAck cameraStateAdvAck);

    void onFinished();

    default void setEnabled(boolean e) {
    }
}
