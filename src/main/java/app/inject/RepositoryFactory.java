/*
 * Assembles an af.u_2 from three inputs fetched at get time, a base URL, an OkHttpClient and a
 * cf.a_2, by passing them to module.repository and returning the result after ub.d_2.d. The client
 * has the type HttpClientFactory produces, and the cf.a_2 input has the type ServiceFactory
 * produces.
 */
package app.inject;

import okhttp3.OkHttpClient;

public final class RepositoryFactory implements ub.b_2<af.u_2> {
  private final AppModule module;
  private final zc.a_2<String> baseUrl;
  private final zc.a_2<OkHttpClient> client;
  private final zc.a_2<cf.a_2> settings;

  public RepositoryFactory(AppModule module,
                           zc.a_2<String> baseUrl,
                           zc.a_2<OkHttpClient> client,
                           zc.a_2<cf.a_2> settings) {
    this.module = module;
    this.baseUrl = baseUrl;
    this.client = client;
    this.settings = settings;
  }

  public static RepositoryFactory create(AppModule module,
                                         zc.a_2<String> baseUrl,
                                         zc.a_2<OkHttpClient> client,
                                         zc.a_2<cf.a_2> settings) {
    return new RepositoryFactory(module, baseUrl, client, settings);
  }

  public static af.u_2 provideRepository(AppModule module,
                                         String baseUrl,
                                         OkHttpClient client,
                                         cf.a_2 settings) {
    return ub.d_2.d(module.repository(baseUrl, client, settings));
  }

  @Override
  public af.u_2 get() {
    // Java evaluates arguments left to right, so the inputs are fetched in the order baseUrl,
    // client, settings, each once per call.
    return provideRepository(module, baseUrl.get(), client.get(), settings.get());
  }
}
