package app.rx;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import ec.l_2;

import java.util.concurrent.TimeUnit;

/**
 * Posts each task as a Message on one Handler. When async is set, messages are marked asynchronous
 * so sync barriers do not hold them back.
 */
final class HandlerScheduler extends l_2 {
  private final Handler handler;
  private final boolean async;

  HandlerScheduler(Handler handler, boolean async) {
    this.handler = handler;
    this.async = async;
  }

  @Override public l_2.c_2 a() {
    return new HandlerWorker(handler, async);
  }

  @SuppressLint("NewApi")
  @Override public hc.b_2 c(Runnable run, long delay, TimeUnit unit) {
    if (run == null) throw new NullPointerException("run == null");
    if (unit == null) throw new NullPointerException("unit == null");

    run = wc.a_2.n(run);
    ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
    Message message = Message.obtain(handler, scheduled);
    if (async) {
      message.setAsynchronous(true);
    }
    // toMillis truncates, so delays under one millisecond post with 0 delay.
    handler.sendMessageDelayed(message, unit.toMillis(delay));
    // The returned runnable cancels only this one message.
    return scheduled;
  }

  private static final class HandlerWorker extends c_2 {
    private final Handler handler;
    private final boolean async;

    /**
     * volatile so a disposal on one thread is seen by schedule calls on another.
     */
    private volatile boolean disposed;

    HandlerWorker(Handler handler, boolean async) {
      this.handler = handler;
      this.async = async;
    }

    /**
     * Every message from this worker carries it as token, so one call removes all of its pending
     * tasks.
     */
    @Override public void a() {
      disposed = true;
      handler.removeCallbacksAndMessages(this /* token */);
    }

    @Override public boolean c() {
      return disposed;
    }

    @SuppressLint("NewApi")
    @Override public hc.b_2 e(Runnable run, long delay, TimeUnit unit) {
      if (run == null) throw new NullPointerException("run == null");
      if (unit == null) throw new NullPointerException("unit == null");

      // A disposed worker posts nothing.
      if (disposed) {
        return hc.c_2.a();
      }

      run = wc.a_2.n(run);

      ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

      Message message = Message.obtain(handler, scheduled);
      message.obj = this; // Used as token for batch disposal of this worker's runnables.
      if (async) {
        message.setAsynchronous(true);
      }

      handler.sendMessageDelayed(message, unit.toMillis(delay));

      // Re-check disposed state for removing in case we were racing a disposal of this worker.
      if (disposed) {
        handler.removeCallbacks(scheduled);
        return hc.c_2.a();
      }

      return scheduled;
    }
  }

  private static final class ScheduledRunnable implements Runnable, hc.b_2 {
    private final Handler handler;
    private final Runnable delegate;

    /**
     * volatile so c() reflects a disposal made from another thread.
     */
    private volatile boolean disposed;

    ScheduledRunnable(Handler handler, Runnable delegate) {
      this.handler = handler;
      this.delegate = delegate;
    }

    /**
     * Removal only affects a message still queued. A task that is already running completes.
     */
    @Override public void a() {
      handler.removeCallbacks(this);
      disposed = true;
    }

    @Override public boolean c() {
      return disposed;
    }

    /**
     * Errors thrown by the task go to wc.a_2.l instead of propagating into the Looper.
     */
    @Override public void run() {
      try {
        delegate.run();
      } catch (Throwable t) {
        wc.a_2.l(t);
      }
    }
  }
}
