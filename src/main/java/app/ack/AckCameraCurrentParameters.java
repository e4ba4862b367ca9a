/*
 * Parses the camera's current-settings reply into 33 byte, short and int fields and offers two
 * views of them: getters and setters named after the wire fields, and alias accessors named for
 * the camera screens that read or write the same fields. Classification helpers test
 * cameraVideoResolution and cameraMode against fixed code sets, so they give meaningful answers
 * only after readPayload or a setter has filled those fields. Setters change only this local copy,
 * and the next readPayload overwrites every parsed field.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * 相机参数当前设置
 */
public class AckCameraCurrentParameters extends BaseMessage {

    private byte cameraState; //相机状态
    private byte cameraMode; //相机模式
    private byte cameraSDInfo; //SD卡信息
    private short cameraRecTime; //当前相机录像或者定时拍摄时长
    private int freeSDMem; //SD卡当前剩余大小
    private int totalSDMem; //SD卡总体大小
    private byte cameraImageEV; //曝光补偿
    private byte cameraImageShutter;//快门速度
    private byte cameraImageISO; //ISO
    private short cameraImageSaturation; //饱和度
    private short cameraImageContrast; //对比度
    private byte cameraImageWb; //白平衡
    private byte cameraImageColor; //颜色(色域)
    private byte cameraImageSharp; //锐度
    private byte cameraImageMeter; //测光方式
    private byte cameraImageStyle; //图像风格
    private byte cameraImageMode; //成像模式
    /**
     * Starts at -1 so that, before any payload is read, none of the resolution checks below match,
     * since -1 is in no code set.
     */
    private byte cameraVideoResolution = -1; //录像分辨率
    private byte cameraVideoQuality; //录像质量
    private byte cameraVideoEncode; //码率
    private byte cameraVideoTimelapse; //录像定时摄影间隔
    private byte cameraVideoSlowmotion; //录像慢动作
    private byte cameraVideoPiv; //录像PIV
    private byte cameraVideoFormat; //录像格式
    /**
     * Starts at -1 like the video resolution, so getPhotoSize and getCameraPhotoSize report -1
     * until a payload or a setter supplies a value.
     */
    private byte cameraPhotoSize = -1; //拍照尺寸
    private byte cameraPhotoFormat; //拍照格式
    private byte cameraPhotoTimelapse; //定时摄影间隔
    private byte cameraPhotoPano; //全景模式
    private byte cameraPhotoBurst; //多拍张数
    private byte cameraImageAe; //自适应模式
    private byte cameraImageZoom; //数字变焦倍数
    /**
     * Two trailing image bytes; setNightMode writes cameraImageExtra and getModeLock reads
     * cameraImageLast.
     */
    private byte cameraImageExtra;
    private byte cameraImageLast;



    public byte getCameraVideoResolution() {
        return cameraVideoResolution;
    }

    public byte getCameraVideoTimelapse() {
        return cameraVideoTimelapse;
    }

    /**
     * True only for codes 0, 1, 20, 21 and 22. These do not overlap group A (6 to 10), group B (11
     * to 15), group C (27 to 31) or the special code 32, so a code such as 2 or 16 matches none of
     * the five checks.
     */
    public boolean isVideoResolutionSupported() {
        switch (cameraVideoResolution) {
            case 0:
            case 1:
            case 20:
            case 21:
            case 22:
                return true;
            default:
                return false;
        }
    }

    /**
     * Codes 11 to 15 inclusive: 15 gives true, 16 gives false.
     */
    public boolean isVideoResolutionGroupB() {
        switch (cameraVideoResolution) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }


