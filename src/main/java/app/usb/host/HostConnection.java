/*
 * Bridges a USB device's bulk endpoints to a Transport sink. A read thread waits for completions
 * on the IN endpoint and feeds PacketUnpacker, whose callbacks post work onto handler threads. On
 * those threads, frames pass through FrameDecoder and StreamDecoder and are forwarded to the sink
 * with a channel number. Outgoing requests either go straight to bulkTransfer or wait in a queue
 * drained by a write thread that first sends a heartbeat. setSink must come before startSession,
 * which sets running and starts the threads; stop clears running, closes the connection and shuts
 * the threads down.
 */
package app.usb.host;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import protocol.frame.ExtraData;

import app.galvitra.ExpiredMessageThread;
import app.galvitra.MessageRetryThread;

import app.util2.AppLog;
import app.util2.ByteConverter;

import net.garrobex.Request2;
import net.garrobex.ResponseListener;
import net.garrobex.Transport;

import listener.ByteStreamListener;
import listener.ErrorListener;
import listener.MessageHandler;
import listener.Sender;

import usb.session.SessionManager;
import usb.session.UsbSessionManager;

public class HostConnection extends ResponseListener implements Sender, MessageHandler, ByteStreamListener, ErrorListener {
    /**
     * Guards sockWritePosition and is notified each time a write acknowledgement arrives.
     */
    private static final Object LOCK = new Object();
    private final StreamDecoder decoder = new StreamDecoder("Decoder1");
    private final PacketUnpacker packetUnpacker = new PacketUnpacker();
    private final FrameDecoder frameDecoder = new FrameDecoder("ar8032");
    private final PacketBuilder encoder = new PacketBuilder();
    private final UsbDeviceConnection connection;
    private final UsbEndpoint inEndpoint;
    private final UsbEndpoint outEndpoint;
    /**
     * Requests for the write thread, filled by send and drained in FIFO order.
     */
    private final ConcurrentLinkedQueue<Request2> writeQueue = new ConcurrentLinkedQueue<>();
    private final String tag = "HostConnect";
    /**
     * Set by startSession and cleared by stop; the read and write loops exit once it is false, and
     * most forwarding to the sink is skipped while it is false.
     */
    private volatile boolean running = false;
    /**
     * Monitor the write thread sleeps on while the queue is empty.
     */
    private final Object writeLock = new Object();
    private MessageRetryThread pipeline;
    private ExpiredMessageThread channel;
    private Transport sink;
    private Thread readThread;
    private Thread writeThread;
    /**
     * Last write position reported by PacketUnpacker, written under LOCK.
     */
    private long sockWritePosition;
    private HandlerThread jaldenoThread;
    private HandlerThread mediaThread;
    private HandlerThread videoThread;
    private HandlerThread ar8030Thread;
    private Handler jaldenoHandler;
    private Handler mediaHandler;
    private Handler videoHandler;
    private Handler ar8030Handler;

