/*
 * Queues audio frames onto a background HandlerThread and passes each one to a MegaPhonePresenter
 * there, while forwarding that presenter's (data, sequence) callbacks to the FrameListener's
 * onPacketLost. startThread must run before sendFrame, because frames sent without a handler are
 * dropped. stopThread discards pending frames and ends the thread. Starting and stopping the
 * presenter is separate from the thread.
 */
package app.audio;

import app.codec.MegaPhonePresenter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.util2.AppLog;

public class AudioSender {
    private MegaPhonePresenter encoder;
    private HandlerThread thread;
    private Handler handler;
    private FrameListener listener;

    public AudioSender() {
        encoder = new MegaPhonePresenter();
        // The lambda reaches the listener through notifyFrame, which reads the field at call time,
        // so a listener set later still receives callbacks.
        encoder.setListener((data, sequence) -> notifyFrame(data, sequence));
    }


    private void notifyFrame(int data, int sequence) {
        FrameListener listener = this.listener;
        if (listener != null) {
            listener.onPacketLost(data, sequence);
        }
    }

    private boolean handleMessage(Message message) {
        // Only code 110, which sendFrame uses, is consumed; returning false lets the Handler fall
        // back to its own handling.
        if (message.what == 110) {
            encodeFrame((byte[]) message.obj, message.arg1, message.arg2);
            return true;
        }
        return false;
    }

    private void encodeFrame(byte[] audioData, int data, int sequence) {
        encoder.sendAudio(audioData, data, sequence);
        AppLog.info("AudioSender", "frame index "  + sequence);
    }

    public void startEncoder() {
        encoder.startListening();
    }

    public void stopEncoder() {
        encoder.stopListening();
    }

    public void sendFrame(byte[] data, int pluginType, int sequence) {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 110;
        msg.obj = data;
        msg.arg1 = pluginType;
        msg.arg2 = sequence;
        msg.sendToTarget();
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public void startThread() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("send_opus");
        thread.start();
        handler = new Handler(thread.getLooper(), message -> handleMessage(message));
    }

    public void stopThread() {
        if (handler != null) {
            // A null token clears every queued frame, so nothing more is encoded once quit is
            // called.
            handler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            thread.quit();
        }
        thread = null;
        handler = null;
    }

    public interface FrameListener {
        void onPacketLost(int streamId, int index);
    }
}
