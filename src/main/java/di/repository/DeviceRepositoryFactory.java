/*
 * Holds an AndroidModule and yields its device repository as yd.h0_2. get() and the static
 * provideDeviceRepository both call component.provideDeviceRepository on every call and pass the
 * result through ub.d_2.d.
 */
package di.repository;

import yd.h0_2;

public final class DeviceRepositoryFactory implements ub.b_2<h0_2> {
    private final AndroidModule component;

    public DeviceRepositoryFactory(AndroidModule component) {
        this.component = component;
    }

    public static DeviceRepositoryFactory create(AndroidModule component) {
        return new DeviceRepositoryFactory(component);
    }

    public static h0_2 provideDeviceRepository(AndroidModule component) {
        return ub.d_2.d(component.provideDeviceRepository());
    }

    @Override
    public h0_2 get() {
        return provideDeviceRepository(this.component);
    }
}
