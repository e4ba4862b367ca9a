/*
 * Decodes an HEVC stream with a MediaCodec that runs in asynchronous callback mode, and passes
 * what it decodes to a Callback. Call the setters first, then startDecode. It starts a handler
 * thread and posts the creation of the optional ImageReader and the codec to it. postPacket copies
 * each packet into a pooled FpvPacket and posts it to that thread. There, tryEnqueue pairs waiting
 * packets with free codec input indices. Output is rendered to the surface if one exists, or
 * handed over as a ByteBuffer. stopDecode ends the thread before releasing the codec.
 */
package com.briritor.media;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.util2.AppLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 功    能: 用于解析FPV数据包并回调解码后的帧
 */
public class VideoDecoder {
    private static final String TAG = "VideoDecoder";
    private static final int MSG_FPV_PACKET = 0x10;
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;
    private volatile boolean isDecodeStarted = false;
    private Surface surface;
    private HandlerThread decoderThread;
    private Handler decoderHandler;
    private MediaCodec codec;
    /**
     * Input indices the codec has reported free while no packet was waiting. This is the
     * counterpart of packetQue, and at any moment at most one of the two holds entries.
     */
    private final Queue<Integer> indexQue = new ArrayDeque<>();
    private final Queue<Integer> outputQue = new ArrayDeque<>();
    /**
     * Packets that arrived while no input index was free, kept in arrival order so their pts stay
     * in order.
     */
    private final Queue<FpvPacket> packetQue = new ArrayDeque<>();
    /**
     * Pool of reusable packets. It is concurrent because postPacket polls it on the caller's
     * thread while the decoder thread offers packets back.
     */
    private final Queue<FpvPacket> idlePacketQue = new ConcurrentLinkedQueue<>();
    private Callback callback;
    /**
     * Read only inside the init task that startDecode posts, so it has to be set before
     * startDecode.
     */
    boolean useImageReader = false;
    private ImageReader imageReader;

