package ack;

/**
 * Reply that MessageDispatcher reads as AckImuSettings; see BodyAck.
 */
public class AckImuSettings extends BodyAck {
}
