package ack;

/**
 * Reply that MessageDispatcher reads as GimbalSpeedAck; see BodyAck.
 */
public class GimbalSpeedAck extends BodyAck {
}
