package app.x8media.album;

/**
 * Outcome of loading the drone's media list: 0 failure, 1 items found, 2 no data.
 */
public interface MediaLoadListener {
    void onStatus(int status);
}
