package ack;

/**
 * Reply that MessageDispatcher reads as NfzQueryAck; see BodyAck.
 */
public class NfzQueryAck extends BodyAck {
}
