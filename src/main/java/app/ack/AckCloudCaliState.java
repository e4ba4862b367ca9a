/*
 * Reads a calibration report: the header, a progress byte, a status byte, and a four-byte error
 * code. Each isBitN method tests one bit of that code through BitUtil.getBit and treats any
 * positive result as set. For example, caliErrorCode 0xC00 has bits 10 and 11 set, so isBit10 and
 * isBit11 return true and isBit0 returns false. The bit helpers only reflect a frame after unpack
 * has run.
 */
package app.ack;

import protocol.frame.ExtraData;
import app.util2.BitUtil;

public class AckCloudCaliState extends BaseMessage {
    private int progress;
    private int status;
    private int caliErrorCode;

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public boolean isBit10() {

        return BitUtil.getBit(caliErrorCode, 10) > 0;
    }

    public boolean isBit11() {
        return BitUtil.getBit(caliErrorCode, 11) > 0;
    }

    public boolean isBit1To3() {

        // This returns true when any one of bits 1, 2 or 3 is set. For example, a code of 0x4 sets
        // only bit 2 and is enough to return true.
        return BitUtil.getBit(caliErrorCode, 1) > 0 || BitUtil.getBit(caliErrorCode, 2) > 0 || BitUtil.getBit(caliErrorCode, 3) > 0;
    }

    public boolean isBit4() {
        return BitUtil.getBit(caliErrorCode, 4) > 0;
    }

    public boolean isBit5() {
        return BitUtil.getBit(caliErrorCode, 5) > 0;
    }

    public boolean isBit6() {

        return BitUtil.getBit(caliErrorCode, 6) > 0;
    }

    public boolean isBit7() {

        return BitUtil.getBit(caliErrorCode, 7) > 0;
    }

    public boolean isBit8() {

        return BitUtil.getBit(caliErrorCode, 8) > 0;
    }

    @Override
    public String toString() {
        return "AckCloudCaliState{" +
                "progress=" + progress +
                ", status=" + status +
                ", caliErrorCode=" + caliErrorCode +
                '}';
    }

    public boolean isBit9() {
        return BitUtil.getBit(caliErrorCode, 9) > 0;
    }

    public boolean isBit0() {
        return BitUtil.getBit(caliErrorCode, 0) > 0;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        progress = data.reader().readByte();
        status = data.reader().readByte();
        // The error code must be read after the two single-byte fields, because the reads consume
        // bytes in the frame's order.
        caliErrorCode = data.reader().readInt();
    }
}
