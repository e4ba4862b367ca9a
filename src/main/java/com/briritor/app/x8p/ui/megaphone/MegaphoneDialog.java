/*
 * Hosts a megaphone control dialog with four content pages switched by a tab host, all sharing one
 * AudioManager2 instance. onCreate builds the pages, shows the first one and wires the tabs and
 * buttons. bind later feeds an AckVoiceState into three of the pages and stores its stream id.
 * That stored id is what exiting or refresh passes to pauseVoice, so bind should run before those
 * for the pause to target the current stream.
 */
package com.briritor.app.x8p.ui.megaphone;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.audio.AudioManager2;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.X8TabHost;

import app.ui.BaseDialog;

import java.io.File;

import app.util2.AppLog;

import app.ack.AckVoiceState;
import com.briritor.app.x8s21.ui.megaphone.TextToSpeechView;

/**
 * 喊话器控制view
 */
public class MegaphoneDialog extends BaseDialog {

    /**
     * Stream id from the last bound state; it stays 0 until bind is called.
     */
    private int currentType;

    private DismissListener dismissListener;

    /**
     * One controller instance is handed to every page, so all pages drive the same audio state.
     */
    private AudioManager2 megaphoneController = new AudioManager2();

    // tab 切换
    private X8TabHost tabHost;
    private ViewGroup contentLayout;
    /**
     * Page order matches the tab indices: 0 instant broadcast, 1 text to speech, 2 audio library,
     * 3 real-time shout.
     */
    private View[] views;

    private InstantBroadcastView instantBroadcastView;
    private TextToSpeechView textToSpeechView;

    private RealTimeShoutView realTimeShoutView;
    private AudioLibView audioLibView;

    public MegaphoneDialog(Context context) {
        super(context, R.style.fimisdk_custom_dialog);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    // 收起
    private void onCollapseClick(View view) {
        // Only hides the dialog, so playback is not paused and the dismiss listener is not told.
        hide();
    }

    // 退出
    private void onExitClick(View view) {
        // After closing, pauses the stream recorded by bind, then notifies the listener if one is
        // set.
        dismiss();
        applyCurrentType();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void applyCurrentType() {
        megaphoneController.pauseVoice(currentType);
    }

    private void onTabSelected(int index, String currentText, int resType) {
        showView(index);
    }

    private void showView(int index) {
        // Clears the previous page first so only one page is shown at a time; index must be 0 to
        // 3.
        contentLayout.removeAllViews();
        contentLayout.addView(views[index]);
    }


    private void setTabHostEnabled(boolean enable) {
        // The flag is applied inverted: true from the record listener disables tab switching, and
        // false enables it again.
        if (enable) {
            tabHost.setEnabled(false);
        } else {
            tabHost.setEnabled(true);
        }
    }

    public void showRealTimeShout(boolean status) {
        // Tab 3 is the real-time shout page, so the tab highlight and the shown page are moved
        // together before setting its switch.
        tabHost.setSelect(3);
        showView(3);
        realTimeShoutView.setChecked(status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.x8s21_dialog_megaphone);
        AppLog.info("MegaphoneDialog", "MegaphoneDialog onCreate");
        Window window = getWindow();
        // With no window, none of the pages, tab host or button listeners below are created.
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        // getExternalFilesDir can return null when shared storage is unavailable, and then no
        // audio folder is made.
        File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (externalDir != null) {
            String appFilePath = externalDir.getPath();
            String audioDirPath = appFilePath + "/audio/";
            File audioDir = new File(audioDirPath);
            // mkdir creates only the last folder level; its boolean result is logged.
            if (!audioDir.exists()) {
                AppLog.info("MegaphoneDialog", "创建保存音频目录:" + audioDir.mkdir());
            }
        }

        instantBroadcastView = new InstantBroadcastView(context, megaphoneController);

        textToSpeechView = new TextToSpeechView(context, megaphoneController);

        audioLibView = new AudioLibView(context, megaphoneController);

        realTimeShoutView = new RealTimeShoutView(context, megaphoneController);

        contentLayout = findViewById(R.id.layout_content);
        views = new View[]{instantBroadcastView, textToSpeechView, audioLibView, realTimeShoutView};

        // Recording changes on the instant broadcast page lock or unlock the tabs through
        // setTabHostEnabled.
        instantBroadcastView.setOnRecordChangedListener(this::setTabHostEnabled);
        // The first page is shown directly at start, before any tab is selected.
        contentLayout.addView(views[0]);

        tabHost = findViewById(R.id.th_megaphone);
        tabHost.setOnSelectListener(this::onTabSelected);

        findViewById(R.id.btn_collapse).setOnClickListener(this::onCollapseClick);
        findViewById(R.id.btn_exit).setOnClickListener(this::onExitClick);

    }

    public void refresh() {
        // Re-applies a pause to the stream id stored by the last bind.
        applyCurrentType();
    }

    public interface DismissListener {
        void onDismiss();
    }

    public void bind(AckVoiceState state) {
        // Kept so a later exit or refresh pauses this stream.
        currentType = state.getStreamId();

        instantBroadcastView.updateStatus(state);

        audioLibView.setData(state);

        textToSpeechView.updateState(state);
    }

}
