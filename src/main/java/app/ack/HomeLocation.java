/*
 * Parses a position reply: the header comes first, then three fields are read in turn from the
 * same reader and kept for the getters.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * A home or remote-controller position: longitude f64, latitude f64, altitude f32 (m),
 * little-endian.
 */
public class HomeLocation extends BaseMessage {
    private double longitude;
    private double latitude;
    private float altitude;

    /**
     * The reads take 8 + 8 + 4 = 20 body bytes in order, so reordering them would swap longitude
     * and latitude.
     */
    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        longitude = extraData.reader().readDouble();
        latitude = extraData.reader().readDouble();
        altitude = extraData.reader().readFloat();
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
}
