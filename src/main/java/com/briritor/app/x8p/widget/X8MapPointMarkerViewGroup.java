/*
 * Lays out a small map marker as a vertical column of child views on a shared centre axis, with
 * one child placed over the middle of another instead of taking its own row, and draws a vertical
 * line along that axis behind them. The integer type attribute picks one of four arrangements, and
 * the same choice steers onMeasure with addSpacing, onLayout's layoutType methods and onDraw.
 * onMeasure stores maxChildWidth for the layout pass, and layoutType1 stores lineSplitY for
 * onDraw. The setters fill children by index, store the selection flags and post a redraw that
 * recolors the line and label backgrounds.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import app.format.UnitFormatter;

/**
 * Children are addressed only by index, so they must be declared in the order the chosen
 * arrangement expects; the setters cast them to TextView or ImageView by that same index.
 */
public class X8MapPointMarkerViewGroup extends ViewGroup {
    /**
     * Gap in pixels before child 1 in types 3 and 4.
     */
    private int margin1;
    /**
     * Gap before child 1 in types 1 and 2, and before child 2 in types 3 and 4.
     */
    private int margin2;
    /**
     * Gap before the last stacked row, child 3 in type 1 or child 4 in type 3; types 2 and 4 never
     * read it.
     */
    private int margin3;

    /**
     * Fallback in dp for each margin attribute that the XML omits, converted with dpToPx.
     */
    private int defaultMarginDp = 10;

    /**
     * Arrangement selector read from the type attribute; measure, layout and draw branch on it,
     * and only 1 to 4 have cases.
     */
    private int type;
    /**
     * This and backgroundRes are rewritten at the start of every onDraw from selected, so the
     * values from readAttributes last only until the first draw.
     */
    private int textColor;
    private int backgroundRes;
    /**
     * Set by every info setter; onDraw switches the line color and label backgrounds to the accent
     * and selected variants when it is true.
     */
    private boolean selected;
    /**
     * False after an icon setter gets resId -1; onDraw then starts the line below the icon's row
     * instead of at its middle.
     */
    private boolean iconVisible = true;
    /**
     * Only the type 1 branch of onDraw reads this, to paint the lower part of the line in the
     * accent color and give the bottom label the selected background.
     */
    private boolean lineHighlighted;
    /**
     * Top edge of the overlapping child 2, written by layoutType1 and read by onDraw; it stays 0
     * until a type 1 layout runs.
     */
    private int lineSplitY;

    /**
     * Code-created instances pass a null attribute set, so readAttributes leaves type and all
     * margins at 0 and none of the type cases in onMeasure or onDraw match.
     */
    public X8MapPointMarkerViewGroup(Context context) {
        this(context, null);
    }


    /**
     * When an attribute set exists, type defaults to 1 and each margin to 10 dp in pixels;
     * textColor and backgroundRes get their unselected values either way.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet,
                    R.styleable.X8MapPointView);

            type = a.getInt(R.styleable.X8MapPointView_type, 1);
            margin1 = a.getDimensionPixelSize(R.styleable.X8MapPointView_margin1, dpToPx(defaultMarginDp));
            margin2 = a.getDimensionPixelSize(R.styleable.X8MapPointView_margin2, dpToPx(defaultMarginDp));
            margin3 = a.getDimensionPixelSize(R.styleable.X8MapPointView_margin3, dpToPx(defaultMarginDp));
            a.recycle();
        }
        textColor = getContext().getResources().getColor(R.color.black_65);
        backgroundRes = R.drawable.x8_ai_follow_marker_info_bg;
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the content height at the spec size, and
     * UNSPECIFIED returns the content height; content 180 under AT_MOST 150 gives 150.
     */
    private int resolveHeight(int measureSpec, int maxChildHeight) {
        int result = maxChildHeight;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specHeight = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specHeight;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Use the smaller of the measure height or calculated height
            result = Math.min(maxChildHeight, specHeight);
        }

