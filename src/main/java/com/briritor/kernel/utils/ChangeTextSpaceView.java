/*
 * A TextView that keeps the text it is given and displays it with a non-breaking space between
 * each pair of characters. Each space is squeezed or stretched by a ScaleXSpan to set the gap.
 * setText and setSpacing both store their value and then call applySpacing, which rebuilds the
 * displayed text. getText returns the stored text without the inserted spaces.
 */
package com.briritor.kernel.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 改变字符串指定字符间的间隔
 */

public class ChangeTextSpaceView extends TextView {
    /**
     * Gap setting; applySpacing turns it into an X scale of (spacing + 1) / 10 for each inserted
     * space.
     */
    private float spacing = 0.0f;
    /**
     * Text as the caller passed it, before spaces are inserted; getText returns this rather than
     * what is displayed.
     */
    private CharSequence text;

    public ChangeTextSpaceView(Context context) {
        super(context);
    }

    public ChangeTextSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeTextSpaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getSpacing() {
        return spacing;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        this.text = text;
        applySpacing();
    }

    private void applySpacing() {
        // Until text has been set, changing the spacing displays nothing new.
        if (this.text == null) return;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            //i<text.length() - 1,保证最后一个字符后面不添加空格
            if (i < text.length() - 1) {
                builder.append("\u00A0");//添加空格
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        // Empty or one-character text has no spaces, so no spans are added.
        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i += 2) {
                // Spacing 0 gives scale 0.1, a narrow gap, and spacing 9 gives 1.0, a full-width
                // space.
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }
}
