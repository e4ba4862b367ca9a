package com.briritor.app.x8d.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The two-value form of X8TabHost: its listener is told the new index and the tab's text.
 */
public class X8TabItem extends X8TabHost {

    public interface OnSelectListener {
        void onSelect(int index, String text);
    }

    public X8TabItem(Context context) {
        super(context);
    }

    public X8TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        super.setOnSelectListener(listener == null ? null : (index, text, lastIndex) -> listener.onSelect(index, text));
    }
}
