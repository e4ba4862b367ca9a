package ack;

/**
 * Reply that MessageDispatcher reads as CameraActionAck; see BodyAck.
 */
public class CameraActionAck extends BodyAck {
}
