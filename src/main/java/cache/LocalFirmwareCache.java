package cache;

import app.ack.AckVersion;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.ControlSender;

/**
 * The firmware version the app last read from the relay; -1 until read again (each relay
 * heartbeat resets it so the next check asks anew). While registered (init .. unregister), reload
 * asks the relay for it through the sender the flight screen hands over.
 */
public class LocalFirmwareCache {
    private static final LocalFirmwareCache instance = new LocalFirmwareCache();
    public volatile int version = -1;
    private volatile boolean registered;
    private volatile ControlSender sender;

    public static LocalFirmwareCache getInstance() {
        return instance;
    }

    public void init() {
        registered = true;
    }

    public void setSender(ControlSender sender) {
        this.sender = sender;
    }

    /** Reads the relay's firmware version again (on connect). */
    public void reload() {
        ControlSender s = sender;
        if (!registered || s == null) {
            return;
        }
        s.requestRelayVersion(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess() && data instanceof AckVersion) {
                    version = ((AckVersion) data).getSoftVersion();
                }
            }
        });
    }

    public void unregister() {
        registered = false;
    }

    public void release() {
        registered = false;
        sender = null;
        version = -1;
    }

    /** The x8d screen's name for reload. */
    public void refresh() {
        reload();
    }
}
