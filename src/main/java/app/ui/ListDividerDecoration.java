/*
 * Separates the items of a linear RecyclerView with a line size pixels thick. getItemOffsets
 * reserves a gap after each item along the list direction. The two-argument onDraw, which the
 * library's three-argument onDraw forwards to, paints the lines. In a vertical list each line
 * spans the padded width; in a horizontal list it spans the padded height.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;
    /**
     * Holds only RecyclerView.HORIZONTAL or VERTICAL, because setOrientation rejects any other
     * value.
     */
    private int orientation;
    private int size = 2;

    /**
     * @param context     上下文
     * @param orientation 列表方向
     * @param size        分割线大小
     * @param colorRsid   颜色
     */
    public ListDividerDecoration(Context context, int orientation, int size, int colorRsid) {
        // Orientation is validated first, so an invalid value throws before the paint is created.
        setOrientation(orientation);
        this.size = size;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(colorRsid));
        paint.setStyle(Paint.Style.STROKE);
    }

    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        // The loop stops one short, so no vertical line is drawn after the last visible child.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + size;
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Every visible child, including the last, gets a line under it.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            new RecyclerView(parent.getContext());
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + size;

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The library's default forwards to the two-argument onDraw below, which does the drawing.
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // A vertical list gets a bottom gap per item and a horizontal list a right gap, matching
        // where the lines are drawn.
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == RecyclerView.VERTICAL) {
            drawHorizontalDividers(c, parent);
        } else {
            drawVerticalDividers(c, parent);
        }
    }

    /**
     * Throws IllegalArgumentException for any value other than the two RecyclerView orientation
     * constants.
     */
    public void setOrientation(int value) {
        if (value != RecyclerView.HORIZONTAL && value != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = value;
    }

}
