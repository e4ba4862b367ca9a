package app.ack;

import ack.BodyAck;

/**
 * The metering point (camera group 2 id 0x48): the metering type byte (2 = spot metering on), then
 * x and y on a 0..255 scale of the picture.
 */
public class PointResponse extends BodyAck {

    public int getType() {
        byte[] b = getBody();
        return b.length > 0 ? b[0] & 0xFF : 0;
    }

    public int getMode() {
        return getType();
    }

    public int getX() {
        byte[] b = getBody();
        return b.length > 1 ? b[1] & 0xFF : 0;
    }

    public int getY() {
        byte[] b = getBody();
        return b.length > 2 ? b[2] & 0xFF : 0;
    }
}
