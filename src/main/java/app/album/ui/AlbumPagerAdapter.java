/*
 * Supplies a tab pager with a fixed set of album fragments and with titles read from string
 * resources. The fragments are built once, when the adapter is created. The adapter also remembers
 * which page is current, so that selection mode is switched on that page's fragment only.
 */
package app.album.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.album.R;

import app.album3.AlbumBaseFragment;
import app.album3.DocumentFragment;
import app.album3.PhotoFragment;
import app.album3.VideoFragment;

public class AlbumPagerAdapter extends FragmentPagerAdapter {

    /**
     * The array order fixes each fragment's page position, and both getCount and getItem read it,
     * so reordering it moves pages.
     */
    private final AlbumBaseFragment[] fragments = {new PhotoFragment(), new VideoFragment(), new DocumentFragment()};
    private final String[] titles;
    private int currentPosition; // 当前选择模式的Fragment索引



    public AlbumPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        // Titles are matched to pages by index only, so their order must follow the page order
        // that getPageTitle is asked for.
        titles = new String[]{
                context.getString(R.string.album_all),
                context.getString(R.string.album_picture),
                context.getString(R.string.album_video),
                context.getString(R.string.album_collect)
        };
    }
    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    public void releaseFragments() {
        for (AlbumBaseFragment fragment : fragments) {
            // Acts on every page the adapter holds, not only the current one as
            // setCurrentSelectMode does.
            fragment.reload();
        }
    }


    /**
     * 设置当前选择模式
     * @param isSelectMode 是否为选择模式
     */
    public void setCurrentSelectMode(boolean isSelectMode) {
        // Targets the fragment at the last position passed to setCurrentPosition, which is 0 until
        // that is called; the position is not range-checked here.
        fragments[currentPosition].setSelectMode(isSelectMode);
    }

    /**
     * 设置当前选择模式的Fragment索引
     * @param position Fragment索引
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }
}
