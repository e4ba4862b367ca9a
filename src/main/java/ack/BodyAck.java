package ack;

import app.ack.BaseMessage;
import protocol.frame.ExtraData;

/**
 * A reply whose body this app does not take apart: the header is read as for every reply and the
 * body kept as bytes. Its first byte is the value the callers read.
 */
public class BodyAck extends BaseMessage {
    private byte[] body = new byte[0];

    public void parse(ExtraData extraData) {
        parseHeader(extraData);
        body = readBody(extraData);
    }

    public void readPayload(ExtraData extraData) {
        parse(extraData);
    }

    public byte[] getBody() {
        return body;
    }

    /** The first body byte, 0..255; 0 with no body. */
    public int getValue() {
        return body.length > 0 ? body[0] & 0xFF : 0;
    }

    /** The first four body bytes as a little-endian int; the value byte when the body is shorter. */
    public int getIntValue() {
        if (body.length < 4) {
            return getValue();
        }
        return (body[0] & 0xFF) | ((body[1] & 0xFF) << 8) | ((body[2] & 0xFF) << 16) | ((body[3] & 0xFF) << 24);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString()).append(" body=");
        for (byte b : body) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
