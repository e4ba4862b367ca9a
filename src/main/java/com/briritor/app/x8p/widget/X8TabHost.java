/*
 * Builds one equal-width TextView per text and tracks selectIndex. Taps, selectTab and setSelect
 * all end in the private selectTab, which ignores indices outside the tabs, restyles every tab and
 * calls notifySelect only when asked to. notifySelect is where the listener is called, so
 * subclasses override it to add listeners of their own.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.app.x8p.R;

/**
 * A row of text tabs, one selected. The tab texts come from the x8pTabTexts array attribute or from
 * setTabs. A tap selects the tab and reports the new index, its text and the index selected before
 * it; a listener that keeps the old selection puts it back with setSelect.
 */
public class X8TabHost extends LinearLayout {

    public interface TabSelectListener {
        void onSelect(int index, String text, int lastIndex);
    }

    private static final int SELECTED_BG = 0xFFF5A623;
    private static final int SELECTED_TEXT = Color.BLACK;
    private static final int NORMAL_TEXT = Color.WHITE;

    /**
     * -1 until a tab is chosen, and again after setTabs.
     */
    private int selectIndex = -1;
    private TabSelectListener listener;

    public X8TabHost(Context context) {
        this(context, null);
    }

    public X8TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        CharSequence[] texts = null;
        int select = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.X8pTabHost);
            // Without this attribute the array is null, so the host starts with no tabs and
            // ignores x8pTabSelect.
            texts = a.getTextArray(R.styleable.X8pTabHost_x8pTabTexts);
            select = a.getInt(R.styleable.X8pTabHost_x8pTabSelect, 0);
            a.recycle();
        }
        if (texts != null) {
            String[] tabs = new String[texts.length];
            for (int i = 0; i < texts.length; i++) {
                tabs[i] = texts[i].toString();
            }
            setTabs(tabs);
            // Selects tab 0 by default, without notifying; an index outside the tabs leaves none
            // selected.
            setSelect(select);
        }
    }

    public void setTabs(String[] tabs) {
        // Rebuilding drops the old selection, so the caller has to select a tab again afterwards.
        removeAllViews();
        selectIndex = -1;
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(12, 8, 12, 8);
            tab.setTextColor(NORMAL_TEXT);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(index);
                }
            });
            // Zero width with weight 1 splits the row equally between the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    protected void onTabClick(int index) {
        if (!isEnabled()) {
            return;
        }
        // This is read before selectTab overwrites it, so a tap on tab 2 after tab 0 reports (2,
        // text, 0). Tapping the tab that is already selected still notifies, with index equal to
        // last.
        int last = selectIndex;
        selectTab(index, true, last);
    }

    /**
     * Selects a tab; with notify the listener hears of it as if it had been tapped.
     */
    public void selectTab(int index, boolean notify) {
        selectTab(index, notify, selectIndex);
    }

    private void selectTab(int index, boolean notify, int last) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        selectIndex = index;
        // Every tab is restyled, which also clears the previous selection's look.
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            tab.setBackgroundColor(selected ? SELECTED_BG : Color.TRANSPARENT);
            tab.setTextColor(selected ? SELECTED_TEXT : NORMAL_TEXT);
        }
        if (notify) {
            notifySelect(index, getTabText(index), last);
        }
    }

    protected void notifySelect(int index, String text, int last) {
        if (listener != null) {
            listener.onSelect(index, text, last);
        }
    }

    /**
     * Never notifies, so a listener can put the old tab back through here without triggering
     * itself again.
     */
    public void setSelect(int index) {
        selectTab(index, false);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public String getTabText(int index) {
        // Expects the index of an existing tab.
        return ((TextView) getChildAt(index)).getText().toString();
    }

    public void setOnSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The children follow the host, so disabled tabs don't fire clicks.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
