/*
 * Creates a ServiceRepository with its constructor, without going through a module. get() reads a
 * ConfigRepository from repoProvider and passes it to newInstance, so each get() call constructs a
 * new ServiceRepository.
 */
package di.provider;

import config.ConfigRepository;

public final class RepositoryFactory implements ub.b_2<ServiceRepository> {
    private final zc.a_2<ConfigRepository> repoProvider;

    public RepositoryFactory(zc.a_2<ConfigRepository> repoProvider) {
        this.repoProvider = repoProvider;
    }

    public static RepositoryFactory create(zc.a_2<ConfigRepository> repoProvider) {
        return new RepositoryFactory(repoProvider);
    }

    public static ServiceRepository newInstance(ConfigRepository repo) {
        return new ServiceRepository(repo);
    }

    @Override
    public ServiceRepository get() {
        return newInstance(this.repoProvider.get());
    }
}
