/*
 * Holds a primary and a secondary ResponseListener session and tells registered
 * ConnectionListeners on the main thread when a session starts, is removed, pauses, resumes or
 * fails. Setting or clearing a session posts a message to a main-looper Handler, which walks the
 * listener list; the setters and hasSession are synchronized on the manager. Outgoing requests go
 * through sendCommand, which picks the secondary session only in test mode. Incoming bytes go to
 * the primary session through forwardBytes.
 */
package usb.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.AppConfig;
import app.util2.AppLog;

import app.usb.host.MessageType;

import net.garrobex.Request2;
import net.garrobex.ResponseListener;

import usb.link.ConnectionListener;

public class SessionManager {
    private final int startWhat = 0;
    private final int removeWhat = 1;
    private final int pauseWhat = 3;
    private final int resumeWhat = 4;
    private final int errorWhat = 5;
    public boolean enabled = false;
    private ResponseListener primarySession;
    private ResponseListener secondarySession;
    private final CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList();
    /**
     * Message codes are 0 start, 1 remove, 3 pause, 4 resume and 5 error; 2 and any other code are
     * ignored. Callbacks run on the main thread, whatever thread posted the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    String reason = (String)msg.obj;
                    // The start messages posted by the setters carry no object, so listeners
                    // receive the reason "startSession".
                    if (reason == null) {
                        reason = "startSession";
                    }

                    Iterator startIterator = listeners.iterator();

                    while(startIterator.hasNext()) {
                        ConnectionListener listener = (ConnectionListener)startIterator.next();
                        listener.onSessionStarted(reason);
                    }

                    AppLog.info("usb", "startSession");
                    break;
                case 1:
                    Iterator iterator = listeners.iterator();

                    while(iterator.hasNext()) {
                        ConnectionListener listener = (ConnectionListener)iterator.next();
                        listener.onSessionRemoved("removeSession");
                    }

                    AppLog.info("usb", "removeSession");
                    break;
                case 2:
                default:
                    break;
                case 3:
                    iterator = listeners.iterator();

                    while(iterator.hasNext()) {
                        ConnectionListener listener = (ConnectionListener)iterator.next();
                        listener.onSessionPaused();
                    }
                    break;
                case 4:
                    iterator = listeners.iterator();

                    while(iterator.hasNext()) {
                        ConnectionListener listener = (ConnectionListener)iterator.next();
                        listener.onSessionResumed();
                    }
                    break;
                case 5:
                    iterator = listeners.iterator();

                    while(iterator.hasNext()) {
                        ConnectionListener listener = (ConnectionListener)iterator.next();
                        listener.onSessionError("");
                    }
            }

        }
    };

    public SessionManager() {
    }

    /**
     * The holder class creates the single instance on first use.
     */
    public static SessionManager getInstance() {
        return SessionManager.InstanceHolder.INSTANCE;
    }

    public void addListener(ConnectionListener listener) {
        this.listeners.add(listener);
    }

    public synchronized void setPrimarySession(ResponseListener responseListener) {
        this.primarySession = responseListener;
        // A start message is posted even when the listener passed is null.
        this.handler.obtainMessage(0).sendToTarget();
    }

    public synchronized boolean hasSession() {
        return this.primarySession != null || this.secondarySession != null;
    }

    /**
     * Removes the first entry identical to the given listener; unknown listeners are ignored.
     */
    public void removeListener(ConnectionListener mListener) {
        ConnectionListener listener = null;
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            ConnectionListener mTempListener = (ConnectionListener)iterator.next();
            if (mTempListener != null && mTempListener == mListener) {
                listener = mTempListener;
                break;
            }
        }

        if (listener != null) {
            this.listeners.remove(listener);
        }

    }

    public synchronized void clearPrimarySession() {
        this.primarySession = null;
        // Only the primary slot is cleared, so a remaining secondary session keeps hasSession
        // true.
        this.handler.sendEmptyMessage(1);
    }

    public void send4GCommand(Request2 request) {
        try {
            if (this.secondarySession != null) {
                // Locking on the session serializes concurrent sends through it. Errors are
                // logged, and with no secondary session nothing is sent.
                synchronized(this.secondarySession) {
                    this.secondarySession.send(request);
                }
            }
        } catch (Exception e) {
            AppLog.error("SessionManager", "send4GCmd exception", e);
        }

    }

    public void forwardBytes(byte[] data) {
        // Reading the field once keeps the null check and the call on the same session if another
        // thread clears it.
        ResponseListener session = this.primarySession;
        if (session != null) {
            session.onData(data);
        }
    }

    public void sendCommand(Request2 request) {
        // AR8020 requests, and any request outside test mode, go to the primary session. In test
        // mode, firmware upload data and requests whose device type is neither 13 nor 16 go to the
        // secondary. For example, device type 16 on a non-AR8020 link still reaches the primary.
        if (request.getLinkType() != MessageType.AR8020) {
            if (AppConfig.testMode && request.getLinkType() == MessageType.FwUploadData) {
                this.send4GCommand(request);
                return;
            }
            if (AppConfig.testMode) {
                int deviceType = request.getDeviceType();
                request.getSubType();
                if (deviceType != 13 && deviceType != 16) {
                    this.send4GCommand(request);
                    return;
                }
            }
        }

        try {
            if (this.primarySession != null) {
                this.primarySession.send(request);
            }
        } catch (Exception ignored) {
            // send failures on the primary session are ignored
        }
    }

    public synchronized void setSecondarySession(ResponseListener t) {
        this.secondarySession = t;
        // Unlike the primary setter, clearing the secondary session with null sends no message.
        if (t != null) {
            this.handler.obtainMessage(0).sendToTarget();
        }


    }

    private static class InstanceHolder {
        static final SessionManager INSTANCE = new SessionManager();
    }
}
