package cache;

/**
 * The firmware version the app last read from the relay; -1 until read again (each relay
 * heartbeat resets it so the next check asks anew).
 */
public class LocalFirmwareCache {
    private static final LocalFirmwareCache instance = new LocalFirmwareCache();
    public volatile int version = -1;

    public static LocalFirmwareCache getInstance() {
        return instance;
    }
}
