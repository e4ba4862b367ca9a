package com.briritor.app.x8d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.briritor.app.x8d.R;

/**
 * A seek bar between a minus and a plus button whose range is set by the page (the screw page's
 * maximum distance, in metres). The value runs from minValue to maxValue; the bar shows it as
 * value - minValue. Drags are reported while tracking, and the value is handed on when a drag
 * ends or a button steps it.
 */
public class X8PlusMinusSeekBar2 extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /** Unit of the value, handed to the listener with each settled value. */
    private static final String UNIT = "m";

    private SeekBar seekBar;
    private int minValue = 0;
    private int maxValue = 100;
    private int value = minValue;
    private ValueChangeListener listener;

    public interface ValueChangeListener {
        void onStartTracking(int id, int progress);

        void onValueTracking(int id, int progress);

        void onValueChanged(int id, String unit, int progress);
    }

    public X8PlusMinusSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.x8_plus_minus_seekbar_layout3, this, true);
        seekBar = (SeekBar) findViewById(R.id.sb_value);
        findViewById(R.id.rl_minus).setOnClickListener(this);
        findViewById(R.id.rl_plus).setOnClickListener(this);
        seekBar.setMax(maxValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the range and re-clamps the current value into it. */
    public void setRange(int min, int max) {
        int keep = value;
        minValue = min;
        maxValue = max;
        seekBar.setMax(maxValue - minValue);
        setProgress(keep);
    }

    public int getProgress() {
        return value;
    }

    /** Clamps into [minValue, maxValue]: with 30..199, 250 becomes 199 and 10 becomes 30. */
    public void setProgress(int progress) {
        int clamped = Math.max(Math.min(progress, maxValue), minValue);
        seekBar.setProgress(clamped - minValue);
        value = clamped;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int next = value;
        if (id == R.id.rl_plus) {
            next = value + 1;
        } else if (id == R.id.rl_minus) {
            next = value - 1;
        }
        if (next < minValue || next > maxValue) {
            return;
        }
        setProgress(next);
        if (listener != null) {
            listener.onValueChanged(getId(), UNIT, value);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        value = minValue + progress;
        if (listener != null) {
            listener.onValueTracking(getId(), value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTracking(getId(), value);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onValueChanged(getId(), UNIT, value);
        }
    }
}
