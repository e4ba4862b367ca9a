/*
 * Thread that resends requests which time out and hands them to sender.dispatchMessage once their
 * resends are used up. While the queue is empty it sleeps 400 ms. Unlike MessageRetryThread, the
 * result of a resend is ignored, and the queue has no acknowledgment method here.
 */
package app.galvitra;

import android.os.SystemClock;

import java.util.concurrent.LinkedBlockingDeque;

import listener.Sender;
import app.util2.AppLog;
import net.garrobex.Request2;

/**
 * 重传队列线程：定期检查队列中的消息，超时则重发，超过重试次数后通知发送方并移除
 */
public class RetryQueueThread extends Thread {

    private Sender sender;
    private volatile boolean running = true;
    /**
     * A LinkedBlockingDeque, so enqueue from other threads is safe while run iterates.
     */
    private LinkedBlockingDeque<Request2> queue;

    public RetryQueueThread(Sender sender) {
        this.sender=sender;
        this.queue=new LinkedBlockingDeque<>();
    }

    // 添加消息到重传队列
    public void enqueue(Request2 requestCall) {
        queue.add(requestCall);
    }

    // 停止线程
    public void shutdown() {
        // Stops the loop, and the interrupt wakes a sleeping thread.
        running = false;
        this.interrupt(); // 中断阻塞
    }

    @Override
    public void run() {

        while (running) {
            if (queue.isEmpty()) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // 查找已超时的消息
            Request2 timedOutMsg = null;
            for (Request2 msg : queue) {
                long elapsed = SystemClock.uptimeMillis() - msg.getTimestamp();
                if (elapsed >= msg.getTimeout()) {
                    // errorCode counts resends. For example, with retryCount 2 a request is resent
                    // twice and dispatched on its third timeout.
                    if(msg.getErrorCode() >= msg.getRetryCount()){
                        timedOutMsg=msg;
                        break;
                    }else{
                        // The timestamp is reset and the attempt counted even when sendMessage
                        // fails, so a failed send waits a full timeout like a delivered one.
                        msg.setErrorCode(msg.getErrorCode() + 1);

                        // Logs the group and message id of each resend.
                        AppLog.debug("aedata___ar1002Data:","重复数据：groupId:"+msg.getGroupId()+";msgId:"+msg.getMsgId());
                        //发送消息
                        sender.sendMessage(msg);

                        //重置最新发送时间戳
                        msg.setTimestamp(SystemClock.uptimeMillis());
                    }
                }
            }
            // Only one request is dispatched per pass, because of the break.
            if (timedOutMsg != null) {
                // The request is dispatched while it is still queued and removed afterwards.
                sender.dispatchMessage(timedOutMsg.getGroupId(), timedOutMsg.getMsgId(), timedOutMsg);
                queue.remove(timedOutMsg);
            }
        }
    }


}
