/*
 * Decodes a voice-playback status reply: after the header it reads stream id, play type, volume,
 * status and progress bytes, then a 2-byte error code.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckVoiceState extends BaseMessage {

    private byte streamId;

    private byte volume; //音量

    private byte status; //0: 取消待播放状态 1: 待播放 2: 播放中 3: 暂停播放

    private byte percent; //播放当前进度百分比

    private byte playType; // 播放频率

    private short errCode;

    public byte getPercent() {
        return percent;
    }

    public byte getPlayType() {
        return playType;
    }

    public byte getStatus() {
        return status;
    }

    public byte getStreamId() {
        return streamId;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // Wire order differs from field order: playType comes second, before volume, so reading
        // these in declaration order would mix up the values.
        streamId = extraData.getReader().readByte();
        playType = extraData.getReader().readByte();
        volume = extraData.getReader().readByte();
        status = extraData.getReader().readByte();
        percent = extraData.getReader().readByte();
        // The error code is the only 16-bit field and must be read last.
        errCode = extraData.getReader().readShort();
    }

    @Override
    public String toString() {
        return "AckVoiceState{" +
                "streamId=" + streamId +
                ", volume=" + volume +
                ", status=" + status +
                ", percent=" + percent +
                ", playType=" + playType +
                ", errCode=" + errCode +
                '}';
    }
}
