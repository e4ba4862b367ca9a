/*
 * Holds an AndroidModule and yields its network repository as yd.h0_2. get() and the static
 * provideNetworkRepository both call component.provideNetworkRepository every time and pass the
 * result through ub.d_2.d.
 */
package di.repository;

import yd.h0_2;

public final class NetworkRepositoryFactory implements ub.b_2<h0_2> {
    private final AndroidModule component;

    public NetworkRepositoryFactory(AndroidModule component) {
        this.component = component;
    }

    public static NetworkRepositoryFactory create(AndroidModule component) {
        return new NetworkRepositoryFactory(component);
    }

    public static h0_2 provideNetworkRepository(AndroidModule component) {
        return ub.d_2.d(component.provideNetworkRepository());
    }

    @Override
    public h0_2 get() {
        return provideNetworkRepository(this.component);
    }
}
