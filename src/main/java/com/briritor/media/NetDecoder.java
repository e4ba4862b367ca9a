/*
 * Splits a byte stream that arrives in arbitrary chunks into framed packets, keeping partial
 * frames in a ring buffer between calls to execute. Each frame starts with the magic byte and has
 * a type nibble and a total length in its header. The header ends with an additive checksum byte,
 * and the payload follows. On a bad header the decoder drops one byte and rescans, so a damaged
 * region only loses bytes up to the next valid frame.
 */
package com.briritor.media;

import com.briritor.kernel.ByteRingBuffer;
import com.briritor.kernel.utils.LogUtil;

import java.util.ArrayList;

public final class NetDecoder {

    private static final int CACHE_LIMTE = 32768;
    private static final byte MAGIC = (byte) 0xAE;
    private static final int HEADER_MIN_LENGTH = 5;
    /**
     * Upper bound on a frame's total length, header included; longer claimed lengths are treated
     * as corruption.
     */
    private static final int MESSAGE_LIMIT = 8692;

    public static final class NetPacket {

        private byte[] data;
        private int type;

        public byte[] getData() {
            return data;
        }

        public int getSize() {
            return data == null ? 0 : data.length;
        }

        public int getType() {
            return type;
        }

    }

    private final String TAG;

    private final ByteRingBuffer cache = new ByteRingBuffer(CACHE_LIMTE);

    public NetDecoder(String tag) {
        TAG = tag;
    }

    public void clear() {
        cache.clear();
    }

    public ArrayList<NetPacket> execute(byte[] data) {
        if (data != null) {
            return execute(data, data.length);
        }
        return new ArrayList<>();
    }

    /**
     * Appends the first size bytes to the buffer, then extracts every complete frame now
     * available; an incomplete trailing frame stays buffered for the next call.
     */
    public ArrayList<NetPacket> execute(byte[] datas, int size) {
        ArrayList<NetPacket> result = new ArrayList<>();

        if (datas == null || size <= 0) {
            LogUtil.log(TAG, "Decode input data is empty");
            return result;
        }

        // On overflow both the buffered bytes and this input are discarded, so the next call
        // starts decoding from an empty buffer.
        if (cache.freeSpace() < size) {
            LogUtil.log(TAG, "Decode buffer data piled up too much, clear buffer");
            cache.clear();
            return result;
        }

        cache.write(datas, 0, size);

        while (true) {
            // Resynchronise on the magic byte
            if (cache.isUnaligned()) {
                cache.mark();
                byte bMagic = cache.readByte();
                if (NetDecoder.MAGIC != bMagic) {
                    continue;
                } else {
                    cache.reset();
                }
            }

            if (!cache.hasBytes(HEADER_MIN_LENGTH)) {
                return result;
            }

            // Low nibble selects the header layout. For example, w = 0x0201 gives type 1 and
            // length 0x020 = 32, so the payload is 32 - 5 = 27 bytes.
            int w = cache.peekShort(cache.readIndex() + 1);
            int messageType = w & 0x0F;
            int messageLength;
            int messageHeaderLength = HEADER_MIN_LENGTH;
            switch (messageType) {
                case 1:
                    messageLength = (w & 0xFFF0) >>> 4;
                    break;
                case 2:
                    // Type 2 uses an 8-byte header whose length field is the short at offset 4.
                    if (cache.hasBytes(HEADER_MIN_LENGTH + 3)) {
                        messageLength = cache.peekShort(cache.readIndex() + 4);
                        messageHeaderLength += 3;
                    } else {
                        LogUtil.log(TAG, "Recv data (8) is incomplete");
                        return result;
                    }
                    break;
                default:
                    cache.skip(1);
                    continue;
            }

            // Rejecting this byte (not the whole claimed frame) keeps a false magic byte from
            // swallowing real data.
            if (messageLength < messageHeaderLength || messageLength > MESSAGE_LIMIT) {
                LogUtil.log(TAG, "Message length error, packetLength = " + messageLength);
                cache.skip(1);
                continue;
            }

            // Nothing is consumed here, so the same header is parsed again once more bytes arrive.
            if (cache.available() < messageLength) {
                return result;
            }

            // Only the low 8 bits are compared, so signed byte addition and short overflow don't
            // affect the result.
            short crc = 0;

            for (int i = 0; i < messageHeaderLength - 1; i++) {
                crc += cache.peekByte(cache.readIndex() + i);
            }

            if ((cache.peekByte(cache.readIndex() + messageHeaderLength - 1) & 0xFF) != (crc & 0x00FF)) {
                LogUtil.log(TAG, "Message crc header error");
                cache.skip(1);
                continue;
            }

            NetPacket packet = new NetPacket();
            // The packet type comes from header byte 3, not from the nibble used to pick the
            // header layout.
            packet.type = cache.peekByte(cache.readIndex() + 3);
            packet.data = new byte[messageLength - messageHeaderLength];
            cache.skip(messageHeaderLength);
            cache.read(packet.data);
            result.add(packet);
        }
    }


}
