package ack;

/**
 * Reply that MessageDispatcher reads as FcOptionAck; see BodyAck.
 */
public class FcOptionAck extends BodyAck {
}
