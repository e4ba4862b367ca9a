/*
 * Draws a dark grey full ring, then an arc in the text colour whose sweep is the progress share of
 * 360 degrees, and centres the text on top. The setters only store (clamped or null-mapped) values
 * and invalidate, so onDraw is the one place the state is turned into pixels.
 */
package com.briritor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with a percentage (0..100) and shows a short text in its
 * middle; the ring and the text share the text colour.
 */
public class CircleProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw and reset to the current size each time.
     */
    private final RectF oval = new RectF();
    private float progress;
    private String text = "";
    private int textColor = Color.WHITE;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
    }

    /** Values outside 0..100 are clamped. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setText(String text) {
        // Null is stored as an empty string so drawText always gets a string.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the outer edge of the stroke inside the view bounds.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        ringPaint.setColor(Color.DKGRAY);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(textColor);
        // -90 degrees is 12 o'clock; progress 25 sweeps 90 degrees, ending at 3 o'clock.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, ringPaint);
        textPaint.setColor(textColor);
        // Shifting by half of descent plus ascent centres the glyphs rather than the baseline;
        // with ascent -10 and descent 3 the baseline sits 3.5 px below the middle.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
