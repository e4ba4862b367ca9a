package ack;

/**
 * Reply that MessageDispatcher reads as FcRouteAck; see BodyAck.
 */
public class FcRouteAck extends BodyAck {
}
