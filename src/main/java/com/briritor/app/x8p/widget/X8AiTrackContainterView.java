package com.briritor.app.x8p.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.callbacks.PointCallback;
import ui.track.SwipeDetector;

/**
 * Layer over the FPV video. While the tracking overlay is enabled, touches go to it (drawing or
 * picking the box to track); otherwise a fling reports its direction and a tap its point through
 * the gesture listener.
 */
public class X8AiTrackContainterView extends FrameLayout {
    private final X8TrackOverlayView trackOverlay;
    private final SwipeDetector swipeDetector;
    private PointCallback gestureListener;

    public X8AiTrackContainterView(Context context) {
        this(context, null);
    }

    public X8AiTrackContainterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackOverlay = new X8TrackOverlayView(context);
        trackOverlay.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        trackOverlay.setVisibility(GONE);
        addView(trackOverlay);
        swipeDetector = new SwipeDetector(context);
    }

    public X8TrackOverlayView getViewTrackOverlay() {
        return trackOverlay;
    }

    /** Enabling lets the overlay, while shown, take the touches; disabled, they reach the gesture listener. */
    public void setEnableViewTrackOverlay(boolean enable) {
        trackOverlay.setEnabled(enable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !trackOverlay.isEnabled();
    }

    public void setX8GestureListener(PointCallback listener) {
        gestureListener = listener;
        swipeDetector.setCallback(listener);
    }

    /** A large video (over 800 px wide) needs a longer fling: 100 px instead of 50. */
    public void setLargeLayout(boolean large) {
        swipeDetector.setThreshold(large ? 100 : 50);
    }

    /** Reached only while the overlay is hidden or disabled; a shown, enabled overlay consumes the touches itself. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureListener == null) {
            return false;
        }
        swipeDetector.handleTouch(event);
        return true;
    }
}
