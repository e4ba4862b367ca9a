/*
 * A seek bar flanked by minus and plus buttons, limited to minValue..maxValue. The seek bar's
 * callback copies its value into the cached progress field and reports each change through
 * onValueTracking. The final value is reported through onValueChanged when a drag ends or a button
 * press changes the value. The buttons and setProgress move the seek bar, which triggers the same
 * tracking callback.
 */
package com.briritor.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.feimi.common.R;

public class X8PlusMinusSeekBar3 extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private View plusButton;
    private View minusButton;
    private int maxValue = 100;
    /**
     * progress starts at minValue until the seek bar reports a change.
     */
    private int minValue = 10;

    private int progress = minValue;
    private ValueChangeListener listener;

    /**
     * Updates both bounds on the seek bar. SeekBar.setMin requires API level 26.
     */
    public void setRange(int useMin, int useMax) {
        minValue = useMin;
        maxValue = useMax;
        seekBar.setMin(minValue);
        seekBar.setMax(maxValue);
    }

    public interface ValueChangeListener {
        void onValueTracking(int id, int value);

        void onValueChanged(int id, int value);
    }

    public X8PlusMinusSeekBar3(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.x8_plus_minus_seekbar_layout3, this, true);

        seekBar = (SeekBar) findViewById(R.id.sb_value);

        minusButton = findViewById(R.id.rl_minus);
        plusButton = findViewById(R.id.rl_plus);

        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);

        // Only the maximum is set here. The minimum stays at the seek bar's default until setRange
        // is called.
        seekBar.setMax(maxValue);

        seekBar.setOnSeekBarChangeListener(this);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id== R.id.rl_plus) {
            // Plus reads the seek bar's own progress and maximum, so nothing happens at the top.
            // For example, at 99 of 100 it moves to 100.
            if (seekBar.getProgress() !=seekBar.getMax()) {
                int value = seekBar.getProgress() + 1;
                if (value > seekBar.getMax())
                    value = seekBar.getMax();
                seekBar.setProgress(value);
                if (listener!=null) {
                    listener.onValueChanged(getId(), value);
                }
            }
        } else if (id== R.id.rl_minus) {
            // Minus checks the cached progress against minValue, so it stops at the lower bound.
            // At 11 with minValue 10 it moves to 10 and then no further.
            if (progress > minValue) {
                int value = progress - 1;
                seekBar.setProgress(value);
                if (listener!=null) {
                    listener.onValueChanged(getId(), value);
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for drags and for programmatic changes alike, keeping the cached progress in step
        // with the seek bar.
        this.progress = progress;
        if (listener!=null) {
            listener.onValueTracking(getId(), this.progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports the value once when a drag ends, while tracking events fire for every step
        // during the drag.
        if (listener!=null) {
            listener.onValueChanged(getId(), seekBar.getProgress());
        }
    }

    public void setListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int value) {
        // Clamps into the range: with 10..100, 150 becomes 100 and 3 becomes 10.
        progress = Math.max(Math.min(value, maxValue), minValue);
        seekBar.setProgress(progress);
    }
}
