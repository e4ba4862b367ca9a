/*
 * Draws a vertical gimbal ruler: 21 evenly spaced horizontal ticks with every fifth one longer, a
 * thicker mark at a fixed height, and a cyan indicator line whose height follows the last value
 * given to setValue. setValue stores the distance from 10, so values the same amount above and
 * below 10 land at the same place, and it requests a redraw. onMeasure fixes the width and height
 * that both drawing steps scale against, with floors of 60 and 100 pixels.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 云台角度调节控件
 */
public class GimbalRulerView extends View {

    // 默认最小值和最大值
    private int minValue = 0;
    private int maxValue = 100;
    /**
     * Set once in initPaints from the bounds, which gives 100.
     */
    private int range;
    private float value;

    private final int minWidth = 60;
    private final int minHeight = 100;

    private int viewHeight;
    private int viewWidth;

    private Paint indicatorPaint;
    private Paint tickPaint;
    private Paint centerPaint;

    public GimbalRulerView(Context context) {
        super(context);
        initPaints();
    }

    public GimbalRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void drawTicks(Canvas canvas) {
        // Twenty gaps across the height less a 3-pixel inset at each end; ticks 0, 5, 10, 15 and
        // 20 are 30 pixels long, the rest 20.
        float itemHeight = (float) (viewHeight - 6) / 20;
        for (int i = 0; i <= 20; i++) {
            int length = i % 5 == 0 ? 30 : 20;
            canvas.drawLine((viewWidth - length) / 2 - 3, i * itemHeight + 3,
                    (viewWidth + length) / 2 - 3, i * itemHeight + 3,
                    tickPaint);
        }
        // Multiplies before dividing, so a height of 250 with a range of 100 gives 2500 / 100 = 25.
        int currentTickY = viewHeight * 10 / range;
        canvas.drawLine((viewWidth - 40) / 2 - 4, currentTickY + 4, (viewWidth + 40) / 2 - 4, currentTickY + 4,
                centerPaint);
    }

    private void drawIndicator(Canvas canvas) {
        // A 210-pixel view with range 100 gives 2 pixels per unit; setValue(-20) stores 30, so y
        // is 60, drawn at 65 after the 5-pixel shift.
        float itemHeight = (float) (viewHeight - 10) / range;
        float y = value * itemHeight;
        // A value that would place the line outside the view is not drawn.
        if (y < 0 || y > viewHeight) {
            return;
        }
        y += 5;
        canvas.drawLine(10, y, viewWidth - 10, y, indicatorPaint);
    }

    private void initPaints() {
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(Color.parseColor("#14FFF2"));
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(10);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(Color.parseColor("#FFFFFF"));
        tickPaint.setStrokeWidth(6);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setShadowLayer(6, 0, 0, Color.parseColor("#80000000"));

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.parseColor("#FFFFFF"));
        centerPaint.setStrokeWidth(8);
        centerPaint.setStrokeCap(Paint.Cap.ROUND);

        range = maxValue - minValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only an exact size is used, and never below the minimum; any other mode falls back to
        // the minimum.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            viewWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec), minWidth);
        } else {
            viewWidth = minWidth;
        }

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            viewHeight = Math.max(MeasureSpec.getSize(heightMeasureSpec), minHeight);
        } else {
            viewHeight = minHeight;
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setValue(float value) {
        // Example: 10 stores 0, the top; 0 and 20 both store 10.
        this.value = Math.abs(value - 10);
        postInvalidate();
    }
}
