package app.ack;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as TrackTarget; see BodyAck.
 */
public class TrackTarget extends BodyAck {
}
