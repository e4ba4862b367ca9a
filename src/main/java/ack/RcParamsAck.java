package ack;

/**
 * Reply that MessageDispatcher reads as RcParamsAck; see BodyAck.
 */
public class RcParamsAck extends BodyAck {
}
