/*
 * Connects to the configured TCP peer on its own thread, then reads the socket and routes decoded
 * frames to the dispatcher while a second thread drains queued requests onto the socket. The read
 * thread owns connecting, starting the workers and reporting a lost link. The write thread, the
 * retry workers and the dispatcher's onData all write through one lock-guarded stream. stop()
 * clears running, closes the socket to unblock the read, interrupts the writer and shuts the
 * workers down. The running flag and the two locks keep connecting and stopping consistent in
 * either order.
 */
package tcp;

import android.content.Context;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import app.connect.DownloadTask;
import app.connect.PacketDispatcher;
import app.galvitra.MessageRetryThread;
import app.galvitra.RetryQueueThread;
import app.usb.host.ConnectionListener;
import app.usb.host.MessageType;
import app.usb.host.StreamDecoder;
import app.util2.AppLog;
import core.LinkConfig;
import listener.ByteStreamListener;
import listener.ErrorListener;
import listener.MessageHandler;
import listener.Sender;
import net.garrobex.Request2;
import net.garrobex.ResponseListener;
import net.garrobex.Transport;
import protocol.frame.ExtraData;
import usb.session.SessionManager;
import usb.session.UsbSessionManager;

/**
 * The link over TCP to LinkConfig.tcpHost:tcpPort. It carries the same 0xAE frames as the USB
 * accessory link: reads are decoded and handed to a PacketDispatcher by frame type, requests are
 * queued, written padded to 4 bytes and resent by a MessageRetryThread until their reply comes.
 * Once connected it is the primary session. When the connect fails or the peer closes, it reports
 * connection event 1 to its listener (the link manager), which stops it and drops it, as an
 * accessory's read error does.
 */
public class TcpLink extends ResponseListener implements Sender, MessageHandler, ByteStreamListener, ErrorListener, DownloadTask {
    private static final String TAG = "TcpLink";
    /**
     * Filled by send and drained only by writeLoop; it has no capacity bound, so send never
     * blocks.
     */
    private final LinkedBlockingQueue<Request2> queue = new LinkedBlockingQueue<>();
    private final StreamDecoder decoder = new StreamDecoder("TcpDecoder");
    /**
     * Decodes the payloads of type 3 and 10 frames, kept apart from the decoder of the socket
     * stream.
     */
    private final StreamDecoder innerDecoder = new StreamDecoder("TcpInner");
    private final Transport dataListener = new PacketDispatcher();
    /**
     * Guards socket and outputStream between connecting, write and closeSocket.
     */
    private final Object writeLock = new Object();
    /**
     * Orders connectAndRead's check-and-start against stop's flag change, so workers never start
     * after stop has run.
     */
    private final Object stateLock = new Object();
    private volatile boolean running;
    private volatile Socket socket;
    private OutputStream outputStream;
    /**
     * The worker and thread fields stay null until the connect succeeds; stop checks each one for
     * null.
     */
    private MessageRetryThread retryWorker;
    private RetryQueueThread mediaWorker;
    private Thread readThread;
    private Thread writeThread;
    private final ConnectionListener listener;

    public TcpLink(Context context, ConnectionListener listener) {
        this.listener = listener;
        running = true;
        // Connecting blocks, so it runs on this thread and not on the caller's.
        readThread = new Thread(this::connectAndRead, "tcp_read");
        readThread.start();
    }

    private void connectAndRead() {
        InputStream in;
        try {
            Socket s = new Socket();
            // A refused connection, or one not made within 3000 ms, throws an IOException and ends
            // in the catch below.
            s.connect(new InetSocketAddress(LinkConfig.tcpHost, LinkConfig.tcpPort), 3000);
            // Small frames go out at once instead of waiting to be merged.
            s.setTcpNoDelay(true);
            synchronized (writeLock) {
                socket = s;
                outputStream = s.getOutputStream();
            }
            in = s.getInputStream();
        } catch (IOException e) {
            AppLog.error(TAG, "connect " + LinkConfig.tcpHost + ":" + LinkConfig.tcpPort, e);
            // A stop during the connect leaves the failure unreported.
            if (running) {
                listener.onConnectionEvent(1);
            }
            return;
        }
        // If stop ran while connecting, the new socket is closed here and nothing is started.
        synchronized (stateLock) {
            if (!running) {
                closeSocket();
                return;
            }
            startWorkers();
            SessionManager.getInstance().setPrimarySession(this);
        }
        AppLog.info(TAG, "connected");
        byte[] buf = new byte[16384];
        try {
            int n;
            // Ends at end of stream (-1), or when a read throws because stop closed the socket.
            while (running && (n = in.read(buf)) > 0) {
                dispatch(buf, n);
            }
        } catch (IOException e) {
            AppLog.debug(TAG, "read end: " + e.getMessage());
        }
        // A peer close or read error is reported only when stop did not cause it.
        if (running) {
            listener.onConnectionEvent(1);
        }
    }

