/*
 * Connects an Android USB accessory link to the app's Transport in both directions. The
 * constructor opens the accessory, writes one byte to confirm it, reports onConnected(1) and
 * starts a packet HandlerThread. startThreads must then be called to start the reader, the writer
 * and two retry workers and to register this object on the Transport. The reader hands each chunk
 * of up to 16384 bytes to the packet thread. There, a decoder chosen by AppConfig.offlineMode
 * splits the chunk into frames and forwards payloads to Transport.sendFrame under numeric type
 * codes. send writes firmware-upload data at once and queues everything else for the writer. stop
 * clears running, closes the streams, wakes the waiting threads and shuts the workers down.
 */
package app.usb.host;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import app.core.AppConfig;
import protocol.frame.ExtraData;
import app.galvitra.ExpiredMessageThread;
import app.galvitra.MessageRetryThread;
import app.galvitra.RetryQueueThread;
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

import java.io.IOException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class AoaConnection extends ResponseListener implements Sender, MessageHandler, ByteStreamListener, ErrorListener {
    private final String logTag = "AOAConnect";
    private final UsbManager usbManager;
    /**
     * Filled by send() and drained only by WriteThread.
     */
    private final LinkedBlockingQueue<Request2> messageQueue = new LinkedBlockingQueue<>();
    /**
     * Set when the opening write succeeds and cleared by read or write exceptions;
     * isAccessoryOpened reports it.
     */
    private boolean accessoryOpened;
    private Transport dataListener;
    private ConnectionListener connectionCallback;
    private Thread readThread;
    private Thread writeThread;
    /**
     * Both streams wrap this one descriptor, and closeStreams closes it after them.
     */
    private ParcelFileDescriptor accessoryFd;
    private MessageRetryThread jaldeNoWorker;
    private ExpiredMessageThread controlWorker;
    private RetryQueueThread mediaWorker;
    /**
     * Decoding and dispatch run on this thread, so the reader can go straight back to reading.
     */
    private HandlerThread packetThread;
    private Handler packetHandler;
    private ParcelFileDescriptor.AutoCloseInputStream inputStream;
    private ParcelFileDescriptor.AutoCloseOutputStream outputStream;
    /**
     * Volatile because stop() clears it on one thread while the reader, the writer and the
     * dispatch code test it on others.
     */
    private volatile boolean running = false;
    private final Object writeLock = new Object();
    private final Object readLock = new Object();

    /**
     * decoder1 splits the online stream and decoder2 splits the nested payloads of types 3 and 10,
     * so decoder2 serves both modes.
     */
    private final StreamDecoder decoder1 = new StreamDecoder("Decoder1");
    private final StreamDecoder decoder2 = new StreamDecoder("Decoder2");
    /**
     * Used instead of decoder1 when AppConfig.offlineMode is true.
     */
    private final FrameDecoder ar8032Decoder = new FrameDecoder("ar8032");
    private final StreamBuffer frameParser = new StreamBuffer();

    public AoaConnection(Context context, UsbAccessory accessory, Transport listener, ConnectionListener connectionCallback) {
        this.dataListener = listener;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.connectionCallback = connectionCallback;
        accessoryOpened = false;
        // On a null accessory or a failed open, the constructor returns early with accessoryOpened
        // false and no packet thread.
        if (accessory == null) {
            return;
        }
        if (!openAccessory(accessory)) {
            return;
        }
        if (connectionCallback != null) {
            // Reported before any I/O thread exists; reading and writing begin only when
            // startThreads is called.
            connectionCallback.onConnected(1);
        }
        if (packetThread == null) {
            packetThread = new HandlerThread("packet_thread");
            packetThread.start();
        }
        if (packetHandler == null) {
            packetHandler = new Handler(packetThread.getLooper());
        }
    }

    class ReadThread extends Thread {

        @Override
        public void run() {
            super.run();
            // If the streams were never opened or are already closed, the thread ends at once.
            if (inputStream == null) {
                return;
            }

            try {
                while (running) {
                    if (inputStream != null) {
                        // A new buffer is used for each read because the buffer is passed to the
                        // packet thread; a shared buffer could be overwritten by the next read
                        // while it is still being decoded.
                        byte[] packet = new byte[16384];
                        int bytesRead = inputStream.read(packet);

                        if (bytesRead > 0) {
                            // The mode is read for every chunk, so a change takes effect from the
                            // next read.
                            if (AppConfig.offlineMode) {
                                packetHandler.post(() -> dispatchAr8032Frame(packet, bytesRead));
                            } else {
                                packetHandler.post(() -> dispatchDecoder1Frame(packet, bytesRead));
                            }

                        } else {
                            // A zero count is only logged; the loop keeps reading while running.
                            // A negative count means end of stream and ends the thread.
                            AppLog.info(logTag, "read failed : " + bytesRead);
                            if (bytesRead < 0) {
                                throw new IOException("end of stream");
                            }
                        }
                    } else {
                        AppLog.info(logTag, "timeout with 100");
                        // Waits up to 100 ms on readLock; stop() can wake it early through
                        // notifyReadLock.
                        waitReadLock(100);
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop, including the end-of-stream one thrown above; the
                // link is marked closed and onConnectionEvent(1) is reported.
                accessoryOpened = false;
                AppLog.debug(logTag, "usb read exception end:" + e.getMessage());
                connectionCallback.onConnectionEvent(1);
            } finally {
                AppLog.info(logTag, "read end");
            }
        }


        private void dispatchDecoder1Frame(byte[] packet, int bytesRead) {
            // bytesRead is passed along so that only the filled part of the 16384-byte buffer is
            // decoded.
            List<StreamDecoder.Packet> packets = decoder1.decodeBuffer(packet, bytesRead);
            for (StreamDecoder.Packet p : packets) {
                // Type 3 wraps nested packets; decoder2 splits them, inner type 2 goes out as 2,
                // inner type 7 as 7, and other inner types are dropped.
                if (3 == p.getType()) {
                    AppLog.info("AOA", "TYPE_PREVIEW");
                    List<StreamDecoder.Packet> decoder2List = decoder2.decode(p.getPayload());
                    for (StreamDecoder.Packet packet2 : decoder2List) {
                        if (2 == packet2.getType()) {
                            AppLog.info("AOA", "TYPE_PREVIEW PROTOCOL_FPV");
                            if (dataListener != null) {
                                // Type 2 payloads, nested or plain, are forwarded even when
                                // running is false; the other branches check it.
                                dataListener.sendFrame(packet2.getPayload(), 2);
                            }
                            continue;
                        }
                        if (7 == packet2.getType()) {
                            AppLog.info("AOA", "2022 medi adata=>" + ByteConverter.bytesToString(packet2.getPayload()));
                            if (dataListener != null && running) {
                                dataListener.sendFrame(packet2.getPayload(), 7);
                            }
                        }
                    }
                } else if (2 == p.getType()) {
                    if (dataListener != null) {
                        dataListener.sendFrame(p.getPayload(), 2);
                    }
                } else if (5 == p.getType()) {
                    byte[] data = p.getPayload();
                    // The command is a little-endian 16-bit value in payload bytes 2 and 3, so the
                    // payload must hold at least four bytes. For example, bytes 0x11 and 0x00 give
                    // 17, which is forwarded under type 4377.
                    int command = (((data[3] & 0xFF) << 8) + (data[2] & 0xFF));
                    if (dataListener != null && running) {

                        switch (command) {
                            case 1:
                                // Here the whole payload, header bytes included, is forwarded;
                                // commands other than 1, 17 and 25 are dropped.
                                dataListener.sendFrame(data, 6);
                                break;
                            case 17:
                            case 25:
                                dataListener.sendFrame(data, 4377);
                                break;
                        }
                    }
                } else if (p.getType() == 0) {
                    // Outer types 0 and 1 are both forwarded under type 0.
                    if (dataListener != null && running) {
                        dataListener.sendFrame(p.getPayload(), 0);
                    }
                } else if (1 == p.getType()) {
                    if (dataListener != null && running) {
                        dataListener.sendFrame(p.getPayload(), 0);
                    }
                } else if (6 == p.getType()) {
                    if (dataListener != null && running) {
                        dataListener.sendFrame(p.getPayload(), 6);
                    }
                } else if (8 == p.getType()) {
                    if (dataListener != null && running) {
                        dataListener.sendFrame(p.getPayload(), 8);
                    }
                } else if (10 == p.getType()) {
                    // Each inner type 7 or type 0 packet forwards its own payload.
                    List<StreamDecoder.Packet> decoder2List = decoder2.decode(p.getPayload());
                    for (StreamDecoder.Packet packe : decoder2List) {
                        if (packe.getType() == 7) {
                            if (dataListener != null && running) {
                                dataListener.sendFrame(packe.getPayload(), 7);
                            }
                        }
                        if (packe.getType() == 0) {
                            if (dataListener != null && running) {
                                dataListener.sendFrame(packe.getPayload(), 0);
                            }
                        }
                    }
                } else if (9 == p.getType()) {
                    if (dataListener != null && running) {
                        dataListener.sendFrame(p.getPayload(), 9);
                    }
                } else if (7 == p.getType()) {
                    if (dataListener != null && running) {
                        dataListener.sendFrame(p.getPayload(), 7);
                    }
                }
            }
        }

        private void dispatchAr8032Frame(byte[] packet, int bytesRead) {
            // The offline frame mapping matches dispatchDecoder1Frame except for type 5.
            List<FrameDecoder.Frame> packets = ar8032Decoder.decode(packet, bytesRead);
            for (FrameDecoder.Frame frame : packets) {
                if (3 == frame.getType()) {
                    List<StreamDecoder.Packet> decoder2List = decoder2.decode(frame.getPayload());
                    for (StreamDecoder.Packet packet1 : decoder2List) {
                        if (2 == packet1.getType()) {
                            if (dataListener != null) {
                                dataListener.sendFrame(packet1.getPayload(), 2);
                            }
                            continue;
                        }
                        if (7 == packet1.getType()) {
                            AppLog.info("AOA", "8030 media data=>" + ByteConverter.bytesToString(packet1.getPayload()));

                            if (dataListener != null && running) {
                                dataListener.sendFrame(packet1.getPayload(), 7);
                            }
                        }
                    }
                } else if (5 == frame.getType()) {
                    // In offline mode a type 5 payload is not filtered by command; the whole
                    // payload goes to Transport.send rather than sendFrame.
                    byte[] data = frame.getPayload();
                    byte cmd = data[0];
                    AppLog.info("AOA", "local cmd =>" + ByteConverter.bytesToString(data));
                    if (dataListener != null && running) {
                        dataListener.send(frame.getPayload());
                    }
                } else if (0 == frame.getType()) {
                    if (dataListener != null && running) {
                        dataListener.sendFrame(frame.getPayload(), 0);
                    }
                } else if (1 == frame.getType()) {
                    if (dataListener != null && running) {
                        dataListener.sendFrame(frame.getPayload(), 0);
                    }
                } else if (6 == frame.getType()) {
                    if (dataListener != null && running) {
                        dataListener.sendFrame(frame.getPayload(), 6);
                    }
                } else if (8 == frame.getType()) {
                    if (dataListener != null && running) {
                        dataListener.sendFrame(frame.getPayload(), 8);
                    }
                } else if (10 == frame.getType()) {
                    List<StreamDecoder.Packet> decoder2List = decoder2.decode(frame.getPayload());
                    for (StreamDecoder.Packet packe : decoder2List) {
                        if (packe.getType() == 7) {
                            if (dataListener != null && running) {
                                dataListener.sendFrame(packe.getPayload(), 7);
                            }
                        }
                        if (packe.getType() == 0) {
                            if (dataListener != null && running) {
                                dataListener.sendFrame(packe.getPayload(), 0);
                            }
                        }
                    }
                } else if (9 == frame.getType()) {
                    if (dataListener != null && running) {
                        dataListener.sendFrame(frame.getPayload(), 9);
                    }
                } else if (7 == frame.getType()) {
                    if (dataListener != null && running) {
                        dataListener.sendFrame(frame.getPayload(), 7);
                    }
                }
            }
        }
    }

    class WriteThread extends Thread {
        @Override
        public void run() {
            // Sole consumer of messageQueue. It sleeps on writeLock while the queue is empty and
            // wakes on send() or stop().
            super.run();
            if (outputStream == null) {
                return;
            }

            try {
                while (running) {
                    if (!messageQueue.isEmpty()) {
                        Request2 message = messageQueue.poll();
                        if (message != null) {
                            // Each message is stamped with uptime when dequeued, before any
                            // hand-off to a worker and before the write.
                            message.setTimestamp(SystemClock.uptimeMillis());
                            switch (message.getLinkType()) {
                                // JaldeNo4 messages go to jaldeNoWorker only when enabled, and
                                // MediaDownData always goes to mediaWorker. Other types are
                                // written without being handed on.
                                case JaldeNo4:
                                    if (message.isEnabled()) {
                                        jaldeNoWorker.enqueue(message);
                                    }
                                    break;
                                case MediaDownData:
                                    mediaWorker.enqueue(message);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Every dequeued message is written here, whether or not a worker also
                        // received it.
                        writeToAccessory(message);
                    } else {
                        waitWriteLock();
                    }
                }
            } catch (Exception e) {
                // An exception ends the writer for good; messages sent afterwards stay in the
                // queue.
                e.printStackTrace();

            }
        }
    }

    private boolean writeToAccessory(Request2 message) {
        try {
            // Returns false without writing when not running, when the stream is closed, or when
            // the payload is null or empty.
            if (outputStream != null && running && message.getPayload() != null && message.getPayload().length > 0) {
                byte[] payload = message.getPayload();
                // pad the payload to a multiple of 4 bytes
                if (payload.length % 4 != 0) {
                    // For example, a 10-byte payload gives 10 % 4 = 2, so 2 zero bytes are added
                    // to make 12; new Java arrays start zeroed.
                    int paddingLength = 4 - (payload.length % 4);

                    byte[] paddedPayload = new byte[payload.length + paddingLength];

                    System.arraycopy(payload, 0, paddedPayload, 0, payload.length);
                    payload = paddedPayload;
                }
                // 发送消息
                outputStream.write(payload, 0, payload.length);
                try {
                    // A 1 ms pause follows each write; it runs on the calling thread, which is the
                    // writer or a sendMessage caller.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return true;
            }
        } catch (Exception e) {
            AppLog.debug(logTag, "send exception :" + e.getMessage());
            // A failed write marks the link closed but does not report a connection event.
            accessoryOpened = false;
        }
        return false;
    }

    /**
     * Writes on the caller's thread, skipping the queue, the worker hand-off and the 1 ms pause,
     * and reports no result; it pads the payload the same way.
     */
    private void sendDataDirect(Request2 message) {
        if (outputStream != null && running && message.getPayload() != null && message.getPayload().length != 0) {
            try {
                byte[] payload = message.getPayload();
                if (payload.length % 4 != 0) {
                    int paddingLength = 4 - (payload.length % 4);
                    byte[] paddedPayload = new byte[payload.length + paddingLength];
                    System.arraycopy(payload, 0, paddedPayload, 0, payload.length);
                    payload = paddedPayload;
                }
                // 发送消息
                outputStream.write(payload, 0, payload.length);
            } catch (Exception e) {
                AppLog.debug(logTag, "sendDataDirect exception :" + e.getMessage());
                accessoryOpened = false;
            }
        }
    }

    private void waitReadLock(long timeout) {
        // A timed wait, so the reader rechecks running and inputStream at least every timeout
        // milliseconds.
        synchronized (readLock) {
            try {
                readLock.wait(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void waitWriteLock() {
        // The queue is checked again while writeLock is held. Because send() adds before notifying
        // under this lock, a message added after the writer's own check is caught here and not
        // slept through.
        synchronized (writeLock) {
            try {
                // Waits without a timeout; only notifyWriteLock() from send() or stop()
                // wakes it.
                if (messageQueue.isEmpty()) {
                    writeLock.wait();
                }
            } catch (InterruptedException e) {
                AppLog.debug(logTag, "writeLock exception " + e.getMessage());
            }
        }
    }

    private void notifyWriteLock() {
        synchronized (writeLock) {
            // A single notify is enough because the writer is the only thread that waits on
            // writeLock.
            writeLock.notify();
        }
    }

    private void notifyReadLock() {
        synchronized (readLock) {
            readLock.notify();
        }
    }


    @Override
    public void dispatchMessage(int msgId, int sessionId, Request2 message) {
        // Messages without a session are posted as general session events; those with one are
        // queued for that session.
        if (message.getSession() == null) {
            UsbSessionManager.getInstance().postSessionEvent(msgId, sessionId, message);
        } else {
            UsbSessionManager.getInstance().queueSessionEvent(msgId, sessionId, message, message.getSession());
        }

    }

    @Override
    public boolean onMessage(int linkType, int msgId, int packetId, ExtraData extraData) {
        // Before startThreads or after stop no retry worker exists, so no acknowledgement can be
        // matched.
        if (jaldeNoWorker == null) {
            return false;
        }
        return jaldeNoWorker.takeMatchingAck(linkType, msgId, packetId, extraData);
    }

    @Override
    public boolean sendMessage(Request2 message) {
        // Writes at once on the caller's thread, with padding and the 1 ms pause, but without the
        // queue or the hand-off to a worker.
        return writeToAccessory(message);
    }

    @Override
    public void onData(byte[] data) {
        if (running && outputStream != null) {
            try {
                // Raw bytes are written as given, with no padding or pause; a failure is logged
                // and does not change accessoryOpened.
                outputStream.write(data);
            } catch (IOException e) {
                AppLog.error(logTag, "sendBytes exception", e);
            }
        }

    }

    @Override
    public void send(Request2 message) {
        // Firmware-upload data is written immediately, so it can go out before messages still
        // waiting in the queue.
        if (message.getLinkType() == MessageType.FwUploadData) {
            sendDataDirect(message);
        } else {
            messageQueue.add(message);
            notifyWriteLock();
        }

    }

    private boolean openAccessory(UsbAccessory accessory) {
        // A second open on the same instance fails without reporting any connection event.
        if (accessoryFd != null) {
            return false;
        }
        try {
            accessoryFd = usbManager.openAccessory(accessory);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException leaves accessoryFd null, so control falls into the
            // failure branch below.
            AppLog.info("usb", "open accessory exception:" + e.getMessage());
        }
        if (accessoryFd != null) {
            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(accessoryFd);
            outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(accessoryFd);
            AppLog.info("usb", "openAccessory success");
            try {
                // The one-byte write checks that the descriptor accepts data; if it throws, the
                // open counts as failed and onConnectionEvent(1) is reported.
                outputStream.write(0);
                accessoryOpened = true;
                return true;
            } catch (Exception e) {
                accessoryOpened = false;
                if (connectionCallback != null) {
                    connectionCallback.onConnectionEvent(1);
                }
                AppLog.error(logTag, "openUsbAccessory  IOException", e);
                return false;
            }
        } else {
            AppLog.info("usb", "openAccessory failed");
            if (connectionCallback != null) {
                connectionCallback.onConnectionEvent(1);
            }
            return false;
        }
    }

    public void startThreads() {
        // running must be true before the threads start, because both loops exit as soon as it is
        // false.
        running = true;
        readThread = new ReadThread();
        // The reader runs at maximum priority so incoming data is drained ahead of other work.
        readThread.setPriority(Thread.MAX_PRIORITY);
        readThread.start();
        writeThread = new WriteThread();
        writeThread.start();
        jaldeNoWorker = new MessageRetryThread(this);
        // This object is registered on the Transport as its connect, data and state listener.
        this.dataListener.setConnectListener(this);
        this.dataListener.setDataListener(this);
        this.dataListener.setStateListener(this);
        mediaWorker = new RetryQueueThread(this);
        jaldeNoWorker.start();
        mediaWorker.start();
    }


    public void stop() {
        // Clearing running first lets the loops exit. Closing the streams next unblocks reads and
        // writes that are waiting on the device, and the notifies wake the threads sleeping on the
        // locks.
        running = false;
        closeStreams();
        notifyReadLock();
        notifyWriteLock();

        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }

        if (writeThread != null) {
            writeThread.interrupt();
            writeThread = null;
        }

        if (jaldeNoWorker != null) {
            jaldeNoWorker.shutdown();
            jaldeNoWorker = null;
        }
        if (controlWorker != null) {
            controlWorker.shutdown();
            controlWorker = null;
        }
        if (mediaWorker != null) {
            mediaWorker.shutdown();
            mediaWorker = null;
        }
        if (packetThread != null) {
            // Pending decode tasks are discarded before the packet thread's looper is quit, so no
            // queued chunk is dispatched after stop.
            packetHandler.removeCallbacksAndMessages(null);
            packetThread.quit();
        }


    }

    public void closeStreams() {
        try {

            // Streams are closed before the shared descriptor; an IOException from one close skips
            // the closes after it.
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
                AppLog.info(logTag, "inputStream closed");
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
                AppLog.info(logTag, "outputStream closed");
            }
            if (accessoryFd != null) {
                accessoryFd.close();
                accessoryFd = null;
                AppLog.info(logTag, "parcelFileDescriptor closed");
            }
        } catch (IOException e) {
            AppLog.info(logTag, "close exception:" + e.getMessage());
        }
        // The primary session is cleared even if closing failed.
        SessionManager.getInstance().clearPrimarySession();
    }

    public boolean isAccessoryOpened() {
        return accessoryOpened;
    }
}
