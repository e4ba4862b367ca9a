/*
 * Keeps the fields of a frame header, packs them into one reused 16-byte array with encode and
 * unpacks a received frame with decode. Callers set fields through the setters, where several
 * alias names write the same field, and then call encode. encode computes the CRC itself, so a
 * value given to setChecksum does not survive it. decode also derives counter from the frame
 * length, and it fills msgType and msgId from bytes 16 and 17 when the frame has them.
 */
package protocol.frame;

import app.util2.Crc16;

/**
 * Builds the fixed 16-byte frame header. Multi-byte fields are little-endian: bytes 1..2 hold
 * length and version, 8..9 the command ID, 10..11 the CRC of bytes 0..9, and 12..15 the value from
 * setTimestamp. Byte 4 (status) carries the link type, byte 6 (extra) the source module and byte 7
 * (flags7) the target module.
 */
public class PacketHeader {
    /** 魔数 0xFE */
    public static byte MAGIC = (byte)0xFE;
    /** 帧总长度（16字节头部 + 负载） */
    private int frameLength;
    /** bytes[3] 的低 2 位 */
    private byte flagsLow;
    /** bytes[3] 的 bit 2-4 */
    private byte flagsMid;
    /** bytes[3] 的 bit 5-7 */
    private byte flagsHigh;
    private byte status;
    /** 流水号 */
    private byte sequence;
    private byte extra;
    private byte flags7;
    /** 命令ID */
    private short commandId;
    /** bytes[0..9] 的校验值 */
    private int checksum;
    /** 负载数据的校验值 */
    private int timestamp;
    /** 负载数据长度 */
    private int counter;
    /** bytes[1..2]：版本与帧长度 */
    private short packedHeader;
    private byte flagsByte;
    /**
     * Defaults to 4 until setVersion, setType or decode changes it.
     */
    private byte version = 0x04;
    /**
     * One array reused by every encode call, so each call overwrites the array returned by the one
     * before.
     */
    byte[] bytes = new byte[16];

    public boolean matchesTimestamp(int i){
        return i == timestamp;
    }

