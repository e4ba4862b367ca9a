package app.provider;

import ec.l_2;

import java.util.concurrent.Callable;

import rc.m_2;

public final class ProviderHolder {

  static final l_2 DEFAULT_PROVIDER =
      wc.a_2.g(new DefaultCallable());

  static final l_2 PRIMARY_PROVIDER =
      wc.a_2.d(new PrimaryCallable());

  static final l_2 SECONDARY_PROVIDER =
      wc.a_2.e(new SecondaryCallable());

  /**
   * Built directly, unlike the other providers, without a callable.
   */
  static final l_2 EMPTY_PROVIDER = m_2.e();

  static final l_2 FALLBACK_PROVIDER =
      wc.a_2.f(new FallbackCallable());

  /**
   * Each holder class initializes on first access, so its instance is built only when its callable
   * first runs.
   */
  static final class DefaultHolder {
    static final l_2 INSTANCE = new rc.l_2();
  }

  static final class FallbackHolder {
    static final l_2 INSTANCE = new rc.e_2();
  }

  static final class PrimaryHolder {
    static final l_2 INSTANCE = new rc.b_2();
  }

  static final class EmptyHolder {
    static final l_2 INSTANCE = new rc.d_2();
  }

  static final class PrimaryCallable implements Callable<l_2> {
    @Override
    public l_2 call() throws Exception {
      return PrimaryHolder.INSTANCE;
    }
  }

  static final class DefaultCallable implements Callable<l_2> {
    @Override
    public l_2 call() throws Exception {
      return DefaultHolder.INSTANCE;
    }
  }

  static final class FallbackCallable implements Callable<l_2> {

    @Override
    public l_2 call() throws Exception {
      return FallbackHolder.INSTANCE;
    }
  }

  /**
   * Returns EmptyHolder's instance; no separate secondary holder exists.
   */
  static final class SecondaryCallable implements Callable<l_2> {
    @Override
    public l_2 call() throws Exception {
      return EmptyHolder.INSTANCE;
    }
  }

  /**
   * Both getters pass the stored provider through wc.a_2 on every call.
   */
  public static l_2 getPrimary() {
    return wc.a_2.k(PRIMARY_PROVIDER);
  }

  public static l_2 getSecondary() {
    return wc.a_2.m(SECONDARY_PROVIDER);
  }

}
