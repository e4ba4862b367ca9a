package com.briritor.app.x8d.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One battery cell drawn as a bar filled to level (0..1). The fill colour follows the cell
 * voltage: normal, low or serious. The three colours are the battery page's shared text colours.
 */
public class X8BatteryView extends View {

    public static final int colorNormal = 0xFF43A047;
    public static final int colorLow = 0xFFFFA000;
    public static final int colorSerious = 0xFFE53935;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float level;

    public X8BatteryView(Context context) {
        this(context, null);
    }

    public X8BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(0xFFFFFFFF);
        fillPaint.setColor(colorNormal);
    }

    public void setLevel(float level, int color) {
        this.level = Math.max(0f, Math.min(1f, level));
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        canvas.drawRect(0, 0, w, h, framePaint);
        canvas.drawRect(2, h - (h - 4) * level - 2, w - 2, h - 2, fillPaint);
    }
}
