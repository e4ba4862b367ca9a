package handler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a Runnable on a Handler's thread. A null Handler runs it on the calling thread.
 */
public final class HandlerPoster {

    private HandlerPoster() {
    }

    public static boolean post(Handler handler, Runnable run) {
        if (run == null) {
            return false;
        }
        if (handler == null) {
            run.run();
            return true;
        }
        return handler.post(run);
    }

    /**
     * Runs the Runnable on the Handler's thread and waits until it has run.
     */
    public static boolean postSync(Handler handler, final Runnable run) {
        if (run == null) {
            return false;
        }
        if (handler == null || handler.getLooper() == Looper.myLooper()) {
            run.run();
            return true;
        }
        final CountDownLatch done = new CountDownLatch(1);
        boolean posted = handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    run.run();
                } finally {
                    done.countDown();
                }
            }
        });
        if (!posted) {
            return false;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }
}
