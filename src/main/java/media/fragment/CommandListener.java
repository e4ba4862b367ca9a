package media.fragment;

/**
 * Outcome of loading the drone's media list: 0 failure, 1 items found, 2 no data.
 */
public interface CommandListener {
    void onLoadResult(int result);
}
