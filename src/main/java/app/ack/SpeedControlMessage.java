package app.ack;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as SpeedControlMessage; see BodyAck.
 */
public class SpeedControlMessage extends BodyAck {
}
