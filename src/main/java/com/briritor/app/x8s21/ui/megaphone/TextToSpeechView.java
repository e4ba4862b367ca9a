/*
 * While attached the panel registers with EventBus and opens a voice session on the supplied
 * AudioManager2, and on detach it unregisters, releases the controller and cancels any pending
 * backup. The play button decides between pause and start from the playing flag, which only
 * updateState changes from device reports, so the UI follows the device rather than the tap. The
 * loop/single choice is stored under "mega_text_is_recycle" and restored on creation, and the
 * save-success event from TextToSpeechActivity refreshes the preview and count. Backups go to an
 * audio/ subdirectory, named from resample.wav's modification time.
 */
package com.briritor.app.x8s21.ui.megaphone;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8p.widget.X8TabHost;
import com.briritor.common.widget.RotateImageView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.widget.impl.NoDoubleClickListener;

import app.ack.AckVoiceState;
import app.audio.AudioManager2;
import app.base.KeyValue;
import app.util2.AppLog;
import app.util2.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the saved megaphone text, plays resample.wav through the AudioManager2 as stream 10, and keeps dated backup copies.
 */
public class TextToSpeechView extends FrameLayout {

    /**
     * Supplied by the owner, yet this view calls release on it when detached.
     */
    private AudioManager2 playController;

    private TextView textPreview; //文本预览

    /**
     * dateFormat is declared below, but field initializers run before this constructor body, so it
     * is ready when needed.
     */
    public TextToSpeechView(Context context, AudioManager2 controller) {
        super(context);

        playController = controller;
        initView(context);
    }

    private String resampledPath; //重采样文件路径
    private String audioDir; //保存的音频文件目录
    /**
     * Changed only in updateState from stream-10 reports, never by the click handler.
     */
    private boolean playing;
    /**
     * Last play type reported for stream 10; a value of 2 matches what initVoice receives when
     * recycleMode is on and turns on rotation.
     */
    private int playState;
    private boolean recycleMode; //循环播放模式

    /**
     * 切换循环播放和单次播放模式
     *
     * @param recycle true：切换到循环播放模式，false：切换到单次播放模式
     */
    private void setRecycleMode(boolean recycle) {
        recycleMode = recycle;

        playButton.setRotateVisible(recycle);
        if (recycle) {
            playButton.setBackgroundResource(R.drawable.x8s21_recycle_play_bg);
        } else {
            playButton.setBackgroundResource(R.drawable.x8s21_single_play_bg);
        }
    }

    /**
     * 更新保存成功的文本和剩余字数
     *
     * @param event 事件内容
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusTextToSpeech(KeyValue<Intent> event) {
        // The same EventBus may carry other KeyValue<Intent> events, so only this key is handled;
        // missing extras leave the views empty.
        if (event != null && event.getKey().equals("x8s21_text_to_speech_save_success")) {

            Intent result = event.getValue();
            textPreview.setText(result.getStringExtra("text"));
            remainCountView.setText(result.getStringExtra("remain_number"));
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        // Paired with release in onDetachedFromWindow, and likewise the EventBus registration with
        // its unregister.
        playController.startVoiceSession();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        playController.release();

        if (saveDisposable != null) {
            saveDisposable.dispose();
        }
    }

    private RotateImageView playButton;
    private X8TabHost playWayTab;
    private TextView remainCountView;
    private String remainFormat;
    /**
     * Names hold only digits, dashes and an underscore, and two backups of the same unchanged
     * resample.wav get the same name since it comes from lastModified.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);

    /**
     * 初始化界面
     */
    private void initView(Context activity) {
        remainFormat = activity.getString(R.string.x8s21_text_number);
        File file = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (file != null) {
            // Stays null when the external directory is unavailable; copyResampledFile then fails
            // inside its try and returns false.
            audioDir = file.getPath() + "/audio/";
        }

        String text = SPStoreManager.getInstance().getString("text_to_speech");

        View view = View.inflate(activity, R.layout.x8s21_layout_text_to_speech, this);

        textPreview = view.findViewById(R.id.tv_text);
        textPreview.setOnClickListener(v -> {
            Intent intent = new Intent(activity, TextToSpeechActivity.class);
            activity.startActivity(intent);
        });
        if (text != null) {
            textPreview.setText(text);
        }

        playButton = view.findViewById(R.id.iv_play); //播放UI图标
        playButton.setRotateOrientation(false);
        playButton.setDeltaStep(4);
        playButton.setOnClickListener(new NoDoubleClickListener(2000) {

            @Override
            protected void onNoDoubleClick(View v) {
                if (playing) {
                    playController.pauseVoice(10);
                } else {
                    // The path must be set before initVoice; loop mode passes 2 and single mode 1,
                    // with stream id 10 matching the check in updateState.
                    playController.setAudioPath(resampledPath);
                    playController.initVoice(
                            recycleMode ? 2 : 1, 10, 1);
                }
            }
        });
        remainCountView = view.findViewById(R.id.tv_remain_number);

        view.findViewById(R.id.iv_upload).setOnClickListener(v -> showSaveDialog());
        // Only clears the preview and label; the stored text and resample.wav are left as they
        // are.
        view.findViewById(R.id.iv_delete_all).setOnClickListener(v -> {
            textPreview.setText("");
            remainCountView.setText(remainFormat + "0/100");
        });

        playWayTab = view.findViewById(R.id.th_play_way);
        playWayTab.setOnSelectListener((index, text1, type) -> {
            if (index == 0) {
                setRecycleMode(false);
                SPStoreManager.getInstance().saveBoolean("mega_text_is_recycle", false);
            } else {
                setRecycleMode(true);
                SPStoreManager.getInstance().saveBoolean("mega_text_is_recycle", true);
            }
        });

        // Same directory and file name that TextToSpeechActivity writes after resampling.
        File fileDir = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (fileDir != null) {
            resampledPath = fileDir.getPath() + File.separator + "resample.wav";
        }

        recycleMode = SPStoreManager.getInstance().getBoolean("mega_text_is_recycle", false);
        playWayTab.setSelect(recycleMode ? 1 : 0);
        // Called directly so the button background and rotation match the restored mode.
        setRecycleMode(recycleMode);
    }

