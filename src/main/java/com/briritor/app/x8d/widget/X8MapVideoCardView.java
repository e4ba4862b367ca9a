package com.briritor.app.x8d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briritor.app.x8d.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The corner card over the flight screen. The map and the video trade places between the card's
 * container (rl_smallscreen) and the screen (rl_fullscreen); isFullScreen is true while the video
 * fills the screen. showFullScreen (the map's side) leaves the card shown or hidden as it is, with
 * what it holds shown; showSmallScreen shows the card.
 */
public class X8MapVideoCardView extends FrameLayout {

    private boolean mapOnScreen;
    private int cardWidth = -1;
    private int cardHeight = -1;

    public X8MapVideoCardView(Context context) {
        super(context);
    }

    public X8MapVideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ViewGroup screen() {
        return getRootView().findViewById(R.id.rl_fullscreen);
    }

    private ViewGroup card() {
        return getRootView().findViewById(R.id.rl_smallscreen);
    }

    public boolean isFullScreen() {
        return !mapOnScreen;
    }

    /** Moves what the card holds to the screen and the other way round. */
    public void switchScreen(View mapLayout) {
        ViewGroup screen = screen();
        ViewGroup card = card();
        if (screen == null || card == null) {
            return;
        }
        List<View> onScreen = detachAll(screen);
        List<View> inCard = detachAll(card);
        for (View v : inCard) {
            screen.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        for (View v : onScreen) {
            card.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mapOnScreen = mapLayout != null && mapLayout.getParent() == screen;
    }

    private static List<View> detachAll(ViewGroup group) {
        List<View> views = new ArrayList<>();
        while (group.getChildCount() > 0) {
            views.add(group.getChildAt(0));
            group.removeViewAt(0);
        }
        return views;
    }

    /** The map fills the screen: the card, where shown, shows what it holds and takes its tap. */
    public void showFullScreen() {
        ViewGroup card = card();
        if (card != null) {
            card.setVisibility(VISIBLE);
            ((View) card.getParent()).setVisibility(VISIBLE);
        }
    }

    /** Leaves full-screen mode: the card is back. */
    public void showSmallScreen() {
        show();
    }

    public void show() {
        setVisibility(VISIBLE);
        showFullScreen();
    }

    /** Hidden, keeping its place in the layout. */
    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * The map card is taken off the screen, what it holds together with its tap area
     * (rl_switchscreen): a frame shown again meanwhile shows nothing and takes no tap, until show or
     * showFullScreen brings them back.
     */
    public void hideMap() {
        setVisibility(GONE);
        ViewGroup card = card();
        if (card != null) {
            ((View) card.getParent()).setVisibility(GONE);
        }
    }

    /**
     * The link dropped: what the card holds stays shown, since nothing shows it again when the link
     * is back; where the card is shown, it shows its content and its tap swaps as at the start.
     */
    public void pauseMap() {
        ViewGroup card = card();
        if (card != null) {
            card.setVisibility(VISIBLE);
        }
    }

    /**
     * The screen's layout changed: the card's content takes the card's new size. Only a new size
     * asks for a layout, since every layout pass calls this again.
     */
    public void updateLayout() {
        ViewGroup card = card();
        if (card != null && (card.getWidth() != cardWidth || card.getHeight() != cardHeight)) {
            cardWidth = card.getWidth();
            cardHeight = card.getHeight();
            card.requestLayout();
        }
    }
}
