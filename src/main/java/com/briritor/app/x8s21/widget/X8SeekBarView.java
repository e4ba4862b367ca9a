/*
 * Draws a horizontal slider: a rounded track, a filled part up to the current progress, and a
 * white round thumb. Horizontal drags become a progress value between 0 and maxProgress. onMeasure
 * converts the dp sizes to pixels and fixes the height. onDraw then derives the track bounds from
 * those pixels and the measured width, and the touch handling reuses the bounds stored by the last
 * draw. Changes from gestures and from setProgress are reported to one optional listener.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.app.x8p.R;
import app.util2.DensityUtil2;

public class X8SeekBarView extends View {

    /**
     * Progress at the right end of the track; both the draw position and the drag mapping divide
     * by it.
     */
    private int maxProgress = 100;
    private Paint paint;
    private int viewWidth = 0;

    private int viewHeight = 0;
    private int trackColor;
    private int progressColor;
    /**
     * Track bounds in pixels, recomputed on every draw and read back by the touch handling.
     */
    private float trackLeft;
    private float trackRight;
    private float trackTop;
    private float trackBottom;
    private float progressX;
    private float centerY;
    private float thumbRadius;
    /**
     * onMeasure turns these dp sizes into the pixel fields viewHeight, sidePadding, thumbRadius,
     * trackHeight and cornerRadius.
     */
    private float heightDp = 40;
    private float sidePaddingDp = 30;

    private float thumbSizeDp = 15.33f;

    private float trackHeightDp = 1.33f;

    private float cornerRadiusDp = 0.667f;


    /**
     * All three callbacks receive the current progress; start and stop fire only for gestures that
     * began inside the view, while onProgressChanged also fires from setProgress.
     */
    public interface OnSlideChangeListener {
        /**
         * 滑动中
         * @param slideView
         * @param progress
         */
        public void onProgressChanged(X8SeekBarView slideView, int progress);

        /**
         * 开始滑动
         * @param slideView
         * @param progress
         */
        public void onSlideStart(X8SeekBarView slideView, int progress);

        /**
         * 结束滑动
         * @param slideView
         * @param progress
         */
        public void onSlideStop(X8SeekBarView slideView, int progress);
    }

    private int progress;
    /**
     * Overwritten by the converted cornerRadiusDp in onMeasure, which always runs before anything
     * is drawn.
     */
    private float cornerRadius = 1.33f;
    private float sidePadding;
    private int trackHeight;
    private float touchX;
    /**
     * True only while a gesture that began inside the view is in progress; it gates the move and
     * stop handling.
     */
    private boolean dragging;
    private OnSlideChangeListener listener;

    public X8SeekBarView(Context context) {
        super(context);
        initPaint();
    }

    public X8SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public X8SeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }


    /**
     * Keeps touchX on the track so the derived progress stays between 0 and maxProgress; a touch
     * left of trackLeft maps to 0.
     */
    private void clampX() {
        if (touchX < trackLeft) {
            touchX = trackLeft;
        } else if (touchX > trackRight) {
            touchX = trackRight;
        }
    }
    /**
     * Hides View.getDefaultSize; AT_MOST and EXACTLY both take the parent's size and only
     * UNSPECIFIED uses the given size, so under an AT_MOST spec the bar takes all the width
     * offered.
     */
    public static int getDefaultSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                break;
        }
        return result;
    }
    /**
     * Called from each constructor; loads the unfilled and filled track colours from resources.
     */
    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        trackColor = getContext().getResources().getColor(R.color.white_15);
        progressColor = getContext().getResources().getColor(R.color.white_60);;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The width is read again whenever the measured width changes, so the track follows a
        // change in size.
        viewWidth = getMeasuredWidth();
        // viewHeight stays zero until the first onMeasure, so nothing is drawn before the pixel
        // sizes exist.
        if (viewHeight != 0) {
            paint.setColor(trackColor);

            // The track is inset by half the side padding at each end (15dp against a thumb radius
            // near 7.7dp), so a thumb at either end stays inside the view; the track length is
            // viewWidth - sidePadding.
            trackLeft = sidePadding / 2;
            trackRight = viewWidth - sidePadding / 2;
            trackTop = viewHeight / 2.0f - trackHeight / 2.0f;
            trackBottom = viewHeight / 2.0f + trackHeight / 2.0f;
            canvas.drawRoundRect(new RectF(trackLeft, trackTop, trackRight, trackBottom), cornerRadius, cornerRadius, paint
            );
            // Example: width 300px and sidePadding 60px give trackLeft 30 and a 240px track;
            // progress 50 of 100 puts the thumb at 30 + 120 = 150.
            progressX = trackLeft + (viewWidth - sidePadding) * progress / maxProgress;
            centerY = (int) (viewHeight / 2.0f);
            paint.setColor(progressColor);
            canvas.drawRoundRect(new RectF(trackLeft, trackTop, progressX, trackBottom), cornerRadius, cornerRadius, paint
            );
            paint.setColor(Color.WHITE);
            canvas.drawCircle(progressX, centerY, thumbRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always heightDp in pixels, whatever the height spec asks for; only the
        // width follows the parent.
        viewHeight = DensityUtil2.dp2px(getContext(), heightDp);
        sidePadding = DensityUtil2.dp2px(getContext(), sidePaddingDp);
        trackHeight = DensityUtil2.dp2px(getContext(), trackHeightDp);
        cornerRadius = DensityUtil2.dp2px(getContext(), cornerRadiusDp);
        thumbRadius = DensityUtil2.dp2px(getContext(), thumbSizeDp) / 2.0f;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the touch can go to other views.
        if (!isEnabled()) {
            return false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops the parent from intercepting the gesture until up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Only a press inside the view bounds starts a drag; the press itself does not
                    // move the thumb.
                    dragging = hitTest(event);
                    if (dragging && listener != null) {
                        listener.onSlideStart(this, progress);
                    }
                    event.getX();
                    event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        touchX = event.getX();
                        clampX();
                        // Inverse of the draw mapping: touchX 150 with trackLeft 30 and a 240px
                        // track gives round(120 / 240 * 100) = 50.
                        progress = Math.round((touchX - trackLeft) / (viewWidth - sidePadding) * maxProgress);
                        if (listener != null) {
                            listener.onProgressChanged(this, progress);
                        }
                        event.getY();
                        event.getX();
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Hands interception back to the parent and ends the drag, reporting the final
                    // progress only if a drag had started.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (dragging && listener != null) {
                        listener.onSlideStop(this, progress);
                    }
                    dragging = false;
                    break;
            }
        }
        // Consumes every event while enabled, so the later move and up events keep arriving here.
        return true;
    }


    /**
     * Takes effect on the next draw or drag.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setOnSlideChangeListener(OnSlideChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the new value through onProgressChanged exactly as a drag would, then redraws.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
        invalidate();
    }

    /**
     * Tests against the whole view rectangle from the last measure and draw, not just the track or
     * thumb.
     */
    private boolean hitTest(MotionEvent event) {
        return (event.getX() >= 0 && event.getX() <= viewWidth) && (event.getY() >= 0 && event.getY() <= viewHeight);
    }
}
