package app.ack;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as PutFileMessage; see BodyAck.
 */
public class PutFileMessage extends BodyAck {
}
