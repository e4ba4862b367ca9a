/*
 * Local album screen: it fixes the base class into local mode with its own layout. Its empty hooks
 * and zero getLayoutId repeat the base defaults, and releasePresenter acts only when a presenter
 * exists.
 */
package media.fragment;

import android.view.View;

import com.briritor.app.x8d.R;

/**
 * 本地相册 Fragment
 */
public class LocalMediaFragment extends BaseMediaFragment {

    @Override
    boolean isCameraMode() {
        return false;
    }



    public void releasePresenter(){
        if(presenter!=null){
            presenter.release();
            }
    }


    @Override
    protected void initData() {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    int getContentLayoutId() {
        return R.layout.x8d_fragment_local_media;
    }
}
