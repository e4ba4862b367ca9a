package ack;

/**
 * Reply that MessageDispatcher reads as FcLimitAck; see BodyAck.
 */
public class FcLimitAck extends BodyAck {
}
