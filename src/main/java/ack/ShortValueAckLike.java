package ack;

/**
 * Reply that MessageDispatcher reads as ShortValueAckLike; see BodyAck.
 */
public class ShortValueAckLike extends BodyAck {
}
