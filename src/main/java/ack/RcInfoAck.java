package ack;

/**
 * Reply that MessageDispatcher reads as RcInfoAck; see BodyAck.
 */
public class RcInfoAck extends BodyAck {
}
