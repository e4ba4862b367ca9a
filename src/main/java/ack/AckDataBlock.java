package ack;

/**
 * Reply that MessageDispatcher reads as AckDataBlock; see BodyAck.
 */
public class AckDataBlock extends BodyAck {
}
