/*
 * Draws a map marker's info as a vertical stack of its children, each centered on the widest one,
 * with a connector line along the middle. One child sits over the center of a marker child instead
 * of taking its own row. The layout type attribute (1 to 4) decides which child is overlaid, which
 * margins separate the rows in both onMeasure and the layoutType methods, and where onDraw's line
 * starts and ends. The set…Info methods fill children by index, store the selected and highlighted
 * flags and post a redraw. onDraw then reads those flags to pick the line color and the text
 * backgrounds. onMeasure must run before layout, because it computes maxWidth.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import app.format.UnitFormatter;

/**
 * 展示marker的info信息
 */
public class X8MapPointMarkerViewGroup extends ViewGroup {
    /**
     * Line color, recomputed from selected in every onDraw, so the value set in readAttributes
     * only lasts until the first draw.
     */
    private int paintColor;
    /**
     * Background drawable for the text children, chosen from selected in every onDraw just like
     * paintColor.
     */
    private int backgroundRes;
    /**
     * Gaps in pixels between stacked children; which ones apply depends on layoutType, as
     * addSpacing shows. All stay 0 when the view is built without attributes.
     */
    private int firstMargin;
    private int secondMargin;
    private int thirdMargin;
    /**
     * Fallback gap in dp, converted with dpToPx when a margin attribute is missing.
     */
    private int defaultMargin = 10;
    /**
     * Type from the attribute, default 1; it stays 0 without attributes, in which case onLayout
     * uses the type 4 placement, onMeasure counts no child size and onDraw draws no line.
     */
    private int layoutType;
    /**
     * Written only by the set…Info methods and read only in onDraw, so a change shows on the next
     * draw.
     */
    private boolean selected;
    private boolean highlighted;
    /**
     * Widest child except the overlaid one, rebuilt in each onMeasure; the layout methods center
     * every child within it.
     */
    int maxWidth;
    /**
     * Top of the overlaid child in type 1, set by layoutTypeOne; onDraw starts the highlight
     * segment of the line here.
     */
    private int lineOffset;
    /**
     * Cleared when an icon id of -1 is given; onDraw for types 3 and 4 then starts the line lower,
     * below child 0.
     */
    private boolean iconVisible = true;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public X8MapPointMarkerViewGroup(Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public X8MapPointMarkerViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param attrs    属性
     * @param defStyle 默认属性
     */
    public X8MapPointMarkerViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroup skips onDraw by default; without this the connector line would never be drawn.
        setWillNotDraw(false);
        readAttributes(context, attrs);
    }

