/*
 * Turns 16-bit PCM into encoded frames and hands each one, with its frame index, to a listener.
 * Live frames and whole files both go through one worker thread. start, enqueueFrame, enqueueFile
 * and release each post a message that processMessage routes to a private step on that thread.
 * encoderHandle and frameIndex are only changed there, so the steps never overlap. reencodeFrame
 * instead runs on the caller's thread with an encoder of its own. stopped lets another thread end
 * a file loop early.
 */
package app.audio;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.briritor.media.OpusHelper;

import java.io.IOException;
import java.io.RandomAccessFile;

import app.util2.AppLog;

/**
 * Creation, encoding and destruction all run as messages on one worker thread, in order, so an
 * encode queued after start sees the created encoder.
 */
public class AudioEncoder {
    /**
     * 1600 bytes per frame, the same size the recorder reads per buffer. The byte offset of frame
     * n in a file is n * 1600.
     */
    private final int frameSize = 2 * 800;
    /**
     * 0 means there is no encoder, either before create has run or after destroy; encodeFile does
     * nothing while it is 0.
     */
    private long encoderHandle; //创建的编码器
    private byte[] frameBuffer = new byte[frameSize];
    /**
     * Written by stopEncoding on any thread and read by the file loop on the worker thread, so it
     * has to be volatile for the loop to see it.
     */
    private volatile boolean stopped; //停止编码文件开的标记

    /**
     * The index reported to the listener. encodeFile sets it to its start frame, and it goes up
     * only on a delivered frame.
     */
    private int frameIndex;
    private HandlerThread workerThread;
    private Handler workerHandler;

    public AudioEncoder() {
    }

    /**
     * Encodes the whole frame array into a fresh 1600-byte output. A result of zero or less, or a
     * missing listener, drops the frame without using up an index.
     */
    private void encodeFrame(byte[] frame, int offset, int length) {
        byte[] result = new byte[1600];
        int encodedSize = OpusHelper.getInstance().encode(encoderHandle, frame, result);
        AppLog.info("AudioEncoder", "实时编码pcm返回值：" + encodedSize);
        if (listener != null && encodedSize > 0) {
            listener.onFrameEncoded(result, encodedSize, frameIndex);
            frameIndex ++;
        }
    }

