package ack;

/**
 * Reply that MessageDispatcher reads as FcModeAck; see BodyAck.
 */
public class FcModeAck extends BodyAck {
}
