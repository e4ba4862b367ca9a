package ack;

/**
 * Reply that MessageDispatcher reads as CameraConfigAck; see BodyAck.
 */
public class CameraConfigAck extends BodyAck {
}
