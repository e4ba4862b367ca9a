/*
 * Decodes a device identity reply: type, model and command bytes, then a 14-byte serial number, 17
 * body bytes after the header.
 */
package app.ack;

import protocol.frame.ExtraData;

public class DeviceSnAck extends BaseMessage {
    private byte type;
    private byte model;
    /**
     * 设备的命令码
     */
    private byte cmdId;
    private StringBuffer sn = new StringBuffer();

    public String getSn() {
        return sn.toString();
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        type = extraData.getPayload().readByte();
        model = extraData.getPayload().readByte();
        cmdId = extraData.getPayload().readByte();
        for (int i = 0; i < 14; i++) {
            byte b = extraData.getPayload().readByte();
            // StringBuffer.append(byte) writes the byte's signed decimal value, not a character:
            // bytes 65 and -1 add "65" and "-1".
            sn.append(b);
        }
    }

    @Override
    public String toString() {
        return "AckDeviceSN{" +
                "type=" + type +
                ", model=" + model +
                ", cmdID=" + cmdId +
                ", sn=" + sn +
                '}';
    }

    public String getSerialNumber() {
        return getSn();
    }
}
