/*
 * Produces a kb.u_2 on each get by calling module.retrofit() and passing the result through
 * ub.d_2.d; this class caches nothing.
 */
package app.inject;

public final class ApiFactory implements ub.b_2<kb.u_2> {
  private final AppModule module;

  public ApiFactory(AppModule module) {
    this.module = module;
  }

  public static ApiFactory create(AppModule module) {
    return new ApiFactory(module);
  }

  public static kb.u_2 provideApi(AppModule module) {
    return ub.d_2.d(module.retrofit());
  }

  @Override
  public kb.u_2 get() {
    return provideApi(module);
  }
}
