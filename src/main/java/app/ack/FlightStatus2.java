package app.ack;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as FlightStatus2; see BodyAck.
 */
public class FlightStatus2 extends BodyAck {

    public int getState() {
        return getValue();
    }
}
