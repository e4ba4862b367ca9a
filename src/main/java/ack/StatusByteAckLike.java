package ack;

/**
 * Reply that MessageDispatcher reads as StatusByteAckLike; see BodyAck.
 */
public class StatusByteAckLike extends BodyAck {
}
