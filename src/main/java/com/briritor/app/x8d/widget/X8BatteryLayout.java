package com.briritor.app.x8d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A battery cell's bar and its voltage. The bar is drawn against the highest cell voltage of the
 * pack; a cell 0.1 V or more below it shows as low, 0.2 V or more below as serious.
 */
public class X8BatteryLayout extends LinearLayout {

    private final X8BatteryView cellView;
    private final TextView voltageText;

    public X8BatteryLayout(Context context) {
        this(context, null);
    }

    public X8BatteryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        cellView = new X8BatteryView(context);
        addView(cellView, new LayoutParams((int) (16 * density), (int) (40 * density)));
        voltageText = new TextView(context);
        voltageText.setTextColor(0xFFFFFFFF);
        addView(voltageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void updateVoltage(double voltage, double maxVoltage) {
        voltageText.setText(String.format(Locale.US, "%.2fV", voltage));
        float level = maxVoltage > 0 ? (float) (voltage / maxVoltage) : 0f;
        double drop = maxVoltage - voltage;
        int color = drop >= 0.2 ? X8BatteryView.colorSerious
                : drop >= 0.1 ? X8BatteryView.colorLow : X8BatteryView.colorNormal;
        cellView.setLevel(level, color);
    }
}
