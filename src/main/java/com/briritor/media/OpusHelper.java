/*
 * Exposes native Opus encoders and decoders through one shared instance. Each create call returns
 * a long handle that the encode, decode and destroy calls take back, so the caller keeps the
 * handle and destroys it when done.
 */
package com.briritor.media;

public class OpusHelper {

    static {
        // The three libraries load once, in this order, when the class is initialised, before any
        // native method here can run.
        System.loadLibrary("fpvplayer");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("opus");
    }

    /**
     * The holder class is initialised only when getInstance first reads it, giving a lazily
     * created single instance without locking.
     */
    private static class OpusHelperWrap {
        static OpusHelper sInstance = new OpusHelper();
    }


    private OpusHelper() {
    }

    public static OpusHelper getInstance() {
        return OpusHelperWrap.sInstance;
    }

    public long createEncoder(int inputFormat, int sampleRate) {
        return nativeCreateEncoder(inputFormat, sampleRate);
    }

    public long createDecoder(int outputFormat, int sampleRate) {
        return nativeCreateDecoder(outputFormat, sampleRate);
    }

    public void destroyEncoder(long handleId) {
        nativeDestroyEncoder(handleId);
    }

    public void destroyDecoder(long handleId) {
        nativeDestroyDecoder(handleId);
    }

    /**
     * Returns the native call's int result unchanged; the caller supplies the output array.
     */
    public int encode(long handleOpusEncoderId, byte[] pcmData, byte[] opusOutData) {
        return nativeEncode(handleOpusEncoderId, pcmData, opusOutData);
    }

    public int decode(long handleOpusDecoderId, byte[] opusData, byte[] pcmOutData) {
        return nativeDecode(handleOpusDecoderId, opusData, pcmOutData);
    }


    private native long nativeCreateEncoder(int inputFormat, int sampleFmt);

    private native long nativeCreateDecoder(int outputFormat, int sampleFmt);

    private native void nativeDestroyEncoder(long handleOpusEncoderId);

    private native void nativeDestroyDecoder(long handleOpusDecoderId);

    private native int nativeEncode(long handleOpusEncoderId, byte[] pcmData, byte[] opusOutData);

    private native int nativeDecode(long handleOpusDecoderId, byte[] opusData, byte[] pcmOutData);

}
