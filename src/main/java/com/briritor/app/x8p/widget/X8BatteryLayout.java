package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * One battery cell: a bar whose height follows the cell's voltage against the highest cell, and
 * the voltage under it.
 */
public class X8BatteryLayout extends LinearLayout {

    private final View bar;
    private final TextView voltageText;
    private final int barMaxHeight;

    public X8BatteryLayout(Context context) {
        this(context, null);
    }

    public X8BatteryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        barMaxHeight = (int) (60 * density);
        bar = new View(context);
        bar.setBackgroundColor(X8BatteryView.colorNormal);
        addView(bar, new LayoutParams((int) (16 * density), 0));
        voltageText = new TextView(context);
        voltageText.setTextColor(Color.WHITE);
        addView(voltageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** voltage of this cell, highest the highest of all cells; a cell with no reading shows empty. */
    public void setCellValue(double voltage, double highest) {
        int height = voltage > 0 && highest > 0 ? (int) (barMaxHeight * Math.min(1.0, voltage / highest)) : 0;
        LayoutParams lp = (LayoutParams) bar.getLayoutParams();
        lp.height = height;
        bar.setLayoutParams(lp);
        voltageText.setText(String.format(Locale.US, "%.2fV", Math.max(0, voltage)));
    }
}
