/*
 * Decodes an audio frame request: after the shared header it reads a one-byte stream id and a
 * two-byte frame index, three body bytes in all.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AudioFrameReq extends BaseMessage {

    private byte streamId;
    private int index;

    public int getIndex()
    {
        return index;
    }

    public byte getStreamId()
    {
        return streamId;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        streamId = extraData.getPayload().readByte();
        // The index is a signed short widened to int, so it runs from -32768 to 32767; a raw
        // 0xFFFF arrives as -1.
        index = extraData.getPayload().readShort();
    }

    @Override
    public String toString() {
        return "ReqAudioFrame{" +
                "streamId=" + streamId +
                ", index=" + index +
                '}';
    }
}
