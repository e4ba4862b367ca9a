package ack;

/**
 * Reply that MessageDispatcher reads as FcMissionAck; see BodyAck.
 */
public class FcMissionAck extends BodyAck {
}
