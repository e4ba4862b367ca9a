package app.ack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ack.BodyAck;

/**
 * The point the aircraft holds as its orbit centre / home (FC group 3 id 86): latitude and
 * longitude (doubles), altitude, heading and distance (floats), little-endian; 0 for what the body
 * does not carry. ack.FcGeoAck is the reply class MessageDispatcher builds for it.
 */
public class HomeInfo extends BodyAck {

    private double at(int offset, int size) {
        byte[] b = getBody();
        if (b.length < offset + size) {
            return 0;
        }
        ByteBuffer buf = ByteBuffer.wrap(b, offset, size).order(ByteOrder.LITTLE_ENDIAN);
        return size == 8 ? buf.getDouble() : buf.getFloat();
    }

    public double getLatitude() {
        return at(0, 8);
    }

    public double getLongitude() {
        return at(8, 8);
    }

    public float getAltitude() {
        return (float) at(16, 4);
    }

    public float getHeading() {
        return (float) at(20, 4);
    }

    public float getDistance() {
        return (float) at(24, 4);
    }

    public double getLat() {
        return getLatitude();
    }

    public double getLng() {
        return getLongitude();
    }

    public float getAlt() {
        return getAltitude();
    }

    public float getDist() {
        return getDistance();
    }
}
