package app.ack;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as PutFileMessage; see BodyAck. The device answers a put-file
 * request with the highest file offset it takes (little-endian, first 4 bytes of the body).
 */
public class PutFileMessage extends BodyAck {

    public int getMaxOffset() {
        return getIntValue();
    }
}
