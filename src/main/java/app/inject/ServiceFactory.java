/*
 * Produces a cf.a_2 on each get by fetching a kb.u_2 from source (the type ApiFactory returns),
 * passing it to module.service and returning the result after ub.d_2.d.
 */
package app.inject;

public final class ServiceFactory implements ub.b_2<cf.a_2> {
  private final AppModule module;
  private final zc.a_2<kb.u_2> source;

  public ServiceFactory(AppModule module, zc.a_2<kb.u_2> source) {
    this.module = module;
    this.source = source;
  }

  public static ServiceFactory create(AppModule module, zc.a_2<kb.u_2> source) {
    return new ServiceFactory(module, source);
  }

  public static cf.a_2 provideService(AppModule module, kb.u_2 retrofit) {
    return ub.d_2.d(module.service(retrofit));
  }

  @Override
  public cf.a_2 get() {
    return provideService(module, source.get());
  }
}
