/*
 * Encodes PCM into compressed frames through OpusHelper at 8000 Hz mono and hands each result to
 * an EncodedDataListener. start creates a HandlerThread and queues encoder creation. queueFrame,
 * queueFile and stop post messages that dispatchMessage runs one at a time on that thread, so
 * creation, encoding and release happen in posting order and share encoderHandle, readBuffer and
 * frameIndex without locks. frameIndex numbers callbacks across live frames and file runs.
 * encodeSingleFrame instead runs on the caller's thread with a short-lived encoder of its own.
 */
package app.audio2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.briritor.media.OpusHelper;

import java.io.IOException;
import java.io.RandomAccessFile;

import app.util2.AppLog;

public class AudioEncoder {

    /**
     * Receives the encoded buffer, the count of valid bytes at its start, and the frame number.
     */
    public interface EncodedDataListener {
        void onEncoded(byte[] data, int length, int frameIndex);
    }

    private final static String TAG = "AudioEncoder";
    /**
     * Native encoder handle; 0 means none exists, which encodeFile checks before reading.
     */
    private long encoderHandle;
    private byte[] readBuffer;
    private int frameIndex;
    private HandlerThread handlerThread;
    private Handler handler;
    private EncodedDataListener listener;
    /**
     * Bytes of PCM read per step in the file paths, and also the file offset unit: index 3 starts
     * at byte 4800.
     */
    private final int frameSize = 1600;

    /**
     * Volatile because stopEncoding writes it from another thread while encodeFile polls it on the
     * handler thread.
     */
    private volatile boolean stopped;

    public AudioEncoder() {
        readBuffer = new byte[frameSize];
    }

    private void dispatchMessage(Message message) {
        switch (message.what) {
            case 1001: // 创建编码器
                createEncoder();
                break;
            case 1002: // 释放编码器
                releaseEncoder();
                break;
            case 1003: // 编码单帧
                byte[] data = (byte[]) message.obj;
                encodeFrame(data, message.arg1, message.arg2);
                break;
            case 1004: // 编码文件
                String filePath = (String) message.obj;
                encodeFile(filePath, message.arg1);
                break;
        }

    }

    /**
     * Returning true marks the message as handled, so the Handler's own handleMessage is not
     * called.
     */
    private boolean onMessage(Message message) {
        dispatchMessage(message);
        return true;
    }

    private void createEncoder() {
        int audioRate = 8000;

        int channelCount = 1;
        encoderHandle = OpusHelper.getInstance().createEncoder(audioRate, channelCount);
    }

    private void releaseEncoder() {
        // Runs on the handler thread. Unless start has already queued a new create message, the
        // messages still queued are dropped and the thread quits, so queueFrame and queueFile do
        // nothing until start runs again.
        OpusHelper.getInstance().destroyEncoder(encoderHandle);
        encoderHandle = 0;
        synchronized (this) {
            if (!handler.hasMessages(1001)) {
                handler.removeCallbacksAndMessages(null);

                handlerThread.quit();
                handlerThread = null;
                handler = null;
            }
        }
        AppLog.info(TAG, "Encoder released");
    }

    public void encodeSingleFrame(String filePath, int index) {
        int audioRate = 8000;

        int channelCount = 1;
        // A local encoder separate from encoderHandle, so this path leaves the queued state alone;
        // it is destroyed at the end, because exceptions are caught before that point.
        long encoderHandle = OpusHelper.getInstance().createEncoder(audioRate, channelCount);
        if (encoderHandle == 0) return;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filePath, "r");
            int offset = index * frameSize;
            file.seek(offset);

            byte[] tempBuffer = new byte[frameSize];
            // Only one read is made: a short read at end of file encodes just the bytes present,
            // and a read that returns nothing encodes nothing.
            int readBytes = file.read(tempBuffer, 0, frameSize);

