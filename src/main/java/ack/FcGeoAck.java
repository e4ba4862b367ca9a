package ack;

/**
 * Reply that MessageDispatcher reads as FcGeoAck; see BodyAck.
 */
public class FcGeoAck extends app.ack.HomeInfo {
}
