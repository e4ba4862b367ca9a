/*
 * Draws a landing-target icon over a 4:3 view by scaling a box given in 640x480 frame coordinates
 * to the view's pixel size. setLandingInfo stores the latest box and requests a redraw,
 * onSizeChanged caches the size and centre, and onDraw places a square icon around the box's
 * mapped centre. onMeasure keeps the width at 4/3 of the height so both axes scale alike.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.briritor.app.x8p.R;

import app.ack.AckVcSetRectF;
import app.compat.ResourceCompat;

/**
 * @Description:x8精准落位轨迹显示
 */
public class AccurateLandingTrackView extends View {


    private int viewWidth;
    private int viewHeight;

    private final Drawable landingIcon;

    private int centerX;
    private int centerY;
    private int iconWidth;
    private int iconHeight;

    private AckVcSetRectF landingInfo;

    public AccurateLandingTrackView(Context context) {
        super(context);
        landingIcon = ResourceCompat.getDrawable(context, R.drawable.x8s21_ic_accurate_landing);
        if (landingIcon!=null){
            iconWidth = landingIcon.getIntrinsicWidth();
            iconHeight = landingIcon.getIntrinsicHeight();
        }

    }
    /**
     * Compares by reference, so only a new object triggers a redraw; postInvalidate lets this be
     * called from a non-UI thread.
     */
    public void setLandingInfo(AckVcSetRectF state){
        if (landingInfo!=state){
            landingInfo = state;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (landingInfo==null){
            return;
        }
        // Skips boxes shorter than 10 frame units or with a classifier below 3.
        if (landingInfo.getHeight()<10||landingInfo.getClassifier()<3){
            return;
        }

        // 坐标按 640x480 的画面映射到视图尺寸
        int dx = (int) (landingInfo.getX() / 640f * viewWidth);
        int dy = (int) (landingInfo.getY() / 480f * viewHeight);

        int left = centerX+dx;
        int top = centerY - dy ;

        int right = centerX + dx ;
        int bottom = centerY - dy;
        int w = (int) (landingInfo.getWidth() / 640f * viewWidth);
        int h = (int) (landingInfo.getHeight() / 480f * viewHeight);
        // The icon is a square of the smaller side, e.g. width 100 and height 80 give w=75, h=60,
        // half 30, bounds (258,114)-(318,174).
        int length = Math.min(w,h);
        int halfLength = length/2;
        left -=halfLength;
        right +=halfLength;
        bottom +=halfLength;
        top-=halfLength;
        landingIcon.setBounds(left,top,right,bottom);
        landingIcon.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int w = 4*h/3;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(w,MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        centerX = viewWidth/2;
        centerY = viewHeight/2;

    }
}
