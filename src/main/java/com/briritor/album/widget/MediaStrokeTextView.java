package com.briritor.album.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text with a dark rim, readable over any thumbnail (the video length on album cells).
 */
public class MediaStrokeTextView extends AppCompatTextView {

    public MediaStrokeTextView(Context context) {
        this(context, null);
    }

    public MediaStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShadowLayer(2f, 0f, 0f, Color.BLACK);
    }
}
