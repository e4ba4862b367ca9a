/*
 * Reassembles video frames from datagrams that carry a 12-byte header, followed by two more
 * framing bytes when the datagram is a fragment. Each call to execute takes one datagram and
 * returns the packets it completed, possibly none. The partial frame, the last sequence number and
 * the last timestamp persist between calls, so datagrams must arrive in order from one stream.
 * Everything is dropped until a datagram that starts a key frame arrives.
 */
package com.briritor.media;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Iterator;

import app.util2.AppLog;

public final class FPVUnpack {
    private static final String TAG = "FPVUnpack";

    // head length
    private static final int HEAD_LENGTH = 14;
    // RTP head length
    private static final int RTP_HEAD_LENGTH = 12;

    /**
     * -1 means not synchronised: execute waits for a key-frame start before keeping any data.
     */
    private int seqPre = -1;
    private long ptsPre = -1;
    /**
     * The frame being assembled from fragments; it is replaced by a fresh instance each time one
     * is emitted or discarded.
     */
    private FPVPacket packet = new FPVPacket();
    private long previousIDRTime;
    private boolean isDiscardLostFrame = false;

    public FPVUnpack() {

    }

    /**
     * When the payload at offset 14 begins with a start code, sets the decode type and key-frame
     * flag on the current packet. Returns true only for an H.264 SPS or an HEVC NAL of type 32;
     * for example, 0x40 at byte 18 gives (0x40 & 0x7e) >> 1 = 32.
     */
    private boolean checkEncodeFormat(byte[] pf) {
        if (null == pf || pf.length < HEAD_LENGTH + 5) {
            return false;
        }
        if (pf[0] != (byte) 0x80)
            return false;

        if (0 == pf[14] && 0 == pf[15] && 0 == pf[16] && 1 == pf[17] &&
                7 == (pf[18] & 0x1f)) {//h264 sps
            packet.decode = FPVHandler.DECODE_TYPE_H264;
            packet.isIDRFrame = true;
            return true;
        } else if (0 == pf[14] && 0 == pf[15] && 0 == pf[16] && 1 == pf[17]) {   //h265 vps sps pps I frame
            int type = ((pf[18] & 0x7e) >> 1);
            if(type == 32 || type == 33 || type == 34 || type == 39 || type == 19||type == 1)
                packet.decode = FPVHandler.DECODE_TYPE_HEVC;
            if(type == 32){
                packet.isIDRFrame = true;
                return true;
            }

        }
        return false;

    }

    /**
     * Returns the bytebuf after unpacking
     *
     * @param bytes raw data
     * @return ArrayList<FPVPacket>
     */
    public ArrayList<FPVPacket> execute(byte[] bytes) {
        ArrayList<FPVPacket> list = new ArrayList<FPVPacket>();
        if (bytes == null || bytes.length == 0) {
            return list;
        }
        // wrappedBuffer shares the caller's array, so every piece kept beyond this call is copied
        // out below.
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes, 0, bytes.length);
        // packet length
        if (HEAD_LENGTH >= byteBuf.readableBytes()) {
            AppLog.debug(TAG, "data length error");
            return list;
        }
        // checking package header
        if (0x80 != byteBuf.getUnsignedByte(0)) {
            AppLog.debug(TAG, "data length error");
            return list;
        }

        // Sequence number from bytes 2-3 and timestamp from bytes 4-7, both read unsigned.
        int seq = byteBuf.getUnsignedShort(2);
        long pts = byteBuf.getUnsignedInt(4);

