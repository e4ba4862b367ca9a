package ack;

/**
 * Reply that MessageDispatcher reads as AckSessionInfo; see BodyAck.
 */
public class AckSessionInfo extends BodyAck {
}
