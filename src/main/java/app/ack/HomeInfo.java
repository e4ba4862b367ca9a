package app.ack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ack.BodyAck;

/**
 * The surround centre read back from the drone (group 3 id 69). Its body has the layout of the
 * set command (id 68), little-endian: centre longitude and latitude (double), altitude in tenths
 * (short, two spare bytes), the aircraft's longitude and latitude (double), heading in tenths
 * (short) and the mode byte.
 */
public class HomeInfo {
    private double longitude;
    private double latitude;
    private float altitude;
    private float heading;

    /** The reply as HomeInfo; null when the reply carries no full body. */
    public static HomeInfo of(Object reply) {
        if (!(reply instanceof BodyAck) || ((BodyAck) reply).getBody().length < 39) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(((BodyAck) reply).getBody()).order(ByteOrder.LITTLE_ENDIAN);
        HomeInfo info = new HomeInfo();
        info.longitude = b.getDouble(0);
        info.latitude = b.getDouble(8);
        info.altitude = b.getShort(16) / 10f;
        info.heading = b.getShort(36) / 10f;
        return info;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getHeading() {
        return heading;
    }
}
