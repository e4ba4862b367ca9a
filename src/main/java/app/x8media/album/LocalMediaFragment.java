package app.x8media.album;

import com.briritor.app.x8p.R;

/**
 * The local tab of the album: the phone's album folder.
 */
public class LocalMediaFragment extends AlbumBaseFragment {
    @Override
    int getLayoutResId() {
        return R.layout.x8d_fragment_local_media;
    }

    @Override
    boolean isCameraMode() {
        return false;
    }
}
