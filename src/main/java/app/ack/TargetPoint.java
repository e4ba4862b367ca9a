package app.ack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ack.BodyAck;

import com.briritor.x8sdk.entity.FLatLng;

/**
 * The fly-to point read back from the drone (group 3 id 53). Its body has the layout of the set
 * command (id 52), little-endian: longitude and latitude (double), height in tenths (short).
 */
public class TargetPoint {
    private FLatLng position;
    private float altitude;

    /** The reply as TargetPoint, with no position when the reply carries no full body. */
    public static TargetPoint of(Object reply) {
        TargetPoint point = new TargetPoint();
        if (reply instanceof BodyAck && ((BodyAck) reply).getBody().length >= 18) {
            ByteBuffer b = ByteBuffer.wrap(((BodyAck) reply).getBody()).order(ByteOrder.LITTLE_ENDIAN);
            point.position = new FLatLng(b.getDouble(8), b.getDouble(0));
            point.altitude = b.getShort(16) / 10f;
        }
        return point;
    }

    public FLatLng getPosition() {
        return position;
    }

    public float getAltitude() {
        return altitude;
    }
}
