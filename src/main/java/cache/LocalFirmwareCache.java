package cache;

import app.ack.AckVersion;
import app.control2.ControlSender;

/**
 * The firmware version the app last read from the aircraft; -1 until read again (each relay
 * heartbeat resets it so the next check asks anew). The flight screen opens the cache (init),
 * hands it its sender, asks for a fresh read when the link session starts (refresh) and closes it
 * when it goes (release, clear).
 */
public class LocalFirmwareCache {
    private static final LocalFirmwareCache instance = new LocalFirmwareCache();
    public volatile int version = -1;

    private ControlSender sender;
    private boolean open;

    public static LocalFirmwareCache getInstance() {
        return instance;
    }

    /** The flight screen is up: reads may be sent from now on, starting from no known version. */
    public void init() {
        open = true;
        version = -1;
    }

    public void setSender(ControlSender sender) {
        this.sender = sender;
    }

    /**
     * Asks the aircraft for its version (the 0x10/0xB1 version reply) unless one is known; the
     * reply's software version is kept. Nothing is sent before init, after release or without a
     * sender.
     */
    public void refresh() {
        ControlSender s = sender;
        if (!open || s == null || version != -1) {
            return;
        }
        s.requestFcVersion((result, data) -> {
            if (result != null && result.isSuccess() && data instanceof AckVersion) {
                version = ((AckVersion) data).getSoftVersion();
            }
        });
    }

    /** The flight screen is going: no more reads, and the sender is let go. */
    public void release() {
        open = false;
        sender = null;
    }

    /** Forgets the version read, so the next screen asks again. */
    public void clear() {
        version = -1;
    }
}
