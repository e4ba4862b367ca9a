/*
 * Decodes the camera's state report and exposes its fields under the several names that different
 * screens use. parse must run first. It reads the header, then unpacks the body into fields and
 * splits the packed recording time into hour, minute and second. The flag getters decode bits of
 * one byte on each call. Until parse runs, flags holds -1, so every bit reads as set. isInAir is
 * the one member that ignores the message and asks the shared hub's settings state instead.
 */
package app.ack;

import app.core2.DroneHub;
import protocol.frame.ExtraData;

public class CameraStateAdvAck extends BaseMessage implements ack.CameraState {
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
     * Starts at -1 with all bits set, so before a parse isLocked and isAccessoryMounted return
     * true, getHangerState returns 3 and getColor returns 15.
     */
    private byte flags = -1;

    private int sensorTemperature;
    private int exposure;

    public boolean isSpecialState() {
        // True only for mode 0x13 (19) with state 4 or 5; for example, mode 19 with state 5 gives
        // true, and mode 22 with state 5 gives false.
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
        // time and storage, status short (the ISO), flags byte (bit 0 locked, bit 1 accessory mounted, bits 2-3 hanger
        // state, bits 4-7 colour), sensor temperature and exposure ints; 32 bytes.
        state = extraData.getPayload().readByte();
        mode = extraData.getPayload().readByte();
        // Masked to 0-255, unlike state and mode, which keep the byte's sign (-128 to 127).
        info = extraData.getPayload().readByte() & 0xff;
        recTime = extraData.getPayload().readShort();
        // The seconds are the low 6 bits, the minutes the next 6 and the hour the bits from 12 up;
        // for example, 0x1083 gives second 3, minute 2, hour 1.
        recSecond = recTime & 0x3F;
        recMinute = (recTime >> 6) & 0x3F;
        recHour = (recTime >> 12) & 0x3F;
        freeSpace = extraData.getPayload().readInt();
        totalSpace = extraData.getPayload().readInt();
        level = extraData.getPayload().readFloat();
        remainTime = extraData.getPayload().readShort();
        remainStorage = extraData.getPayload().readShort();
        statusValue = extraData.getPayload().readShort();
        // The same short is kept twice; getStatusByte exposes only its low 8 bits.
        statusByte = statusValue;
        flags = extraData.getPayload().readByte();
        sensorTemperature = extraData.getPayload().readInt();
        exposure = extraData.getPayload().readInt();
    }


    public boolean isBit1Set() {
        // Bit 1 of the flags byte; for example, flags 0x06 gives true.
        return ((flags >> 1) & 1) != 0;
    }

    public boolean isBit0Clear() {
        // Bit 0 of the flags byte; flags 0x06 gives true here, so isLocked returns false.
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
        // Shifts right by two and keeps two bits: flags 0x0C gives 3 and 0x04 gives 1. The field
        // is rewritten on each call.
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
        // Low 8 bits of the status short: 0x0164 (356) gives 0x64 (100).
        return statusByte & 0xff;
    }

    public int getState() {
        return state;
    }

    public int getTotalSpace() {
        return totalSpace;
    }


    // Names the screens use for the fields above.

    /** The record state: 2 while recording. */
    public int getRecordState() {
        return state;
    }

    /** The work mode (19 and 22 are task modes, 0x16 hides the follow button). */
    public int getWorkMode() {
        return mode;
    }

    public int getTaskMode() {
        return mode;
    }

    @Override
    public int getCurrentMode() {
        return mode;
    }

    public int getCameraMode() {
        return mode;
    }

    public int getStatusCode() {
        return mode;
    }

    /** The SD card state: 3 no card; 2 and 6 are card faults. */
    public int getSdState() {
        return info;
    }

    public int getStorageState() {
        return info;
    }

    public int getSdCardState() {
        return info;
    }

    public int getSdcardState() {
        return info;
    }

    public boolean isNoSdCard() {
        return isInfo3();
    }

    public boolean isSdcardMissing() {
        return isInfo3();
    }

    public boolean isRecordMode() {
        return state == 2;
    }

    public int getTotalCapacity() {
        return totalSpace;
    }

    public int getSdTotalSpace() {
        return totalSpace;
    }

    public int getFreeCapacity() {
        return freeSpace;
    }

    public int getSdFreeSpace() {
        return freeSpace;
    }

    public int getAvailableSpace() {
        return freeSpace;
    }

    public int getRemainSpace() {
        return freeSpace;
    }

    public int getLightLevel() {
        // The cast to int drops the fraction toward zero: 3.9 gives 3 and -3.9 gives -3.
        return (int) level;
    }

    public int getIso() {
        return statusValue;
    }

    public int getIsoValue() {
        return statusValue;
    }

    public int getSensorTemperature() {
        return sensorTemperature;
    }

    public int getExposure() {
        return exposure;
    }

    public int getColor() {
        // The high nibble of flags: 0xA3 gives 10. Flags is a signed byte, but the mask removes
        // the sign extension, so the result stays 0-15.
        return (flags >> 4) & 0x0F;
    }

    public boolean isLocked() {
        return !isBit0Clear();
    }

    public boolean isAccessoryConnected() {
        return isBit1Set();
    }

    public boolean isAccessoryMounted() {
        return isBit1Set();
    }

    public int getHangerState() {
        return getBits2To3();
    }

    /**
     * The aircraft is in the air. The camera state holds no flight phase, so the flight
     * controller's heartbeat decides (phase 2, 3 or 4), as SettingsState.isInAir does.
     */
    public boolean isInAir() {
        // The answer comes from the hub singleton when this is called, not from anything stored in
        // this message.
        return DroneHub.getInstance().getSettingsState().isInAir();
    }
}
