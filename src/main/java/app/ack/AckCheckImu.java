/*
 * Reads the header and then an IMU check result in this order: sensor type byte, maintain-status
 * byte, then a four-byte error code. Changing the read order would shift every later field. Only
 * the status and the error code have getters; sensorType appears only in toString.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckCheckImu extends BaseMessage {
    private int sensorMaintainStatus;
    private int sensorType;
    private int errCode;

    public int getErrCode() {
        return errCode;
    }

    public int getSensorMaintainStatus() {
        return sensorMaintainStatus;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        sensorType = data.reader().readByte();
        sensorMaintainStatus = data.reader().readByte();
        errCode = data.reader().readInt();
    }

    @Override
    public String toString() {
        return "AckCheckIMUException{" +
                "sensorMaintainSta=" + sensorMaintainStatus +
                ", sensorType=" + sensorType +
                ", errCode=" + errCode +
                '}';
    }
}
