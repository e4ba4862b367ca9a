/*
 * Wraps a native PCM resampler: init passes the source and destination channel counts, sample
 * formats and rates to native code, and the feed, flush, size, receive and close calls all pass
 * nativeConverterId back. getBufferSize works out a buffer size in Java alone.
 */
package com.briritor.media;

/**
 * 音频重采样
 */
public class PcmConverter {
    /**
     * Passed as the first argument to every native call after init; starts at 0.
     */
    private long nativeConverterId = 0;

    static {
        System.loadLibrary("fpvplayer");
        System.loadLibrary("ffmpeg");
    }

    /**
     * Sample formats go to native code as enum ordinals and channel layouts as their counts, 1 or
     * 2; the int result is returned unchanged.
     */
    public int init(ChannelLayout src_channels_layout, SampleFormat src_sample_format, int src_sample_rate,
                    ChannelLayout dst_channels_layout, SampleFormat dst_sample_format, int dst_sample_rate) {
        return native_init(src_channels_layout.getChannels(), src_sample_format.ordinal(), src_sample_rate,
                dst_channels_layout.getChannels(), dst_sample_format.ordinal(), dst_sample_rate);

    }

    public void close() {
        native_close(nativeConverterId);
    }

    public int feedData(byte[] pcmData, int pcmLen) {
        return native_feed_data(nativeConverterId, pcmData, pcmLen);
    }

    public void flush() {
        native_flush(nativeConverterId);
    }

    public int getConvertedSize() {
        return native_get_converted_size(nativeConverterId);
    }

    public int receiveConvertedData(byte[] dstBuffer) {
        return native_receive_converted_data(nativeConverterId, dstBuffer);
    }

    private native int native_init(int src_channels, int src_sample_format, int src_sample_rate,
                                   int dst_channels, int dst_sample_format, int dst_sample_rate);

    private native void native_close(long nativeConverterId);

    private native int native_feed_data(long nativeConverterId, byte[] pcmData, int pcmLen);

    private native void native_flush(long nativeConverterId);

    private native int native_get_converted_size(long nativeConverterId);

    private native int native_receive_converted_data(long nativeConverterId, byte[] dstBuffer);

    /**
     * Bytes for nbSamples samples: channels × bytes per sample × samples, so S16 stereo with 1024
     * samples gives 2 × 2 × 1024 = 4096. A null layout leaves the channel count at 0, so the
     * result is 0.
     */
    public int getBufferSize(SampleFormat sampleFormat, ChannelLayout channelLayout, int nbSamples) {

        int i = 0, bufferSize;

        if (channelLayout == ChannelLayout.MONO)
            i = 1;
        else if (channelLayout == ChannelLayout.STEREO)
            i = 2;

        switch (sampleFormat) {
            case AV_SAMPLE_FMT_U8:
                bufferSize = i * nbSamples;
                break;
            case AV_SAMPLE_FMT_S16:
                bufferSize = i * 2 * nbSamples;
                break;
            case AV_SAMPLE_FMT_S32:
            case AV_SAMPLE_FMT_FLT:
                bufferSize = i * 4 * nbSamples;
                break;
            case AV_SAMPLE_FMT_DBL:
                bufferSize = i * 8 * nbSamples;
                break;
            // Planar and 64-bit formats are not handled and give 0.
            default:
                bufferSize = 0;
                break;
        }
        return bufferSize;
    }


    /**
     * Each constant carries the channel count sent to native code.
     */
    public enum ChannelLayout {
        MONO(1), STEREO(2);
        private final int channels;

        ChannelLayout(int channels) {
            this.channels = channels;
        }

        public int getChannels() {
            return channels;
        }
    }

    /**
     * The ordinal of each constant is what init sends, so the constants must keep this order.
     */
    public enum SampleFormat {
        AV_SAMPLE_FMT_U8, ///< unsigned 8 bits
        AV_SAMPLE_FMT_S16, ///< signed 16 bits
        AV_SAMPLE_FMT_S32, ///< signed 32 bits
        AV_SAMPLE_FMT_FLT, ///< float
        AV_SAMPLE_FMT_DBL, ///< double
        AV_SAMPLE_FMT_U8P, ///< unsigned 8 bits, planar
        AV_SAMPLE_FMT_S16P, ///< signed 16 bits, planar
        AV_SAMPLE_FMT_S32P, ///< signed 32 bits, planar
        AV_SAMPLE_FMT_FLTP, ///< float, planar
        AV_SAMPLE_FMT_DBLP, ///< double, planar
        AV_SAMPLE_FMT_S64,  ///< signed 64 bits
        AV_SAMPLE_FMT_S64P,  ///< signed 64 bits, planar
    }
}
