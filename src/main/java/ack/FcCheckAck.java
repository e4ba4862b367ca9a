package ack;

/**
 * Reply that MessageDispatcher reads as FcCheckAck; see BodyAck.
 */
public class FcCheckAck extends BodyAck {
}
