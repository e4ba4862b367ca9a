/*
 * Decodes H.264 elementary-stream chunks onto a Surface with an asynchronous MediaCodec.
 * startCodec creates a HandlerThread and configures the codec on it. decodeChunk posts each chunk
 * to that thread, where splitFrames cuts the payload into length-prefixed frames and rewrites each
 * prefix as a start code. Frames and free input buffer indexes meet in two queues: a frame goes
 * straight into a parked input buffer if one is waiting, otherwise it waits in the frame queue,
 * and a buffer that arrives with no frame is parked. Decoded output is rendered at once, and
 * format changes report the decoded size to the listener.
 */
package com.briritor.app.x8p.ui.album.x8s.rtplay;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import app.util2.AppLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class VideoDecoder {

    private final Surface surface;
    /**
     * Frames waiting for an input buffer, held to at most nine by queueFrame.
     */
    private final LinkedList<FramePacket> demuxer = new LinkedList<>();
    /**
     * Indexes of input buffers that arrived while no frame was waiting.
     */
    private final LinkedList<Integer> bufferQueue = new LinkedList<>();
    private MediaCodec codec;
    private HandlerThread codecThread;
    private Handler codecHandler;
    private SizeListener sizeListener;

    private final MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            AppLog.error("RTPlayer", "codec onError", e);
        }

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            feedInputBuffer(index);
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            // Rendering with true sends each frame to the surface at once, with no pacing by
            // timestamp.
            codec.releaseOutputBuffer(index, true);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            // 这里格式化，重设窗口大小
            int width = format.getInteger("width");
            int height = format.getInteger("height");
            AppLog.info("RTPlayer", "解码结果 width=" + width + ", height=" + height);
            // The listener is optional; without it, size changes are only logged.
            if (sizeListener != null) {
                sizeListener.onSizeChanged(width, height);
            }
        }
    };

    public VideoDecoder(Surface surface) {
        this.surface = surface;
    }

    private void feedInputBuffer(int index) {
        ByteBuffer buffer = codec.getInputBuffer(index);
        FramePacket poll = demuxer.poll();
        if (poll == null) {
            // The buffer is parked until queueFrame has a frame for it.
            bufferQueue.offer(index);
            return;
        }
        buffer.put(poll.data);
        // The timestamp comes from the chunk position, and flags 0 marks an ordinary frame.
        codec.queueInputBuffer(index, 0, poll.data.length, poll.timestamp, 0);
    }

    private void queueFrame(FramePacket frame) {
        Integer index = bufferQueue.poll();
        if (index != null) {
            ByteBuffer buffer = codec.getInputBuffer(index);
            // Cleared because this buffer was obtained earlier and parked.
            buffer.clear();
            buffer.put(frame.data);
            codec.queueInputBuffer(index, 0, frame.data.length, frame.timestamp, 0);
            return;
        }
        // When more than eight frames wait, the newest queued frame is dropped before the new one
        // is added. For example, nine waiting frames drop to eight, then go back to nine.
        if (demuxer.size() > 8) {
            demuxer.removeLast();
            AppLog.info("RTPlayer", "数据太多，解码不过来");
        }
        demuxer.add(frame);
    }

    private void splitFrames(MediaChunk chunk) {
        byte[] data = chunk.payload;
        int position = 0;
        int length = data.length;
        // Needs four bytes for the next prefix; the check on position stops the loop if the sum
        // overflows.
        while (position + 3 < length && position >= 0) {
            int value = 0;
            // Big-endian length prefix: bytes 00 00 01 00 give 256, so the frame spans 260 bytes
            // and the next prefix starts 260 bytes later.
            value |= (0xFF & (data[position])) << 24;
            value |= (0xFF & (data[position + 1])) << 16;
            value |= (0xFF & (data[position + 2])) << 8;
            value |= (0xFF & (data[position + 3]));
            AppLog.info("RTPlayer", "checkData value= " + value);
            // A negative length, or one longer than the bytes left after the prefix, ends the
            // split, and the rest of the payload is dropped.
            if (value < 0 || value > length - position - 4) {
                break;
            }
            // Overwrites the prefix in place with the start code 00 00 00 01, so chunk.payload
            // itself is changed.
            data[position] = 0x00;//0
            data[position + 1] = 0x00;//0
            data[position + 2] = 0x00;//0
            data[position + 3] = 0x01;//1
            FramePacket frame = new FramePacket();
            frame.data = new byte[value + 4];
            System.arraycopy(data, position, frame.data, 0, value + 4);
            // All frames of one chunk share that chunk's position as their timestamp.
            frame.timestamp = chunk.position;
            queueFrame(frame);
            position += value + 4;
        }
    }

    public void release() {
        if (codecHandler != null) {
            // Posted so that the release runs after chunk work already queued; quitSafely also
            // lets those tasks finish first.
            codecHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (codec != null) codec.release();
                }
            });
        }
        if (codecThread != null) codecThread.quitSafely();
    }

    /**
     * @param chunk chunk.payload里存储体符合h264.es格式的视频帧
     */
    public void decodeChunk(MediaChunk chunk) {
        // startCodec must have run first, or codecHandler is null.
        codecHandler.post(new Runnable() {
            @Override
            public void run() {
                splitFrames(chunk);
            }
        });
    }

    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void startCodec() {
        codecThread = new HandlerThread("code_callback");
        codecThread.start();
        codecHandler = new Handler(codecThread.getLooper());
        codecHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 1280x720 is only the initial setting; the actual size arrives in
                    // onOutputFormatChanged.
                    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
                    codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    // Setting the callback before configure puts the codec in asynchronous mode,
                    // which the buffer callbacks rely on.
                    codec.setCallback(codecCallback);
                    codec.configure(format, surface, null, 0);
                    codec.start();
                } catch (IOException e) {
                    AppLog.error("RTPlayer", "初始化解码器异常", e);
                }
            }
        });
    }

    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }
}