    public HostConnection(android.hardware.usb.UsbDeviceConnection connection, android.hardware.usb.UsbEndpoint inEndpoint, android.hardware.usb.UsbEndpoint outEndpoint) {
        this.connection = connection;
        this.inEndpoint = inEndpoint;
        this.outEndpoint = outEndpoint;
        // The listener is registered before the handlers below exist; its callbacks only fire from
        // parseStream on the read thread, which startSession starts after construction.
        packetUnpacker.setListener(new PacketUnpacker.Listener() {
            @Override
            public void onData(byte[] data, int len) {
                // parseStream makes a fresh ByteChunk per packet, so data is passed on uncopied.
                // onData and onJaldeNo share the jaldeno thread, which keeps their order.
                jaldenoHandler.post(() -> dispatchFrames(data, len));
            }

            @Override
            public void onStream(byte[] data, int len) {
                // Copies exactly len bytes because deliverMessages takes a bare array, and a
                // chunk's array may be longer than its packet.
                videoHandler.post(() -> {
                    byte[] bytes = new byte[len];
                    System.arraycopy(data, 0, bytes, 0, len);

                    deliverMessages(bytes);
                });
            }

            @Override
            public void onJaldeNo(byte[] data, int len) {
                jaldenoHandler.post(() -> {
                    byte[] bytes = new byte[len];
                    System.arraycopy(data, 0, bytes, 0, len);
                    deliverRaw(bytes);
                });
            }

            @Override
            public void onWriteAck(long writePos) {
                // Runs on the read thread; the position is stored and one thread waiting on LOCK
                // is woken.
                synchronized (LOCK) {
                    sockWritePosition = writePos;
                    AppLog.info(tag, "sockWrPos=" + sockWritePosition);
                    try {
                        LOCK.notify();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        if (jaldenoThread == null) {
            // Each HandlerThread is started before getLooper is called, since an unstarted thread
            // has no looper to bind a Handler to.
            jaldenoThread = new HandlerThread("jaldeno_thread");
            jaldenoThread.start();
        }
        if (jaldenoHandler == null) {
            jaldenoHandler = new Handler(jaldenoThread.getLooper());
        }
        if (mediaThread == null) {
            mediaThread = new HandlerThread("media_thread");
            mediaThread.start();
            mediaHandler = new Handler(mediaThread.getLooper());
        }
        if (videoThread == null) {
            videoThread = new HandlerThread("video_thread");
            videoThread.start();
            videoHandler = new Handler(videoThread.getLooper());
        }
        if (ar8030Thread == null) {
            ar8030Thread = new HandlerThread("ar8030_thread");
            ar8030Thread.start();
            ar8030Handler = new Handler(ar8030Thread.getLooper());
        }

    }

    /**
     * Sends a raw payload on channel 0; it is dropped when no sink is set or the session has
     * stopped.
     */
    private void deliverRaw(byte[] data) {
        if (sink != null && running) {
            sink.sendFrame(data, 0);
        }
    }

    /**
     * Only packets of type 2 reach the sink, on channel 2; other types are decoded and dropped.
     */
    private void deliverMessages(byte[] data) {
        List<StreamDecoder.Packet> list = decoder.decode(data);
        for (StreamDecoder.Packet packet : list) {
            if (packet.getType() == 2) {
                if (sink != null && running) {
                    sink.sendFrame(packet.getPayload(), 2);
                }
            }
        }
    }

    private void readUsbStream() {
        // One 8192-byte direct buffer and one request are reused for every read: after each
        // completion the bytes are copied out and the same request is queued again.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(8192);
        final android.hardware.usb.UsbRequest usbRequest = new android.hardware.usb.UsbRequest();
        usbRequest.initialize(connection, inEndpoint);
        if (!usbRequest.queue(buffer)) {
            AppLog.debug(tag, "queue request failed");
            usbRequest.close();
            stop();
            return;
        }
        while (running) {
            try {
                // requestWait blocks until any queued request on the connection completes, so the
                // result is compared with ours before its buffer is read.
                final android.hardware.usb.UsbRequest req = connection.requestWait();
                if (req == usbRequest) {
                    // The completed request leaves the received byte count in the buffer's
                    // position; flip and get copy those bytes, and clear readies the buffer for
                    // the next queue.
                    int len = buffer.position();
                    byte[] bytes = new byte[len];
                    ((Buffer) buffer).flip();
                    buffer.get(bytes);
                    ((Buffer) buffer).clear();
                    packetUnpacker.parseStream(bytes, len);
                    usbRequest.queue(buffer);
                }
            } catch (Exception e) {
                // Any failure ends the loop, which then tears the whole session down.
                Log.e(tag, "read usb stream error : " + e.getMessage());
                break;
            }
        }
        usbRequest.close();
        // Ending the read loop ends the session: stop also halts the write thread and the handler
        // threads.
        stop();
        AppLog.info(tag, "recvData end");
    }

    private void sendBytes(byte[] data, int length) {
        // Writes the bytes as given, with no packet framing and a 100 ms timeout; the result is
        // only logged.
        int sent = connection.bulkTransfer(outEndpoint, data, length, 100);
        AppLog.info(tag, "sendByte ret=" + sent);
    }

    /**
     * Returns true only when running, the payload is non-empty and bulkTransfer reports no error.
     * The payload is wrapped by buildDataPacket first, and exceptions are logged and count as
     * failure.
     */
    private boolean writePacket(final android.hardware.usb.UsbEndpoint endpoint, Request2 request) {
        if (!running) {
            return false;
        }
        try {
            byte[] payload = request.getPayload();
            if (payload != null && payload.length > 0) {
                byte[] packet = encoder.buildDataPacket(payload, payload.length);
                int sent = connection.bulkTransfer(endpoint, packet, packet.length, 300);
                if (sent < 0) {
                    AppLog.debug(tag, "write data to usb failed: " + sent);
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            AppLog.debug(tag, "send exception :" + e.getMessage());
        }
        return false;
    }

    /**
     * Checks the queue and waits inside the same monitor that notifyWriter takes, so a notify
     * after a concurrent add cannot fall between the check and the wait. A single wake or an
     * interrupt returns to the write loop, which re-checks both the queue and running.
     */
    private void waitForWrite() {
        synchronized (writeLock) {
            try {
                if (writeQueue.isEmpty() && running) {
                    writeLock.wait();
                }
            } catch (InterruptedException e) {
                AppLog.debug(tag, "writeLock exception " + e.getMessage());
            }
        }
    }

    private void notifyWriter() {
        synchronized (writeLock) {
            writeLock.notify();
        }
    }

    /**
     * Runs only on the jaldeno thread, so frameDecoder's buffer is never used concurrently. Types 3
     * and 10 carry StreamDecoder packets; other types are forwarded whole.
     */
    private void dispatchFrames(byte[] data, int len) {
        ArrayList<FrameDecoder.Frame> frames = frameDecoder.decode(data, len);
        for (FrameDecoder.Frame frame : frames) {
            // Type 3 payloads yield packets of types 2 and 7, forwarded on those channels; other
            // packet types are dropped.
            if (3 == frame.getType()) {
                List<StreamDecoder.Packet> msgList = decoder.decode(frame.getPayload());
                for (StreamDecoder.Packet packet : msgList) {
                    if (2 == packet.getType()) {
                        if (sink != null) {
                            sink.sendFrame(packet.getPayload(), 2);
                        }
                    } else if (7 == packet.getType()) {
                        AppLog.info("AOA", "8030 media data=>" + ByteConverter.bytesToHex(packet.getPayload()));
                        if (sink != null && running) {
                            sink.sendFrame(packet.getPayload(), 7);
                        }
                    }
                }
            } else if (5 == frame.getType()) {
                byte[] payloadEx = frame.getPayload();
                byte cb = payloadEx[0];
                AppLog.info("AOA", "local cmd =>" + ByteConverter.bytesToHex(payloadEx));
                if (sink != null && running) {
                    sink.send(frame.getPayload());
                }
            } else if (frame.getType() == 0) {
                if (sink != null && running) {
                    this.sink.sendFrame(frame.getPayload(), 0);
                }
            } else if (1 == frame.getType()) {
                if (sink != null && running) {
                    this.sink.sendFrame(frame.getPayload(), 0);
                }
            } else if (6 == frame.getType()) {
                if (sink != null && running) {
                    this.sink.sendFrame(frame.getPayload(), 6);
                }
            } else if (8 == frame.getType()) {
                if (sink != null && running) {
                    this.sink.sendFrame(frame.getPayload(), 8);
                }
            } else if (10 == frame.getType()) {
                List<StreamDecoder.Packet> msgList = decoder.decode(frame.getPayload());
                for (StreamDecoder.Packet packet : msgList) {
                    if (packet.getType() == 7) {
                        if (sink != null && running) {
                            sink.sendFrame(packet.getPayload(), 7);
                        }
                    }
                    if (packet.getType() == 0) {
                        if (sink != null && running) {
                            sink.sendFrame(packet.getPayload(), 0);
                        }
                    }
                }
            } else if (9 == frame.getType()) {
                if (sink != null && running) {
                    this.sink.sendFrame(frame.getPayload(), 9);
                }
            } else if (7 == frame.getType()) {
                if (sink != null && running) {
                    this.sink.sendFrame(frame.getPayload(), 7);
                }
            }
        }
    }

    /**
     * Must be set before startSession, which registers this object as the sink's connect, data and
     * state listener.
     */
    public void setSink(Transport sender) {
        this.sink = sender;
    }

    public void startSession() {
        // running is set before the threads start because both loops exit at once while it is
        // false.
        running = true;
        readThread = new ReadThread();
        readThread.setPriority(Thread.MAX_PRIORITY);
        readThread.start();
        writeThread = new WriteThread();
        writeThread.start();

        // The pipeline is built from this object and started last, after the sink listeners are in
        // place.
        pipeline = new MessageRetryThread(this);

        sink.setConnectListener(this);
        sink.setDataListener(this);
        sink.setStateListener(this);

        pipeline.start();

    }

    @Override
    public void dispatchMessage(int eventId, int param, Request2 request) {
        // Requests without a session are posted as general events; the others are queued to their
        // own session.
        if (request.getSession() == null) {
            UsbSessionManager.getInstance().postSessionEvent(eventId, param, request);
        } else {
            UsbSessionManager.getInstance().queueSessionEvent(eventId, param, request, request.getSession());
        }
    }

    @Override
    public boolean onMessage(int kind, int subject, int action, ExtraData extra) {
        // The field is copied to a local so that a concurrent stop, which nulls it, cannot cause a
        // null dereference between the check and the call. With no pipeline, false is returned.
        MessageRetryThread pipeline = this.pipeline;
        if (pipeline == null) {
            return false;
        }
        return pipeline.takeMatchingAck(kind, subject, action, extra);
    }

    @Override
    public boolean sendMessage(Request2 request) {
        // Synchronous write on the caller's thread that bypasses the queue and returns
        // writePacket's result.
        return writePacket(outEndpoint, request);
    }

    @Override
    public void send(Request2 request) {
        // AR8020 and FwUploadData requests are written at once on the caller's thread; every other
        // link type is queued for the write thread, which keeps their order.
        if (request.getLinkType() == MessageType.AR8020 || request.getLinkType() == MessageType.FwUploadData) {
            writePacket(outEndpoint, request);
        } else {
            writeQueue.add(request);
            notifyWriter();
        }
    }

    public void stop() {
        // running is cleared first so the loops stop at their next check; notifyWriter then wakes
        // a writer blocked in waitForWrite.
        running = false;
        closeConnection();
        notifyWriter();
        if (readThread != null) {
            // The read thread also calls stop on exit, so this may run twice; nulling the thread
            // and pipeline fields makes a second pass skip them.
            readThread.interrupt();
            readThread = null;
        }
        if (writeThread != null) {
            writeThread.interrupt();
            writeThread = null;
        }
        if (pipeline != null) {
            pipeline.shutdown();
            pipeline = null;
        }
        if (channel != null) {
            channel.shutdown();
            channel = null;
        }

        if (jaldenoThread != null) {
            // Pending posted tasks are dropped before each looper quits, so queued frames are not
            // delivered after stop.
            jaldenoHandler.removeCallbacksAndMessages(null);
            jaldenoThread.quit();
        }
        if (mediaThread != null) {
            mediaHandler.removeCallbacksAndMessages(null);
            mediaThread.quit();
        }
        if (videoThread != null) {
            videoHandler.removeCallbacksAndMessages(null);
            videoThread.quit();
        }
        if (ar8030Thread != null) {
            ar8030Handler.removeCallbacksAndMessages(null);
            ar8030Thread.quit();
        }
    }

    public void closeConnection() {
        // A failing close is only logged; the primary session is cleared either way.
        try {
            connection.close();
        } catch (Exception e) {
            AppLog.debug(tag, "close exception:" + e.getMessage());
        }
        SessionManager.getInstance().clearPrimarySession();
    }

    class ReadThread extends Thread {
        @Override
        public void run() {
            // Catches failures that escape readUsbStream, such as during request setup, so the
            // thread ends with a log entry instead of an uncaught exception.
            try {
                readUsbStream();
            } catch (Exception e) {
                AppLog.error(tag, "recvData exception", e);
            }
        }
    }

    class WriteThread extends Thread {
        @Override
        public void run() {
            // A heartbeat is sent once, unframed, and followed by a 100 ms pause before any queued
            // request is written.
            byte[] buffer = encoder.buildHeartbeat();
            sendBytes(buffer, buffer.length);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                while (running) {
                    if (writeQueue.isEmpty()) {
                        waitForWrite();
                        // After waking, the loop re-checks running before touching the queue.
                        continue;
                    }
                    Request2 request = writeQueue.poll();
                    if (request != null) {
                        // Each request is stamped with uptime just before it is handled.
                        request.setTimestamp(SystemClock.uptimeMillis());
                        switch (request.getLinkType()) {
                            case JaldeNo4:
                                if (request.isEnabled()) {
                                    // Enabled JaldeNo4 requests are handed to the retry pipeline
                                    // before they are written.
                                    pipeline.enqueue(request);
                                }
                                break;
                        }
                    }
                    // Every polled request is written once here; the boolean result is not used,
                    // so this loop does not repeat a failed write.
                    writePacket(outEndpoint, request);
                }
            } catch (Exception e) {
                // Any exception ends the write thread.
                AppLog.debug(tag, "WriteThread exception: " + e.getMessage());
            }
        }
    }
}
