package cache;

/**
 * The last parameter value the aircraft reported in a cache-value reply (id 87).
 */
public class ParamCache {
    private static final ParamCache instance = new ParamCache();
    private volatile int value;

    public static ParamCache getInstance() {
        return instance;
    }

    public void store(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void reset() {
        this.value = 0;
    }
}
