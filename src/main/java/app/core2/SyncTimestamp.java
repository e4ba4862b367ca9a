package app.core2;

/**
 * The time of the last phone location fix, as the map's location sources report it.
 */
public class SyncTimestamp {
    private static final SyncTimestamp INSTANCE = new SyncTimestamp();

    private volatile long timestamp;

    public static SyncTimestamp getInstance() {
        return INSTANCE;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
