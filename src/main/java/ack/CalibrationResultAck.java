package ack;

/**
 * Reply that MessageDispatcher reads as CalibrationResultAck; see BodyAck.
 */
public class CalibrationResultAck extends BodyAck {
}
