/*
 * Fans incoming USB data and command events out to listeners. The byte-level notify methods call
 * their callbacks directly on the caller's thread. Device replies, command acknowledgements and
 * session events are instead posted to a main-looper Handler, which iterates the CommandListener
 * list or calls the session listener. Data, reply, control, protocol, status and session callbacks
 * each occupy a single slot that a later setter replaces, whereas byte observers and chunk
 * callbacks are lists. notifyFrame also measures the time between frames and reports it for key
 * frames to an optional timing listener.
 */
package usb.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.garrobex.EventHandler;
import net.garrobex.Request2;

import usb.link.CommandListener;
import app.connection.Connection;
import app.device.DeviceCommand;

public class UsbSessionManager {
    /**
     * Adding to this list does not check for duplicates, so a listener added twice is called twice
     * per event.
     */
    private final CopyOnWriteArrayList<CommandListener> listeners = new CopyOnWriteArrayList();
    private final CopyOnWriteArrayList<ByteObserver> byteObservers = new CopyOnWriteArrayList();
    /**
     * Chunk callbacks may be added more than once; each removal takes out one entry.
     */
    private final List<ChunkCallback> chunkCallbacks = new ArrayList();
    private final EventHandler dispatchHandler = new EventHandler(Looper.getMainLooper());
    private final int typeZero = 0;
    private final int typeOne = 1;
    private final Handler handler;
    private ProtocolListener protocolListener;
    private StatusListener statusListener;
    private SessionListener sessionListener;
    private DataCallback dataCallback;
    /**
     * Being volatile makes a newly set listener visible to other threads that call notifyFrame.
     */
    private volatile usb.FrameTimingListener frameListener;
    /**
     * Elapsed-realtime of the previous frame of any kind; zero until the first frame arrives.
     */
    private long lastFrameAt;
    private ControlListener controlListener;
    private ReplyListener replyListener;