            if (readBytes > 0) {
                byte[] pcmData = new byte[readBytes];
                System.arraycopy(tempBuffer, 0, pcmData, 0, readBytes);

                byte[] opusBuffer = new byte[frameSize];
                int opusResult = OpusHelper.getInstance().encode(encoderHandle, pcmData, opusBuffer);
                if (opusResult > 0) {
                    if (listener != null) {
                        // Reports the requested index rather than frameIndex, and leaves
                        // frameIndex unchanged.
                        listener.onEncoded(opusBuffer, opusResult, index);
                    }
                } else {
                    AppLog.debug(TAG, "编码pcm返回值：" + opusResult + " index:" + index);
                }
            }
            AppLog.info(TAG, "重发 PCM文件编码完成");
        } catch (Exception e) {
            AppLog.error(TAG, "编码pcm文件异常", e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        OpusHelper.getInstance().destroyEncoder(encoderHandle);
    }


    private void encodeFile(String filePath, int index) {
        // Message 1001 must create the encoder first; start queues it on the same handler, so it
        // runs before a later queueFile.
        if (encoderHandle == 0) {
            return;
        }
        // Reset here, so a stopEncoding call made before this message runs does not stop the loop.
        stopped = false;
        frameIndex = index;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filePath, "r");
            int offset = index * readBuffer.length;
            file.seek(offset);
            // Runs on the handler thread and sleeps 100 ms per frame, so messages queued
            // meanwhile, including live frames and stop, wait until the loop ends.
            while (true) {
                int readBytes = file.read(readBuffer, 0, readBuffer.length);
                // The loop ends at end of file, when read returns -1, or once stopEncoding is set;
                // in both cases frameIndex returns to 0.
                if (readBytes > 0 && !stopped) {
                    byte[] pcmData = new byte[readBytes];
                    System.arraycopy(readBuffer, 0, pcmData, 0, readBytes);

                    byte[] opusBuffer = new byte[frameSize];
                    int opusResult = OpusHelper.getInstance().encode(encoderHandle, pcmData, opusBuffer);

                    // frameIndex advances only when a frame is delivered, so failed encodes leave
                    // no gaps in the numbering.
                    if (opusResult > 0 && listener != null) {
                        listener.onEncoded(opusBuffer, opusResult, frameIndex);
                        frameIndex++;
                    } else {
                        AppLog.debug(TAG, "编码pcm返回值：" + opusResult + " index:" + frameIndex);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {

                    frameIndex = 0;
                    AppLog.info(TAG, "need PCM文件编码完成");
                    break;
                }

            }


        } catch (Exception e) {
            AppLog.error(TAG, "编码pcm文件异常", e);
        } finally {


            if (file != null) {

                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }


    }

    private void encodeFrame(byte[] inputData, int dataLength, int length) {
        byte[] opusBuffer = new byte[1600];
        int result = OpusHelper.getInstance().encode(encoderHandle, inputData, opusBuffer);
        AppLog.info(TAG, "实时编码pcm返回值：" + result);
        // Shares frameIndex with encodeFile, so live frames continue from the value a file run
        // leaves, which is 0 once it has ended.
        if (listener != null && result > 0) {
            listener.onEncoded(opusBuffer, result, frameIndex);
            frameIndex++;
        }
    }


    public void queueFrame(byte[] data, int dataLength, int length) {
        // Does nothing before start, or after a queued stop has run.
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.obj = data;
        message.arg1 = dataLength;
        message.arg2 = length;
        message.what = 1003;
        message.sendToTarget();
    }

    public void queueFile(String filePath, int index) {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.obj = filePath;
        message.what = 1004;
        message.arg1 = index;
        message.sendToTarget();
    }

    /**
     * Synchronized with the block in releaseEncoder. Either a pending release sees this create
     * message and keeps the thread, or it quits first and this call builds a new thread.
     */
    public synchronized void start() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("audio_encode");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), this::onMessage);
        }
        Message message = handler.obtainMessage();
        message.what = 1001;
        message.sendToTarget();
    }

    public void stop() {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 1002;
            message.sendToTarget();
        }
    }

    public void setListener(EncodedDataListener listener) {
        this.listener = listener;
    }

    public void stopEncoding() {
        stopped = true;
    }
}
