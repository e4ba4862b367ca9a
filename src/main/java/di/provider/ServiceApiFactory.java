/*
 * Produces an af.u_2 value from a NetworkModule using a ConfigRepository, an OkHttpClient and a
 * cf.a_2 value. get() resolves the three providers in that order and forwards them to
 * provideServiceApi. That method calls module.provideServiceApi with the same order and passes the
 * result through ub.d_2.d. The u_2 here is af.u_2, a different type from the kb.u_2 that
 * ApiFactory and InterceptorFactory use.
 */
package di.provider;

import af.u_2;

import config.ConfigRepository;

import okhttp3.OkHttpClient;

public final class ServiceApiFactory implements ub.b_2<u_2> {
    private final NetworkModule module;
    private final zc.a_2<ConfigRepository> repoProvider;
    private final zc.a_2<OkHttpClient> clientProvider;
    private final zc.a_2<cf.a_2> interceptorProvider;

    public ServiceApiFactory(NetworkModule module, zc.a_2<ConfigRepository> repoProvider, zc.a_2<OkHttpClient> clientProvider, zc.a_2<cf.a_2> interceptorProvider) {
        this.module = module;
        this.repoProvider = repoProvider;
        this.clientProvider = clientProvider;
        this.interceptorProvider = interceptorProvider;
    }

    public static ServiceApiFactory create(NetworkModule module, zc.a_2<ConfigRepository> repoProvider, zc.a_2<OkHttpClient> clientProvider, zc.a_2<cf.a_2> interceptorProvider) {
        return new ServiceApiFactory(module, repoProvider, clientProvider, interceptorProvider);
    }

    public static u_2 provideServiceApi(NetworkModule module, ConfigRepository repo, OkHttpClient client, cf.a_2 interceptor) {
        return ub.d_2.d(module.provideServiceApi(repo, client, interceptor));
    }

    @Override
    public u_2 get() {
        return provideServiceApi(this.module, this.repoProvider.get(), this.clientProvider.get(), this.interceptorProvider.get());
    }
}
