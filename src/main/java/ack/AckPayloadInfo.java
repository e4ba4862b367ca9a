package ack;

/**
 * Reply that MessageDispatcher reads as AckPayloadInfo; see BodyAck.
 */
public class AckPayloadInfo extends BodyAck {
}