    public UsbSessionManager() {
        // Code 0 carries a DeviceCommand from postEvent, code 1 carries a Request2 from
        // postSessionEvent, and code 3 passes both int arguments to the session listener; other
        // codes are ignored.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Iterator iterator = null;
                switch(msg.what) {
                    case 0:
                        iterator = listeners.iterator();

                        while(iterator.hasNext()) {
                            CommandListener listener = (CommandListener)iterator.next();
                            listener.onDeviceReply(msg.arg1, msg.arg2, (DeviceCommand)msg.obj);
                        }
                        break;
                    case 1:
                        iterator = listeners.iterator();

                        while(iterator.hasNext()) {
                            CommandListener listener = (CommandListener)iterator.next();
                            listener.onCommandAck(msg.arg1, msg.arg2, (Request2)msg.obj);
                        }
                        break;
                    case 2:
                    default:
                        break;
                    case 3:
                        if (sessionListener != null) {
                            sessionListener.onEvent(msg.arg1, msg.arg2);
                        }
                }

            }
        };
    }

    public static UsbSessionManager getInstance() {
        return UsbSessionManager.InstanceHolder.INSTANCE;
    }

    public void removeListener(CommandListener mListener) {
        CommandListener listener = null;
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CommandListener mTempListener = (CommandListener)iterator.next();
            if (mTempListener != null && mTempListener == mListener) {
                listener = mTempListener;
                break;
            }
        }

        if (listener != null) {
            this.listeners.remove(listener);
        }

        // Removing any listener, found or not, also drops the reply callback.
        if (replyListener != null) {
            replyListener = null;
        }

    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void setProtocolListener(ProtocolListener listener) {
        this.protocolListener = listener;
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void postSessionEvent(int groupId, int msgId, Request2 request) {
        this.handler.obtainMessage(1, groupId, msgId, request).sendToTarget();
    }

    public void addListener(CommandListener listener) {
        this.listeners.add(listener);
    }

    /**
     * These helpers add the listener to the shared list and replace the single callback slot, so a
     * second call overwrites the first callback.
     */
    public void addDataListener(CommandListener listener, DataCallback callback) {
        this.listeners.add(listener);
        this.dataCallback = callback;
    }

    public void addReplyListener(CommandListener listener, ReplyListener callback) {
        this.listeners.add(listener);
        this.replyListener = callback;
    }

    public void addControlListener(CommandListener listener, ControlListener callback) {
        this.listeners.add(listener);
        this.controlListener = callback;
    }

    public void addChunkCallback(ChunkCallback callback) {
        this.chunkCallbacks.add(callback);
    }

    public void addByteObserver(ByteObserver observer) {
        // Duplicates are skipped here, so each observer receives a given byte array once.
        if (!this.byteObservers.contains(observer)) {
            this.byteObservers.add(observer);
        }

    }

    public void notifyHeader(byte[] header) {
        if (this.protocolListener != null) {
            this.protocolListener.onHeader(header);
        }

    }

    public void notifyData(byte[] data) {
        if (this.dataCallback != null) {
            this.dataCallback.onData(data);
        }

    }

    public void notifyChunks(byte[] data) {
        this.chunkCallbacks.forEach((callback) -> {
            notifyChunk(data, callback);
        });
    }

    public void notifyBytes(byte[] bytes) {
        if (this.byteObservers.size() > 0) {
            Iterator iterator = this.byteObservers.iterator();

            while(iterator.hasNext()) {
                ByteObserver observer = (ByteObserver)iterator.next();
                observer.onBytes(bytes);
            }
        }

    }

    /**
     * The target is stored in the message bundle under "target" and the connection in obj; code 0
     * marks a remote event for the dispatch handler.
     */
    public void queueRemoteEvent(int type, int who, DeviceCommand target, Connection conn) {
        Bundle b = new Bundle();
        Message msg = new Message();
        b.putSerializable("target", target);
        msg.setData(b);
        msg.obj = conn;
        msg.what = 0;
        msg.arg1 = type;
        msg.arg2 = who;
        this.dispatchHandler.sendMessage(msg);
    }

    /**
     * Same layout as queueRemoteEvent, but with message code 1.
     */
    public void queueSessionEvent(int type, int who, Request2 target, Connection conn) {
        Bundle b = new Bundle();
        Message msg = new Message();
        b.putSerializable("target", target);
        msg.setData(b);
        msg.obj = conn;
        msg.what = 1;
        msg.arg1 = type;
        msg.arg2 = who;
        this.dispatchHandler.sendMessage(msg);
    }

    public void notifyFrame(byte[] frame) {
        if (this.protocolListener != null) {
            this.protocolListener.onFrame(frame);
        }
        long now = android.os.SystemClock.elapsedRealtime();
        usb.FrameTimingListener timing = this.frameListener;
        // The first frame after creation only sets the timestamp. Because lastFrameAt updates on
        // every frame, the reported gap is measured from the previous frame, not the previous key
        // frame. For example, frames at 1000 ms and 1033 ms, the second a key frame, report 33.
        if (timing != null && lastFrameAt > 0 && isKeyFrame(frame)) {
            timing.onFrame(frame.length, (int) (now - lastFrameAt));
        }
        lastFrameAt = now;

    }

    public void notifyStatus(int total, int block, int packet, int sendFailTimes, int sendSuccTimes) {
        if (this.statusListener != null) {
            this.statusListener.onStatus(total, block, packet, sendFailTimes, sendSuccTimes);
        }

    }

    /**
     * Posts to the main-thread handler, so CommandListeners get onDeviceReply on the main thread.
     */
    public void postEvent(int type, int who, DeviceCommand event) {
        this.handler.obtainMessage(0, type, who, event).sendToTarget();
    }

    private static void notifyChunk(byte[] bytes, ChunkCallback callback) {
        callback.onChunk(bytes);
    }

    public void notifyReply(byte[] value) {
        if (this.replyListener != null) {
            this.replyListener.onReply(value);
        }

    }

    public void notifyControl(byte[] payload) {
        if (this.controlListener != null) {
            this.controlListener.onControl(payload);
        }

    }

    public void notifyPayload(byte[] payload) {
        if (this.protocolListener != null) {
            this.protocolListener.onPayload(payload);
        }

    }

    /**
     * Only byte observers are cleared; chunk callbacks and single-slot callbacks stay set.
     */
    public void clearByteObservers() {
        this.byteObservers.clear();
    }

    public void removeChunkCallback(ChunkCallback callback) {
        this.chunkCallbacks.remove(callback);
    }

    public void removeByteObserver(ByteObserver observer) {
        this.byteObservers.remove(observer);
    }

    private static class InstanceHolder {
        static final UsbSessionManager INSTANCE = new UsbSessionManager();
    }

    /** The listener of the key frames' sizes and arrival times; null stops the reports. */
    public void setFrameListener(usb.FrameTimingListener listener) {
        this.frameListener = listener;
    }

    /**
     * Whether an H.264 frame starts a picture the decoder can begin with: its first NAL unit (after
     * a 00 00 01 or 00 00 00 01 start code) is a sequence parameter set (7) or an IDR slice (5).
     */
    static boolean isKeyFrame(byte[] frame) {
        // Only the first eight offsets are scanned. A four-byte start code matches one byte later:
        // for 00 00 00 01 65, offset 0 fails, offset 1 finds 00 00 01, and 0x65 & 0x1F gives 5, a
        // key frame. The first start code found decides the result.
        for (int i = 0; i + 3 < frame.length && i < 8; i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
                int type = frame[i + 3] & 0x1F;
                return type == 5 || type == 7;
            }
        }
        return false;
    }

    /** Drops the radio data callback if it is the one given. */
    public void removeRadioListener(DataCallback callback) {
        // A callback that is not the current one leaves the slot unchanged.
        if (this.dataCallback == callback) {
            this.dataCallback = null;
        }
    }
}
