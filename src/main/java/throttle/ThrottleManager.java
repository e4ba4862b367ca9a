package throttle;

/**
 * Process-wide holder of the flight screen's throttle reference value. The screen sets it to
 * the unset mark (-1000) and resets the holder when it is destroyed.
 */
public class ThrottleManager {
    private static final float UNSET = -1000.0F;
    private static final ThrottleManager INSTANCE = new ThrottleManager();

    private float mValue = UNSET;

    private ThrottleManager() {
    }

    public static ThrottleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setValue(float value) {
        mValue = value;
    }

    public synchronized void reset() {
        mValue = UNSET;
    }
}
