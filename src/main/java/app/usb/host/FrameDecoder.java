/*
 * Reassembles frames from byte chunks that may split or join frames, and keeps leftover bytes
 * buffered between calls to decode. A frame has an 8-byte header followed by its payload. The
 * header starts with 0xAA and carries command 3 at offset 1, the total length at offsets 2–3, the
 * type at offset 5 and a checksum at offset 7. Bytes that cannot start a valid header are dropped
 * one at a time until the next 0xAA.
 */
package app.usb.host;

import app.core.DynamicByteBuffer;

import app.format.ByteFormatter;

import java.util.ArrayList;

import app.util2.AppLog;

public final class FrameDecoder {
    private final String tag;
    /**
     * Carries partial frames over from one decode call to the next.
     */
    private final DynamicByteBuffer buffer = new DynamicByteBuffer(524288);

    public FrameDecoder(String tag) {
        this.tag = tag;
    }

    public ArrayList<Frame> decode(byte[] data, int len) {
        ArrayList<Frame> frames = new ArrayList<>();
        if (data == null || len <= 0) {
            AppLog.info(tag, "Decode input data is empty");
            return frames;
        }
        // Input that would not fit discards both itself and everything already buffered, so a
        // partially received frame is lost too.
        if (buffer.maxWritableBytes() < len) {
            AppLog.info(tag, "Decode buffer data piled up too much, clear buffer");
            buffer.clear();
            return frames;
        }
        buffer.writeBytes(data, 0, len);
        while (true) {
            if (buffer.isReadable()) {
                // -86 is the signed byte value of 0xAA. Non-marker bytes are consumed here; on a
                // marker the reader goes back to the mark so the header is read from its first
                // byte.
                if (-86 != buffer.markReaderIndex().readByte()) {
                    continue;
                }
                buffer.resetReaderIndex();
            }

            // Also reached when the buffer is empty; fewer than 8 bytes cannot hold a header, so
            // they stay buffered for the next call.
            if (!buffer.isReadable(8)) {
                break;
            }

            int cmd = (int) buffer.getByteAsShort(buffer.readerIndexValue() + 1);
            if (3 != cmd) {
                buffer.skipBytes(1);
                continue;
            } else {
                int packetLength = buffer.getUnsignedShort(buffer.readerIndexValue() + 2);
                // The length counts the 8 header bytes, so a smaller value cannot describe a
                // frame; skipping one byte resumes the search for the next 0xAA.
                if (packetLength < 8) {
                    AppLog.info(tag, "Message length error, packetLength = " + packetLength);
                    buffer.skipBytes(1);
                    continue;
                }

                buffer.getByteAsShort(buffer.readerIndexValue() + 4);
                // Incomplete frame: stop here and leave the header in place until more input
                // arrives.
                if (buffer.readableBytes() < packetLength) {
                    break;
                }

                // The checksum is the low 8 bits of the sum of header bytes 0–6; e.g. bytes
                // summing to 0x1A3 must carry 0xA3 at offset 7.
                int checkSum = 0;
                for (int i = 0; i < 7; i++) {
                    checkSum += buffer.getByteAsShort(buffer.readerIndexValue() + i);
                }
                short headCheckSum = buffer.getByteAsShort(buffer.readerIndexValue() + 7);
                checkSum &= 0xFF;
                if (headCheckSum != (short) checkSum) {
                    AppLog.debug(tag, "Message crc header error:packetCheckSum=" + headCheckSum + ", checkSum=" + checkSum);
                    byte[] buf = new byte[8];
                    buffer.getBytes(buffer.readerIndexValue(), buf, 0, 8);
                    AppLog.debug(tag, "8个字节AA头=》" + ByteFormatter.toHexString(buf));
                    buffer.skipBytes(1);
                } else {
                    Frame frame = new Frame();
                    frame.type = (int) buffer.getByteAsShort(buffer.readerIndexValue() + 5);
                    // The payload is everything after the header, e.g. length 20 gives 12 bytes;
                    // the header is consumed before readBytes fills the array.
                    frame.payload = new byte[packetLength - 8];
                    buffer.skipBytes(8);
                    buffer.readBytes(frame.payload);
                    frames.add(frame);
                }
            }
        }

        return frames;
    }

    public static final class Frame {
        private int type;
        private byte[] payload;

        public int getType() {
            return type;
        }

        public byte[] getPayload() {
            return payload;
        }
    }
}
