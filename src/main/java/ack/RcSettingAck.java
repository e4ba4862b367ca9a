package ack;

/**
 * Reply that MessageDispatcher reads as RcSettingAck; see BodyAck.
 */
public class RcSettingAck extends BodyAck {
}
