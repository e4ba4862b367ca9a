/*
 * A single callback that hands one AckNoFlyNormal to the implementer.
 */
package app.listener2;

import app.ack.AckNoFlyNormal;

public interface DeviceListener {
    void onDevice(AckNoFlyNormal f);
}
