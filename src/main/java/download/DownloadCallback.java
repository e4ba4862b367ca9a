package download;

import com.briritor.album.entity.MediaModel;

/**
 * Events of one download from the drone; the tag is the MediaModel downloaded.
 */
public interface DownloadCallback {
    void onProgress(Object tag, long current, long total);

    void onSuccess(Object tag);

    void onFailure(Object tag);

    void onStop(MediaModel media);
}
