package com.briritor.app.x8p.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery view of the battery settings page; its colours mark a normal, low and seriously low
 * charge.
 */
public class X8BatteryView extends View {

    public static final int colorNormal = 0xFF43A047;
    public static final int colorLow = 0xFFFDD835;
    public static final int colorSerious = 0xFFE53935;

    public X8BatteryView(Context context) {
        super(context);
    }

    public X8BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
