/*
 * Decodes a configuration reply: enable and crop-rate bytes, level and strength shorts, and a
 * focal-length int, ten body bytes after the header.
 */
package app.ack;

import protocol.frame.ExtraData;

public class DisConfigAck extends BaseMessage {

    private byte enable;
    private byte cropRate;
    private short level;
    private short strength;
    private int focalLen;

    public int getCropRate() {
        // Masked to 0-255: a raw byte of -56 returns 200.
        return cropRate & 0xff;
    }

    public byte getEnable() {
        return enable;
    }

    public int getFocalLen() {
        return focalLen;
    }

    public int getLevel() {
        // Masked to 0-65535: a raw short of -1 returns 65535. Strength, by contrast, keeps its
        // sign.
        return level & 0xffff;
    }

    public short getStrength() {
        return strength;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        enable = extraData.getPayload().readByte();
        cropRate = extraData.getPayload().readByte();
        level = extraData.getPayload().readShort();
        strength = extraData.getPayload().readShort();
        focalLen = extraData.getPayload().readInt();
    }

    @Override
    public String toString() {
        return "AckDisConfig{" +
                "enable=" + enable +
                ", cropRate=" + cropRate +
                ", level=" + level +
                ", strength=" + strength +
                ", focalLen=" + focalLen +
                '}';
    }
}
