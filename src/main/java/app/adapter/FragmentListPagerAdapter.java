/*
 * Serves ViewPager pages straight from a caller-supplied fragment list, kept by reference, so the
 * list must be non-null and its size defines the page count.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

  private List<Fragment> fragments;

  public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fs) {
    super(fm);
    fragments = fs;
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }
}
