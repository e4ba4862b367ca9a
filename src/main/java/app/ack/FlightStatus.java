package app.ack;

import protocol.frame.ExtraData;

/**
 * Flight-controller state push (group 0x0C, id 0x06): position, height and attitude, the body the
 * flight logs replay (app.playback.SportStatePlayback). Body, little-endian: longitude f64, latitude
 * f64, height f32 (m above take-off), ground speed s16, down velocity s16 (cm/s), roll s16, pitch
 * s16 (deg), heading s16 (0.1 deg), two reserve bytes, distance f32 (m from home), then the sonar
 * short.
 */
public class FlightStatus extends BaseMessage {
    private double longitude;
    private double latitude;
    private float height;
    private float heading;
    private float distance;
    private float horizontalSpeed;
    private float verticalSpeed;
    private float roll;
    private float pitch;
    private short sonarDistance;

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        longitude = extraData.reader().readDouble();
        latitude = extraData.reader().readDouble();
        height = extraData.reader().readFloat();
        horizontalSpeed = extraData.reader().readShort();
        verticalSpeed = extraData.reader().readShort();
        roll = extraData.reader().readShort();
        pitch = extraData.reader().readShort();
        heading = extraData.reader().readShort() / 10f;
        extraData.reader().skip(2);
        distance = extraData.reader().readFloat();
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
        return height;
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
        return heading;
    }

    // The attitude the screens draw: the plane's course from its ground velocity (north and east
    // components of the horizontal speed along the heading), the tilt (roll) and pitch balls, the
    // heading-lock angle (the heading) and the sonar distance.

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
        return heading;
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
