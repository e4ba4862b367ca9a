/*
 * Draws a read-only vertical gauge of 21 ticks, with a longer tick every fifth, plus a heavier
 * centre mark and a thumb line whose height comes from the last setValue. There is no touch
 * handling. setValue stores an offset, and postInvalidate makes onDraw place the thumb from it on
 * the scale set up in initPaints.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GimbalRulerView extends View {
    private Paint tickPaint;
    private Paint centerPaint;
    private Paint thumbPaint;
    private int viewWidth;
    private int viewHeight;
    private float currentValue;
    private int minValue=0;
    private int maxValue=100;
    private int range;
    private final int MIN_WIDTH=60;
    private final int MIN_HEIGHT=100;

    private void drawTicks(Canvas canvas) {
        int width;
        // Spreads 21 ticks over the height less 3 px at each end. Ticks 0, 5, 10, 15 and 20 are 30
        // px wide and the rest are 20 px.
        float step=(float)(viewHeight-6)/20;
        for(int i=0;i<=20;i++){
            if(i%5==0) {
                width=30;
            }else {
                width=20;
            }
            canvas.drawLine((viewWidth-width)/2-3, step*i+3, (viewWidth+width)/2-3, step*i+3, tickPaint);

        }
        // Multiplies before dividing, so viewHeight 350 with range 100 gives 3500/100 = 35.
        final int centerValue=viewHeight*10/range;
        // This mark lines up with a thumb of currentValue 10. For viewHeight 350 it sits at 35+4 =
        // 39, and drawThumb gives 10*(340/100)+5 = 39.
        canvas.drawLine((viewWidth-40)/2-4, centerValue+4, (viewWidth+40)/2-4, centerValue+4, centerPaint);

    }

    private void drawThumb(Canvas canvas){
        // range is assigned only in initPaints, so the scale is 100 units over viewHeight-10 px,
        // shifted 5 px down when drawn.
        float unit=(float)(viewHeight-10)/range;
        float thumbY=currentValue*unit;
        if(thumbY>=0&&thumbY<=viewHeight) {
            canvas.drawLine(10, thumbY + 5, viewWidth - 10, thumbY + 5, thumbPaint);

        }
    }

    private void initPaints(){
        thumbPaint=new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(Color.parseColor("#14FFF2"));
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(10);
        thumbPaint.setStrokeCap(Paint.Cap.ROUND);

        tickPaint=new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(Color.parseColor("#FFFFFF"));
        tickPaint.setStrokeWidth(6);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setShadowLayer(6,0,0,Color.parseColor("#80000000"));

        centerPaint=new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.parseColor("#FFFFFF"));
        centerPaint.setStrokeWidth(8);
        centerPaint.setStrokeCap(Paint.Cap.ROUND);
        range=maxValue-minValue;


    }

    public GimbalRulerView(Context context) {
        super(context);
        initPaints();
    }

    public GimbalRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
        drawThumb(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(MeasureSpec.getMode(widthMeasureSpec)==MeasureSpec.EXACTLY){
            viewWidth=Math.max(MeasureSpec.getSize(widthMeasureSpec),MIN_WIDTH);
        }else {
            viewWidth=MIN_WIDTH;
        }

        if(MeasureSpec.getMode(heightMeasureSpec)==MeasureSpec.EXACTLY){
            viewHeight=Math.max(MeasureSpec.getSize(heightMeasureSpec),MIN_HEIGHT);
        }else {
            viewHeight=MIN_HEIGHT;
        }
        setMeasuredDimension(viewWidth,viewHeight);
    }

    public void setValue(float value){
        // Stores the distance from 10, so an input of 10 puts the thumb at the top while 0 and 20
        // both put it 10 units down; for example, -30 gives 40.
        this.currentValue=Math.abs(value-10.0f);
        postInvalidate();
    }
}
