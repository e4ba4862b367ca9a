package app.ack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ack.BodyAck;
import protocol.frame.ExtraData;

/**
 * One waypoint of the route stored on the drone, as MessageDispatcher reads it. The body holds,
 * little-endian: point index, point count, line type and yaw mode (one byte each), then latitude
 * and longitude (double), altitude and heading angle (float), and the interest point's latitude,
 * longitude (double) and altitude (float). Points sort by their index.
 */
public class FlyPointData extends BodyAck implements Comparable<FlyPointData> {
    static final int BODY_SIZE = 4 + 8 + 8 + 4 + 4 + 8 + 8 + 4;

    private int index;
    private int count;
    private int lineType;
    private int yawMode;
    private double latitude;
    private double longitude;
    private float altitude;
    private float angle;
    private double poiLatitude;
    private double poiLongitude;
    private float poiAltitude;

    @Override
    public void parse(ExtraData extraData) {
        super.parse(extraData);
        byte[] body = getBody();
        if (body.length < BODY_SIZE) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        index = buffer.get() & 0xFF;
        count = buffer.get() & 0xFF;
        lineType = buffer.get() & 0xFF;
        yawMode = buffer.get() & 0xFF;
        latitude = buffer.getDouble();
        longitude = buffer.getDouble();
        altitude = buffer.getFloat();
        angle = buffer.getFloat();
        poiLatitude = buffer.getDouble();
        poiLongitude = buffer.getDouble();
        poiAltitude = buffer.getFloat();
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public int getLineType() {
        return lineType;
    }

    public int getYawMode() {
        return yawMode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getAngle() {
        return angle;
    }

    public double getPoiLatitude() {
        return poiLatitude;
    }

    public double getPoiLongitude() {
        return poiLongitude;
    }

    public float getPoiAltitude() {
        return poiAltitude;
    }

    @Override
    public int compareTo(FlyPointData other) {
        return Integer.compare(index, other.index);
    }

    /** Whether the point turns towards a point of interest (one is set). */
    public boolean hasPoi() {
        return poiLatitude != 0 || poiLongitude != 0;
    }

    /** The point's heading mode. */
    public int getOrientation() {
        return yawMode;
    }
}
