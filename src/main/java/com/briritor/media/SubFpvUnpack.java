/*
 * Reassembles frames from FPV datagrams, one datagram per execute call. Each datagram has an
 * 11-byte header (0x90 marker, flag byte, sequence at offset 5 and timestamp at offset 7, both
 * little-endian) followed by payload; fragments are joined in the shared packet until a
 * last-fragment flag, and finished frames are returned stamped with the receive time. seqPre,
 * ptsPre and packet carry state between calls, so one instance serves one stream, fed in arrival
 * order.
 */
package com.briritor.media;

import android.annotation.SuppressLint;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;

import app.util2.AppLog;

/**
 * 解析从FPV接收到的数据包
 */

public final class SubFpvUnpack {

    private static final String TAG = "SubFpvUnpack";
    private static final int HEAD_LENGTH = 11;
    /**
     * -1 means not yet synchronised; execute then drops everything until a suitable first fragment
     * arrives.
     */
    private int seqPre = -1;
    private long ptsPre = -1;
    private FPVPacket packet = new FPVPacket();
    private boolean isDiscardLostFrame = false;

    @SuppressLint("DefaultLocale")
    public ArrayList<FPVPacket> execute(byte[] fpvData) {
        ArrayList<FPVPacket> lstFpvPacket = new ArrayList<>();
        if (null == fpvData || fpvData.length == 0) {
            return lstFpvPacket;
        }

        ByteBuf byteBuf = Unpooled.wrappedBuffer(fpvData, 0, fpvData.length);
        // A datagram must be longer than the header; anything shorter or without the 0x90 marker
        // is logged and yields an empty list.
        if (HEAD_LENGTH < byteBuf.readableBytes() && 0x90 == byteBuf.getUnsignedByte(0)) {
            int tag = byteBuf.getUnsignedByte(1);
            byteBuf.getByte(2);
            int sequence = byteBuf.getUnsignedShortLE(5);
            // The 32-bit timestamp is multiplied by 90 as a long, so the product cannot overflow.
            long pts = byteBuf.getUnsignedIntLE(7) * 90;

            // Bit 0 marks a frame's first fragment and bit 1 its last; a frame sent in one
            // datagram has both.
            boolean isFirst = (tag & 0x01) > 0;
            boolean isLast = (tag & 0x02) > 0;

            if (-1 == seqPre) {
                // start only on an Annex B start code followed by an SPS (0x07) or a 0x40 header byte
                int nalHeader;
                // At least 16 bytes are needed so the start code and header byte at offsets 11 to
                // 15 exist. A frame that fits one datagram is only buffered here; the next
                // datagram with another timestamp flushes it out.
                if (byteBuf.readableBytes() >= 16 && 0x00 == byteBuf.getUnsignedByte(HEAD_LENGTH) &&
                        0x00 == byteBuf.getUnsignedByte(HEAD_LENGTH + 1) && 0x00 == byteBuf.getUnsignedByte(HEAD_LENGTH + 2) &&
                        0x01 == byteBuf.getUnsignedByte(HEAD_LENGTH + 3) && (0x07 == ((nalHeader = byteBuf.getUnsignedByte(HEAD_LENGTH + 4)) & 0x1F) || (0x40 == nalHeader)) && isFirst) {
                    packet.byteBuf = Unpooled.buffer();
                    packet.byteBuf.writeBytes(byteBuf.slice(HEAD_LENGTH, byteBuf.readableBytes() - HEAD_LENGTH));
                    packet.pts = pts;
                    this.seqPre = sequence;
                    this.ptsPre = pts;
                }
            } else {
                // The difference is cast to short so the 16-bit sequence wraps: seqPre 65535 then
                // 0 gives (short) -65535 = 1, not a loss, while 3 then 5 gives 2, a loss. Repeats
                // and reordering give 0 or less and are not counted.
                if (((short) (sequence - this.seqPre)) > 1) {
                    String message = String.format("lost Packet seq: %d, seqPre: %d, pts: %d", sequence, this.seqPre, pts);
                    AppLog.debug(TAG, message);
                    packet.isLost = true;
                    // With discarding on, the partial frame is dropped and seqPre returns to -1,
                    // so assembly waits for the next start-code first fragment.
                    if (isDiscardLostFrame) {
                        this.seqPre = -1;
                        packet = new FPVPacket();
                        return lstFpvPacket;
                    }
                }

                // A new timestamp while data is buffered means the previous frame's last fragment
                // never came, so the partial frame is returned as it stands; if a one-datagram
                // frame follows, one call returns two packets.
                if (ptsPre != pts && packet.byteBuf.isReadable()) {
                    AppLog.debug(TAG, String.format("Packet error pts: {%d}, ptsPre: {%d}", pts, ptsPre));
                    lstFpvPacket.add(packet);
                    packet = new FPVPacket();
                }

                this.seqPre = sequence;
                this.ptsPre = pts;
                if (isFirst && isLast) {
                    FPVPacket tempPacket = new FPVPacket();
                    // copy gives the frame its own buffer instead of one backed by the caller's
                    // array.
                    tempPacket.byteBuf = byteBuf.copy(HEAD_LENGTH, byteBuf.readableBytes() - HEAD_LENGTH);
                    tempPacket.pts = pts;
                    lstFpvPacket.add(tempPacket);
                    packet = new FPVPacket();
                } else if (isFirst) {
                    // A new first fragment starts a fresh buffer, dropping any partial data with
                    // the same timestamp that the check above did not return.
                    packet.byteBuf = Unpooled.buffer();
                    packet.byteBuf.writeBytes(byteBuf.slice(HEAD_LENGTH, byteBuf.readableBytes() - HEAD_LENGTH));
                    packet.pts = pts;
                } else if (!packet.byteBuf.isReadable()) {
                    //丢包
                    AppLog.debug(TAG, String.format("Packet error, byteBuf isEmpty, pts: {%d}", pts));
                } else {
                    // Appends the payload after the header; the frame takes the last fragment's
                    // pts.
                    packet.byteBuf.writeBytes(byteBuf, HEAD_LENGTH, byteBuf.readableBytes() - HEAD_LENGTH);
                    if (isLast) {
                        packet.pts = pts;
                        lstFpvPacket.add(packet);
                        packet = new FPVPacket();
                    }
                }
            }
        } else {
            AppLog.debug(TAG, "data length error");
            return lstFpvPacket;
        }

        for (FPVPacket fpvPacket : lstFpvPacket) {
            // Every returned frame, including a flushed partial one, gets the same receive time in
            // milliseconds.
            fpvPacket.recvOutDate = System.currentTimeMillis();
        }

        return lstFpvPacket;
    }

    public boolean isDiscardLostFrame() {
        return isDiscardLostFrame;
    }

    /**
     * Takes effect at the next detected sequence gap.
     */
    public void setDiscardLostFrame(boolean discardLostFrame) {
        isDiscardLostFrame = discardLostFrame;
    }
}