    /**
     * MediaCodec回调
     */
    private final MediaCodec.Callback codecCallback = new MediaCodec.Callback() {

        @Override
        public void onError(@NonNull MediaCodec codec, MediaCodec.CodecException e) {
            AppLog.error(TAG, "codec onError", e);
        }

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            tryEnqueue(index);
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            // A surface is present when the caller set one or the ImageReader supplied its own.
            // Releasing with render true draws the frame to it. Otherwise the callback gets the
            // raw buffer, which goes back to the codec right after, so it has to be consumed
            // before onOutputFrame returns.
            if (surface != null) {
                codec.releaseOutputBuffer(index, true);
            } else {
                ByteBuffer byteBuffer = codec.getOutputBuffer(index);
                if (byteBuffer != null) {
                    callback.onOutputFrame(byteBuffer);
                }
                codec.releaseOutputBuffer(index, false);
            }
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            // The decoder's real output size and colour format come from here and may differ from
            // the 1280x720 requested in initDecoder.
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            int colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            AppLog.warn(TAG, "onOutputFormatChanged : " + width + "x" + height + ", color format: " + colorFormat);
            callback.onFormatChanged(width, height, colorFormat);
        }
    };

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 设置DecoderSurface
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * 初始化MediaCodec
     */
    private void initDecoder() {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, VIDEO_WIDTH, VIDEO_HEIGHT);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            codec.setCallback(codecCallback);
            // A null surface selects ByteBuffer output. When useImageReader is on, initImageReader
            // has already replaced the surface with the reader's.
            codec.configure(mediaFormat, surface, null, 0 /* flags */);
            codec.start();
            // Set only after start succeeds. If createDecoderByType throws, the flag stays false
            // and codec stays null.
            isDecodeStarted = true;
        } catch (IOException e) {
            AppLog.error(TAG, "创建解码器失败", e);
        }
    }

    /**
     * 初始化ImageReader
     */
    private void initImageReader() {
        // Holds at most 16 YUV_420_888 images at once; each callback image counts against this
        // until it is closed.
        imageReader = ImageReader.newInstance(VIDEO_WIDTH, VIDEO_HEIGHT, ImageFormat.YUV_420_888, 16);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // Drains up to maxImages images per notification. acquireNextImage returns null
                // once nothing is pending, which ends the loop early. It throws
                // IllegalStateException when the images not yet closed already reach the maximum.
                int max = reader.getMaxImages();
                for (int i = 0; i < max; i++) {
                    try {
                        //如果我们不acquireNext，就会缓存
                        Image image = reader.acquireNextImage();
                        if (image == null) {
                            break;
                        }
                        //回调图片
                        callback.onOutputImage(image);
                    } catch (IllegalStateException e) {
                        AppLog.debug(TAG, "image reader 缓存不够用");
                    } catch (Exception e) {
                        AppLog.error(TAG, "setOnImageAvailableListener exception", e);
                    }

                }
            }
        }, decoderHandler);
        // Overrides any surface passed to setSurface, so the codec renders into the reader.
        surface = imageReader.getSurface();
    }

    /**
     * 释放MediaCodec
     */
    private void releaseCodec() {
        // Exceptions are caught here so that stopDecode still goes on to clear indexQue and close
        // the reader.
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
        } catch (Exception e) {
            AppLog.error(TAG, "释放mediacodec异常", e);
        }
    }

    public void postPacket(byte[] data, int dataLen, long pts, int type) {
        // Reads the field once into a local, so a concurrent stopDecode that sets it to null
        // cannot cause a null dereference here. Packets posted before startDecode or after
        // stopDecode are dropped silently.
        Handler handler = decoderHandler;
        if (handler == null) {
            return;
        }
        FpvPacket fpvPacket = idlePacketQue.poll();
        if (fpvPacket == null) {
            fpvPacket = new FpvPacket();
        }
        // The bytes are copied so the caller may reuse its array. dataLen must not exceed the
        // 524288-byte packet buffer, or arraycopy throws.
        System.arraycopy(data, 0, fpvPacket.data, 0, dataLen);
        fpvPacket.len = dataLen;
        fpvPacket.pts = pts;
        fpvPacket.type = type;
        Message message = handler.obtainMessage();
        message.what = MSG_FPV_PACKET;
        message.obj = fpvPacket;
        message.sendToTarget();
    }

    /**
     * 开启解码
     */
    public void startDecode() {
        decoderThread = new HandlerThread("fpv_decode_thread");
        decoderThread.start();
        // The codec is created inside a task on this thread, and its callback is set without a
        // handler. Its callbacks therefore use this same looper, and the plain ArrayDeques are
        // touched from this one thread only.
        decoderHandler = new Handler(decoderThread.getLooper(), msg -> {
            if (msg.what == MSG_FPV_PACKET) {
                tryEnqueue((FpvPacket) msg.obj);
            }
            // Returning false passes the message on to Handler.handleMessage, which does nothing
            // for a plain Handler.
            return false;
        });
        decoderHandler.post(() -> {
            if (useImageReader) {
                initImageReader();
            }
            initDecoder();
        });
    }

    /**
     * 停止解码
     */
    public void stopDecode() {
        isDecodeStarted = false;
        if (decoderThread != null) {
            decoderThread.quit();
            // quit() does not wait for queued messages, so packets already posted are discarded.
            // The message in hand still uses the codec, so it is released only after the thread ends.
            try {
                decoderThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // From here postPacket sees no handler and drops incoming packets.
            decoderHandler = null;
        }
        releaseCodec();
        // The released codec's input indices are not the next codec's to fill.
        indexQue.clear();
        // The reader is closed but the field is kept, so a later startDecode with useImageReader
        // creates a new one.
        if (imageReader != null) {
            imageReader.close();
        }
    }

    /**
     * 生产者
     */
    private void tryEnqueue(FpvPacket fpvPacket) {
        /// 队列不为空
        Integer inputIndex = indexQue.poll();
        // Producer side. If an index is already waiting, the packet is written at once. For
        // example, if indices 0 and 1 arrived first, packet A fills 0 and index 1 stays queued.
        if (inputIndex != null) {
            /// 获取可用的Buffer
            ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
            inputBuffer.put(fpvPacket.data, 0, fpvPacket.len);
            /// 生产者，将视频流放入到Buffer中
            codec.queueInputBuffer(inputIndex, 0, fpvPacket.len, fpvPacket.pts, 0);
            // After its bytes are copied into the codec's buffer, the packet can be reused by
            // postPacket.
            idlePacketQue.offer(fpvPacket);
        } else {
            if (!packetQue.offer(fpvPacket)) {
                AppLog.debug(TAG, "fpvPacket无法放入ArrayDeque");
            }
        }
    }

    /**
     * 消费者
     */
    private void tryEnqueue(int inputIndex) {
        /// 队列不为空
        FpvPacket fpvPacket = packetQue.poll();
        // Consumer side. A freshly freed index takes the oldest waiting packet; if none is
        // waiting, the index is parked for the next packet.
        if (fpvPacket != null) {
            /// 获取可用的Buffer
            ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
            if (inputBuffer != null) {
                inputBuffer.put(fpvPacket.data, 0, fpvPacket.len);
                /// 生产者，将视频流放入到Buffer中
                codec.queueInputBuffer(inputIndex, 0, fpvPacket.len, fpvPacket.pts, 0);
                idlePacketQue.offer(fpvPacket);
            }
        } else {
            indexQue.offer(inputIndex);
        }
    }

    private static class FpvPacket {
        /**
         * Every packet owns a fixed 512 KiB buffer that is allocated once and reused through the
         * pool.
         */
        byte[] data = new byte[512 * 1024];
        int len;
        long pts;
        int type;
    }

    /**
     * All of these are called on the decoder thread.
     */
    public interface Callback {

        void onFormatChanged(int width, int height, int colorFormat);

        void onErrorOccurred();

        void onOutputImage(@NonNull Image image);

        void onOutputFrame(@NonNull ByteBuffer byteBuffer);
    }
}
