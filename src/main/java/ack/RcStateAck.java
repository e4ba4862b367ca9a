package ack;

/**
 * Reply that MessageDispatcher reads as RcStateAck; see BodyAck.
 */
public class RcStateAck extends BodyAck {
}
