/*
 * Records a clip to one fixed file, plays it back once or in a loop, and can copy it into a folder
 * that keeps at most five saved clips. The speak button toggles recording: beginRecording starts a
 * timer that ticks into onRecordTick, and finishRecording stops it, after which playback starts
 * right away. The selected tab picks single or recycle mode, which is stored under the
 * "mega_is_recycle" preference and restored when the view is built. Play-state acks arrive through
 * onStatusChanged, which keeps the playing flag that togglePlayback reads. Saving runs off the
 * main thread, and its toast is posted back to the main thread.
 */
package com.briritor.app.x8d.ui.megaphone;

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

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8TabHost;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.common.widget.RotateImageView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.widget.impl.NoDoubleClickListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.disposables.Disposable;

import app.audio2.AudioManager2;

import app.provider.ProviderHolder;
import app.rx.AndroidSchedulers;
import app.util2.AppLog;
import app.util2.FileUtils;
import app.geo.TimeFormatter;

import app.ack.AckVoiceState;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class InstantBroadcastView extends FrameLayout {

    /**
     * Main-looper handler that the record timer posts its ticks on; onDetachedFromWindow clears
     * its pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays empty when no external music directory exists; otherwise it names record.pcm there,
     * the one file that recording writes to and playback reads.
     */
    private String recordFilePath = "";
    /**
     * Ends with a separator, so saveRecording can append a file name directly.
     */
    private String recordDir;
    private PeriodicTask recorder;
    /**
     * Seconds counted by the timer for the recording in progress; set back to 0 when a recording
     * starts and when it finishes.
     */
    private int recordSeconds;
    /**
     * Length in seconds of the last recorded clip, or of record.pcm found at start-up; it drives
     * the remaining-time display and the 120-second recycle check in togglePlayback.
     */
    private int durationSeconds;
    private TextView recordTimeView, playTimeView;
    private TextView speakButton;
    private RotateImageView playButton;
    private ImageView uploadButton;
    private X8TabHost tabHost;
    private AudioManager2 controller;
    private Disposable saveSubscription;
    private OnRecordChangedListener recordChangedListener;
    private boolean recycleMode;
    /**
     * Together with playState, holds the values from the last onStatusChanged ack; togglePlayback
     * uses this flag to choose between pausing and starting.
     */
    private boolean playing;
    private int playState;

    /**
     * Saved clip names come from this pattern, so two saves of a recording with the same
     * last-modified second produce the same name.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);

    /**
     * The speak button's selected state doubles as the recording flag: beginRecording sets it and
     * finishRecording clears it, so one click starts and the next stops. Without the record-audio
     * permission nothing changes.
     */
    private void onSpeakClick(Context context, View view) {
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            X8ToastUtil.showToast(context, R.string.x8s21_no_audio_permission, Toast.LENGTH_SHORT);
            return;
        }
        boolean selected = view.isSelected();
        if (!selected) {
            durationSeconds = 0;
            beginRecording();
            startRecorder();
        } else {
            // Copied before finishRecording, because finishRecording zeroes recordSeconds.
            durationSeconds = recordSeconds;
            finishRecording();
            // 录完后自动开始播放
            togglePlayback();
        }
    }

    /**
     * Index 0 is single mode and any other index is recycle mode; the choice is persisted so the
     * next view opens on the same tab.
     */
    private void onTabSelected(int index, String text, int lastIndex) {
        if (index == 0) {
            setRecycleMode(false);
            SPStoreManager.getInstance().saveBoolean("mega_is_recycle", false);
        } else {
            setRecycleMode(true);
            SPStoreManager.getInstance().saveBoolean("mega_is_recycle", true);
        }
    }

    private void onRecordTick() {
        // The count goes up before the limit checks run. So recycle mode stops on the 120th tick.
        recordSeconds++;
        recordTimeView.setText(recordSeconds + "s");
        // In recycle mode the 120 branch fires first, so this 300 branch only ever ends
        // single-mode recordings.
        if (recordSeconds >= 300) {
            // 单次录音不能超过300秒
            X8ToastUtil.showToast(getContext(), R.string.x8s21_voice_too_long, Toast.LENGTH_SHORT);
            durationSeconds = recordSeconds;
            finishRecording();
            // 自动播放即时录音
            togglePlayback();
        } else if (recordSeconds >= 120 && recycleMode) {
            // 循环喊话录音不能超过120秒
            X8ToastUtil.showToast(getContext(), R.string.x8s21_recycle_record_too_long, Toast.LENGTH_SHORT);
            // Here durationSeconds is 120, which passes togglePlayback's more-than-120 recycle
            // check, so the clip still plays.
            durationSeconds = recordSeconds;
            finishRecording();
            // 自动播放即时录音
            togglePlayback();
        }
    }

    private void togglePlayback() {
        // Only clips longer than 120 seconds are refused in recycle mode, for example a 200-second
        // clip recorded in single mode before switching tabs; a 120-second clip still plays.
        if (durationSeconds > 120 && recycleMode) {
            X8ToastUtil.showToast(getContext(), R.string.x8s21_voice_not_support, Toast.LENGTH_SHORT);
            return;
        }
        // While the last ack reported playing, a press calls startRecorder, which only calls
        // pauseSpeaker(0) on the controller; otherwise playback starts.
        if (playing) {
            startRecorder();
        } else {
            startPlayback();
        }
    }

    private void showSaveDialog() {
        String title = getContext().getString(R.string.x8s21_save_audio_title);
        String content = getContext().getString(R.string.x8s21_save_audio_tips);
        String left = getContext().getString(R.string.cancel);
        String right = getContext().getString(R.string.ensure);
        // Cancel does nothing; confirm starts the background save.
        DoubleButtonDialog dialog = new DoubleButtonDialog(getContext(), title, content, left, right, new DoubleButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                startSaveTask();
            }
        });
        dialog.show();
    }

    private boolean saveRecording() {
        File file = new File(recordFilePath);
        // Returns false without copying when nothing has been recorded yet.
        if (!file.exists()) {
            return false;
        }
        try {
            // 目录中已有5个文件时，先删除其中一个再保存
            File[] nameList = new File(recordDir).listFiles();
            // With 5 or more entries present, one entry is deleted before copying: the oldest by
            // modification time.
            if (nameList != null && nameList.length >= 5) {
                Arrays.sort(nameList, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
                // The delete result is only logged; the copy below runs even if the delete fails.
                boolean delete = nameList[0].delete();
                AppLog.info("InstantBroadcastView", "删除多余的文件：" + delete);
            }
            long lastModified = file.lastModified();
            String date = timeFormat.format(new Date(lastModified));
            String name = date + ".pcm";
            FileUtils.copyFile(file, new File(recordDir + name));
            return true;
        } catch (Exception e) {
            AppLog.error("InstantBroadcastView", "保存音频文件异常", e);
            return false;
        }
    }

    public InstantBroadcastView(Context context, AudioManager2 controller) {
        super(context);
        this.controller = controller;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.x8d_layout_instant_broadcast, this, true);
        recordTimeView = root.findViewById(R.id.tv_record_time);
        // 喊话按钮
        speakButton = root.findViewById(R.id.tv_speak);
        speakButton.setOnClickListener(v -> onSpeakClick(context, v));
        // 喊话模式切换
        tabHost = root.findViewById(R.id.th_play_way);
        tabHost.setOnSelectListener((index, text, lastIndex) -> onTabSelected(index, text, lastIndex));
        // 播放录音
        playButton = root.findViewById(R.id.iv_play);
        playButton.setRotateOrientation(false);
        playButton.setDeltaStep(4);
        playButton.setOnClickListener(new NoDoubleClickListener(1500) {
            @Override
            protected void onNoDoubleClick(View v) {
                togglePlayback();
            }
        });
        // 保存录音文件
        uploadButton = root.findViewById(R.id.iv_upload);
        uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });
        // 录音计时器
        recorder = PeriodicTask.builder()
                .setPeriod(1.0)
                .setHandlerTask(handler, () -> onRecordTick())
                .build();
        // 录音文件路径
        File musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // Without a music directory, recordFilePath stays empty and recordDir stays null.
        if (musicDir != null) {
            recordFilePath = musicDir.getPath() + File.separator + "record.pcm";
            recordDir = musicDir.getPath() + File.separator + "audio" + File.separator;
        }
        // 文件时长
        playTimeView = root.findViewById(R.id.tv_play_time);
        File singleFile = new File(recordFilePath);
        if (singleFile.exists()) {
            // The length comes from the file size: a 160000-byte file gives 160000 / 2 / 8000 = 10
            // seconds, and integer division drops any fraction.
            durationSeconds = (int) ((singleFile.length() / 2) / (8 * 1000));
            playTimeView.setText(TimeFormatter.formatDuration(durationSeconds));
        }
        // Restores the persisted mode; tab 1 is recycle mode, matching onTabSelected.
        recycleMode = SPStoreManager.getInstance().getBoolean("mega_is_recycle", false);
        tabHost.setSelect(recycleMode ? 1 : 0);
        setRecycleMode(recycleMode);
    }

    /**
     * 重置录音计时并重新开始计时
     */
    private void resetRecordUi() {
        recordSeconds = 0;
        uploadButton.setVisibility(INVISIBLE);
        // Stopping first means a timer that is already running starts over rather than being
        // started twice.
        recorder.stop();
        recorder.start();
    }

    private void setRecycleMode(boolean recycle) {
        recycleMode = recycle;
        playButton.setRotateVisible(recycle);
        if (recycle) {
            playButton.setBackgroundResource(R.drawable.x8s21_recycle_play_bg);
        } else {
            playButton.setBackgroundResource(R.drawable.x8s21_single_play_bg);
        }
    }

    private void startPlayback() {
        // Both modes play recordFilePath; only the first initVoice argument differs.
        controller.setFilePath(recordFilePath);
        if (recycleMode) {
            // 循环喊话
            controller.initVoice(2, 0, 0);
        } else {
            // 一次
            controller.initVoice(1, 0, 0);
        }
    }

    private void beginRecording() {
        // 开始录音
        playTimeView.setText("");
        playButton.setEnabled(false);
        speakButton.setText(R.string.x8s21_stop_speak);
        speakButton.setSelected(true);
        tabHost.setEnabled(true);
        // Zeroes recordSeconds, hides the save button until the recording finishes, and restarts
        // the tick timer.
        resetRecordUi();
        controller.startRecordToFile(recordFilePath);
        if (recordChangedListener != null) {
            recordChangedListener.onRecordChanged(true);
        }
    }

    private void finishRecording() {
        // 结束录音
        playTimeView.setText(TimeFormatter.formatDuration(durationSeconds));
        playButton.setEnabled(true);
        controller.stopRecord();
        speakButton.setText(R.string.x8s21_start_speak);
        speakButton.setSelected(false);
        recordTimeView.setText("");
        // Zeroes recordSeconds, stops the timer and shows the save button again.
        resetRecordTimer();
        // The listener hears false on every finish, including the one onDetachedFromWindow runs
        // when no recording was active.
        if (recordChangedListener != null) {
            recordChangedListener.onRecordChanged(false);
        }
    }

    private void resetRecordTimer() {
        recordSeconds = 0;
        recorder.stop();
        uploadButton.setVisibility(VISIBLE);
    }

    private void startRecorder() {
        controller.pauseSpeaker(0);
    }

    private void onSaveSuccess(Boolean aBoolean) throws Exception {
        // A false or null result shows nothing; saveRecording has already logged any failure.
        if (!Boolean.TRUE.equals(aBoolean)) {
            return;
        }
        X8ToastUtil.showToast(getContext(), getContext().getString(R.string.x8s21_save_success), Toast.LENGTH_SHORT);
    }

    private void saveFile(ObservableEmitter<Boolean> emitter) throws Exception {
        emitter.onNext(saveRecording());
    }

    private void startSaveTask() {
        // The save runs on ProviderHolder.getSecondary() and the result comes back on the main
        // thread for the toast; the disposable is kept so that detaching can cancel it.
        saveSubscription = Observable.<Boolean>create(emitter -> saveFile(emitter))
                .subscribeOn(ProviderHolder.getSecondary())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> onSaveSuccess(success));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.startSend();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends any recording and stops the timer before the handler's callbacks are cleared and
        // the controller is released.
        finishRecording();
        // Drops ticks already posted so that none runs after detach.
        handler.removeCallbacksAndMessages(null);
        controller.release();
        if (saveSubscription != null) {
            saveSubscription.dispose();
        }
        AppLog.info("InstantBroadcastView", "onDetachedFromWindow");
    }

    public void setOnRecordChangedListener(OnRecordChangedListener l) {
        this.recordChangedListener = l;
    }

    public interface OnRecordChangedListener {
        void onRecordChanged(boolean recording);
    }

    /**
     * Acks for a nonzero stream id only re-enable the tabs and stop the rotation; the rest of the
     * method handles stream 0.
     */
    public void onStatusChanged(AckVoiceState state) {
        byte streamId = state.getStreamId();
        if (streamId != 0) {
            tabHost.setEnabled(true);
            playButton.setRotating(false);
            return;
        }
        boolean musicPlayStatus = state.getStatus() == 1;
        byte playType = state.getPlayType();
        // recordSeconds is nonzero only while recording, so this lock covers single-mode
        // recordings past 120 seconds; in every other case the tabs are locked exactly while
        // playing.
        if (!recycleMode && recordSeconds > 120) {
            // 单次模式下录音超过120秒时禁止切换模式
            tabHost.setEnabled(false);
        } else {
            tabHost.setEnabled(!musicPlayStatus);
        }
        // 如果正在播放，显示剩余时间
        if (musicPlayStatus) {
            int percent = state.getPercent();
            // Example: a 60-second clip at 25 percent gives 60 * 25 / 100 = 15 seconds played and
            // 45 left. Multiplying first keeps integer division from turning 25 / 100 into 0.
            int playedTime = durationSeconds * percent / 100;
            int leftSeconds = durationSeconds - playedTime;
            playTimeView.setText(TimeFormatter.formatDuration(leftSeconds));
        }

        // The button state changes only when the playing flag or the play type differs from the
        // last ack.
        if (!(playing == musicPlayStatus && playState == playType)) {
            playing = musicPlayStatus;
            playState = playType;
            playButton.setSelected(musicPlayStatus);
            // Rotation shows only for play type 2, the same first argument that startPlayback
            // passes to initVoice in recycle mode.
            boolean musicRotate = musicPlayStatus && playType == 2;
            playButton.setRotating(musicRotate);
        }
    }
}
