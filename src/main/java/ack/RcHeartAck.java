package ack;

/**
 * Reply that MessageDispatcher reads as RcHeartAck; see BodyAck.
 */
public class RcHeartAck extends BodyAck {
}