    private void startWorkers() {
        dataListener.setConnectListener(this);
        dataListener.setDataListener(this);
        dataListener.setStateListener(this);
        retryWorker = new MessageRetryThread(this);
        mediaWorker = new RetryQueueThread(this);
        retryWorker.start();
        mediaWorker.start();
        writeThread = new Thread(this::writeLoop, "tcp_write");
        writeThread.start();
    }

    /** Types 0 and 1 are messages, 3 and 10 carry inner frames; the rest go on by their type. */
    private void dispatch(byte[] buf, int n) {
        // Only the n bytes filled by this read are decoded.
        List<StreamDecoder.Packet> packets = decoder.decodeBuffer(buf, n);
        for (StreamDecoder.Packet p : packets) {
            int type = p.getType();
            if (type == 3 || type == 10) {
                for (StreamDecoder.Packet inner : innerDecoder.decode(p.getPayload())) {
                    // Inner frames get the same mapping as outer ones: type 1 is passed on as 0,
                    // so an inner type 1 frame reaches sendFrame as type 0.
                    dataListener.sendFrame(inner.getPayload(), inner.getType() == 1 ? 0 : inner.getType());
                }
            } else {
                dataListener.sendFrame(p.getPayload(), type == 1 ? 0 : type);
            }
        }
    }

    private void writeLoop() {
        try {
            while (running) {
                // Blocks until a request arrives; stop's interrupt ends the loop through
                // InterruptedException.
                Request2 message = queue.take();
                message.setTimestamp(SystemClock.uptimeMillis());
                // Enabled JaldeNo4 requests go to the retry worker and MediaDownData requests to
                // the media worker, but every request is still written once below.
                if (message.getLinkType() == MessageType.JaldeNo4 && message.isEnabled()) {
                    retryWorker.enqueue(message);
                } else if (message.getLinkType() == MessageType.MediaDownData) {
                    mediaWorker.enqueue(message);
                }
                sendMessage(message);
            }
        } catch (InterruptedException e) {
            AppLog.debug(TAG, "write end");
        }
    }

    private boolean write(byte[] payload) {
        synchronized (writeLock) {
            // False before the connect, after closeSocket, or for an empty payload.
            if (outputStream == null || payload == null || payload.length == 0) {
                return false;
            }
            try {
                // Zero bytes pad to a multiple of 4: length 10 gives (4 - 2) % 4 = 2 and becomes
                // 12, while length 8 gives (4 - 0) % 4 = 0 and stays as it is.
                int pad = (4 - payload.length % 4) % 4;
                if (pad != 0) {
                    byte[] padded = new byte[payload.length + pad];
                    System.arraycopy(payload, 0, padded, 0, payload.length);
                    payload = padded;
                }
                // Holding writeLock keeps frames from the writer, the workers and onData from
                // interleaving.
                outputStream.write(payload);
                outputStream.flush();
                return true;
            } catch (IOException e) {
                AppLog.debug(TAG, "send exception: " + e.getMessage());
                return false;
            }
        }
    }

    @Override
    public void send(Request2 request) {
        // After stop, requests are dropped.
        if (running) {
            queue.add(request);
        }
    }

    @Override
    public boolean sendMessage(Request2 request) {
        return running && write(request.getPayload());
    }

    @Override
    public void dispatchMessage(int groupId, int msgId, Request2 request) {
        // A request with no session is posted; one with a session is queued on that session.
        if (request.getSession() == null) {
            UsbSessionManager.getInstance().postSessionEvent(groupId, msgId, request);
        } else {
            UsbSessionManager.getInstance().queueSessionEvent(groupId, msgId, request, request.getSession());
        }
    }

    @Override
    public boolean onMessage(int groupId, int msgId, int srcId, ExtraData data) {
        // Read once into a local; false until the workers have started.
        MessageRetryThread worker = retryWorker;
        return worker != null && worker.takeMatchingAck(groupId, msgId, srcId, data);
    }

    @Override
    public void onData(byte[] data) {
        // Raw bytes are padded and written like any request; the result is ignored.
        write(data);
    }

    public boolean isConnected() {
        return running && socket != null && socket.isConnected();
    }

    @Override
    public void stop() {
        // The check and change under stateLock let stop run only once.
        synchronized (stateLock) {
            if (!running) {
                return;
            }
            running = false;
        }
        // Closing unblocks the read thread, which then sees running false and reports nothing.
        closeSocket();
        if (writeThread != null) {
            writeThread.interrupt();
        }
        if (retryWorker != null) {
            retryWorker.shutdown();
        }
        if (mediaWorker != null) {
            mediaWorker.shutdown();
        }
        SessionManager.getInstance().clearPrimarySession();
    }

    private void closeSocket() {
        Socket s = socket;
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            AppLog.debug(TAG, "close: " + e.getMessage());
        }
        // Later writes see a null stream and return false.
        synchronized (writeLock) {
            outputStream = null;
        }
    }
}
