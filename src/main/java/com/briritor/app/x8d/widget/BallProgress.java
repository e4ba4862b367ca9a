/*
 * Renders one ClipDrawable resource clipped by a pitch-derived level and rotated by an angle.
 * setProgress turns a pitch in degrees into a Drawable level, and setAngle stores a rotation. Both
 * request a redraw through postInvalidate, which may be called from any thread. Each onDraw builds
 * a fresh bitmap with the clipped, rotated drawable and copies it onto the view.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.app.x8d.R;

public class BallProgress extends View {
    /**
     * Drawable level for the clip, in the range 0–10000. A zero pitch produces 5000, the same as
     * the starting value.
     */
    private float progress = 5000f;
    private float angle = 0f;
    /**
     * Only the three-argument constructor creates this paint. With the other two constructors it
     * stays null, which Canvas.drawBitmap accepts.
     */
    private Paint paint;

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

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private Bitmap getRectangleBitmap() {
        // The bitmap is 3 px narrower and shorter than the view, so the view must be at least 4 px
        // each way or createBitmap throws. The last 3 px on the right and bottom stay empty.
        int width = getWidth() - 3;
        int height = getHeight() - 3;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ClipDrawable clipDrawable = (ClipDrawable) getContext().getResources().getDrawable(R.drawable.x8s_main_clip_ball);
        Rect bounds = new Rect(0, 0, width, height);
        clipDrawable.setBounds(bounds);
        clipDrawable.setLevel((int) progress);
        Canvas canvas = new Canvas(bitmap);
        // The pivot is the bitmap centre truncated to whole pixels, so a 101 px width pivots at
        // 50.
        canvas.rotate(angle, width / 2, height / 2);
        clipDrawable.draw(canvas);
        return bitmap;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = getRectangleBitmap();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    public void setAngle(float angle) {
        if (angle >= 0) {
            this.angle = angle;
        } else {
            // This equals 360 + angle, which maps a negative angle into 0–360, so −30 becomes 330.
            // Non-negative angles are kept as given and are never wrapped.
            this.angle = 180f - Math.abs(angle) + 180f;
        }
        postInvalidate();
    }

    public void setProgress(float pitch) {
        double minValue = 5000d;
        double maxValue = 10000d;

        // All three branches compute 5000 + 5000·sin(pitch), and the final step flips that to 5000
        // − 5000·sin(pitch), giving levels 0–10000. Pitch 30 gives 7500 and then 2500, and pitch
        // −90 gives 0 and then 10000.
        double sin = Math.sin(pitch * Math.PI / 180);
        if (sin == 0) {
            progress = (float) minValue;
        } else if (sin > 0) {
            progress = (float) (sin * (maxValue - minValue) + minValue);
        } else {
            progress = (float) (minValue - Math.abs(sin * (maxValue - minValue)));
        }
        progress = Math.abs((float) maxValue - progress);
        postInvalidate();
    }
}
