/*
 * Pages a list of BaseMediaFragment through FragmentPagerAdapter, holding the caller's list by
 * reference. A null list gives zero pages, and in that case getItem returns null. destroyItem and
 * instantiateItem only forward to the superclass.
 */
package app.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import media.fragment.BaseMediaFragment;

public class MediaPagerAdapter extends FragmentPagerAdapter {
    private List<BaseMediaFragment> mediaList;

    public MediaPagerAdapter(FragmentManager supportFragmentManager, List<BaseMediaFragment> mediaList) {
        super(supportFragmentManager);
        this.mediaList = mediaList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        List<BaseMediaFragment> list = this.mediaList;
        return list == null ? 0 : list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        List<BaseMediaFragment> list = this.mediaList;
        // With a non-null list, position must lie in 0..size-1; the pager asks only for positions
        // below getCount.
        return list == null ? null : list.get(position);
    }
}
