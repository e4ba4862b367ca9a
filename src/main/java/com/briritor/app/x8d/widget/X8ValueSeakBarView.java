/*
 * Keeps two values for a settings row: value, the confirmed one set through setProgress, and
 * pending, the one on the slider. A tap on the title row toggles the slider row and tells the
 * BoolCallback whether it is now open. A user drag sets pending and enables confirm only while
 * pending differs from value; confirm hands pending to the ConfirmListener and leaves value as it
 * is. reset, and the calls that use it, close the slider and bring pending, the bar and the text
 * back to value.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.widget.SwitchButton;

import java.util.Locale;

import app.ui.panel.BoolCallback;

/**
 * A settings row with a title and a value. A tap on the row (when clickable and enabled) opens a
 * slider under it and tells the listener, so the page can close the other rows. Moving the slider
 * shows the new value and enables the confirm button; the confirm button hands the value to the
 * ConfirmListener. The value set with setProgress is the confirmed one; reset closes the slider and
 * puts it back there. An optional switch (distance limit) hides the value and slider with hideBar.
 * Range, unit, decimals and title come from the x8dVsb* attributes.
 */
public class X8ValueSeakBarView extends LinearLayout {

    public interface ConfirmListener {
        void onConfirm(float value);
    }

    private final TextView titleView;
    private final TextView valueView;
    private final TextView limitView;
    private final View menuView;
    private final View barRow;
    private final SeekBar seekBar;
    private final Button confirmButton;
    private final SwitchButton switchButton;

    private String unit = "";
    private float min = 0;
    private float max = 100;
    private int accuracy = 0;
    private float value;
    /**
     * Equals value except between a user drag and the next setProgress or reset; getCurrentValue
     * returns it.
     */
    private float pending;
    private boolean open;
    private boolean enableClick = true;
    /**
     * Set by hideBar; while it is true, the title tap does nothing.
     */
    private boolean barHidden;

    private ConfirmListener confirmListener;
    private BoolCallback listener;

    public X8ValueSeakBarView(Context context) {
        this(context, null);
    }

