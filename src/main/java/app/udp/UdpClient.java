/*
 * Moves datagrams between a local socket on port 39999 and a port on the loopback address. send
 * queues a Request2 and wakes SendThread. SendThread timestamps each entry, hands enabled ones to
 * resendTask or dataHandler, and writes the payload. ReceiveThread passes every datagram to the
 * DataListener and refreshes lastReceiveTime, which HeartbeatThread watches. open must run before
 * start, because both loops use the socket and packet that open creates.
 */
package app.udp;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import protocol.frame.ExtraData;
import app.galvitra.ExpiredMessageThread;
import app.galvitra.MessageRetryThread;
import listener.ByteStreamListener;
import listener.MessageHandler;
import listener.Sender;
import app.util2.AppLog;
import app.util2.ByteConverter;
import net.garrobex.Request2;
import net.garrobex.ResponseListener;
import usb.session.UsbSessionManager;

public class UdpClient extends ResponseListener implements Sender, MessageHandler, ByteStreamListener {
    private final DataListener listener;
    private DatagramSocket socket = null;
    private volatile boolean running = true;
    /**
     * Datagrams longer than 528 bytes are cut on receive, because DatagramSocket discards whatever
     * does not fit.
     */
    private final byte[] receiveBuffer = new byte[528];
    private ReceiveThread receiveThread;
    /**
     * Unbounded, so offer in send returns at once and its timeout never comes into play.
     */
    private final LinkedBlockingDeque<Object> sendQueue = new LinkedBlockingDeque<>();
    /**
     * The same packet is reused for every receive: onData gets its backing array, and the next
     * datagram overwrites it, so a listener must copy any bytes it keeps.
     */
    private DatagramPacket receivePacket;
    private int remotePort;
    private final Object writeLock = new Object();
    private final Object readLock = new Object();

    private long lastReceiveTime;
    private DatagramPacket sendPacket;
    private InetAddress remoteAddress;
    private SendThread sendThread;
    private MessageRetryThread resendTask;
    private HeartbeatThread heartbeatThread;
    private ExpiredMessageThread dataHandler;

    public UdpClient(DataListener listener) {
        this.listener = listener;
    }

    private void notifyWriteLock() {
        synchronized (writeLock) {
            writeLock.notify();
        }
    }

    private void notifyReadLock() {
        synchronized (readLock) {
            readLock.notify();
        }
    }

    /**
     * Returns when send or close notifies, or at once if the queue already holds an entry; an
     * interrupt also ends the wait and is only logged.
     */
    private void waitForWrite() {
        synchronized (writeLock) {
            try {
                // Testing under writeLock prevents a lost wakeup: send's notify needs this lock,
                // so an entry offered after the test is signalled only after wait has released the
                // lock.
                if (sendQueue.isEmpty()) {
                    writeLock.wait();
                }
            } catch (InterruptedException e) {
                AppLog.debug("UdpClient", "writeLock exception " + e.getMessage());
            }
        }
    }

    private boolean sendBytes(byte[] buffer) {
        try {
            // Each call sends a new packet to the address and port set by open; an IOException is
            // logged and reported as false.
            sendPacket = new DatagramPacket(buffer, buffer.length, remoteAddress, remotePort);
            socket.send(sendPacket);
            return  true;
        } catch (IOException e) {
            AppLog.error("UdpClient", "udp发送命令异常", e);
            return false;
        }
    }

    @Override
    public void dispatchMessage(int comId, int type, Request2 message) {
        // Messages without a session go to the UsbSessionManager singleton by id and type alone;
        // the rest are queued with their own session.
        if (message.getSession() == null) {
            UsbSessionManager.getInstance().postSessionEvent(comId, type, message);
        } else {
            UsbSessionManager.getInstance().queueSessionEvent(comId, type, message, message.getSession());
        }
    }

    @Override
    public boolean onMessage(int msgId, int type, int seqNum, ExtraData receivedBytes) {
        // Like the other links: a reply ends the retries of the request it answers.
        if (resendTask == null) {
            return false;
        }
        return resendTask.takeMatchingAck(msgId, type, seqNum, receivedBytes);
    }

    @Override
    public boolean sendMessage(Request2 message) {
        return sendMessage2(message);
    }

