package ack;

/**
 * Reply that MessageDispatcher reads as CameraInfoAck; see BodyAck.
 */
public class CameraInfoAck extends BodyAck {
}
