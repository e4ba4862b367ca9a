package app.ack;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as PointResponse; see BodyAck.
 */
public class PointResponse extends BodyAck {

    /** The metering mode the camera reports (2: a point is set); the body's first byte. */
    public int getMode() {
        return getValue();
    }

    /** The point's x on the camera's 0..255 scale; the second body byte. */
    public int getX() {
        byte[] body = getBody();
        return body.length > 1 ? body[1] & 0xFF : 0;
    }

    /** The point's y on the camera's 0..255 scale; the third body byte. */
    public int getY() {
        byte[] body = getBody();
        return body.length > 2 ? body[2] & 0xFF : 0;
    }
}
