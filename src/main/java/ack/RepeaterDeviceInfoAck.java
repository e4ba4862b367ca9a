package ack;

/**
 * Reply that MessageDispatcher reads as RepeaterDeviceInfoAck; see BodyAck.
 */
public class RepeaterDeviceInfoAck extends BodyAck {
}
