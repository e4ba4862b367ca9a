package ack;

/**
 * Reply that MessageDispatcher reads as FcLightAck; see BodyAck.
 */
public class FcLightAck extends BodyAck {
}
