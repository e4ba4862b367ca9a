package ack;

/**
 * Reply that MessageDispatcher reads as RepeaterBandAck; see BodyAck.
 */
public class RepeaterBandAck extends BodyAck {
}
