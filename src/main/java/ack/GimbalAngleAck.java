package ack;

/**
 * Reply that MessageDispatcher reads as GimbalAngleAck; see BodyAck.
 */
public class GimbalAngleAck extends BodyAck {
}
