package modebar;

import android.content.Context;
import android.view.View;

import app.control2.ControlSender;
import callbacks.PanelEventCallback;

/**
 * The flight-mode bar of the X8D flight screen. It sits in the screen's main view; its owner
 * gives it the context, the callback for its events and the sender for its commands.
 */
public class ModeBar {
    private final View mRoot;
    private Context mContext;
    private PanelEventCallback mCallback;
    private ControlSender mSender;

    public ModeBar(View root) {
        mRoot = root;
        mContext = root.getContext();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setListener(PanelEventCallback callback, ControlSender sender) {
        mCallback = callback;
        mSender = sender;
    }
}
