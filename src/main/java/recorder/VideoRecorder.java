/*
 * Tracks a recording flag against the drone connection. startRecord takes effect only while
 * connected and not already recording, and losing the connection stops a recording in progress.
 * Starting also samples the free space of the app's external movies directory and writes it,
 * formatted, as the settings view's content description. Stopping only clears the flag and logs
 * how long the recording ran.
 */
package recorder;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.View;

import java.io.File;

import app.util2.AppLog;

/**
 * Recording state of the X8P flight screen, over the screen's settings frame: started and stopped
 * from the capture callbacks, dropped when the drone disconnects, with the free space of the
 * phone's movie folder.
 */
public class VideoRecorder {
    private static final String TAG = "VideoRecorder";

    private final View mSettingsView;
    private final Activity mActivity;
    private boolean mConnected;
    private boolean mRecording;
    private long mStartTime;
    /**
     * -1 means unknown: either never sampled or no external directory available. In that case
     * updateStorageView clears the description.
     */
    private long mFreeBytes = -1;

    public VideoRecorder(View settingsView, Activity activity) {
        mSettingsView = settingsView;
        mActivity = activity;
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
        if (!connected && mRecording) {
            stopRecord();
        }
    }

    public void startRecord() {
        if (!mConnected || mRecording) {
            return;
        }
        mRecording = true;
        // elapsedRealtime is monotonic, so changes to the wall clock don't affect the logged
        // duration.
        mStartTime = SystemClock.elapsedRealtime();
        refreshStorage();
        updateStorageView();
    }

    public void stopRecord() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        AppLog.info(TAG, "record stopped after " + (SystemClock.elapsedRealtime() - mStartTime) + " ms");
    }

    public void refreshStorage() {
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // getExternalFilesDir returns null when shared storage isn't available; the -1 then
        // carries through to the view.
        mFreeBytes = dir == null ? -1 : dir.getUsableSpace();
    }

    public void updateStorageView() {
        if (mFreeBytes < 0) {
            mSettingsView.setContentDescription(null);
            return;
        }
        mSettingsView.setContentDescription(Formatter.formatShortFileSize(mActivity, mFreeBytes));
    }
}
