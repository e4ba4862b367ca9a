/*
 * Builds one outgoing frame: a fixed first byte, a little-endian length field, the command byte, a
 * one-byte checksum, then the payload.
 */
package com.briritor.media;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class NetEncoder {
    private final String TAG;

    public NetEncoder(String TAG) {
        this.TAG = TAG;
    }

    public byte[] execute(byte[] data, int cmd) {
        // 生成数据
        if (null != data && data.length > 0) {
            ByteBuf byteBuf = Unpooled.buffer();
            byteBuf.writeByte(0xAE);
            // The length counts the 5 header bytes plus the payload, shifted up 4 bits with the
            // low bit set: 3 payload bytes give (8 << 4) | 1 = 0x81, written as 0x81 0x00.
            byteBuf.writeShortLE((data.length + 5) << 4 | 0x01);
            byteBuf.writeByte(cmd);

            // Only the low 8 bits of the sum are written: with that length and command 0x10, 0xAE
            // + 0x81 + 0x00 + 0x10 = 0x13F gives 0x3F.
            int checkSum = byteBuf.getUnsignedByte(0) + byteBuf.getUnsignedByte(1) + byteBuf.getUnsignedByte(2) + byteBuf.getUnsignedByte(3);
            byteBuf.writeByte(checkSum);
            byteBuf.writeBytes(data);
            byte[] nioByte = new byte[byteBuf.readableBytes()];
            byteBuf.getBytes(byteBuf.readerIndex(), nioByte);
            return nioByte;
        }
        // A null or empty payload yields an empty array, not a header-only frame.
        return new byte[0];
    }
}
