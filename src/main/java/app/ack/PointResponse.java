package app.ack;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as PointResponse; see BodyAck.
 */
public class PointResponse extends BodyAck {
}
