package ack;

/**
 * Reply that MessageDispatcher reads as AckFc0x80Cv; see BodyAck.
 */
public class AckFc0x80Cv extends BodyAck {
}
