/*
 * Shows the guide's pages in a full-screen clickable FrameLayout added to the activity's content
 * view; each page is a PageView that paints the page background and clears holes over its target
 * views, with the page's layout, if any, inflated above it. Each tap advances pageIndex; past the
 * last page the overlay is removed, the label's flag is saved through SPStoreManager and the
 * listener gets onGuideNext. shouldShow reads that same flag, so callers check it before show. The
 * pages list is the builder's own list, stored as is.
 */
package com.briritor.common.widget.guide.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briritor.kernel.store.shared.SPStoreManager;

import java.util.List;

import highlight.HighlightBuilder;
import highlight.HighlightShape;

/**
 * A built guide. show() lays its pages over the activity's content one at a time; a tap moves to
 * the next page, and after the last one the guide is removed, remembered as shown and the listener
 * is told.
 */
public class GuideSession {

    /**
     * One flag per label: label "guide" uses the key "guide_shown_guide".
     */
    private static final String KEY_PREFIX = "guide_shown_";

    private final Activity activity;
    private final String label;
    private final List<HighlightBuilder> pages;
    private final GuideBuilder.GuideListener listener;
    private FrameLayout overlay;
    private int pageIndex;

    GuideSession(Activity activity, String label, List<HighlightBuilder> pages, GuideBuilder.GuideListener listener) {
        this.activity = activity;
        this.label = label;
        this.pages = pages;
        this.listener = listener;
    }

    /**
     * True until the guide under this label has been gone through once.
     */
    public boolean shouldShow() {
        // An empty guide never shows, whatever the flag says.
        return !pages.isEmpty() && !SPStoreManager.getInstance().getBoolean(KEY_PREFIX + label, false);
    }

    public void show() {
        // A second show while one is up returns at once instead of stacking another overlay.
        if (overlay != null || pages.isEmpty()) {
            return;
        }
        pageIndex = 0;
        ViewGroup content = activity.findViewById(android.R.id.content);
        overlay = new FrameLayout(activity);
        // Being clickable, the overlay takes every tap, so the screen underneath gets none while
        // the guide is up.
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> next());
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showPage();
    }

    public boolean isShowing() {
        return overlay != null;
    }

    private void showPage() {
        // The previous page's views are cleared before the next page is added.
        overlay.removeAllViews();
        HighlightBuilder page = pages.get(pageIndex);
        overlay.addView(new PageView(activity, page));
        // A layout id of 0 means the page has no extra layout.
        if (page.getLayoutId() != 0) {
            LayoutInflater.from(activity).inflate(page.getLayoutId(), overlay, true);
        }
    }

    private void next() {
        pageIndex++;
        if (pageIndex < pages.size()) {
            showPage();
            return;
        }
        // Only finishing the last page saves the flag; remove alone, called from outside, leaves
        // it unset, so the guide shows again next time.
        remove();
        SPStoreManager.getInstance().saveBoolean(KEY_PREFIX + label, true);
        if (listener != null) {
            listener.onGuideNext(this);
        }
    }

    public void remove() {
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            // Nulling the overlay makes isShowing false and lets show run again.
            overlay = null;
        }
    }

    /**
     * The page's background with its highlighted views cut out.
     */
    @SuppressLint("ViewConstructor")
    private static final class PageView extends View {
        private final HighlightBuilder page;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final int[] origin = new int[2];
        private final int[] location = new int[2];

        PageView(Context context, HighlightBuilder page) {
            super(context);
            this.page = page;
            // A software layer makes CLEAR act on this view's own pixels, leaving transparent
            // holes over the targets.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(page.getBackgroundColor());
            // Both locations are window coordinates; subtracting this view's origin puts each
            // target's bounds into this view's coordinates.
            getLocationInWindow(origin);
            for (int i = 0; i < page.getViews().size(); i++) {
                View target = page.getViews().get(i);
                if (target == null) {
                    continue;
                }
                target.getLocationInWindow(location);
                rect.set(location[0] - origin[0], location[1] - origin[1],
                        location[0] - origin[0] + target.getWidth(), location[1] - origin[1] + target.getHeight());
                // Shapes are read by the same index as views; anything other than CIRCLE or
                // ROUND_RECTANGLE clears a plain rectangle.
                HighlightShape.Type shape = page.getShapes().get(i);
                if (shape == HighlightShape.Type.CIRCLE) {
                    // The radius is half the longer side, so a 40 x 20 target gets a circle of
                    // radius 20 that covers its full width.
                    canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, clear);
                } else if (shape == HighlightShape.Type.ROUND_RECTANGLE) {
                    canvas.drawRoundRect(rect, 12, 12, clear);
                } else {
                    canvas.drawRect(rect, clear);
                }
            }
        }
    }
}
