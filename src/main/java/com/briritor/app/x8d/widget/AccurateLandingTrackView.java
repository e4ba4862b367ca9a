/*
 * Draws a landing-target icon over a 4:3 video area, with the icon's place and size taken from the
 * latest target rectangle given to setLandingInfo. onMeasure forces the width to height × 4/3, and
 * onSizeChanged caches the size and center that onDraw uses for the mapping. The icon is a square
 * whose side is the smaller of the scaled target width and height.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.briritor.app.x8d.R;

import app.ack.AckVcSetRectF;
import app.compat.ResourceCompat;

public class AccurateLandingTrackView extends View{

    private final Drawable landingIcon;
    private int iconWidth;
    private int iconHeight;
    private AckVcSetRectF landingInfo;
    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;

    public AccurateLandingTrackView(Context context) {
        super(context);
        landingIcon = ResourceCompat.getDrawable(context, R.drawable.x8s21_ic_accurate_landing);
        if(landingIcon != null){
            iconWidth = landingIcon.getIntrinsicWidth();
            iconHeight = landingIcon.getIntrinsicHeight();
        }
    }

    /**
     * Compares by reference, so passing the same object again does not redraw. postInvalidate lets
     * this be called off the UI thread.
     */
    public void setLandingInfo(AckVcSetRectF landingInfo) {
        if(this.landingInfo != landingInfo){
            this.landingInfo = landingInfo;
            postInvalidate();
         }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (landingInfo == null) return;
        // Nothing is drawn for targets shorter than 10 frame units or with a classifier below 3.
        if (landingInfo.getHeight() < 10 || landingInfo.getClassifier() < 3) {
            return;
        }
        // Target coordinates come in a 640x480 frame; map them onto the view around its center
        int x = centerX + (int)(landingInfo.getX() * 1.0f / 640 * viewWidth);
        // Frame y is subtracted because it grows upward while screen y grows downward. In a
        // 400×300 view, x = 64 maps to 200 + 64/640×400 = 240.
        int y = centerY - (int)(landingInfo.getY() * 1.0f / 480 * viewHeight);
        int width = (int)(landingInfo.getWidth() * 1.0f / 640 * viewWidth);
        int height = (int)(landingInfo.getHeight() * 1.0f / 480 * viewHeight);
        // Half of the smaller scaled side, so the square bounds fit inside the target rectangle.
        int minimum = Math.min(width, height) / 2;
        landingIcon.setBounds(x - minimum, y - minimum, x + minimum, y + minimum);
        landingIcon.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The width is forced to match the 640×480 frame ratio; for example, a 300 px height gives
        // a width of exactly 400.
        super.onMeasure(MeasureSpec.makeMeasureSpec(totalHeight * 4 / 3, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        centerX = w / 2;
        centerY = h / 2;
    }
}
