package com.briritor.app.x8p.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briritor.app.x8p.R;

/**
 * The small card in the corner of the flight screen. The map and the video swap between the card
 * (rl_smallscreen) and the full screen (rl_fullscreen); isFullscreen tells whether the video is the
 * one on the full screen. The video starts full screen and the map in the card.
 */
public class X8MapVideoCardView extends FrameLayout {

    private boolean mapFullscreen;

    public X8MapVideoCardView(Context context) {
        super(context);
    }

    public X8MapVideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ViewGroup fullscreenLayout() {
        return (ViewGroup) getRootView().findViewById(R.id.rl_fullscreen);
    }

    private ViewGroup smallScreenLayout() {
        return (ViewGroup) getRootView().findViewById(R.id.rl_smallscreen);
    }

    public boolean isFullscreen() {
        return !mapFullscreen;
    }

    /**
     * Swaps the contents of the card and the full screen, each with its shown or hidden state (the
     * flight screen hides the map's place or the video's and sets only that one again after a swap);
     * mapView says which one is the map.
     */
    public void switchView(View mapView) {
        ViewGroup full = fullscreenLayout();
        ViewGroup small = smallScreenLayout();
        if (full == null || small == null) {
            return;
        }
        int fullVisibility = full.getVisibility();
        full.setVisibility(small.getVisibility());
        small.setVisibility(fullVisibility);
        View[] fullChildren = children(full);
        View[] smallChildren = children(small);
        full.removeAllViews();
        small.removeAllViews();
        for (View v : smallChildren) {
            full.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        for (View v : fullChildren) {
            small.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mapFullscreen = mapView != null && mapView.getParent() == full;
    }

    private static View[] children(ViewGroup group) {
        View[] views = new View[group.getChildCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = group.getChildAt(i);
        }
        return views;
    }

    /** Puts the map on the full screen, if it isn't there already. */
    public void switchToMap() {
        if (!mapFullscreen) {
            swap();
        }
    }

    /** Puts the video back on the full screen, if the map is there. */
    public void switchToVideo() {
        if (mapFullscreen) {
            swap();
        }
    }

    private void swap() {
        ViewGroup small = smallScreenLayout();
        View map = mapFullscreen ? firstChild(fullscreenLayout()) : firstChild(small);
        switchView(map);
    }

    private static View firstChild(ViewGroup group) {
        return group == null || group.getChildCount() == 0 ? null : group.getChildAt(0);
    }

    public void show() {
        setVisibility(VISIBLE);
        setAlpha(1f);
        ViewGroup small = smallScreenLayout();
        if (small != null) {
            small.setVisibility(VISIBLE);
        }
    }

    /** Hidden but keeping its place. */
    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * Out of sight, its place kept: the tap area over it (rl_switchscreen, which the flight screen
     * shows again) still swaps map and video there.
     */
    public void dismiss() {
        setAlpha(0f);
    }

    /** Back to its first state: shown, with the video on the full screen. */
    public void restore() {
        switchToVideo();
        show();
    }

    private int lastWidth = -1;
    private int lastHeight = -1;

    /**
     * The screen's layout changed: when the card took a new size, its contents are laid out again
     * to fill it. An unchanged size asks for nothing, so this does not start another layout pass.
     */
    public void onLayoutChanged() {
        ViewGroup small = smallScreenLayout();
        if (small == null || (small.getWidth() == lastWidth && small.getHeight() == lastHeight)) {
            return;
        }
        lastWidth = small.getWidth();
        lastHeight = small.getHeight();
        small.requestLayout();
    }
}
