/*
 * A TextView that also draws a bitmap, taken from the rotate_drawable attribute, rotated about the
 * view centre. While rotating, each onDraw advances the angle by deltaStep and posts another
 * invalidate, so drawing repeats frame after frame and the bitmap spins. The bitmap is painted
 * only after setRotateVisible(true), but the angle keeps advancing while it is hidden.
 */
package com.briritor.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.feimi.common.R;

/**
 * 旋转图标
 */
public class RotateImageView extends TextView {
    private Bitmap bitmap;
    private boolean rotating;
    private boolean visible;

    private int rotation = 0;
    private int deltaStep = 2;
    private boolean clockwise = true;

    private Matrix matrix;
    private Paint paint;

    public RotateImageView(Context context) {
        super(context);
        if (isInEditMode()) return;
        init(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateImageView);
        int drawableId = typedArray.getResourceId(R.styleable.RotateImageView_rotate_drawable, 0);
        // Without the attribute the bitmap stays null and only the text is drawn.
        if (drawableId != 0){
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        }
        typedArray.recycle();
        matrix = new Matrix();
        // Clockwise counts up from 0 and counter-clockwise counts down from 360, matching the wrap
        // checks in onDraw. Since clockwise is still true here, the start is always 0.
        if (clockwise){
            rotation = 0;
        }else {
            rotation = 360;
        }
    }


    /**
     * Posts a redraw only on change. Setting false stops the spin, because the next onDraw no
     * longer posts another frame.
     */
    public void setRotating(boolean rotating) {
        if (this.rotating != rotating) {
            this.rotating = rotating;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && visible){
            // The rotation pivot is the measured centre, so the bitmap turns in place around the
            // view's middle.
            matrix.setRotate(rotation, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        if (rotating){
            if (clockwise){
                //顺时针
                rotation += deltaStep;
                // With the default step of 2, 358 goes to 360 and is reset to 0.
                if (rotation == 360){
                    rotation = 0;
                }
            }else {
                //逆时针
                rotation -= deltaStep;
                if (rotation == 0){
                    rotation = 360;
                }
            }
            // Queues the next frame, and this is what keeps the animation running.
            postInvalidate();
        }
    }

    /**
     * Takes effect from the next frame and does not itself trigger a redraw.
     */
    public void setDeltaStep(int deltaStep) {
        this.deltaStep = deltaStep;
    }

    /**
     * Changes direction from the current angle, without resetting it to 0 or 360.
     */
    public void setRotateOrientation(boolean clockwise){
        this.clockwise = clockwise;

    }

    public void setRotateVisible(boolean visible) {
        this.visible = visible;
    }
}
