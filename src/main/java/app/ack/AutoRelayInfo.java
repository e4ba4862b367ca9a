/*
 * Reads four bytes after the header: status, rssi, channel and success rate. There are no getters,
 * so the values are seen only through toString.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AutoRelayInfo extends BaseMessage {

    private byte status;
    private byte rssi;
    private byte channel;
    private byte successRate;

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        status = data.reader().readByte();
        rssi = data.reader().readByte();
        channel = data.reader().readByte();
        successRate = data.reader().readByte();
    }

    @Override
    public String toString() {
        return "AutoRelayInfo{" +
                "status=" + status +
                ", rssi=" + rssi +
                ", channel=" + channel +
                ", successRate=" + successRate +
                '}';
    }
}
