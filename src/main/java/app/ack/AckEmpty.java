package app.ack;

import app.packet.ExtraData;

/**
 * Acknowledgement with no payload; only the header is parsed.
 */
public class AckEmpty extends BaseMessage {
    public void unpack(ExtraData data) {
        super.parse(data);
    }
}
