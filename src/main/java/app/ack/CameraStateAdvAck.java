package app.ack;

import protocol.frame.ExtraData;

public class CameraStateAdvAck extends BaseMessage {
    private int state;
    private int mode;
    private int info;
    private short recTime;
    private int recSecond;
    private int recMinute;
    private int recHour;
    private int freeSpace;
    private int totalSpace;
    private float level;
    private int remainTime;
    private int remainStorage;
    private short statusValue;
    private int bits2To3;
    /**
     * Starts at -1 (all bits set), so before any parse isBit1Set is true, isBit0Clear is false and
     * getBits2To3 returns 3.
     */
    private byte flags = -1;

    private int recordedBytes;
    private int usedBytes;

    public boolean isSpecialState() {
        return state != 0xa && mode == 0x13 && (state == 4 || state == 5);
    }

    public boolean isInfo3() {
        return info == 3;
    }

    public boolean isMode22() {
        return mode == 22;
    }

    public boolean isMode32Or33() {
        return mode==32||mode==33;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // Body order: state, mode, info, packed time, free and total space, level float, remaining
        // time and storage, status short, flags byte, two ints; 32 bytes.
        state = extraData.getPayload().readByte();
        mode = extraData.getPayload().readByte();
        info = extraData.getPayload().readByte() & 0xff;
        recTime = extraData.getPayload().readShort();
        // Recording time is packed: bits 0-5 seconds, 6-11 minutes, 12 and up hours, e.g. 0x1083
        // gives 1 h 2 min 3 s.
        recSecond = recTime & 0x3F;
        recMinute = (recTime >> 6) & 0x3F;
        recHour = (recTime >> 12) & 0x3F;
        freeSpace = extraData.getPayload().readInt();
        totalSpace = extraData.getPayload().readInt();
        level = extraData.getPayload().readFloat();
        remainTime = extraData.getPayload().readShort();
        remainStorage = extraData.getPayload().readShort();
        statusValue = extraData.getPayload().readShort();
        // statusByte holds the same raw short; getStatusByte masks it to the low 8 bits, while
        // getStatusValue returns all 16, signed.
        statusByte = statusValue;
        flags = extraData.getPayload().readByte();
        recordedBytes = extraData.getPayload().readInt();
        usedBytes = extraData.getPayload().readInt();
    }


    public boolean isBit1Set() {
        return ((flags >> 1) & 1) != 0;
    }

    public boolean isBit0Clear() {
        return ((flags) & 1) == 0;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public int getStatusValue() {
        return statusValue;
    }

    public int getFreeSpace() {
        return freeSpace;
    }

    public int getInfo() {
        return info;
    }

    public int getRemainStorage() {
        return remainStorage;
    }

    public int getBits2To3() {
        // Recomputed on every call from bits 2-3 of flags, range 0..3.
        bits2To3 = ((flags) >> 2) & 3;
        return bits2To3;
    }

    public int getMode() {
        return mode;
    }

    public int getRecHour() {
        return recHour;
    }

    @Override
    public String toString() {
        return "AutoCameraStateADV{" +
                "state=" + state +
                ", mode=" + mode +
                ", info=" + info +
                ", recTime=" + recTime +
                ", recSecond=" + recSecond +
                ", recMinute=" + recMinute +
                ", recHour=" + recHour +
                ", freeSpace=" + freeSpace +
                ", totalSpace=" + totalSpace +
                '}';
    }

    public int getRecMinute() {
        return recMinute;
    }

    public int getRecSecond() {
        return recSecond;
    }

    public short getRecTime() {
        return recTime;
    }

    private short statusByte;

    public int getStatusByte() {
        return statusByte & 0xff;
    }

    public int getState() {
        return state;
    }

    public int getTotalSpace() {
        return totalSpace;
    }

    /** The light level the camera reports (the level float), whole units. */
    public int getLightLevel() {
        return (int) level;
    }

}
