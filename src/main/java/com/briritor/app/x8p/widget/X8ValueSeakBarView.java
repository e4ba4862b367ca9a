/*
 * Builds its rows in code: a header with title, value, optional switch and menu marker, and a
 * hidden slider row with a confirm button. The slider counts whole steps, mapped to values as min
 * + progress × step. A user move sets currentValue and enables confirm only while it differs from
 * confirmedValue. Values from the drone come in through setProgress, which sets both and disables
 * confirm. A header tap opens or closes the slider row and tells the BooleanCallback;
 * refreshSwitch and the show…Limit methods replace the value text and close the row.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.widget.SwitchButton;

import java.util.Locale;

import app.callbacks.BooleanCallback;

/**
 * A settings row with a title and a value that opens to a slider and a confirm button. The range,
 * step, unit and title come from the layout. Moving the slider changes the shown value; confirm
 * hands it to the listener, which disables confirm once the drone took it. Rows such as the
 * distance limit also carry a switch and can show "no limit".
 */
public class X8ValueSeakBarView extends LinearLayout {

    public interface ConfirmListener {
        void onConfirm(float value);
    }

    private final TextView titleView;
    private final TextView valueView;
    private final TextView menuView;
    private final SwitchButton switchButton;
    private final LinearLayout switchLayout;
    private final LinearLayout sliderLayout;
    private final SeekBar seekBar;
    private final TextView confirmView;

    /**
     * Value range and step size: 0..100 by 1 unless the layout gives others.
     */
    private float min;
    private float max;
    private float step;
    /**
     * Number of decimals shown: a step of 0.5 shows values like 2.5, and a step of 1 shows values
     * like 3.
     */
    private int decimals;
    private String unit;
    /**
     * The value on screen and under the slider.
     */
    private float currentValue;
    /**
     * The last value taken from the drone through setProgress; confirm is enabled only while the
     * slider points somewhere else.
     */
    private float confirmedValue;
    private boolean expanded;
    /**
     * refreshSwitch also sets this, so an off switch stops the row from opening.
     */
    private boolean enableClick = true;
    private ConfirmListener confirmListener;
    private BooleanCallback listener;

    public X8ValueSeakBarView(Context context) {
        this(context, null);
    }

