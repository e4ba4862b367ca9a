/*
 * Draws the ring in onDraw, sizing stroke and text from the view's smaller side. setProgress
 * clamps to 0..100 (150 draws as 100, -5 as 0), and both setters invalidate to redraw; digits stay
 * off until enableDrawDigital(true).
 */
package com.briritor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0..100), with the percentage in its middle when
 * enabled.
 */
public class DownRoundProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private boolean drawDigital;

    public DownRoundProgress(Context context) {
        this(context, null);
    }

    public DownRoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void enableDrawDigital(boolean enable) {
        drawDigital = enable;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At least 4 px, otherwise a sixteenth of the smaller side: a 128 px view gets an 8 px
        // stroke.
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 16f);
        ringPaint.setStrokeWidth(stroke);
        // Inset by the full stroke on each side, keeping the ring inside the view.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setColor(Color.GRAY);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#08D7EA"));
        // Starts at the top (-90 degrees) and runs clockwise; progress 25 sweeps 90 degrees over
        // the gray track.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
        if (drawDigital) {
            textPaint.setTextSize(Math.min(getWidth(), getHeight()) / 5f);
            // Adding a third of the text size to the center lowers the baseline so the digits sit
            // about centered.
            canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
