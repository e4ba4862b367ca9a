/*
 * Builds one equal-width TextView per text and keeps one index selected, marked by a background
 * colour and the selected state. The texts come either from the x8dTabTexts attribute at
 * inflation, with x8dTabSelect as the start index, or from setTabHostArray. Taps go through
 * onTabClick, which reports to the listener only for a different tab while the view is enabled.
 * setSelect and setSelectIndex(i, false) change the selection without a report, and an index
 * outside the tabs is ignored.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.app.x8d.R;

/**
 * A row of text tabs with one selected. The texts come from the x8dTabTexts string array or from
 * setTabHostArray. A tap on another tab while enabled selects it and reports the new index, its
 * text and the index selected before; setSelect and setSelectIndex(i, false) change the selection
 * without a report (for values read back from the drone).
 */
public class X8TabHost extends LinearLayout {

    public interface OnSelectListener {
        void onSelect(int index, String text, int lastIndex);
    }

    private static final int SELECTED_BG = 0xFF1E88E5;
    private static final int NORMAL_BG = 0x33FFFFFF;

    private String[] texts = new String[0];
    /**
     * -1 means no tab is selected; getSelectIndex returns it as is.
     */
    private int selectIndex = -1;
    private OnSelectListener listener;

    public X8TabHost(Context context) {
        this(context, null);
    }

    public X8TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int select = 0;
        CharSequence[] array = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.X8dTabHost);
            array = a.getTextArray(R.styleable.X8dTabHost_x8dTabTexts);
            select = a.getInt(R.styleable.X8dTabHost_x8dTabSelect, 0);
            // Styled attributes must be recycled once they have been read.
            a.recycle();
        }
        // Without the text attribute, no tabs are built and nothing is selected until
        // setTabHostArray and a select call.
        if (array != null) {
            String[] tabs = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                tabs[i] = array[i].toString();
            }
            setTabHostArray(tabs);
            setSelect(select);
        }
    }

    public void setTabHostArray(String[] tabs) {
        removeAllViews();
        texts = tabs;
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(0xFFFFFFFF);
            tab.setPadding(16, 8, 16, 8);
            tab.setOnClickListener(v -> onTabClick(index));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The old selection survives only if it still indexes a tab. With index 3 and two new
        // tabs, nothing is selected and the new tabs get no background until a select call;
        // clearing selectIndex first keeps the old index from standing.
        int keep = selectIndex;
        selectIndex = -1;
        if (keep >= 0 && keep < tabs.length) {
            setSelect(keep);
        }
    }

    private void onTabClick(int index) {
        // A tap on the tab that is already selected reports nothing.
        if (!isEnabled() || index == selectIndex) {
            return;
        }
        setSelectIndex(index, true);
    }

    public void setSelectIndex(int index, boolean notify) {
        // Checked against the child views, which setTabHostArray builds in step with texts, so
        // texts[index] below is in range.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        // The previous index, or -1 if there was none, is what the listener receives as lastIndex.
        int last = selectIndex;
        selectIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == index ? SELECTED_BG : NORMAL_BG);
            getChildAt(i).setSelected(i == index);
        }
        if (notify && listener != null) {
            listener.onSelect(index, texts[index], last);
        }
    }

    public void setSelect(int index) {
        setSelectIndex(index, false);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The tabs are disabled too, so they look and act disabled; onTabClick also checks
        // isEnabled.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
        }
    }
}
