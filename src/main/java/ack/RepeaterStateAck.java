package ack;

/**
 * Reply that MessageDispatcher reads as RepeaterStateAck; see BodyAck.
 */
public class RepeaterStateAck extends BodyAck {
}
