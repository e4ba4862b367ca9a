/*
 * Draws a vertical ruler with a thumb line and turns vertical drags into an integer value between
 * minValue and maxValue. The value follows the total travel since the press divided by
 * pixelsPerStep, while the thumb follows each individual move. Both therefore depend on that
 * scale, which onSizeChanged and every range setter recompute. Listeners get onDragStart, then
 * value updates, then onDragEnd, and the value is committed only on ACTION_UP.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util2.AppLog;

public class FocusRulerView extends View {
    private Paint tickPaint;
    private Paint thumbPaint;
    private int viewWidth;
    private int viewHeight;
    private int minValue=0;
    private int maxValue=184;
    private int range;
    /**
     * Pixel y of the thumb. Drags keep it 5 px inside both edges, setValue clamps only the top,
     * and drawThumb skips it when it is outside the view.
     */
    private float thumbY;
    private float touchDownY;
    private final int MIN_WIDTH=60;
    private final int MIN_HEIGHT=100;
    private float lastTouchY;
    private ProgressListener progressListener;
    /**
     * Equals viewHeight / range. viewHeight is 0 before the first measure, so a setter called then
     * leaves this at 0 until onSizeChanged recomputes it.
     */
    private float pixelsPerStep;
    private int value;
    /**
     * Value of the drag in progress. It becomes value only on ACTION_UP, so a cancelled drag
     * leaves value unchanged.
     */
    private int pendingValue;

    private void drawTicks(Canvas canvas) {
        // The first gap spans 3 steps, the next five span 2 steps, the next four span 1 step, and
        // then come 30 gaps of 1 step. With viewHeight 206 the step is 5, so ticks fall at 2, 17,
        // 27 and so on, with offset truncated to int each time.
        float step=(float)(viewHeight-6)/40;
        int offset=0;
        canvas.drawLine((viewWidth-40)/2.0f-3, 2, (viewWidth+40)/2.0f-3, 2, tickPaint);
        for (int i=10;i>0;i--){
            offset=(int)(offset+(i/5+1)*step);
            canvas.drawLine((viewWidth-40)/2.0f-3, 2+offset, (viewWidth+40)/2.0f-3, 2+offset, tickPaint);
        }
        for (int i=11;i<41;i++){
            offset=(int)(offset+step);
            canvas.drawLine((viewWidth-40)/2.0f-3, 2+offset, (viewWidth+40)/2.0f-3, 2+offset, tickPaint);
        }
    }

    private void drawThumb(Canvas canvas){
        if(thumbY>=0&&thumbY<=viewHeight) {
                canvas.drawLine(10, thumbY, viewWidth - 10, thumbY, thumbPaint);

        }
    }

    private void initPaints(){
        thumbPaint =new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(Color.parseColor("#14FFF2"));
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(10);
        thumbPaint.setStrokeCap(Paint.Cap.ROUND);

        tickPaint =new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(Color.parseColor("#FFFFFF"));
        tickPaint.setStrokeWidth(2);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setShadowLayer(6,0,0,Color.parseColor("#80000000"));
        range=maxValue-minValue;

    }

    /**
     * Takes max first. The thumb stays put until setValue places it on the new scale.
     */
    public void setRange(int max,int min){
        this.minValue=min;
        this.maxValue=max;
        range=max-min;
        pixelsPerStep=viewHeight*1.0f/range;

    }

    public FocusRulerView(Context context) {
        super(context);
        initPaints();
    }

    public FocusRulerView(Context context, AttributeSet attrs) {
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
        // Only an EXACTLY spec is honoured, raised to the 60 x 100 minimum. AT_MOST and
        // UNSPECIFIED both give the minimum itself.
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





    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after onMeasure has stored viewHeight. The thumb starts 5 px above the bottom,
        // which is where setValue puts minValue.
        pixelsPerStep=viewHeight*1.0f/range;
        thumbY=viewHeight-5;
        AppLog.info("FocusRulerView","onMeasure thumbYPos="+thumbY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchDownY=event.getY();
                lastTouchY =touchDownY;
                pendingValue=value;
                if(progressListener!=null){
                    progressListener.onDragStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                float totalDeltaY = y - touchDownY;
                // deltaY is measured from the previous event and moves the thumb, while
                // totalDeltaY is measured from the press and sets the value.
                float deltaY = y - lastTouchY;
                lastTouchY = y;
                // deltaY为负数，thumb往上移动，反之往下，由于原点在左上角，y轴坐标值从上往下增大
                thumbY += deltaY;
                if(thumbY<5){
                    thumbY=5;
                }else if(thumbY>viewHeight-5){
                    thumbY=viewHeight-5;
                }
                invalidate();
                // Rounds total travel to whole steps. With pixelsPerStep 2 and value 50, moving 21
                // px up gives -10.5, which Math.round makes -10, so pendingValue is 60 because
                // moving up raises the value. A drag that rounds to 0 steps reports nothing.
                int e = Math.round(totalDeltaY / pixelsPerStep);
                if (Math.abs(e) > 0) {
                    pendingValue=value-e;
                    if(pendingValue<minValue){
                        pendingValue=minValue;
                    }else if(pendingValue>maxValue){
                        pendingValue=maxValue;
                    }
                    if(progressListener!=null){
                        progressListener.onValueChanged(pendingValue);

                    }
                }


                break;
            case MotionEvent.ACTION_UP:
                value=pendingValue;
                if(progressListener!=null){
                    progressListener.onDragEnd();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if(progressListener!=null){
                    progressListener.onDragEnd();
                }
                break;




        }

        return true;
    }

    public void setMax(int max){
        this.maxValue=max;
        range=maxValue-minValue;
        pixelsPerStep=viewHeight*1.0f/range;

    }

    public void setMin(int min){
        this.minValue=min;
        range=maxValue-minValue;
        pixelsPerStep=viewHeight*1.0f/range;
    }

    public void setOnProgressChangedListener(ProgressListener listener){

        this.progressListener=listener;
    }

    public void setValue(int v){
        this.value=v;
        // Measures value in pixels up from the bottom. With range 184, minValue 0 and
        // pixelsPerStep 2, value 0 gives 363 (5 px above a 368 px bottom) and value 184 gives -5,
        // which is clamped to 5; value itself is not clamped.
        thumbY=(range-(value-minValue))*pixelsPerStep-5;
        if(thumbY<5){
            thumbY=5;
        }
        postInvalidate();
    }





    public interface ProgressListener{
        void onValueChanged(int v);
        void onDragStart();
        void onDragEnd();

    }
}
