/*
 * A guide page whose only work is returning its layout resource. Data, event and view
 * initialisation are left empty.
 */
package guide;

import android.view.View;

import app.base.BaseFragment;

import com.briritor.app.x8d.R;

public class GuideThreeFragment extends BaseFragment{

    @Override
    protected void initData() {

    }
    @Override
    public int getLayoutId() {
        return R.layout.x8d_guide_three_fragment;
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initView(View view) {

    }
}
