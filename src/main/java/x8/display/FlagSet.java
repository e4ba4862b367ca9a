/*
 * Holds four independent on/off flags for a display element. Each setter overwrites one flag, and
 * reset returns all four to false, the same values a new instance starts with.
 */
package x8.display;

public class FlagSet {

    private boolean locked;
    private boolean active;
    private boolean enabled;
    private boolean muted;

    /**
     * Clears every flag, muted included, so a reused instance carries nothing over from its last
     * use.
     */
    public void reset() {
        enabled = false;
        active = false;
        locked = false;
        muted = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
