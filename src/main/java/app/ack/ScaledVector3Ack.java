/*
 * Decodes three signed bytes and reports each one divided by ten.
 */
package app.ack;

import protocol.frame.ExtraData;

public class ScaledVector3Ack extends BaseMessage {

    private double x;
    private double y;
    private double z;

    public double getX() {
        // A raw byte of -25 gives -2.5; the reachable range is -12.8 to 12.7.
        return x / 10;
    }

    public double getY() {
        return y / 10;
    }

    public double getZ() {
        return z / 10;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        x = extraData.getPayload().readByte();
        y = extraData.getPayload().readByte();
        z = extraData.getPayload().readByte();
    }
}
