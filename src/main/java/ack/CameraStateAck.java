package ack;

/**
 * Reply that MessageDispatcher reads as CameraStateAck; see BodyAck.
 */
public class CameraStateAck extends BodyAck {
}
