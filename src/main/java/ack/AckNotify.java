package ack;

/**
 * Reply that MessageDispatcher reads as AckNotify; see BodyAck.
 */
public class AckNotify extends BodyAck {
}
