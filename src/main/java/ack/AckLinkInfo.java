package ack;

/**
 * Reply that MessageDispatcher reads as AckLinkInfo; see BodyAck.
 */
public class AckLinkInfo extends BodyAck {
}
