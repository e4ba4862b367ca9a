/*
 * Supplies a DeviceConfig. Each get() pulls a SettingsStore from settingsProvider and hands it,
 * with the module, to module.config.
 */
package app.injection;

import device.DeviceConfig;
import factory.Factory;
import factory.Preconditions;
import provider.Provider;
import settings.SettingsStore;

public final class ConfigFactory implements Factory<DeviceConfig> {
    private final InjectionModule module;
    private final Provider<SettingsStore> settingsProvider;

    public ConfigFactory(InjectionModule module, Provider<SettingsStore> settingsProvider) {
        this.module = module;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public DeviceConfig get() {
        // The settings are fetched again on every call, so each get() runs a new module.config
        // call.
        return provideConfig(module, settingsProvider.get());
    }

    public static ConfigFactory create(InjectionModule module, Provider<SettingsStore> settingsProvider) {
        return new ConfigFactory(module, settingsProvider);
    }

    public static DeviceConfig provideConfig(InjectionModule module, SettingsStore settings) {
        // The module's result goes through Preconditions.checkNotNull before it is returned.
        return Preconditions.checkNotNull(module.config(settings));
    }
}
