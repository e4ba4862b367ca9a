/*
 * Bridges a PeerClient link and a Transport. Requests passed to send go onto packetQueue, and a
 * PacketPump thread drains it; each payload loses its first five bytes, is zero-padded to a
 * multiple of four and is sent on channel 2. Firmware upload data skips the queue and is sent
 * whole on channel 3. Incoming reads from the client listener are posted by priority to an unpack
 * or video HandlerThread and passed on through transport.sendFrame. The connected flag gates
 * sending and unpack delivery. init or initForAccount creates the handler threads, start5 starts
 * the pump and retry threads and registers with the transport, and stop tears these threads down.
 */
package net.garrobex;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.concurrent.LinkedBlockingQueue;

import app.galvitra.MessageRetryThread;
import app.usb.host.MessageType;
import app.util2.AppLog;
import usb.session.UsbSessionManager;

import protocol.frame.ExtraData;

import listener.ByteStreamListener;
import listener.MessageHandler;
import listener.Sender;

/**
 * 点对点连接的传输层实现。
 * <p>
 * 持有一个 {@link PeerClient} 实例，发送队列由 {@link PacketPump} 线程处理，需要重试的请求交给
 * {@link MessageRetryThread}；收到的数据按优先级在解包线程或视频线程中转交 {@link Transport}。
 */
public class P2PConnection extends ResponseListener implements Sender, MessageHandler, ByteStreamListener {

    private final PeerClient client = new PeerClient();
    private final Transport transport;
    /**
     * Only Request2 objects may be added, because the pump casts every polled element to Request2.
     */
    private final LinkedBlockingQueue packetQueue = new LinkedBlockingQueue();
    /**
     * True only after onStatus reports 0; it is cleared by closeConnect and by a failed login. It
     * is volatile because callback, pump, handler and caller threads all read it.
     */
    private volatile boolean connected = false;
    /**
     * Ends the pump loop; stop sets it and start5 clears it.
     */
    private volatile boolean stopped = false;
    private Thread pumpThread;
    /**
     * Created in start5 and nulled by stop; readers copy it to a local first, so a concurrent stop
     * cannot null it between the check and the call.
     */
    private MessageRetryThread worker;
    private HandlerThread unpackThread;
    private HandlerThread videoThread;
    /**
     * Null before init and after stop, and onRead drops reads while either handler is null.
     */
    private Handler unpackHandler;
    private Handler videoHandler;
    /**
     * The pump waits on this monitor, and send and stop notify it.
     */
    private final Object writeLock = new Object();
    private int errCode;
    /**
     * Lets relogin close the client only once until allowRelogin sets it again.
     */
    private boolean needLogin = true;

    /**
     * 持有一个 {@link PeerClient} 实例并注册异步事件监听器，传输层通过 P2P 转发数据
     *
     * @param transport 底层字节流传输层实现
     */
    public P2PConnection(Transport transport) {
        this.transport = transport;
        // Registers the listener so that status, login and read events from the client reach this
        // object.
        client.setListener(clientListener);
    }

    /**
     * 按账号初始化连接；账号与当前相同时不做处理。
     *
     * @param account 账号
     * @return 成功为 true
     */
    public boolean initForAccount(String account) {
        // An unchanged account, compared ignoring case, also returns false, so false does not
        // always mean a failed connect.
        if (account.equalsIgnoreCase(client.getAddress()))
            return false;
        // Tears down the previous account's session before connecting the new one.
        client.cleanup();

        int iRet = client.connect(account);
        // Any result of zero or below is a failure, and the handler threads are then left as they
        // were.
        if (iRet <= 0) {
            AppLog.debug("PgP2PConnect", "onCreate: Initialize failed : " + iRet);
            return false;
        }
        client.setConfig("(Debug){0}");
        // The threads are created once and reused across accounts; stop quits and nulls them, so a
        // later init creates fresh ones.
        if (unpackThread == null) {
            unpackThread = new HandlerThread("unpack_thread");
            unpackThread.start();
            unpackHandler = new Handler(unpackThread.getLooper());
        }
        if (videoThread == null) {
            videoThread = new HandlerThread("video_thread");
            videoThread.start();
            videoHandler = new Handler(videoThread.getLooper());
        }
        return true;
    }

