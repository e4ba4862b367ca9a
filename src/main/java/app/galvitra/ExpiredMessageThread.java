/*
 * Thread that drops requests which have waited past their timeout without telling anyone. While
 * the queue is empty it sleeps 3 s. Otherwise each pass scans the queue and removes at most one
 * expired request.
 */
package app.galvitra;

import android.os.SystemClock;

import java.util.concurrent.LinkedBlockingDeque;

import net.garrobex.Request2;

/**
 * 消息过期清理线程：定期检查队列中的消息，移除已超时的消息
 */
public class ExpiredMessageThread extends Thread {

    private final int checkIntervalMs;
    /**
     * A LinkedBlockingDeque, so other threads can enqueue while run iterates. Its iterator does
     * not throw on concurrent changes.
     */
    public LinkedBlockingDeque<Request2> queue;
    /**
     * volatile so a shutdown call from another thread is seen by the loop.
     */
    private volatile boolean running = true;

    public ExpiredMessageThread() {
        this.queue = new LinkedBlockingDeque<>();
        this.checkIntervalMs = 500;
    }

    // 添加消息到队列
    public void enqueue(Request2 requestCall) {
        queue.add(requestCall);
    }

    // 停止线程
    public void shutdown() {
        running = false;
        // The interrupt wakes the sleep. The catch prints the trace, continue runs, and the loop
        // then reads running as false.
        this.interrupt(); // 中断阻塞
    }

    @Override
    public void run() {
        while (running) {
            if (queue.isEmpty()) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // 查找已超时的消息
            Request2 timedOutMsg = null;
            // The loop does not break, so the last expired request in queue order is chosen. For
            // example, a timestamp of 1000, a timeout of 500 and a current time of 1600 give 600 ≥
            // 500, so that request expires.
            for (Request2 msg : queue) {
                long elapsed = SystemClock.uptimeMillis() - msg.getTimestamp();
                if (elapsed >= msg.getTimeout()) {
                    timedOutMsg=msg;
                }
            }
            if (timedOutMsg != null) {
                // The request is removed with no callback or dispatch.
                queue.remove(timedOutMsg);
            }
        }
    }


}
