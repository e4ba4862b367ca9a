package callback;

/**
 * The album screen hosting the grids: told which mode a grid shows and how many items are
 * selected in it.
 */
public interface AlbumCallback2 {
    void setCameraMode(boolean cameraMode);

    void onSelectionChanged(int selectedCount);
}
