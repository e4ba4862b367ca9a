package ack;

/**
 * Reply that MessageDispatcher reads as FcExtInfoAck; see BodyAck.
 */
public class FcExtInfoAck extends BodyAck {
}
