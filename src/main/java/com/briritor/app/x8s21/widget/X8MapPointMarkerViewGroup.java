/*
 * Stacks its children in a vertical column as wide as the widest stacked child, centres each one
 * horizontally, and draws a vertical connector line down the middle behind them. An integer type
 * read from XML picks one of four arrangements. In each arrangement, one child is not stacked: it
 * is overlaid on the vertical middle of the child placed just before it and is left out of the
 * measured width and height. onMeasure records maxChildWidth, which the layoutType methods then
 * read, so layout relies on a measure pass having run first. The setters fill children by index
 * and store the selected and highlighted flags, which onDraw turns into line colour and child
 * backgrounds, so each setter expects the child count and order of its matching type.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import common.util.format.NumberFormatter;

/**
 * Children are tied to their roles in layout, drawing and the setters by index position, not by
 * id, so their order in XML matters.
 */
public class X8MapPointMarkerViewGroup extends ViewGroup {
    /**
     * Layout variant: 1 to 4 from the type attribute, with 1 as default. Without attributes it
     * stays 0; then onMeasure counts no child, onLayout falls through to layoutType4 and onDraw
     * draws no line.
     */
    private int type;
    //第一个距离其他View的间距
    private int firstGap;
    //第二个距离其他View的间距
    private int secondGap;
    //第三个距离其他View的间距
    private int thirdGap;

    private int backgroundRes;
    private int lineColor;
    /**
     * Given in dp. dpToPx turns it into the pixel default for each gap, but only when attributes
     * are present, so a view built from code alone keeps all three gaps at zero.
     */
    private int defaultMargin = 10;
    /**
     * Y of the top of the overlaid child 2. Only layoutType1 writes it, and onDraw starts the
     * accent segment here when highlighted.
     */
    private int lineStartY;
    /**
     * The setters store both flags and only onDraw reads them: selected swaps line colour and
     * backgrounds, and highlighted adds the accent segment in type 1.
     */
    private boolean selected;
    private boolean highlighted;
    /**
     * The icon setters clear it when they get -1; in types 3 and 4 onDraw then computes a lower
     * start point for the line.
     */
    private boolean iconVisible = true;

    public X8MapPointMarkerViewGroup(Context context) {
        this(context, null);
    }

