package com.briritor.app.x8d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.briritor.app.x8d.R;
import com.briritor.app.x8s21.widget.X8CustomSeekBar;

/**
 * A seek bar between a minus and a plus button, for the AI pages' sensitivities. The value runs
 * from minValue to maxValue; the bar shows it as value - minValue. The listener hears the value
 * when a drag ends and after each button step.
 */
public class X8PlusMinusSeekBar extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private int minValue = 10;
    private int maxValue = 100;
    private int value = minValue;
    private X8CustomSeekBar.OnSeekValueChangedListener listener;

    public X8PlusMinusSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.x8_plus_minus_seekbar_layout3, this, true);
        seekBar = (SeekBar) findViewById(R.id.sb_value);
        findViewById(R.id.rl_minus).setOnClickListener(this);
        findViewById(R.id.rl_plus).setOnClickListener(this);
        seekBar.setMax(maxValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setListener(X8CustomSeekBar.OnSeekValueChangedListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return value;
    }

    /** Clamps into [minValue, maxValue]; with 10..100, 150 becomes 100 and 5 becomes 10. */
    public void setProgress(int progress) {
        value = Math.max(Math.min(progress, maxValue), minValue);
        seekBar.setProgress(value - minValue);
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
            listener.onSeekChanged(getId(), value);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        value = minValue + progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onSeekChanged(getId(), value);
        }
    }
}
