package ack;

/**
 * Reply that MessageDispatcher reads as CameraAllParamsAck; see BodyAck.
 */
public class CameraAllParamsAck extends BodyAck {
}
