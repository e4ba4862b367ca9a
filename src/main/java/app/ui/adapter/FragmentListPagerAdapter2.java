package app.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.p_2;

import java.util.List;

/**
 * Keeps the caller's list by reference, so later changes to that list show through. With a null
 * list, e() returns 0.
 */
public class FragmentListPagerAdapter2 extends p_2 {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter2(FragmentManager fm, List<Fragment> list) {
        super(fm);
        fragments = list;
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        super.b(container, position, object);
    }

    @Override
    public Object j(ViewGroup container, int position) {
        return super.j(container, position);
    }

    /**
     * Returns null for a null list. An index out of range throws from List.get.
     */
    @Override
    public Fragment v(int position) {
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int e() {
        return fragments == null ? 0 : fragments.size();
    }
}
