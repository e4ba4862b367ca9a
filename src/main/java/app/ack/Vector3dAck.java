/*
 * Decodes an index byte and three four-byte floats widened to doubles, 13 body bytes after the
 * header.
 */
package app.ack;

import protocol.frame.ExtraData;

public class Vector3dAck extends BaseMessage {
    private int index;
    private double x;
    private double y;
    private double z;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        index = extraData.getPayload().readByte();
        // The floats are read in x, y, z order, and the getters return them unscaled.
        x = extraData.getPayload().readFloat();
        y = extraData.getPayload().readFloat();
        z = extraData.getPayload().readFloat();
    }
}
