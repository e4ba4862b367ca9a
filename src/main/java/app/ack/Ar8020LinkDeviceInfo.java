/*
 * Decodes a link-device info packet by absolute byte offsets in the raw array, after the
 * PacketLengthReader base has handled the length. Packets shorter than 52 bytes leave every field
 * at its default, with band 0 and zeroed arrays. Scalar settings come from bytes 10-24 and
 * register copies from 26-33. A band switch bit comes from byte 34, three id arrays from 35-46 and
 * the display mode from byte 47.
 */
package app.ack;

import app.payload.PacketLengthReader;

import java.util.Arrays;

public class Ar8020LinkDeviceInfo extends PacketLengthReader {

    private int skyGRD;//图传协议 1:8220,2:8030
    private int bandWidth;//带宽 单位Mhz
    private int itHopMode;//飞机跳频模式：0 - None; 1 - External; 2 - In Frame; 3 - automatic
    private int rcHopping;//遥控器跳频模式：0 - 不跳频; 1 - 跳频;
    private int adaptBitrateCtl;//码率自适应 0 - fixed; 1 - Adaptive
    private int channel1On;//0 - muted; 1 - unmuted
    private int channel2On;//0 - muted; 1 - unmuted

    private int itQAM;//01234
    private int itCodeRate;//01234
    private int rcQAM;//01234
    private int rcCodeRate;//01234

    private int chBitrate1;//接 vt_fec_regChn1_bitrateControl 实际码率索引
    private int chBitrate2;

    /**
     * Public, and returned directly by getItRegs just as the id arrays are by their getters, so
     * callers share the arrays that parse writes into.
     */
    public byte[] itRegs = new byte[4];
    private byte[] rcRegs = new byte[4];

    private int rvc;
    private int switch2G5G;//  (bit6)0:2.4G   1:5.2G


    private byte[] rcID = new byte[5];
    private byte[] chipID = new byte[5];
    private byte[] vtID = new byte[2];
    private byte displayMode;//0 - Fixed; 1 - Display; 2 - IP; 3 - Flash 0k-old; 4 - Flash 0k-latest; 5 - Flash 0k-ethernet; 6 - Flashing...; 7 - OTP locked.
    public int band = 0;

    public int getBand() {
        return band;
    }

    public int getItHopMode() {
        return itHopMode;
    }

    public byte[] getItRegs() {
        return itRegs;
    }

    public byte[] getRcID() {
        return rcID;
    }

    public byte[] getVtID() {
        return vtID;
    }

    public byte[] getChipID() {
        return chipID;
    }


    public void setDisplayMode(byte displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public void parseLength(byte[] data) {
        // super.parseLength runs even for packets that fail the size check below.
        super.parseLength(data);
        if (data.length < 52) {
            return;
        }
        // Each byte is sign-extended into its int field; bytes 18 and 25 are skipped.
        skyGRD = data[10];
        band = data[11];
        bandWidth = data[12];
        itHopMode = data[13];
        rcHopping = data[14];
        adaptBitrateCtl = data[15];
        channel1On = data[16];
        channel2On = data[17];
        itQAM = data[19];
        itCodeRate = data[20];
        rcQAM = data[21];
        rcCodeRate = data[22];
        chBitrate1 = data[23];
        chBitrate2 = data[24];
        // Each copy length is the destination array's size, so itRegs takes bytes 26-29 and rcRegs
        // takes 30-33.
        System.arraycopy(data, 26, itRegs, 0, getItRegs().length);
        System.arraycopy(data, 30, rcRegs, 0, rcRegs.length);

        // Only bit 6 of byte 34 is kept, e.g. 0x4A & 0x40 = 0x40, which shifted right by 6 gives
        // 1, while 0x0A gives 0.
        switch2G5G = (data[34] & 0x40) >> 6;

        // rcID takes bytes 35-39, chipID 40-44 and vtID 45-46.
        System.arraycopy(data, 35, rcID, 0, getRcID().length);
        System.arraycopy(data, 40, chipID, 0, getChipID().length);
        System.arraycopy(data, 45, vtID, 0, getVtID().length);
        setDisplayMode(data[47]);
        displayMode = data[47];

    }

    @Override
    public String toString() {
        return "Ar8020LinkDeviceInfo{" +
                "SkyGRD=" + skyGRD +
                ", band=" + band +
                ", bandWidth=" + bandWidth +
                ", itHopMode=" + itHopMode +
                ", rcHopping=" + rcHopping +
                ", adaptBitrateCtl=" + adaptBitrateCtl +
                ", channel1_On=" + channel1On +
                ", channel2_On=" + channel2On +
                ", itQAM=" + itQAM +
                ", itCodeRate=" + itCodeRate +
                ", rcQAM=" + rcQAM +
                ", rcCodeRate=" + rcCodeRate +
                ", chBitrate_1=" + chBitrate1 +
                ", chBitrate_2=" + chBitrate2 +

                ", itRegs=" + Arrays.toString(itRegs) +
                ", rcRegs=" + Arrays.toString(rcRegs) +

                ", rvc=" + rvc +
                ", switch_2G_5G=" + switch2G5G +

                ", rcID=" + Arrays.toString(rcID) +
                ", chipID=" + Arrays.toString(chipID) +
                ", vtID=" + Arrays.toString(vtID) +
                ", displayMode=" + displayMode +
                '}';
    }
}
