package app.ack;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as FlyPointData; see BodyAck.
 */
public class FlyPointData extends BodyAck {
}
