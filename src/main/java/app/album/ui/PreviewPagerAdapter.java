/*
 * Backs a ViewPager of previews. Its item list is taken once, at construction, from the
 * MediaDataManager singleton: the local list when MediaSourceState reports camera mode, the photo
 * list otherwise. Page views come from the PagerItemProvider, while this adapter counts, removes
 * and destroys pages. Because getItemPosition always answers POSITION_NONE, each
 * notifyDataSetChanged makes the pager rebuild every page, and removeItem relies on this to
 * refresh the display.
 */
package app.album.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.album.MediaDataManager;
import app.album.MediaSourceState;
import app.pager.PagerItemProvider;
import com.briritor.album.entity.MediaModel;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 预览图片带数据模型的适配器
 * 继承自PagerAdapter，用于实现预览图片的数据模型绑定
 */
public class PreviewPagerAdapter extends PagerAdapter {

    //预览的数据列表
    private CopyOnWriteArrayList<? extends MediaModel> items;

    private MediaDataManager dataSource = MediaDataManager.getInstance() ;

    //提供具体视图实现
    private PagerItemProvider itemFactory;

    /**
     * 构造函数
     * @param factory 项处理器
     */
    public PreviewPagerAdapter(PagerItemProvider factory) {
        this.itemFactory = factory;
        // The list is chosen only here, so a change of MediaSourceState after construction does
        // not switch lists.
        loadItems();
    }

    private void loadItems() {
        if (MediaSourceState.isCamera()){
            // In camera mode a null local list leaves items null, which getCount reports as zero
            // pages.
            if (dataSource.getLocalList()!=null){
                this.items = dataSource.getLocalList();
            }

        }else {
            this.items = dataSource.getPhotoList();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check, so the provider must return the page view itself as the key object;
        // destroyItem relies on the same when it casts the key to View.
        return view == object;
    }

    /**
     * 实例化项目视图
     * @param container 视图容器
     * @param position 位置
     * @return 创建的视图
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object result=null;
        if (this.itemFactory != null) {
            result=this.itemFactory.instantiateItem(container, position);
        } else {
            result= super.instantiateItem(container, position);
        }
        return result;
    }

    /**
     * 销毁项目
     * @param container ViewGroup
     * @param position 位置
     * @param object 要销毁的对象
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object); // 从容器中移除View
    }

    /**
     * 获取项目位置
     * @param object 项目对象
     * @return 位置
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; // 不使用复用机制
    }

    /**
     * 移除指定位置的项目
     * @param position 要移除的位置
     */
    public void removeItem(int position){
        // Removes from the list obtained from the data manager, then rebuilds the pages; the
        // position must lie within the list, and items must not be null.
        items.remove(position);
        //更新布局
        notifyDataSetChanged();
    }
}
