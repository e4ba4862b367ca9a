package app.ack;

import protocol.frame.ExtraData;

/**
 * Gimbal state push (group 0x09, id 0x01). Body, little-endian: error code u16, state code u8,
 * then roll, pitch and yaw as i16 in hundredths of a degree.
 */
public class GimbalStatusAck extends BaseMessage {
    private int errorCode;
    private int stateCode;
    private int rollAngle;
    private int pitchAngle;
    private int yawAngle;

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        errorCode = extraData.reader().readShort() & 0xFFFF;
        stateCode = extraData.reader().readByte() & 0xFF;
        rollAngle = extraData.reader().readShort();
        pitchAngle = extraData.reader().readShort();
        yawAngle = extraData.reader().readShort();
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public int getStateCode() {
        return stateCode;
    }

    public int getRollAngle() {
        return rollAngle;
    }

    public int getPitchAngle() {
        return pitchAngle;
    }

    public int getYawAngle() {
        return yawAngle;
    }
}
