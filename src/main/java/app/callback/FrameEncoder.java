/*
 * Wraps the bytes collected in its PayloadBuffer into an outgoing frame for one stream id. Callers
 * fill the buffer through getPayloadBuffer and then encode; encoding reads the buffer without
 * clearing it. encodeFrame uses a 5-byte ControlPacket header, or in offline mode an 8-byte
 * HeaderBuilder header. encodeDataPacket uses the DataPacket layout with streamId as its sequence.
 */
package app.callback;

import app.core.AppConfig;

public class FrameEncoder {

    private PayloadBuffer payloadBuffer;
    private HeaderBuilder shortHeader;
    private ControlPacket controlPacket;
    private int streamId;
    private DataPacket dataPacket;


    public FrameEncoder(int streamId) {
        this.controlPacket = new ControlPacket();
        this.dataPacket = new DataPacket();
        this.shortHeader = new HeaderBuilder();
        this.payloadBuffer = new PayloadBuffer();
        this.streamId = streamId;
    }

    public PayloadBuffer getPayloadBuffer() {
        return this.payloadBuffer;
    }

    public byte[] encodeDataPacket() {
        this.dataPacket.setSequence(streamId);
        this.dataPacket.setPayload(this.payloadBuffer.toByteArray());
        return this.dataPacket.toBytes();
    }


    public byte[] encodeFrame() {
        if (!AppConfig.offlineMode) {
            int payloadLength = payloadBuffer.size();
            // frameSize counts the header too, so 15 payload bytes give 20, which ControlPacket
            // splits into 0x41 and 0x01.
            int frameSize = 5 + payloadLength;
            byte[] frame = new byte[frameSize];
            this.controlPacket.setHighNibble(frameSize);
            this.controlPacket.setValue(streamId);
            this.controlPacket.setLowNibble(1);
            // The builders reuse their header arrays, so each header is copied into the frame
            // right away.
            System.arraycopy(controlPacket.toBytes(), 0, frame, 0, 5);
            System.arraycopy(payloadBuffer.toByteArray(), 0, frame, 5, payloadLength);
            return frame;
        } else {
            this.shortHeader.setPayloadLength(payloadBuffer.size());
            this.shortHeader.setType(streamId);
            int length = shortHeader.getPayloadLength();
            byte[] frame = new byte[8 + length];
            System.arraycopy(shortHeader.toBytes(), 0, frame, 0, 8);
            System.arraycopy(payloadBuffer.toByteArray(), 0, frame, 8, shortHeader.getPayloadLength());
            return frame;
        }
    }
}
