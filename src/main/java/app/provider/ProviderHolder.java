package app.provider;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;


public final class ProviderHolder {

  static final Scheduler DEFAULT_PROVIDER =
      RxJavaPlugins.initSingleScheduler(new DefaultCallable());

  static final Scheduler PRIMARY_PROVIDER =
      RxJavaPlugins.initComputationScheduler(new PrimaryCallable());

  static final Scheduler SECONDARY_PROVIDER =
      RxJavaPlugins.initIoScheduler(new SecondaryCallable());

  /**
   * Built directly, unlike the other providers, without a callable.
   */
  static final Scheduler EMPTY_PROVIDER = TrampolineScheduler.instance();

  static final Scheduler FALLBACK_PROVIDER =
      RxJavaPlugins.initNewThreadScheduler(new FallbackCallable());

  /**
   * Each holder class initializes on first access, so its instance is built only when its callable
   * first runs.
   */
  static final class DefaultHolder {
    static final Scheduler INSTANCE = new SingleScheduler();
  }

  static final class FallbackHolder {
    static final Scheduler INSTANCE = new NewThreadScheduler();
  }

  static final class PrimaryHolder {
    static final Scheduler INSTANCE = new ComputationScheduler();
  }

  static final class SecondaryHolder {
    static final Scheduler INSTANCE = new IoScheduler();
  }

  static final class PrimaryCallable implements Callable<Scheduler> {
    @Override
    public Scheduler call() throws Exception {
      return PrimaryHolder.INSTANCE;
    }
  }

  static final class DefaultCallable implements Callable<Scheduler> {
    @Override
    public Scheduler call() throws Exception {
      return DefaultHolder.INSTANCE;
    }
  }

  static final class FallbackCallable implements Callable<Scheduler> {

    @Override
    public Scheduler call() throws Exception {
      return FallbackHolder.INSTANCE;
    }
  }

  static final class SecondaryCallable implements Callable<Scheduler> {
    @Override
    public Scheduler call() throws Exception {
      return SecondaryHolder.INSTANCE;
    }
  }

  /**
   * Both getters pass the stored provider through RxJavaPlugins on every call.
   */
  public static Scheduler getPrimary() {
    return RxJavaPlugins.onComputationScheduler(PRIMARY_PROVIDER);
  }

  public static Scheduler getSecondary() {
    return RxJavaPlugins.onIoScheduler(SECONDARY_PROVIDER);
  }

}
