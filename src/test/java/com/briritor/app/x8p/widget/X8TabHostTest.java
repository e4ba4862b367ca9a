package com.briritor.app.x8p.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped tab is selected and reported with the tab selected before it, so a caller can put it back. */
@RunWith(RobolectricTestRunner.class)
public class X8TabHostTest {

    @Test
    public void tapReportsNewAndPreviousIndexAndSetSelectRestores() {
        X8TabHost tabs = new X8TabHost(RuntimeEnvironment.getApplication());
        tabs.setTabs(new String[]{"EV", "ISO/Shutter"});
        tabs.setSelect(0);
        final int[] got = {-1, -1};
        tabs.setOnSelectListener((index, text, last) -> {
            got[0] = index;
            got[1] = last;
            tabs.setSelect(last);
        });

        tabs.getChildAt(1).performClick();

        assertEquals(1, got[0]);
        assertEquals(0, got[1]);
        assertEquals(0, tabs.getSelectIndex());
    }
}
