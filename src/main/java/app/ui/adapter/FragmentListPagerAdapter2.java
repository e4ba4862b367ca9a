/*
 * Supplies a ViewPager with pages taken by index from a list of ready-made fragments.
 * FragmentStatePagerAdapter saves and destroys the state of pages off screen.
 */
package app.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Keeps the caller's list by reference, so later changes to that list show through. With a null
 * list, getCount() returns 0.
 */
public class FragmentListPagerAdapter2 extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter2(FragmentManager fm, List<Fragment> list) {
        super(fm);
        fragments = list;
    }

    /**
     * Both overrides only delegate to the superclass, which keeps its page-state handling.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list makes List.get throw IndexOutOfBoundsException.
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
