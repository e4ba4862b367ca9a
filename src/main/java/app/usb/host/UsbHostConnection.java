/*
 * Moves data between a USB device and a Transport sink. A receive thread waits on four inbound
 * endpoints and posts each completed chunk to that stream's HandlerThread. That thread forwards
 * the chunk to the sink with a frame tag (video 9, fm 0, decoded media packets 7 or 0), or, for
 * ar, to UsbSessionManager. Outbound, send writes AR8020 and FwUploadData at once and queues the
 * rest for a write thread that sends them on fwEndpoint. setSink must precede start6; the volatile
 * running flag, set by start6 and cleared by stop, gates the loops, sendPacket and every forward
 * to the sink.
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
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import protocol.frame.ExtraData;
import app.galvitra.ExpiredMessageThread;
import app.galvitra.MessageRetryThread;
import app.util2.AppLog;
import net.garrobex.Request2;
import net.garrobex.ResponseListener;
import net.garrobex.Transport;
import listener.ByteStreamListener;
import listener.ErrorListener;
import listener.MessageHandler;
import listener.Sender;
import usb.session.SessionManager;
import usb.session.UsbSessionManager;

public class UsbHostConnection extends ResponseListener implements Sender, MessageHandler, ByteStreamListener, ErrorListener {
    private final String tag = "HostConnect";
    private final UsbDeviceConnection connection;
    private final UsbEndpoint videoEndpoint;
    private final UsbEndpoint arEndpoint;
    private final UsbEndpoint fmEndpoint;
    private final UsbEndpoint mediaEndpoint;
    private final UsbEndpoint bulkOutEndpoint;
    private final UsbEndpoint arOutEndpoint;
    private final UsbEndpoint fwEndpoint;
    private Thread recvThread;
    private Thread writeThread;
    private HandlerThread jaldeNoThread;
    /**
     * Filled by send and drained only by WriteThread; a lock-free queue, so adding never blocks
     * the caller.
     */
    private final ConcurrentLinkedQueue<Request2> writeQueue = new ConcurrentLinkedQueue<>();
    private volatile boolean running = false;
    /**
     * Monitor shared by waitForWrite and wakeWriter; the queue itself is not guarded by it.
     */
    private final Object writeLock = new Object();
    /**
     * Created in start6 and nulled by stop; receives enabled JaldeNo4 requests from WriteThread
     * and answers onMessage.
     */
    private MessageRetryThread streamManager;
        private ExpiredMessageThread auxManager;
        private Transport sink;
    /**
     * Holds partial media frames between chunks; only parseMedia uses it, and that runs on
     * media_thread alone.
     */
    private final StreamDecoder decoder = new StreamDecoder("Decoder1");
    private Handler jaldeNoHandler;
    private HandlerThread mediaThread;
    private Handler mediaHandler;
    private HandlerThread videoThread;
    private Handler videoHandler;
    private HandlerThread arThread;
    private Handler arHandler;
    /**
     * Starts four HandlerThreads, one per inbound stream, so a slow consumer of one stream does
     * not hold up chunks of another; stop quits them.
     */
    public UsbHostConnection(UsbDeviceConnection conn,
                             UsbEndpoint videoEndpoint,
                             UsbEndpoint arEndpoint,
                             UsbEndpoint fmEndpoint,
                             UsbEndpoint mediaEndpoint,
                             UsbEndpoint bulkOutEndpoint,
                             UsbEndpoint arEndpoint2,
                             UsbEndpoint fwEndpoint) {
        this.connection = conn;
        this.videoEndpoint = videoEndpoint;
        this.arEndpoint = arEndpoint;
        this.fmEndpoint = fmEndpoint;
        this.mediaEndpoint = mediaEndpoint;
        this.bulkOutEndpoint = bulkOutEndpoint;
        this.arOutEndpoint = arEndpoint2;
        this.fwEndpoint = fwEndpoint;
        if (jaldeNoThread == null) {
            jaldeNoThread = new HandlerThread("jaldeno_thread");
            jaldeNoThread.start();
        }
        if (jaldeNoHandler == null) {
            jaldeNoHandler = new Handler(jaldeNoThread.getLooper());
        }

        if(mediaThread==null){
            mediaThread = new HandlerThread("media_thread");
            mediaThread.start();
            mediaHandler = new Handler(mediaThread.getLooper());
        }

        if(videoThread == null){
            videoThread = new HandlerThread("video_thread");
            videoThread.start();
            videoHandler = new Handler(videoThread.getLooper());
        }

        if(arThread == null){
            arThread = new HandlerThread("ar1002_thread");
            arThread.start();
            arHandler = new Handler(arThread.getLooper());
        }
    }



    /**
     * Runs on RecvThread until running is false or a request fails, then closes all four requests
     * and calls stop, so any receive failure tears the whole connection down.
     */
    private void recvData() {
        ByteBuffer videoBuffer = ByteBuffer.allocateDirect(8 * 1024);
        UsbRequest videoRequest = new UsbRequest();
        videoRequest.initialize(connection, videoEndpoint);
        ByteBuffer mediaBuffer = ByteBuffer.allocateDirect(8 * 1024);
        UsbRequest mediaRequest = new UsbRequest();
        mediaRequest.initialize(connection, mediaEndpoint);
        ByteBuffer arBuffer = ByteBuffer.allocateDirect(1 * 1024);
        UsbRequest arRequest = new UsbRequest();
        arRequest.initialize(connection, arEndpoint);
        ByteBuffer fmBuffer = ByteBuffer.allocateDirect(fmEndpoint.getMaxPacketSize());
        UsbRequest fmRequest = new UsbRequest();
        fmRequest.initialize(connection, fmEndpoint);
        // All four requests are queued on the same connection, and requestWait returns whichever
        // completes first. If any initial queue fails, the loop is skipped entirely, every request
        // is closed and stop() is called.
        boolean queuedVideo = videoRequest.queue(videoBuffer);
        boolean queuedMedia = mediaRequest.queue(mediaBuffer);
        // The ar buffer holds 1 KiB, but each transfer is queued for at most 512 bytes.
        boolean queuedAr = arRequest.queue(arBuffer, 512);
        boolean queuedFm = fmRequest.queue(fmBuffer, fmEndpoint.getMaxPacketSize());
        if (!queuedVideo || !queuedAr || !queuedFm || !queuedMedia) {
            AppLog.debug(tag, "queue request failed");
            videoRequest.close();
            mediaRequest.close();
            arRequest.close();
            fmRequest.close();
            stop();
            return;
        }
        while (running) {
            try {
                // Blocks until any queued request completes; an exception here ends the loop and
                // leads to the teardown below.
                UsbRequest completed = connection.requestWait();
                if (completed == videoRequest) {
                    // position() is the byte count received; the bytes are copied out because the
                    // same buffer is re-queued at once and would be overwritten before the handler
                    // runs.
                    byte[] data = new byte[videoBuffer.position()];
                    ((Buffer) videoBuffer).flip();
                    videoBuffer.get(data);
                    ((Buffer) videoBuffer).clear();
                    videoHandler.post(() -> onVideoData(data));
                    // Each endpoint has exactly one request in flight, so without a successful
                    // re-queue that stream would get no more data, and the loop exits instead.
                    if (!videoRequest.queue(videoBuffer)) {
                        AppLog.debug(tag, "queue video failed");
                        break;
                    }
                } else if (completed == arRequest) {
                    int length = arBuffer.position();
                    byte[] data = new byte[length];
                    ((Buffer) arBuffer).flip();
                    arBuffer.get(data, 0, length);
                    ((Buffer) arBuffer).clear();
                    arHandler.post(() -> dispatchArPacket(data));
                    if (!arRequest.queue(arBuffer, 512)) {
                        Log.e(tag, "queue ar data failed");
                        break;
                    }
                } else if (completed == fmRequest) {
                    int length = fmBuffer.position();
                    byte[] data = new byte[length];
                    ((Buffer) fmBuffer).flip();
                    fmBuffer.get(data, 0, length);
                    ((Buffer) fmBuffer).clear();
                    jaldeNoHandler.post(() -> onFmData(data));
                    if (!fmRequest.queue(fmBuffer, fmEndpoint.getMaxPacketSize())) {
                        Log.e(tag, "queue fm data failed");
                        break;
                    }
                } else if (completed == mediaRequest) {
                    byte[] data = new byte[mediaBuffer.position()];
                    ((Buffer) mediaBuffer).flip();
                    mediaBuffer.get(data);
                    ((Buffer) mediaBuffer).clear();
                    mediaHandler.post(() -> onMediaData(data));
                    if (!mediaRequest.queue(mediaBuffer)) {
                        AppLog.debug(tag, "queue media failed");
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(tag, "read usb stream error : " + e.getMessage());
                break;
            }
        }
        videoRequest.close();
        mediaRequest.close();
        arRequest.close();
        fmRequest.close();
        stop();
        AppLog.info(tag, "recvData end");
    }

    /**
     * Returns false when not running, on an empty payload, on a negative bulkTransfer result or on
     * an exception; any non-negative count is treated as success.
     */
    private boolean sendPacket(UsbEndpoint ep, Request2 request) {
        if (!running) {
            return false;
        }
        try {
            byte[] payload = request.getPayload();
            if (payload == null || payload.length <= 0) {
                return false;
            }

            // Padding to 4 bytes
            byte[] buffer = payload;
            int size = payload.length;
            // The payload is zero-padded to a multiple of 4, e.g. 10 bytes gives padding 4 - 2 = 2
            // and a 12-byte transfer; the caller's array is not modified.
            if (size % 4 != 0) {
                int padding = 4 - size % 4;
                buffer = new byte[size + padding];
                System.arraycopy(payload, 0, buffer, 0, size);
            }

            // Blocks the calling thread for up to 100 ms.
            int written = connection.bulkTransfer(ep, buffer, buffer.length, 100);
            if (written < 0) {
                return false;
            }
            try {
                // Pauses 0 ms plus 100000 ns (0.1 ms) after every successful write; an interrupt
                // is only printed.
                Thread.sleep(0, 100000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        } catch (Exception e) {
            AppLog.debug(tag, "send exception :" + e.getMessage());
        }
        return false;
    }



    private void waitForWrite() {
        // Uses if, not while: after any wake the method returns, and WriteThread's loop rechecks
        // the queue and running, so a spurious or interrupt wake just causes another pass.
        synchronized (writeLock) {
            try {
                // Woken by wakeWriter() from send after an add, and from stop() so the
                // loop can see running == false.
                if (writeQueue.isEmpty() && running) {
                    writeLock.wait(); // write thread waits
                }
            } catch (InterruptedException e) {
                AppLog.debug(tag, "writeLock exception " + e.getMessage());
            }
        }
    }

    private void wakeWriter() {
        synchronized (writeLock) {
            // notify wakes one waiter, which is enough because only WriteThread waits on
            // writeLock.
            writeLock.notify();
        }
    }

    private void onVideoData(byte[] buffer) {
        notifyVideo(buffer);
    }

    private static void dispatchArPacket(byte[] data) {
        // Accepts only chunks of at least 10 bytes that start with 0xFF 0x5A; anything else is
        // dropped silently.
        if (data.length < 10 || data[0] != (byte) 0xFF || data[1] != (byte) 0x5A) {
            return;
        }

        // Bytes 2 and 3 form a little-endian 16-bit value, e.g. 01 00 gives 1 and routes to
        // notifyReply; any other value goes to notifyData.
        int length = ((data[3] & 0xFF) << 8) + (data[2] & 0xFF);
        if (length == 1) {
            UsbSessionManager.getInstance().notifyReply(data);
        } else {
            UsbSessionManager.getInstance().notifyData(data);
        }
    }

    private void onFmData(byte[] buffer) {
        notifyFmData(buffer);
    }

    private void onMediaData(byte[] buffer) {
        parseMedia(buffer);
    }

    private void notifyFmData(byte[] buffer) {
        // Fm chunks are forwarded raw with tag 0, the same tag used for decoded media type-0
        // packets.
        if (sink != null && running) {
            sink.sendFrame(buffer, 0);
        }
    }

    /**
     * Media chunks go through the stream decoder; packets of type 7 and 0 are forwarded with that
     * same tag, and all other types are dropped.
     */
    private void parseMedia(byte[] buffer) {
        List<StreamDecoder.Packet> packets = decoder.decode(buffer);
        for (StreamDecoder.Packet packet : packets) {
            if (packet.getType() == 7) {
                // running is checked per packet because stop may run on another thread while this
                // loop is partway through the list.
                if (sink != null && running) {
                    sink.sendFrame(packet.getPayload(), 7);
                }
            } else if (packet.getType() == 0) {
                if (sink != null && running) {
                    sink.sendFrame(packet.getPayload(), 0);
                }
            }
        }
    }

    private void notifyVideo(byte[] buffer) {
        // Video chunks are forwarded undecoded with tag 9.
        if (sink != null && running) {
            sink.sendFrame(buffer, 9);
        }
    }

    /**
     * start6 calls methods on sink without a null check, so a non-null Transport must be set
     * before it.
     */
    public void setSink(Transport sink) {
        this.sink = sink;
    }

    public void start6() {
        // running is set before the threads start; otherwise their loops would exit at once.
        running = true;
        recvThread = new RecvThread();
        recvThread.setPriority(Thread.MAX_PRIORITY);
        recvThread.start();

        writeThread = new WriteThread();
        writeThread.start();

        streamManager = new MessageRetryThread(this);
        sink.setConnectListener(this);
        sink.setDataListener(this);
        sink.setStateListener(this);
        streamManager.start();
    }

    class RecvThread extends Thread {
        @Override
        public void run() {
            // Exceptions escaping recvData are only logged; recvData's own loop already catches
            // per-request errors and calls stop.
            try {
                recvData();
            } catch (Exception e) {
                AppLog.error(tag, "recvData exception", e);
            }
        }
    }

    class WriteThread extends Thread {
        @Override
        public void run() {
            try {
                // Exits when running turns false; stop clears it and wakes or interrupts this
                // thread, so a waiting writer sees the change.
                while (running) {
                    // Only this thread polls writeQueue. The timestamp is set at dequeue, before
                    // an enabled JaldeNo4 request is handed to streamManager. Every dequeued
                    // request is then sent on fwEndpoint.
                    if (!writeQueue.isEmpty()) {
                        Request2 request = writeQueue.poll();
                        if (request != null) {
                            request.setTimestamp(SystemClock.uptimeMillis());
                            switch (request.getLinkType()) {
                                case JaldeNo4:
                                    if (request.isEnabled()) {
                                        streamManager.enqueue(request);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The result of sendPacket is discarded, so this loop does not retry a
                        // failed write.
                        sendPacket(fwEndpoint, request);
                    } else {
                        waitForWrite();
                    }
                }
            } catch (Exception e) {
                AppLog.debug(tag, "WriteThread exception: " + e.getMessage());
            }

        }
    }

    @Override
    public void dispatchMessage(int majorType, int minorType, Request2 request) {
        // Requests without a session are posted as a general event; the rest are queued on their
        // own session.
        if (request.getSession() == null) {
            UsbSessionManager.getInstance().postSessionEvent(majorType, minorType, request);
        } else {
            UsbSessionManager.getInstance().queueSessionEvent(majorType, minorType, request, request.getSession());
        }
    }

    @Override
    public boolean onMessage(int majorType, int minorType, int sequence, ExtraData extra) {
        // Before start6 and after stop no manager exists, so every incoming message reports false.
        if (streamManager == null) {
            return false;
        }
        return streamManager.takeMatchingAck(majorType, minorType, sequence, extra);
    }

    @Override
    public boolean sendMessage(Request2 request) {
        // Writes synchronously on the caller's thread, bypassing writeQueue and the JaldeNo4
        // hand-off.
        return sendPacket(fwEndpoint, request);
    }

    @Override
    public void send(Request2 request) {
        // Immediate sends run on the caller's thread and their result is dropped; only queued
        // requests wake the write thread.
        if (request.getLinkType() == MessageType.AR8020) {
            // 立即发送
            sendPacket(arOutEndpoint, request);
        } else if(request.getLinkType() == MessageType.FwUploadData){
            sendPacket(fwEndpoint, request);
        }else {
            writeQueue.add(request);
            wakeWriter();
        }
    }

    // 关闭相关资源
    public void stop() {
        // running is cleared first so every loop and forward stops before resources go; stop is
        // also reached from recvData on RecvThread, so it can run more than once.
        running = false;
        closeConnection();
        // Wakes a writer blocked in waitForWrite so it sees running as false.
        wakeWriter();
        if (recvThread != null) {
            recvThread.interrupt();
            recvThread = null;
        }
        if (writeThread != null) {
            writeThread.interrupt();
            writeThread = null;
        }
        if (streamManager != null) {
            streamManager.stop();
            streamManager = null;
        }
        if (auxManager != null) {
            auxManager.stop();
            auxManager = null;
        }
        if(jaldeNoThread !=null){
            // Pending posted chunks are dropped before each looper quits; the HandlerThread fields
            // are kept, so later calls quit them again.
            jaldeNoHandler.removeCallbacksAndMessages(null);
            jaldeNoThread.quit();
        }
        if(mediaThread!=null){
            mediaHandler.removeCallbacksAndMessages(null);
            mediaThread.quit();
        }
        if(videoThread!=null){
            videoHandler.removeCallbacksAndMessages(null);
            videoThread.quit();
        }

        if(arThread!=null){
            arHandler.removeCallbacksAndMessages(null);
            arThread.quit();
        }
    }

    public void closeConnection() {
        try {
            connection.close();
        } catch (Exception e) {
            AppLog.debug(tag, "close exception:" + e.getMessage());
        }
        // Runs even when close throws, since that exception is caught above.
        SessionManager.getInstance().clearPrimarySession();
    }

}
