package ack;

/**
 * Reply that MessageDispatcher reads as FcPairAck; see BodyAck.
 */
public class FcPairAck extends BodyAck {
}
