package app.x8media.album;

import com.briritor.app.x8p.R;

/**
 * The camera tab of the album: the drone's card.
 */
public class CameraFragment extends AlbumBaseFragment {
    @Override
    int getLayoutResId() {
        return R.layout.x8d_fragment_camera;
    }

    @Override
    boolean isCameraMode() {
        return true;
    }
}
