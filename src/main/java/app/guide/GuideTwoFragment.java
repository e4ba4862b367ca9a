/*
 * Guide page with no data, events or view setup of its own; it only returns its layout through
 * getLayoutId.
 */
package app.guide;

import android.view.View;

import com.briritor.app.x8p.R;

import app.base.BaseFragment;

public class GuideTwoFragment extends BaseFragment
{
  @Override
  protected void initData()
  {
  }

  @Override
  protected void initEvents()
  {
  }

  @Override
  protected void initView(View view)
  {
  }

  @Override
  public int getLayoutId()
  {
    return R.layout.x8_guide_two_fragment;
  }
}
