package ack;

/**
 * Reply that MessageDispatcher reads as CameraParamAck; see BodyAck.
 */
public class CameraParamAck extends BodyAck {
}
