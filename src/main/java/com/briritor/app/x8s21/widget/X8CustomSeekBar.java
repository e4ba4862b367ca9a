/*
 * Combines a plus button, a minus button, a label and an X8SeekBarView into one control holding an
 * int value in minValue..maxValue. The bar works in zero-based progress, value minus minValue.
 * Clicks step once and notify at once. Held buttons step repeatedly through RepeatTouchListener
 * and notify on release. Dragging the bar updates the text and notifies when the slide stops.
 * setProgress is where clamping happens and where the bar and text are refreshed together.
 */
package com.briritor.app.x8s21.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import app.ui.panel.RepeatTouchListener;

/**
 * 带加减按钮的自定义seekBar
 */
public class X8CustomSeekBar extends LinearLayout implements View.OnClickListener, X8SeekBarView.OnSlideChangeListener {

    private RelativeLayout addButton;
    private RelativeLayout reduceButton;

    private TextView paramText;
    private X8SeekBarView seekBar;

    private String label = "name";
    /**
     * With these defaults the bar's maximum progress is 90 and the shown value starts at 10.
     */
    private int maxValue = 100;
    private int minValue = 10;
    private int value = 10;

    private OnSeekValueChangedListener listener;

    //步进变化过程并刷新动作
    private RepeatTouchListener stepListener = new RepeatTouchListener() {
        // Steps fired while a button is held update the bar and text only. The listener is told
        // once, in onRelease.
        @Override
        public void onRepeat(int viewId) {
            if (viewId == R.id.rl_add) {
                if (value < maxValue) {
                    value++;
                    setProgress(value);
                }
            } else if (viewId == R.id.rl_reduce) {
                if (value > minValue) {
                    value--;
                    setProgress(value);
                }
            }
        }

        @Override
        public void onRelease(int viewId) {
            if (listener != null) {
                // Sends only the value reached after all repeats, not each intermediate step.
                listener.onSeekChanged(getId(), value);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public X8CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View contentView = mInflater.inflate(R.layout.x8s21_view_custom_seekbar, null);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(contentView);

        addButton = contentView.findViewById(R.id.rl_add);
        reduceButton = contentView.findViewById(R.id.rl_reduce);
        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        addButton.setOnTouchListener(stepListener);
        reduceButton.setOnTouchListener(stepListener);
        paramText = contentView.findViewById(R.id.tv_param);
        seekBar = contentView.findViewById(R.id.sb_value);
        // Progress counts from 0, so the bar's range is the width of the value range rather than
        // maxValue itself.
        seekBar.setMaxProgress(maxValue - minValue);
        seekBar.setOnSlideChangeListener(this);
        setProgress(value);


    }

    public int getCurValue() {
        return value;
    }

    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        if (clickId == R.id.rl_add) {
            if (value < maxValue) {
                value++;
                setProgress(value);
                if (listener != null)
                    listener.onSeekChanged(getId(), value);

            }
        } else if (clickId == R.id.rl_reduce) {
            if (value > minValue) {
                value--;
                setProgress(value);
                if (listener != null)
                    listener.onSeekChanged(getId(), value);
            }
        }
    }

    /**
     * set Change Listener
     *
     * @param listener
     */
    public void setOnSeekChangedListener(X8CustomSeekBar.OnSeekValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前值，并限制在最小最大区间内
     */
    public void setProgress(int value) {
        if (value > maxValue)
            value = maxValue;
        if (value < minValue)
            value = minValue;
        this.value = value;
        // For example, with minValue 10 a value of 25 becomes progress 15.
        seekBar.setProgress(value-minValue);
        paramText.setText(label + "\u3000" + this.value+"%");

    }

    public void setLabelAndRange(String label, int minValue, int maxValue) {
        this.label = label;
        this.minValue = minValue;
        this.maxValue = maxValue;
        seekBar.setMaxProgress(maxValue - minValue);
        // Re-clamps the current value to the new range and redraws the bar and text. A value of 10
        // under a new range of 20..50 becomes 20.
        setProgress(value);
    }

    @Override
    public void onProgressChanged(X8SeekBarView seekBar, int progress) {
        // This tracks the value and text during a drag; the listener is told in onSlideStop.
        value = minValue + progress;
        paramText.setText(label + "\u3000" + value + "%");
    }

    @Override
    public void onSlideStop(X8SeekBarView seekBar, int progress) {
        if (listener != null)
            listener.onSeekChanged(getId(), value);
    }

    @Override
    public void onSlideStart(X8SeekBarView seekBar, int progress) {

    }

    public interface OnSeekValueChangedListener {
        void onSeekChanged(int viewId, int value);
    }
}
