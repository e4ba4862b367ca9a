package app.listener;

import com.briritor.album.entity.MediaModel;

/**
 * An album grid (the camera or the local tab) as its adapter and presenter see it.
 */
public interface AlbumCallback {
    void setNoDataVisible(boolean visible);

    void onItemChecked(MediaModel media);

    void setLoadingVisible(boolean visible);

    void refreshButtonsState(int totalCount);

    void showLoadFailToast();

    void showNoFileToast();
}
