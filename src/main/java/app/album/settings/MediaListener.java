package app.album.settings;

import com.briritor.album.entity.MediaModel;

/**
 * Callbacks for user actions on single album media items.
 */
public interface MediaListener {

     void onMediaClick(MediaModel item);
     void onMediaLongClick(MediaModel item);
     void onMediaChecked(MediaModel item, int position);
     void onMediaDeleted(MediaModel item);
}
