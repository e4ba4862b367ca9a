/*
 * Adds right and bottom gaps between RecyclerView items and paints a divider drawable into them.
 * getItemOffsets sizes the gaps from the drawable's intrinsic width and height, and uses the edge
 * tests to drop the bottom gap on the last row or the right gap on the last column. onDraw paints
 * a strip below and to the right of every visible child. The edge tests read the span count and
 * orientation from a GridLayoutManager or StaggeredGridLayoutManager; under any other manager
 * neither test matches, so every item gets both gaps.
 */
package ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.briritor.app.x8p.R;

// item 分割线
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable dividerDrawable;

    public ItemDividerDecoration(Context c){
        dividerDrawable = c.getResources().getDrawable(R.drawable.x8_divider_bg);
    }

    /**
     * Returns -1 for any other manager, such as LinearLayoutManager. The edge tests use the count
     * only inside their grid branches.
     */
    private int getSpanCount(RecyclerView rv){
        // 列数
        int spanCount = -1;
        // 获取 LayoutManager
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager){
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }else if (layoutManager instanceof StaggeredGridLayoutManager){
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * Counts positions as if every item fills exactly one span. With spanCount 3 in a
     * GridLayoutManager, positions 2, 5 and 8 are right edges.
     */
    private boolean isRightEdge(RecyclerView rv, int pos, int spanCount, int childCount){
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) { // GridLayoutManager
            // 如果是最后一列，则不需要绘制右边
            if ((pos + 1) % spanCount == 0){
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager){
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL){
                if ((pos +1) % spanCount == 0){ // 如果是最后一列，则不需要绘制右边
                    return true;
                }
            }else {
                // Rounds the count down to a multiple of spanCount. For example, 11 items with 4
                // spans gives 8, so positions 8 to 10 count as the edge.
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount) return true;// 如果是最后一行，则不需要绘制底部
            }
        }

        return false;
    }

    private boolean isBottomEdge(RecyclerView rv,int pos,int spanCount, int childCount){
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) { // GridLayoutManager
            // Finds the first position of the last row. For example, 10 items with 3
            // spans gives 9, so only position 9 is treated as the last row.
            childCount = (childCount - 1) / spanCount * spanCount;
            if (pos >= childCount) return true;// 如果是最后一行，则不需要绘制底部
        } else if (layoutManager instanceof StaggeredGridLayoutManager){
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL){
                // Here the count is rounded down instead. 7 items with 3 spans gives 6, so only
                // position 6 is the last row, while 6 items also give 6 and no position matches.
                childCount = childCount - childCount % spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (pos >= childCount) {
                    return true;
                }
            }else {
                // In a horizontal staggered grid the spans are rows, so every spanCount-th
                // position counts as the bottom edge.
                if ((pos +1) % spanCount == 0){ // 如果是最后一列，则不需要绘制右边
                    return true;
                }
            }
        }

        return false;
    }



    public void drawHorizontalDividers(Canvas cans, RecyclerView parent){
        int childCount = parent.getChildCount();
        // 循环 child view 然后让在 child 底部出现分割线
        for (int i = 0;i < childCount; i++){
            View child = parent.getChildAt(i);

            // 获取参数
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            // Extending the strip by the divider width covers the corner where it meets the
            // vertical strip drawn to the child's right.
            final int right = child.getRight() + params.rightMargin + dividerDrawable.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerDrawable.getIntrinsicHeight();
             // 设置 bounds大小
            dividerDrawable.setBounds(left,top,right,bottom);
            // 绘制
            dividerDrawable.draw(cans);
        }
    }

    public void drawVerticalDividers(Canvas cans, RecyclerView parent){
        final int childCount = parent.getChildCount();

        for (int i = 0;i < childCount;i++){
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutA = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - layoutA.topMargin;
            final int bottom = child.getBottom() + layoutA.bottomMargin;

            final int left = child.getRight() + layoutA.rightMargin;
            final int right = left + dividerDrawable.getIntrinsicWidth();

            dividerDrawable.setBounds(left,top,right,bottom);
            dividerDrawable.draw(cans);
        }
    }

    /**
     * Bottom-edge items get only a right gap and right-edge items only a bottom gap. Because the
     * bottom test runs first, the last item of the last grid row still gets a right gap. The item
     * count comes from the adapter, not from the visible children.
     */
    @Override
    public void getItemOffsets(Rect outRect, int pos, RecyclerView parent) {

        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();

        if (isBottomEdge(parent,pos,spanCount,childCount)){ // 如果最后一行，不绘制底部
            outRect.set(0,0,dividerDrawable.getIntrinsicWidth(),0);
        }else if (isRightEdge(parent,pos,spanCount,childCount)){ // 如果最后一列，则不绘制右边
            outRect.set(0,0,0,dividerDrawable.getIntrinsicHeight());
        }else {
            outRect.set(0, 0, dividerDrawable.getIntrinsicWidth(), dividerDrawable.getIntrinsicHeight());
        }
    }

    /**
     * ItemDecoration.onDraw runs before the children are drawn, so the strips lie beneath the
     * items.
     */
    @Override
    public void onDraw(Canvas cans, RecyclerView parent, RecyclerView.State state) {
            drawHorizontalDividers(cans,parent);
            drawVerticalDividers(cans,parent);
    }
}
