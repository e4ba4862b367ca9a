package app.album.settings;

import com.briritor.album.entity.MediaModel;

/**
 * Download events for one album media item: progress, success, failure and stop.
 */
public interface MediaListener {

     void onDownloadStopped(MediaModel item);
     void onDownloadSuccess(MediaModel item);
     void onDownloadProgress(MediaModel item, int progress);
     void onDownloadFailed(MediaModel item);
}
