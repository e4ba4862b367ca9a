/*
 * Thread that holds sent requests until they are acknowledged or run out of retries.
 * takeMatchingAck removes the first request whose group, message id and status all match, and
 * copies its session and callback into the response. run wakes every 400 ms while the queue is
 * empty. Otherwise it resends each timed-out request until its count of resends reaches
 * retryCount, then removes it and hands it to sender.dispatchMessage. A resend that fails drops
 * the request without dispatching it.
 */
package app.galvitra;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentLinkedQueue;

import protocol.frame.ExtraData;
import listener.Sender;
import net.garrobex.Request2;

/**
 * 消息重传线程：从队列中取出超时的消息并重发，收到ACK后移除
 */
public class MessageRetryThread extends Thread {

    /**
     * Concurrent because enqueue and takeMatchingAck run on other threads while run iterates. Its
     * iterator never throws on concurrent changes.
     */
    private final ConcurrentLinkedQueue<Request2> pendingQueue;
    private Sender sender;
    /**
     * volatile so the loop sees a shutdown made from another thread.
     */
    private volatile boolean running = true;

    public MessageRetryThread(Sender sender) {
        this.pendingQueue = new ConcurrentLinkedQueue<>();
        this.sender=sender;
    }

    // 添加消息到重传队列
    public void enqueue(Request2 requestCall) {
        pendingQueue.offer(requestCall);
    }

    // 停止线程
    public void shutdown() {
        running = false;
        this.interrupt(); // 中断阻塞
    }

    /**
     * 从队列中移除已ACK的消息
     * @param groupId  消息组ID
     * @param msgId    消息ID
     * @param status   消息状态
     * @param response 响应数据
     * @return 是否成功移除
     */
    public  boolean takeMatchingAck(int groupId, int msgId, int status, ExtraData response) {
        // With several equal matches, the one enqueued first is taken.
        Request2 pendingMsg = null;
        for (Request2 msg : pendingQueue) {
            if (msg.getGroupId() == groupId && msg.getMsgId() == msgId && msg.getStatus() == status) {
                pendingMsg = msg;
                break;
            }
        }

        // The remove result decides ownership. If run removed the request first, this returns
        // false and leaves the response unchanged, so a request is never both acknowledged and
        // dispatched as failed.
        if (pendingMsg != null && pendingQueue.remove(pendingMsg)) {
            // Hands the pending request's session and data back to the caller once the request
            // is removed.
            response.setSession(pendingMsg.getSession());
            response.setHandler(pendingMsg.getCallback());
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        while (running) {
            if (pendingQueue.isEmpty()) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // 查找已超时的消息
            Request2 timedOutMsg = null;
            for (Request2 msg : pendingQueue) {
                // For example, a timestamp of 10000, a timeout of 1000 and a current time of 11200
                // give elapsed 1200. With retryCount 3 and errorCode 0, the request is resent,
                // errorCode becomes 1 and the timestamp becomes 11200.
                long elapsed = SystemClock.uptimeMillis() - msg.getTimestamp();
                if (elapsed >= msg.getTimeout()) {
                    // errorCode counts resends. With retryCount 0 there is no resend, and the
                    // first timeout dispatches the request.
                    if(msg.getErrorCode() >= msg.getRetryCount()){
                        timedOutMsg=msg;
                        break;
                    }else{
                        msg.setErrorCode(msg.getErrorCode() + 1);

                        //发送消息
                        if(sender.sendMessage(msg)){
                            //重置最新发送时间戳
                            msg.setTimestamp(SystemClock.uptimeMillis());
                            // Goes on to the next request, so one pass can resend several.
                            continue;
                        }else{
                            // The request is removed without dispatch, and break ends the pass.
                            pendingQueue.remove(msg);
                            timedOutMsg=null;
                            break;
                        }
                    }
                }
            }
            // Dispatches only if this thread's remove succeeded, so a request that was
            // acknowledged at the same moment is not dispatched.
            if (timedOutMsg != null && pendingQueue.remove(timedOutMsg)) {
                sender.dispatchMessage(timedOutMsg.getGroupId(), timedOutMsg.getMsgId(), timedOutMsg);
            }
        }
    }
}
