/*
 * Decodes an IMU report after the shared header, 20 body bytes in all. The body holds a type byte,
 * a temperature byte, then three gyro, three accelerometer and three magnetometer axes as signed
 * shorts.
 */
package app.ack;

import protocol.frame.ExtraData;

public class ImuInfoAck extends BaseMessage {

    private short imuType;
    private short iMUTemp;
    private short gyroX;
    private short gyroY;
    private short gyroZ;
    private short accelX;
    private short accelY;
    private short accelZ;
    private short magX;
    private short magY;
    private short magZ;
    
	public short getAccelX()
	{
		return accelX;
	}

	public short getAccelY()
	{
		return accelY;
	}

	public short getAccelZ()
	{
		return accelZ;
	}

	public short getGyroX()
	{
		return gyroX;
	}

	public short getGyroY()
	{
		return gyroY;
	}

	public short getGyroZ()
	{
		return gyroZ;
	}
	public short getMagX()
	{
		return magX;
	}

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // Both leading bytes are signed and widened to short, so a raw 0xF6 becomes -10 rather
        // than 246.
        imuType = (short) extraData.getPayload().readByte();
        iMUTemp = (short) extraData.getPayload().readByte();
        // The axes come as gyro, then accelerometer, then magnetometer, each in X, Y, Z order. The
        // getters return the raw shorts without scaling.
        gyroX = extraData.getPayload().readShort();
        gyroY = extraData.getPayload().readShort();
        gyroZ = extraData.getPayload().readShort();
        accelX = extraData.getPayload().readShort();
        accelY = extraData.getPayload().readShort();
        accelZ = extraData.getPayload().readShort();
        magX = extraData.getPayload().readShort();
        magY = extraData.getPayload().readShort();
        magZ = extraData.getPayload().readShort();
    }



    /**
     * Lists all eleven decoded values in wire order.
     */
    @Override
    public String toString() {
        return "AckGetIMUInfo{" +
                "imuType=" + imuType +
                ", iMUTempe=" + iMUTemp +
                ", gyroX=" + gyroX +
                ", gyroY=" + gyroY +
                ", gyroZ=" + gyroZ +
                ", accelX=" + accelX +
                ", accelY=" + accelY +
                ", accelZ=" + accelZ +
                ", magX=" + magX +
                ", magY=" + magY +
                ", magZ=" + magZ+
                '}';
    }

	public short getMagY()
	{
		return magY;
	}

	public short getMagZ()
	{
		return magZ;
	}
}
