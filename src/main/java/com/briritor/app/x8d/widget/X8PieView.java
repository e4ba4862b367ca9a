/*
 * Draws a pie in a square at the left of the view, sized to the smaller of half the width and the
 * full height, with one text label per slice down its right side. setData stores the arrays it is
 * given and redraws. onDraw sums the non-negative sizes and gives each slice its share of 360
 * degrees.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie of a few parts (the SD card page's storage split). setData takes each part's size and its
 * label; the slices are drawn in proportion to the sizes and the labels listed beside the pie.
 */
public class X8PieView extends View {

    /**
     * Slice colours in order; a sixth slice takes the first colour again.
     */
    private static final int[] SLICE_COLORS = {0xFF1E88E5, 0xFFF5A623, 0xFF43A047, 0xFFE53935, 0xFF9E9E9E};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] values = new int[0];
    private String[] labels = new String[0];

    public X8PieView(Context context) {
        this(context, null);
    }

    public X8PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(int[] values, String[] labels) {
        this.values = values;
        this.labels = labels;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total = 0;
        for (int v : values) {
            total += Math.max(v, 0);
        }
        // Nothing is drawn, labels included, when every size is zero or negative.
        if (total == 0) {
            return;
        }
        float size = Math.min(getWidth() / 2f, getHeight());
        oval.set(0, 0, size, size);
        // -90 starts at the top and arcs go clockwise; sizes {30, 10} give sweeps of 270 and 90.
        float start = -90;
        float lineHeight = paint.getTextSize() * 1.4f;
        for (int i = 0; i < values.length; i++) {
            float sweep = 360f * Math.max(values[i], 0) / total;
            paint.setColor(SLICE_COLORS[i % SLICE_COLORS.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
            if (i < labels.length) {
                // The label takes its slice's colour and sits on baseline i+1 lines down; a size
                // without a label gets no text.
                canvas.drawText(labels[i], size + 8, lineHeight * (i + 1), paint);
            }
        }
    }
}
