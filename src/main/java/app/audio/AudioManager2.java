/*
 * Runs the voice pipeline: PCM, from a file or the microphone, goes through AudioEncoder, and each
 * encoded frame goes to the sender with its index. A frame the sender reports lost is re-encoded
 * from audioPath on a pool thread. initVoice sends the device a setup command with the frame
 * count. Only after it succeeds does the file or live data start flowing. startVoiceSession must
 * run first, because the encoder drops work while its thread is not running. release stops the
 * sender, the recorder and the encoder in that order.
 */
package app.audio;

import android.text.TextUtils;

import app.callback.CmdResult;

import com.briritor.x8sdk.entity.VoiceInitParam;

import java.io.IOException;
import java.io.RandomAccessFile;

import app.util2.ThreadUtils;
import app.util2.AppLog;

import app.control2.SdkCommandSender;

/**
 * 实时音频传输：录音获取PCM -> 编码 -> 传输
 * 文件音频传输：文件读取PCM -> 编码 -> 传输
 */
public class AudioManager2 {
    private AudioEncoder encoder = new AudioEncoder();
    private AudioRecorder recorder;
    private String audioPath;
    private AudioSender packetLossMonitor = new AudioSender();
    /**
     * Set only once initVoice gets past its file check.
     */
    private int playType;
    
    public AudioManager2() {
        packetLossMonitor.setListener(new AudioSender.FrameListener() {
            @Override
            public void onPacketLost(int streamId, int index) {
                AppLog.info("AudioManager", "丢包开始重发：streamid=" + streamId + "index=" + index);
                // Runs off the caller's thread. Because reencodeFrame uses its own encoder, this
                // can overlap file encoding on the worker.
                ThreadUtils.execute2(new Runnable() {
                    @Override
                    public void run() {
                        // Uses audioPath as it is when the loss is reported, so changing the path
                        // during a session re-reads the new file.
                        encoder.reencodeFrame(audioPath, index);
                    }
                });
            }
        });

        encoder.setListener(new AudioEncoder.EncodedFrameListener() {
            @Override
            public void onFrameEncoded(byte[] frame, int length, int frameIndex) {
                // Every encoded frame, live, file or re-sent, goes to the sender with its frame
                // index.
                packetLossMonitor.sendFrame(frame, length, frameIndex);
            }
        });
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * 与下位机修改状态，设置上传文件
     * playType 0录音 1录制文件播放 2循环播放
     */
    public void initVoice(final int playType, int streamId, int soundType) {
        //获取音频文件长度,用于计算帧数
        RandomAccessFile dis = null;
        long fileLength = 0L;
        try {
            if (!TextUtils.isEmpty(audioPath)) {
                dis = new RandomAccessFile(audioPath, "r");
                fileLength = dis.length();
                AppLog.info("AudioManager", "pcm file size=" + fileLength);
                // dis stays non-null after closing, so the check below can tell whether the open
                // succeeded.
                dis.close();
            }
        } catch (IOException ex) {
            AppLog.debug("AudioManager", "file open exception:" + ex.getMessage());
        }

        // dis is set only if the file opened. Single and loop playback need the file, while
        // recording continues without it.
        if (dis == null && (playType == 1 || playType == 2)) {
            return;
        }
        this.playType = playType;

        // One frame per 1600 bytes. For example, a 16000-byte file gives 10. The count wraps when
        // cast to short above 32767 frames, and is 0 when there is no file.
        short totalCount = (short) (fileLength / (40 * 40));
        AppLog.info("AudioManager", "pcm file count = " + totalCount);
        VoiceInitParam voiceInitParam = new VoiceInitParam();
        voiceInitParam.sampleRate = 8000;
        voiceInitParam.frameSize = 800;
        voiceInitParam.frameCount = totalCount;
        voiceInitParam.playType = (byte) playType;
        voiceInitParam.channel = 1;
        voiceInitParam.encodeType = 0;
        voiceInitParam.volume = 32;
        voiceInitParam.streamId = (byte) streamId;
        voiceInitParam.sound_type = (byte) soundType;

        // The result comes back asynchronously. playType is passed with it, so a later initVoice
        // cannot change how this reply is handled.
        SdkCommandSender.getInstance().sendVoiceInit(voiceInitParam, (result, message) -> onVoiceInitResult(playType, result, message));
    }

    private void onVoiceInitResult(int playType, CmdResult result, Object o) {
        AppLog.info("AudioManager", "init voice result : " + result.success);
        if (result.success) {
            if (playType == 1 || playType == 2) {
                // A file always starts at frame 0.
                encoder.enqueueFile(audioPath, 0);
            } else if (playType == 0) {
                AudioManager2 manager = this;
                startRecording((pcmData, offset, size) -> manager.forwardPcmFrame(pcmData, offset, size));
            }
        }
    }

    private void forwardPcmFrame(byte[] source, int offset, int length) {
        byte[] backup = new byte[length];
        // The recorder reuses one buffer for every read, so each frame is copied before being
        // queued for the worker thread.
        System.arraycopy(source, offset, backup, 0, length);
        encoder.enqueueFrame(backup, 0, length);
    }

    /**
     * Call this before initVoice. Otherwise the encoder has no thread and the frames queued on
     * success are dropped.
     */
    public void startVoiceSession() {
        packetLossMonitor.startEncoder();
        packetLossMonitor.startThread();

        encoder.start();
    }

    /**
     * Ends a file loop and tells the device to pause this stream. A running microphone recording
     * is not stopped.
     */
    public void pauseVoice(int playerIndex) {
        encoder.stopEncoding();
        SdkCommandSender.getInstance().sendByteRequest((byte) playerIndex, (byte) 0, (result, message) -> onVoicePaused(result, message));
    }

    private static void onVoicePaused(CmdResult result, Object o) {
        AppLog.info("AudioManager", "暂停喊话器：" + result.success);
    }

    public void startRecording(PcmDataListener callback) {
        try {
            // The recorder is prepared once and reused. The IllegalStateException that a
            // non-prepared or busy recorder throws is logged here.
            if (recorder == null) {
                recorder = new AudioRecorder();
                recorder.prepare();
            }
            recorder.startRecordingWithCallback(callback);
        } catch (Exception e) {
            AppLog.error("AudioManager", "start record exception", e);
        }
    }

    public void startRecordingToFile(String filePath) {
        if (recorder == null) {
            recorder = new AudioRecorder();
            recorder.prepare();
        }
        // Later file playback and loss re-sends read from this recorded file. Unlike
        // startRecording, errors from startRecord are not caught here.
        this.audioPath = filePath;
        recorder.startRecord(filePath);
    }

    public void stopRecording() {
        if(recorder != null) {
            recorder.stopRecording();
        }
    }

    public void release() {
        packetLossMonitor.stopEncoder();
        stopRecording();
        if(recorder != null) {
            recorder.release();
            recorder = null;
        }
        encoder.release();
        packetLossMonitor.stopThread();
    }
}
