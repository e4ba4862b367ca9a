/*
 * Draws a vertical ruler: 21 evenly spaced ticks with every fifth one longer, a fixed marker line
 * near the top, and a wide track line whose height follows the last value given to setValue.
 * onMeasure stores the size that drawTicks and drawIndicator use, and range is computed once from
 * minValue and maxValue while the paints are set up.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GimbalRulerView extends View {

    private Paint tickPaint;    // 刻度画笔
    private Paint indicatorPaint;  // 指示器画笔
    private Paint trackPaint;  // 轨道画笔
    private int viewWidth, viewHeight;
    /**
     * maxValue - minValue, 100 with the defaults; both draw methods divide by it.
     */
    private int range;

    /**
     * Distance of the last value from 10, as stored by setValue.
     */
    private float position;

    private int minValue = 0;

    private int maxValue = 100;

    public GimbalRulerView(Context context) {
        super(context);
        initPaints();
    }

    public GimbalRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // 轨道画笔
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.parseColor("#14FFF2"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(10);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        // 刻度画笔
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(Color.parseColor("#FFFFFF"));
        tickPaint.setStrokeWidth(6);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        // 添加阴影效果
        tickPaint.setShadowLayer(6, 0, 0, Color.parseColor("#80000000"));

        // 指示器画笔
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(Color.parseColor("#FFFFFF"));
        indicatorPaint.setStrokeWidth(8);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        range = maxValue - minValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
        drawIndicator(canvas);
    }

    private void drawTicks(Canvas canvas) {
        int tickCount = 20;
        // Spreads the ticks over the height minus 6 and shifts them down 3, so the first sits at 3
        // and the last at viewHeight - 3; e.g. height 106 gives an interval of 5.
        float tickInterval = (float) (viewHeight - 6) / tickCount;

        for (int i = 0; i <= tickCount; i++) {
            // Ticks 0, 5, 10, 15 and 20 are 30 px wide, the rest 20 px.
            int tickWidth = (i % 5 == 0) ? 30 : 20;
            float y = i * tickInterval;
            canvas.drawLine((viewWidth - tickWidth) / 2 - 3, y + 3, (viewWidth + tickWidth) / 2 - 3, y + 3, tickPaint);
        }
        // Multiplies before dividing, so 100 gives 10 and 250 gives 25. The marker does not
        // depend on position.
        float currentY = viewHeight * 10 / range;
        canvas.drawLine((viewWidth - 40) / 2 - 4, currentY + 4, (viewWidth + 40) / 2 - 4, currentY + 4, indicatorPaint);
    }

    private void drawIndicator(Canvas canvas) {
        // Maps position onto the height less 10; e.g. height 100 and setValue(-20) give position
        // 30 and y 90 / 100 * 30 = 27, drawn 5 px lower. A line outside the view is skipped.
        float indicatorY = (viewHeight - 10) / (float) range * position;

        if (indicatorY >= 0 && indicatorY <= viewHeight) {
            canvas.drawLine(10, indicatorY + 5, viewWidth - 10, indicatorY + 5, trackPaint);
        }
    }

    public void setValue(float newPosition) {
        // Values the same distance above or below 10 give the same position; e.g. 4 and 16 both
        // give 6.
        this.position = Math.abs(newPosition - 10);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = 60;
        int desiredHeight = 100;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // An exact size is kept but never below 60 by 100; any other mode takes the 60 by 100
        // default.
        viewWidth = (widthMode == MeasureSpec.EXACTLY) ? Math.max(widthSize, desiredWidth) : desiredWidth;
        viewHeight = (heightMode == MeasureSpec.EXACTLY) ? Math.max(heightSize, desiredHeight) : desiredHeight;

        setMeasuredDimension(viewWidth, viewHeight);
    }

}
