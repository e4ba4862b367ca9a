package ack;

/**
 * Reply that MessageDispatcher reads as AckQueryResult; see BodyAck.
 */
public class AckQueryResult extends BodyAck {
}
