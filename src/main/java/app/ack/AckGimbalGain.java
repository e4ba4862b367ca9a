/*
 * Reads the header and one gain byte, masked to the range 0 to 255; for example, 0xC8 gives 200.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckGimbalGain extends BaseMessage {
    int gain;

    public int getGain() {
        return gain;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        gain = 0xFF & data.reader().readByte();
    }

    @Override
    public String toString() {
        return "AckGetGimbalGain{" +
                "data=" + gain +
                '}';
    }
}
