/*
 * Parses a reply carrying two bytes after the shared header: band first, then frequency.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * 获取带宽，频率指令返回的对象
 */
public class AckBandFrequency extends BaseMessage {
    private byte band;

    private byte frequency;

    public byte getBand() {
        return band;
    }

    public byte getFrequency() {
        return frequency;
    }

    /**
     * Order matters, because the first payload byte is the band and the second the frequency; both
     * stay signed, so 0x80 reads as -128.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        band = extraData.reader().readByte();
        frequency = extraData.reader().readByte();
    }

    @Override
    public String toString() {
        return "AckBandFrequency{" +
                "band=" + band +
                ", frequency=" + frequency +
                '}';
    }
}
