/*
 * Adds dividers between the cells of a grid-style RecyclerView. getItemOffsets reserves a right
 * gap and a bottom gap of size pixels per item. It uses the span count and the item position to
 * leave out the right gap for last-column items. onDraw then paints a strip into the bottom gap
 * and the right gap of each visible child. Only GridLayoutManager and StaggeredGridLayoutManager
 * are recognised; with any other manager both position checks return false, so every item gets
 * both gaps.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * When non-null, it is drawn into each divider rectangle before the paint fill.
     */
    private Drawable divider;
    private Paint paint;
    /**
     * Divider thickness in pixels. It sets both the reserved gaps and the drawn strips.
     */
    private int size;

    public GridDividerDecoration(Context context, int dividerSize, int colorRsid) {
        size = dividerSize;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // colorRsid is a color resource id, resolved once here.
        paint.setColor(context.getResources().getColor(colorRsid));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns -1 when the layout manager is neither grid type. The position checks use the span
     * count only inside their grid branches, so -1 never reaches a modulo.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }

        return spanCount;
    }

    //是否为最后一列
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        // For a GridLayoutManager, an item is in the last column when pos+1 is a multiple of
        // spanCount. With spanCount 3, positions 2, 5 and 8 qualify.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            if ((pos + 1) % spanCount == 0 && pos >= spanCount - 1) {// 如果是最后一列，则不需要绘制右边
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {

                if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                    return true;
                }
            } else {
                // In a horizontal staggered grid each span is a row, so the last column is the
                // trailing partial group. With 10 items and span 3 the cutoff is 9, so only
                // position 9 qualifies; with exactly 9 items none does.
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)//如果是最后一列，则不需要绘制右边
                    return true;
            }
        }
        return false;
    }

    //是否为最后一行
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            // Rounds the item count down to whole rows, and positions at or past the cutoff form
            // the trailing partial row. With 11 items and span 3 the cutoff is 9, so positions 9
            // and 10 are last row. With 9 items the cutoff is 9 and no position qualifies, so a
            // full last row is treated like any other row.
            childCount = childCount - childCount % spanCount;
            if (pos >= childCount)
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)
                    return true;
            } else {
                // In a horizontal staggered grid a row is one span, so this test mirrors the
                // vertical last-column check.
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Paints a strip size pixels high just below each visible child. It is widened by size on the
     * right so it also fills the corner where it meets that cell's vertical strip.
     */
    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin + size;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + size;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * Paints a strip size pixels wide just right of each visible child. The strip spans the
     * child's height plus its vertical margins.
     */
    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + size;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * The library's default four-argument getItemOffsets calls this with the item's layout
     * position. The count comes from the adapter rather than the visible children, so the last-row
     * test covers the whole data set.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        // With span 3 and 11 items, position 2 gets (0,0,0,size), while positions 4, 9 and 10 each
        // get (0,0,size,size).
        if (isLastRow(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, size, size);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {//如果是最后一列，则不需要绘制右边
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, size);
        }
    }

    /**
     * onDraw runs before the item views are drawn, so the children paint over any strip that
     * overlaps them.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }


}
