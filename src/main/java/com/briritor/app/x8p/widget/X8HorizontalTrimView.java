/*
 * Maps a touch's x position straight to a trim value rather than treating it as a relative drag,
 * and redraws on every down and move. setCurrValue is the one path that clamps and redraws, for
 * callers and touches alike. The listener hears only the value set on release.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

import app.callbacks.FloatValueCallback;

/**
 * Horizontal trim scale from -10.0 to +10.0 degrees, kept in tenths. Dragging moves the mark; on
 * release the listener hears the trim in degrees.
 */
public class X8HorizontalTrimView extends View {

    private static final int MAX_TENTHS = 100;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int tenths;
    private FloatValueCallback listener;

    public X8HorizontalTrimView(Context context) {
        this(context, null);
    }

    public X8HorizontalTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
        markPaint.setColor(0xFFF5A623);
        markPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setMinimumHeight((int) (40 * density));
    }

    public void setListener(FloatValueCallback listener) {
        this.listener = listener;
    }

    /** The trim in tenths of a degree, -100..100. */
    public void setCurrValue(int tenths) {
        // For example 150 becomes 100, and a touch left of the view, which gives less than -100,
        // becomes -100.
        this.tenths = Math.max(-MAX_TENTHS, Math.min(MAX_TENTHS, tenths));
        invalidate();
    }

    /** The trim in degrees. */
    public float getCurrValue() {
        return tenths / 10f;
    }

    private int tenthsAt(float x) {
        // Before layout the width is 0, so a touch counts as the centre and gives 0.
        float fraction = getWidth() > 0 ? x / getWidth() : 0.5f;
        // x 0 maps to -100 and the right edge to 100: at width 400, x 300 gives fraction 0.75,
        // then 0.5 × 100 = 50 tenths, which is 5.0°.
        return Math.round((fraction * 2 - 1) * MAX_TENTHS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view leaves the touch unconsumed.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setCurrValue(tenthsAt(event.getX()));
                return true;
            // ACTION_CANCEL falls to the default branch, so a cancelled drag keeps its last value
            // but reports nothing.
            case MotionEvent.ACTION_UP:
                setCurrValue(tenthsAt(event.getX()));
                if (listener != null) {
                    listener.onValue(getCurrValue());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 0.7f;
        canvas.drawLine(0, y, getWidth(), y, linePaint);
        // The inverse of tenthsAt: -100 at x 0, 0 at the centre and 100 at the right edge.
        float x = getWidth() * (tenths + MAX_TENTHS) / (2f * MAX_TENTHS);
        canvas.drawLine(x, y - getHeight() * 0.3f, x, getHeight(), markPaint);
        // Putting the baseline at the text size keeps the label inside the top edge; Locale.US
        // keeps a dot as the decimal separator.
        canvas.drawText(String.format(Locale.US, "%.1f\u00b0", getCurrValue()), getWidth() / 2f, textPaint.getTextSize(), textPaint);
    }
}
