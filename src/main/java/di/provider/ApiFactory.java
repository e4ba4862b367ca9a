/*
 * Holds a NetworkModule and yields its kb.u_2 value. get() and the static provideApi both call
 * module.provideApi on every call and pass the result through ub.d_2.d.
 */
package di.provider;

import kb.u_2;

public final class ApiFactory implements ub.b_2<u_2> {
    private final NetworkModule module;

    public ApiFactory(NetworkModule module) {
        this.module = module;
    }

    public static ApiFactory create(NetworkModule module) {
        return new ApiFactory(module);
    }

    public static u_2 provideApi(NetworkModule module) {
        return ub.d_2.d(module.provideApi());
    }

    @Override
    public u_2 get() {
        return provideApi(this.module);
    }
}
