/*
 * Draws a transparent obstacle overlay from radar distance frames on its own render thread. When
 * the surface is created it starts a HandlerThread and registers a radar listener with
 * CameraStateHolder. Each frame the listener receives is posted to that thread, where drawRadar
 * clears the canvas, draws one coloured icon per distance ring for two sensor groups and prints
 * the distances. surfaceDestroyed reverses this by stopping posts, unregistering and quitting the
 * thread, while the size recorded in surfaceChanged positions every icon and text line.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.utils.DecimalFormatUtil;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.x8sdk.entity.FcRadarData;
import com.briritor.x8sdk.listener.RadarListener;
import com.briritor.x8sdk.manager.CameraStateHolder;

/***
 * 雷达障碍图
 */
public class AvoidanceRadarView extends SurfaceView implements SurfaceHolder.Callback {


    /**
     * Icon ids indexed by ring 0 to 3; all three arrays must keep four entries to match the loop
     * count in drawRadar. Red marks the closest band, yellow the middle and green the far one.
     */
    private final int[] redIcons = new int[]{

      R.drawable.x8s21_pic_avoid_red_1,
      R.drawable.x8s21_pic_avoid_red_2,
      R.drawable.x8s21_pic_avoid_red_3,
      R.drawable.x8s21_pic_avoid_red_4,
    };
    private final int[] greenIcons = new int[]{

            R.drawable.x8s21_pic_avoid_green_1,
            R.drawable.x8s21_pic_avoid_green_2,
            R.drawable.x8s21_pic_avoid_green_3,
            R.drawable.x8s21_pic_avoid_green_4,
    };
    private final int[] yellowIcons = new int[]{
            R.drawable.x8s21_pic_avoid_yellow_1,
            R.drawable.x8s21_pic_avoid_yellow_2,
            R.drawable.x8s21_pic_avoid_yellow_3,
            R.drawable.x8s21_pic_avoid_yellow_4,
    };
    private Paint paint;
    private StringBuilder textBuilder;

    public AvoidanceRadarView(Context context) {
        super(context);
        initHolder();
    }

    public AvoidanceRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    /**
     * Surface size in pixels from surfaceChanged, zero until that callback arrives.
     */
    private int viewWidth, viewHeight;

