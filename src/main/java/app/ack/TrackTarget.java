package app.ack;

import ack.BodyAck;
import protocol.frame.ExtraData;

/**
 * The tracked target's box (FC group 3 id 1): x, y, width and height as unsigned 16-bit values,
 * then the distance (confidence) byte that the track screens colour the box by. The link's status
 * listener builds one from its own values through the setters.
 */
public class TrackTarget extends BodyAck {
    private int x;
    private int y;
    private int width;
    private int height;
    private int distance;

    @Override
    public void parse(ExtraData extraData) {
        super.parse(extraData);
        byte[] b = getBody();
        if (b.length >= 9) {
            x = (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
            y = (b[2] & 0xFF) | (b[3] & 0xFF) << 8;
            width = (b[4] & 0xFF) | (b[5] & 0xFF) << 8;
            height = (b[6] & 0xFF) | (b[7] & 0xFF) << 8;
            distance = b[8] & 0xFF;
        }
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getLevel() {
        return distance;
    }

    public void setLevel(int level) {
        this.distance = level;
    }
}
