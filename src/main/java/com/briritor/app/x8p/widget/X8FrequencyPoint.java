/*
 * Draws a grey track across the whole view and a green fill from the left edge over percent of its
 * width; setPercent clamps the value and redraws.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar of the current band's quality, from 0 to 100 percent.
 */
public class X8FrequencyPoint extends View {

    private final Paint trackPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private int percent;

    public X8FrequencyPoint(Context context) {
        this(context, null);
    }

    public X8FrequencyPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFF5A5F6B);
        fillPaint.setColor(0xFF43A047);
        // At least 8dp tall, converted to pixels with the screen density.
        setMinimumHeight((int) (8 * context.getResources().getDisplayMetrics().density));
    }

    public void setPercent(int percent) {
        // For example 150 becomes 100 and -5 becomes 0, so the fill never runs past the track.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public int getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        canvas.drawRect(0, 0, getWidth() * percent / 100f, getHeight(), fillPaint);
    }
}
