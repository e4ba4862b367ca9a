package ack;

/**
 * Reply that MessageDispatcher reads as GimbalModeAck; see BodyAck.
 */
public class GimbalModeAck extends BodyAck {
}