        if (seqPre == -1) {
            if (byteBuf.readableBytes() < HEAD_LENGTH + 5) {
                return list;
            }
            // wait for the first packet of a key frame
            int frameType = byteBuf.getUnsignedByte(13) & 0x80;
            boolean IDR_stat = frameType > 0;
            short IDR = byteBuf.getUnsignedByte(HEAD_LENGTH + 4);
            // A key-frame start needs a start code at offset 14, a NAL byte whose low five bits
            // are 7 or which equals 0x40, 124 at offset 12 and the top bit of byte 13. The
            // datagram is then held for assembly, not emitted.
            if (0 == byteBuf.getUnsignedByte(HEAD_LENGTH) && 0 == byteBuf.getUnsignedByte(HEAD_LENGTH + 1)
                    && 0 == byteBuf.getUnsignedByte(HEAD_LENGTH + 2) && 1 == byteBuf.getUnsignedByte(HEAD_LENGTH + 3)
                    && (7 == (IDR & 0x1f) || 0x40L == IDR)
                    && 124 == byteBuf.getUnsignedByte(RTP_HEAD_LENGTH) && IDR_stat) {
                packet.byteBuf = Unpooled.buffer();
                packet.byteBuf.writeBytes(byteBuf.slice(HEAD_LENGTH, byteBuf.readableBytes() - HEAD_LENGTH));
                packet.pts = pts;
                seqPre = seq;
                ptsPre = pts;
            }
        } else {
            // checking packet loss
            if ((short) (seq - seqPre) > 1) {

                AppLog.debug(TAG, String.format("lost Packet seq: %d, seqPre: %d, pts: %d", seq, seqPre, pts));
                // Marks the packet being assembled, which FPVPlayer then drops; with discarding
                // on, the stream resyncs at the next key frame instead.
                packet.isLost = true;
                if (isDiscardLostFrame) {
                    seqPre = -1;
                    this.packet = new FPVPacket();
                    return list;
                }
            }
            // A new timestamp while data is buffered means the previous frame never got its end
            // marker, so it is emitted incomplete.
            if (ptsPre != pts) {
                if (packet.byteBuf.isReadable()) {
                    AppLog.debug(TAG, String.format("Packet error pts: {%d}, ptsPre: {%d}", pts, ptsPre));
                    list.add(packet);
                    packet = new FPVPacket();
                }
            }
            seqPre = seq;
            ptsPre = pts;

            // A datagram without 124 at offset 12 is a whole unit: the payload after the 12-byte
            // header is emitted alone and any partial frame is discarded.
            if (124 != byteBuf.getUnsignedByte(RTP_HEAD_LENGTH)) {
                FPVPacket singlePacket = new FPVPacket();
                singlePacket.byteBuf = byteBuf.copy(RTP_HEAD_LENGTH, byteBuf.readableBytes() - RTP_HEAD_LENGTH);
                singlePacket.pts = pts;
                list.add(singlePacket);
                packet = new FPVPacket();
            } else {
                // A byte 13 of exactly 8 marks a rect packet, which is emitted separately after
                // any partial frame is flushed.
                if (8 == byteBuf.getUnsignedByte(HEAD_LENGTH - 1)) {
                    if (packet.byteBuf.isReadable()) {
                        AppLog.debug(TAG, String.format("Packet error pts: {%d}, ptsPre: {%d}", pts, ptsPre));
                        list.add(packet);
                        packet = new FPVPacket();
                    }
                    FPVPacket rectPacket = new FPVPacket();
                    rectPacket.byteBuf = byteBuf.copy(HEAD_LENGTH, byteBuf.readableBytes() - HEAD_LENGTH);
                    rectPacket.pts = pts;
                    rectPacket.isRect = true;
                    list.add(rectPacket);
                } else {
                    if ((byteBuf.getUnsignedByte(HEAD_LENGTH - 1) & 128) > 0) {
                        // first packet
                        packet.byteBuf = Unpooled.buffer();
                        packet.byteBuf.writeBytes(byteBuf.slice(HEAD_LENGTH, byteBuf.readableBytes() - HEAD_LENGTH));
                        packet.pts = pts;
                    } else {
                        // no first packet yet, drop this fragment
                        if (!packet.byteBuf.isReadable()) {
                            AppLog.debug(TAG, String.format("Packet error, byteBuf isEmpty, pts: {%d}", pts));

                        } else {
                            packet.byteBuf.writeBytes(byteBuf, HEAD_LENGTH, byteBuf.readableBytes() - HEAD_LENGTH);
                            // The frame ends only when byte 13 has bit 0x40 and byte 1 has its top
                            // bit set; otherwise more fragments are awaited.
                            if ((byteBuf.getUnsignedByte(HEAD_LENGTH - 1) & 64) > 0 && (byteBuf.getUnsignedByte(1) & 128) > 0) {
                                packet.pts = pts;
                                list.add(packet);
                                packet = new FPVPacket();
                            }

                        }
                    }
                }
            }
        }

        // All packets returned by one call get the same receive time.
        Iterator<FPVPacket> iterator = list.iterator();
        while (iterator.hasNext()) {
            iterator.next().recvOutDate = System.currentTimeMillis();
        }
        return list;
    }

    public boolean isDiscardLostFrame() {
        return isDiscardLostFrame;
    }

    public void setDiscardLostFrame(boolean discardLostFrame) {
        isDiscardLostFrame = discardLostFrame;
    }
}
