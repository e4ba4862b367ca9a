/*
 * Reads an RC calibration report: the header, progress and status as single bytes, then seven
 * two-byte values, which are cmdStatus and rc0 through rc5. That is sixteen bytes after the
 * header. Each read moves the reader forward, so the order of the assignments must follow the
 * frame layout. The shorts stay signed. rc5 is parsed but is visible only through toString.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckRcCalibrationState extends BaseMessage {
    private int progress;
    private int status;
    private short cmdStatus;
    private short rc0;
    private short rc1;
    private short rc2;
    private short rc3;
    private short rc4;
    private short rc5;

    public short getCmdStatus() {
        return cmdStatus;
    }

    public int getProgress() {
        return progress;
    }

    public short getRc0() {
        return rc0;
    }

    public short getRc1() {
        return rc1;
    }

    public short getRc2() {
        return rc2;
    }

    public short getRc3() {
        return rc3;
    }

    public short getRc4() {
        return rc4;
    }

    public int getStatus() {
        return status;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        progress = data.reader().readByte();
        status = data.reader().readByte();
        // cmdStatus and the rc channels are kept as signed shorts, so any raw value above 32767
        // reads back as a negative number.
        cmdStatus = data.reader().readShort();
        rc0 = data.reader().readShort();
        rc1 = data.reader().readShort();
        rc2 = data.reader().readShort();
        rc3 = data.reader().readShort();
        rc4 = data.reader().readShort();
        rc5 = data.reader().readShort();
    }

    @Override
    public String toString() {
        return "AckRcCilbrationState{" +
                "progress=" + progress +
                ", status=" + status +
                ", cmdStatus=" + cmdStatus +
                ", rc0=" + rc0 +
                ", rc1=" + rc1 +
                ", rc2=" + rc2 +
                ", rc3=" + rc3 +
                ", rc4=" + rc4 +
                ", rc5=" + rc5 +
                '}';
    }
}
