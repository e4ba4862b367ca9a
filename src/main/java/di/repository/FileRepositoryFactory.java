/*
 * Holds an AndroidModule and yields its file repository as yd.h0_2. get() and the static
 * provideFileRepository both call component.provideFileRepository every time and pass the result
 * through ub.d_2.d.
 */
package di.repository;

import yd.h0_2;

public final class FileRepositoryFactory implements ub.b_2<h0_2> {
    private final AndroidModule component;

    public FileRepositoryFactory(AndroidModule component) {
        this.component = component;
    }

    public static FileRepositoryFactory create(AndroidModule component) {
        return new FileRepositoryFactory(component);
    }

    public static h0_2 provideFileRepository(AndroidModule component) {
        return ub.d_2.d(component.provideFileRepository());
    }

    @Override
    public h0_2 get() {
        return provideFileRepository(this.component);
    }
}
