/*
 * A single callback that delivers an AutoFcBattery through onStatus.
 */
package app.listener2;

import app.ack.AutoFcBattery;

public interface StateListener {
    void onStatus(AutoFcBattery s);
}
