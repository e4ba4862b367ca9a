/*
 * Adds a second, simpler listener. Because notifySelect is overridden, every notified selection
 * reaches both listeners, the inherited one first.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab row whose listener hears only the chosen index and its text.
 */
public class X8TabItem extends X8TabHost {

    public interface OnSelectListener {
        void onSelect(int index, String text);
    }

    private OnSelectListener selectListener;

    public X8TabItem(Context context) {
        super(context);
    }

    public X8TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is an overload, not an override, so the inherited setter for TabSelectListener still
     * works.
     */
    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    protected void notifySelect(int index, String text, int last) {
        // Keeps the inherited listener being called.
        super.notifySelect(index, text, last);
        if (selectListener != null) {
            selectListener.onSelect(index, text);
        }
    }
}
