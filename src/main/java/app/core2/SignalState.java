/*
 * Tracks the relay link: the latest relay heartbeat, its statistics and a 3-second heartbeat
 * timeout. Frame handling calls reset, then onRelayHeart for any heartbeat, then flush, which
 * notifies DroneHub only when a heartbeat arrived in between. Version queries read the relay
 * version from the shared state cache.
 */
package app.core2;

import app.ack.AckVersion;
import app.ack.AutoRelayHeart;
import app.ack.AutoRelayInfo;
import app.util2.BitUtil;

public class SignalState extends StateBase {
    private AutoRelayInfo signalStats;
    private AutoRelayHeart signalInfo;
    private long lastSignalTime;

    public AutoRelayInfo ensureSignalStats() {
        if(this.signalStats == null) {
            this.signalStats = new AutoRelayInfo();
        }

        return this.signalStats;
    }

    public int getSignalLevel() {
        return this.signalInfo == null?0:BitUtil.getBit(this.signalInfo.getStatus(), 10);
    }

    public AutoRelayInfo getSignalStats() {
        return this.signalStats;
    }

    public AutoRelayHeart getSignalInfo() {
        return this.signalInfo;
    }

    public AckVersion getLinkInfo() {
        return DroneHub.getInstance().getStateCache().getRelayVersion();
    }

    /**
     * Alive means a relay version has been read with a software version above 0.
     */
    public boolean isLinkAlive() {
        AckVersion version = DroneHub.getInstance().getStateCache().getRelayVersion();
        return version == null?false:version.getSoftVersion() > 0;
    }

    /**
     * True until the first markSignalTime, because lastSignalTime starts at 0.
     */
    public boolean isSignalTimeout() {
        return System.currentTimeMillis() - this.lastSignalTime >= 3000L;
    }

    public void setSignalInfo(AutoRelayHeart signalInfo) {
        this.signalInfo = signalInfo;
    }

    public void markSignalTime() {
        this.lastSignalTime = System.currentTimeMillis();
    }

    private boolean changed;

    /** A relay heartbeat: stored, and the link marked alive. */
    public void onRelayHeart(AutoRelayHeart heart) {
        setSignalInfo(heart);
        markSignalTime();
        changed = true;
    }

    public AckVersion getVersion() {
        return getLinkInfo();
    }

    /** Starts a relay frame: nothing changed yet. */
    public void reset() {
        changed = false;
    }

    /** Ends a relay frame: a new heartbeat goes to the hub's relay listeners. */
    public void flush() {
        if (changed) {
            // Cleared before notifying, so a second flush with no new heartbeat sends nothing.
            changed = false;
            DroneHub.getInstance().notifyRelay(signalInfo);
        }
    }

    public float getSignalStrength() {
        // 0 before the first relay heartbeat.
        return signalInfo == null ? 0 : signalInfo.getSignal();
    }

    public AutoRelayHeart getLatest() {
        return signalInfo;
    }

    /** The relay's signal state bit (bit 10 of its heartbeat status); 0 without a heartbeat. */
    public int getState() {
        return getSignalLevel();
    }
}
