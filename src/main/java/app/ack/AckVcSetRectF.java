/*
 * Reads a rectangle and a classifier after the header. x and y are signed two-byte values, width
 * and height are masked to unsigned 0 to 65535, and the classifier is an unsigned byte. For
 * example, a raw 0xFFFF reads as -1 for x but as 65535 for width.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckVcSetRectF extends BaseMessage {
    int x;
    int y;
    int width;
    int height;
    int classifier;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getClassifier() {
        return classifier;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        x = data.reader().readShort();
        y = data.reader().readShort();
        // Masking with 0xFFFF stops a size at or above 32768 from turning negative.
        width = 0xFFFF & data.reader().readShort();
        height = 0xFFFF & data.reader().readShort();
        int bt = 0xFF & data.reader().readByte();
        classifier = bt;
    }

    @Override
    public String toString() {
        return "AckVcSetRectF{" +
                "x=" + x +
                ", y=" + y +
                ", h=" + height +
                ", w=" + width +
                ", classifier=" + classifier +
                '}';
    }
}
