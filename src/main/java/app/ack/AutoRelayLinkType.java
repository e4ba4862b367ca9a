/*
 * Reads a relay link report, a two-byte P2P status and eight single bytes after the header, and
 * stamps the local time it arrived. The getters turn the raw bytes into readings. RSRP is raw −
 * 140, so raw 40 gives −100. RSRQ is raw × 0.5 − 19.5, so raw 20 gives −9.5. SNR is raw × 0.2 −
 * 20, so raw 100 gives 0.0. isTimeout compares the current time with that stamp.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AutoRelayLinkType extends BaseMessage {
    private short p2pLinkStatus;
    private byte dataLinkType;
    private byte fpvLinkType;
    private byte wifiConnected;
    private byte linkMode;
    private byte rsrqRaw;
    private byte rsrpRaw;
    private byte snrRaw;
    private byte linkQuality;

    private long receiveTime;

    public int getLinkQuality() {
        return linkQuality & 0xFF;
    }

    /**
     * Unlike getLinkQuality, this value is not masked, so a raw byte above 127 comes back
     * negative.
     */
    public int getDataLinkType() {
        return dataLinkType;
    }

    public byte getFpvLinkType() {
        return fpvLinkType;
    }

    public byte getLinkMode() {
        return linkMode;
    }

    public int getP2pLinkStatus() {
        return p2pLinkStatus & 0xFFFF;
    }

    public float getRsrp() {
        return (rsrpRaw & 0xFF) - 140;
    }

    public float getRsrq() {
        return (rsrqRaw & 0xFF) * 0.5f - 19.5f;
    }

    public float getSnr() {
        return (snrRaw & 0xFF) * 0.2f - 20.0f;
    }

    public boolean isTimeout(){
        // The report counts as stale once more than 9000 ms have passed since the last unpack.
        // Before any unpack, receiveTime is 0, so this returns true.
        return System.currentTimeMillis() - receiveTime > 9000;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        p2pLinkStatus = data.reader().readShort();
        dataLinkType = data.reader().readByte();
        fpvLinkType = data.reader().readByte();
        wifiConnected = data.reader().readByte();
        linkMode = data.reader().readByte();
        rsrqRaw = data.reader().readByte();
        rsrpRaw = data.reader().readByte();
        snrRaw = data.reader().readByte();
        linkQuality = data.reader().readByte();

        // The stamp is set after all fields are read, using the phone's clock rather than any time
        // carried in the frame.
        receiveTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "AutoRelayLinkType{" +
                "p2pLinkStatus=" + p2pLinkStatus +
                ", dataLinkType=" + dataLinkType +
                ", fpvLinkType=" + fpvLinkType +
                ", wifiConnected=" + wifiConnected +
                ", linkMode=" + linkMode +
                ", rsrq=" + rsrqRaw +
                ", rsrp=" + rsrpRaw +
                '}';
    }

    public int getFpvLink() {
        return fpvLinkType;
    }

    public int getDataLink() {
        return dataLinkType;
    }

    /** The 4G module's state (the P2P link status). */
    public int getFourGState() {
        return getP2pLinkStatus();
    }

    /**
     * Returns the link quality byte as an unsigned value from 0 to 255.
     */
    public int getBand() {
        return getLinkQuality();
    }
}
