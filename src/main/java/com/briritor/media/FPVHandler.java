/*
 * Cuts raw video bytes, given either as whole packets or as a byte stream in arbitrary chunks,
 * into NAL units that each begin with the 00 00 00 01 start code, tags them as H.264 or HEVC, and
 * returns them as FPVRawData lists. FPVHandler chooses one FPVHandlerImpl strategy at construction
 * and forwards calls to it. Strategies split and tag units in their own ways, then pass them to
 * the shared mergeIDRFrames, which holds parameter-set units until the next IDR unit and joins
 * them with it into a single IDR frame. Strategies keep state between calls (unfinished units,
 * detected codec, held parameter sets), so calls on one instance must follow stream order, and
 * reset() discards that state. The base class also holds an RTP FU-A packetizer with its own
 * header and sequence counter.
 */
package com.briritor.media;

import androidx.annotation.IntDef;
import app.core.DynamicByteBuffer;
import app.util2.AppLog;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public final class FPVHandler {
    private static final String TAG = "FPVHandler";
    /**
     * Null when the constructor got a value outside the ImplType set; every execute then returns a
     * new empty list and reset does nothing.
     */
    private final FPVHandlerImpl impl;

    /**
     * Each constant maps to one strategy; IMPL_TYPE_X8H and IMPL_TYPE_X8SE2022 get subclasses that
     * add nothing to FPVHandlerX8MImpl, so they split packets the same way. reset() is not called
     * here, so the base RTP header stays all zero and the sequence counter stays at 0 until the
     * caller resets.
     */
    public FPVHandler(@ImplType int type) {
        switch (type) {
            case IMPL_TYPE_DEFAULT:
                this.impl = new FPVHandlerDefaultImpl();
                break;
            case IMPL_TYPE_X8M:
                this.impl = new FPVHandlerX8MImpl();
                break;
            case IMPL_TYPE_X8H:
                this.impl = new FPVHandlerX8HImpl();
                break;
            case IMPL_TYPE_X8SE2022:
                this.impl = new FPVHandlerX8SE2022Impl();
                break;
            case IMPL_TYPE_X8P:
                this.impl = new FPVHandlerX8PImpl();
                break;
            default:
                this.impl = null;
                break;
        }
    }

    /**
     * Packet path: only the default and X8M-family strategies produce frames from it;
     * FPVHandlerX8PImpl always answers with an empty list.
     */
    public ArrayList<FPVRawData> execute(FPVPacket packet) {
        if (null != impl) {
            return impl.execute(packet);
        } else {
            return new ArrayList<>();
        }
    }

    public void reset() {
        if(impl != null) {
            impl.reset();
        }
    }

    /**
     * Null or zero-length input returns an empty list before the strategy is reached, so
     * strategies never get len 0 from here.
     */
    public ArrayList<FPVRawData> execute(byte[] bytes) {
        if (bytes != null && bytes.length != 0) {
            return execute(bytes, bytes.length);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Stream path: len is the number of bytes to take from index 0. The default and X8P strategies
     * cache them and may return nothing until a later call completes a unit, while the X8M family
     * always returns an empty list.
     */
    public ArrayList<FPVRawData> execute(byte[] bytes, int len) {
        if (null != impl) {
            return impl.execute(bytes, len);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Constructor selectors; ImplType below lets lint restrict callers to these values, and SOURCE
     * retention keeps the annotation out of the class files.
     */
    public static final int IMPL_TYPE_DEFAULT = 0;
    public static final int IMPL_TYPE_X8M = 1;
    public static final int IMPL_TYPE_X8H = 2;
    public static final int IMPL_TYPE_X8SE2022 = 3;
    public static final int IMPL_TYPE_X8P = 4;
    @IntDef(value = {
            IMPL_TYPE_DEFAULT,
            IMPL_TYPE_X8M,
            IMPL_TYPE_X8H,
            IMPL_TYPE_X8SE2022,
            IMPL_TYPE_X8P,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImplType {
    }

    /**
     * Codec tags stored in FPVRawData.decode; mergeIDRFrames drops units tagged UNKNOWN.
     */
    public static final int DECODE_TYPE_UNKNOWN = 0;
    public static final int DECODE_TYPE_H264 = 1;
    public static final int DECODE_TYPE_HEVC = 2;
    @IntDef({DECODE_TYPE_UNKNOWN, DECODE_TYPE_H264, DECODE_TYPE_HEVC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DecodeType {
    }

    /**
     * FPV原始帧数据
     */
    public static final class FPVRawData {
        /**
         * One unit with its start code, or a merged IDR frame; machiningSPSFrame may swap in a
         * whole new array.
         */
        private byte[] data;
        /**
         * Defaults to the nanoTime at creation; the packet paths overwrite it with the packet's
         * pts, while the stream paths keep the creation value.
         */
        private long pts = System.nanoTime();// 视频流pts
        /**
         * Copied from the packet; a merged IDR frame counts as lost if any of its parts was.
         */
        private boolean isLost = false;
        /**
         * Milliseconds. The packet paths copy it from the packet; on the stream paths it stays the
         * creation time of the holder, which is made at construction, at reset, or just after the
         * previous unit was taken.
         */
        private long recvInDate;
        /**
         * Milliseconds at which the unit was cut out or, for a merged frame, at which the merge
         * ran.
         */
        private long recvOutDate;
        /**
         * Set by each strategy and read by mergeIDRFrames to route the unit to the H.264 or HEVC
         * merge.
         */
        private int decode = DECODE_TYPE_UNKNOWN;
        /**
         * True only on frames built by mergeIDRFrameImpl.
         */
        private boolean isIDRFrame = false;

        public byte[] getData() {
            return data;
        }

        public int getDecode() {
            return decode;
        }

        public long getPts() {
            return pts;
        }

        /**
         * 获取从接收到输出的耗时
         */
        public long getRecvDuration() {
            // Both dates are wall-clock milliseconds, so the result is in milliseconds; it is 0
            // while neither date has changed since construction.
            return this.recvOutDate - this.recvInDate;
        }

        public long getRecvInDate() {
            return recvInDate;
        }

        public long getRecvOutDate() {
            return recvOutDate;
        }

        public long getSize() {
            // Null data counts as size 0, which the merge and probe code treat as too short to
            // hold a NAL header.
            return null != this.data ? this.data.length : 0;
        }

        public boolean isIDRFrame() {
            return isIDRFrame;
        }

        public boolean isLost() {
            return isLost;
        }

        /**
         * Private, so only code inside FPVHandler creates instances; both dates start at the same
         * moment.
         */
        private FPVRawData() {
            final long now = System.currentTimeMillis();
            this.recvInDate = this.recvOutDate = now;
        }
    }

    /**
     * Shared base: the merge code keeps per-codec lists of held parameter-set units across calls,
     * and the RTP header fields are set only by reset().
     */
    private static abstract class FPVHandlerImpl {
        /**
         * Payload limit per RTP packet: frames up to this many bytes go out whole, larger ones as
         * FU-A fragments.
         */
        private static final int RTP_ONE_PACK_MAX = 1400;
        /**
         * H.264 SPS and PPS units waiting for the next IDR unit. Emptied after a merge, after a
         * flush by another unit type, or when an HEVC or UNKNOWN unit arrives.
         */
        private final ArrayList<FPVRawData> h264IDRFrames = new ArrayList<>();
        /**
         * HEVC counterpart, holding VPS, SPS, PPS and SEI suffix units until an IDR unit.
         */
        private final ArrayList<FPVRawData> hevcIDRFrames = new ArrayList<>();
        private final RTPHeader rtpHeader = new RTPHeader();
        /**
         * Next RTP sequence number; reset() sets it to 1000, and only its low 16 bits reach the
         * header, so 65536 is written as 0.
         */
        private int sequences = 0;
        /**
         * Written only by reset(); the splitter stamps the header from the clock instead.
         */
        private int timestamp = 0;

        /**
         * Applies to an H.264 SPS unit (NAL type 7 in byte 4) of at least 12 bytes. Bytes 9 to 11
         * are compared with four constant patterns; on a match the data array is replaced by a
         * constant byte sequence while pts, dates and flags stay as they were, and with no match
         * the unit is left alone. The same object is returned in every case, so a caller may
         * ignore the result, as mergeH264IDRFrame does.
         */
        private FPVRawData machiningSPSFrame(FPVRawData fpvRawData) {
            final byte[] data = fpvRawData.data;
            // 修复SPS帧问题
            if (12 <= data.length && 7 == (data[4] & 0x1F)) {
                // Each branch pairs one value of byte 9 with values for bytes 10 and 11, compared
                // as signed Java bytes, so -64 matches the unsigned value 0xC0.
                final byte direction = data[9];
                if (3 == direction && -64 == data[10] && 17 == data[11]) {
                    fpvRawData.data = new byte[]{
                            0x00, 0x00, 0x00, 0x01, 0x67, 0x4D, 0x00, 0x28,
                            (byte) 0xF4, 0x03, (byte) 0xC0, 0x11, 0x3F, 0x2E, 0x02, 0x20,
                            0x00, 0x00, 0x03, 0x00, 0x20, 0x00, 0x00, 0x07,
                            (byte) 0x81, (byte) 0xE3, 0x06, 0x54
                    };
                    return fpvRawData;
                } else if (2 == direction && -128 == data[10] && 45 == data[11]) {
                    fpvRawData.data = new byte[]{
                            0x00, 0x00, 0x00, 0x01, 0x67, 0x4D, 0x00, 0x28,
                            (byte) 0xF4, 0x02, (byte) 0x80, 0x2D, (byte) 0xD8, 0x08, (byte) 0x80, 0x00,
                            0x00, 0x03, 0x00, (byte) 0x80, 0x00, 0x00, 0x1E, 0x07,
                            (byte) 0x8C, 0x19, 0x50
                    };
                    return fpvRawData;
                } else if (5 == direction && -95 == data[10] && -20 == data[11]) {
                    fpvRawData.data = new byte[]{
                            0x00, 0x00, 0x00, 0x01, 0x67, 0x4D, 0x00, 0x28,
                            (byte) 0xF4, 0x05, (byte) 0xA1, (byte) 0xED, (byte) 0x80, (byte) 0x88, 0, 0,
                            0x03, 0x00, 0x08, 0x00, 0x00, 0x03, 0x01, (byte) 0xE0,
                            0x78, (byte) 0xC1, (byte) 0x95
                    };
                    return fpvRawData;
                } else if (53 == direction && 64 == data[10] && -128 == data[11]) {
                    fpvRawData.data = new byte[]{
                            0x00, 0x00, 0x00, 0x01, 0x67, 0x4D, 0x00, 0x1F,
                            (byte) 0x96, 0x35, 0x40, (byte) 0x80, 0x09, 0x34, (byte) 0xDC, 0x14,
                            0x04, 0x14, 0x16, 0x11, 0x08, (byte) 0xD0,
                    };
                    return fpvRawData;
                }
            }
            return fpvRawData;
        }

        /**
         * Takes one H.264 unit in stream order and returns what can be emitted now. The NAL type
         * is the low five bits of byte 4, right after the start code. SPS and PPS are held and
         * return nothing; an IDR is appended to the held units and all leave as one merged frame.
         * Any other type, and any unit under 5 bytes, first releases the held units one by one and
         * then itself. Example: SPS, PPS, IDR return nothing, nothing, then one frame of all
         * three; SPS then a type-1 slice return nothing, then [SPS, slice].
         */
        private ArrayList<FPVRawData> mergeH264IDRFrame(FPVRawData framePacket) {
            final ArrayList<FPVRawData> fpvRawList = new ArrayList<>();
            if (5 <= framePacket.getSize()) {
                final int nal_type = framePacket.getData()[4] & 0x1F;
                switch (nal_type) {
                    case 7:
                        // SPS
                        machiningSPSFrame(framePacket);
                        this.h264IDRFrames.add(framePacket);
                        return fpvRawList;
                    case 8:
                        // PPS
                        this.h264IDRFrames.add(framePacket);
                        return fpvRawList;
                    case 6:
                        // SEI
                        return fpvRawList;
                    case 5:
                        // IDR
                        this.h264IDRFrames.add(framePacket);
                        // The list passed in ends with this IDR unit, so the merged frame takes
                        // this unit's pts.
                        fpvRawList.add(mergeIDRFrameImpl(this.h264IDRFrames));
                        this.h264IDRFrames.clear();
                        return fpvRawList;
                    default:
                        break;
                }
            }
            // A unit that is neither a parameter set nor an IDR releases the held units as
            // separate frames ahead of itself, keeping stream order.
            if (!this.h264IDRFrames.isEmpty()) {
                fpvRawList.addAll(this.h264IDRFrames);
                this.h264IDRFrames.clear();
            }
            fpvRawList.add(framePacket);
            return fpvRawList;
        }

        /**
         * Same flow as mergeH264IDRFrame for HEVC, where the NAL type is bits 1 to 6 of byte 4.
         * Example: byte 4 = 0x26 gives (0x26 & 0x7E) >> 1 = 19, an IDR_W_RADL unit that closes the
         * merge; 0x40 gives 32, a VPS that is held. Unlike the H.264 path, the SEI suffix (40) is
         * held and merged while the SEI prefix (39) is dropped.
         */
        private ArrayList<FPVRawData> mergeHEVCIDRFrame(FPVRawData framePacket) {
            final ArrayList<FPVRawData> fpvRawList = new ArrayList<>();
            if (5 <= framePacket.getSize()) {
                final int nal_type = (framePacket.getData()[4] & 0x7E) >> 1;
                switch (nal_type) {
                    case 19:
                        // IDR_W_RADL
                    case 20:
                        // IDR_N_LP
                        this.hevcIDRFrames.add(framePacket);
                        fpvRawList.add(mergeIDRFrameImpl(this.hevcIDRFrames));
                        this.hevcIDRFrames.clear();
                        return fpvRawList;
                    case 32:
                        // VPS
                    case 33:
                        // SPS
                    case 34:
                        // PPS
                        this.hevcIDRFrames.add(framePacket);
                        return fpvRawList;
                    case 39:
                        // SEI_PREFIX
                        return fpvRawList;
                    case 40:
                        // SEI_SUFFIX
                        this.hevcIDRFrames.add(framePacket);
                        return fpvRawList;
                    default:
                        break;
                }
            }
            if (!this.hevcIDRFrames.isEmpty()) {
                fpvRawList.addAll(this.hevcIDRFrames);
                this.hevcIDRFrames.clear();
            }
            fpvRawList.add(framePacket);
            return fpvRawList;
        }

        /**
         * Joins the listed units' bytes in order into a buffer sized to their total length.
         * Metadata comes from the ends of the list: pts from the last unit (the IDR), recvInDate
         * and decode from the first, so a frame held since an early SPS reports the whole wait in
         * getRecvDuration. Both callers add a unit just before calling, so the list is never empty
         * here.
         */
        private FPVRawData mergeIDRFrameImpl(ArrayList<FPVRawData> fpvRawList) {
            int capacity = 0;
            for (FPVRawData temp : fpvRawList) {
                capacity += temp.getSize();
            }
            final ByteBuf byteBuf = Unpooled.buffer(capacity);
            boolean isLost = false;
            for (FPVRawData temp : fpvRawList) {
                final byte[] data = temp.getData();
                byteBuf.writeBytes(data);
                if (temp.isLost) {
                    isLost = true;
                }
            }
            final FPVRawData item = new FPVRawData();
            // Takes the heap buffer's backing array as the payload instead of copying the written
            // bytes out.
            item.data = byteBuf.array();
            item.isLost = isLost;
            item.pts = fpvRawList.get(fpvRawList.size() - 1).pts;
            item.recvInDate = fpvRawList.get(0).recvInDate;
            item.recvOutDate = System.currentTimeMillis();
            item.decode = fpvRawList.get(0).decode;
            item.isIDRFrame = true;
            return item;
        }

        /**
         * Routes each unit by its decode tag, keeping order. An UNKNOWN unit empties both held
         * lists and is dropped; a unit of one codec empties the other codec's held list before
         * merging, so parameter sets of the two codecs never mix. Because the held lists live on
         * the instance, SPS and PPS from one call still merge with an IDR from the next, so the
         * output may hold fewer or more entries than the input.
         */
        protected ArrayList<FPVRawData> mergeIDRFrames(ArrayList<FPVRawData> fpvRawList) {
            final ArrayList<FPVRawData> fpvRawData = new ArrayList<>();
            for (FPVRawData temp : fpvRawList) {
                switch (temp.decode) {
                    case DECODE_TYPE_UNKNOWN:
                        this.h264IDRFrames.clear();
                        this.hevcIDRFrames.clear();
                        break;
                    case DECODE_TYPE_H264:
                        this.hevcIDRFrames.clear();
                        fpvRawData.addAll(mergeH264IDRFrame(temp));
                        break;
                    case DECODE_TYPE_HEVC:
                        this.h264IDRFrames.clear();
                        fpvRawData.addAll(mergeHEVCIDRFrame(temp));
                        break;
                    default:
                        break;
                }
            }
            return fpvRawData;
        }

        public abstract ArrayList<FPVRawData> execute(FPVPacket packet);

        /**
         * Restores merge state and writes the RTP header fields that stay the same for each
         * packet. The SSRC draw: Math.random() * 10000000 truncates to 0..9999999, so the SSRC
         * falls in 53089968..63089967. The sequence restarts at 1000, not 0.
         */
        public void reset() {
            this.h264IDRFrames.clear();
            this.hevcIDRFrames.clear();
            this.sequences = 1000;
            this.timestamp = 0;
            this.rtpHeader.setVersion(2);
            this.rtpHeader.setPadding(false);
            this.rtpHeader.setExtension(false);
            this.rtpHeader.setCSRCCount(0);
            this.rtpHeader.setMarker(false);
            this.rtpHeader.setPayload(96);// 96-127动态载荷
            this.rtpHeader.setSSRC((int) (Math.random() * 10000000) + 53089968);
        }

        public abstract ArrayList<FPVRawData> execute(byte[] bytes, int len);

        /**
         * Netty wraps the array without copying and with reader index 0, so the absolute offsets
         * used by the splitter line up with the array.
         */
        public ArrayList<byte[]> splitFrameWithAddRTPHeader(byte[] bytes) {
            return splitFrameWithAddRTPHeader(Unpooled.wrappedBuffer(bytes));
        }

        /**
         * 对原始数据地址进行FU-A分包，同时添加RTP报文头并写入默认值
         *
         * @param src 原始数据包
         * @return 写入RTP打包头fu-a分包后的数据集合
         */
        private ArrayList<byte[]> splitFrameWithAddRTPHeader(ByteBuf src) {
            final ArrayList<byte[]> frames = new ArrayList<>();
            // Every packet built in one call shares this timestamp: the clock in milliseconds,
            // truncated to int. Each returned array is one full RTP packet, 12 header bytes then
            // payload.
            this.rtpHeader.setTimestamp((int) System.currentTimeMillis());
            // Small frames go out as one packet with the marker set; src is copied whole,
            // including any leading start code.
            if (src.readableBytes() <= RTP_ONE_PACK_MAX) {
                this.rtpHeader.setMarker(true);
                this.rtpHeader.setSequences(this.sequences++);
                final ByteBuf byteBuf = Unpooled.buffer();
                byteBuf.writeBytes(this.rtpHeader.getData());
                byteBuf.writeBytes(src);
                final byte[] bytes = new byte[byteBuf.readableBytes()];
                byteBuf.getBytes(byteBuf.readerIndex(), bytes);
                frames.add(bytes);
            } else {
                // 1400 minus the two FU-A bytes. Example: a 3000-byte frame drops its 4-byte start
                // code and 1-byte NAL header, then becomes 1398 bytes with the start bit, then 1398
                // middle bytes, then the last 199 bytes with the end bit and the marker set.
                final int pack_size = 1400 - 2;
                // Takes src as starting with a 4-byte start code; byte 4 is the NAL header, whose
                // type goes into each FU header, and payload copying starts after it at index 5.
                final int nal_type = src.getByte(4) & 0x1F;
                int src_index = 5;
                while (src_index < src.readableBytes()) {
                    {
                        this.rtpHeader.setMarker(false);
                        this.rtpHeader.setSequences(this.sequences++);
                        // Edge case: a 1401-byte frame gets a first fragment of min(1398, 1401 - 5
                        // - 1) = 1395 bytes, leaving exactly 1 byte at index 1400 for the end
                        // fragment.
                        final ByteBuf byteBuf = src.slice(src_index, Math.min(pack_size, src.readableBytes() - src_index - (src_index == 5 ? 1 : 0)));
                        final ByteBuf temp = Unpooled.buffer();
                        // The first fragment leaves at least one byte for the last, so the start
                        // and end bits never combine.
                        if (src_index == 5) {
                            temp.writeBytes(this.rtpHeader.getData());
                            // 0x7C carries FU-A type 28 in its low five bits; the FU header adds
                            // 0x80, the start bit, to the NAL type.
                            temp.writeByte(0x7C);// Type: FU-A.
                            temp.writeByte(0x80 | nal_type);
                            temp.writeBytes(byteBuf);
                        } else if (src.readableBytes() - src_index > pack_size) {
                            temp.writeBytes(this.rtpHeader.getData());
                            temp.writeByte(0x7C);// Type: FU-A.
                            temp.writeByte(0x00 | nal_type);
                            temp.writeBytes(byteBuf);
                        } else {
                            // Only the last fragment sets the end bit 0x40 and the RTP marker; the
                            // marker stays set in the shared header until the next packet sets it
                            // again.
                            this.rtpHeader.setMarker(true);
                            temp.writeBytes(this.rtpHeader.getData());
                            temp.writeByte(0x7C);// Type: FU-A.
                            temp.writeByte(0x40 | nal_type);
                            temp.writeBytes(byteBuf);
                        }
                        final byte[] bytes = new byte[temp.readableBytes()];
                        temp.getBytes(temp.readerIndex(), bytes);
                        frames.add(bytes);
                        // A Netty slice's capacity equals its length, so the index advances by
                        // exactly the bytes copied.
                        src_index += byteBuf.capacity();
                    }
                }
            }
            return frames;
        }

        /**
         * RTP报文头封装类
         */
        private static final class RTPHeader {
            /**
             * Holds the 12-byte RTP header: byte 0 has version (top two bits), padding 0x20,
             * extension 0x10 and CSRC count (low four bits); byte 1 has marker 0x80 and payload
             * type (low seven bits); bytes 2-3 sequence, 4-7 timestamp, 8-11 SSRC, in Netty's
             * big-endian order. Each accessor first checks readableBytes, so a shorter array from
             * the byte[] constructor makes getters return 0 or false and setters do nothing.
             */
            private final ByteBuf byteBuf;

            public int getCSRCCount() {
                if (this.byteBuf.readableBytes() >= 1) {
                    return this.byteBuf.getUnsignedByte(0) & 0x0F;
                } else {
                    return 0;
                }
            }

            /**
             * Returns a new copy, so later setter calls do not change packets already built from
             * it.
             */
            public byte[] getData() {
                final byte[] bytes = new byte[this.byteBuf.readableBytes()];
                this.byteBuf.getBytes(this.byteBuf.readerIndex(), bytes);
                return bytes;
            }

            public int getPayload() {
                if (this.byteBuf.readableBytes() >= 2) {
                    return this.byteBuf.getUnsignedByte(1) & 0x7F;
                } else {
                    return 0;
                }
            }

            public int getSSRC() {
                if (this.byteBuf.readableBytes() >= 12) {
                    return this.byteBuf.getInt(8);
                } else {
                    return 0;
                }
            }

            public int getSequences() {
                if (this.byteBuf.readableBytes() >= 4) {
                    return this.byteBuf.getUnsignedShort(2);
                } else {
                    return 0;
                }
            }

            public int getTimestamp() {
                if (this.byteBuf.readableBytes() >= 8) {
                    return this.byteBuf.getInt(4);
                } else {
                    return 0;
                }
            }

            public int getVersion() {
                if (this.byteBuf.readableBytes() >= 1) {
                    // No mask needed, since an unsigned byte has no bits above 7; byte 0 = 0x80
                    // gives version 2.
                    return this.byteBuf.getUnsignedByte(0) >> 6;
                } else {
                    return 0;
                }
            }

            public boolean isExtension() {
                if (this.byteBuf.readableBytes() >= 1) {
                    return (this.byteBuf.getUnsignedByte(0) & 0x10) != 0;
                } else {
                    return false;
                }
            }

            public boolean isMarker() {
                if (this.byteBuf.readableBytes() >= 2) {
                    return (this.byteBuf.getUnsignedByte(1) & 0x80) != 0;
                } else {
                    return false;
                }
            }

            public boolean isPadding() {
                if (this.byteBuf.readableBytes() >= 1) {
                    return (this.byteBuf.getUnsignedByte(0) & 0x20) != 0;
                } else {
                    return false;
                }
            }

            public void setCSRCCount(int csic) {
                if (this.byteBuf.readableBytes() >= 1) {
                    int b0 = this.byteBuf.getUnsignedByte(0);
                    b0 &= 0xF0;
                    b0 |= (csic & 0x0F);
                    this.byteBuf.setByte(0, b0);
                }
            }

            public void setExtension(boolean extension) {
                if (this.byteBuf.readableBytes() >= 1) {
                    int b0 = this.byteBuf.getUnsignedByte(0);
                    b0 &= 0xEF;
                    b0 |= (extension ? (byte) 0x10 : (byte) 0x00);
                    this.byteBuf.setByte(0, b0);
                }
            }

            public void setMarker(boolean marker) {
                if (this.byteBuf.readableBytes() >= 2) {
                    int b1 = this.byteBuf.getUnsignedByte(1);
                    b1 &= 0x7F;
                    // (byte) 0x80 widens to the int -128, but setByte keeps only the low eight
                    // bits, so the stored byte is b1 with bit 7 set.
                    b1 |= (marker ? (byte) 0x80 : (byte) 0x00);
                    this.byteBuf.setByte(1, b1);
                }
            }

            public void setPadding(boolean padding) {
                if (this.byteBuf.readableBytes() >= 1) {
                    int b0 = this.byteBuf.getUnsignedByte(0);
                    b0 &= 0xDF;
                    b0 |= (padding ? (byte) 0x20 : (byte) 0x00);
                    this.byteBuf.setByte(0, b0);
                }
            }

            public void setPayload(int pt) {
                if (this.byteBuf.readableBytes() >= 2) {
                    int b1 = this.byteBuf.getUnsignedByte(1);
                    // Keeps only the marker bit; pt is then cut to seven bits, so 200 would store
                    // 72.
                    b1 &= 0x80;
                    b1 |= (pt & 0x7F);
                    this.byteBuf.setByte(1, b1);
                }
            }

            public void setSSRC(int ssrc) {
                if (this.byteBuf.readableBytes() >= 12) {
                    this.byteBuf.setInt(8, ssrc);
                }
            }

            public void setSequences(int seq) {
                if (this.byteBuf.readableBytes() >= 4) {
                    // Netty writes the low 16 bits of seq, so the int counter in FPVHandlerImpl
                    // wraps in the header at 65536.
                    this.byteBuf.setShort(2, seq);
                }
            }

            public void setTimestamp(int timestamp) {
                if (this.byteBuf.readableBytes() >= 8) {
                    this.byteBuf.setInt(4, timestamp);
                }
            }

            public void setVersion(int version) {
                if (this.byteBuf.readableBytes() >= 1) {
                    int b0 = this.byteBuf.getUnsignedByte(0);
                    b0 &= 0x3F;
                    // Only the two low bits of version are kept: 2 puts 0x80 in byte 0, and 6
                    // would too.
                    b0 |= (version & 0x03) << 6;
                    this.byteBuf.setByte(0, b0);
                }
            }

            /**
             * Zero-filled, so until setters run the header reads version 0, payload 0 and sequence
             * 0.
             */
            public RTPHeader() {
                byte[] data = new byte[12];
                this.byteBuf = Unpooled.wrappedBuffer(data);
            }

            /**
             * Wraps the caller's array, so setters write straight into it.
             */
            public RTPHeader(byte[] data) {
                this.byteBuf = Unpooled.wrappedBuffer(data);
            }
        }
    }

    /**
     * Content-sniffing strategy: splits input at each start code and works out the codec from the
     * run of NAL types, emitting nothing until one codec's parameter sets and an IDR have all been
     * seen.
     */
    private static class FPVHandlerDefaultImpl extends FPVHandlerImpl {
        /**
         * 0x00100000 is 1048576.
         */
        private static final int CACHE_LIMTE = 0x00100000;
        private final DynamicByteBuffer cacheBytes = new DynamicByteBuffer(CACHE_LIMTE);
        /**
         * Both contexts get every unit, since probeDecodeType calls both probes each time.
         */
        private final H264ProbeContext h264ProbeContext = new H264ProbeContext();
        private final HEVCProbeContext hevcProbeContext = new HEVCProbeContext();
        /**
         * Absolute cache position where the next start-code scan begins, so bytes already scanned
         * are not scanned again on the next call.
         */
        private long cacheReadPos = 0;
        /**
         * Holder for the unit being gathered on the stream path; replaced after each unit is
         * taken, since the old one may sit in a probe run.
         */
        private FPVRawData fpvRawData = new FPVRawData();
        /**
         * Codec found so far; units are emitted only while it is not UNKNOWN.
         */
        private int probeDecodeType = DECODE_TYPE_UNKNOWN;

        private FPVHandlerDefaultImpl() {
        }

        /**
         * Counts SPS, PPS, IDR and SEI units in a run and keeps the run's units in frames. A unit
         * under 5 bytes or of any other NAL type ends the run, including the unit just added,
         * because clear() empties frames. Returns true once the current run has at least one IDR,
         * SPS and PPS, in any order. Example: SPS, PPS, IDR return false, false, true; a following
         * type-1 slice clears the run and returns false.
         */
        private boolean isH264Probe(FPVRawData fpvRawData) {
            boolean isH264 = false;
            if (5L > fpvRawData.getSize()) {
                this.h264ProbeContext.clear();
            } else {
                this.h264ProbeContext.frames.add(fpvRawData);
                final int b_nt = fpvRawData.getData()[4] & 0x1F;
                switch (b_nt) {
                    case 5:
                        // idr frame
                        // idr frame = 00 00 00 01 65 ...
                        // idr frame = 00 00 00 01 25 ...
                        ++this.h264ProbeContext.idr;
                        break;
                    case 6:
                        // sei frame
                        // sei frame = 00 00 00 01 06 ...
                        ++this.h264ProbeContext.sei;
                        break;
                    case 7:
                        // sps frame
                        // sps frame = 00 00 00 01 67 ...
                        ++this.h264ProbeContext.sps;
                        break;
                    case 8:
                        // pps frame
                        // pps frame = 00 00 00 01 68 ...
                        ++this.h264ProbeContext.pps;
                        break;
                    default:
                        this.h264ProbeContext.clear();
                        break;
                }
                isH264 = this.h264ProbeContext.idr > 0 && this.h264ProbeContext.sps > 0 && this.h264ProbeContext.pps > 0;
            }
            return isH264;
        }

        /**
         * Same scheme for HEVC: true once an unbroken run holds an IDR (W_RADL or N_LP), a VPS, an
         * SPS and a PPS; SEI prefix and suffix units extend the run without being required.
         */
        private boolean isHevcProbe(FPVRawData fpvRawData) {
            boolean isHevc = false;
            if (5L > fpvRawData.getSize()) {
                this.hevcProbeContext.clear();
            } else {
                this.hevcProbeContext.frames.add(fpvRawData);
                // Reads the same byte 4 as the H.264 probe with the HEVC layout, so each unit is
                // judged by both: 0x67 is an H.264 SPS (7) but HEVC type 51, which clears the HEVC
                // run.
                final int b_nt = (fpvRawData.getData()[4] & 0x7E) >> 1;
                switch (b_nt) {
                    case 19:
                        // IDR_W_RADL
                        // IDR frame
                        ++this.hevcProbeContext.idr_w_radl;
                        break;
                    case 20:
                        // IDR_N_LP
                        // IDR frame
                        ++this.hevcProbeContext.idr_n_lp;
                        break;
                    case 32:
                        // VPS
                        // vps frame = 00 00 00 01 40 ...
                        ++this.hevcProbeContext.vps;
                        break;
                    case 33:
                        // SPS
                        // sps frame = 00 00 00 01 42 ...
                        ++this.hevcProbeContext.sps;
                        break;
                    case 34:
                        // PPS
                        // pps frame = 00 00 00 01 44 ...
                        ++this.hevcProbeContext.pps;
                        break;
                    case 39:
                        // SEI_PREFIX
                        // sei prefix frame = 00 00 00 01 4e ...
                        ++this.hevcProbeContext.sei_prefix;
                        break;
                    case 40:
                        // SEI_SUFFIX
                        // sei suffix frame = 00 00 00 01 50 ...
                        ++this.hevcProbeContext.sei_suffix;
                        break;
                    default:
                        this.hevcProbeContext.clear();
                        break;
                }
                isHevc = (this.hevcProbeContext.idr_w_radl > 0 || this.hevcProbeContext.idr_n_lp > 0) &&
                        this.hevcProbeContext.vps > 0 &&
                        this.hevcProbeContext.sps > 0 &&
                        this.hevcProbeContext.pps > 0;
            }
            return isHevc;
        }

        /**
         * True when at least four bytes remain from pos and they are 00 00 00 01; the 3-byte form
         * 00 00 01 is not matched.
         */
        private boolean isStartPos(long pos, DynamicByteBuffer byteBuffer) {
            if (byteBuffer.remainingFrom(pos) < 4) {
                return false;
            } else // 00 00 00 01
                return 0 == byteBuffer.getByteAsShort(pos) &&
                        0 == byteBuffer.getByteAsShort(pos + 1) &&
                        0 == byteBuffer.getByteAsShort(pos + 2) &&
                        1 == byteBuffer.getByteAsShort(pos + 3);
        }

        /**
         * Keeps the last found codec unless a probe completes on this unit; HEVC wins when both
         * complete on the same unit because it is checked second. The result is not stored here;
         * callers update this.probeDecodeType.
         */
        private int probeDecodeType(FPVRawData fpvRawData) {
            int probeDecodeType = this.probeDecodeType;
            if (null != fpvRawData && 0 < fpvRawData.getSize()) {
                if (isH264Probe(fpvRawData)) {
                    probeDecodeType = DECODE_TYPE_H264;
                }
                if (isHevcProbe(fpvRawData)) {
                    probeDecodeType = DECODE_TYPE_HEVC;
                }
            }
            return probeDecodeType;
        }

        /**
         * Packet path: splits one packet's data at start codes, and each unit gets the packet's
         * pts, lost flag and receive time, then is probed. While no codec is known units are left
         * out of the output but stay in the probe run; when detection happens the whole run,
         * including the current unit, is emitted with the new tag. Example: SPS, PPS, IDR in one
         * packet give nothing, nothing, then [SPS, PPS, IDR] tagged H264, which mergeIDRFrames
         * joins into one IDR frame.
         */
        @Override
        public ArrayList<FPVRawData> execute(FPVPacket packet) {
            final ArrayList<FPVRawData> fpvRawList = new ArrayList<>();
            final byte[] data = packet.getData();
            // isRect packets are skipped entirely and leave the probe state untouched.
            if (packet.isRect() || null == data || 0 >= data.length) {
                return fpvRawList;
            }
            final DynamicByteBuffer byteBuffer = new DynamicByteBuffer(data);
            if (4 > byteBuffer.readableBytes()) {
                return fpvRawList;
            }
            final ArrayList<FPVRawData> frames = new ArrayList<>();
            // offset marks the start of the current unit. A cut happens at each start code, and
            // also once index reaches the last four bytes, so the tail unit is not lost.
            for (int index = 0, offset = index; index < byteBuffer.writerIndexValue(); ++index) {
                if (isStartPos(index, byteBuffer) || index >= (byteBuffer.writerIndexValue() - 4)) {
                    if (index >= (byteBuffer.writerIndexValue() - 4)) {
                        // Pushes index to the end so the slice takes the whole tail: with a writer
                        // index of 20, index 16 becomes 20 and the slice covers offset..19; offset
                        // then equals 20 and the loop ends.
                        index += 4;
                    }
                    final DynamicByteBuffer byteBuffer2 = byteBuffer.slice(offset, index - offset);
                    // The cut at index 0 gives an empty slice that only moves offset; bytes ahead
                    // of the first start code are dropped, with a log line when there are four or
                    // more of them.
                    if (byteBuffer2.isReadable(4)) {
                        if (isStartPos(byteBuffer2.readerIndexValue(), byteBuffer2)) {
                            final FPVRawData fpvRawData = new FPVRawData();
                            fpvRawData.data = byteBuffer2.toByteArray();
                            fpvRawData.pts = packet.getPts();
                            fpvRawData.isLost = packet.isLost();
                            fpvRawData.recvInDate = packet.getRecvInDate();
                            fpvRawData.recvOutDate = System.currentTimeMillis();
                            fpvRawData.decode = probeDecodeType(fpvRawData);
                            // Codec unchanged: a known codec passes the unit on, UNKNOWN drops it.
                            if (this.probeDecodeType == fpvRawData.decode) {
                                if (DECODE_TYPE_UNKNOWN == fpvRawData.decode) {
                                    this.probeDecodeType = DECODE_TYPE_UNKNOWN;
                                } else {
                                    this.probeDecodeType = fpvRawData.decode;
                                    frames.add(fpvRawData);
                                }
                            } else {
                                if (DECODE_TYPE_UNKNOWN == fpvRawData.decode) {
                                    this.probeDecodeType = DECODE_TYPE_UNKNOWN;
                                } else {
                                    // Codec just changed: the probe run already ends with this
                                    // unit, so emitting the run emits it too. Run entries are
                                    // retagged in place and stay in the context.
                                    this.probeDecodeType = fpvRawData.decode;
                                    final ArrayList<FPVRawData> probeList;
                                    switch (fpvRawData.decode) {
                                        case DECODE_TYPE_H264:
                                            probeList = this.h264ProbeContext.frames;
                                            break;
                                        case DECODE_TYPE_HEVC:
                                            probeList = this.hevcProbeContext.frames;
                                            break;
                                        default:
                                            probeList = new ArrayList<>();
                                            break;
                                    }
                                    for (FPVRawData temp : probeList) {
                                        temp.decode = fpvRawData.decode;
                                        frames.add(temp);
                                    }
                                }
                            }
                        } else {
                            AppLog.info(TAG, "start != 0x00000001");
                        }
                    }
                    offset = index;
                }
            }
            // Merging runs once per call over all units cut from the packet.
            return super.mergeIDRFrames(frames);
        }

        /**
         * Besides the base state, drops the cached stream bytes, the found codec, both probe runs
         * and the pending holder.
         */
        @Override
        public void reset() {
            super.reset();
            this.probeDecodeType = DECODE_TYPE_UNKNOWN;
            this.h264ProbeContext.clear();
            this.hevcProbeContext.clear();
            this.cacheReadPos = this.cacheBytes.clear().readerIndexValue();
            this.fpvRawData = new FPVRawData();
        }

        /**
         * Stream path: bytes may come in any chunking. They are added to a cache, and a unit is
         * cut only when the next start code is seen, so the last unit of a burst stays cached
         * until more data comes. The reader index marks the start of the unfinished unit, and
         * cacheReadPos marks where scanning resumes. pts and recvInDate come from the holder's
         * creation, not from the input.
         */
        @Override
        public ArrayList<FPVRawData> execute(byte[] src, int len) {
            final ArrayList<FPVRawData> fpvRawList = new ArrayList<>();
            if (null == src || 0 >= len) {
                return fpvRawList;
            }
            // When the cache reports less room than len, everything cached is dropped, including
            // any unfinished unit, and scanning restarts at the cleared reader index.
            if (this.cacheBytes.maxWritableBytes() < len) {
                this.cacheReadPos = this.cacheBytes.clear().readerIndexValue();
                AppLog.info(TAG, "clear cacheBytes");
            }
            this.cacheBytes.writeBytes(src, 0, len);
            final ArrayList<FPVRawData> frames = new ArrayList<>();
            long start = this.cacheBytes.readerIndexValue();
            long index = this.cacheReadPos;
            // Stops four bytes short of the writer index, so a start code in the last four cached
            // bytes is found only on a later call, when cacheReadPos points back at it.
            for (; index < (this.cacheBytes.writerIndexValue() - 4); ++index) {
                if (isStartPos(index, this.cacheBytes)) {
                    final long offset = index;
                    // The slice runs from the previous start code up to this one: start 100 and
                    // index 1500 give a 1400-byte unit that begins with its own start code.
                    final DynamicByteBuffer byteBuffer2 = this.cacheBytes.slice(start, (int) (offset - start));
                    // The label lets an UNKNOWN result skip the codec update below while start
                    // still moves.
                    frame:
                    if (byteBuffer2.isReadable(4)) {
                        if (isStartPos(byteBuffer2.readerIndexValue(), byteBuffer2)) {
                            this.fpvRawData.data = byteBuffer2.toByteArray();
                            this.fpvRawData.recvOutDate = System.currentTimeMillis();
                            this.fpvRawData.decode = probeDecodeType(fpvRawData);
                            if (this.probeDecodeType == this.fpvRawData.decode) {
                                if (DECODE_TYPE_UNKNOWN == fpvRawData.decode) {
                                    this.probeDecodeType = DECODE_TYPE_UNKNOWN;
                                    // A new holder is needed because the old one now sits in a
                                    // probe run; reusing it would overwrite data the run still
                                    // points to.
                                    this.fpvRawData = new FPVRawData();
                                    break frame;
                                } else {
                                    frames.add(this.fpvRawData);
                                }
                            } else {
                                if (DECODE_TYPE_UNKNOWN == this.fpvRawData.decode) {
                                    this.probeDecodeType = DECODE_TYPE_UNKNOWN;
                                    this.fpvRawData = new FPVRawData();
                                    break frame;
                                } else {
                                    final ArrayList<FPVRawData> probeList;
                                    switch (this.fpvRawData.decode) {
                                        case DECODE_TYPE_H264:
                                            probeList = this.h264ProbeContext.frames;
                                            break;
                                        case DECODE_TYPE_HEVC:
                                            probeList = this.hevcProbeContext.frames;
                                            break;
                                        default:
                                            probeList = new ArrayList<>();
                                            break;
                                    }
                                    for (FPVRawData temp : probeList) {
                                        temp.decode = this.fpvRawData.decode;
                                        frames.add(temp);
                                    }
                                }
                            }
                            // Runs after both emitting branches, so the codec field and a new
                            // holder are set once per emitted unit.
                            this.probeDecodeType = this.fpvRawData.decode;
                            this.fpvRawData = new FPVRawData();
                        } else {
                            AppLog.info(TAG, "start != 0x00000001");
                        }
                    }
                    // start moves even for a dropped unit, so its bytes are released from the
                    // cache at the end of the call.
                    start = index;
                }
            }
            // Bytes before start are released; the unfinished unit from start on stays for the
            // next call.
            this.cacheBytes.setReaderIndex(start);
            // Resuming at index rather than start avoids scanning the unfinished unit's bytes
            // again.
            this.cacheReadPos = index;
            return super.mergeIDRFrames(frames);
        }

        /**
         * One H.264 probe run: counts of each recognized unit type plus the units in order,
         * emitted as a batch when the run first completes detection.
         */
        private static final class H264ProbeContext {
            private int sei = 0;
            private int sps = 0;
            private int pps = 0;
            private int idr = 0;
            private final ArrayList<FPVRawData> frames;

            public H264ProbeContext() {
                this.frames = new ArrayList<>();
            }

            public void clear() {
                this.sei = 0;
                this.sps = 0;
                this.pps = 0;
                this.idr = 0;
                this.frames.clear();
            }
        }

        /**
         * HEVC probe run, kept the same way as H264ProbeContext.
         */
        private static final class HEVCProbeContext {
            private int vps = 0;
            private int sps = 0;
            private int pps = 0;
            private int sei_prefix = 0;
            private int sei_suffix = 0;
            private int idr_n_lp = 0;
            private int idr_w_radl = 0;
            private final ArrayList<FPVRawData> frames;

            public HEVCProbeContext() {
                this.frames = new ArrayList<>();
            }

            public void clear() {
                this.vps = 0;
                this.sps = 0;
                this.pps = 0;
                this.sei_prefix = 0;
                this.sei_suffix = 0;
                this.idr_n_lp = 0;
                this.idr_w_radl = 0;
                this.frames.clear();
            }
        }
    }

    /**
     * Constant-layout strategy: instead of searching for start codes, it checks marker bytes at
     * constant offsets and cuts each packet at the lengths in the *_LEN constants. Only the packet
     * path produces frames.
     */
    private static class FPVHandlerX8MImpl extends FPVHandlerImpl {
        /**
         * Each *_FLAG is the expected byte 4 of a unit, right after its start code; each *_LEN is
         * that unit's length including the start code, so a unit's flag sits at 4 plus the lengths
         * before it.
         */
        private static final int H264_SPS_FLAG = 103;
        private static final int H264_SPS_LEN = 19;
        private static final int H264_PPS_FLAG = 104;
        private static final int H264_PPS_LEN = 8;
        private static final int H264_SEI_FLAG = 6;
        private static final int H264_SEI_LEN = 9;
        private static final int H264_NO_IDR_FLAG = 97;
        private static final int H264_IDR_FLAG = 101;
        private static final int HEVC_VPS_FLAG = 64;
        private static final int HEVC_VPS_LEN = 27;
        private static final int HEVC_SPS_FLAG = 66;
        private static final int HEVC_SPS_LEN = 38;
        private static final int HEVC_PPS_FLAG = 68;
        private static final int HEVC_PPS_LEN = 12;
        private static final int HEVC_SEI_PREFIX_FLAG = 78;
        private static final int HEVC_SEI_PREFIX_LEN = 13;
        private static final int HEVC_NO_IDR_FLAG = 2;
        private static final int HEVC_IDR_FLAG = 38;
        /**
         * Once set by a matching packet, kept for later packets that match neither layout, until
         * reset().
         */
        private int probeDecodeType = DECODE_TYPE_UNKNOWN;

        private FPVHandlerX8MImpl() {
        }

        /**
         * Expects SPS, PPS, SEI and IDR back to back: flag offsets 4, 4 + 19 = 23, 23 + 8 = 31 and
         * 31 + 9 = 40. Each length test comes before its index and && stops at the first failure,
         * so no index runs past the array.
         */
        private boolean isH264Probe(byte[] src) {
            return src.length >= 5 && H264_SPS_FLAG == src[4]
                    && src.length >= 24 && H264_PPS_FLAG == src[23]
                    && src.length >= 32 && H264_SEI_FLAG == src[31]
                    && src.length >= 41 && H264_IDR_FLAG == src[40];
        }

        /**
         * Expects VPS, SPS, PPS, SEI prefix and IDR: offsets 4, 4 + 27 = 31, 31 + 38 = 69, 69 + 12
         * = 81 and 81 + 13 = 94.
         */
        private boolean isHevcProbe(byte[] src) {
            return src.length >= 5 && HEVC_VPS_FLAG == src[4]
                    && src.length >= 32 && HEVC_SPS_FLAG == src[31]
                    && src.length >= 70 && HEVC_PPS_FLAG == src[69]
                    && src.length >= 82 && HEVC_SEI_PREFIX_FLAG == src[81]
                    && src.length >= 95 && HEVC_IDR_FLAG == src[94];
        }

        /**
         * Copies flagSize bytes from flagIndex into a new array and stamps them with the packet's
         * pts, lost flag and receive time.
         */
        private FPVRawData makeFPVRawData(@DecodeType int decodeType, FPVPacket packet, byte[] src, int flagIndex, int flagSize) {
            final FPVRawData fpvRawData = new FPVRawData();
            fpvRawData.data = new DynamicByteBuffer(src).slice(flagIndex, flagSize).toByteArray();
            fpvRawData.pts = packet.getPts();
            fpvRawData.isLost = packet.isLost();
            fpvRawData.recvInDate = packet.getRecvInDate();
            fpvRawData.recvOutDate = System.currentTimeMillis();
            fpvRawData.decode = decodeType;
            return fpvRawData;
        }

        /**
         * Unlike the default strategy, stores the result itself, so one matching packet settles
         * the codec for later packets; HEVC wins if both layouts match.
         */
        private int probeDecodeType(byte[] src) {
            int probeDecodeType = this.probeDecodeType;
            if (null != src && 0 < src.length) {
                if (isH264Probe(src)) {
                    probeDecodeType = DECODE_TYPE_H264;
                }
                if (isHevcProbe(src)) {
                    probeDecodeType = DECODE_TYPE_HEVC;
                }
            }
            this.probeDecodeType = probeDecodeType;
            return probeDecodeType;
        }

        @Override
        public ArrayList<FPVRawData> execute(FPVPacket packet) {
            final ArrayList<FPVRawData> fpvRawList = new ArrayList<>();
            final byte[] data = packet.getData();
            // Five bytes are needed to read byte 4 below.
            if (packet.isRect() || null == data || 5 > data.length) {
                return fpvRawList;
            }
            final ArrayList<FPVRawData> frames = new ArrayList<>();
            // Probing runs on every packet, so a packet matching the other layout can switch the
            // codec at any time.
            final int probeDecodeType = probeDecodeType(data);
            if (probeDecodeType == DECODE_TYPE_H264) {
                final int flag = data[4];
                switch (flag) {
                    // Cuts at 0, 19, 27 and 36: SPS 19 bytes, PPS 8, SEI 9, then the rest. A
                    // 5000-byte packet gives 19, 8, 9 and 4964 bytes; the merge drops the SEI and
                    // joins the rest. When this packet matched the layout, the last unit's byte 4
                    // equals H264_IDR_FLAG, whose low five bits give NAL type 5, so the merge
                    // closes on it.
                    case H264_SPS_FLAG:
                        frames.add(makeFPVRawData(DECODE_TYPE_H264, packet, data, 0, H264_SPS_LEN));
                        frames.add(makeFPVRawData(DECODE_TYPE_H264, packet, data, H264_SPS_LEN, H264_PPS_LEN));
                        frames.add(makeFPVRawData(DECODE_TYPE_H264, packet, data, H264_SPS_LEN + H264_PPS_LEN, H264_SEI_LEN));
                        frames.add(makeFPVRawData(DECODE_TYPE_H264, packet, data, H264_SPS_LEN + H264_PPS_LEN + H264_SEI_LEN, data.length - (H264_SPS_LEN + H264_PPS_LEN + H264_SEI_LEN)));
                        break;
                    // Taken as one whole unit only when byte 4 equals H264_NO_IDR_FLAG; packets
                    // with other values give nothing.
                    case H264_NO_IDR_FLAG:
                        frames.add(makeFPVRawData(DECODE_TYPE_H264, packet, data, 0, data.length));
                        break;
                    default:
                        break;
                }
            } else if (probeDecodeType == DECODE_TYPE_HEVC) {
                final int flag = data[4];
                switch (flag) {
                    // Cuts at 0, 27, 65, 77 and 90. A 6000-byte packet gives 27, 38, 12, 13 and
                    // 5910 bytes; the merge drops the SEI prefix and joins the other four.
                    // HEVC_IDR_FLAG gives (38 & 0x7E) >> 1 = 19, IDR_W_RADL, which closes the
                    // merge.
                    case HEVC_VPS_FLAG:
                        frames.add(makeFPVRawData(DECODE_TYPE_HEVC, packet, data, 0, HEVC_VPS_LEN));
                        frames.add(makeFPVRawData(DECODE_TYPE_HEVC, packet, data, HEVC_VPS_LEN, HEVC_SPS_LEN));
                        frames.add(makeFPVRawData(DECODE_TYPE_HEVC, packet, data, HEVC_VPS_LEN + HEVC_SPS_LEN, HEVC_PPS_LEN));
                        frames.add(makeFPVRawData(DECODE_TYPE_HEVC, packet, data, HEVC_VPS_LEN + HEVC_SPS_LEN + HEVC_PPS_LEN, HEVC_SEI_PREFIX_LEN));
                        frames.add(makeFPVRawData(DECODE_TYPE_HEVC, packet, data, HEVC_VPS_LEN + HEVC_SPS_LEN + HEVC_PPS_LEN + HEVC_SEI_PREFIX_LEN, data.length - (HEVC_VPS_LEN + HEVC_SPS_LEN + HEVC_PPS_LEN + HEVC_SEI_PREFIX_LEN)));
                        break;
                    // Whole packet as one unit; other byte 4 values give nothing.
                    case HEVC_NO_IDR_FLAG:
                        frames.add(makeFPVRawData(DECODE_TYPE_HEVC, packet, data, 0, data.length));
                        break;
                    default:
                        break;
                }
            }
            return super.mergeIDRFrames(frames);
        }

        @Override
        public void reset() {
            super.reset();
            this.probeDecodeType = DECODE_TYPE_UNKNOWN;
        }

        /**
         * Stream input is ignored here; every call returns an empty list.
         */
        @Override
        public ArrayList<FPVRawData> execute(byte[] src, int len) {
            final ArrayList<FPVRawData> fpvRawList = new ArrayList<>();
            return fpvRawList;
        }
    }

    /**
     * Behaves exactly as FPVHandlerX8MImpl; the subclass adds nothing.
     */
    private static class FPVHandlerX8HImpl extends FPVHandlerX8MImpl {
    }

    /**
     * Behaves exactly as FPVHandlerX8MImpl; the subclass adds nothing.
     */
    private static class FPVHandlerX8SE2022Impl extends FPVHandlerX8MImpl {
    }

    /**
     * Stream-only strategy that tags every unit HEVC without probing and uses a length read from
     * SEI prefix units to skip the start-code search over a stretch of the following bytes.
     */
    private static class FPVHandlerX8PImpl extends FPVHandlerImpl {
        private static final int CACHE_LIMTE = 0x00100000;
        private final DynamicByteBuffer cacheBytes = new DynamicByteBuffer(CACHE_LIMTE);
        /**
         * Tracks the total size of the current run of parameter-set and SEI units and the jump
         * distance worked out from it.
         */
        private final Context context = new Context();
        private long cacheReadPos = 0;
        private FPVRawData fpvRawData = new FPVRawData();

        private FPVHandlerX8PImpl() {
        }

        /**
         * Same four-byte check as the default strategy's isStartPos.
         */
        private boolean isStartPos(long pos, DynamicByteBuffer byteBuffer) {
            if (byteBuffer.remainingFrom(pos) < 4) {
                return false;
            } else // 00 00 00 01
                return 0 == byteBuffer.getByteAsShort(pos) &&
                        0 == byteBuffer.getByteAsShort(pos + 1) &&
                        0 == byteBuffer.getByteAsShort(pos + 2) &&
                        1 == byteBuffer.getByteAsShort(pos + 3);
        }

        /**
         * No packet support: always an empty list, with no state touched.
         */
        @Override
        public ArrayList<FPVRawData> execute(FPVPacket packet) {
            return new ArrayList<>();
        }

        @Override
        public void reset() {
            super.reset();
            context.clear();
            this.cacheReadPos = this.cacheBytes.clear().readerIndexValue();
            this.fpvRawData = new FPVRawData();
        }

        /**
         * Same cache and resume scheme as FPVHandlerDefaultImpl.execute(byte[], int), with two
         * differences: each cut unit is emitted tagged HEVC, and once a SEI prefix yields a
         * positive jump the scan leaps ahead instead of checking each byte.
         */
        @Override
        public ArrayList<FPVRawData> execute(byte[] src, int len) {
            final ArrayList<FPVRawData> fpvRawList = new ArrayList<>();
            if (null == src || 0 >= len) {
                return fpvRawList;
            }
            if (this.cacheBytes.maxWritableBytes() < len) {
                this.cacheReadPos = this.cacheBytes.clear().readerIndexValue();
                AppLog.info(TAG, "clear cacheBytes");
            }
            this.cacheBytes.writeBytes(src, 0, len);
            final ArrayList<FPVRawData> frames = new ArrayList<>();
            long start = this.cacheBytes.readerIndexValue();
            long index = this.cacheReadPos;
            while (index < (this.cacheBytes.writerIndexValue() - 4)) {
                if (isStartPos(index, this.cacheBytes)) {
                    final long offset = index;
                    final DynamicByteBuffer byteBuffer2 = this.cacheBytes.slice(start, (int) (offset - start));
                    if (byteBuffer2.isReadable(4)) {
                        if (isStartPos(byteBuffer2.readerIndexValue(), byteBuffer2)) {
                            this.fpvRawData.data = byteBuffer2.toByteArray();
                            this.fpvRawData.recvOutDate = System.currentTimeMillis();
                            this.fpvRawData.decode = DECODE_TYPE_HEVC;
                            this.context.push(this.fpvRawData);
                            frames.add(this.fpvRawData);
                            this.fpvRawData = new FPVRawData();
                            // Example: VPS 30, SPS 40, PPS 12 and SEI prefix 20 bytes give length
                            // 102; if the SEI's bytes 8-9 read 5102, offset is 5000. The next unit
                            // starts at index and its end is searched from index + 5000 on, so its
                            // first 5000 bytes may hold 00 00 00 01 without a cut.
                            if (0 < this.context.offset) {
                                // skip ahead by the offset taken from the SEI prefix
                                index += this.context.offset;
                                this.context.clear();
                                // The next unit still starts at this start code; only the search
                                // for its end moves. continue skips the ++index below, since the
                                // jump already moved index.
                                start = offset;
                                continue;
                            }
                        } else {
                            AppLog.info(TAG, "start != 0x00000001");
                        }
                    }
                    start = offset;
                }
                ++index;
            }
            this.cacheBytes.setReaderIndex(start);
            // After a jump this may lie past the cached data; the while test then fails at once
            // and scanning resumes here once enough bytes have come.
            this.cacheReadPos = index;
            return super.mergeIDRFrames(frames);
        }

        /**
         * Running state across cut units; cleared by a unit of another type, a unit under 5 bytes,
         * a taken jump or reset().
         */
        private static final class Context {
            private int length;
            private int offset;

            public Context() {
                this.length = 0;
                this.offset = 0;
            }

            public void clear() {
                this.length = 0;
                this.offset = 0;
            }

            /**
             * Adds the unit's size, start code included, for VPS, SPS, PPS and both SEI types. For
             * a SEI prefix of at least 10 bytes, offset becomes the value getUnsignedShort reads
             * at byte 8 minus the length so far, which already includes this SEI. A zero or
             * negative result causes no jump, and the run keeps growing.
             */
            public void push(FPVRawData fpvRawData) {
                if (5L > fpvRawData.getSize()) {
                    clear();
                    return;
                }
                int nal_type = (fpvRawData.getData()[4] & 0x7E) >> 1;
                switch (nal_type) {
                    case 32:
                        // VPS
                    case 33:
                        // SPS
                    case 34:
                        // PPS
                        this.length += fpvRawData.getSize();
                        break;
                    case 39:
                        // SEI_PREFIX
                    case 40:
                        // SEI_SUFFIX
                        this.length += fpvRawData.getSize();
                        break;
                    default:
                        // Any other type, such as a slice, ends the run, so length only counts
                        // units since the last such unit.
                        clear();
                        break;
                }
                if ((39) == nal_type && 10L <= fpvRawData.getSize()) {
                    this.offset = new DynamicByteBuffer(fpvRawData.getData()).getUnsignedShort(8L) - this.length;
                }
            }
        }


    }
}
