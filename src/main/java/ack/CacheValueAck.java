package ack;

/**
 * Reply that MessageDispatcher reads as CacheValueAck; see BodyAck.
 */
public class CacheValueAck extends BodyAck {
}
