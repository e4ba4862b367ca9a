/*
 * Drives the instant broadcast tab: the speak button records audio to record.pcm through
 * BroadcastController, the play button sends that file to be played once or looped, and the upload
 * button copies it into an audio folder capped at five files. A per-second callback counts the
 * recording length, and the single or loop choice is stored under mega_is_recycle in
 * SPStoreManager. Controller status fed through updateStatus drives the play button's selected and
 * rotating state and the remaining play time. recordedSeconds carries the clip length from
 * recording into the play-time label and the loop-mode length check.
 */
package com.briritor.app.x8s21.ui.megaphone;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.Context;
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

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8ConfirmDialog;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.common.widget.RotateImageView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.utils.FileUtil;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.kernel.utils.TimeUtil;
import com.briritor.widget.X8ToastUtil;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.entity.MegaphoneStatus;

import f.c.c.a.d_2;
import g.c.c_2;
import g.c.e_2;
import g.c.i.b;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Records a clip to record.pcm and broadcasts it once or in a loop. Recording stops itself at 300
 * s, or at 120 s in loop mode.
 */
public class InstantBroadcastView extends FrameLayout {

    private TextView recordTimeView, playTimeView, speakButton;
    private ImageView uploadButton;
    private RotateImageView playButton;
    /**
     * Stays empty when the external music directory is unavailable, in which case audioDirPath
     * stays null.
     */
    private String recordFilePath = "";
    private BroadcastController controller;
    private d_2 audioRecorder;
    /**
     * Builds the saved copy's file name from the recording's modification time, using hyphens and
     * an underscore so the name has no colons.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
    private b saveSubscription;
    private String audioDirPath;
    /**
     * True while the controller reports a type-0 broadcast as playing; it is set only in
     * updateStatus and decides whether toggleBroadcast stops or starts.
     */
    private boolean speaking;
    private Handler handler = new Handler(Looper.getMainLooper());
    private X8TabHost playWayTab;
    /**
     * Length of the last finished clip in seconds, used for the play-time label and the loop-mode
     * limit; elapsedSeconds is the count while recording is still running.
     */
    private int recordedSeconds;
    private int elapsedSeconds;
    private boolean recycleMode;
    /**
     * Kept alongside speaking so updateStatus skips button updates when neither value changed.
     */
    private int lastPlayMode;
    private RecordChangedListener recordChangedListener;

    public InstantBroadcastView(Context context, BroadcastController controller) {
        super(context);
        this.controller = controller;

        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_layout_instant_broadcast, this, true);

