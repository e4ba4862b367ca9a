package ack;

import app.ack.AckFC0x80;
import protocol.frame.ExtraData;

/**
 * The no-fly-zone module's answer to a zone offer (NFZ 0x11/0x80), which NfzSendCallback reads as
 * AckFC0x80: the aircraft's zone version, its GPS flag and whether it asks for the zones.
 */
public class NfzQueryAck extends AckFC0x80 {
    public void parse(ExtraData extraData) {
        readPayload(extraData);
    }
}
