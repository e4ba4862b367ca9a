package ack;

/**
 * Reply that MessageDispatcher reads as GimbalAttitudeAck; see BodyAck.
 */
public class GimbalAttitudeAck extends BodyAck {
}
