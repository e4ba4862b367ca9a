/*
 * Shows a 0..100 regulation value on an inflated SeekBar and a percent text, and hands the user's
 * setting to a PitchingAngleListener once a drag ends. regulationProgress holds that value.
 * setProcess stores it clamped and unrounded, a drag overwrites it with the bar's whole-number
 * progress, and onStopTrackingTouch reports whatever it holds at that moment.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8d.R;

/**
 * The point-to-point page's pitch regulation bar. The page hands it the progress of the selected
 * point (0 to 100) and hears the user's setting when a drag ends.
 */
public class X8MainPitchingAngle extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private static final float MAX_PROGRESS = 100f;

    private SeekBar seekBar;
    private TextView valueText;
    private float regulationProgress;
    private PitchingAngleListener listener;

    public interface PitchingAngleListener {
        void onProgressSet(float progress);
    }

    public X8MainPitchingAngle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.x8d_main_pitching_angle_layout, this, true);
        seekBar = (SeekBar) findViewById(R.id.sb_pitching_angle);
        valueText = (TextView) findViewById(R.id.tv_pitching_angle);
        seekBar.setOnSeekBarChangeListener(this);
        setProcess(0);
    }

    public void setOnProgressListener(PitchingAngleListener listener) {
        this.listener = listener;
    }

    /** Shows the given progress, clamped to 0..100. */
    public void setProcess(float process) {
        // 42.6 is kept as 42.6 while the bar and the text show 43 and "43%"; 130 becomes 100 and
        // -5 becomes 0.
        regulationProgress = Math.max(0f, Math.min(process, MAX_PROGRESS));
        seekBar.setProgress(Math.round(regulationProgress));
        valueText.setText(Math.round(regulationProgress) + "%");
    }

    public float getRegulationProgress() {
        return regulationProgress;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores the bar's own callback from setProcess, which would otherwise replace the
        // unrounded value with the rounded one.
        if (fromUser) {
            regulationProgress = progress;
            valueText.setText(progress + "%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            // Reports after every drag, even when the value ends where it began.
            listener.onProgressSet(regulationProgress);
        }
    }
}