    public X8ValueSeakBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.x8d_value_seekbar_view, this, true);
        titleView = findViewById(R.id.vsb_tv_title);
        valueView = findViewById(R.id.vsb_tv_value);
        limitView = findViewById(R.id.vsb_tv_limit);
        menuView = findViewById(R.id.vsb_img_menu);
        barRow = findViewById(R.id.vsb_bar_row);
        seekBar = findViewById(R.id.vsb_seekbar);
        confirmButton = findViewById(R.id.vsb_imb_confirm);
        switchButton = findViewById(R.id.vsb_switch);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.X8dValueSeekBar);
            titleView.setText(a.getString(R.styleable.X8dValueSeekBar_x8dVsbTitle));
            String u = a.getString(R.styleable.X8dValueSeekBar_x8dVsbUnit);
            unit = u == null ? "" : u;
            min = a.getFloat(R.styleable.X8dValueSeekBar_x8dVsbMin, min);
            max = a.getFloat(R.styleable.X8dValueSeekBar_x8dVsbMax, max);
            accuracy = a.getInt(R.styleable.X8dValueSeekBar_x8dVsbAccuracy, 0);
            value = a.getFloat(R.styleable.X8dValueSeekBar_x8dVsbValue, min);
            a.recycle();
        } else {
            value = min;
        }
        pending = value;
        // The max is set before the progress because SeekBar clamps progress to its current max,
        // so a start value past the default max would be cut.
        seekBar.setMax(toProgress(max));
        seekBar.setProgress(toProgress(value));
        confirmButton.setEnabled(false);
        showText(value);

        findViewById(R.id.vsb_title_row).setOnClickListener(v -> {
            // Ignored when setEnableClick has turned clicks off, when the view is disabled, or
            // while hideBar is in effect.
            if (!enableClick || !isEnabled() || barHidden) {
                return;
            }
            setOpen(!open);
            if (listener != null) {
                listener.onChanged(open);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Skips changes made by setProgress and reset, which set pending themselves.
                // Taking them here would round it: value 12.34 with accuracy 1 goes to progress
                // 123, comes back as 12.3, and would enable confirm.
                if (!fromUser) {
                    return;
                }
                pending = fromProgress(progress);
                showText(pending);
                confirmButton.setEnabled(pending != value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                // value is unchanged here; it changes only through setProgress.
                confirmListener.onConfirm(pending);
            }
        });
    }

    private int toProgress(float v) {
        // With min 30 and accuracy 1, 45.5 becomes round(15.5 × 10) = 155; accuracy 0 keeps whole
        // steps.
        return Math.round((v - min) * (float) Math.pow(10, accuracy));
    }

    private float fromProgress(int progress) {
        // Reverses toProgress: progress 155 with min 30 and accuracy 1 gives 45.5.
        return min + progress / (float) Math.pow(10, accuracy);
    }

    private void showText(float v) {
        // accuracy sets the decimals, so 45.5 with accuracy 1 and unit "m" shows as "45.5m".
        valueView.setText(String.format(Locale.US, "%." + accuracy + "f", v) + unit);
    }

    private void setOpen(boolean open) {
        this.open = open;
        barRow.setVisibility(open ? VISIBLE : GONE);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setListener(BoolCallback listener) {
        this.listener = listener;
    }

    public void setOnSwitchListener(SwitchButton.OnSwitchListener switchListener) {
        switchButton.setOnSwitchListener(switchListener);
    }

    /** Sets the confirmed value (clamped to the range) and shows it. */
    public void setProgress(float v) {
        // Clamps to min..max and drops any unconfirmed drag.
        value = Math.max(min, Math.min(max, v));
        pending = value;
        seekBar.setProgress(toProgress(value));
        confirmButton.setEnabled(false);
        showText(value);
    }

    /** Shows a value; with moveSlider the slider follows it as the confirmed value. */
    public void showValue(float v, boolean moveSlider) {
        if (moveSlider) {
            setProgress(v);
        } else {
            // Only the text changes; value, pending and the bar stay put, so the next reset or
            // closed refreshValue shows value again.
            showText(v);
        }
    }

    public void refreshValue() {
        // While the slider is open, the unconfirmed slider value is shown; otherwise the confirmed
        // one.
        showText(open ? pending : value);
    }

    public float getCurrentValue() {
        return pending;
    }

    public void setSliderMax(int sliderMax) {
        // The new max uses the current min and accuracy. A confirmed value above it is clamped
        // down, which also resets pending.
        max = sliderMax;
        seekBar.setMax(toProgress(max));
        if (value > max) {
            setProgress(max);
        }
    }

    /** Closes the slider and puts it back at the confirmed value. */
    public void reset() {
        setOpen(false);
        pending = value;
        seekBar.setProgress(toProgress(value));
        confirmButton.setEnabled(false);
        showText(value);
    }

    public void refreshState() {
        reset();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void showBar() {
        barHidden = false;
        valueView.setVisibility(VISIBLE);
        menuView.setVisibility(VISIBLE);
    }

    public void hideBar() {
        // showBar later brings the value and menu back but leaves the slider closed.
        barHidden = true;
        setOpen(false);
        valueView.setVisibility(GONE);
        menuView.setVisibility(GONE);
    }

    public void disableBar() {
        reset();
        // Within this class, only setViewEnable(true) turns the slider back on.
        seekBar.setEnabled(false);
        confirmButton.setEnabled(false);
    }

    public void setImbConfirmEnable(boolean enable) {
        confirmButton.setEnabled(enable);
    }

    public void setEnableClick(boolean enableClick) {
        this.enableClick = enableClick;
        // Closing here does not tell the BoolCallback.
        if (!enableClick) {
            setOpen(false);
        }
    }

    public void setImgMenuVisiable(int visibility) {
        menuView.setVisibility(visibility);
    }

    public void setLimitVisibility(int visibility, boolean limited) {
        // The limit text shows only for VISIBLE with limited true; INVISIBLE is treated as GONE.
        limitView.setVisibility(visibility == VISIBLE && limited ? VISIBLE : GONE);
    }

    public void setSwitchButtonVisibility(int visibility) {
        switchButton.setVisibility(visibility);
    }

    public void setSwitchButtonState(boolean on) {
        switchButton.setSwitchState(on);
    }

    public boolean isSwitchOn() {
        return switchButton.getToggleOn();
    }

    /** Enables or greys out the row; a disabled row closes its slider. */
    public void setViewEnable(boolean enable) {
        seekBar.setEnabled(enable);
        switchButton.setEnabled(enable);
        // An alpha of 0.4 greys the title and value; disabling also resets, dropping an
        // unconfirmed drag.
        titleView.setAlpha(enable ? 1f : 0.4f);
        valueView.setAlpha(enable ? 1f : 0.4f);
        if (!enable) {
            reset();
        }
    }

    public void setViewEnableByMode(boolean enable) {
        setViewEnable(enable);
    }
}