        recordTimeView = view.findViewById(R.id.tv_record_time);
        speakButton = view.findViewById(R.id.tv_speak);
        speakButton.setOnClickListener(v -> {
            // The permission check comes first so nothing starts without RECORD_AUDIO; a toast
            // explains the refusal.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PERMISSION_GRANTED) {
                X8ToastUtil.showToast(context, R.string.x8s21_no_audio_permission, Toast.LENGTH_SHORT);
                return;
            }
            // An unselected button starts a fresh recording and stops any running broadcast; a
            // selected one captures elapsedSeconds into recordedSeconds before stopSpeaking resets
            // it to zero, then calls toggleBroadcast.
            if (!v.isSelected()) {
                recordedSeconds = 0;
                startSpeaking();
                stopBroadcast();
            } else {
                recordedSeconds = elapsedSeconds;
                stopSpeaking();
                toggleBroadcast();
            }
        });

        playWayTab = view.findViewById(R.id.th_play_way);
        // Tab 0 is single play and any other position is loop mode; the choice is saved so
        // initView restores it next time.
        playWayTab.setOnSelectListener((position, selectTitle, text) -> {
            if (position == 0) {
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
            protected void onNoDoubleClick(View v) {
                toggleBroadcast();
            }
        });

        uploadButton = view.findViewById(R.id.iv_upload);
        uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });

        // 录音计时
        d_2.b builder = d_2.c();
        builder.b(1.0);
        // Each run adds one to elapsedSeconds. At 300 it stops recording in either mode, and at 120
        // only in loop mode, matching the limit in toggleBroadcast.
        builder.a(handler, () -> {
            ++elapsedSeconds;
            recordTimeView.setText(elapsedSeconds + "s");
            if (elapsedSeconds >= 300) {
                X8ToastUtil.showToast(getContext(), R.string.x8s21_voice_too_long, Toast.LENGTH_SHORT);
                recordedSeconds = elapsedSeconds;
                stopSpeaking();
                toggleBroadcast();
            } else if (elapsedSeconds >= 120 && recycleMode) {
                X8ToastUtil.showToast(getContext(), R.string.x8s21_recycle_record_too_long, Toast.LENGTH_SHORT);
                recordedSeconds = elapsedSeconds;
                stopSpeaking();
                toggleBroadcast();
            }
        });
        audioRecorder = builder.a();

        // getExternalFilesDir can return null when external storage is unavailable; then both
        // paths keep their defaults.
        File externalPath = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (externalPath != null) {
            String audioPath = externalPath.getPath() + File.separator;
            recordFilePath = audioPath + "record.pcm";
            audioDirPath = audioPath + "audio" + File.separator;
        }

        playTimeView = view.findViewById(R.id.tv_play_time);
        File recordFile = new File(recordFilePath);
        if (recordFile.exists()) {
            // Derives the length from the file size at 2 bytes per sample and 8000 samples per
            // second: a 480000-byte file gives 480000 / 2 / 8000 = 30 s.
            recordedSeconds = (int) (recordFile.length() / 2 / 8000L);
            playTimeView.setText(TimeUtil.getInstance().formatSeconds(recordedSeconds));
        }

        recycleMode = SPStoreManager.getInstance().getBoolean("mega_is_recycle", false);
        playWayTab.setSelect(recycleMode ? 1 : 0);
        setRecycleMode(recycleMode);
    }

    private void setRecycleMode(boolean recycleMode) {
        this.recycleMode = recycleMode;
        // Loop mode shows the rotating ring on the play button and uses the loop background.
        playButton.setRotateVisible(recycleMode);
        if (recycleMode) {
            playButton.setBackgroundResource(R.drawable.x8s21_recycle_play_bg);
        } else {
            playButton.setBackgroundResource(R.drawable.x8s21_single_play_bg);
        }
    }

    private void toggleBroadcast() {
        // A loop-mode recording cut off at 120 s sets recordedSeconds to 120 and so still plays;
        // only longer clips are refused, such as one recorded in single mode before switching to
        // loop.
        if (recordedSeconds > 120 && recycleMode) {
            X8ToastUtil.showToast(getContext(), R.string.x8s21_voice_not_support, Toast.LENGTH_SHORT);
            return;
        }
        if (speaking) {
            stopBroadcast();
        } else {
            startBroadcast();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends recording and removes every pending handler message before unregistering the
        // controller.
        stopSpeaking();
        handler.removeCallbacksAndMessages(null);
        controller.unregister();
        if (saveSubscription != null) {
            saveSubscription.b();
        }
        LogUtil.d("InstantBroadcastView", "onDetachedFromWindow");
    }

    public void setOnRecordChangedListener(RecordChangedListener listener) {
        this.recordChangedListener = listener;
    }

    private void startSpeaking() {
        playTimeView.setText("");
        playButton.setEnabled(false);
        speakButton.setText(R.string.x8s21_stop_speak);
        speakButton.setSelected(true);
        playWayTab.setEnabled(true);
        // resetRecord zeroes the counter and hides upload before the controller begins writing
        // recordFilePath.
        resetRecord();
        controller.startRecord(recordFilePath);
        if (recordChangedListener != null) {
            recordChangedListener.onRecordChanged(true);
        }
    }

    private void stopSpeaking() {
        // Shows recordedSeconds, so callers must set it first; the counter reset happens
        // afterwards in finishRecording.
        playTimeView.setText(TimeUtil.getInstance().formatSeconds(recordedSeconds));
        playButton.setEnabled(true);
        controller.stopRecord();
        speakButton.setText(R.string.x8s21_start_speak);
        speakButton.setSelected(false);
        recordTimeView.setText("");
        finishRecording();
        if (recordChangedListener != null) {
            recordChangedListener.onRecordChanged(false);
        }
    }

    private void resetRecord() {
        elapsedSeconds = 0;
        uploadButton.setVisibility(INVISIBLE);
        audioRecorder.b();
        audioRecorder.a();
    }

    private void finishRecording() {
        elapsedSeconds = 0;
        audioRecorder.b();
        uploadButton.setVisibility(VISIBLE);
    }

    private void showSaveDialog() {
        String title = getContext().getString(R.string.x8s21_save_audio_title);
        String content = getContext().getString(R.string.x8s21_save_audio_tips);
        String cancel = getContext().getString(R.string.cancel);
        String ensure = getContext().getString(R.string.ensure);
        X8ConfirmDialog saveDialog = new X8ConfirmDialog(getContext(), title, content, cancel, ensure, new X8ConfirmDialog.OnDialogClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                saveAudio();
            }
        });
        saveDialog.show();
    }

    private void saveAudio() {
        // The save is a reactive source whose single emission is saveRecordFile's result; a
        // success toast appears only when it returns true, and a false result shows nothing.
        saveSubscription = c_2.a((e_2<Object>) emitter -> emitter.a(saveRecordFile()))
                .b(g.c.o.b.b())
                .a(AndroidSchedulers.mainThread())
                .b(result -> {
                    if (Boolean.TRUE.equals(result)) {
                        X8ToastUtil.showToast(getContext(), getContext().getString(R.string.x8s21_save_success), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Keeps the saved folder bounded: with five or more files, the oldest by modification time is
     * deleted before the copy. Returns false if there is no recording or if the copy throws.
     */
    private boolean saveRecordFile() {
        File source = new File(recordFilePath);
        if (!source.exists()) {
            return false;
        }
        try {
            File[] files = new File(audioDirPath).listFiles();
            // Only the single oldest file is deleted, so a folder holding five files drops to four
            // and is back to five after the copy.
            if (files != null && files.length >= 5) {
                Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
                boolean ok = files[0].delete();
                LogUtil.d("InstantBroadcastView", "删除多余的文件：" + ok);
            }
            long saveTime = source.lastModified();
            String name = dateFormat.format(new Date(saveTime)) + ".pcm";
            FileUtil.copyFile(source, new File(audioDirPath + name));
            return true;
        } catch (Exception e) {
            LogUtil.e("InstantBroadcastView", "保存音频文件异常", e);
            return false;
        }
    }

    private void startBroadcast() {
        controller.setPlayFile(recordFilePath);
        // 2 is sent for loop mode and 1 for single play, matching the playMode 2 that updateStatus
        // treats as rotating.
        if (recycleMode) {
            controller.play(2, 0, 0);
        } else {
            controller.play(1, 0, 0);
        }
    }

    private void stopBroadcast() {
        controller.stop(0);
    }

    public void updateStatus(MegaphoneStatus audioStatus) {
        byte type = audioStatus.getType();
        // Any non-zero type only re-enables the tab and stops the rotation; the rest of the method
        // handles type 0.
        if (type != 0) {
            playWayTab.setEnabled(true);
            playButton.setRotating(false);
            return;
        }
        boolean speaking = audioStatus.getStatus() == 1;
        byte playMode = audioStatus.getPlayMode();
        // The tab is locked while playing; the else branch, reached only in single mode with more
        // than 120 counted seconds, keeps it locked either way.
        if (recycleMode || elapsedSeconds <= 120) {
            playWayTab.setEnabled(!speaking);
        } else {
            playWayTab.setEnabled(false);
        }
        if (speaking) {
            // Example: a 60 s clip at progress 25 gives 60 × 25 / 100 = 15, so the label shows 45
            // s; integer division truncates.
            int unPlayedSecond = recordedSeconds * audioStatus.getProgress() / 100;
            playTimeView.setText(TimeUtil.getInstance().formatSeconds(recordedSeconds - unPlayedSecond));
        }
        if (this.speaking == speaking && lastPlayMode == playMode) {
            return;
        }
        this.speaking = speaking;
        lastPlayMode = playMode;
        playButton.setSelected(speaking);
        // Rotation runs only while playing in mode 2, the loop mode sent by startBroadcast.
        playButton.setRotating(speaking && playMode == 2);
    }

    public interface RecordChangedListener {

        /**
         * Receives true when recording starts and false when it stops.
         */
        void onRecordChanged(boolean isSpeaking);

    }
}
