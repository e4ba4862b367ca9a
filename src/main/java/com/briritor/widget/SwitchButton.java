/*
 * Keeps toggleOn as its only state and draws it itself as a pill track with a white knob.
 * setSwitchState and onSwitch change the state and redraw without calling the listener, and a
 * click passes the listener the value from before the click.
 */
package com.briritor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A click does not flip it: the listener gets the current state and the code
 * sets the new one with setSwitchState or onSwitch.
 */
public class SwitchButton extends View {

    public interface OnSwitchListener {
        void onSwitch(View view, boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    private OnSwitchListener onSwitchListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            if (onSwitchListener != null) {
                onSwitchListener.onSwitch(this, toggleOn);
            }
        });
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.onSwitchListener = listener;
    }

    public void setSwitchState(boolean on) {
        toggleOn = on;
        invalidate();
    }

    public void onSwitch(boolean on) {
        setSwitchState(on);
    }

    public boolean getToggleOn() {
        return toggleOn;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps this default for wrap_content, uses an exact size from the parent and
        // caps the default by an at-most size.
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        // The disabled color takes precedence over the on and off colors.
        paint.setColor(!isEnabled() ? Color.DKGRAY : toggleOn ? Color.rgb(0x2E, 0xA0, 0x43) : Color.GRAY);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float r = h / 2 - 2;
        // Knob radius is half the height less 2 px: on a 132 by 72 px switch it is 34 px, centered
        // at x 36 when off and at x 96 when on.
        canvas.drawCircle(toggleOn ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
