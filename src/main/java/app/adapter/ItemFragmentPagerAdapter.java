package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.x8media.album.AlbumBaseFragment;

import java.util.List;

/**
 * Fragment分页适配器
 * 继承自FragmentPagerAdapter，按位置提供 AlbumBaseFragment 列表中的 Fragment
 */
public class ItemFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference. Positions outside the list throw in getItem.
     */
    private List<AlbumBaseFragment> fragments; // Fragment列表

    /**
     * 构造函数
     *
     * @param manager Fragment 管理器
     * @param fragments Fragment 列表
     */
    public ItemFragmentPagerAdapter(FragmentManager manager, List<AlbumBaseFragment> fragments) {
        // FragmentPagerAdapter keeps created fragments in the manager and calls getItem only when
        // a position has no fragment yet.
        super(manager);
        this.fragments = fragments;
    }

    /**
     * 销毁 Fragment 时的回调
     *
     * @param container Fragment 所在的容器 ViewGroup
     * @param position Fragment 在列表中的位置
     * @param object Fragment 对象
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pure delegation. No behaviour is added to the base class here.
        super.destroyItem(container, position, object);
    }

    /**
     * 获取 Fragment 数量
     *
     * @return Fragment 数量，如果列表为空则返回 0
     */
    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * 实例化 Fragment 时的回调
     *
     * @param container Fragment 所在的容器 ViewGroup
     * @param position Fragment 在列表中的位置
     * @return 实例化的 Fragment 对象
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * 根据位置获取 Fragment
     *
     * @param position Fragment 在列表中的位置
     * @return 指定位置的 Fragment，如果列表为空则返回 null
     */
    @Override
    public Fragment getItem(int position) {
        // With a null list getCount is 0, so the pager never requests an item.
        return fragments == null ? null : fragments.get(position);
    }
}
