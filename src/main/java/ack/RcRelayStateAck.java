package ack;

/**
 * Reply that MessageDispatcher reads as RcRelayStateAck; see BodyAck.
 */
public class RcRelayStateAck extends BodyAck {
}