        return result;
    }

    /**
     * Same rule as resolveHeight applied to width: content 120 under EXACTLY 200 gives 200, under
     * UNSPECIFIED it stays 120.
     */
    private int resolveWidth(int measureSpec, int maxChildWidth) {
        int result = maxChildWidth;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // use the smaller of these
            result = Math.min(maxChildWidth, specSize);
        }
        return result;
    }


    /**
     * Widest counted child from the last onMeasure, excluding the overlapping child; every
     * layoutType method centers children against it, so layout depends on measure having run
     * first.
     */
    int maxChildWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        // Reset on each pass so a child that shrank since the previous measure no longer holds the
        // width.
        maxChildWidth = 0;


        int maxHeight = 0;

        // With a type outside 1 to 4 no case matches, so the content size stays 0 and the view
        // only gets a size from an EXACTLY spec.
        for (int i = 0; i < count; i++) {

            final View child = getChildAt(i);
            // measureChild passes the parent's specs, less padding, to the child according to its
            // layout params.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();

            // the child that overlaps its neighbour adds neither width nor height
            switch (type) {

                // In types 1 and 2 the skipped index 2 is the child that layout centers over child
                // 1; heights 40, 30, 20, 24 count as 40 + 30 + 24 = 94 before spacing.
                case 1:
                    if (i == 2) {
                        continue;
                    }
                    if (childW > maxChildWidth) {
                        maxChildWidth = childW;
                    }
                    maxHeight += childH;
                    break;
                case 2:
                    if (i == 2) {
                        continue;
                    }
                    if (childW > maxChildWidth) {
                        maxChildWidth = childW;
                    }
                    maxHeight += childH;
                    break;
                // In types 3 and 4 the skipped index 3 is the child centered over child 2.
                case 3:
                    if (i == 3) {
                        continue;
                    }
                    if (childW > maxChildWidth) {
                        maxChildWidth = childW;
                    }
                    maxHeight += childH;
                    break;

                case 4:
                    if (i == 3) {
                        continue;
                    }
                    if (childW > maxChildWidth) {
                        maxChildWidth = childW;
                    }
                    maxHeight += childH;
                    break;
            }

        }
        // Margins come after the rows are summed; in type 1, 94 plus margin2 20 and margin3 10
        // gives 124.
        maxHeight = addSpacing(maxHeight);
        setMeasuredDimension(resolveWidth(widthMeasureSpec, maxChildWidth),
                resolveHeight(heightMeasureSpec, maxHeight));
    }

    /**
     * Adds the same gaps that the matching layoutType method inserts between rows, so the measured
     * height ends exactly at the bottom of the last stacked row.
     */
    public int addSpacing(int maxHeight) {
        switch (type) {
            case 1:
                maxHeight += margin2;
                maxHeight += margin3;
                break;
            case 2:
                maxHeight += margin2;
                break;
            case 3:
                maxHeight += margin1 + margin2;
                maxHeight += margin3;
                break;
            case 4:
                maxHeight += margin1;
                maxHeight += margin2;
                break;
        }
        return maxHeight;
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * The layoutType methods overwrite the passed bounds, because child positions are relative to
     * this view and start at 0; any type other than 1, 2 or 3 falls to layoutType4.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        switch (type) {
            case 1:
                layoutType1(changed, left, top, right, bottom);
                break;
            case 2:
                layoutType2(changed, left, top, right, bottom);
                break;
            case 3:
                layoutType3(changed, left, top, right, bottom);
                break;
            default:
                layoutType4(changed, left, top, right, bottom);
                break;
        }
    }

    /**
     * Stacks child 0, child 1 after margin2 and child 3 after margin3, each centered on
     * maxChildWidth, while child 2 floats over child 1's vertical middle. Heights 40, 30, 20, 24
     * with margins 20 and 10 put child 1 at 60–90, child 2 at 65–85 and child 3 at 100–124.
     */
    public void layoutType1(boolean changed, int left, int top, int right, int bottom) {
        // bottom edge of the last child stacked so far
        int tempHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (i == 0) {
                // Centering on maxChildWidth: with 100 and a width of 60, left is 20 and right 80;
                // the widest child starts at 0.
                if (maxChildWidth == width) {
                    left = 0;
                    right = width;
                } else {
                    left = (maxChildWidth - width) / 2;
                    right = (maxChildWidth + width) / 2;
                }
                tempHeight = height;
                top = 0;
                bottom = tempHeight;

            } else if (i == 1) {
                if (maxChildWidth == width) {
                    left = 0;
                    right = width;
                } else {
                    left = (maxChildWidth - width) / 2;
                    right = (maxChildWidth + width) / 2;
                }
                top = tempHeight + margin2;
                tempHeight = height + top;
                bottom = tempHeight;
            } else if (i == 2) {
                // centered on the middle of child 1
                View anchorView = getChildAt(1);

                // Child 2's width was left out of maxChildWidth, so a wider child 2 gets a
                // negative left and reaches past both edges.
                left = (maxChildWidth - width) / 2;
                right = (maxChildWidth + width) / 2;
                // tempHeight is still child 1's bottom, so subtracting half its height gives its
                // middle: 90 - 15 = 75, and top becomes 75 - 10 = 65.
                float anchorCenterY = tempHeight - anchorView.getMeasuredHeight() * 0.50f;
                float halfHeight = height * 0.50f;

                top = (int) (anchorCenterY - halfHeight);

                // onDraw starts the accent segment of the line at this edge.
                lineSplitY = top;

                bottom = (int) (anchorCenterY + halfHeight);

            } else if (i == 3) {
                if (maxChildWidth == width) {
                    left = 0;
                    right = width;
                } else {
                    left = (maxChildWidth - width) / 2;
                    right = (maxChildWidth + width) / 2;
                }
                top = tempHeight + margin3;
                tempHeight = height + top;
                bottom = tempHeight;
            } else {
                // Children past index 3 get an empty rectangle at the origin, so nothing of them
                // shows.
                right = 0;
                left = 0;
                top = 0;
                bottom = 0;
            }
            child.layout(left, top, right, bottom);
        }

    }


    /**
     * Same stacking as layoutType1 without a bottom row: child 0, child 1 after margin2, and child
     * 2 centered over child 1's middle; lineSplitY is not updated here, and children past index 2
     * collapse to an empty rectangle.
     */
    public void layoutType2(boolean changed, int left, int top, int right, int bottom) {
        // bottom edge of the last child stacked so far
        int tempHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (i == 0) {
                if (maxChildWidth == width) {
                    left = 0;
                    right = width;
                } else {
                    left = (maxChildWidth - width) / 2;
                    right = (maxChildWidth + width) / 2;
                }
                tempHeight = height;
                top = 0;
                bottom = tempHeight;

            } else if (i == 1) {
                if (maxChildWidth == width) {
                    left = 0;
                    right = width;
                } else {
                    left = (maxChildWidth - width) / 2;
                    right = (maxChildWidth + width) / 2;
                }
                top = tempHeight + margin2;
                tempHeight = height + top;
                bottom = tempHeight;
            } else if (i == 2) {
                // centered on the middle of child 1
                View anchorView = getChildAt(1);

                left = (maxChildWidth - width) / 2;
                right = (maxChildWidth + width) / 2;
                float anchorCenterY = tempHeight - anchorView.getMeasuredHeight() * 0.50f;
                float halfHeight = height * 0.50f;

                top = (int) (anchorCenterY - halfHeight);

                bottom = (int) (anchorCenterY + halfHeight);

            } else {
                right = 0;
                left = 0;
                top = 0;
                bottom = 0;
            }
            child.layout(left, top, right, bottom);
        }

    }

    /**
     * Stacks child 0, child 1 after margin1, child 2 after margin2 and child 4 after margin3, with
     * child 3 centered over child 2. Heights 40, 30, 36, 20, 24 with margins 10, 20, 10 place
     * child 2 at 100–136, child 3 at 108–128 and child 4 at 146–170.
     */
    public void layoutType3(boolean changed, int left, int top, int right, int bottom) {
        // bottom edge of the last child stacked so far
        int tempHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (i == 0) {
                if (maxChildWidth == width) {
                    left = 0;
                    right = width;
                } else {
                    left = (maxChildWidth - width) / 2;
                    right = (maxChildWidth + width) / 2;
                }
                tempHeight = height;
                top = 0;
                bottom = tempHeight;

            } else if (i == 1) {
                if (maxChildWidth == width) {
                    left = 0;
                    right = width;
                } else {
                    left = (maxChildWidth - width) / 2;
                    right = (maxChildWidth + width) / 2;
                }
                top = tempHeight + margin1;
                tempHeight = height + top;
                bottom = tempHeight;
            } else if (i == 2) {
                if (maxChildWidth == width) {
                    left = 0;
                    right = width;
                } else {
                    left = (maxChildWidth - width) / 2;
                    right = (maxChildWidth + width) / 2;
                }
                top = tempHeight + margin2;
                tempHeight = height + top;
                bottom = tempHeight;
            } else if (i == 3) {
                // centered on the middle of child 2
                View anchorView = getChildAt(2);

                left = (maxChildWidth - width) / 2;
                right = (maxChildWidth + width) / 2;
                // tempHeight is child 2's bottom here, so this is child 2's middle: 136 - 18 = 118
                // in the example.
                float anchorCenterY = tempHeight - anchorView.getMeasuredHeight() * 0.50f;
                float halfHeight = height * 0.50f;

                top = (int) (anchorCenterY - halfHeight);

                bottom = (int) (anchorCenterY + halfHeight);

            } else if (i == 4) {
                if (maxChildWidth == width) {
                    left = 0;
                    right = width;
                } else {
                    left = (maxChildWidth - width) / 2;
                    right = (maxChildWidth + width) / 2;
                }
                top = tempHeight + margin3;
                tempHeight = height + top;
                bottom = tempHeight;
            } else {
                right = 0;
                left = 0;
                top = 0;
                bottom = 0;
            }
            child.layout(left, top, right, bottom);
        }

    }

    /**
     * Like layoutType3 without the bottom row: child 0, child 1 after margin1, child 2 after
     * margin2, and child 3 centered over child 2; children past index 3 collapse to an empty
     * rectangle.
     */
    public void layoutType4(boolean changed, int left, int top, int right, int bottom) {
        // bottom edge of the last child stacked so far
        int tempHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (i == 0) {
                if (maxChildWidth == width) {
                    left = 0;
                    right = width;
                } else {
                    left = (maxChildWidth - width) / 2;
                    right = (maxChildWidth + width) / 2;
                }
                tempHeight = height;
                top = 0;
                bottom = tempHeight;

            } else if (i == 1) {
                if (maxChildWidth == width) {
                    left = 0;
                    right = width;
                } else {
                    left = (maxChildWidth - width) / 2;
                    right = (maxChildWidth + width) / 2;
                }
                top = tempHeight + margin1;
                tempHeight = height + top;
                bottom = tempHeight;
            } else if (i == 2) {
                if (maxChildWidth == width) {
                    left = 0;
                    right = width;
                } else {
                    left = (maxChildWidth - width) / 2;
                    right = (maxChildWidth + width) / 2;
                }
                top = tempHeight + margin2;
                tempHeight = height + top;
                bottom = tempHeight;
            } else if (i == 3) {
                // centered on the middle of child 2
                View anchorView = getChildAt(2);

                left = (maxChildWidth - width) / 2;
                right = (maxChildWidth + width) / 2;
                float anchorCenterY = tempHeight - anchorView.getMeasuredHeight() * 0.50f;
                float halfHeight = height * 0.50f;
                top = (int) (anchorCenterY - halfHeight);

                bottom = (int) (anchorCenterY + halfHeight);

            } else {
                right = 0;
                left = 0;
                top = 0;
                bottom = 0;
            }
            child.layout(left, top, right, bottom);
        }

    }

    public X8MapPointMarkerViewGroup(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public X8MapPointMarkerViewGroup(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // A ViewGroup skips onDraw by default; without this the connecting line would never be
        // drawn.
        setWillNotDraw(false);
        readAttributes(context, attr);
    }

    /**
     * Expects children 0, 2 and 3 to be TextViews and child 1 an ImageView, otherwise the casts
     * throw ClassCastException.
     */
    public void setPoiInfo(int poiDrawable, float freightDistance, int i, boolean selected, boolean lineHighlight) {
        // Child 0 gets the distance text from UnitFormatter.formatHeight, child 1 the POI drawable
        // as background, child 2 an empty string and child 3 POI followed by the index, e.g. POI3
        // for i = 3.
        String rightTopText = UnitFormatter.formatHeight(freightDistance, 0, true);
        ((TextView) (getChildAt(0))).setText(rightTopText + "");
        ((ImageView) (getChildAt(1))).setBackgroundResource(poiDrawable);
        ((TextView) (getChildAt(2))).setText("");
        ((TextView) (getChildAt(3))).setText("POI" + i);
        this.selected = selected;
        this.lineHighlighted = lineHighlight;
        // postInvalidate queues the redraw and may be called off the UI thread; onDraw then
        // applies the new selection and highlight state.
        postInvalidate();
    }

    /**
     * Fills a column whose child 0 is an icon, child 1 the distance text, child 2 a direction
     * image turned by droneRotateAngle degrees and child 3 the index text; children of other
     * classes make the casts throw.
     */
    public void setIconAndDistanceInfo(int resId, int dir, float freightDistance, int i, float droneRotateAngle, boolean selected, boolean lineHighlight) {
        // INVISIBLE keeps the icon's row, since onMeasure measures every child regardless of
        // visibility, so the layout does not shift; iconVisible tells onDraw where the line should
        // start.
        if (resId == -1) {
            iconVisible = false;
            ((ImageView) (getChildAt(0))).setImageResource(resId);
            ((ImageView) (getChildAt(0))).setVisibility(View.INVISIBLE);
        } else {
            iconVisible = true;
            ((ImageView) (getChildAt(0))).setImageResource(resId);
            ((ImageView) (getChildAt(0))).setVisibility(View.VISIBLE);
        }
        String rightTopText = UnitFormatter.formatHeight(freightDistance, 0, true);
        ((TextView) (getChildAt(1))).setText(rightTopText + "");
        ((ImageView) (getChildAt(2))).setBackgroundResource(dir);
        ((ImageView) (getChildAt(2))).setRotation(droneRotateAngle);
        ((TextView) (getChildAt(3))).setText(i + "");
        this.selected = selected;
        this.lineHighlighted = lineHighlight;
        postInvalidate();
    }

    /**
     * Same as setIconAndDistanceInfo, plus a TextView at index 4 that shows j.
     */
    public void setIconDistanceCountInfo(int resId, int dir, float freightDistance, int i, int j, float droneRotateAngle, boolean selected, boolean lineHighlight) {
        if (resId == -1) {
            iconVisible = false;
            ((ImageView) (getChildAt(0))).setImageResource(resId);
            ((ImageView) (getChildAt(0))).setVisibility(View.INVISIBLE);
        } else {
            iconVisible = true;
            ((ImageView) (getChildAt(0))).setImageResource(resId);
            ((ImageView) (getChildAt(0))).setVisibility(View.VISIBLE);
        }
        String rightTopText = UnitFormatter.formatHeight(freightDistance, 0, true);
        ((TextView) (getChildAt(1))).setText(rightTopText + "");
        ((ImageView) (getChildAt(2))).setBackgroundResource(dir);
        ((ImageView) (getChildAt(2))).setRotation(droneRotateAngle);
        ((TextView) (getChildAt(3))).setText(i + "");
        ((TextView) (getChildAt(4))).setText(j + "");
        this.selected = selected;
        this.lineHighlighted = lineHighlight;
        postInvalidate();
    }

    /**
     * Fills a three-child column: child 0 the distance text, child 1 the direction image as
     * background rotated by droneRotateAngle, child 2 the index text; setAngle later changes the
     * same rotation.
     */
    public void setRotatedInfo(int dir, float freightDistance, int i, float droneRotateAngle, boolean selected, boolean lineHighlight) {
        String rightTopText = UnitFormatter.formatHeight(freightDistance, 0, true);
        ((TextView) (getChildAt(0))).setText(rightTopText + "");
        ((ImageView) (getChildAt(1))).setBackgroundResource(dir);
        ((ImageView) (getChildAt(1))).setRotation(droneRotateAngle);
        ((TextView) (getChildAt(2))).setText(i + "");
        this.selected = selected;
        this.lineHighlighted = lineHighlight;
        postInvalidate();
    }

    /**
     * Like setRotatedInfo, with a TextView at index 3 showing j.
     */
    public void setRotatedDualInfo(int dir, float freightDistance, int i, int j, float droneRotateAngle, boolean selected, boolean lineHighlight) {
        String rightTopText = UnitFormatter.formatHeight(freightDistance, 0, true);
        ((TextView) (getChildAt(0))).setText(rightTopText + "");
        ((ImageView) (getChildAt(1))).setBackgroundResource(dir);
        ((ImageView) (getChildAt(1))).setRotation(droneRotateAngle);
        ((TextView) (getChildAt(2))).setText(i + "");
        ((TextView) (getChildAt(3))).setText(j + "");
        this.selected = selected;
        this.lineHighlighted = lineHighlight;
        postInvalidate();
    }

    /**
     * The line is drawn in onDraw, and View.draw calls dispatchDraw for the children after it, so
     * every child, including the one centered on the axis, paints over the line.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // A fresh Paint per frame; its color follows textColor unless the highlight branch changes
        // it.
        Paint linePaint = new Paint();

        // Selection swaps both the line color and the label background drawable.
        if (selected) {
            textColor = getContext().getResources().getColor(R.color.colorAccent);
            backgroundRes = R.drawable.x8_ai_follow_marker_info_select_bg;
        } else {
            textColor = getContext().getResources().getColor(R.color.black_65);
            backgroundRes = R.drawable.x8_ai_follow_marker_info_bg;
        }

        linePaint.setColor(textColor);
        // Stroke width is in pixels, so its physical thickness shrinks as screen density rises.
        linePaint.setStrokeWidth(5);

        switch (type) {

            // Type 1 runs the line from the bottom of child 0 to the top of child 3; with the
            // layoutType1 numbers that is 40 to 124 - 24 = 100.
            case 1:
                TextView topText = (TextView) (getChildAt(0));
                TextView buttomText = ((TextView) (getChildAt(3)));

                topText.setBackgroundResource(backgroundRes);

                int twoY = topText.getMeasuredHeight();

                // Measured height minus child 3's height is child 3's top, because child 3 is the
                // bottom row and the measured height sums all rows and margins, unless the spec
                // forced another height.
                int thirdY = getMeasuredHeight() - buttomText.getMeasuredHeight();
                // When highlighted, the full line is drawn in textColor, then the stretch from
                // lineSplitY to child 3 is overdrawn in the accent color: 65 to 100 in the
                // example, while 40 to 65 keeps the base color.
                if (lineHighlighted) {
                    buttomText.setBackgroundResource(R.drawable.x8_ai_follow_marker_info_select_bg);
                    canvas.drawLine(getMeasuredWidth() / 2, twoY, getMeasuredWidth() / 2, thirdY, linePaint);
                    //高亮部分

                    linePaint.setColor(getContext().getResources().getColor(R.color.colorAccent));
                    canvas.drawLine(getMeasuredWidth() / 2, lineSplitY, getMeasuredWidth() / 2, thirdY, linePaint);
                } else {
                    buttomText.setBackgroundResource(backgroundRes);
                    canvas.drawLine(getMeasuredWidth() / 2, twoY, getMeasuredWidth() / 2, thirdY, linePaint);
                }
                break;
            // Type 2 runs from the bottom of child 0 to the middle of child 1, its last row: with
            // child 1 at 60–90 in a 90-high view, the line spans 40 to 90 - 15 = 75.
            case 2:
                View topView = getChildAt(0);
                View buttonView = getChildAt(1);


                topView.setBackgroundResource(backgroundRes);

                int only = topView.getMeasuredHeight();

                int three = getMeasuredHeight() - buttonView.getMeasuredHeight() / 2;


                canvas.drawLine(getMeasuredWidth() / 2, only, getMeasuredWidth() / 2, three, linePaint);
                break;
            // Type 3 applies the selected or normal background to child 1 and child 4, and ends
            // the line at child 4's top, 170 - 24 = 146 with the layoutType3 numbers.
            case 3:
                View firstView = getChildAt(0);
                View lastView = getChildAt(4);
                View secondView = getChildAt(1);
                getChildAt(1).setBackgroundResource(backgroundRes);
                lastView.setBackgroundResource(backgroundRes);
                // With the icon shown the line starts at child 0's middle; hidden, it starts at
                // child 0's height plus half of child 1's, e.g. 40 + 15 = 55, leaving the empty
                // icon row clear.
                if (iconVisible) {

                    canvas.drawLine(getMeasuredWidth() / 2, firstView.getMeasuredHeight() / 2,
                            getMeasuredWidth() / 2, getMeasuredHeight() - lastView.getMeasuredHeight(), linePaint);
                } else {

                    canvas.drawLine(getMeasuredWidth() / 2, firstView.getMeasuredHeight() + secondView.getMeasuredHeight() / 2,
                            getMeasuredWidth() / 2, getMeasuredHeight() - lastView.getMeasuredHeight(), linePaint);
                }
                break;
            // Type 4 ends the line at the middle of child 2, its last row: in a 136-high view with
            // a 36-high child 2 that is 136 - 18 = 118.
            case 4:
                View upView = getChildAt(0);
                View downView = getChildAt(2);
                View borderView = getChildAt(1);
                getChildAt(1).setBackgroundResource(backgroundRes);
                // Same start rule as type 3: child 0's middle with the icon shown, otherwise below
                // child 0 at half of child 1's height further down.
                if (iconVisible) {


                    canvas.drawLine(getMeasuredWidth() / 2, upView.getMeasuredHeight() / 2,
                            getMeasuredWidth() / 2, getMeasuredHeight() - downView.getMeasuredHeight() / 2, linePaint);
                } else {

                    canvas.drawLine(getMeasuredWidth() / 2, upView.getMeasuredHeight() + borderView.getMeasuredHeight() / 2,
                            getMeasuredWidth() / 2, getMeasuredHeight() - downView.getMeasuredHeight() / 2, linePaint);
                }
                break;
        }

        super.onDraw(canvas);


    }

    /**
     * Rotates child 1 by angle degrees, the index that setRotatedInfo and setRotatedDualInfo fill
     * with the direction image, then posts a redraw.
     */
    public void setAngle(float angle) {
        ((ImageView) (getChildAt(1))).setRotation(angle);
        postInvalidate();
    }
}
