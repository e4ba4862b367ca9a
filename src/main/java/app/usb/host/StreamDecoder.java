/*
 * Reassembles framed packets from a byte stream that may arrive split or joined. Each call appends
 * its input to a 512 KiB buffer, scans for the 0xAE start byte, reads a 5-byte (version 1) or
 * 8-byte (version 2) header, checks a header checksum and cuts out the payload. Bytes of an
 * unfinished frame stay buffered for the next call, so one decoder must see a stream's chunks in
 * order.
 */
package app.usb.host;

import java.util.ArrayList;

import app.core.DynamicByteBuffer;
import app.util2.AppLog;

public final class StreamDecoder {
    private final String tag;
    private final DynamicByteBuffer buffer;

    public StreamDecoder(String name) {
        buffer = new DynamicByteBuffer(512 * 1024);
        tag = name;
    }


    public ArrayList<Packet> decode(byte[] data) {
        if(data !=null){
            return decodeBuffer(data, data.length);
        }else{
            return new ArrayList<>();
        }
    }

    public ArrayList<Packet> decodeBuffer(byte[] data, int length) {
        ArrayList<Packet> packetList = new ArrayList<>();
        if (data == null || length <= 0) {
            AppLog.info(tag, "Decode input data is empty");
            return packetList;
        }
        // When the new chunk does not fit, both it and everything already buffered are dropped, so
        // decoding restarts from the next call's data.
        if (buffer.maxWritableBytes() < length) {
            AppLog.info(tag, "Decode buffer data piled up too much, clear buffer");
            buffer.clear();
            return packetList;
        }
        buffer.writeBytes(data, 0, length);
        byte magic = (byte) 0xAE;
        while (true) {
            // Discards bytes one at a time until a 0xAE sits under the reader index; the mark and
            // reset leave that magic byte itself unread.
            if (buffer.isReadable()) {
                if (magic == buffer.markReaderIndex().readByte()) {
                    buffer.resetReaderIndex();
                } else {
                    continue;
                }
            }

            int headLength = 5;
            if (!buffer.isReadable(headLength)) {
                break;
            }

            // Bits 0-3 of the 16-bit field after the magic give the version; for version 1, bits
            // 4-15 are the total length, e.g. 0x0501 gives version 1 and length 0x050 = 80.
            int meta = buffer.getUnsignedShort(buffer.readerIndexValue()+ 1);
            int version = meta & 0xF;
            int packetLength = 0;
            if (version == 1) { // 协议版本1
                packetLength = (meta & 0xFFF0) >>> 4;
            } else if (version == 2) { // 协议版本2
                headLength = 8;
                if (!buffer.isReadable(headLength)) {
                    AppLog.info(tag, "Recv data (8) is incomplete");
                    break;
                }
                packetLength = buffer.getUnsignedShort(buffer.readerIndexValue() + 4);
            } else {
                buffer.skipBytes(1);
                continue;
            }

            // 校验协议包总长度，最大256K
            if (packetLength < headLength || packetLength > 256 * 1024) {
                AppLog.info(tag, "Message length error, packetLength = " + packetLength);
                buffer.skipBytes(1);
                continue;
            }
            // The length includes the header, so a frame is consumed only once header and payload
            // are both buffered; otherwise the loop stops and the partial frame waits.
            if (buffer.readableBytes() < packetLength) {
                break;
            }
            // 计算协议包头部CRC校验和
            short crc = 0;
            // For a 5-byte header, bytes 0-3 are summed and byte 4 must equal the sum's low 8
            // bits; an 8-byte header checks bytes 0-6 against byte 7.
            for (int i = 0; i < headLength - 1; i++) {
                crc += buffer.getByteAsShort(buffer.readerIndexValue() + i);
            }
            if (buffer.getByteAsShort(buffer.readerIndexValue() + headLength - 1) != (crc & 0xFF)) {
                AppLog.info(tag, "Message crc header error");
                buffer.skipBytes(1);
                continue;
            }
            Packet decodeMessage = new Packet();
            int type = buffer.getByteAsShort(buffer.readerIndexValue() + 3);
            decodeMessage.type = type;
            decodeMessage.payload = new byte[packetLength - headLength];
            buffer.skipBytes(headLength);// 跳过头部
            buffer.readBytes(decodeMessage.payload);
            packetList.add(decodeMessage);
        }
        return packetList;
    }

    public static final class Packet {
        private byte[] payload;

        private int type;

        public byte[] getPayload() {
            return payload;
        }

        public int getType() {
            return type;
        }
    }
}
