/*
 * Decodes one fixed-layout binary radio status frame into fields through parseLength. The
 * superclass reads the length first, then the raw bytes are passed to AppConfig, then each field
 * is read from a fixed byte offset. Multi-byte fields are little-endian: the low byte comes first.
 * The two SNR readings and skySnr are turned into decibels as 10·log10(raw/64). Only header,
 * itChannel, skySnr and sweepEnergy have getters, and toString prints every field.
 */
package app.ack;

import java.util.Arrays;

import config.AppConfig;
import app.payload.PacketLengthReader;

public class AR8020Message extends PacketLengthReader {
    private short header;
    private int messageId;
    private int paramLen;
    private float[] snrValues = new float[2];
    private int afterErr;
    private int optChannel;
    private int mcs;
    private short[] sweepEnergy = new short[168];
    private int ldpcError;
    private int[] agcValues = new int[4];
    private int harqCount;
    private int modulationMode;
    private int channelBandWidth;
    private int codeRate;
    private int itChannel;
    private int inDebug;
    private int lockStatus;
    private int[] widthValues = new int[2];
    private int[] heightValues = new int[2];
    private int[] frameRateValues = new int[2];
    private int[] encBitrateValues = new int[2];
    private int rcModulationMode;
    private int rcCodeRate;
    private int encStatus;
    private int errCnt;
    private int errCnt2;
    private int rcLock;
    private int nrLock;
    private int[] skyAgcValues = new int[4];
    private float skySnr;
    private int encoderBitrate;

    public short getHeader() {
        return header;
    }

    public int getItChannel() {
        return itChannel;
    }

    public float getSnrValue() {
        return skySnr;
    }

    public short[] getSweepEnergy() {
        return sweepEnergy;
    }

    @Override
    public void parseLength(byte[] bytes) {
        // The superclass runs before any field is decoded. The frame must hold at least 400 bytes,
        // because the last field read is at offset 399; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        super.parseLength(bytes);
        AppConfig.getInstance().recordRawFrame(bytes);
        // The value is little-endian. For example, bytes[2]=0x34 and bytes[3]=0x12 give messageId
        // 0x1234.
        messageId = ((bytes[3] & 0xFF) << 8) + (bytes[2] & 0xFF);
        paramLen = ((bytes[7] & 0xFF) << 8) + (bytes[6] & 0xFF);
        for (int i = 0; i < 2; i++) {
            int startIndex = 10 + i * 2;
            // The raw 16-bit value is stored in the float array first, so the division on the next
            // line is done in floating point rather than in integers.
            snrValues[i] = ((bytes[startIndex + 1] & 0xFF) << 8) + (bytes[startIndex] & 0xFF);
            // This gives 10·log10(raw/64). For example, raw 640 gives 640/64 = 10, log10 is 1, so
            // the result is 10 dB. A raw value of 0 gives negative infinity.
            snrValues[i] = (float) (Math.log((snrValues[i] / 64)) / Math.log(10) * 10);
        }

        afterErr = ((bytes[15] & 0xFF) << 8) + (bytes[14] & 0xFF);
        optChannel = bytes[16] & 0xFF;
        mcs = bytes[17] & 0xFF;

        // There are 168 two-byte entries. They fill offsets 18 through 353, so the last one reads
        // bytes 352 and 353, and ldpcError follows at 354.
        for (int i = 0; i < 168; i++) {
            int startIndex = 18 + i * 2;
            // The cast to short makes raw values above 32767 negative. For example, 0xFFFF is
            // stored as -1.
            sweepEnergy[i] = (short) (((bytes[startIndex + 1] & 0xFF) << 8) + (bytes[startIndex] & 0xFF));
        }

        ldpcError = ((bytes[355] & 0xFF) << 8) + (bytes[354] & 0xFF);

        for (int i = 0; i < 4; i++) {
            agcValues[i] = bytes[356 + i] & 0xFF;
        }

        // Only the low four bits of byte 360 are kept.
        harqCount = 0xF & bytes[360];
        modulationMode = bytes[361] & 0xFF;
        channelBandWidth = bytes[362] & 0xFF;
        codeRate = bytes[363] & 0xFF;
        // The value comes from byte 365. Bytes 364 and 366 to 368 are not read into any field.
        itChannel = bytes[365] & 0xFF;
        // The mask keeps only bit 0, so lockStatus is always 0 or 1.
        lockStatus = bytes[369] & 0x0000001;

        widthValues[0] = ((bytes[371] & 0xFF) << 8) + (bytes[370] & 0xFF);
        widthValues[1] = ((bytes[373] & 0xFF) << 8) + (bytes[372] & 0xFF);
        heightValues[0] = ((bytes[375] & 0xFF) << 8) + (bytes[374] & 0xFF);
        heightValues[1] = ((bytes[377] & 0xFF) << 8) + (bytes[376] & 0xFF);
        frameRateValues[0] = bytes[378] & 0xFF;
        frameRateValues[1] = bytes[379] & 0xFF;
        encBitrateValues[0] = bytes[380] & 0xFF;
        encBitrateValues[1] = bytes[381] & 0xFF;

        rcModulationMode = bytes[382] & 0xFF;
        rcCodeRate = bytes[383] & 0xFF;
        encStatus = bytes[384] & 0xFF;
        errCnt = bytes[385] & 0xFF;
        errCnt2 = bytes[386] & 0xFF;
        rcLock = bytes[387] & 0xFF;
        nrLock = bytes[388] & 0xFF;

        for (int i = 0; i < 4; i++) {
            skyAgcValues[i] = bytes[389 + i] & 0xFF;
        }

        // Sky SNR is read little-endian from bytes 398 and 399 into the float field.
        skySnr = ((bytes[399] & 0xFF) << 8) + (bytes[398] & 0xFF);
        // getSnrValue returns the skySnr just read, so this applies the same 10·log10(raw/64)
        // conversion as the two SNR readings above.
        skySnr = (float) (Math.log((getSnrValue() / 64)) / Math.log(10) * 10);
    }

    public void setHeader(short header) {
        this.header = header;
    }

    @Override
    public String toString() {
        return "AR8020Message{" +
                "messageID=" + messageId +
                ", paramLen=" + paramLen +
                ", snrValue=" + Arrays.toString(snrValues) +
                ", afterErr=" + afterErr +
                ", optChannel=" + optChannel +
                ", mcs=" + mcs +
                ", sweepEnergy=" + Arrays.toString(sweepEnergy) +
                ", ldpcError=" + ldpcError +
                ", agcValue=" + Arrays.toString(agcValues) +
                ", harqCount=" + harqCount +
                ", modulationMode=" + modulationMode +
                ", channelBandWidth=" + channelBandWidth +
                ", codeRate=" + codeRate +
                ", IT_channel=" + itChannel +
                ", in_Debug=" + inDebug +
                ", lockStatus=" + lockStatus +
                ", width=" + Arrays.toString(widthValues) +
                ", height=" + Arrays.toString(heightValues) +
                ", frameRate=" + Arrays.toString(frameRateValues) +
                ", encBitrate=" + Arrays.toString(encBitrateValues) +
                ", rc_modulationMode=" + rcModulationMode +
                ", rc_codeRate=" + rcCodeRate +
                ", encStatus=" + encStatus +
                ", errCnt=" + errCnt +
                ", errCnt2=" + errCnt2 +
                ", rcLock=" + rcLock +
                ", nrLock=" + nrLock +
                ", skyAgcVal=" + Arrays.toString(skyAgcValues) +
                ", skySNR=" + skySnr +
                ", encoderBitrate=" + encoderBitrate +
                '}';
    }
}
