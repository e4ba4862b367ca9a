/*
 * Two callbacks: onAttach takes a GimbalState and onChange takes a FlightStatus.
 */
package app.listener2;

import app.ack.FlightStatus;
import app.core2.GimbalState;

public interface AttachListener {
    void onAttach(GimbalState s);

    void onChange(FlightStatus s);
}