    private SurfaceHolder holder;
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Rendering gets a dedicated looper so decoding and drawing run off the thread that
        // delivers radar data.
        renderThread = new HandlerThread("avoidance_render_thread");
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());
        CameraStateHolder.getInstance().setRadarListener(dataListener);
        // Set last, after the handler exists, because onRadarData only posts while this flag is
        // true.
        renderEnabled = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag is cleared first so a frame arriving during teardown is dropped instead of
        // posted; pending draws are removed afterwards.
        renderEnabled = false;
        CameraStateHolder.getInstance().setRadarListener(null);
        renderThread.quit();
        renderHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A translucent format plus setZOrderOnTop lets the cleared canvas show the views underneath
     * while the icons draw above them.
     */
    private void initHolder() {

        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        initPaint();
        textBuilder = new StringBuilder();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.RED);//设置红色
        paint.setStrokeWidth(4);//设置画笔宽度为4px
        paint.setAntiAlias(true);//防止边缘的锯齿
        // 15dp is converted to pixels so the distance text keeps its size across screen densities.
        float fontHeight = DensityUtils.dp2px(getContext(),15);
        paint.setTextSize(fontHeight);//字体大小
    }

    /**
     * Volatile because the surface callbacks write it while whichever thread calls onRadarData
     * reads it.
     */
    private volatile boolean renderEnabled;
    private HandlerThread renderThread;
    private Handler renderHandler;
    private final RadarListener dataListener = new RadarListener() {
        @Override
        public void onRadarData(FcRadarData data) {
            if (!renderEnabled){
                return;
            }
            renderHandler.post(new Runnable() {
                @Override
                public void run() {
                    drawRadar(data);
                }
            });
        }
    };

    private void drawRadar(FcRadarData fcRadar){
        // lockCanvas returns null when the surface cannot be drawn on; the frame is then skipped,
        // and no unlock is needed.
        Canvas canvas = holder.lockCanvas();
        if(null == canvas){
            return;
        }
        // CLEAR mode wipes the previous frame to full transparency, since each frame redraws
        // everything.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        textBuilder.setLength(0);
        short[] source = fcRadar.getDistances();
        for (int i = 0; i < 4; i++) {

            // Each ring reads a pair counting down from index 7: ring 0 uses 7 and 6, ring 3 uses
            // 1 and 0. Masking with 0xFFFF reads the short as unsigned, and 0.01 scales it to the
            // metre values the thresholds use; e.g. 150 and 320 give 1.5 and 3.2, and the minimum
            // 1.5 picks yellow. Above 18 no icon is drawn, and a raw -1 becomes 655.35.
            float left = (0XFFFF & source[7-(i*2)])*0.01f;
            float right = (0XFFFF & source[6-(i*2)])*0.01f;
            float value = Math.min(left,right);


            if (value <= 0.5) {
                // Bitmaps are decoded per frame and recycled right after drawing, so none is kept
                // between frames.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), redIcons[i]);
                // Top group: the icon is centred horizontally, with its top at one fifth of the
                // height.
                canvas.drawBitmap(bitmap, (viewWidth -bitmap.getWidth())/2.0f, viewHeight /5.0f, paint);
                bitmap.recycle();
            }else if (value <= 3) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), yellowIcons[i]);
                canvas.drawBitmap(bitmap, (viewWidth -bitmap.getWidth())/2.0f, viewHeight /5.0f, paint);
                bitmap.recycle();
            }else if (value <= 18) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), greenIcons[i]);
                canvas.drawBitmap(bitmap, (viewWidth -bitmap.getWidth())/2.0f, viewHeight /5.0f, paint);
                bitmap.recycle();
            }
            String leftStr = DecimalFormatUtil.format(left,2);
            String rightStr = DecimalFormatUtil.format(right,2);

            textBuilder.append(leftStr).append("   ").append(rightStr).append("   ");
        }
        // The eight distances of this group go on one line starting at 30% of the width, near the
        // top.
        float textWidth = viewWidth *0.3f;
        float textHeight = viewHeight *0.17f;
        canvas.drawText(textBuilder.toString(),textWidth,textHeight,paint);

        textBuilder.setLength(0);
        float width = viewWidth /2.0f;

        for (int i = 0; i < 4; i++) {
            // The second group reads ascending pairs, 28 and 29 for ring 0 up to 34 and 35 for
            // ring 3.
            float left = (0|0XFFFF &source[28+(i*2)])*0.01f;
            float right = (0XFFFF &source[29+(i*2)])*0.01f;
            float value = Math.min(left,right);
            // Unlike the first group, a value of zero draws nothing here (there it draws red), and
            // the middle band uses a strict < 3, so exactly 3 falls to green.
            if (value <= 0) {//超出
                LogUtil.d("AvoidanceRadarView", "避障识别不到，无效数据");
            } else if (value <= 0.5) {//0.5m
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), redIcons[i]);
                Matrix matrix = new Matrix();
                // Rotating 180 degrees about (W/2, 0.4H), then shifting by bw/2 - W/2, maps a
                // bitmap point (x, y) to (W/2 + bw/2 - x, 0.8H - y). The icon is flipped but still
                // centred horizontally and spans 0.8H - bh to 0.8H, mirroring the top group about
                // mid-height.
                matrix.postRotate(180, width, viewHeight *0.4f);
                matrix.postTranslate(-width +bitmap.getWidth()/2.0f,0);
                canvas.drawBitmap(bitmap, matrix, paint);
                bitmap.recycle();
            }else if (value < 3) {//3m
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), yellowIcons[i]);
                Matrix matrix = new Matrix();
                matrix.postRotate(180, width, viewHeight *0.4f);
                matrix.postTranslate(-width +bitmap.getWidth()/2.0f,0);
                canvas.drawBitmap(bitmap, matrix, paint);
                bitmap.recycle();
            }else if (value <= 18) {//18m
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), greenIcons[i]);
                Matrix matrix = new Matrix();
                matrix.postRotate(180, width, viewHeight *0.4f);
                matrix.postTranslate(-width + bitmap.getWidth()/2.0f,0);
                canvas.drawBitmap(bitmap, matrix, paint);
                bitmap.recycle();
            }
            String leftStr = DecimalFormatUtil.format(left,2);
            String rightStr = DecimalFormatUtil.format(right,2);
            textBuilder.append(leftStr).append("   ").append(rightStr).append("   ");
        }
        textWidth = viewWidth *0.3f;
        // The second text line sits at 85% of the height, below the flipped icons.
        textHeight = viewHeight *0.85f;
        canvas.drawText(textBuilder.toString(),textWidth,textHeight,paint);

        // Releases the canvas locked at the start and shows this frame.
        holder.unlockCanvasAndPost(canvas);
        LogUtil.i("AvoidanceRadarView","画避障线");
    }
}
