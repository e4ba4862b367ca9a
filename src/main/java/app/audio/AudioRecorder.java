/*
 * Records 16-bit mono 8000 Hz audio in 1600-byte reads. The audio either goes to a file at
 * outputPath or is passed to a PcmDataListener. prepare builds the AudioRecord and moves status to
 * READY. Each start method then checks status, starts capture, sets START and runs recordLoop on a
 * pool thread. The loop runs until stopRecording or release moves status off START. release frees
 * the recorder, after which prepare must run again.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util2.ThreadUtils;
import app.util2.AppLog;

public class AudioRecorder{
    /**
     * status stays NO_READY until prepare succeeds, and goes back to it on release. STOP allows
     * another start.
     */
    public enum RecordStatus {
        STATUS_NO_READY,
        STATUS_READY,
        STATUS_START,
        STATUS_PAUSE,
        STATUS_STOP
    }

    private static final String TAG = "AudioRecorder";
    private int bufferSize = 0;

    private AudioRecord audioRecord;
    /**
     * The loop on the pool thread keeps running only while this stays START. stopRecording on
     * another thread ends it.
     */
    private volatile RecordStatus status = RecordStatus.STATUS_NO_READY; //volatile:线程可见；

    private String outputPath;
    /**
     * A single buffer reused for every read, so a listener must copy what it keeps.
     */
    private byte[] buffer;

    private void recordToCallback(PcmDataListener listener) {
        recordLoop(listener);
    }

    private void recordToFile() {
        recordLoop(null);
    }

    private void recordLoop(PcmDataListener listener) {
        //创建文件
        FileOutputStream os = null;
        try {
            // With no output path nothing is written. In callback mode the file is left untouched,
            // while the data goes only to the listener.
            if (listener == null && !TextUtils.isEmpty(outputPath)) {
                // Any old recording at the path is deleted and rewritten.
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
                os = new FileOutputStream(file);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "打开写音频文件异常", e);
            // The state error is passed on to the pool thread instead of recording. A missing
            // directory only logs, and then the loop runs with nothing written.
            throw new IllegalStateException(e.getMessage());
        } catch (FileNotFoundException e) {
            Log.e(TAG, "文件不存在", e);
        }

        // 循环
        while (status == RecordStatus.STATUS_START) {
            // Results of zero or less, such as error codes, are skipped below, and the loop keeps
            // reading while status is START.
            int size = audioRecord.read(buffer, 0, bufferSize);
            AppLog.info(TAG, "read audio size " + size);
            if(size > 0) {
                try {
                    if(listener != null) {
                        listener.onPcmData(buffer, 0, size);
                    } else if (os != null) {
                        os.write(buffer, 0, size);
                    }
                } catch (IOException e) {
                    AppLog.error(TAG, "读取录音数据异常", e);
                }
            }
        }

        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                AppLog.debug(TAG, e.getMessage());
            }
        }
    }

    /***
     * 准备音频流
     */
    public void prepare() {
        // 800 samples of 2 bytes each, which is also the minimum buffer size passed to
        // AudioRecord.
        bufferSize = 2 * 800;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000  , AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // Only a constructor that does not throw reaches READY. On failure status stays
            // NO_READY, so both start methods then throw.
            status = RecordStatus.STATUS_READY;
        }catch (Exception e){
            e.printStackTrace();
        }
        buffer = new byte[bufferSize];
        AppLog.info(TAG, "bufferSizeInBytes="+bufferSize);
    }

    /***
     * 释放资源
     */
    public void release() {
        Log.d(TAG, "===release===");
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        // After this, prepare must run again before either start method.
        status = RecordStatus.STATUS_NO_READY;
    }


    /**
     * Throws if not prepared or already recording. If AudioRecord is not initialized it quietly
     * does nothing.
     */
    public void startRecordingWithCallback(PcmDataListener callback) {
        if (status == RecordStatus.STATUS_NO_READY) {
            throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
        }
        if (status == RecordStatus.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }
        Log.d(TAG, "===startRecord===" + audioRecord.getState());
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            try {
                audioRecord.startRecording();
                // Set before the loop thread starts, so that loop does not exit at once.
                status = RecordStatus.STATUS_START;
                ThreadUtils.execute2(() -> recordToCallback(callback));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 缓存录制音频
     */
    public void startRecord(String path) {
        if (status == RecordStatus.STATUS_NO_READY) {
            throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
        }
        if (status == RecordStatus.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }
        // Set before starting so that the file loop reads the new path.
        this.outputPath = path;
        Log.d(TAG, "===startRecord===" + audioRecord.getState());
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            try {
                audioRecord.startRecording();
                status = RecordStatus.STATUS_START;
                ThreadUtils.execute2(this::recordToFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 停止录音
     */
    public void stopRecording() {
        Log.d(TAG, "===stopRecord===");
        if (status == RecordStatus.STATUS_NO_READY || status == RecordStatus.STATUS_READY) {
            AppLog.debug(TAG, "record is not start");
        } else {
            if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            // STOP is not READY, so a later start passes the status checks and uses the same
            // AudioRecord.
            status = RecordStatus.STATUS_STOP;
        }
    }
}
