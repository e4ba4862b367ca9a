package ack;

/**
 * Reply that MessageDispatcher reads as IntValueAckLike; see BodyAck.
 */
public class IntValueAckLike extends BodyAck {
}
