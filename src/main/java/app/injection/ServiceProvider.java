/*
 * Adapts ServiceModule to the Supplier interface. Every get() asks the module for unifiedClient()
 * and passes the result through Checks.checkProvided before returning it.
 */
package app.injection;

import api.UnifiedClient;
import providers.Checks;
import providers.Supplier;

public final class ServiceProvider implements Supplier<UnifiedClient> {
  private final ServiceModule module;

  public ServiceProvider(ServiceModule module) {
    this.module = module;
  }

  public static ServiceProvider create(ServiceModule module) {
    return new ServiceProvider(module);
  }

  public static UnifiedClient provide(ServiceModule instance) {
    return Checks.checkProvided(instance.unifiedClient());
  }

  @Override
  public UnifiedClient get() {
    return provide(module);
  }
}
