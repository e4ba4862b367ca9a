package app.ack;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as UpdateStatusMessage; see BodyAck.
 */
public class UpdateStatusMessage extends BodyAck {
}
