/*
 * Extends LinearLayout so that children can size themselves by percentages declared in XML, using
 * androidx PercentLayoutHelper. Each child's params carry PercentInfo parsed at inflation.
 * onMeasure has the helper rewrite child sizes from the measure specs before the normal measure
 * runs. onLayout then restores the original params, so the next pass starts again from the XML
 * values. When the height is unspecified under a ScrollView, the visible content height or the
 * screen height becomes the base for height percentages.
 */
package com.briritor.kernel.percent;

import androidx.percentlayout.widget.PercentLayoutHelper;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PercentLinearLayout extends LinearLayout {
    private PercentLayoutHelper layoutHelper;

    public PercentLinearLayout(Context context,AttributeSet attrs){
        super(context,attrs);
        layoutHelper = new PercentLayoutHelper(this);
    }

    /**
     * Returns the pixel height of the default display, and is used only when the context is not an
     * Activity.
     */
    private int getScreenHeight() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * The inflater calls this for every XML child, so each child gets params that parse the
     * percent attributes.
     */
    @Override
    public PercentLinearLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentLinearLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutHelper.restoreOriginalParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The adjusted specs begin equal to the incoming ones, and only the height spec may be
        // replaced below.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int adjustedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int adjustedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);

        // Inside a ScrollView the height is unspecified, so percentages are taken from the visible height
        if(heightMode==MeasureSpec.UNSPECIFIED){
            if(getParent()!=null&&getParent() instanceof ScrollView){
                Context context = getContext();
                if (context instanceof Activity) {
                    // This reads the content view's last measured height, which is 0 before that
                    // view has been measured, and then every height percentage resolves to 0.
                    height = ((Activity) context).findViewById(android.R.id.content).getMeasuredHeight();
                    // The mode stays UNSPECIFIED and only the size changes, because the helper
                    // takes the percentage base from the size.
                    adjustedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
                }else{
                    height=getScreenHeight();
                    adjustedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
                }
            }
        }
        layoutHelper.adjustChildren(adjustedWidthMeasureSpec, adjustedHeightMeasureSpec);
        // The real measure uses the original specs, and the adjusted ones only supply the
        // percentage base.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // If the helper changed child params after the first pass, the layout is measured a second
        // time with the same specs.
        if (layoutHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public static class PercentLinearLayoutParams extends LayoutParams implements PercentLayoutHelper.PercentInfoProvider {
        private PercentLayoutHelper.PercentInfo percentInfo;

        public PercentLinearLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            percentInfo = PercentLayoutHelper.createPercentInfo(c, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentInfo getPercentInfo() {
            return percentInfo;
        }

        /**
         * The helper applies the width and height attributes, so children that set only
         * percentages can leave out layout_width and layout_height.
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            PercentLayoutHelper.applyBaseAttributes(this, a, widthAttr, heightAttr);
        }
    }
}
