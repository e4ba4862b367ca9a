package app.album.listener;

/**
 * Told when a media list has finished loading: camera is true for the drone's card, false for the
 * local folder.
 */
public interface CollectionListener {
    void onLoadState(boolean camera, boolean isLand);
}
