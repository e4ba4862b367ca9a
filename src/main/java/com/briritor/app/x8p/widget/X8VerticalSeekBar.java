/*
 * Draws a vertical track with a round thumb and turns touch positions along it into an integer
 * progress held in 0..maxProgress. thumbY and progressAt are inverse mappings over the same track
 * length, which falls back to the height given to initHeights until the view has been laid out, so
 * getDestY can place a label before the first layout. A touch reports onSlideStart on down,
 * onProgressChanged only when the rounded value changes, and onSlideEnd on up or cancel.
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
 * Vertical slider from 0 to maxProgress. With orientation 0 the value grows upwards (0 at the
 * bottom), otherwise downwards. getDestX/getDestY give where a value label beside the thumb goes.
 */
public class X8VerticalSeekBar extends View {

    public interface OnSlideChangeListener {
        void onSlideStart(X8VerticalSeekBar view, int progress);

        void onProgressChanged(X8VerticalSeekBar view, int progress);

        void onSlideEnd(X8VerticalSeekBar view, int progress);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in pixels; it also insets both ends of the track so the whole thumb stays inside the
     * view at 0 and at maxProgress.
     */
    private final float thumbRadius;
    private int progress;
    /**
     * setMaxProgress never stores less than 1, so the divisions in thumbY and progressAt stay
     * finite.
     */
    private int maxProgress = 100;
    /**
     * Only 0 is special here; any other value makes progress grow downwards.
     */
    private int orientation;
    private int totalHeight;
    private int labelHeight;
    private OnSlideChangeListener listener;

    public X8VerticalSeekBar(Context context) {
        this(context, null);
    }

    public X8VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setColor(Color.WHITE);
        trackPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(0xFFF5A623);
        // Minimum width is three thumb radii, e.g. at density 2 the radius is 16 px and the
        // minimum width 48 px.
        setMinimumWidth((int) (thumbRadius * 3));
        setMinimumHeight((int) (160 * density));
    }

    public void setOnSlideChangeListener(OnSlideChangeListener listener) {
        this.listener = listener;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        // Re-running setProgress pulls the current value into the new range, e.g. progress 80 with
        // a new max of 50 becomes 50.
        this.maxProgress = Math.max(1, maxProgress);
        setProgress(progress);
    }

    public void setProgress(int progress) {
        // Programmatic changes do not call the listener; only moveTo during a touch reports
        // onProgressChanged.
        this.progress = Math.max(0, Math.min(maxProgress, progress));
        invalidate();
    }

    public int getProcess() {
        return progress;
    }

    /** Heights of the whole layout and of the value label, measured before the first layout. */
    public void initHeights(int totalHeight, int labelHeight) {
        this.totalHeight = totalHeight;
        this.labelHeight = labelHeight;
    }

    private float trackLength() {
        // getHeight is 0 before layout, so the totalHeight from initHeights is used; the track is
        // that height less one radius at each end, at least 1.
        int h = getHeight() > 0 ? getHeight() : totalHeight;
        return Math.max(1, h - 2 * thumbRadius);
    }

    private float thumbY() {
        // Example: progress 25 of 100 with orientation 0 gives fraction 0.75; with height 200 and
        // radius 8 the track is 184, so y = 8 + 138 = 146.
        float fraction = progress / (float) maxProgress;
        if (orientation == 0) {
            fraction = 1 - fraction;
        }
        return thumbRadius + fraction * trackLength();
    }

    public int getDestX() {
        return getLeft();
    }

    public int getDestY() {
        // Centres a label of labelHeight on the thumb in parent coordinates (through getTop),
        // clamped so it never goes above 0.
        return Math.max(0, (int) (getTop() + thumbY() - labelHeight / 2f));
    }

    private int progressAt(float y) {
        // Inverse of thumbY: y = 146 gives (146 - 8) / 184 = 0.75, flipped to 0.25, so progress
        // 25; touches past either end clamp to 0 or maxProgress.
        float fraction = (y - thumbRadius) / trackLength();
        fraction = Math.max(0, Math.min(1, fraction));
        if (orientation == 0) {
            fraction = 1 - fraction;
        }
        return Math.round(fraction * maxProgress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing, so its touches go to the views behind it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // The start is reported with the value from before the touch moves the thumb.
                    listener.onSlideStart(this, progress);
                }
                moveTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSlideEnd(this, progress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float y) {
        int p = progressAt(y);
        // Move events that round to the same value are dropped, so the listener hears each value
        // change once.
        if (p != progress) {
            setProgress(p);
            if (listener != null) {
                listener.onProgressChanged(this, progress);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        // The track runs between the same insets thumbY uses, centred horizontally with the thumb.
        canvas.drawLine(x, thumbRadius, x, getHeight() - thumbRadius, trackPaint);
        canvas.drawCircle(x, thumbY(), thumbRadius, thumbPaint);
    }
}