    /**
     * 断开连接，释放资源。
     */
    public void disconnect() {
        closeConnect();
        client.cleanup();
    }

    private final PeerClient.EventListener clientListener = new PeerClient.EventListener() {
        @Override
        public void onStatus(int status) {
            // Any status other than 0, including error codes, marks the link as down.
            connected = (status == 0);
            AppLog.info("PgP2PConnect", "onConnectStateChanged errCode=" + status);
        }

        @Override
        public void onInfo(int connectType) {
            errCode = connectType;
        }

        @Override
        public void onLogin(boolean isLogin) {
            if (isLogin) {
                // openConnect does nothing if the link is already connected.
                openConnect();
            } else {
                connected = false;
            }
        }

        @Override
        public void onRead(PeerClient.ReadResult result) {
            // Negative results are dropped, and priorities other than 1 and 2 match no case and
            // are ignored.
            if (result.result >= 0) {
                // 优先级 1 在解包线程处理，优先级 2 在视频线程处理
                switch (result.data.iPrio) {
                    case 1:
                        if (unpackHandler != null) {
                            unpackHandler.post(() -> unpackResult(result));
                        }
                        break;
                    case 2:
                        if (videoHandler != null) {
                            videoHandler.post(() -> videoResult(result));
                        }
                        break;
                }
            }
        }

        private void unpackResult(PeerClient.ReadResult readResult) {
            deliverUnpack(readResult.data.byBuf);
        }

        private void videoResult(PeerClient.ReadResult readResult) {
            deliverVideo(readResult.data.byBuf);
        }
    };

    private void deliverUnpack(byte[] data) {
        // Unpack data arriving after a disconnect is dropped; otherwise it is passed on as frame
        // type 0.
        if (transport == null || !connected) return;
        transport.sendFrame(data, 0);
    }

    private void deliverVideo(byte[] data) {
        // Video data is passed on as frame type 11 and is not checked against connected.
        transport.sendFrame(data, 11);
    }

