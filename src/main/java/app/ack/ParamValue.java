package app.ack;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as ParamValue; see BodyAck.
 */
public class ParamValue extends BodyAck {
}
