/*
 * Draws a clip drawable filled to a level set by setProgress and rotated by setAngle, rendering it
 * into a new bitmap on every draw. setProgress turns an angle's sine into a ClipDrawable level
 * from 0 to 10000, and setAngle stores a rotation in degrees. Both request a redraw.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.app.x8p.R;

/**
 * 自定义仰角view
 */

public class BallProgress extends View {
    /**
     * ClipDrawable level on the 0–10000 scale; 5000 is half filled and matches a zero angle in
     * setProgress.
     */
    private float progress = 5000;
    private float angle = 0;
    /**
     * Only the three-argument constructor creates it; the other constructors leave it null.
     */
    private Paint paint;

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public BallProgress(Context context) {
        super(context);
    }

    public BallProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BallProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private Bitmap getRectangleBitmap() {
        // Each call allocates a bitmap three pixels smaller than the view, so the view must be
        // wider and taller than 3 pixels for createBitmap to succeed.
        int width = getWidth() - 3;
        int height = getHeight() - 3;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The resource must be a clip drawable, or this cast throws.
        ClipDrawable drawable = (ClipDrawable) getContext().getResources().getDrawable(R.drawable.x8s_main_clip_ball);
        //绘制范围
        drawable.setBounds(new Rect(0, 0, width, height));
        //设置进度
        drawable.setLevel((int) progress);
        //通过画布画出来
        Canvas canvas = new Canvas(output);
        // The rotation is applied about the bitmap centre before drawing, so the clipped fill
        // appears tilted.
        canvas.rotate(angle, width / 2, height / 2);
        drawable.draw(canvas);
        return output;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap rectangleBitmap = getRectangleBitmap();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        canvas.drawBitmap(rectangleBitmap, 0, 0, paint);
    }

    /**
     * 设置角度
     *
     * @param degrees 角度
     */
    public void setAngle(float degrees) {
        if (degrees >= 0) {
            this.angle = degrees;
        } else {
            // Equals 360 + degrees, so -30 becomes 330: the same turn, kept non-negative.
            this.angle = 180 - Math.abs(degrees) + 180;
        }
        postInvalidate();
    }

    /**
     * 设置进度
     *
     * @param angle 角度
     */
    public void setProgress(float angle) {
        // All three branches amount to 5000 + sin × 5000, and the next step flips the result. For
        // example, 30 degrees gives 7500, then |10000 - 7500| = 2500; -30 degrees gives 7500, and
        // 90 degrees gives 0.
        double v = Math.sin(Math.PI * angle / 180);
        if (v == 0) {
            progress = 5000;
        } else if (v > 0) {
            progress = (float) (5000 + v * 5000);
        } else {
            progress = (float) (5000 - Math.abs(v * 5000));
        }
        progress = Math.abs(10000 - progress);
        postInvalidate();
    }
}
