/*
 * Parses a reply carrying one zoom value as a 16-bit field.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckGetOpticalZoom extends BaseMessage {
    int opticalZoom;

    /**
     * Masking with 0xffff reads the short as unsigned, so a raw 0xFFFF gives 65535 instead of -1.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        opticalZoom = extraData.reader().readShort() & 0xffff;
    }

    public int getOpticalZoom() {
        return opticalZoom;
    }

    @Override
    public String toString() {
        return "AckGetOpticalZoom{" +
                "opticalZoom=" + opticalZoom +
                '}';
    }
}
