/*
 * Gives RelativeLayout children percentage-based sizes through androidx PercentLayoutHelper.
 * Children receive PercentRelativeLayoutParams, which carry PercentInfo parsed from XML. onMeasure
 * lets the helper rewrite child sizes before RelativeLayout measures them, and onLayout restores
 * the declared sizes afterwards. Unlike the linear variant, the specs go to the helper exactly as
 * received, so an unspecified height is never replaced.
 */
package com.briritor.kernel.percent;

import androidx.percentlayout.widget.PercentLayoutHelper;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
    /**
     * Each constructor creates one helper bound to this view.
     */
    private final PercentLayoutHelper layoutHelper;
    public PercentRelativeLayout(Context context) {
        super(context);
        layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentRelativeLayout(Context context,AttributeSet attrs){
        super(context,attrs);
        layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutHelper = new PercentLayoutHelper(this);
    }

    @Override public PercentRelativeLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentRelativeLayoutParams(getContext(), attrs);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Restoring after layout makes each measure pass recompute from the declared values
        // instead of building on earlier percentage results.
        layoutHelper.restoreOriginalParams();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This must run before super.onMeasure so that child params already hold pixel sizes when
        // RelativeLayout measures them.
        layoutHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measure a second time if the helper changed child params after the first pass
        if (layoutHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public static class PercentRelativeLayoutParams extends RelativeLayout.LayoutParams
            implements PercentLayoutHelper.PercentInfoProvider
    {
        private PercentLayoutHelper.PercentInfo percentInfo;

        public PercentRelativeLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            percentInfo = PercentLayoutHelper.createPercentInfo(c, attrs);
        }

        @Override public PercentLayoutHelper.PercentInfo getPercentInfo() {
            return percentInfo;
        }

        @Override protected void setBaseAttributes(TypedArray a,
                                                   int widthAttr, int heightAttr) {
            PercentLayoutHelper.applyBaseAttributes(this, a, widthAttr, heightAttr);
        }

        /**
         * Copying from generic params leaves percentInfo null, so this child carries no percentage
         * data.
         */
        public PercentRelativeLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
