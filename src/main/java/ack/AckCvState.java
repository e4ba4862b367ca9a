package ack;

/**
 * Reply that MessageDispatcher reads as AckCvState; see BodyAck.
 */
public class AckCvState extends BodyAck {
}
