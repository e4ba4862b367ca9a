/*
 * Supplies a DeviceController. Each get() resolves a Context and a DeviceConfig from their
 * providers and passes both, with the module, to module.controller.
 */
package app.injection;

import android.content.Context;

import device.DeviceConfig;
import device.DeviceController;
import factory.Factory;
import factory.Preconditions;
import provider.Provider;

public final class ControllerFactory implements Factory<DeviceController> {
    private final InjectionModule module;
    private final Provider<Context> contextProvider;
    private final Provider<DeviceConfig> configProvider;

    public ControllerFactory(InjectionModule module, Provider<Context> contextProvider,
                             Provider<DeviceConfig> configProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
    }

    @Override
    public DeviceController get() {
        // Both providers are queried on every call, the context first and then the config,
        // following Java's left-to-right argument order.
        return provideController(module, contextProvider.get(), configProvider.get());
    }

    public static ControllerFactory create(InjectionModule module, Provider<Context> contextProvider,
                                           Provider<DeviceConfig> configProvider) {
        return new ControllerFactory(module, contextProvider, configProvider);
    }

    public static DeviceController provideController(InjectionModule module, Context context,
                                                     DeviceConfig config) {
        // The controller the module returns goes through Preconditions.checkNotNull before being
        // handed back.
        return Preconditions.checkNotNull(module.controller(context, config));
    }
}