    /**
     * Codes 6 to 10 inclusive; is4kResolution returns exactly this answer.
     */
    public boolean isVideoResolutionGroupA() {
        switch (cameraVideoResolution) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return true;
            default:
                return false;
        }
    }

    /**
     * Matches the single code 32, just past the group C range.
     */
    public boolean isVideoResolutionSpecial() {
        return cameraVideoResolution == 32;
    }


    /**
     * The four codes 32, 33, 38 and 39 share no value with the multi set 16, 19 and 22, so a mode
     * satisfies at most one of the two mode checks.
     */
    public boolean isCameraModeSpecial() {
        return cameraMode == 32 || cameraMode == 33 ||
                cameraMode == 38 || cameraMode == 39;
    }



    /**
     * Busy means a state byte of exactly 2; any other value, including negatives from raw bytes
     * above 127, counts as not busy.
     */
    public boolean isCameraStateBusy() {
        return cameraState == 2;
    }


    /**
     * These three codes are exactly the values setPhotoMode can write, so after setPhotoMode this
     * check returns true.
     */
    public boolean isCameraModeMulti() {
        return cameraMode == 16 || cameraMode == 19 ||
                cameraMode == 22;
    }





    /**
     * Codes 27 to 31 inclusive.
     */
    public boolean isVideoResolutionGroupC() {
        switch (cameraVideoResolution) {
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                return true;
            default:
                return false;
        }
    }


    public void setCameraImageColor(byte cameraImageColor) {
        this.cameraImageColor = cameraImageColor;
    }

    public void setCameraImageContrast(short cameraImageContrast) {
        this.cameraImageContrast = cameraImageContrast;
    }

    public void setCameraImageEV(byte cameraImageEV) {
        this.cameraImageEV = cameraImageEV;
    }

    public void setCameraImageExtra(byte cameraImageExtra) {
        this.cameraImageExtra = cameraImageExtra;
    }

    public void setCameraImageMode(byte cameraImageMode) {
        this.cameraImageMode = cameraImageMode;
    }

    public void setCameraImageSaturation(short cameraImageSaturation) {
        this.cameraImageSaturation = cameraImageSaturation;
    }

    public void setCameraImageLast(byte cameraImageLast) {
        this.cameraImageLast = cameraImageLast;
    }

    public void setCameraImageShutter(byte cameraImageShutter) {
        this.cameraImageShutter = cameraImageShutter;
    }

    public void setCameraImageWb(byte cameraImageWb) {
        this.cameraImageWb = cameraImageWb;
    }

    public void setCameraMode(byte cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setCameraPhotoFormat(byte cameraPhotoFormat) {
        this.cameraPhotoFormat = cameraPhotoFormat;
    }

    public void setCameraPhotoPano(byte cameraPhotoPano) {
        this.cameraPhotoPano = cameraPhotoPano;
    }

    public void setCameraPhotoSize(byte cameraPhotoSize) {
        this.cameraPhotoSize = cameraPhotoSize;
    }

    /**
     * Reads the 33 fields strictly in wire order after the header: three bytes, a short, two ints,
     * three bytes, two shorts, then 22 bytes. Each read follows the previous one on the same
     * reader, so inserting, removing or reordering a line shifts every later field. All values
     * stay signed, so an SD size with its top bit set reads as negative.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        cameraState = extraData.reader().readByte();
        cameraMode = extraData.reader().readByte();
        cameraSDInfo = extraData.reader().readByte();
        cameraRecTime = extraData.reader().readShort();
        freeSDMem = extraData.reader().readInt();
        totalSDMem = extraData.reader().readInt();
        cameraImageEV = extraData.reader().readByte();
        cameraImageShutter = extraData.reader().readByte();
        cameraImageISO = extraData.reader().readByte();
        cameraImageSaturation = extraData.reader().readShort();
        cameraImageContrast = extraData.reader().readShort();
        cameraImageWb = extraData.reader().readByte();
        cameraImageColor = extraData.reader().readByte();
        cameraImageSharp = extraData.reader().readByte();
        cameraImageMeter = extraData.reader().readByte();
        cameraImageStyle = extraData.reader().readByte();
        cameraImageMode = extraData.reader().readByte();
        cameraVideoResolution = extraData.reader().readByte();
        cameraVideoQuality = extraData.reader().readByte();
        cameraVideoEncode = extraData.reader().readByte();
        cameraVideoTimelapse = extraData.reader().readByte();
        cameraVideoSlowmotion = extraData.reader().readByte();
        cameraVideoPiv = extraData.reader().readByte();
        cameraVideoFormat = extraData.reader().readByte();
        cameraPhotoSize = extraData.reader().readByte();
        cameraPhotoFormat = extraData.reader().readByte();
        cameraPhotoTimelapse = extraData.reader().readByte();
        cameraPhotoPano = extraData.reader().readByte();
        cameraPhotoBurst = extraData.reader().readByte();
        cameraImageAe = extraData.reader().readByte();
        cameraImageZoom = extraData.reader().readByte();
        cameraImageExtra = extraData.reader().readByte();
        cameraImageLast = extraData.reader().readByte();
    }

    public byte getCameraImageColor() {
        return cameraImageColor;
    }

    public byte getCameraImageEV() {
        return cameraImageEV;
    }

    public byte getCameraImageExtra() {
        return cameraImageExtra;
    }

    public byte getCameraImageISO() {
        return cameraImageISO;
    }

    public byte getCameraImageMeter() {
        return cameraImageMeter;
    }

    public byte getCameraImageMode() {
        return cameraImageMode;
    }

    public byte getCameraImageLast() {
        return cameraImageLast;
    }

    public byte getCameraImageShutter() {
        return cameraImageShutter;
    }

    public byte getCameraImageWb() {
        return cameraImageWb;
    }

    public byte getCameraImageZoom() {
        return cameraImageZoom;
    }

    public byte getCameraMode() {
        return cameraMode;
    }

    public byte getCameraPhotoFormat() {
        return cameraPhotoFormat;
    }

    public byte getCameraPhotoPano() {
        return cameraPhotoPano;
    }

    public byte getCameraPhotoSize() {
        return cameraPhotoSize;
    }

    public byte getCameraVideoEncode() {
        return cameraVideoEncode;
    }

    public byte getCameraVideoQuality() {
        return cameraVideoQuality;
    }

    /**
     * Lists 31 fields in wire order; cameraImageExtra and cameraImageLast are not included.
     */
    @Override
    public String toString() {
        return "AckCameraCurrentParameters{" +
                "cameraState=" + cameraState +
                ", cameraMode=" + cameraMode +
                ", cameraSDInfo=" + cameraSDInfo +
                ", cameraRecTime=" + cameraRecTime +
                ", freeSDMem=" + freeSDMem +
                ", totalSDMem=" + totalSDMem +
                ", cameraImageEV=" + cameraImageEV +
                ", cameraImageShutter=" + cameraImageShutter +
                ", cameraImageISO=" + cameraImageISO +
                ", cameraImageSaturation=" + cameraImageSaturation +
                ", cameraImageContrast=" + cameraImageContrast +
                ", cameraImageWb=" + cameraImageWb +
                ", cameraImageColor=" + cameraImageColor +
                ", cameraImageSharp=" + cameraImageSharp +
                ", cameraImageMeter=" + cameraImageMeter +
                ", cameraImageStyle=" + cameraImageStyle +
                ", cameraImageMode=" + cameraImageMode +
                ", cameraVideoResolution=" + cameraVideoResolution +
                ", cameraVideoQuality=" + cameraVideoQuality +
                ", cameraVideoEncode=" + cameraVideoEncode +
                ", cameraVideoTimelapse=" + cameraVideoTimelapse +
                ", cameraVideoSlowmotion=" + cameraVideoSlowmotion +
                ", cameraVideoPiv=" + cameraVideoPiv +
                ", cameraVideoFormat=" + cameraVideoFormat +
                ", cameraPhotoSize=" + cameraPhotoSize +
                ", cameraPhotoFormat=" + cameraPhotoFormat +
                ", cameraPhotoTimelapse=" + cameraPhotoTimelapse +
                ", cameraPhotoPano=" + cameraPhotoPano +
                ", cameraPhotoBurst=" + cameraPhotoBurst +
                ", cameraImageAe=" + cameraImageAe +
                ", cameraImageZoom=" + cameraImageZoom +
                '}';
    }

    // Names the camera screens use for the fields above.

    /** The camera's work mode (16 photo, 39 night scene ...). */
    public byte getCurrentMode() {
        return cameraMode;
    }

    /**
     * Returns cameraMode, the same byte as getCurrentMode and getCameraMode.
     */
    public byte getCurrentValue() {
        return cameraMode;
    }

    /** The exposure mode (image AE byte): 0 auto with EV, 1 manual ISO and shutter. */
    public byte getExposureMode() {
        return cameraImageAe;
    }

    /**
     * Writes cameraImageAe, so getExposureMode, getControlMode and the toString entry for
     * cameraImageAe all change with it.
     */
    public void setExposureMode(byte mode) {
        this.cameraImageAe = mode;
    }

    /**
     * The same byte as getExposureMode.
     */
    public byte getControlMode() {
        return cameraImageAe;
    }

    /**
     * The EV, ISO and shutter index getters return the raw bytes unchanged; no lookup or scaling
     * is applied here.
     */
    public byte getEvIndex() {
        return cameraImageEV;
    }

    public byte getIsoIndex() {
        return cameraImageISO;
    }

    public byte getShutterIndex() {
        return cameraImageShutter;
    }

    /**
     * Shares cameraImageShutter with setCameraImageShutter, so either setter replaces the other's
     * value.
     */
    public void setShutterIndex(byte index) {
        this.cameraImageShutter = index;
    }

    /** 1 while the exposure tab is locked (the last image byte). */
    public byte getModeLock() {
        return cameraImageLast;
    }

    /**
     * The same byte as getCameraPhotoSize, including its -1 start value.
     */
    public byte getPhotoSize() {
        return cameraPhotoSize;
    }

    /**
     * setPhotoSize, setPhotoFormat, setAwb, setDigitalColor, setContrast and setSaturation are
     * screen-named twins of the wire-named setters and write the same fields.
     */
    public void setPhotoSize(byte size) {
        this.cameraPhotoSize = size;
    }

    public void setPhotoFormat(byte format) {
        this.cameraPhotoFormat = format;
    }

    public void setAwb(byte wb) {
        this.cameraImageWb = wb;
    }

    public void setDigitalColor(byte color) {
        this.cameraImageColor = color;
    }

    /** The photo mode list's pick (0 single, 1 timelapse, 2 panorama) as the camera mode it reports (16, 19, 22). */
    public void setPhotoMode(byte mode) {
        // The nested conditional sends 0 to 16, 1 to 19, and every other value (2, 7 or -1, for
        // example) to 22. The cast back to byte is lossless because all three codes fit.
        this.cameraMode = (byte) (mode == 0 ? 16 : mode == 1 ? 19 : 22);
    }

    public void setContrast(short contrast) {
        this.cameraImageContrast = contrast;
    }

    public void setSaturation(short saturation) {
        this.cameraImageSaturation = saturation;
    }

    /** The night-scene switch (the extra image byte). */
    public void setNightMode(byte nightMode) {
        this.cameraImageExtra = nightMode;
    }

    /** HDR on (1) or off (0), kept in the image-style byte. */
    public void setHdr(byte hdr) {
        this.cameraImageStyle = hdr;
    }

    /** 4K is resolution group A (codes 6 to 10). */
    public boolean is4kResolution() {
        return isVideoResolutionGroupA();
    }

    /**
     * Writes cameraImageEV, which getEvIndex and getCameraImageEV read back.
     */
    public void setEvIndex(byte index) {
        this.cameraImageEV = index;
    }
}
