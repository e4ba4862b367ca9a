package ack;

/**
 * Reply that MessageDispatcher reads as AutoFcSignalLevel; see BodyAck.
 */
public class AutoFcSignalLevel extends BodyAck {
}