    @Override
    public void send(Request2 entry) {
        try {
            sendQueue.offer(entry, entry.getTimeout(), TimeUnit.MILLISECONDS);
            notifyWriteLock();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Cleared first so each loop exits once woken; the notifies end waits in waitForWrite, and
        // the interrupts end blocking calls such as the heartbeat's sleep.
        running = false;
        notifyReadLock();
        notifyWriteLock();
        if (receiveThread != null) {
            receiveThread.interrupt();
        }
        if (sendThread != null) {
            sendThread.interrupt();
        }
        if(resendTask != null){
            resendTask.shutdown();
        }
        // When close runs on the heartbeat thread itself, this clears that thread's own flag, and
        // the self-interrupt makes its next sleep throw at once, ending the loop.
        if(heartbeatThread!=null){
            heartbeatThread.shutdown();
        }
        if (dataHandler != null) {
            dataHandler.shutdown();
            dataHandler = null;
        }
        if (socket != null) {
            // A receive blocked in ReceiveThread throws once the socket closes, and the cleared
            // flag then ends that loop.
            socket.close();
        }
        AppLog.info("UdpClient", " closeSession " );
    }

    public void open(String ip, int port) throws IOException {
        receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        remotePort = port;
        remoteAddress = InetAddress.getByName("127.0.0.1");
        // The local port is fixed at 39999, so no second socket can bind it while this one is
        // open.
        socket = new DatagramSocket(39999);
    }

    public boolean sendMessage2(Request2 message) {
        // Large payloads are sent in chunks of 1024 bytes
        if (message.getPayload().length >= 1024) {
            Object[] parts = ByteConverter.splitBytes(message.getPayload(), 1024);
            for (int i = 0; i < parts.length; i++) {
                // Stops at the first piece that fails and returns false; pieces already sent stay
                // sent.
                if (!sendBytes((byte[]) parts[i])) return false;
            }
            return true;
        } else {
            return sendBytes(message.getPayload());
        }
    }

    /**
     * All threads are built before any starts, because SendThread uses resendTask and dataHandler.
     * lastReceiveTime is set before HeartbeatThread starts; otherwise its first check would
     * measure from zero and close at once.
     */
    public void start() {
        receiveThread = new ReceiveThread();
        sendThread = new SendThread();
        resendTask = new MessageRetryThread(this);
        dataHandler = new ExpiredMessageThread();
        heartbeatThread = new HeartbeatThread();
        receiveThread.start();
        sendThread.start();
        resendTask.start();
        dataHandler.start();
        updateLastReceive();
        heartbeatThread.start();
    }
    public void updateLastReceive(){
        lastReceiveTime = System.currentTimeMillis();
    }
    class ReceiveThread extends Thread {

        @Override
        public void run() {
            while (running) {
                try {
                    // Blocks until a datagram arrives; an IOException, including the one raised
                    // when close shuts the socket, is logged and the loop checks running again.
                    socket.receive(receivePacket);
                    updateLastReceive();
                    if (listener != null) {
                        listener.onData(receivePacket.getData(), receivePacket.getLength());
                    }
                } catch (IOException e) {
                    AppLog.error("UdpClient", "UDP接收异常", e);
                }
            }
        }
    }

    public interface DataListener {
        void onData(byte[] buffer, int len);
    }

    private class SendThread extends Thread {
        @Override
        public void run() {
            while (running) {
                if (!sendQueue.isEmpty()) {
                    Request2 entry = (Request2) sendQueue.poll();
                    if (entry != null) {
                        entry.setTimestamp(SystemClock.uptimeMillis());
                        // Disabled entries are sent once and tracked by neither thread; done
                        // entries go to dataHandler, and the rest go to resendTask.
                        if (entry.isEnabled()) {
                            if (entry.isDone()) {
                                dataHandler.enqueue(entry);
                            } else {
                                resendTask.enqueue(entry);
                            }
                        }
                        sendMessage2(entry);
                    }
                } else {
                    waitForWrite();
                }
            }
        }
    }

    // Closes the client when nothing has been received for more than 3 seconds
    public class HeartbeatThread extends Thread {
        /**
         * Shadows the outer running flag, so only shutdown stops this loop.
         */
        private boolean running = true;
        public void shutdown() {
            running = false;
            interrupt();
        }
        @Override
        public void run() {
            while (running) {
                // For example, a last receive at 10000 ms and a check at 13500 ms give 3500 >
                // 3000, so close runs; because of the one-second sleeps, closing can come up to a
                // second after the limit.
                if (System.currentTimeMillis() - lastReceiveTime > 3000) {
                    close();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
