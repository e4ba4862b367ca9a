package app.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.n_2;

import java.util.List;

import media.fragment.BaseMediaFragment;

/**
 * Pages come from the given list, which is held by reference and not copied.
 */
public class MediaPagerAdapter extends n_2 {
    private List<BaseMediaFragment> mediaList;

    public MediaPagerAdapter(FragmentManager supportFragmentManager, List<BaseMediaFragment> mediaList) {
        super(supportFragmentManager);
        this.mediaList = mediaList;
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        super.b(container, position, object);
    }

    @Override
    public int e() {
        List<BaseMediaFragment> list = this.mediaList;
        // A null list gives zero pages.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object j(ViewGroup container, int position) {
        return super.j(container, position);
    }

    @Override
    public Fragment v(int position) {
        List<BaseMediaFragment> list = this.mediaList;
        // With a null list this returns null instead of a fragment.
        return list == null ? null : list.get(position);
    }
}
