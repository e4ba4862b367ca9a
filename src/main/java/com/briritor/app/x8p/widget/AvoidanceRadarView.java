/*
 * Draws eight obstacle-distance icons onto a transparent TextureView surface, locking and posting
 * the canvas from whichever thread calls drawIcons or clearCanvas. The surface callbacks set and
 * clear surfaceReady, and both drawing methods return without drawing until it is true.
 * onSizeChanged supplies the size used to place the icons. Each drawIcons call clears the surface,
 * draws entries 0–3 as upright icons and entries 4–7 as the same icons turned 180 degrees, and
 * picks red, yellow or green for each distance.
 */
package com.briritor.app.x8p.widget;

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

import com.briritor.app.x8p.R;

import java.util.List;

import app.util2.AppLog;
import app.util2.DensityUtil2;

/**
 * Description 避障图
 */
public class AvoidanceRadarView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Index i holds the icon for sector i. Both the upright and the rotated loop use the same
     * index, and each colour array has four entries to match the two loops of four.
     */
    private final int[] redIcons = new int[]{
            R.drawable.x8s21_pic_avoid_red_1,
            R.drawable.x8s21_pic_avoid_red_2,
            R.drawable.x8s21_pic_avoid_red_3,
            R.drawable.x8s21_pic_avoid_red_4
    };

    private final int[] greenIcons = new int[]{
            R.drawable.x8s21_pic_avoid_green_1,
            R.drawable.x8s21_pic_avoid_green_2,
            R.drawable.x8s21_pic_avoid_green_3,
            R.drawable.x8s21_pic_avoid_green_4
    };

    private final int[] yellowIcons = new int[]{
            R.drawable.x8s21_pic_avoid_yellow_1,
            R.drawable.x8s21_pic_avoid_yellow_2,
            R.drawable.x8s21_pic_avoid_yellow_3,
            R.drawable.x8s21_pic_avoid_yellow_4
    };
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    /**
     * Volatile so a change made by the surface callbacks is seen by a thread that calls the
     * drawing methods.
     */
    private volatile boolean surfaceReady;

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(4);
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtil2.sp2px(getContext(), 15f));
    }

    private void initView() {
        // Registers this view for its own surface callbacks, which set and clear surfaceReady.
        setSurfaceTextureListener(this);
        // Non-opaque so pixels cleared to transparent show whatever lies beneath the view.
        setOpaque(false);
        initPaint();
    }

    /**
     * Wipes every pixel to transparent and posts the empty frame. It does nothing if the surface
     * is not ready, is not available or cannot be locked.
     */
    public void clearCanvas() {
        AppLog.info("AvoidanceRadarView", "clearSurfaceTexture:" + surfaceReady);
        if (!surfaceReady) return;
        if (!isAvailable()) return;
        Canvas canvas = lockCanvas();
        if (canvas == null) return;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        unlockCanvasAndPost(canvas);
    }

    /**
     * distances must hold at least eight entries. Each value picks a colour: 4 or less is red, above
     * 4 up to 8 is yellow, above 8 is green. For example, 4.0 is red, 8.0 is yellow and 8.1 is
     * green.
     */
    public void drawIcons(List<Float> distances, String leftText, String rightText) {
        if (!surfaceReady) return;
        if (!isAvailable()) return;
        Canvas canvas = lockCanvas();
        if (canvas == null) return;
        SurfaceTexture surfaceTexture = getSurfaceTexture();
        if (getSurfaceTexture() != null && surfaceTexture.isReleased()) return;
        // CLEAR mode replaces pixels instead of blending them, so icons from the previous frame do
        // not remain.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for (int i = 0; i < 4; i++) {
            float v = distances.get(i);
            Bitmap bitmap;
            if (v <= 4) {
                bitmap = BitmapFactory.decodeResource(getResources(), redIcons[i]);
                // Centres the icon horizontally, with its top at a fifth of the height. For a
                // 400-wide view and a 120-wide icon, the left edge is (400 - 120) / 2 = 140.
                canvas.drawBitmap(bitmap, (viewWidth - bitmap.getWidth()) / 2f, viewHeight / 5f, paint);
                // Icons are decoded from resources on every call, so each bitmap's memory is freed
                // as soon as it has been drawn.
                bitmap.recycle();
            } else if (v <= 8) {
                bitmap = BitmapFactory.decodeResource(getResources(), yellowIcons[i]);
                canvas.drawBitmap(bitmap, (viewWidth - bitmap.getWidth()) / 2f, viewHeight / 5f, paint);
                bitmap.recycle();
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), greenIcons[i]);
                canvas.drawBitmap(bitmap, (viewWidth - bitmap.getWidth()) / 2f, viewHeight / 5f, paint);
                bitmap.recycle();
            }
        }
        float x = viewWidth / 2f;
        Bitmap bitmap;
        for (int j = 0; j < 4; j++) {
            // Entries 4–7 reuse icon index j, so entry 4 gets the same artwork as entry 0, only
            // turned.
            float v = distances.get(j + 4);
            if (v <= 4) {
                bitmap = BitmapFactory.decodeResource(getResources(), redIcons[j]);
                Matrix matrix = new Matrix();
                // For a 400×500 view and a 120×100 icon, rotating about (200, 200) puts the icon
                // at x 280..400, y 300..400. Shifting it by -200 + 60 moves it to x 140..260, so
                // it ends up horizontally centred with its bottom edge at 80% of the height.
                matrix.postRotate(180, x, viewHeight * 0.4f);
                matrix.postTranslate(-x + (bitmap.getWidth() / 2f), 0);
                canvas.drawBitmap(bitmap, matrix, paint);
                bitmap.recycle();
            } else if (v <= 8) {
                bitmap = BitmapFactory.decodeResource(getResources(), yellowIcons[j]);
                Matrix matrix = new Matrix();
                matrix.postRotate(180, x, viewHeight * 0.4f);
                matrix.postTranslate(-x + (bitmap.getWidth() / 2f), 0);
                canvas.drawBitmap(bitmap, matrix, paint);
                bitmap.recycle();
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), greenIcons[j]);
                Matrix matrix = new Matrix();
                matrix.postRotate(180, x, viewHeight * 0.4f);
                matrix.postTranslate(-x + (bitmap.getWidth() / 2f), 0);
                canvas.drawBitmap(bitmap, matrix, paint);
                bitmap.recycle();
            }
        }
        // Posts the frame and releases the lock, even if the surface went away while drawing.
        unlockCanvasAndPost(canvas);
    }

    public AvoidanceRadarView(Context context) {
        super(context);
        initView();
    }

    public AvoidanceRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Drawing calls made before this point return without drawing.
        surfaceReady = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        AppLog.info("AvoidanceRadarView", "onSurfaceTextureSizeChanged: w=" + width);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        AppLog.info("AvoidanceRadarView", "onSurfaceTextureDestroyed:");
        // Cleared before the texture is released, so later draw calls return early.
        surfaceReady = false;
        // Returning true tells the TextureView to release the texture after this callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Icon placement reads these sizes, which stay zero until the first layout.
        this.viewWidth = w;
        this.viewHeight = h;
        AppLog.info("AvoidanceRadarView", "onSurfaceTextureSizeChanged: w=" + w);
    }
}
