package callback;

import com.briritor.album.entity.MediaModel;

/**
 * An album grid (the camera or the local tab) as its adapter and presenter see it.
 */
public interface AlbumCallback {
    void setNoDataVisible(boolean visible);

    void onMediaClick(MediaModel media);

    void setLoadingVisible(boolean visible);

    void updateButtons(int count);

    void showLoadFailure();

    void showNoFile();
}
