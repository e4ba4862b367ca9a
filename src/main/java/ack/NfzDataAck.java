package ack;

/**
 * Reply that MessageDispatcher reads as NfzDataAck; see BodyAck.
 */
public class NfzDataAck extends BodyAck {
}
