/*
 * Supplies a ViewPager with one full-size ImageView per drawable id in the given array, built when
 * a page is needed and removed when the pager drops it.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * One page per product image.
 */
public class ProductPagerAdapter extends PagerAdapter {

    private final int[] images;

    public ProductPagerAdapter(int[] images) {
        this.images = images;
    }

    /**
     * Returns the same number as getCount.
     */
    public int getPageCount() {
        return images.length;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(images[position]);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView in instantiateItem; without it dropped pages would pile up in the
        // container.
        container.removeView((View) object);
    }
}
