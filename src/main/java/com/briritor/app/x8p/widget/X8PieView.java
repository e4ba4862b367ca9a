/*
 * Draws each value as a wedge whose sweep is its share of the sum, starting at the top and going
 * clockwise. Each value also gets a row to the right of the pie with a colour square and its
 * label.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie chart: one slice per value, in proportion to the sum, with its label in a legend beside it.
 */
public class X8PieView extends View {

    /**
     * Colours repeat by index, so the sixth value takes the first colour.
     */
    private static final int[] COLORS = {0xFFF5A623, 0xFF2D6CDF, 0xFF43A047, 0xFFE53935, 0xFF8E24AA};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] values = new int[0];
    private String[] labels = new String[0];

    public X8PieView(Context context) {
        this(context, null);
    }

    public X8PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public void setData(int[] values, String[] labels) {
        // Null becomes an empty array, so onDraw then draws nothing.
        this.values = values == null ? new int[0] : values;
        this.labels = labels == null ? new String[0] : labels;
        invalidate();
    }

    /** The slice's sweep in degrees. */
    float sweepOf(int index) {
        int sum = 0;
        for (int v : values) {
            sum += v;
        }
        // If the sum is zero, every slice gets 0; for example values {1, 3} give 90° and 270°.
        return sum == 0 ? 0 : 360f * values[index] / sum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pie is a square limited by half the width and the full height, which leaves the
        // right side for the legend.
        float size = Math.min(getWidth() / 2f, getHeight());
        oval.set(0, 0, size, size);
        // Canvas angles start at 3 o'clock, so -90 starts the first slice at 12 o'clock.
        float start = -90;
        float lineHeight = paint.getTextSize() * 1.5f;
        for (int i = 0; i < values.length; i++) {
            paint.setColor(COLORS[i % COLORS.length]);
            float sweep = sweepOf(i);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
            float y = (i + 1) * lineHeight;
            canvas.drawRect(size + 8, y - paint.getTextSize(), size + 8 + paint.getTextSize(), y, paint);
            // A value without a label still gets its slice and colour square; the text colour set
            // here is replaced at the start of the next iteration.
            if (i < labels.length) {
                paint.setColor(Color.WHITE);
                canvas.drawText(labels[i], size + 16 + paint.getTextSize(), y, paint);
            }
        }
    }
}
