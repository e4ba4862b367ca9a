package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.n_2;

import java.util.List;

public class FragmentListPagerAdapter extends n_2 {

    /**
     * The list is held by reference. It must not be null, because e() and v() use it directly.
     */
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager supportFragmentManager, List<Fragment> list) {
        super(supportFragmentManager);
        this.fragments = list;
    }

    @Override
    public int e() {
        return fragments.size();
    }

    @Override
    public Fragment v(int position) {
        return fragments.get(position);
    }

}
