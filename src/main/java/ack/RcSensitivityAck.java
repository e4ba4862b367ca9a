package ack;

/**
 * Reply that MessageDispatcher reads as RcSensitivityAck; see BodyAck.
 */
public class RcSensitivityAck extends BodyAck {
}
