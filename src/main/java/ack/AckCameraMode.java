package ack;

/**
 * Reply that MessageDispatcher reads as AckCameraMode; see BodyAck.
 */
public class AckCameraMode extends BodyAck {
}
