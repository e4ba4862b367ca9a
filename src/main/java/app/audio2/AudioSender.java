/*
 * Moves encoded audio frames onto a dedicated HandlerThread and passes each one, in arrival order,
 * to a MegaPhonePresenter's sendAudio. The presenter's (streamID, index) callbacks are forwarded
 * to a FrameListener. startThread must precede enqueueFrame, which silently drops frames while no
 * handler exists, and stopThread discards queued frames.
 */
package app.audio2;

import app.codec.MegaPhonePresenter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.util2.AppLog;

public class AudioSender {

    private HandlerThread thread;
    private Handler handler;
    private MegaPhonePresenter encoder;
    private FrameListener listener;

    public AudioSender() {
        encoder = new MegaPhonePresenter();
        encoder.setListener((streamID, index) -> onEncodedFrame(streamID, index));
    }

    private void onEncodedFrame(int streamID, int index) {
        if (listener != null) {
            listener.onFrame(streamID, index);
        }
    }

    /**
     * Runs on the send thread; only messages whose what is 110 are consumed, others return false.
     */
    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 110:
                byte[] data = (byte[]) msg.obj;
                sendFrame(data, msg.arg1, msg.arg2);
                return true;
        }
        return false;
    }

    private void sendFrame(byte[] data, int offset, int index) {
        encoder.sendAudio(data, offset, index);
        AppLog.info("AudioSender", "frame index " + index);
    }

    public void startEncoder() {
        encoder.startListening();
    }

    public void stopEncoder() {
        encoder.stopListening();
    }

    public void enqueueFrame(byte[] data, int offset, int len) {
        if (handler == null) {
            return;
        }
        // arg1 carries the offset and arg2 the length, which arrives as sendFrame's third
        // argument.
        Message message = handler.obtainMessage();
        message.what = 110;
        message.obj = data;
        message.arg1 = offset;
        message.arg2 = len;
        message.sendToTarget();

    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public void startThread() {
        // Repeated calls keep the running thread instead of starting a second one.
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("send_opus");
        thread.start();
        handler = new Handler(thread.getLooper(), msg -> handleMessage(msg));
    }

    public void stopThread() {
        if (handler != null) {
            // Pending frames are removed before the looper quits; both fields are then nulled, so
            // a later startThread builds a fresh thread.
            handler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            thread.quit();
        }
        thread = null;
        handler = null;
    }

    public interface FrameListener {

        void onFrame(int streamid, int index);
    }
}
