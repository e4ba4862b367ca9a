package app.rx;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

import java.util.concurrent.Callable;

/** A scheduler which executes actions on the Android UI thread. */
public final class AndroidSchedulers {

  /**
   * The Callable returns MainHolder.scheduler, so the scheduler is only built when call() runs.
   */
  private static final Scheduler mainScheduler =
      RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override public Scheduler call() throws Exception {
          return MainHolder.scheduler;
        }
      });

  /** A scheduler which executes actions on the Android UI thread. */
  public static Scheduler mainThread() {
    return RxAndroidPlugins.onMainThreadScheduler(mainScheduler);
  }

  /**
   * Holder idiom: the JVM initializes this class once, thread-safely, on first access.
   */
  private static final class MainHolder {
    /**
     * false: messages go out without the asynchronous flag.
     */
    static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
  }
}
