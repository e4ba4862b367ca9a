/*
 * Keeps two positions: step, the committed number of thirds, and position, the fractional scale
 * offset drawn under the centre mark. setCurScaleValue sets both without notifying. A drag changes
 * only position; release or cancel rounds it to a step and notifies only when that step changed.
 * getCurScaleValue reads step, so during a drag it still returns the committed value.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal EV ruler from -3.0 to +3.0 in thirds of a stop. Dragging moves the scale under the
 * centre mark; on release it snaps to the nearest third and reports the value rounded to one
 * decimal (0.3, 0.7, 1.0, ...), the form the EV table uses.
 */
public class X8RulerView extends View {

    public interface RulerListener {
        void onEvChanged(float value);
    }

    /**
     * ±9 thirds is ±3.0 EV.
     */
    private static final int MIN_STEP = -9;
    private static final int MAX_STEP = 9;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per third, 16dp.
     */
    private float stepWidth;
    /** Scale position in steps (thirds), fractional while dragging. */
    private float position;
    private int step;
    /**
     * Pointer x at the previous event, so each move applies only the difference.
     */
    private float lastX;
    private boolean enable = true;
    private RulerListener listener;

    public X8RulerView(Context context) {
        this(context, null);
    }

    public X8RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        stepWidth = 16 * density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(density);
        markPaint.setColor(0xFFF5A623);
        markPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setMinimumHeight((int) (36 * density));
    }

    public void setRulerListener(RulerListener listener) {
        this.listener = listener;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        // Only this view's own flag gates touches here; the View's enabled state stays as it was.
        setAlpha(enable ? 1.0f : 0.4f);
    }

    public void setCurScaleValue(float value) {
        // For example 0.7 × 3 = 2.1 rounds to step 2, and 5 gives 15, which is clamped to 9.
        step = clamp(Math.round(value * 3));
        position = step;
        invalidate();
    }

    public float getCurScaleValue() {
        return toValue(step);
    }

    static float toValue(int step) {
        // Step 2 gives 20/3 = 6.67, which rounds to 7, so 0.7; step -1 gives -3.33, which rounds
        // to -3, so -0.3; step 3 gives 1.0.
        return Math.round(step * 10 / 3f) / 10f;
    }

    private static int clamp(int s) {
        return Math.max(MIN_STEP, Math.min(MAX_STEP, s));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving right slides the scale right and brings lower values under the
                // mark: a 32dp move to the right lowers position by 2.
                position -= (event.getX() - lastX) / stepWidth;
                position = Math.max(MIN_STEP, Math.min(MAX_STEP, position));
                lastX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // For example position 1.6 snaps to step 2, and the scale is redrawn exactly on
                // that tick.
                int newStep = clamp(Math.round(position));
                position = newStep;
                invalidate();
                // A tap, or a drag back to the same third, reports nothing.
                if (newStep != step) {
                    step = newStep;
                    if (listener != null) {
                        listener.onEvChanged(toValue(step));
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2f;
        float h = getHeight();
        for (int s = MIN_STEP; s <= MAX_STEP; s++) {
            // Tick s sits (s − position) steps from the centre, so at position 2 tick 2 is under
            // the mark.
            float x = centre + (s - position) * stepWidth;
            // Every third tick is a whole EV. It is drawn taller, up to 45% of the height instead
            // of 70%, and is labelled s / 3, which divides exactly.
            boolean whole = s % 3 == 0;
            canvas.drawLine(x, h, x, whole ? h * 0.45f : h * 0.7f, linePaint);
            if (whole) {
                canvas.drawText(String.valueOf(s / 3), x, h * 0.35f, textPaint);
            }
        }
        canvas.drawLine(centre, 0, centre, h, markPaint);
    }
}