    /**
     * Drains packetQueue on its own thread. It stamps each request, hands enabled JaldeNo4 requests
     * to the retry thread, then sends the request. It blocks on writeLock while the queue is
     * empty.
     */
    class PacketPump extends Thread {
        @Override
        public void run() {
            try {
                while (!stopped) {
                    // isEmpty is checked first so the pump waits when idle instead of spinning.
                    if (!packetQueue.isEmpty()) {
                        Request2 request = (Request2) packetQueue.poll();
                        if (request != null) {
                            request.setTimestamp(SystemClock.uptimeMillis());
                            switch (request.getLinkType()) {
                                case JaldeNo4: {
                                    if (request.isEnabled()) {
                                        worker.enqueue(request);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        // The return value is ignored, so a request polled while disconnected is
                        // removed from the queue without being sent.
                        sendPacket(request);
                    } else {
                        awaitPacket();
                    }
                }
            } catch (Exception e) {
                // Any exception that escapes the loop ends the pump thread, and only start5
                // creates another.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when disconnected, when the payload is null or five bytes or shorter, when the
     * client send returns zero or less, or when any exception is raised.
     */
    private boolean sendPacket(Request2 request) {
        if (!connected) return false;
        try {
            byte[] data = request.getPayload();
            byte[] payload;
            if (data != null && data.length > 5) {
                // 去掉前 5 字节，长度补齐到 4 的整数倍
                int size = data.length - 5;
                int sizeAlign = 0;
                if (size % 4 != 0) {
                    sizeAlign = 4 - (size % 4);
                    payload = new byte[size + sizeAlign];
                } else {
                    payload = new byte[size];
                }
                System.arraycopy(data, 5, payload, 0, size);
            } else {
                return false;

            }
            if (!sendRaw(payload, 2)) return false;
            try {
                // Pauses for 1 ms plus 100000 ns after each successful send. An interrupt from
                // stop is only printed, and the send still counts as a success.
                Thread.sleep(1, 100000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        } catch (Exception e) {
            AppLog.debug("PgP2PConnect", "send exception :" + e.getMessage());
        }
        return false;
    }

    /**
     * Works like sendPacket but keeps all the bytes, including the first five, and sends on
     * channel 3; for example, 10 bytes pad to 12. Payloads of five bytes or fewer are still
     * rejected.
     */
    private boolean sendUploadPacket(Request2 request) {
        if (!connected) return false;
        try {
            byte[] data = request.getPayload();
            byte[] payload;
            if (data != null && data.length > 5) {
                // 整包发送，长度补齐到 4 的整数倍
                int size = data.length;
                int sizeAlign = 0;
                if (size % 4 != 0) {
                    sizeAlign = 4 - (size % 4);
                    payload = new byte[size + sizeAlign];
                } else {
                    payload = new byte[size];
                }
                System.arraycopy(data, 0, payload, 0, size);
            } else {
                return false;

            }
            if (!sendRaw(payload, 3)) return false;
            try {
                Thread.sleep(1, 100000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        } catch (Exception e) {
            AppLog.debug("PgP2PConnect", "send exception :" + e.getMessage());
        }
        return false;
    }

    public void openConnect() {
        if (connected) {
            return;
        }
        // The openSession code is only logged; connected becomes true later, through onStatus.
        AppLog.info("PgP2PConnect", "openConnect ... iErr=" + client.openSession());
    }

    /**
     * Blocks the pump until notifyPacket, or returns at once if the queue already holds a request;
     * an interrupt is only logged, and the loop then re-checks stopped.
     */
    private void awaitPacket() {
        synchronized (writeLock) {
            try {
                // Checking again under the lock means a request added, with its notify, between
                // the pump's unlocked isEmpty check and this wait is not missed. Without the
                // check, that notify would be lost and the request would sit until the next one
                // arrived.
                if (packetQueue.isEmpty()) {
                    writeLock.wait();
                }
            } catch (InterruptedException e) {
                AppLog.debug("PgP2PConnect", "writeLock exception " + e.getMessage());
            }
        }
    }

    private void notifyPacket() {
        synchronized (writeLock) {
            // A single notify is enough, because only the pump waits on writeLock.
            writeLock.notify();
        }
    }

    /**
     * 执行连接操作。
     *
     * @param account 账号
     * @return 成功为 true
     */
    public boolean init(String account) {
        // Does the same setup as initForAccount, but skips the same-account check and the cleanup
        // of an earlier session.
        int iRet = client.connect(account);
        if (iRet <= 0) {
            AppLog.debug("PgP2PConnect", "onCreate: Initialize failed : " + iRet);
            return false;
        }
        client.setConfig("(Debug){0}");
        if (unpackThread == null) {
            unpackThread = new HandlerThread("unpack_thread");
            unpackThread.start();
            unpackHandler = new Handler(unpackThread.getLooper());
        }
        if (videoThread == null) {
            videoThread = new HandlerThread("video_thread");
            videoThread.start();
            videoHandler = new Handler(videoThread.getLooper());
        }
        return true;
    }

    /**
     * 查询连接状态。
     *
     * @return true 表示已连接
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * 登录并返回错误码
     */
    public int getLoginError() {
        // Each call runs loginNow(0) again; it does not read a stored result.
        return client.loginNow(0);
    }

    /**
     * 重新登录
     */
    public void relogin() {
        // The client is closed only on the first call after construction or allowRelogin; later
        // calls go straight to loginNow.
        if (needLogin) {
            needLogin = false;
            client.close();
        }
        int iErr = client.loginNow(0);
        // Zero means success and opens a session; any other code is only logged.
        if (iErr == 0) {
            client.openSession();
        } else {
            AppLog.debug("PgP2PConnect", "reLogin err=>" + iErr);
        }
    }

    /**
     * Sends at once on the caller's thread and bypasses the queue, using the same five-byte strip
     * and padding as sendPacket. Short or null data and a failed send are ignored without notice.
     */
    public void sendFast(byte[] data) {
        if (!connected) {
            return;
        }
        try {
            if (data != null && data.length > 5) {
                int size = data.length - 5;
                byte[] payload;
                if (size % 4 != 0) {
                    int sizeAlign = 4 - (size % 4);
                    payload = new byte[size + sizeAlign];
                } else {
                    payload = new byte[size];
                }
                System.arraycopy(data, 5, payload, 0, size);
                sendRaw(payload, 2);
                try {
                    Thread.sleep(1, 100000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AppLog.debug("PgP2PConnect", "send exception :" + e.getMessage());
        }

    }

    public void start5() {
        // Cleared first so that the new pump's loop runs.
        stopped = false;
        // The worker must exist before the pump starts, because the pump calls worker.enqueue.
        // Each call creates new threads and leaves any earlier ones running.
        worker = new MessageRetryThread(this);
        pumpThread = new PacketPump();
        pumpThread.start();
        // Registers this object as the transport's MessageHandler and ByteStreamListener.
        transport.setConnectListener(this);
        transport.setDataListener(this);
        worker.start();
    }


    /**
     * 以优先级 1 发送数据。
     *
     * @param data 待发送数据
     * @return 发送成功为 true
     */
    public boolean sendCommand(byte[] data) {
        // Any client return above zero counts as sent.
        return client.send(data, 1) > 0;
    }

    /**
     * 以指定优先级发送原始字节数据。
     *
     * @param data 待发送数据
     * @param chan 优先级
     * @return 发送成功为 true
     */
    public boolean sendRaw(byte[] data, int chan) {
        return client.send(data, chan) > 0;
    }

    /**
     * 关闭连接。
     */
    public void closeConnect() {
        client.close();
        // Cleared directly, without waiting for an onStatus event, so sending stops at once.
        connected = false;
        AppLog.info("PgP2PConnect", "closeConnect");
    }

    /**
     * 停止发送泵、重试线程、解包与视频线程。
     */
    public void stop() {
        // Set before the notify so the woken pump sees it and leaves its loop; the interrupt also
        // ends a pending wait or the post-send sleep.
        stopped = true;
        notifyPacket();
        if (pumpThread != null) {
            pumpThread.interrupt();
            pumpThread = null;
        }
        MessageRetryThread worker = this.worker;
        if (worker != null) {
            worker.shutdown();
            this.worker = null;
        }
        if (unpackThread != null) {
            unpackThread.quit();
            unpackThread = null;
            // Pending posted reads are removed and the handler is nulled, so onRead drops later
            // data instead of posting to a stopped looper.
            if (unpackHandler != null) {
                unpackHandler.removeCallbacksAndMessages(null);
            }
            unpackHandler = null;
        }
        if (videoThread != null) {
            videoThread.quit();
            videoThread = null;
            if (videoHandler != null) {
                videoHandler.removeCallbacksAndMessages(null);
            }
            videoHandler = null;
        }
    }

    /**
     * 取得最近一次 onInfo 事件中的值。
     *
     * @return errCode 值
     */
    public int getErrCode() {
        return errCode;
    }

    /**
     * 允许重新登录（重置 {@link #needLogin} 标志位）。
     */
    public void allowRelogin() {
        needLogin = true;
    }

    /**
     * 直接发送请求（不经过发送队列）。
     *
     * @param req 待发送的业务请求
     * @return 发送成功为 true
     */
    @Override
    public boolean sendMessage(Request2 req) {
        // Goes straight to sendPacket, so the request gets no new timestamp and is not handed to
        // the retry thread.
        return sendPacket(req);
    }

    /**
     * 将事件与请求通过 {@link UsbSessionManager} 分发。
     *
     * @param tag  设备标签
     * @param id   指令类型
     * @param req  业务请求
     */
    @Override
    public void dispatchMessage(int tag, int id, Request2 req) {
        // Requests without a session are posted as plain events, and those with one are queued
        // against that session.
        if (req.getSession() == null) {
            UsbSessionManager.getInstance().postSessionEvent(tag, id, req);
        } else {
            UsbSessionManager.getInstance().queueSessionEvent(tag, id, req, req.getSession());
        }

    }

    /**
     * 交给重试线程匹配应答；重试线程未启动时返回 false。
     */
    @Override
    public boolean onMessage(int tag, int id, int payLoadLength, ExtraData data) {
        MessageRetryThread worker = this.worker;
        if (worker == null) {
            return false;
        }
        return worker.takeMatchingAck(tag, id, payLoadLength, data);
    }

    /**
     * 固件升级数据直接发送，其余请求放入发送队列。
     *
     * @param req 业务请求
     */
    @Override
    public void send(Request2 req) {
        // Upload data is sent on the caller's thread and its result is ignored; all other requests
        // are queued, and the pump is woken.
        if (req.getLinkType() == MessageType.FwUploadData) {
            sendUploadPacket(req);
        } else {
            packetQueue.add(req);
            notifyPacket();
        }
    }
}
