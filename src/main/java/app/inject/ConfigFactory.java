/*
 * Builds a new AppConfig on every get from the ContextStorage that provider.get() returns. Unlike
 * the other factories here, provide calls the constructor directly and does not go through
 * ub.d_2.d.
 */
package app.inject;

import app.storage.ContextStorage;

public final class ConfigFactory implements ub.b_2<AppConfig> {
  private final zc.a_2<ContextStorage> provider;

  public ConfigFactory(zc.a_2<ContextStorage> provider) {
    this.provider = provider;
  }

  public static ConfigFactory create(zc.a_2<ContextStorage> provider) {
    return new ConfigFactory(provider);
  }

  public static AppConfig provide(ContextStorage storage) {
    return new AppConfig(storage);
  }

  @Override
  public AppConfig get() {
    return provide(provider.get());
  }
}
