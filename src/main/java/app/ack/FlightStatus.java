package app.ack;

import protocol.frame.ExtraData;

/**
 * Flight-controller state push (group 0x0C, id 0x06): position, height and attitude. Body,
 * little-endian: longitude f64, latitude f64, height f32 (m above take-off), altitude f32 (m above
 * sea level), heading f32 (deg), distance f32 (m from home), horizontal speed f32, vertical speed
 * f32 (m/s), roll f32, pitch f32, yaw f32 (deg).
 */
public class FlightStatus extends BaseMessage {
    private double longitude;
    private double latitude;
    private float height;
    private float altitude;
    private float heading;
    private float distance;
    private float horizontalSpeed;
    private float verticalSpeed;
    private float roll;
    private float pitch;
    private float yaw;

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        longitude = extraData.reader().readDouble();
        latitude = extraData.reader().readDouble();
        height = extraData.reader().readFloat();
        altitude = extraData.reader().readFloat();
        heading = extraData.reader().readFloat();
        distance = extraData.reader().readFloat();
        horizontalSpeed = extraData.reader().readFloat();
        verticalSpeed = extraData.reader().readFloat();
        roll = extraData.reader().readFloat();
        pitch = extraData.reader().readFloat();
        yaw = extraData.reader().readFloat();
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getHeight() {
        return height;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getHeading() {
        return heading;
    }

    public float getDistance() {
        return distance;
    }

    public float getHorizontalSpeed() {
        return horizontalSpeed;
    }

    public float getVerticalSpeed() {
        return verticalSpeed;
    }

    public float getRoll() {
        return roll;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYawAngle() {
        return yaw;
    }

    @Override
    public String toString() {
        return "FlightStatus{lng=" + longitude + ", lat=" + latitude + ", height=" + height + ", heading=" + heading
                + ", distance=" + distance + '}';
    }
    /** North and east parts of the horizontal speed, with the speed taken along the heading. */
    public float getVelocityX() {
        return (float) (horizontalSpeed * Math.cos(Math.toRadians(heading)));
    }

    public float getVelocityY() {
        return (float) (horizontalSpeed * Math.sin(Math.toRadians(heading)));
    }
}