    // 保存音频文件到SD卡
    private Disposable saveDisposable;

    /**
     * 异步保存音频文件
     */
    private void saveAudioAsync() {
        // Emits a single result; only success shows a toast, and a failed copy is silent.
        saveDisposable = Observable.create(emitter -> {
            boolean result = copyResampledFile();
            emitter.onNext(result);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (Boolean.TRUE.equals(result)) {
                        X8ToastUtil.showToast(getContext(),
                                getContext().getString(R.string.x8s21_save_success),
                                Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * 备份重采样后的音频文件
     *
     * @return 是否成功
     */
    private boolean copyResampledFile() {
        // Returns false without touching backups when the path is unset or resample.wav was never
        // produced.
        if (TextUtils.isEmpty(resampledPath)) {
            return false;
        }

        File file = new File(resampledPath);
        if (!file.exists()) {
            return false;
        }

        try {
            //删除多余的备份文件
            File audioDirFile = new File(audioDir);
            // listFiles returns null when audioDir does not exist, in which case pruning is
            // skipped.
            File[] audioFiles = audioDirFile.listFiles();

            final int maxSize = 4;
            // One entry is removed per save, the oldest by its modification time; with 5 files, one
            // is deleted and the new copy brings the count back to 5.
            if (audioFiles != null && audioFiles.length >= maxSize + 1) {
                Arrays.sort(audioFiles, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
                File extraFile = audioFiles[0];
                AppLog.debug(TextToSpeechView.class.getSimpleName(), "删除多余的文件：" + extraFile.delete());
            }

            long fileTime = file.lastModified();
            String date = dateFormat.format(new Date(fileTime));
            String targetName = date + ".wav";
            // Named from the source's modification time, so repeated saves without a new synthesis
            // target the same file name.
            FileUtils.copyFile(file, new File(audioDir + targetName));
            return true;
        } catch (Exception e) {
            AppLog.debug(TextToSpeechView.class.getSimpleName(), "保存音频文件异常" + e);
            return false;
        }
    }

    /**
     * 显示保存音频对话框
     */
    private void showSaveDialog() {
        String title = getContext().getString(R.string.x8s21_save_audio_title);
        String tips = getContext().getString(R.string.x8s21_save_audio_tips);
        String negative = getContext().getString(R.string.cancel);
        String positive = getContext().getString(R.string.ensure);
        CustomDoubleDialog dialog = new CustomDoubleDialog(getContext(), title, tips,
                negative, positive, new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onRightClick() {
                saveAudioAsync();
            }

            @Override
            public void onLeftClick() {

            }
        });
        dialog.show();
    }

    /**
     * 更新设备状态信息
     */
    public void updateState(AckVoiceState playStatus) {

        // Reports for other streams re-enable the tab and stop rotation, but leave playing and
        // playState unchanged.
        byte type = playStatus.getStreamId();
        if (type != 10) {
            playWayTab.setEnabled(true);
            playButton.setRotating(false);
            return;
        }

        boolean isPlaying = playStatus.getStatus() == 1;
        // Applied before the unchanged-state check, so the tab is disabled for as long as status
        // is 1.
        playWayTab.setEnabled(!isPlaying);
        byte playState = playStatus.getPlayType();
        // Skips the button update when neither value changed, since reports can repeat the same
        // state.
        if (playing == isPlaying && this.playState == playState) {
            return;
        }

        playing = isPlaying;
        this.playState = playState;
        playButton.setSelected(playing);
        // Selected while playing, and rotating only when the play type is also 2: status 1 with
        // type 2 rotates, status 1 with type 1 only selects.
        playButton.setRotating(isPlaying && playState == 2);
    }
}
