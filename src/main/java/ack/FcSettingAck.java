package ack;

/**
 * Reply that MessageDispatcher reads as FcSettingAck; see BodyAck.
 */
public class FcSettingAck extends BodyAck {
}
