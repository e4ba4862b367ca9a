package app.rx;

import android.os.Handler;
import android.os.Looper;

import ec.l_2;

import java.util.concurrent.Callable;

/** A scheduler which executes actions on the Android UI thread. */
public final class AndroidSchedulers {

  /**
   * The Callable returns MainHolder.scheduler, so the scheduler is only built when call() runs.
   */
  private static final l_2 mainScheduler =
      fc.a_2.d(new Callable<l_2>() {
        @Override public l_2 call() throws Exception {
          return MainHolder.scheduler;
        }
      });

  /** A scheduler which executes actions on the Android UI thread. */
  public static l_2 mainThread() {
    return fc.a_2.e(mainScheduler);
  }

  /**
   * Holder idiom: the JVM initializes this class once, thread-safely, on first access.
   */
  private static final class MainHolder {
    /**
     * false: messages go out without the asynchronous flag.
     */
    static final l_2 scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
  }
}
