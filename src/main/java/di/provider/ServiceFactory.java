/*
 * Builds a ServiceInterceptor directly with its constructor from a ConfigRepository, a
 * ServiceRepository and a ContextStorage. get() reads the three providers in that order and calls
 * newInstance, so every get() makes a new ServiceInterceptor and none is cached here. Its output
 * type is the one OkHttpClientFactory asks its interceptor provider for, and its ServiceRepository
 * input is the type RepositoryFactory builds.
 */
package di.provider;

import config.ConfigRepository;

import storage.ContextStorage;

public final class ServiceFactory implements ub.b_2<ServiceInterceptor> {
    private final zc.a_2<ConfigRepository> repoProvider;
    private final zc.a_2<ServiceRepository> repositoryProvider;
    private final zc.a_2<ContextStorage> contextStorageProvider;

    public ServiceFactory(zc.a_2<ConfigRepository> repoProvider, zc.a_2<ServiceRepository> repositoryProvider, zc.a_2<ContextStorage> contextStorageProvider) {
        this.repoProvider = repoProvider;
        this.repositoryProvider = repositoryProvider;
        this.contextStorageProvider = contextStorageProvider;
    }

    public static ServiceFactory create(zc.a_2<ConfigRepository> repoProvider, zc.a_2<ServiceRepository> repositoryProvider, zc.a_2<ContextStorage> contextStorageProvider) {
        return new ServiceFactory(repoProvider, repositoryProvider, contextStorageProvider);
    }

    public static ServiceInterceptor newInstance(ConfigRepository repo, ServiceRepository repository, ContextStorage contextStorage) {
        return new ServiceInterceptor(repo, repository, contextStorage);
    }

    @Override
    public ServiceInterceptor get() {
        return newInstance(this.repoProvider.get(), this.repositoryProvider.get(), this.contextStorageProvider.get());
    }
}
