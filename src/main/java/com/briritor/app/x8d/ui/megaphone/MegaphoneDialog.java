/*
 * Hosts a centered megaphone dialog with four tab pages, switched by swapping the single child of
 * the content layout. onCreate builds the pages, all sharing one AudioManager2, and wires up the
 * tab host and the collapse and exit buttons. bindData then pushes voice state into the pages and
 * stores the stream id. Exiting pauses the speaker for that stream id and notifies the optional
 * dismiss listener, while collapsing only hides the dialog. onCreate must run before bindData,
 * showTab or showRealTimeShout, because it assigns the views they use.
 */
package com.briritor.app.x8d.ui.megaphone;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.X8TabHost;

import app.audio2.AudioManager2;

import app.ui.BaseDialog;

import app.util2.AppLog;

import app.ack.AckVoiceState;

import java.io.File;

public class MegaphoneDialog extends BaseDialog {
    /**
     * Stream id from the latest bindData, passed to pauseSpeaker on exit or commit; it stays 0 if
     * bindData was never called.
     */
    private int type;
    private View[] tabViews;
    private X8TabHost tabHost;
    private ViewGroup contentLayout;
    private DismissListener dismissListener;
    /**
     * This one instance is handed to every page, so the pages and the dialog all act on the same
     * audio state.
     */
    private AudioManager2 presenter = new AudioManager2();
    private TextToSpeechView textToSpeechView;
    private AudioLibView audioLibView;
    private InstantBroadcastView instantBroadcastView;
    private RealTimeShoutView realTimeShoutView;

    public MegaphoneDialog(Context context) {
        super(context, R.style.fimisdk_custom_dialog);
    }

    private void showTab(int i) {
        // Removing first keeps exactly one page in the layout at a time.
        contentLayout.removeAllViews();
        contentLayout.addView(tabViews[i]);
    }

    // Tabs are locked while recording is in progress
    private void setTabsEnabled(boolean enabled) {
        // Callers pass the recording flag, so true disables the tab host.
        if (enabled)
            tabHost.setEnabled(  false);
        else
            tabHost.setEnabled(true);
    }

    private void onTabSelected(int index, String text, int tabIndex) {
        showTab(index);
    }

    private void onCollapseClicked(View v) {
        hide();
    }

    private void onExitClicked(View v) {
        dismiss();
        // Runs after dismiss and uses the type stored by the latest bindData.
        sendSelection();
        if (dismissListener != null) dismissListener.onDismiss();
    }

    private void sendSelection() {
        presenter.pauseSpeaker(type);
    }

    public void commit() {
        sendSelection();
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public interface DismissListener {
        void onDismiss();
    }

    public void showRealTimeShout(boolean shouting) {
        // Index 3 is realTimeShoutView in tabViews, so the host's selection and the shown page
        // stay in step.
        tabHost.setSelect(3);
        showTab(3);
        realTimeShoutView.setShouting(shouting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.x8d_dialog_megaphone);

        AppLog.info("MegaphoneDialog", "MegaphoneDialog onCreate");
        Window window = this.getWindow();
        // Returning here leaves every page, tabViews and tabHost unassigned, so later calls into
        // the dialog would find them null.
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        Context context = getContext();

        // getExternalFilesDir can return null when shared storage is unavailable, and then the
        // audio folder is skipped; mkdir creates only the last path level.
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (downloadDir != null) {
            String path = downloadDir.getPath() + "/audio/";
            File dir = new File(path);
            if (!dir.exists()) {
                boolean mkdir = dir.mkdir();
                AppLog.info("MegaphoneDialog", "创建保存音频目录:" + mkdir);
            }
        }

        instantBroadcastView = new InstantBroadcastView(context, presenter);
        textToSpeechView = new TextToSpeechView(context, presenter);
        audioLibView = new AudioLibView(context, presenter);
        realTimeShoutView = new RealTimeShoutView(context, presenter);

        contentLayout = findViewById(R.id.layout_content);

        // The order must match the tab host's indices, because onTabSelected uses the selected
        // index directly as the array position.
        tabViews = new View[4];
        tabViews[0] = instantBroadcastView;
        tabViews[1] = textToSpeechView;
        tabViews[2] = audioLibView;
        tabViews[3] = realTimeShoutView;

        instantBroadcastView.setOnRecordChangedListener(isRecording -> setTabsEnabled(isRecording));

        contentLayout.addView(tabViews[0]);
        tabHost = findViewById(R.id.th_megaphone);
        tabHost.setOnSelectListener((index, text, tabIndex) -> onTabSelected(index, text, tabIndex));
        findViewById(R.id.btn_collapse).setOnClickListener(v -> onCollapseClicked(v));
        findViewById(R.id.btn_exit).setOnClickListener(v -> onExitClicked(v));

    }

    public void bindData(AckVoiceState megaphoneState) {
        type = megaphoneState.getStreamId();
        instantBroadcastView.onStatusChanged(megaphoneState);
        audioLibView.updateStatus(megaphoneState);
        textToSpeechView.updateStatus(megaphoneState);
    }
}
