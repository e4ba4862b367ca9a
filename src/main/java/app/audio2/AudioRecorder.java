/*
 * Captures microphone audio with AudioRecord at 8000 Hz, mono, 16-bit PCM, in 1600-byte reads. A
 * volatile status field is the state machine shared with the worker thread. init moves it to READY
 * only if constructing AudioRecord does not throw. Either start method moves it to START and
 * spawns a read loop through ThreadUtils.execute2, and stopRecord sets STOP, which ends that loop.
 * Each chunk goes either to a FrameCallback or to the file at outputPath. release frees
 * AudioRecord and returns to NO_READY, so init must run again before a new start.
 */
package app.audio2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util2.AppLog;
import app.util2.ThreadUtils;

public class AudioRecorder {

    private String outputPath;
    private byte[] buffer;
    private AudioRecord audioRecord;
    private int bufferSize = 0;
    /**
     * Volatile so the reading thread sees the change made by stopRecord on another thread and
     * leaves its loop.
     */
    private volatile RecordStatus status = RecordStatus.STATUS_NO_READY;

    public void init() {
        // 1600 bytes is used both as AudioRecord's buffer size and as the size of each read; at
        // 16-bit mono that is 800 samples.
        bufferSize = 1600;
        try {
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                    8000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
            status = RecordStatus.STATUS_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The buffer is allocated even when construction fails; status then stays NO_READY and
        // both start methods refuse to run.
        buffer = new byte[bufferSize];
        AppLog.info("AudioRecorder", "bufferSizeInBytes=" + bufferSize);

    }

    public void release() {
        Log.d("AudioRecorder", "===release===");
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        status = RecordStatus.STATUS_NO_READY;

    }

    public void startRecord(FrameCallback callback) {
        // Both start methods reject NO_READY and START but accept READY and STOP, so a stopped
        // recorder can be restarted without calling init again.
        if (status == RecordStatus.STATUS_NO_READY) {
            throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
        }
        if (status == RecordStatus.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }
        Log.d("AudioRecorder", "===startRecord===" + audioRecord.getState());
        // If AudioRecord is not in STATE_INITIALIZED, the call returns silently with status
        // unchanged and no reading thread.
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            try {
                audioRecord.startRecording();
                status = RecordStatus.STATUS_START;
                ThreadUtils.execute2(() -> {
                    readWithCallback(callback);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startRecordToFile(String path) {
        if (status == RecordStatus.STATUS_NO_READY) {
            throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
        }
        if (status == RecordStatus.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }

        this.outputPath = path;
        Log.d("AudioRecorder", "===startRecord===" + audioRecord.getState());
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            try {
                audioRecord.startRecording();
                status = RecordStatus.STATUS_START;
                ThreadUtils.execute2(() -> {
                    readToFile();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void stopRecord() {
        Log.d("AudioRecorder", "===stopRecord===");
        // Only a recorder that has left READY stops AudioRecord; setting STOP afterwards ends the
        // read loop at its next status check.
        if (status == RecordStatus.STATUS_NO_READY || status == RecordStatus.STATUS_READY) {
            AppLog.debug("AudioRecorder", "record is not start");
        } else {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            status = RecordStatus.STATUS_STOP;
        }
    }

    public enum RecordStatus {
        STATUS_NO_READY,
        STATUS_READY,
        STATUS_START,
        STATUS_PAUSE,
        STATUS_STOP
    }

    private void readWithCallback(FrameCallback callback) {
        readLoop(callback);
    }

    private void readToFile() {
        readLoop(null);
    }

    /**
     * outputPath persists across starts, but only a file recording (no callback) opens and
     * recreates that file.
     */
    private void readLoop(FrameCallback callback) {
        FileOutputStream fos = null;
        try {
            // Deleting any existing file first makes each file recording start from an empty file
            // instead of appending.
            if (callback == null && !TextUtils.isEmpty(outputPath)) {
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
                fos = new FileOutputStream(file);// 建立一个可存取字节的文件
            }
        } catch (IllegalStateException e) {
            Log.e("AudioRecorder", "打开写音频文件异常", e);
            throw new IllegalStateException(e.getMessage());
        } catch (FileNotFoundException e) {
            Log.e("AudioRecorder", "文件不存在", e);
        }

        while (status == RecordStatus.STATUS_START) {
            // read blocks until audio is available, so the loop notices STOP only after the
            // current read returns.
            int readSize = audioRecord.read(buffer, 0, bufferSize);
            AppLog.info("AudioRecorder", "read audio size " + readSize);
            // Zero or negative results are skipped and read again at once.
            if (readSize > 0) {
                try {
                    if (callback != null) {
                        // The callback receives the shared buffer, which the next read overwrites,
                        // so it must copy any bytes it keeps before returning.
                        callback.onFrame(buffer, 0, readSize);
                    } else if (fos != null) {
                        fos.write(buffer, 0, readSize);
                    }
                } catch (IOException e) {
                    AppLog.error("AudioRecorder", "读取录音数据异常", e);
                }
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                AppLog.debug("AudioRecorder", e.getMessage());
            }
        }
    }
}
