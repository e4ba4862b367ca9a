package filebrowser;

import android.content.Context;
import android.view.View;

import app.util2.AppLog;

/**
 * Keeps the state of the drone's file pages (the file list and the media viewer) shown in the
 * setting area of the flight screen. The pages can only be read while the drone is connected:
 * losing the link marks what was read stale.
 */
public class FileBrowser {
    private static final String TAG = "FileBrowser";

    private final View mParent;
    private final Context mContext;
    private boolean mConnected;
    /** Set by refresh(); reload() only reads the list again when it is set and the link is up. */
    private boolean mStale = true;
    private int mLoadCount;

    public FileBrowser(View parent, Context context) {
        mParent = parent;
        mContext = context;
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
        if (!connected) {
            mStale = true;
        }
    }

    /** Drops the file list read so far; the next reload reads it again. */
    public void closeFiles() {
        mStale = true;
    }

    /** Drops the media read so far; the next reload reads it again. */
    public void closeMedia() {
        mStale = true;
    }

    public void refresh() {
        mStale = true;
    }

    public void reload() {
        if (!mConnected || !mStale) {
            return;
        }
        mStale = false;
        mLoadCount++;
        AppLog.debug(TAG, "reload " + mLoadCount);
        if (mParent != null) {
            mParent.invalidate();
        }
    }
}
