/*
 * Image view that shows its enabled state through opacity: disabling sets the background drawable
 * alpha to 102 of 255, enabling sets it back to 255.
 */
package com.briritor.app.x8d.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class TwoStateImageView extends ImageView {

    public TwoStateImageView(Context context) {
        this(context, null);
    }

    public TwoStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setAlpha(255);
            // A background must be set, as getBackground() is dereferenced directly.
            getBackground().setAlpha(255);
        } else {
            setAlpha(102);
            getBackground().setAlpha(102);
        }
    }
}
