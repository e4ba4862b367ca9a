/*
 * Drives a voice broadcast by sending a voice-init command through SdkCommandSender. Once that
 * command succeeds, it feeds PCM audio into an AudioEncoder, taken either from the file at
 * filePath (play types 1 and 2) or from the microphone (type 0). The encoder's output callback
 * enqueues each frame on an AudioSender. When the sender reports a stream id and index, that
 * single frame is encoded again from filePath on a worker thread. startSend must run before audio
 * flows, because AudioSender drops frames while its thread is not started.
 */
package app.audio2;

import android.text.TextUtils;

import app.control2.SdkCommandSender;
import app.util2.AppLog;
import app.util2.ThreadUtils;

import com.briritor.x8sdk.entity.VoiceInitParam;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioManager2 {

    private AudioSender sender;
    private AudioEncoder packetSender;
    private AudioRecorder recorder;
    private int playType;
    private String filePath;

    public AudioManager2() {
        packetSender = new AudioEncoder();
        sender = new AudioSender();
        sender.setListener(new AudioSender.FrameListener() {
            @Override
            public void onFrame(int streamid, int index) {
                AppLog.info("AudioManager", "丢包开始重发：streamid=" + streamid + "index=" + index);
                // Reads filePath when the callback fires, not when it was registered, so changing
                // the path while sending changes which file the re-encoded frame comes from.
                ThreadUtils.execute2(() ->packetSender.encodeSingleFrame(filePath,index));
            }
        });

        packetSender.setListener((data, offset, len) -> {
            sender.enqueueFrame(data, offset, len);
        });
    }

    /**
     * The recorder reuses one read buffer for every chunk, so the chunk is copied into a fresh
     * array before queueing; without the copy the next read would overwrite data still waiting in
     * the queue.
     */
    private void feedPacket(byte[] data, int offset, int len) {
        byte[] newData = new byte[len];
        System.arraycopy(data, offset, newData, 0, len);
        packetSender.queueFrame(newData, 0, newData.length);
    }

    /**
     * The sender's handler thread is started before packetSender.start, so frames the encoder
     * emits find a handler instead of being dropped by enqueueFrame.
     */
    public void startSend() {
        sender.startEncoder();
        sender.startThread();
        packetSender.start();
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void initVoice(int type, int streamID, int soundtype) {
        RandomAccessFile file = null;
        long size = 0;
        try {
            if (!TextUtils.isEmpty(filePath)) {
                file = new RandomAccessFile(filePath, "r");
                size = file.length();
                AppLog.info("AudioManager", "pcm file size=" + size);
            }
        } catch (IOException e) {
            AppLog.debug("AudioManager", "file open exception:" + e.getMessage());
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }

        // file stays non-null after close, so this only tests whether opening succeeded. Types 1
        // and 2 require the file; other types continue with size 0.
        if (file == null && (type == 1 || type == 2)) {
            return;
        }

        this.playType = type;
        // Frame count is the file length divided by 1600 bytes, e.g. a 16000-byte file gives 10,
        // and non-file types send 0; the cast keeps only the low 16 bits, so counts above 32767
        // wrap.
        short count = (short) (size / 1600);
        AppLog.info("AudioManager", "pcm file count = " + count);
        VoiceInitParam param = new VoiceInitParam();
        param.sampleRate = 8000;
        param.frameSize = 800;
        param.frameCount = count;
        param.playType = (byte) type;
        param.channel = 1;
        param.encodeType = 0;
        param.volume = 32;
        param.streamId = (byte) streamID;
        param.sound_type = (byte) soundtype;
        SdkCommandSender.getInstance().sendVoiceInit(param, (c, obj) -> {
            AppLog.info("AudioManager", "init voice result : " + c.success);
            if (c.success) {
                // types 1 and 2 play the recorded file, type 0 streams from the microphone
                if (type == 1 || type == 2) {
                    packetSender.queueFile(filePath, 0);
                } else if (type == 0) {
                    startRecord((data, offset, len) ->feedPacket(data, offset, len));
                }
            }
        });
    }

    /**
     * Creates and initializes the recorder lazily on first use; exceptions from AudioRecorder,
     * such as its not-initialized or already-recording IllegalStateException, are logged here
     * rather than thrown.
     */
    public void startRecord(FrameCallback callback) {
        try {
            if (recorder == null) {
                recorder = new AudioRecorder();
                recorder.init();
            }
            recorder.startRecord(callback);
        } catch (Exception e) {
            AppLog.error("AudioManager", "start record exception", e);
        }
    }

    /**
     * Unlike startRecord, exceptions from the recorder propagate to the caller; the path also
     * becomes filePath, so a later initVoice with type 1 or 2 plays this recording.
     */
    public void startRecordToFile(String path) {
        if (recorder == null) {
            recorder = new AudioRecorder();
            recorder.init();
        }
        this.filePath = path;
        recorder.startRecordToFile(path);
    }

    /**
     * Stops local encoding first, then sends a byte request carrying the type and 0; the result is
     * only logged.
     */
    public void pauseSpeaker(int type) {
        packetSender.stopEncoding();
        SdkCommandSender.getInstance().sendByteRequest((byte) type, (byte) 0, (c, obj) -> {AppLog.info("AudioManager", "暂停喊话器：" + c.success);});
    }

    public void stopRecord() {
        if (recorder != null) {
            recorder.stopRecord();
        }
    }

    /**
     * Stops the presenter and the recording before freeing the recorder, then stops the encoder
     * and finally the sender thread, whose pending frames are discarded.
     */
    public void release() {
        sender.stopEncoder();
        stopRecord();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        packetSender.stop();
        sender.stopThread();
    }

}
