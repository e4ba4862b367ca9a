/*
 * Draws an eight-sector obstacle radar onto a transparent TextureView surface. The SurfaceTexture
 * callbacks set and clear a volatile availability flag, and onSizeChanged records the view size.
 * Both drawRadar and clearCanvas check the flag and isAvailable before locking the canvas, so
 * calls made before the surface exists or after it is destroyed do nothing. Each drawRadar call
 * clears the frame and stacks four upright and four rotated icons, each taken from the red, yellow
 * or green set according to its distance.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.briritor.app.x8d.R;

import java.util.List;

import app.util2.AppLog;
import app.util2.DensityUtil2;

public class AvoidanceRadarView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "AvoidanceRadarView";
    /**
     * Set in onSizeChanged and read by drawRadar's layout math; both stay 0 until the first
     * layout.
     */
    private int width;
    private int height;
    /**
     * Only drawRadar's drawBitmap calls use this paint.
     */
    private Paint paint;
    /**
     * The loops index each of the three arrays with 0–3, and the same index serves an upright
     * entry and its rotated counterpart, so each array needs at least four icons.
     */
    private final int[] redIcons = {
            R.drawable.x8s21_pic_avoid_red_1,
            R.drawable.x8s21_pic_avoid_red_2,
            R.drawable.x8s21_pic_avoid_red_3,
            R.drawable.x8s21_pic_avoid_red_4
    };
    private final int[] greenIcons = {
            R.drawable.x8s21_pic_avoid_green_1,
            R.drawable.x8s21_pic_avoid_green_2,
            R.drawable.x8s21_pic_avoid_green_3,
            R.drawable.x8s21_pic_avoid_green_4
    };
    private final int[] yellowIcons = {
            R.drawable.x8s21_pic_avoid_yellow_1,
            R.drawable.x8s21_pic_avoid_yellow_2,
            R.drawable.x8s21_pic_avoid_yellow_3,
            R.drawable.x8s21_pic_avoid_yellow_4
    };

    /**
     * The SurfaceTexture callbacks write this and the draw methods read it; volatile makes a write
     * visible to whichever thread calls drawRadar or clearCanvas next.
     */
    private volatile boolean surfaceAvailable = false;

    public AvoidanceRadarView(Context context) {
        super(context);
        initView();
    }

    public AvoidanceRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(4);
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtil2.sp2px(getContext(), 15));
    }

    private void initView() {
        setSurfaceTextureListener(this);
        // The view is non-opaque, so the transparent pixels left by a CLEAR fill show the views
        // underneath.
        setOpaque(false);
        initPaint();
    }

    /**
     * Wipes the surface to fully transparent pixels and posts that frame, and returns quietly when
     * the flag is down, the view is not available or lockCanvas gives null.
     */
    public void clearCanvas() {
        AppLog.info(TAG, "clearSurfaceTexture:" + surfaceAvailable);
        if (!surfaceAvailable) {
            return;
        }
        if(!this.isAvailable()){
            return;
        }
        Canvas canvas = lockCanvas();
        if (canvas == null) return;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        unlockCanvasAndPost(canvas);
    }

    /**
     * distances needs at least eight entries. Indexes 0–3 are drawn upright and 4–7 are drawn
     * rotated. The thresholds are inclusive: 4.0 is red, 8.0 is yellow and 8.01 is green.
     */
    public void drawRadar(List<Float> distances, String leftText,
                          String rightText) {
        if(surfaceAvailable == false){
            return;
        }
        if(!this.isAvailable()){
            return;
        }
        Canvas canvas = lockCanvas();
        if (canvas == null) return;

        SurfaceTexture surfaceTexture = getSurfaceTexture();
        if(getSurfaceTexture() != null  && surfaceTexture.isReleased() ){
            return;
        }

        // CLEAR mode zeroes every pixel, so icons from the previous frame never show through the
        // new ones.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // First four distances: sector icons drawn upright
        for (int i = 0; i < 4; i++) {
            // All four upright icons share one anchor, centred horizontally with their top at one
            // fifth of the height, so they are drawn over one another. The loop index picks the
            // icon and the distance picks its colour set.
            float distance = distances.get(i);
            if(distance <= 4.0f) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), redIcons[i]);
                canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2f, height / 5f, paint);
                // Each icon is decoded on every call and recycled right after it is drawn, so no
                // bitmap is kept between frames.
                bitmap.recycle();
            }else if(distance <= 8.0f) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), yellowIcons[i]);
                canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2f, height / 5f, paint);
                bitmap.recycle();
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), greenIcons[i]);
                canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2f, height / 5f, paint);
                bitmap.recycle();
            }
        }
        // Next four distances: the same icons rotated by 180 degrees
        float centerX = width / 2f;
        for (int i = 0; i < 4; i++) {
            float distance = distances.get(i + 4);
            if (distance <= 4.0f) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), redIcons[i]);
                Matrix matrix = new Matrix();
                // Rotating 180° about (centerX, 0.4·height) and then shifting by −centerX +
                // bitmapWidth/2 centres the icon horizontally and mirrors the upright placement
                // about mid-height. With width 400, height 500 and a 100×80 icon, the rotation
                // puts it at x 300–400, y 320–400, and the shift moves it to x 150–250. The
                // upright copy sits at x 150–250, y 100–180.
                matrix.postRotate(180, centerX, height * 0.4f);
                matrix.postTranslate(-centerX + bitmap.getWidth() / 2f, 0);
                canvas.drawBitmap(bitmap, matrix, paint);
                bitmap.recycle();
            } else if (distance <= 8.0f) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), yellowIcons[i]);
                Matrix matrix = new Matrix();
                matrix.postRotate(180, centerX, height * 0.4f);
                matrix.postTranslate(-centerX + bitmap.getWidth() / 2f, 0);
                canvas.drawBitmap(bitmap, matrix, paint);
                bitmap.recycle();
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), greenIcons[i]);
                Matrix matrix = new Matrix();
                matrix.postRotate(180, centerX, height * 0.4f);
                matrix.postTranslate(-centerX + bitmap.getWidth() / 2f, 0);
                canvas.drawBitmap(bitmap, matrix, paint);
                bitmap.recycle();
            }
        }

        // Posts the frame and releases the lock, even if the surface went away while drawing.
        unlockCanvasAndPost(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These are the only writes to width and height. onSurfaceTextureSizeChanged below only
        // logs.
        width = w;
        height = h;
        AppLog.info(TAG, "onSurfaceTextureSizeChanged: w=" + width);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Only the flag changes here. Nothing is drawn until the next drawRadar call.
        surfaceAvailable = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        AppLog.info(TAG, "onSurfaceTextureSizeChanged: w=" + width);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        AppLog.info(TAG, "onSurfaceTextureDestroyed:");
        surfaceAvailable = false;
        // Returning true lets the TextureView release the SurfaceTexture, per the TextureView
        // contract. Clearing the flag stops any further drawing.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