    public X8MapPointMarkerViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public X8MapPointMarkerViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroup skips onDraw by default, so without this call the connector line is never
        // drawn.
        setWillNotDraw(false);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // Without attributes nothing is read, so type and all three gaps keep their field defaults
        // of 0.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.X8MapPointView);
            type = array.getInt(R.styleable.X8MapPointView_type, 1);
            // firstGap separates children 0 and 1 in types 3 and 4. secondGap separates children 0
            // and 1 in types 1 and 2, and children 1 and 2 in types 3 and 4. thirdGap precedes the
            // bottom child in types 1 and 3. For example, 10 dp at density 2.0 gives 20 px.
            firstGap = array.getDimensionPixelSize(R.styleable.X8MapPointView_margin1, dpToPx(defaultMargin));
            secondGap = array.getDimensionPixelSize(R.styleable.X8MapPointView_margin2, dpToPx(defaultMargin));
            thirdGap = array.getDimensionPixelSize(R.styleable.X8MapPointView_margin3, dpToPx(defaultMargin));
            // The TypedArray has to be recycled once its values are read.
            array.recycle();
        }
        // These are starting values only; onDraw recomputes both from selected on every pass.
        lineColor = getContext().getResources().getColor(R.color.black_65);
        backgroundRes = R.drawable.x8_ai_follow_marker_info_bg;
    }

    public void setAngle(float angle) {
        // Child 1 is the icon ImageView in the child order that setMarkerInfo and
        // setMarkerInfoSimple fill; with another view at that index the cast throws.
        ImageView imageView = (ImageView) getChildAt(1);
        imageView.setRotation(angle);
        // postInvalidate can be called off the UI thread and queues a redraw, so onDraw re-reads
        // the state set here.
        postInvalidate();
    }

    /**
     * Fills the type 1 child order: child 0 gets the formatted height, child 1 the icon rotated by
     * angle1, child 2 the angle value as text, and child 3 distance1. angle is only printed, while
     * angle1 turns the icon.
     */
    public void setMarkerInfo(int iconRes, float height, int angle, int distance1, float angle1, boolean selected, boolean highlighted) {
        String s = NumberFormatter.formatNumber((float) height, 0, true);
        ((TextView) getChildAt(0)).setText(s + "");
        ((ImageView) getChildAt(1)).setBackgroundResource(iconRes);
        ((ImageView) getChildAt(1)).setRotation(angle1);
        ((TextView) getChildAt(2)).setText(angle + "");
        ((TextView) getChildAt(3)).setText(distance1 + "");
        this.selected = selected;
        this.highlighted = highlighted;
        postInvalidate();
    }

    /**
     * Same as setMarkerInfo, but for the three-child type 2 order, which has no distance child.
     */
    public void setMarkerInfoSimple(int iconRes, float height, int angle, float angle1, boolean selected, boolean highlighted) {
        String s = NumberFormatter.formatNumber((float) height, 0, true);
        ((TextView) getChildAt(0)).setText(s + "");
        ((ImageView) getChildAt(1)).setBackgroundResource(iconRes);
        ((ImageView) getChildAt(1)).setRotation(angle1);
        ((TextView) getChildAt(2)).setText(angle + "");
        this.selected = selected;
        this.highlighted = highlighted;
        postInvalidate();
    }

    /**
     * Fills the five-child type 3 order. Every index sits one further down than in setMarkerInfo
     * because child 0 is an extra icon: child 1 gets the height, child 2 firstIcon rotated by
     * angle1, child 3 the angle and child 4 the distance.
     */
    public void setMarkerInfoWithIcon(int iconRes, int firstIcon, float height, int angle, int distance, float angle1, boolean selected, boolean highlighted) {
        // -1 hides child 0 with INVISIBLE, so it keeps its measured space in the stack while
        // iconVisible tells onDraw where to start the line.
        if (iconRes == -1) {
            iconVisible = false;
            ((ImageView) getChildAt(0)).setImageResource(iconRes);
            ((ImageView) getChildAt(0)).setVisibility(INVISIBLE);
        } else {
            iconVisible = true;
            ((ImageView) getChildAt(0)).setImageResource(iconRes);
            ((ImageView) getChildAt(0)).setVisibility(VISIBLE);
        }
        String s = NumberFormatter.formatNumber((float) height, 0, true);
        ((TextView) getChildAt(1)).setText(s + "");
        ((ImageView) getChildAt(2)).setBackgroundResource(firstIcon);
        ((ImageView) getChildAt(2)).setRotation(angle1);
        ((TextView) getChildAt(3)).setText(angle + "");
        ((TextView) getChildAt(4)).setText(distance + "");
        this.selected = selected;
        this.highlighted = highlighted;
        postInvalidate();
    }

    /**
     * Type 4 counterpart of setMarkerInfoWithIcon, with no distance child; iconRes follows the
     * same -1 rule.
     */
    public void setMarkerIconInfo(int iconRes, int firstIcon, float height, int angle, float angle1, boolean selected, boolean highlighted) {
        if (iconRes == -1) {
            iconVisible = false;
            ((ImageView) getChildAt(0)).setImageResource(iconRes);
            ((ImageView) getChildAt(0)).setVisibility(INVISIBLE);
        } else {
            iconVisible = true;
            ((ImageView) getChildAt(0)).setImageResource(iconRes);
            ((ImageView) getChildAt(0)).setVisibility(VISIBLE);
        }
        String s = NumberFormatter.formatNumber((float) height, 0, true);
        ((TextView) getChildAt(1)).setText(s + "");
        ((ImageView) getChildAt(2)).setBackgroundResource(firstIcon);
        ((ImageView) getChildAt(2)).setRotation(angle1);
        ((TextView) getChildAt(3)).setText(angle + "");
        this.selected = selected;
        this.highlighted = highlighted;
        postInvalidate();
    }

    /**
     * Places children top-down for type 1 using maxChildWidth from the last onMeasure. l, t, r and
     * b are not read, since child coordinates are relative to this view. Worked case with heights
     * 30, 40, 20, 30, widths 80, 40, 24, 60 and 28 px gaps: child 0 spans y 0 to 30 at x 0 to 80,
     * child 1 y 58 to 98 at x 20 to 60, child 2 is centred on y 78 at 68 to 88, and child 3 spans
     * y 126 to 156, which equals the height onMeasure computed.
     */
    public void layoutType1(boolean changed, int l, int t, int r, int b) {
        int tempTop = 0;for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();

            int childLeft = 0;
            int childTop = 0;
            int childRight = 0;
            int childBottom = 0;

            if (i == 0) {
                // The equal-width branch gives the same x as the centring formula, because (max -
                // width) / 2 is then 0. Integer division floors odd differences: widths 80 and 41
                // give x 19 to 60, which keeps the width at 41.
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = 0 + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }

                childTop = 0;
                childBottom = childTop + childHeight;

                // tempTop carries the bottom of the last stacked child, so the next stacked child
                // sits one gap below it.
                tempTop = childBottom;
            } else if (i == 1) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = 0 + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }

                childTop = tempTop + secondGap;
                childBottom = childTop + childHeight;

                tempTop = childBottom;
            } else if (i == 2) {
                // Child 1 is read back to find its middle for centring the overlay. The overlay is
                // always centred, ignores the equal-width shortcut and does not update tempTop, so
                // child 3 stacks below child 1 rather than below this child.
                View view1 = getChildAt(1);

                childLeft = (maxChildWidth - childWidth) / 2;
                childRight = (maxChildWidth + childWidth) / 2;

                // centred on the vertical middle of the child above
                float centerY = tempTop - view1.getMeasuredHeight() * 0.5f;
                childTop = (int) (centerY - childHeight * 0.5f);
                childBottom = (int) (centerY + childHeight * 0.5f);

                // Saved for the highlighted segment in onDraw, which runs from here down to the
                // top of child 3.
                lineStartY = childTop;
            } else if (i == 3) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = 0 + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }

                childTop = tempTop + thirdGap;
                childBottom = childTop + childHeight;

                tempTop = childBottom;
            }

            // A child at an index not handled above gets an empty 0, 0, 0, 0 rect.
            view.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    /**
     * Type 2 is type 1 without the bottom child: children 0 and 1 are stacked with secondGap,
     * child 2 is centred on child 1, and lineStartY is left unchanged.
     */
    public void layoutType2(boolean changed, int l, int t, int r, int b) {
        int tempTop = 0;for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();

            int childLeft = 0;
            int childTop = 0;
            int childRight = 0;
            int childBottom = 0;

            if (i == 0) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = 0 + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }

                childTop = 0;
                childBottom = childTop + childHeight;

                tempTop = childBottom;
            } else if (i == 1) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = 0 + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }

                childTop = tempTop + secondGap;
                childBottom = childTop + childHeight;

                tempTop = childBottom;
            } else if (i == 2) {
                View view1 = getChildAt(1);

                childLeft = (maxChildWidth - childWidth) / 2;
                childRight = (maxChildWidth + childWidth) / 2;

                float centerY = tempTop - view1.getMeasuredHeight() * 0.5f;
                childTop = (int) (centerY - childHeight * 0.5f);
                childBottom = (int) (centerY + childHeight * 0.5f);
            }

            view.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    /**
     * Type 3 stacks children 0, 1, 2 and 4 with firstGap, secondGap and thirdGap, and centres
     * child 3 on child 2. For example, heights 24, 30, 40, 20, 30 and 28 px gaps put child 1 at 52
     * to 82, child 2 at 110 to 150, child 3 at 120 to 140 and child 4 at 178 to 208.
     */
    public void layoutType3(boolean changed, int l, int t, int r, int b) {
        int tempTop = 0;for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();

            int childLeft = 0;
            int childTop = 0;
            int childRight = 0;
            int childBottom = 0;

            if (i == 0) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = 0 + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }

                childTop = 0;
                childBottom = childTop + childHeight;

                tempTop = childBottom;
            } else if (i == 1) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = 0 + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }

                childTop = tempTop + firstGap;
                childBottom = childTop + childHeight;

                tempTop = childBottom;
            } else if (i == 2) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = 0 + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }

                childTop = tempTop + secondGap;
                childBottom = childTop + childHeight;

                tempTop = childBottom;
            } else if (i == 3) {
                // As in type 1, the overlay leaves tempTop at child 2's bottom, and child 4 stacks
                // from there.
                View view1 = getChildAt(2);

                childLeft = (maxChildWidth - childWidth) / 2;
                childRight = (maxChildWidth + childWidth) / 2;

                float centerY = tempTop - view1.getMeasuredHeight() * 0.5f;
                childTop = (int) (centerY - childHeight * 0.5f);
                childBottom = (int) (centerY + childHeight * 0.5f);
            } else if (i == 4) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = 0 + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }

                childTop = tempTop + thirdGap;
                childBottom = childTop + childHeight;

                tempTop = childBottom;
            }

            view.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    /**
     * Type 4 is type 3 without child 4, and it is also the layout onLayout falls back to for any
     * type outside 1 to 3.
     */
    public void layoutType4(boolean changed, int l, int t, int r, int b) {
        int tempTop = 0;for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();

            int childLeft = 0;
            int childTop = 0;
            int childRight = 0;
            int childBottom = 0;

            if (i == 0) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = 0 + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }

                childTop = 0;
                childBottom = childTop + childHeight;

                tempTop = childBottom;
            } else if (i == 1) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = 0 + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }

                childTop = tempTop + firstGap;
                childBottom = childTop + childHeight;

                tempTop = childBottom;
            } else if (i == 2) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = 0 + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }

                childTop = tempTop + secondGap;
                childBottom = childTop + childHeight;

                tempTop = childBottom;
            } else if (i == 3) {
                View view1 = getChildAt(2);

                childLeft = (maxChildWidth - childWidth) / 2;
                childRight = (maxChildWidth + childWidth) / 2;

                float centerY = tempTop - view1.getMeasuredHeight() * 0.5f;
                childTop = (int) (centerY - childHeight * 0.5f);
                childBottom = (int) (centerY + childHeight * 0.5f);
            }

            view.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    /**
     * Runs before the children are drawn, so children paint over the line and it shows between and
     * around them.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        Paint paint = new Paint();

        // Colour and background are chosen here on each pass, so a setter only has to change
        // selected and invalidate.
        if (selected) {
            lineColor = getContext().getResources().getColor(R.color.colorAccent);
            backgroundRes = R.drawable.x8_ai_follow_marker_info_select_bg;
        } else {
            lineColor = getContext().getResources().getColor(R.color.black_65);
            backgroundRes = R.drawable.x8_ai_follow_marker_info_bg;
        }

        paint.setColor(lineColor);
        // The stroke width is in raw pixels, not dp.
        paint.setStrokeWidth(5);

        if (type == 1) {
            TextView view = (TextView) getChildAt(0);
            TextView view1 = (TextView) getChildAt(3);

            view.setBackgroundResource(backgroundRes);

            // For type 1 the line runs from the bottom of child 0 to the view's height minus child
            // 3's height, which is child 3's top because child 3 ends the stack: 30 to 156 - 30 =
            // 126 in the layoutType1 trace.
            int y2 = view.getMeasuredHeight();
            int y1 = getMeasuredHeight() - view1.getMeasuredHeight();

            // When highlighted, child 3 always gets the selected background, and a second accent
            // segment from lineStartY (68 in that trace) to y1 is drawn over the first line, so
            // its lower part changes colour.
            if (highlighted) {
                view1.setBackgroundResource(R.drawable.x8_ai_follow_marker_info_select_bg);
                canvas.drawLine(getMeasuredWidth() / 2, y2, getMeasuredWidth() / 2, y1, paint);
                paint.setColor(getContext().getResources().getColor(R.color.colorAccent));
                canvas.drawLine(getMeasuredWidth() / 2, lineStartY, getMeasuredWidth() / 2, y1, paint);
            } else {
                view1.setBackgroundResource(backgroundRes);
                canvas.drawLine(getMeasuredWidth() / 2, y2, getMeasuredWidth() / 2, y1, paint);
            }

        } else if (type == 2) {
            View view = getChildAt(0);
            View view1 = getChildAt(1);

            view.setBackgroundResource(backgroundRes);

            int y2 = view.getMeasuredHeight();
            // Type 2 ends the line at the height minus half of child 1's height. With content
            // height 98 and child 1 of height 40 that is 78, the middle of child 1.
            int y1 = getMeasuredHeight() - view1.getMeasuredHeight() / 2;

            canvas.drawLine(getMeasuredWidth() / 2, y2, getMeasuredWidth() / 2, y1, paint);
        } else if (type == 3) {
            View view = getChildAt(0);
            View view1 = getChildAt(4);
            View view2 = getChildAt(1);
            // view2 and view3 both refer to child 1, which receives the background together with
            // child 4.
            View view3 = getChildAt(1);

            view3.setBackgroundResource(backgroundRes);
            view1.setBackgroundResource(backgroundRes);

            // With the icon visible the line starts at half of child 0's height. With it hidden
            // the start is child 0's height plus half of child 1's height, e.g. 24 + 15 = 39 with
            // the layoutType3 heights. Either way it ends at the height minus child 4's height,
            // 208 - 30 = 178.
            if (iconVisible) {
                int y2 = view.getMeasuredHeight() / 2;
                int y1 = getMeasuredHeight() - view1.getMeasuredHeight();

                canvas.drawLine(getMeasuredWidth() / 2, y2, getMeasuredWidth() / 2, y1, paint);
            } else {
                int y2 = view.getMeasuredHeight() + view2.getMeasuredHeight() / 2;
                int y1 = getMeasuredHeight() - view1.getMeasuredHeight();

                canvas.drawLine(getMeasuredWidth() / 2, y2, getMeasuredWidth() / 2, y1, paint);
            }

        } else if (type == 4) {
            View view = getChildAt(0);
            View view1 = getChildAt(2);
            View view2 = getChildAt(1);
            View view3 = getChildAt(1);

            // In type 4 only child 1 gets the background.
            view3.setBackgroundResource(backgroundRes);

            if (iconVisible) {
                int y2 = view.getMeasuredHeight() / 2;
                // The line ends at the height minus half of child 2's height, since child 2 ends
                // the type 4 stack; e.g. a 150 px content height and a 40 px child 2 give 130.
                int y1 = getMeasuredHeight() - view1.getMeasuredHeight() / 2;

                canvas.drawLine(getMeasuredWidth() / 2, y2, getMeasuredWidth() / 2, y1, paint);
            } else {
                int y2 = view.getMeasuredHeight() + view2.getMeasuredHeight() / 2;
                int y1 = getMeasuredHeight() - view1.getMeasuredHeight() / 2;

                canvas.drawLine(getMeasuredWidth() / 2, y2, getMeasuredWidth() / 2, y1, paint);
            }
        }

        // View.onDraw itself draws nothing, so calling it after the line leaves the result
        // unchanged.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (type == 1) {
            layoutType1(changed, l, t, r, b);
        } else if (type == 2) {
            layoutType2(changed, l, t, r, b);
        } else if (type == 3) {
            layoutType3(changed, l, t, r, b);
        } else {
            layoutType4(changed, l, t, r, b);
        }
    }

    /**
     * Measures every child against this view's own specs, sums the heights of the stacked children
     * and keeps the widest of them in maxChildWidth. The overlaid child is still measured, so
     * layout can read its size, but it adds to neither total. Type 0 or any other unknown type
     * skips all children, giving 0 by 0 before the specs are applied.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        // Reset on each pass so that a child that shrank lowers the width.
        maxChildWidth = 0;

        int height = 0;for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            measureChild(view, widthMeasureSpec, heightMeasureSpec);

            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();

            if (type == 1 || type == 2) {
                if (i == 2) {
                    continue;
                }
                if (childWidth > maxChildWidth) {
                    maxChildWidth = childWidth;
                }
            } else if (type == 3 || type == 4) {
                if (i == 3) {
                    continue;
                }
                if (childWidth > maxChildWidth) {
                    maxChildWidth = childWidth;
                }
            } else {
                continue;
            }

            // For type 1 with heights 30, 40, 20, 30 this sums to 100, since the 20 of the overlay
            // is skipped.
            height += childHeight;
        }

        // With 28 px gaps the type 1 example then becomes 156.
        height = addMargins(height);

        int w;
        int h;

        w = resolveWidth(widthMeasureSpec, maxChildWidth);

        h = resolveHeight(heightMeasureSpec, height);

        setMeasuredDimension(w, h);
    }

    /**
     * Adds exactly the gaps that the matching layoutType method inserts, so the measured height
     * matches the bottom of the stack: two gaps for types 1 and 4, one for type 2, three for type
     * 3, none otherwise.
     */
    public int addMargins(int h) {
        if (type == 1) {
            return h + secondGap + thirdGap;
        } else if (type == 2) {
            return h + secondGap;
        } else if (type == 3) {
            return h + firstGap + secondGap + thirdGap;
        } else if (type == 4) {
            return h + firstGap + secondGap;
        } else {
            return h;
        }
    }

    /**
     * onMeasure writes it and all four layoutType methods read it to centre children; it is 0
     * until the first measure pass.
     */
    int maxChildWidth;
    /**
     * Local aliases of the MeasureSpec modes, used as case labels in the switches below.
     */
    private static final int EXACTLY = MeasureSpec.EXACTLY;
    private static final int AT_MOST = MeasureSpec.AT_MOST;

    /**
     * EXACTLY takes the parent's size and AT_MOST caps the content size: content 250 with AT_MOST
     * 200 gives 200, and content 150 gives 150. UNSPECIFIED returns the content size unchanged.
     */
    private int resolveWidth(int measureSpec, int contentWidth) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int width;

        switch (specMode) {
            case EXACTLY:
                width = specSize;
                break;
            case AT_MOST:
                width = Math.min(contentWidth, specSize);
                break;
            default:
                width = contentWidth;
                break;
        }

        return width;
    }

    /**
     * Same rule as resolveWidth, applied to the summed height from addMargins.
     */
    private int resolveHeight(int measureSpec, int contentHeight) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int height;

        switch (specMode) {
            case EXACTLY:
                height = specSize;
                break;
            case AT_MOST:
                height = Math.min(contentHeight, specSize);
                break;
            default:
                height = contentHeight;
                break;
        }

        return height;
    }

    /**
     * Rounds to nearest by adding 0.5 before the int cast: 10 dp at density 2.75 gives 27.5 + 0.5
     * = 28 px.
     */
    public int dpToPx(float dp) {
        Resources r = getContext().getResources();
        int px = (int) (dp * r.getDisplayMetrics().density + 0.5f);
        return px;
    }

    /**
     * Fills the type 1 child order as a labelled marker. Child 0 gets the formatted height and
     * child 1 the rId icon, with its rotation left as it was. Child 2 is cleared, and child 3
     * shows POI followed by angle.
     */
    public void setPoiMarker(int rId, float height, int angle, boolean selected, boolean highlighted) {
        String s = NumberFormatter.formatNumber((float) height, 0, true);
        ((TextView) getChildAt(0)).setText(s + "");
        ((ImageView) getChildAt(1)).setBackgroundResource(rId);
        ((TextView) getChildAt(2)).setText("");
        ((TextView) getChildAt(3)).setText("POI" + angle);
        this.selected = selected;
        this.highlighted = highlighted;
        postInvalidate();
    }
}
