package ack;

/**
 * Reply that MessageDispatcher reads as CustomKeyAck; see BodyAck.
 */
public class CustomKeyAck extends BodyAck {
}