    //从指定帧开始编码pcm文件
    private void encodeFile(String path, int startIndex) {
        // Also covers a file message that runs after a failed create.
        if (encoderHandle == 0) {
            return;
        }
        //编码前，重置为false
        stopped = false;
        frameIndex = startIndex;
        RandomAccessFile dis = null;
        int bytesRead = 0;
        try {
            dis = new RandomAccessFile(path, "r");
            // Resumes at a frame boundary. For example, start index 3 seeks to byte 4800.
            dis.seek(startIndex * frameBuffer.length);
            // Ends at end of file (read returns -1) or on stop. The stop flag is checked after
            // each read, so a stop costs at most one extra read.
            while ((bytesRead = dis.read(frameBuffer, 0, frameBuffer.length)) > 0 && !stopped) {
                //pcm取出
                byte[] usedPcmData = new byte[bytesRead];
                // Trimming to bytesRead means a short last read, such as 600 bytes, is encoded at
                // its real length.
                System.arraycopy(frameBuffer, 0, usedPcmData, 0, usedPcmData.length);

                byte[] result = new byte[1600];
                //传入数据，进行编码
                int encodedSize = OpusHelper.getInstance().encode(encoderHandle, usedPcmData, result);
                // A failed encode keeps frameIndex, so the next good frame takes the same index.
                if (listener != null && encodedSize > 0) {
                    listener.onFrameEncoded(result, encodedSize, frameIndex);
                    frameIndex ++;
                } else {
                    AppLog.debug("AudioEncoder", "编码pcm返回值：" + encodedSize + " index:" + frameIndex);
                }
                try {
                    // Paces the loop at one frame per 100 ms, which is 800 two-byte samples at the
                    // 8000 per second rate used for durations elsewhere here.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            AppLog.info("AudioEncoder", "need PCM文件编码完成");
            // Reached after both end of file and a stop.
            frameIndex = 0;
        } catch (Exception e) {
            AppLog.error("AudioEncoder", "编码pcm文件异常", e);
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Message codes: 1001 create, 1002 destroy, 1003 one live frame (obj, arg1, arg2), 1004 a file
     * (obj path, arg1 start frame).
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                createEncoder();
                break;
            case 1002:
                destroyEncoder();
                break;
            case 1003:
                encodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
                break;
            case 1004:
                encodeFile((String) msg.obj, msg.arg1);
                break;
        }
    }

    /**
     * Returning true tells Handler the message is handled, so Handler.handleMessage is not called
     * as well.
     */
    private boolean processMessage(Message message) {
        dispatchMessage(message);
        return true;
    }


    private void createEncoder() {
        // 8000 Hz, one channel. These match the recorder and the VoiceInitParam sent to the
        // device.
        encoderHandle = OpusHelper.getInstance().createEncoder(8000, 1);
    }

    private void destroyEncoder() {
        OpusHelper.getInstance().destroyEncoder(encoderHandle);
        encoderHandle = 0;
        // Drops queued work and ends the thread; enqueue calls are ignored until start runs
        // again. A create queued by start before this point keeps the thread running.
        synchronized (this) {
            // This block shares the lock with the synchronized start. That way start cannot post a
            // create, or reuse the handler, between this check and quit.
            boolean restart = workerHandler.hasMessages(1001);
            workerHandler.removeCallbacksAndMessages(null);
            if (restart) {
                workerHandler.sendEmptyMessage(1001);
                AppLog.info("AudioEncoder", "Encoder released");
                return;
            }
            workerThread.quit();
            workerThread = null;
            workerHandler = null;
        }
        AppLog.info("AudioEncoder", "Encoder released");
    }

    public void enqueueFrame(byte[] frame, int offset, int length) {
        // Reading the field once means a destroy on the worker thread that nulls it cannot cause a
        // null dereference between the check and the send.
        Handler handler = workerHandler;
        if (handler == null) return;
        Message msg = handler.obtainMessage();
        msg.obj = frame;
        msg.arg1 = offset;
        msg.arg2 = length;
        msg.what = 1003;
        msg.sendToTarget();
    }


    /**
     * offset is a frame index, not a byte offset. encodeFile multiplies it by 1600.
     */
    public void enqueueFile(String path, int offset) {
        Handler handler = workerHandler;
        if (handler == null) return;
        Message msg = handler.obtainMessage();
        msg.obj = path;
        msg.what = 1004;
        msg.arg1 = offset;
        msg.sendToTarget();
    }

    /**
     * Makes a new thread on the first call, or after a destroy ended the old one. Each call queues
     * a create.
     */
    public synchronized void start() {
        if (workerThread == null) {
            workerThread = new HandlerThread("audio_encode");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper(), this::processMessage);
        }
        Message msg = workerHandler.obtainMessage();
        msg.what = 1001;
        msg.sendToTarget();
    }

    /**
     * The destroy runs after the messages already queued. If a file loop is running it waits until
     * that loop ends, so call stopEncoding first to end it sooner.
     */
    public void release() {
        if (workerHandler != null) {
            Message msg = workerHandler.obtainMessage();
            msg.what = 1002;
            msg.sendToTarget();
        }
    }

    /**
     * Re-encodes the one frame at frameIndex with a temporary encoder, so the worker's encoder and
     * its frameIndex field are left alone. It runs on the calling thread and reports the given
     * index, even if no other frame was sent.
     */
    public void reencodeFrame(String path, int frameIndex) {
        long encoder = OpusHelper.getInstance().createEncoder(8000, 1);
        if (encoder == 0) {
            return;
        }
        RandomAccessFile dis = null;
        try {
            dis = new RandomAccessFile(path, "r");
            // For example, frame 5 starts at byte 8000. A position past the end gives a read of
            // -1, and nothing is reported.
            dis.seek(frameIndex * frameBuffer.length);
            byte[] buffer = new byte[1600];
            int bytesRead = dis.read(buffer, 0, buffer.length);
            if (bytesRead > 0) {
                //pcm取出
                byte[] usedPcmData = new byte[bytesRead];
                System.arraycopy(buffer, 0, usedPcmData, 0, usedPcmData.length);

                byte[] result = new byte[1600];
                //传入数据，进行编码
                int encodedSize = OpusHelper.getInstance().encode(encoder, usedPcmData, result);
                if (encodedSize > 0) {
                    if (listener != null) {
                        listener.onFrameEncoded(result, encodedSize, frameIndex);
                    }
                } else {
                    AppLog.debug("AudioEncoder", "编码pcm返回值：" + encodedSize + " index:" + frameIndex);
                }
            }
            AppLog.info("AudioEncoder", "重发 PCM文件编码完成");
        } catch (Exception e) {
            AppLog.error("AudioEncoder", "编码pcm文件异常", e);
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs after the finally block, so the temporary encoder is destroyed even when the read
        // or encode threw and the error was logged.
        OpusHelper.getInstance().destroyEncoder(encoder);
    }

    private EncodedFrameListener listener;

    public void setListener(EncodedFrameListener listener) {
        this.listener = listener;
    }

    public interface EncodedFrameListener {
        void onFrameEncoded(byte[] frame, int length, int frameIndex);
    }

    /**
     * Affects only encodeFile. Frames queued with enqueueFrame are still encoded.
     */
    public void stopEncoding() {
        stopped = true;
    }
}
