/*
 * Keeps a gimbal trim in tenths of a degree on a SeekBar whose progress 0..200 stands for
 * -100..+100 tenths. The slider, the minus and plus buttons and setCurrValue all move the same
 * bar. Its change callback refreshes the text on every change, but it reports to the listener only
 * for user drags. Button steps report themselves after moving the bar, and setCurrValue reports
 * nothing.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import app.ui.panel.ValueCallback2;

/**
 * The gimbal's horizontal trim: -10.0 to +10.0 degrees in tenths, set with the slider or the
 * minus/plus buttons. Each change shows the value and tells the listener the degrees.
 */
public class X8HorizontalTrimView extends LinearLayout {

    /**
     * Tenths on each side of zero; the bar spans twice this.
     */
    private static final int RANGE = 100;

    private final SeekBar seekBar;
    private final TextView valueText;
    private final Button minusButton;
    private final Button plusButton;
    private ValueCallback2 listener;

    public X8HorizontalTrimView(Context context) {
        this(context, null);
    }

    public X8HorizontalTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minusButton = new Button(context);
        minusButton.setText("-");
        seekBar = new SeekBar(context);
        seekBar.setMax(2 * RANGE);
        plusButton = new Button(context);
        plusButton.setText("+");
        valueText = new TextView(context);
        valueText.setTextColor(0xFFFFFFFF);
        addView(minusButton);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(plusButton);
        addView(valueText);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showValue();
                // Programmatic setProgress arrives here with fromUser false, so step and
                // setCurrValue cause no report here; step reports on its own, giving one report
                // per press.
                if (fromUser) {
                    notifyListener();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        minusButton.setOnClickListener(v -> step(-1));
        plusButton.setOnClickListener(v -> step(1));
        setCurrValue(0);
    }

    private void step(int tenths) {
        // One tenth per press. SeekBar clamps progress to 0..200, so at +10.0 a plus press leaves
        // the value as it is and the listener hears 10.0 again.
        seekBar.setProgress(seekBar.getProgress() + tenths);
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onValue(getCurrValue());
        }
    }

    private void showValue() {
        valueText.setText(String.format(Locale.US, "%.1f°", getCurrValue()));
    }

    /** Sets the trim in tenths of a degree (-100..100), without telling the listener. */
    public void setCurrValue(int tenths) {
        // Clamps first, then offsets: -150 becomes -100, which is progress 0 and shows as
        // "-10.0°"; 37 becomes progress 137.
        seekBar.setProgress(Math.max(-RANGE, Math.min(RANGE, tenths)) + RANGE);
        // setProgress with the progress the bar already has fires no change callback, so the text
        // is refreshed here as well.
        showValue();
    }

    /** The trim in degrees. */
    public float getCurrValue() {
        // Progress 137 gives (137 - 100) / 10 = 3.7 degrees.
        return (seekBar.getProgress() - RANGE) / 10f;
    }

    public void setListener(ValueCallback2 listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The bar and both buttons are disabled explicitly; the layout's own enabled state does
        // not pass to its children.
        seekBar.setEnabled(enabled);
        minusButton.setEnabled(enabled);
        plusButton.setEnabled(enabled);
    }
}
