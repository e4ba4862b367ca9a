/*
 * Records speech to one PCM file, then plays that file through AudioManager2 in single or recycle
 * mode. The speak button toggles recording, a periodic tick counts the seconds and cuts recording
 * at its limits, and stopping hands the recorded length to playSelector. updateStatus feeds
 * playback state back in to drive the countdown, the play button's selection and rotation, and
 * whether the mode tab can be changed. The recycle choice is stored under "mega_is_recycle" and
 * restored at construction. A confirmed save copies the recording into an audio folder on a
 * background thread, and detaching stops recording, clears queued ticks, releases the manager and
 * disposes any pending save.
 */
package com.briritor.app.x8p.ui.megaphone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.ack.AckVoiceState;
import app.audio.AudioManager2;
import app.util2.AppLog;
import app.util2.FileUtils;
import app.geo.TimeFormatter;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8p.widget.X8TabHost;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.common.widget.RotateImageView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.widget.impl.NoDoubleClickListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class InstantBroadcastView extends FrameLayout {

    private Handler handler = new Handler(Looper.getMainLooper());
    private RotateImageView playButton;
    /**
     * Path of the single recording, overwritten by each new recording and played by startAction.
     */
    private String filePath = "";
    private String dirPath;
    private TextView speakButton;
    private ImageView uploadButton;
    private X8TabHost playWayTab;
    private TextView recordTimeView;
    private PeriodicTask recorder;
    private TextView playTimeView;
    private OnRecordChangedListener recordListener;
    /**
     * True for recycle playback, false for single playback; it decides the initVoice mode and the
     * 120-second limits.
     */
    private boolean recycleMode;
    private AudioManager2 audioManager;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
    /**
     * inPlaying and playMode hold the last state applied to the play button, so updateStatus can
     * skip unchanged updates.
     */
    private boolean inPlaying;
    private int playMode;
    /**
     * Length in seconds of the current recording, used for the recycle limit and the countdown.
     * Example: a 160000-byte file at startup gives 160000 / 2 / 8000 = 10.
     */
    private int playTime;
    private Disposable saveSubscription;

    public InstantBroadcastView(Context context, AudioManager2 presenter) {
        super(context);
        this.audioManager = presenter;
        initView(context);
    }

    private void playSelector() {
        // Recycle playback is refused for recordings longer than 120 seconds. A recording cut at
        // exactly 120 in recycle mode gives playTime 120, which is not above 120, so it still
        // plays.
        if (playTime > 120 && recycleMode) {
            X8ToastUtil.showToast(getContext(), R.string.x8s21_voice_not_support, Toast.LENGTH_SHORT);
            return;
        }
        if (inPlaying) {
            pauseAction();
        } else {
            startAction();
        }
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_layout_instant_broadcast, this, true);
        recordTimeView = view.findViewById(R.id.tv_record_time);
        speakButton = view.findViewById(R.id.tv_speak);
        // The speak button's selected state marks an active recording: startRecord sets it and
        // stopRecord clears it.
        speakButton.setOnClickListener((v) -> {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                X8ToastUtil.showToast(context,R.string.x8s21_no_audio_permission,Toast.LENGTH_SHORT);
            } else {
                if (!v.isSelected()) {
                    playTime = 0;
                    startRecord();
                    // Pausing right after recording starts stops any playback of the file that is
                    // now being overwritten.
                    pauseAction();
                } else {
                    // playTime must be copied before stopRecord, because stopRecord resets
                    // recordTime to 0 through showUploadIcon.
                    playTime = recordTime;
                    stopRecord();
                    playSelector();
                }
            }
        });
        playWayTab = view.findViewById(R.id.th_play_way);
        playWayTab.setOnSelectListener((index, text, lastIndex) -> {
            // Tab index 0 means single playback and any other index means recycle playback; the
            // choice is saved and read back in initView.
            if (index == 0) {
                setRecycleMode(false);
                SPStoreManager.getInstance().saveBoolean("mega_is_recycle", false);
            } else {
                setRecycleMode(true);
                SPStoreManager.getInstance().saveBoolean("mega_is_recycle", true);
            }
        });
        playButton = view.findViewById(R.id.iv_play);
        playButton.setRotateOrientation(false);
        playButton.setDeltaStep(4);
        playButton.setOnClickListener(new NoDoubleClickListener(1500) {
            @Override
            protected void onNoDoubleClick(View view) {
                playSelector();
            }
        });
        uploadButton = view.findViewById(R.id.iv_upload);
        uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getContext().getString(R.string.x8s21_save_audio_title);
                String content = getContext().getString(R.string.x8s21_save_audio_tips);
                String left = getContext().getString(R.string.cancel);
                String right = getContext().getString(R.string.ensure);
                CustomDoubleDialog dialog = new CustomDoubleDialog(getContext(), title, content, left, right, new CustomDoubleDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        startSave();
                    }
                });
                dialog.show();
            }
        });
        // Each tick of recorder runs on the main-looper handler, so the counter and the TextView
        // are updated on the UI thread.
        recorder = PeriodicTask.builder().setPeriod(1.0).setHandlerTask(handler, () -> {
            recordTime++;
            recordTimeView.setText(recordTime + "s");
            // Recording is cut at 300 s in any mode, and at 120 s in recycle mode; both paths then
            // start or pause playback through playSelector.
            if (recordTime >= 300) {
                X8ToastUtil.showToast(getContext(), R.string.x8s21_voice_too_long, Toast.LENGTH_SHORT);
                playTime = recordTime;
                stopRecord();
                playSelector();
            } else if (recordTime >= 120 && recycleMode) {
                X8ToastUtil.showToast(getContext(), R.string.x8s21_recycle_record_too_long, Toast.LENGTH_SHORT);
                playTime = recordTime;
                stopRecord();
                playSelector();
            }
        }).build();
        File cacheDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (cacheDir != null) {
            filePath = cacheDir.getPath() + File.separator + "record.pcm";
            dirPath = cacheDir.getPath() + File.separator + "audio" + File.separator;
        }
        playTimeView = (TextView) view.findViewById(R.id.tv_play_time);
        File file = new File(filePath);
        if (file.exists()) {
            // The recorded length is derived from the size of the file left from an earlier
            // recording. Example: 320000 bytes gives 320000 / 2 / 8000 = 20.
            playTime = (int) ((file.length() / 2) / 8000);
            playTimeView.setText(TimeFormatter.formatDuration(playTime));
        }
        recycleMode = SPStoreManager.getInstance().getBoolean("mega_is_recycle", false);
        playWayTab.setSelect(recycleMode ? 1 : 0);
        // setRecycleMode is called directly so the play button background and rotation match the
        // stored mode on startup.
        setRecycleMode(recycleMode);
    }

    private void startSave() {
        // The result is kept in saveSubscription so onDetachedFromWindow can call dispose() on it while
        // a save may still be running.
        saveSubscription = Observable.<Boolean>create(emitter -> {
            // Only one value is emitted, and it is computed on the io scheduler so the file copy
            // stays off the main thread.
            emitter.onNext(saveAudioFile());
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
            // A false result shows nothing, so a missing recording or a failed copy is silent
            // apart from the log.
            if (aBoolean) {
                X8ToastUtil.showToast(getContext(), getContext().getString(R.string.x8s21_save_success), Toast.LENGTH_SHORT);
            }
        });

    }

    private boolean saveAudioFile() {
        File recordFile = new File(filePath);
        if (recordFile.exists()) {
            try {
                //移除超过5个的文件
                File[] list = new File(dirPath).listFiles();
                // With five or more files present, the oldest by modification time is deleted
                // before the new copy is added.
                if (list != null && list.length >= 5) {
                    Arrays.sort(list, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
                    // One file at most is removed per save, so a folder holding exactly five files
                    // is back to five after the copy.
                    AppLog.info("InstantBroadcastView","删除多余的文件：" + list[0].delete());
                }
                long lastModified = recordFile.lastModified();
                // The saved name comes from the recording's modification time, formatted as
                // yyyy-MM-dd_HH-mm-ss.
                String date = timeFormat.format(new Date(lastModified));
                //以录音文件的修改时间命名
                String fileName = date + ".pcm";
                FileUtils.copyFile(recordFile, new File(dirPath + fileName));
                return true;
            } catch (Exception e) {
                AppLog.error("InstantBroadcastView","保存音频文件异常",e);
                return false;
            }
        } else {
            return false;
        }
    }

    public void updateStatus(AckVoiceState ackVoiceState){
        // A state with a nonzero stream id only re-enables the mode tab and stops the rotation,
        // leaving the countdown and the cached play state untouched.
        if (ackVoiceState.getStreamId() != 0) {
            playWayTab.setEnabled(true);
            playButton.setRotating(false);
            return;
        }
        boolean inPlaying = ackVoiceState.getStatus() == 1;
        int playMode = ackVoiceState.getPlayType();
        // The mode tab stays locked while in single mode once the recorded time is over 120
        // seconds; otherwise it is locked only while playing.
        if (!recycleMode && recordTime > 120) {
            playWayTab.setEnabled(false);
        } else {
            playWayTab.setEnabled(!inPlaying);
        }

        if (inPlaying) {
            // Shows the remaining time. Example: playTime 40 and percent 25 gives 40 - 25 * 40 /
            // 100 = 30. Multiplying before dividing keeps integer division from zeroing the
            // fraction.
            int curPlayTime = playTime - ackVoiceState.getPercent() * playTime / 100;
            playTimeView.setText(TimeFormatter.formatDuration(curPlayTime));
        }
        if (this.inPlaying != inPlaying || this.playMode != playMode) {
            this.inPlaying = inPlaying;
            this.playMode = playMode;
            playButton.setSelected(inPlaying);
            // The button rotates only while playing with play type 2, the same mode value
            // startAction passes to initVoice in recycle mode.
            playButton.setRotating(inPlaying && playMode == 2);
        }
    }

    private void startAction() {
        // The path is set before initVoice so the manager plays the latest recording.
        audioManager.setAudioPath(filePath);
        if (recycleMode) {
            audioManager.initVoice(2, 0, 0);
        } else {
            audioManager.initVoice(1, 0, 0);
        }
    }

    private void pauseAction() {
        audioManager.pauseVoice(0);
    }

    private void setRecycleMode(boolean recycleMode) {
        this.recycleMode = recycleMode;
        playButton.setRotateVisible(recycleMode);
        if (recycleMode) {
            playButton.setBackgroundResource(R.drawable.x8s21_recycle_play_bg);
        } else {
            playButton.setBackgroundResource(R.drawable.x8s21_single_play_bg);
        }
    }

    /**
     * Seconds counted by recorder. It is reset to 0 both when a recording starts and when one
     * stops.
     */
    private int recordTime;

    private void startRecord() {
        playTimeView.setText("");
        // The play button stays disabled while recording and is re-enabled in stopRecord.
        playButton.setEnabled(false);
        speakButton.setText(R.string.x8s21_stop_speak);
        speakButton.setSelected(true);
        playWayTab.setEnabled(true);
        resetRecord();
        audioManager.startRecordingToFile(filePath);
        if (recordListener != null) {
            recordListener.onRecordChanged(true);
        }
    }

    private void resetRecord() {
        recordTime = 0;
        uploadButton.setVisibility(INVISIBLE);
        recorder.stop();
        // Stopping before starting restarts the periodic tick, so no earlier schedule carries over
        // into the new count.
        recorder.start();
    }

    private void stopRecord() {
        // Callers must set playTime before calling this, because the displayed length is read from
        // it.
        playTimeView.setText(TimeFormatter.formatDuration(playTime));
        playButton.setEnabled(true);
        audioManager.stopRecording();
        speakButton.setText(R.string.x8s21_start_speak);
        speakButton.setSelected(false);
        recordTimeView.setText("");
        showUploadIcon();
        if (recordListener != null) {
            recordListener.onRecordChanged(false);
        }
    }

    private void showUploadIcon() {
        recordTime = 0;
        recorder.stop();
        uploadButton.setVisibility(VISIBLE);
    }

    public void setOnRecordChangedListener(OnRecordChangedListener listener) {
        recordListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        audioManager.startVoiceSession();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stopRecord runs even when nothing is recording, so the listener always receives false on
        // detach.
        stopRecord();
        // Clears every queued task on the handler, including pending recorder ticks, so none runs
        // after detach.
        handler.removeCallbacksAndMessages(null);
        audioManager.release();
        if (saveSubscription != null) {
            saveSubscription.dispose();
        }
        AppLog.info("InstantBroadcastView","onDetachedFromWindow");
    }

    public interface OnRecordChangedListener {
        /**
         * Receives true when recording starts and false when it stops.
         */
        void onRecordChanged(boolean inRecording);
    }
}