    public X8ValueSeakBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String title = null;
        min = 0;
        max = 100;
        step = 1;
        unit = "";
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.X8pValueSeekBar);
            title = a.getString(R.styleable.X8pValueSeekBar_x8pVsbTitle);
            min = a.getFloat(R.styleable.X8pValueSeekBar_x8pVsbMin, min);
            max = a.getFloat(R.styleable.X8pValueSeekBar_x8pVsbMax, max);
            step = a.getFloat(R.styleable.X8pValueSeekBar_x8pVsbStep, step);
            String u = a.getString(R.styleable.X8pValueSeekBar_x8pVsbUnit);
            unit = u == null ? "" : u;
            a.recycle();
        }
        decimals = step >= 1 ? 0 : 1;

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(title);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueView = new TextView(context);
        valueView.setTextColor(0xFFF5A623);
        header.addView(valueView);
        switchLayout = new LinearLayout(context);
        switchButton = new SwitchButton(context);
        switchLayout.addView(switchButton);
        switchLayout.setVisibility(GONE);
        header.addView(switchLayout);
        menuView = new TextView(context);
        menuView.setTextColor(Color.WHITE);
        menuView.setText(" \u25BE");
        header.addView(menuView);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        sliderLayout = new LinearLayout(context);
        sliderLayout.setOrientation(HORIZONTAL);
        sliderLayout.setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new SeekBar(context);
        sliderLayout.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        confirmView = new TextView(context);
        confirmView.setTextColor(Color.WHITE);
        confirmView.setText(R.string.host_ok);
        confirmView.setPadding(16, 8, 16, 8);
        sliderLayout.addView(confirmView);
        sliderLayout.setVisibility(GONE);
        addView(sliderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // currentValue is still 0 here, so with min above 0 the progress is negative and SeekBar
        // holds it at 0.
        applyRange();
        setImbConfirmEnable(false);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the row's enabled state and enableClick must allow the tap.
                if (enableClick && isEnabled()) {
                    setExpanded(!expanded);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress moves the bar from code, which can also call this with fromUser
                // false; without the check, loading a drone value would overwrite currentValue and
                // enable confirm.
                if (fromUser) {
                    // For example min 10, step 0.5 and progress 7 give 13.5.
                    currentValue = min + progress * step;
                    showValue();
                    // Sliding back onto the confirmed value disables confirm again.
                    setImbConfirmEnable(currentValue != confirmedValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only reports the value; it stays unconfirmed until a value comes back
                // through setProgress.
                if (isEnabled() && confirmView.isEnabled() && confirmListener != null) {
                    confirmListener.onConfirm(currentValue);
                }
            }
        });
    }

    private void applyRange() {
        // For example 0..500 by 10 gives a bar maximum of 50; a max below min gives 0.
        seekBar.setMax(Math.max(0, Math.round((max - min) / step)));
        seekBar.setProgress(Math.round((currentValue - min) / step));
    }

    private void showValue() {
        // With one decimal and unit m, 13.5 shows as 13.5m.
        valueView.setText(String.format(Locale.US, "%." + decimals + "f", currentValue) + unit);
    }

    private void setExpanded(boolean expand) {
        expanded = expand;
        sliderLayout.setVisibility(expand ? VISIBLE : GONE);
        // Only a header tap reaches this; collapse and the show…Limit methods close the row
        // without telling the listener.
        if (listener != null) {
            listener.onBooleanChanged(expand);
        }
    }

    /** Shows a value the drone reports; it becomes the confirmed one. */
    public void setProgress(float value) {
        // The value is clamped but not rounded to a step: with min 10 and step 0.5, 13.3 shows as
        // 13.3 while the bar rounds 6.6 to 7, which is 13.5.
        currentValue = Math.max(min, Math.min(max, value));
        confirmedValue = currentValue;
        // This can fire onProgressChanged with fromUser false, which leaves currentValue alone.
        seekBar.setProgress(Math.round((currentValue - min) / step));
        setImbConfirmEnable(false);
        showValue();
    }

    public float getCurrentValue() {
        return currentValue;
    }

    /** A distance the drone confirmed, shown with the slider moved to it. */
    public void setDistanceValue(float value, boolean confirmed) {
        setProgress(value);
        if (confirmed) {
            setImbConfirmEnable(false);
        }
    }

    /** Drops an unconfirmed change and shows the confirmed value again. */
    public void restoreView() {
        // The row stays open if it was open.
        setProgress(confirmedValue);
        setImbConfirmEnable(false);
    }

    public void refreshValue() {
        showValue();
    }

    public void refreshRange() {
        applyRange();
        showValue();
    }

    public void setSliderMax(float sliderMax) {
        max = sliderMax;
        // Lowering the max pulls currentValue down, but confirmedValue keeps its old value.
        if (currentValue > max) {
            currentValue = max;
        }
        refreshRange();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /** Told true when the row opens and false when it closes. */
    public void setListener(BooleanCallback listener) {
        this.listener = listener;
    }

    /**
     * Dimmed to 40% while disabled.
     */
    public void setImbConfirmEnable(boolean enable) {
        confirmView.setEnabled(enable);
        confirmView.setAlpha(enable ? 1.0f : 0.4f);
    }

    public void collapse() {
        expanded = false;
        sliderLayout.setVisibility(GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Whether tapping the row opens it. */
    public void setEnableClick(boolean enableClick) {
        this.enableClick = enableClick;
    }

    public void setImgMenuVisiable(int visibility) {
        menuView.setVisibility(visibility);
    }

    /** Without a drone (or in a mode that holds the value) the row is shown dimmed and can't change. */
    public void setViewEnable(boolean enable) {
        // Goes through the override below, so the slider and the switch follow; the header tap and
        // confirm both check isEnabled.
        setEnabled(enable);
        setAlpha(enable ? 1.0f : 0.4f);
    }

    public void setViewEnableByMode(boolean enable) {
        setViewEnable(enable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        // The confirm button keeps its own state, which setImbConfirmEnable sets.
        switchButton.setEnabled(enabled);
    }

    public void setOnSwitchListener(SwitchButton.OnSwitchListener switchListener) {
        switchButton.setOnSwitchListener(switchListener);
    }

    public void setSwitchButtonState(boolean on) {
        switchButton.setSwitchState(on);
    }

    public void setSwitchButtonVisibility(int visibility) {
        switchLayout.setVisibility(visibility);
    }

    public void setSwitchLayout(int visibility, boolean switchOn) {
        switchLayout.setVisibility(visibility);
        switchButton.setSwitchState(switchOn);
    }

    /** With the switch off the row shows no limit and doesn't open. */
    public void refreshSwitch() {
        // enableClick follows the switch, so turning the switch on lets the row open again.
        boolean on = switchButton.getToggleOn();
        enableClick = on;
        if (!on) {
            showNoLimit();
        } else {
            showValue();
        }
    }

    public void showNoLimit() {
        collapse();
        // This text stays until showValue runs again, for example on setProgress, a slider move or
        // refreshValue.
        valueView.setText(R.string.x8p_vsb_no_limit);
    }

    public void showNoviceLimit() {
        collapse();
        // The value goes into the string resource's placeholder without decimals and with the
        // unit, for example 120m.
        valueView.setText(getContext().getString(R.string.x8p_vsb_novice_limit, String.format(Locale.US, "%.0f", currentValue) + unit));
    }
}
