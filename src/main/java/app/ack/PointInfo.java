package app.ack;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as PointInfo; see BodyAck.
 */
public class PointInfo extends BodyAck {
}
