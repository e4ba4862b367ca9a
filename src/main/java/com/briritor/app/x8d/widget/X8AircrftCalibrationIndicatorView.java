/*
 * Row of calibration step indicators: one image per entry of states, showing the focus drawable
 * where the entry is true and the normal drawable otherwise. updateStates replaces the states and
 * rebuilds the row, and setSelected makes one indicator, or the whole row for index 6, blink.
 * Rebuilding removes the old children, so any blinking is lost and setSelected must be called
 * again afterwards.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briritor.app.x8d.R;

public class X8AircrftCalibrationIndicatorView extends LinearLayout {



    private LinearLayout indicatorLayout;
    private int selectedIndex = 0;
    /**
     * Six steps by default; the row gets as many indicators as this array has entries.
     */
    private boolean[] states = new boolean[]{false, false, false, false, false, false};
    private Context context;

    public X8AircrftCalibrationIndicatorView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public X8AircrftCalibrationIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.x8d_aircraft_calibration_indcator_layout, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        indicatorLayout = findViewById(R.id.ll_aircrft_calibration_indicator);
        populateIndicators();
    }

    private void startBlink(View target) {
        if (target == null) {
            return;
        }
        // Fades between full and 20% opacity over 500 ms, reversing each time, so one dim-and-back
        // cycle takes one second and repeats until cleared.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.2f);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        target.startAnimation(anim);
    }

    /**
     * Appends without removing existing children, so callers such as updateStates clear the row
     * first.
     */
    public void populateIndicators() {
        for (int i = 0; i < states.length; i ++) {
            ImageView img = new ImageView(context);
            // Each indicator is 100 by 100 px with 20 px of padding on the left and right.
            LayoutParams params = new LinearLayout.LayoutParams(100, 100);
            img.setLayoutParams(params);

            img.setPadding(20, 0, 20, 0);

            if (states[i]) {
                img.setImageDrawable(getResources().getDrawable(R.drawable.x8_aircraft_calibration_indcator_focus));
            } else {
                img.setImageDrawable(getResources().getDrawable(R.drawable.x8_aircraft_calibration_indcator_normal));
            }
            indicatorLayout.addView(img);
        }
    }

    public void updateStates(boolean[] states, int type) {
        // Keeps the caller's array itself, so marking type as true below also changes that array
        // for the caller.
        this.states = states;
        if (type >= 0 && type <= 5) {
            this.states[type] = true;
        }

        clearAnimations();

        // redraw the indicator list of ImageView
        indicatorLayout.removeAllViews();
        populateIndicators();
    }

    public void clearAnimations() {
        if (indicatorLayout == null) {
            return;
        }
        indicatorLayout.clearAnimation();
        for (int j = 0; j < indicatorLayout.getChildCount(); j ++) {
            View child = indicatorLayout.getChildAt(j);
            child.clearAnimation();
        }
    }

    public void setSelected(int index) {
        selectedIndex = index;

        clearAnimations();

        if (index >= 0 && index <= 5) {
            if (indicatorLayout != null) {
                // getChildAt returns null for an index past the last child, which startBlink
                // ignores.
                View child = indicatorLayout.getChildAt(index);
                startBlink(child);
            }
        }

        if (index == 6) {
            if (indicatorLayout != null) {
                startBlink(indicatorLayout);
            }
        }
    }
}
