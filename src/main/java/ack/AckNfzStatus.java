package ack;

/**
 * Reply that MessageDispatcher reads as AckNfzStatus; see BodyAck.
 */
public class AckNfzStatus extends BodyAck {
}
