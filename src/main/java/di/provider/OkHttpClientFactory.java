/*
 * Produces an OkHttpClient from a NetworkModule, using a ServiceInterceptor and a cache directory
 * File. get() pulls the interceptor first and then the directory from their providers, and passes
 * both to provideOkHttpClient. That method calls module.provideOkHttpClient and runs the result
 * through ub.d_2.d. Because get() resolves both providers on every call, the client is built from
 * whatever they return at that moment.
 */
package di.provider;

import java.io.File;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements ub.b_2<OkHttpClient> {
    private final NetworkModule module;
    private final zc.a_2<ServiceInterceptor> interceptorProvider;
    private final zc.a_2<File> cacheDirProvider;

    public OkHttpClientFactory(NetworkModule module, zc.a_2<ServiceInterceptor> interceptorProvider, zc.a_2<File> cacheDirProvider) {
        this.module = module;
        this.interceptorProvider = interceptorProvider;
        this.cacheDirProvider = cacheDirProvider;
    }

    public static OkHttpClientFactory create(NetworkModule module, zc.a_2<ServiceInterceptor> interceptorProvider, zc.a_2<File> cacheDirProvider) {
        return new OkHttpClientFactory(module, interceptorProvider, cacheDirProvider);
    }

    public static OkHttpClient provideOkHttpClient(NetworkModule module, ServiceInterceptor interceptor, File cacheDir) {
        return ub.d_2.d(module.provideOkHttpClient(interceptor, cacheDir));
    }

    @Override
    public OkHttpClient get() {
        return provideOkHttpClient(this.module, this.interceptorProvider.get(), this.cacheDirProvider.get());
    }
}
