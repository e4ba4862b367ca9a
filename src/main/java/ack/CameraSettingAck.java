package ack;

/**
 * Reply that MessageDispatcher reads as CameraSettingAck; see BodyAck.
 */
public class CameraSettingAck extends BodyAck {
}
