/*
 * Produces the module's cf.a_2 value from a kb.u_2 value. get() reads the u_2 from userProvider at
 * call time and hands it with the module to provideInterceptor. That method calls
 * module.provideInterceptor and passes the result through ub.d_2.d.
 */
package di.provider;

import kb.u_2;

public final class InterceptorFactory implements ub.b_2<cf.a_2> {
    private final NetworkModule module;
    private final zc.a_2<u_2> userProvider;

    public InterceptorFactory(NetworkModule module, zc.a_2<u_2> userProvider) {
        this.module = module;
        this.userProvider = userProvider;
    }

    public static InterceptorFactory create(NetworkModule module, zc.a_2<u_2> userProvider) {
        return new InterceptorFactory(module, userProvider);
    }

    public static cf.a_2 provideInterceptor(NetworkModule module, u_2 user) {
        return ub.d_2.d(module.provideInterceptor(user));
    }

    @Override
    public cf.a_2 get() {
        return provideInterceptor(this.module, this.userProvider.get());
    }
}
