/*
 * Holds an AndroidModule and yields its media repository as yd.h0_2. get() and the static
 * provideMediaRepository both call component.provideMediaRepository every time and pass the result
 * through ub.d_2.d.
 */
package di.repository;

import yd.h0_2;

public final class MediaRepositoryFactory implements ub.b_2<h0_2> {
    private final AndroidModule component;

    public MediaRepositoryFactory(AndroidModule component) {
        this.component = component;
    }

    public static MediaRepositoryFactory create(AndroidModule component) {
        return new MediaRepositoryFactory(component);
    }

    public static h0_2 provideMediaRepository(AndroidModule component) {
        return ub.d_2.d(component.provideMediaRepository());
    }

    @Override
    public h0_2 get() {
        return provideMediaRepository(this.component);
    }
}
