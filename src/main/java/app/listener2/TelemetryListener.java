package app.listener2;

import app.ack.AckFlagState;

/**
 * A single callback that delivers an AckFlagState through onTelemetry.
 */
public interface TelemetryListener {
    void onTelemetry(AckFlagState r);
}
