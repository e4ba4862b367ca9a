/*
 * Produces the cache directory File from a NetworkModule. get() first asks the held zc.a_2 for a
 * Context, then calls the static provideCacheDir. That method has the module build the File from
 * the Context and passes it through ub.d_2.d. create and the constructor only store the two
 * dependencies.
 */
package di.provider;

import android.content.Context;

import java.io.File;

public final class CacheDirFactory implements ub.b_2<File> {
    private final NetworkModule module;
    private final zc.a_2<Context> contextProvider;

    public CacheDirFactory(NetworkModule module, zc.a_2<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static File provideCacheDir(NetworkModule module, Context context) {
        return ub.d_2.d(module.provideCacheDir(context));
    }

    public static CacheDirFactory create(NetworkModule module, zc.a_2<Context> contextProvider) {
        return new CacheDirFactory(module, contextProvider);
    }

    @Override
    public File get() {
        return provideCacheDir(this.module, this.contextProvider.get());
    }
}
