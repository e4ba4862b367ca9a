/*
 * Produces an OkHttpClient on each get. It first takes an AppConfig from the provider field, hands
 * the module and that config to module.httpClient, and returns the result after ub.d_2.d. The
 * static provideHttpClient accepts a config directly.
 */
package app.inject;

import okhttp3.OkHttpClient;

public final class HttpClientFactory implements ub.b_2<OkHttpClient> {
  private final AppModule module;
  private final zc.a_2<AppConfig> provider;

  public HttpClientFactory(AppModule module, zc.a_2<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static HttpClientFactory create(AppModule module, zc.a_2<AppConfig> provider) {
    return new HttpClientFactory(module, provider);
  }

  public static OkHttpClient provideHttpClient(AppModule module, AppConfig config) {
    return ub.d_2.d(module.httpClient(config));
  }

  @Override
  public OkHttpClient get() {
    return provideHttpClient(module, provider.get());
  }
}
