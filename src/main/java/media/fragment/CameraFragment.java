/*
 * Camera album screen: it fixes the base class into camera mode with its own layout and resumes
 * the presenter on every onResume. It also lets a host hide the bottom bar or release the
 * presenter.
 */
package media.fragment;

import android.view.View;

import com.briritor.app.x8d.R;

/**
 * 相机相册 Fragment
 */
public class CameraFragment extends BaseMediaFragment {

    @Override
    boolean isCameraMode() {
        return true;
    }

    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
        presenter.setBottomBarVisible(false);
    }

    public void releasePresenter(){
        if(presenter!=null)
            presenter.release();
    }


    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    int getContentLayoutId() {
        return R.layout.x8d_fragment_camera;
    }
}