    public int getPayloadLength(){
        // Frame length minus the 16 header bytes. It equals counter after decode, and after
        // buildFrame sets both.
        return frameLength - 16;
    }
    public byte getSequence(){
        return sequence;
    }
    public short getCommandId(){
        return commandId;
    }
    public byte getStatus(){
        return status;
    }
    public byte getFlagsLow(){
        return flagsLow;
    }
    public byte[] encode(){
        bytes[0] = MAGIC;
        // Frame length takes bits 6..14 and version bits 0..4, while bit 5 stays 0. Length 21 with
        // version 4 gives 0x544, stored as 0x44 then 0x05. Lengths above 511 lose their high bits,
        // so 600 becomes 88.
        packedHeader = (short) ((frameLength & 0x01FF) << 6 | (version & 0x1F));
        bytes[1] = (byte) (packedHeader & 0xFF);
        bytes[2] = (byte) ((packedHeader >> 8) & 0xFF);
        // Each flag field is masked but not shifted, so callers pass values already in place:
        // flagsMid in bits 2..4 (0x1C) and flagsHigh in bits 5..7 (0xE0).
        flagsByte = (byte) ((flagsLow & 0x3) | (flagsMid & 0x1C) | (flagsHigh & 0xE0));
        bytes[3] = flagsByte;
        bytes[4] = status;
        bytes[5] = sequence;
        bytes[6] = extra;
        bytes[7] = flags7;
        bytes[8] = (byte) (commandId & 0xFF);
        bytes[9] = (byte) ((commandId >> 8) & 0xFF);
        // The CRC covers bytes 0..9 only, so it must be computed after those are filled; bytes
        // 12..15 lie outside it.
        checksum = Crc16.crc16(bytes, 10);
        bytes[10] = (byte) (checksum & 0xFF);
        bytes[11] = (byte) ((checksum >> 8) & 0xFF);
        // Stores the setTimestamp value little-endian in 32 bits; ExtraData.buildFrame puts the
        // payload checksum here.
        bytes[12] = (byte) (timestamp & 0xFF);
        bytes[13] = (byte) ((timestamp >> 8) & 0xFF);
        bytes[14] = (byte) ((timestamp >> 16) & 0xFF);
        bytes[15] = (byte) ((timestamp >> 24) & 0xFF);
        return bytes;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public void setSequence(byte sequence) {
        this.sequence = sequence;
    }

    public void setFlagsHigh(byte flagsHigh) {
        this.flagsHigh = flagsHigh;
    }


    public void setFrameLength(int frameLength) {
        this.frameLength = frameLength;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setFlagsMid(byte flagsMid) {
        this.flagsMid = flagsMid;
    }

    public void setExtra(byte extra) {
        this.extra = extra;
    }

    public void setFlags7(byte flags7) {
        this.flags7 = flags7;
    }

    public void setCommandId(short commandId) {
        this.commandId = commandId;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setFlagsLow(byte flagsLow) {
        this.flagsLow = flagsLow;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    /** Group and id of the message, filled by decode from the message bytes. */
    private int msgType;
    private int msgId;

    public void setType(byte type) {
        // Alias of setVersion; setFlag and setFlags likewise both write flagsLow.
        setVersion(type);
    }

    public void setFlag(byte flag) {
        setFlagsLow(flag);
    }

    public void setFlags(byte flags) {
        setFlagsLow(flags);
    }

    public void setSource(byte id) {
        // setSource, setSourceModule and setSourceId all write byte 6, and the three setTarget
        // variants all write byte 7.
        this.extra = id;
    }

    public void setSourceModule(byte id) {
        this.extra = id;
    }

    public void setSourceId(byte id) {
        this.extra = id;
    }

    public void setTarget(byte id) {
        this.flags7 = id;
    }

    public void setTargetModule(byte id) {
        this.flags7 = id;
    }

    public void setTargetId(byte id) {
        this.flags7 = id;
    }

    public byte getSourceId() {
        // Returns the raw byte. getSrcId and getModuleId widen it with its sign, so byte 0x80
        // reads as -128 there.
        return extra;
    }

    public int getSrcId() {
        return extra;
    }

    /** The module the frame comes from. */
    public int getModuleId() {
        return extra;
    }

    public byte getDestId() {
        return flags7;
    }

    public int getDesId() {
        return flags7;
    }

    public int getLinkType() {
        return status;
    }

    public int getSeq() {
        // Masked to 0..255, unlike getSequence: byte 0xF0 gives 240 here and -16 there.
        return sequence & 0xFF;
    }

    public int getDataLength() {
        // The body length, set by ExtraData.buildFrame when sending and to frame length minus 16
        // by decode.
        return counter;
    }

    public int getRetryCount() {
        // Returns the two low bits of byte 3, the same field as getFlagsLow.
        return flagsLow;
    }

    public int getMsgType() {
        // Stays 0 until a decoded frame has at least 18 bytes.
        return msgType;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getFrameLength() {
        return frameLength;
    }

    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Reads a received 16-byte header (and the first two message bytes, group and id, when
     * present), the reverse of encode.
     */
    public void decode(byte[] frame) {
        // Needs at least 16 bytes, else it throws ArrayIndexOutOfBoundsException. This reverses
        // encode: 0x44, 0x05 give packed 0x544, frame length 21 and version 4.
        int packed = (frame[1] & 0xFF) | ((frame[2] & 0xFF) << 8);
        frameLength = (packed >> 6) & 0x1FF;
        version = (byte) (packed & 0x1F);
        // Flags are kept masked but unshifted, matching what encode expects, so a decode followed
        // by encode reproduces byte 3.
        flagsLow = (byte) (frame[3] & 0x3);
        flagsMid = (byte) (frame[3] & 0x1C);
        flagsHigh = (byte) (frame[3] & 0xE0);
        status = frame[4];
        sequence = frame[5];
        extra = frame[6];
        flags7 = frame[7];
        commandId = (short) ((frame[8] & 0xFF) | ((frame[9] & 0xFF) << 8));
        checksum = (frame[10] & 0xFF) | ((frame[11] & 0xFF) << 8);
        timestamp = (frame[12] & 0xFF) | ((frame[13] & 0xFF) << 8) | ((frame[14] & 0xFF) << 16) | ((frame[15] & 0xFF) << 24);
        counter = frameLength - 16;
        // For frames under 18 bytes, msgType and msgId keep their previous values.
        if (frame.length >= 18) {
            msgType = frame[16] & 0xFF;
            msgId = frame[17] & 0xFF;
        }
    }
}
