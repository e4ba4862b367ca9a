/*
 * Decodes a gimbal sensor report of 23 signed 16-bit values. These are gyro rates, gyro variances,
 * accelerations, the current and hall readings of three motors, a temperature and a final reserved
 * short. parse reads them in wire order, which differs from the field declaration order, and the
 * plain getters return each raw short. A second set of getters maps the same values onto a
 * four-column table of X, Y, Z and K per row, so one reading appears under two names.
 */
package app.ack;

import protocol.frame.ExtraData;

public class GimbalSensorInfoAck extends BaseMessage {

    /**
     * The fields are declared out of wire order; parse, not this list, fixes the byte layout.
     */
    private short motor2HallX;
    private short motor1HallX;
    private short motor1Iu;
    private short motor1Iv;
    private short motor1HallY;
    private short gyroX;
    private short gyroY;
    private short gyroZ;
    private short gyroVarX;
    private short gyroVarY;
    private short gyroVarZ;
    private short accelX;
    private short accelY;
    private short accelZ;
    /**
     * The last short of the body, returned by getReserved and getGyroVarianceK.
     */
    private short reserved;
    private short motor2Iu;
    private short motor2Iv;
    private short motor3Iu;
    private short motor3Iv;
    private short motor3HallX;
    private short motor3HallY;
    /**
     * The 22nd short read; getTemp and getAccelK both return it.
     */
    private short temp;
    private short motor2HallY;

    public short getMotor2Iu() {
        return motor2Iu;
    }

    public short getMotor2Iv() {
        return motor2Iv;
    }

    public short getMotor3HallX() {
        return motor3HallX;
    }

    public short getMotor3HallY() {
        return motor3HallY;
    }

    public short getMotor3Iu() {
        return motor3Iu;
    }

    public short getMotor3Iv() {
        return motor3Iv;
    }

    public short getTemp() {
        return temp;
    }



    /**
     * Wire order, 46 body bytes: three gyro axes, three gyro variances, three accelerations, then
     * Iu and Iv for motors 1 to 3, then hall X and Y for motors 1 to 3, then temperature and the
     * reserved short. Reordering these lines shifts every later value.
     */
    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        gyroX = extraData.getPayload().readShort();
        gyroY = extraData.getPayload().readShort();
        gyroZ = extraData.getPayload().readShort();
        gyroVarX = extraData.getPayload().readShort();
        gyroVarY = extraData.getPayload().readShort();
        gyroVarZ = extraData.getPayload().readShort();
        accelX = extraData.getPayload().readShort();
        accelY = extraData.getPayload().readShort();
        accelZ = extraData.getPayload().readShort();
        // The currents of all three motors come before any hall reading, so motor 1's hall X is
        // the 16th short, not the 12th.
        motor1Iu = extraData.getPayload().readShort();
        motor1Iv = extraData.getPayload().readShort();
        motor2Iu = extraData.getPayload().readShort();
        motor2Iv = extraData.getPayload().readShort();
        motor3Iu = extraData.getPayload().readShort();
        motor3Iv = extraData.getPayload().readShort();
        motor1HallX = extraData.getPayload().readShort();
        motor1HallY = extraData.getPayload().readShort();
        motor2HallX = extraData.getPayload().readShort();
        motor2HallY = extraData.getPayload().readShort();
        motor3HallX = extraData.getPayload().readShort();
        motor3HallY = extraData.getPayload().readShort();
        // Temperature is the 22nd short and the reserved value the 23rd; both are kept as read.
        temp = extraData.getPayload().readShort();
        reserved = extraData.getPayload().readShort();
    }


    public short getReserved() {
        return reserved;
    }

    public short getAccelX() {
        return accelX;
    }

    public short getAccelY() {
        return accelY;
    }

    public short getAccelZ() {
        return accelZ;
    }

    public short getGyroVarX() {
        return gyroVarX;
    }

    public short getGyroVarY() {
        return gyroVarY;
    }

    public short getGyroVarZ() {
        return gyroVarZ;
    }

    public short getGyroX() {
        return gyroX;
    }

    public short getGyroY() {
        return gyroY;
    }

    public short getGyroZ() {
        return gyroZ;
    }

    public short getMotor1HallX() {
        return motor1HallX;
    }

    public short getMotor1HallY() {
        return motor1HallY;
    }

    public short getMotor1Iu() {
        return motor1Iu;
    }

    public short getMotor1Iv() {
        return motor1Iv;
    }

    public short getMotor2HallX() {
        return motor2HallX;
    }

    public short getMotor2HallY() {
        return motor2HallY;
    }

    @Override
    public String toString() {
        // The string lists every decoded value except the reserved short.
        return "AckGetGimbalSensorInfo{" +
                "gyroX=" + gyroX +
                ", gyroY=" + gyroY +
                ", gyroZ=" + gyroZ +
                ", accelerationX=" + accelX +
                ", accelerationY=" + accelY +
                ", accelerationZ=" + accelZ +
                ", gyroVarianceX=" + gyroVarX +
                ", gyroVarianceY=" + gyroVarY +
                ", gyroVarianceZ=" + gyroVarZ +
                ", motor1IU=" + motor1Iu +
                ", motor1IV=" + motor1Iv +
                ", motor2IU=" + motor2Iu +
                ", motor2IV=" + motor2Iv +
                ", motor3IU=" + motor3Iu +
                ", motor3IV=" + motor3Iv +
                ", motor1HallX=" + motor1HallX +
                ", motor1HallY=" + motor1HallY +
                ", motor2HallX=" + motor2HallX +
                ", motor2HallY=" + motor2HallY +
                ", motor3HallX=" + motor3HallX +
                ", motor3HallY=" + motor3HallY +
                ", temp=" + temp +
                '}';
    }

    // The sensor page's rows: the fourth (K) column of the accelerometer row shows the temperature
    // short, that of the gyro-variance row the last short; a motor row is Iu, Iv, hall X, hall Y.

    public short getAccelK() {
        return temp;
    }

    public short getGyroVarianceX() {
        return gyroVarX;
    }

    public short getGyroVarianceY() {
        return gyroVarY;
    }

    public short getGyroVarianceZ() {
        return gyroVarZ;
    }

    public short getGyroVarianceK() {
        return reserved;
    }

    public short getMotor1X() {
        // Motor rows reuse the current and hall fields, so getMotor1X always equals getMotor1Iu,
        // and Z and K equal hall X and hall Y.
        return motor1Iu;
    }

    public short getMotor1Y() {
        return motor1Iv;
    }

    public short getMotor1Z() {
        return motor1HallX;
    }

    public short getMotor1K() {
        return motor1HallY;
    }

    public short getMotor2X() {
        return motor2Iu;
    }

    public short getMotor2Y() {
        return motor2Iv;
    }

    public short getMotor2Z() {
        return motor2HallX;
    }

    public short getMotor2K() {
        return motor2HallY;
    }

    public short getMotor3X() {
        return motor3Iu;
    }

    public short getMotor3Y() {
        return motor3Iv;
    }

    public short getMotor3Z() {
        return motor3HallX;
    }

    public short getMotor3K() {
        return motor3HallY;
    }
}
