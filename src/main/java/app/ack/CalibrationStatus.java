package app.ack;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as CalibrationStatus; see BodyAck.
 */
public class CalibrationStatus extends BodyAck {
}
