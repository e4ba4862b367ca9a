package ack;

/**
 * Reply that MessageDispatcher reads as FcParamStateAck; see BodyAck.
 */
public class FcParamStateAck extends BodyAck {
}
