/*
 * A single callback that delivers an AckImuCalibration through onPayload.
 */
package app.listener2;

import app.ack.AckImuCalibration;

public interface PayloadListener {
    void onPayload(AckImuCalibration m);
}
