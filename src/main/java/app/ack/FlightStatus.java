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
    private short sonarDistance;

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
        // The ultrasonic height over ground in tenths of a metre, 0 with no echo.
        sonarDistance = extraData.reader().readShort();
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

    // The attitude the screens draw: the plane's course from its ground velocity (north and east
    // components of the horizontal speed along the heading), the tilt (roll) and pitch balls, the
    // heading-lock angle (yaw) and the sonar distance.

    public float getVelocityX() {
        return (float) (horizontalSpeed * Math.cos(Math.toRadians(heading)));
    }

    public float getVelocityY() {
        return (float) (horizontalSpeed * Math.sin(Math.toRadians(heading)));
    }

    public double getOrientationX() {
        return getVelocityX();
    }

    public double getOrientationY() {
        return getVelocityY();
    }

    public float getTiltAngle() {
        return roll;
    }

    public float getPitchAngle() {
        return pitch;
    }

    public float getAngle() {
        return yaw;
    }

    public short getSonarDistance() {
        return sonarDistance;
    }

    @Override
    public String toString() {
        return "FlightStatus{lng=" + longitude + ", lat=" + latitude + ", height=" + height + ", heading=" + heading
                + ", distance=" + distance + '}';
    }
}
