/*
 * Draws a rounded label holding a time string whose left edge slides along the view by a
 * percentage, clamped so the label never runs past the right side. Its width and font size come
 * from XML attributes read in the constructor. setPercent and setStrTime update the state and
 * request a redraw.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.app.x8s21.R;

public class X8MainReturnTimeTextView extends View {
    private float barWidth = 0;
    private float fontSize = 0;

    private String timeText = "00:00";

    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint textPaint;
    private int percent = 100;

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer pixel position. Example: width 300, bar 60 and percent 90 give 270, which would
        // end at 330, so the clamp below moves it to 240. The default of 100 therefore parks the
        // label at the right end.
        int startPosition =(int) (getWidth()*percent/100);
        if( startPosition+barWidth>getWidth()){
            startPosition = (int)(getWidth()-barWidth);
        }

        RectF rectF1 = new RectF(startPosition, 0, barWidth+startPosition, getHeight());
        canvas.drawRoundRect(rectF1, 2, 2, backgroundPaint);

        // The border rect is one pixel shorter so the bottom stroke stays inside the view.
        RectF rectF2 = new RectF(startPosition, 0, barWidth+startPosition, getHeight() - 1);
        canvas.drawRoundRect(rectF2, 2, 2, borderPaint);

        float textWidth = textPaint.measureText(timeText);
        float textX = startPosition+ barWidth / 2 - textWidth / 2;

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centers the text box vertically: half the text height minus the descent shifts the
        // baseline down from the middle.
        float baseline = getHeight() / 2  + ((fm.descent - fm.ascent) / 2 - fm.descent);

        canvas.drawText(timeText, textX, baseline, textPaint);
    }

    public void setPercent(int percent) {
        if (this.percent == percent) return;
        this.percent = percent;
        invalidate();
    }

    public void setStrTime(String time){
        timeText = time;
        invalidate();
    }

    public X8MainReturnTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.X8MainReturnTimeTextView, 0, 0);
        barWidth = a.getDimension(R.styleable.X8MainReturnTimeTextView_width, 0);
        fontSize = a.getDimension(R.styleable.X8MainReturnTimeTextView_fontSize, 0);
        a.recycle();

        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.x8_main_return_time_bg));
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.black_70));
        borderPaint.setStrokeWidth(1);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

        backgroundPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(fontSize);
        textPaint.setColor(getResources().getColor(R.color.black_70));
        textPaint.setAntiAlias(false);
    }
}