    /**
     * 读取属性
     *
     * @param context 上下文
     * @param attrs   属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.X8MapPointView);
            // Type defaults to 1 when the attribute is absent, and each margin defaults to 10 dp.
            layoutType = array.getInt(R.styleable.X8MapPointView_type, 1);
            firstMargin = array.getDimensionPixelSize(R.styleable.X8MapPointView_margin1, dpToPx(defaultMargin));
            secondMargin = array.getDimensionPixelSize(R.styleable.X8MapPointView_margin2, dpToPx(defaultMargin));
            thirdMargin = array.getDimensionPixelSize(R.styleable.X8MapPointView_margin3, dpToPx(defaultMargin));
            // The TypedArray must be recycled once read.
            array.recycle();
        }
        // Initial unselected look; onDraw overwrites both values from selected before using them.
        paintColor = getContext().getResources().getColor(R.color.black_65);
        backgroundRes = R.drawable.x8_ai_follow_marker_info_bg;
    }

    /**
     * 处理view的高度
     *
     * @param measureSpec 高宽信息
     * @param size        大小
     * @return 设置的高度
     */
    private int resolveHeight(int measureSpec, int size) {
        // Standard spec resolution: EXACTLY uses the parent's size, AT_MOST caps the content size,
        // UNSPECIFIED keeps it. For example, AT_MOST 200 with content 250 gives 200, and with
        // content 150 gives 150.
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(size, specSize);
        } else {
            result = size;
        }
        return result;
    }

    /**
     * 处理view的宽度
     *
     * @param measureSpec 高宽信息
     * @param size        大小
     * @return 设置的宽度
     */
    private int resolveWidth(int measureSpec, int size) {
        // Same rules as resolveHeight, applied to maxWidth.
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(size, specSize);
        } else {
            result = size;
        }
        return result;
    }

    /**
     * 加上空间
     *
     * @param length 长度
     * @return 加上间距后的长度
     */
    public int addSpacing(int length) {
        // Adds the gaps that each type's layout method inserts. Type 1 has gaps before children 1
        // and 3, type 2 before child 1, type 3 before children 1, 2 and 4, and type 4 before
        // children 1 and 2. For example, type 1 with both margins at 20 px and 100 px of content
        // gives 140. Any other type returns the length unchanged.
        if (layoutType == 1) {
            length = length + secondMargin + thirdMargin;
        } else if (layoutType == 2) {
            length = length + secondMargin;
        } else if (layoutType == 3) {
            length = length + firstMargin + secondMargin + thirdMargin;
        } else if (layoutType == 4) {
            length = length + firstMargin + secondMargin;
        }
        return length;
    }

    /**
     * 换算px
     *
     * @param dp dip
     * @return 具体像素
     */
    public int dpToPx(float dp) {
        float d = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating; for example, 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, so 26.
        return (int) (dp * d + 0.5f);
    }

    /**
     * 按布局类型1摆放子视图
     *
     * @param changed 是否重新测量
     * @param l       左
     * @param t       上
     * @param r       右
     * @param b       下
     */
    public void layoutTypeOne(boolean changed, int l, int t, int r, int b) {
        // Type 1 order: child 0 at the top, child 1 secondMargin below it, child 2 centered over
        // child 1, and child 3 thirdMargin below child 1. Coordinates are relative to this view,
        // so l, t, r and b go unused.
        int startLeft;
        int startRight;
        int startTop = 0;
        int startBottom = 0;
        // 已堆叠子视图的底部，覆盖在上面的子视图不推进它
        int stackBottom = 0;
        // Children past index 3 get a zero-size box at the origin.
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            View view = getChildAt(childIndex);
            int mWidth = view.getMeasuredWidth();
            int mHeight = view.getMeasuredHeight();
            if (childIndex == 0) {
                if (maxWidth == mWidth) {
                    startLeft = 0;
                    startRight = mWidth;
                } else {
                    // Centers within maxWidth; for example, maxWidth 100 and width 61 give left 19
                    // and right 80, which keeps the width at 61.
                    startLeft = (maxWidth - mWidth) / 2;
                    startRight = (maxWidth + mWidth) / 2;
                }
                startTop = 0;
                startBottom = mHeight;
                stackBottom = startBottom;
            } else if (childIndex == 1) {
                if (maxWidth == mWidth) {
                    startLeft = 0;
                    startRight = mWidth;
                } else {
                    startLeft = (maxWidth - mWidth) / 2;
                    startRight = (maxWidth + mWidth) / 2;
                }
                startTop = stackBottom + secondMargin;
                startBottom = startTop + mHeight;
                stackBottom = startBottom;
            } else if (childIndex == 2) {
                View markerView = getChildAt(1);
                startLeft = (maxWidth - mWidth) / 2;
                startRight = (maxWidth + mWidth) / 2;
                float offset = markerView.getMeasuredHeight() * 0.5f;
                // stackBottom minus half the marker's height is the marker's vertical center,
                // because child 1 was the last stacked child. For example, a marker at top 50 with
                // height 40 gives stackBottom 90 and center 70, and a 20 px child then spans 60 to
                // 80. stackBottom is left alone, so child 3 stacks under the marker.
                float anchorCenterY = stackBottom - (offset);
                float halfHeight = mHeight * 0.5f;
                startTop = (int) (anchorCenterY - halfHeight);
                startBottom = (int) (anchorCenterY + halfHeight);
                // Saved for onDraw, which starts the highlight color at this top edge.
                lineOffset = startTop;
                getMeasuredHeight();
            } else if (childIndex == 3) {
                if (maxWidth == mWidth) {
                    startLeft = 0;
                    startRight = mWidth;
                } else {
                    startLeft = (maxWidth - mWidth) / 2;
                    startRight = (maxWidth + mWidth) / 2;
                }
                startTop = stackBottom + thirdMargin;
                startBottom = startTop + mHeight;
                stackBottom = startBottom;
            } else {
                startLeft = 0;
                startTop = 0;
                startRight = 0;
                startBottom = 0;
            }
            view.layout(startLeft, startTop, startRight, startBottom);
        }
    }

    /**
     * 按布局类型2摆放子视图
     *
     * @param changed 是否重新测量
     * @param l       左
     * @param t       上
     * @param r       右
     * @param b       下
     */
    public void layoutTypeTwo(boolean changed, int l, int t, int r, int b) {
        // Type 2 order: child 0 at the top, child 1 secondMargin below it, and child 2 centered
        // over child 1; nothing sits below the marker and lineOffset is not updated.
        int startLeft;
        int startRight;
        int startTop = 0;
        int startBottom = 0;
        // 已堆叠子视图的底部，覆盖在上面的子视图不推进它
        int stackBottom = 0;
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            View view = getChildAt(childIndex);
            int mWidth = view.getMeasuredWidth();
            int mHeight = view.getMeasuredHeight();
            if (childIndex == 0) {
                if (maxWidth == mWidth) {
                    startLeft = 0;
                    startRight = mWidth;
                } else {
                    startLeft = (maxWidth - mWidth) / 2;
                    startRight = (maxWidth + mWidth) / 2;
                }
                startTop = 0;
                startBottom = mHeight;
                stackBottom = startBottom;
            } else if (childIndex == 1) {
                if (maxWidth == mWidth) {
                    startLeft = 0;
                    startRight = mWidth;
                } else {
                    startLeft = (maxWidth - mWidth) / 2;
                    startRight = (maxWidth + mWidth) / 2;
                }
                startTop = stackBottom + secondMargin;
                startBottom = startTop + mHeight;
                stackBottom = startBottom;
            } else if (childIndex == 2) {
                View markerView = getChildAt(1);
                startLeft = (maxWidth - mWidth) / 2;
                startRight = (maxWidth + mWidth) / 2;
                float offset = markerView.getMeasuredHeight() * 0.5f;
                // Center of child 1, the last stacked child, computed as in layoutTypeOne.
                float anchorCenterY = stackBottom - (offset);
                float halfHeight = mHeight * 0.5f;
                getMeasuredHeight();
                startTop = (int) (anchorCenterY - halfHeight);
                startBottom = (int) (anchorCenterY + halfHeight);
            } else {
                startLeft = 0;
                startTop = 0;
                startRight = 0;
                startBottom = 0;
            }
            view.layout(startLeft, startTop, startRight, startBottom);
        }
    }

    /**
     * 按布局类型3摆放子视图
     *
     * @param changed 是否重新测量
     * @param l       左
     * @param t       上
     * @param r       右
     * @param b       下
     */
    public void layoutTypeThree(boolean changed, int l, int t, int r, int b) {
        // Type 3 order: child 0 at the top, child 1 firstMargin below it, child 2 secondMargin
        // below that, child 3 centered over child 2, and child 4 thirdMargin below child 2.
        int startLeft;
        int startRight;
        int startTop = 0;
        int startBottom = 0;
        // 已堆叠子视图的底部，覆盖在上面的子视图不推进它
        int stackBottom = 0;
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            View view = getChildAt(childIndex);
            int mWidth = view.getMeasuredWidth();
            int mHeight = view.getMeasuredHeight();
            if (childIndex == 0) {
                if (maxWidth == mWidth) {
                    startLeft = 0;
                    startRight = mWidth;
                } else {
                    startLeft = (maxWidth - mWidth) / 2;
                    startRight = (maxWidth + mWidth) / 2;
                }
                startTop = 0;
                startBottom = mHeight;
                stackBottom = startBottom;
            } else if (childIndex == 1) {
                if (maxWidth == mWidth) {
                    startLeft = 0;
                    startRight = mWidth;
                } else {
                    startLeft = (maxWidth - mWidth) / 2;
                    startRight = (maxWidth + mWidth) / 2;
                }
                startTop = stackBottom + firstMargin;
                startBottom = startTop + mHeight;
                stackBottom = startBottom;
            } else if (childIndex == 2) {
                if (maxWidth == mWidth) {
                    startLeft = 0;
                    startRight = mWidth;
                } else {
                    startLeft = (maxWidth - mWidth) / 2;
                    startRight = (maxWidth + mWidth) / 2;
                }
                startTop = stackBottom + secondMargin;
                startBottom = startTop + mHeight;
                stackBottom = startBottom;
            } else if (childIndex == 3) {
                View markerView = getChildAt(2);
                startLeft = (maxWidth - mWidth) / 2;
                startRight = (maxWidth + mWidth) / 2;
                float offset = markerView.getMeasuredHeight() * 0.5f;
                // Center of child 2; stackBottom stays at child 2's bottom, so child 4 is stacked
                // under it.
                float anchorCenterY = stackBottom - (offset);
                float halfHeight = mHeight * 0.5f;
                startTop = (int) (anchorCenterY - halfHeight);
                startBottom = (int) (anchorCenterY + halfHeight);
                getMeasuredHeight();
            } else if (childIndex == 4) {
                if (maxWidth == mWidth) {
                    startLeft = 0;
                    startRight = mWidth;
                } else {
                    startLeft = (maxWidth - mWidth) / 2;
                    startRight = (maxWidth + mWidth) / 2;
                }
                startTop = stackBottom + thirdMargin;
                startBottom = startTop + mHeight;
                stackBottom = startBottom;
            } else {
                startLeft = 0;
                startTop = 0;
                startRight = 0;
                startBottom = 0;
            }
            view.layout(startLeft, startTop, startRight, startBottom);
        }
    }

    /**
     * 按布局类型4摆放子视图
     *
     * @param changed 是否重新测量
     * @param l       左
     * @param t       上
     * @param r       右
     * @param b       下
     */
    public void layoutTypeFour(boolean changed, int l, int t, int r, int b) {
        // Type 4 order: children 0, 1 and 2 stacked with firstMargin and secondMargin, and child 3
        // centered over child 2, with no row below.
        int startLeft;
        int startRight;
        int startTop = 0;
        int startBottom = 0;
        // 已堆叠子视图的底部，覆盖在上面的子视图不推进它
        int stackBottom = 0;
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            View view = getChildAt(childIndex);
            int mWidth = view.getMeasuredWidth();
            int mHeight = view.getMeasuredHeight();
            if (childIndex == 0) {
                if (maxWidth == mWidth) {
                    startLeft = 0;
                    startRight = mWidth;
                } else {
                    startLeft = (maxWidth - mWidth) / 2;
                    startRight = (maxWidth + mWidth) / 2;
                }
                startTop = 0;
                startBottom = mHeight;
                stackBottom = startBottom;
            } else if (childIndex == 1) {
                if (maxWidth == mWidth) {
                    startLeft = 0;
                    startRight = mWidth;
                } else {
                    startLeft = (maxWidth - mWidth) / 2;
                    startRight = (maxWidth + mWidth) / 2;
                }
                startTop = stackBottom + firstMargin;
                startBottom = startTop + mHeight;
                stackBottom = startBottom;
            } else if (childIndex == 2) {
                if (maxWidth == mWidth) {
                    startLeft = 0;
                    startRight = mWidth;
                } else {
                    startLeft = (maxWidth - mWidth) / 2;
                    startRight = (maxWidth + mWidth) / 2;
                }
                startTop = stackBottom + secondMargin;
                startBottom = startTop + mHeight;
                stackBottom = startBottom;
            } else if (childIndex == 3) {
                View markerView = getChildAt(2);
                startLeft = (maxWidth - mWidth) / 2;
                startRight = (maxWidth + mWidth) / 2;
                float offset = markerView.getMeasuredHeight() * 0.5f;
                // stackBottom is child 2's bottom here, so this is child 2's vertical center.
                float anchorCenterY = stackBottom - (offset);
                float halfHeight = mHeight * 0.5f;
                startTop = (int) (anchorCenterY - halfHeight);
                startBottom = (int) (anchorCenterY + halfHeight);
                getMeasuredHeight();
            } else {
                startLeft = 0;
                startTop = 0;
                startRight = 0;
                startBottom = 0;
            }
            view.layout(startLeft, startTop, startRight, startBottom);
        }
    }

    /**
     * 设置poi点信息在地图上
     *
     * @param imgRes      图片
     * @param distance    距离
     * @param position    位置
     * @param isSelect    是否选择
     * @param isHighLight 是否高亮
     */
    public void setPoiInfo(int imgRes, float distance, int position, boolean isSelect, boolean isHighLight) {
        // Children are used by index: text 0 shows the formatted distance, image 1 takes imgRes as
        // its background, text 2 over the marker is emptied, and text 3 shows "POI" plus the
        // position. This matches the type 1 order, so the view needs at least four children of
        // these kinds.
        String show = UnitFormatter.formatHeight(distance, 0, true);
        ((TextView) getChildAt(0)).setText(String.format("%s", show));
        ((ImageView) getChildAt(1)).setBackgroundResource(imgRes);
        ((TextView) getChildAt(2)).setText(String.format("%s", ""));
        ((TextView) getChildAt(3)).setText("POI" + position);
        // Only stored here; onDraw applies them.
        this.selected = isSelect;
        this.highlighted = isHighLight;
        // postInvalidate may be called from any thread and schedules onDraw, which picks the
        // colors from the new flags.
        postInvalidate();
    }

    /**
     * 设置icon在地图上的信息
     *
     * @param imgId       图片id
     * @param backId      背景id
     * @param distance    距离
     * @param position    位置
     * @param angle       角度
     * @param isSelect    是否选择
     * @param isHighLight 是否高亮
     */
    public void setIconInfo(int imgId, int backId, float distance, int position, float angle, boolean isSelect, boolean isHighLight) {
        // Fits the type 4 order: icon image 0, distance text 1, marker image 2 rotated by angle,
        // and position text 3 over the marker. An id of -1 hides the icon with INVISIBLE, so it
        // keeps its space in measure and layout, and clears iconVisible so that onDraw starts the
        // line lower.
        if (imgId == -1) {
            iconVisible = false;
            ((ImageView) getChildAt(0)).setImageResource(imgId);
            ((ImageView) getChildAt(0)).setVisibility(INVISIBLE);
        } else {
            iconVisible = true;
            ((ImageView) getChildAt(0)).setImageResource(imgId);
            ((ImageView) getChildAt(0)).setVisibility(VISIBLE);
        }

        String show = UnitFormatter.formatHeight(distance, 0, true);
        ((TextView) getChildAt(1)).setText(String.format("%s", show));
        ((ImageView) getChildAt(2)).setBackgroundResource(backId);
        ((ImageView) getChildAt(2)).setRotation(angle);
        ((TextView) getChildAt(3)).setText(position + "");
        this.selected = isSelect;
        this.highlighted = isHighLight;
        postInvalidate();
    }

    /**
     * 设置icon在地图上的信息
     *
     * @param imgId       图片id
     * @param backId      背景id
     * @param distance    距离
     * @param position    位置
     * @param number      编号
     * @param angle       角度
     * @param isSelect    是否选择
     * @param isHighLight 是否高亮
     */
    public void setIconDetailInfo(int imgId, int backId, float distance, int position, int number, float angle, boolean isSelect, boolean isHighLight) {
        // Same as setIconInfo, plus text 4 showing number; that fifth child is the one type 3
        // stacks thirdMargin below the marker, so this fits the type 3 order.
        if (imgId == -1) {
            iconVisible = false;
            ((ImageView) getChildAt(0)).setImageResource(imgId);
            ((ImageView) getChildAt(0)).setVisibility(INVISIBLE);
        } else {
            iconVisible = true;
            ((ImageView) getChildAt(0)).setImageResource(imgId);
            ((ImageView) getChildAt(0)).setVisibility(VISIBLE);
        }

        String show = UnitFormatter.formatHeight(distance, 0, true);
        ((TextView) getChildAt(1)).setText(String.format("%s", show));
        ((ImageView) getChildAt(2)).setBackgroundResource(backId);
        ((ImageView) getChildAt(2)).setRotation(angle);
        ((TextView) getChildAt(3)).setText(position + "");
        ((TextView) getChildAt(4)).setText(number + "");
        this.selected = isSelect;
        this.highlighted = isHighLight;
        postInvalidate();
    }

    /**
     * 设置旋转信息
     *
     * @param imgBg       背景
     * @param distance    距离
     * @param position    位置
     * @param angle       角度
     * @param isSelect    是否选择
     * @param isHighLight 是否高亮
     */
    public void setRotatedInfo(int imgBg, float distance, int position, float angle, boolean isSelect, boolean isHighLight) {
        // Fits the three-child type 2 order: distance text 0, marker image 1 rotated by angle, and
        // position text 2 over it. Only the image is rotated, so the position text stays upright.
        String show = UnitFormatter.formatHeight(distance, 0, true);
        ((TextView) getChildAt(0)).setText(String.format("%s", show));
        ((ImageView) getChildAt(1)).setBackgroundResource(imgBg);
        ((ImageView) getChildAt(1)).setRotation(angle);
        ((TextView) getChildAt(2)).setText(String.format("%s", position));
        this.selected = isSelect;
        this.highlighted = isHighLight;
        postInvalidate();
    }

    /**
     * 设置扩展信息
     *
     * @param imgBg       背景
     * @param distance    距离
     * @param position    位置
     * @param number      编号
     * @param angle       角度
     * @param isSelect    是否选择
     * @param isHighLight 是否高亮
     */
    public void setExtendedInfo(int imgBg, float distance, int position, int number, float angle, boolean isSelect, boolean isHighLight) {
        // Fits the type 1 order: like setRotatedInfo, but it also writes number into text 3, which
        // sits thirdMargin below the marker.
        String show = UnitFormatter.formatHeight(distance, 0, true);
        ((TextView) getChildAt(0)).setText(String.format("%s", show));
        ((ImageView) getChildAt(1)).setBackgroundResource(imgBg);
        ((ImageView) getChildAt(1)).setRotation(angle);
        ((TextView) getChildAt(2)).setText(String.format("%s", position));
        ((TextView) getChildAt(3)).setText(String.format("%s", number));
        this.selected = isSelect;
        this.highlighted = isHighLight;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A fresh Paint each pass, with a stroke 5 px wide.
        Paint paint = new Paint();
        //change state
        if (selected) {
            // Selection switches both the line color and the background applied to the text
            // children below.
            paintColor = getContext().getResources().getColor(R.color.colorAccent);
            backgroundRes = R.drawable.x8_ai_follow_marker_info_select_bg;
        } else {
            paintColor = getContext().getResources().getColor(R.color.black_65);
            backgroundRes = R.drawable.x8_ai_follow_marker_info_bg;
        }

        paint.setColor(paintColor);
        paint.setStrokeWidth(5);

        // Type 1: the line runs from the bottom of child 0 to the measured height minus child 3's
        // height, which is child 3's top when the view is sized to its content.
        if (layoutType == 1) {
            TextView textViewMarker = (TextView) getChildAt(0);
            TextView textViewNum = (TextView) getChildAt(3);
            textViewMarker.setBackgroundResource(backgroundRes);
            int startHeight = textViewMarker.getMeasuredHeight();
            int endHeight = getMeasuredHeight() - textViewNum.getMeasuredHeight();
            // Highlighted: child 3 gets the selected background, and the segment from lineOffset,
            // the overlaid child's top, down to child 3 is drawn again over the base line in the
            // accent color.
            if (highlighted) {
                textViewNum.setBackgroundResource(R.drawable.x8_ai_follow_marker_info_select_bg);
                canvas.drawLine(getMeasuredWidth() / 2, startHeight, getMeasuredWidth() / 2, endHeight, paint);
                paint.setColor(getContext().getResources().getColor(R.color.colorAccent));
                canvas.drawLine(getMeasuredWidth() / 2, lineOffset, getMeasuredWidth() / 2, endHeight, paint);
            } else {
                // Not highlighted: child 3 shares child 0's state background and only the base
                // line is drawn.
                textViewNum.setBackgroundResource(backgroundRes);
                canvas.drawLine(getMeasuredWidth() / 2, startHeight, getMeasuredWidth() / 2, endHeight, paint);
            }
        } else if (layoutType == 2) {
            // Type 2: the line runs from the bottom of child 0 to half of child 1's height above
            // the bottom, which is the marker's center when sized to content.
            View startView = getChildAt(0);
            View endView = getChildAt(1);
            startView.setBackgroundResource(backgroundRes);
            canvas.drawLine(getMeasuredWidth() / 2, startView.getMeasuredHeight(), getMeasuredWidth() / 2, getMeasuredHeight() - endView.getMeasuredHeight() / 2, paint);
        } else if (layoutType == 3) {
            View startView = getChildAt(0);
            View endView = getChildAt(4);
            // iconView and textView both refer to child 1, which receives the state background
            // along with child 4.
            View iconView = getChildAt(1);
            View textView = getChildAt(1);
            textView.setBackgroundResource(backgroundRes);
            endView.setBackgroundResource(backgroundRes);
            // With the icon shown, the line starts at child 0's vertical center; when it is
            // hidden, it starts half of child 1's height below child 0, leaving the invisible
            // icon's space empty. Either way it ends at the top of child 4.
            if (iconVisible) {
                canvas.drawLine(getMeasuredWidth() / 2, startView.getMeasuredHeight() / 2, getMeasuredWidth() / 2, getMeasuredHeight() - endView.getMeasuredHeight(), paint);
            } else {
                canvas.drawLine(getMeasuredWidth() / 2, startView.getMeasuredHeight() + iconView.getMeasuredHeight() / 2, getMeasuredWidth() / 2, getMeasuredHeight() - endView.getMeasuredHeight(), paint);
            }

        } else if (layoutType == 4) {
            View startView = getChildAt(0);
            View endView = getChildAt(2);
            View iconView = getChildAt(1);
            View textView = getChildAt(1);
            textView.setBackgroundResource(backgroundRes);
            // Type 4 ends the line half of child 2's height above the bottom, which is the
            // marker's center, because child 2 is the last stacked child. The start follows the
            // same icon rule as type 3.
            if (iconVisible) {
                canvas.drawLine(getMeasuredWidth() / 2, startView.getMeasuredHeight() / 2, getMeasuredWidth() / 2, getMeasuredHeight() - endView.getMeasuredHeight() / 2, paint);
            } else {
                canvas.drawLine(getMeasuredWidth() / 2, startView.getMeasuredHeight() + iconView.getMeasuredHeight() / 2, getMeasuredWidth() / 2, getMeasuredHeight() - endView.getMeasuredHeight() / 2, paint);
            }
        }
        // Children are drawn after onDraw returns, so they paint over the line.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Types outside 1 to 3, including 0 when no attributes were given, use the type 4
        // placement.
        if (layoutType == 1) {
            layoutTypeOne(changed, l, t, r, b);
        } else if (layoutType == 2) {
            layoutTypeTwo(changed, l, t, r, b);
        } else if (layoutType == 3) {
            layoutTypeThree(changed, l, t, r, b);
        } else {
            layoutTypeFour(changed, l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int mHeight = 0;
        // Reset each pass, so a child that shrinks also narrows the view.
        maxWidth = 0;
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            View view = getChildAt(childIndex);
            // Every child is measured, the overlaid one included, because layout needs its size
            // even though it adds nothing to the totals.
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            int mWidth = view.getMeasuredWidth();
            int mh = view.getMeasuredHeight();
            int mHeightTem = 0;
            // Types 1 and 2 skip child 2, and types 3 and 4 skip child 3. That child sits over the
            // marker, so it neither adds height nor widens the view. For example, type 1 with
            // heights 30, 40, 20 and 25 sums to 95.
            if (layoutType == 1 || layoutType == 2) {
                if (childIndex == 2) {
                    continue;
                }
                if (mWidth > maxWidth) {
                    maxWidth = mWidth;
                }
                mHeightTem = mHeight + mh;
            } else if (layoutType == 3 || layoutType == 4) {
                if (childIndex == 3) {
                    continue;
                }
                if (mWidth > maxWidth) {
                    maxWidth = mWidth;
                }
                mHeightTem = mHeight + mh;
            }

            // For any other type, mHeightTem stays 0, so the running height becomes 0 at each
            // child.
            mHeight = mHeightTem;
        }
        // Adds the gaps layout will insert; for example, 95 + 20 + 20 = 115 for type 1 with 20 px
        // margins.
        mHeight = addSpacing(mHeight);
        setMeasuredDimension(resolveWidth(widthMeasureSpec, maxWidth), resolveHeight(heightMeasureSpec, mHeight));
    }

    /**
     * 设置角度
     *
     * @param angle to value
     */
    public void setAngle(float angle) {
        ((ImageView) getChildAt(1)).setRotation(angle);
        // Rotates child 1, which is the marker image only in the type 1 and 2 orders; in types 3
        // and 4 child 1 is text, so the ImageView cast does not fit there.
        postInvalidate();
    }
}
