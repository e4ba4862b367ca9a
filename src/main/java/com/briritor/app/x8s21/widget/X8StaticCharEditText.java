/*
 * Draws a fixed string at the right edge of the field, after and apart from the editable text, on
 * the same baseline; setFixedText replaces it and redraws.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class X8StaticCharEditText extends EditText {

    private String fixedText;

    public X8StaticCharEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null or empty string draws nothing.
        if (!TextUtils.isEmpty(fixedText)) {
            // Right-aligns the string against the right padding using the field's own paint.
            float x = getWidth() - getPaddingRight() - getPaint().measureText(fixedText);
            float y = getBaseline();
            canvas.drawText(fixedText, x, y, getPaint());
        }
    }

    public void setFixedText(String fixedText) {
        this.fixedText = fixedText;
        invalidate();
    }
}
