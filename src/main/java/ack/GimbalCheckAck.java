package ack;

/**
 * Reply that MessageDispatcher reads as GimbalCheckAck; see BodyAck.
 */
public class GimbalCheckAck extends BodyAck {
}
