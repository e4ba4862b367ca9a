/*
 * Decodes a sensor state reply: one state byte, then a four-byte driver status int, five body
 * bytes after the header.
 */
package app.ack;

import protocol.frame.ExtraData;

public class SensorStateAck extends BaseMessage {
    private byte sensorState;
    private int sensorDrvStatus;

    public int getSensorDrvStatus() {
        return sensorDrvStatus;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        sensorState = extraData.getPayload().readByte();
        // The int must follow the state byte; getSensorDrvStatus returns it as read.
        sensorDrvStatus = extraData.getPayload().readInt();
    }

    @Override
    public String toString() {
        return "AckDisSensorState{" +
                "sensorState=" + sensorState +
                ", sensorDrvStatus=" + sensorDrvStatus +
                '}';
    }
}
