package ack;

/**
 * Reply that MessageDispatcher reads as RepeaterCodeAck; see BodyAck.
 */
public class RepeaterCodeAck extends BodyAck {
}
