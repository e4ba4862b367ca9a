/*
 * Draws a speed gauge: a fixed arc bitmap, a coloured stroke along part of an arc path, and a ball
 * bitmap placed on that path at progressRate, a fraction of the path's length. onSizeChanged
 * builds the path from the view size and the arc bitmap and caches its length, which onDraw reads
 * on every frame. The rate is set either by dragging, which also notifies the listener, or by
 * setSpeed, which is ignored while a drag is in progress.
 */
package com.briritor.app.x8d.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.app.x8d.R;

import app.util2.AppLog;

public class SpeedBallView extends View {

    // Bitmap
    private Bitmap circleBitmap;

    private Bitmap arcBitmap;

    // 画笔
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // circle width/height
    private int circleWidth;
    private int circleHeight;

    // 当前 X 位置
    private final float centerX = 368;

    // path
    private Path path;
    private PathMeasure pathMeasure;

    // pos/tan
    private final float[] pos = new float[2];
    /**
     * pos receives the x,y of the progress point from getPosTan and is used to place the ball.
     */
    private final float[] tan = new float[2];

    // 路径总长度
    private float pathLength;

    // circle bounds
    private RectF circleRect;

    // 当前进度比率
    private float progressRate = 0.5f;

    // 中点到当前进度的片段
    private Path segmentPath;


    private RectF arcRect;
    private OnProgressRateListener progressListener;
    private boolean isDragging;
    private float touchDownX;
    private float touchDownY;

    public SpeedBallView(Context context) {
        super(context);
        init(context);
    }

    public SpeedBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 获取circle bitmap
        Resources res = context.getResources();
        circleBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_speed_circle);

        // circle assign width/height
        circleWidth = circleBitmap.getWidth();
        circleHeight = circleBitmap.getHeight();

        // 初始化画笔
        paint.setColor(Color.parseColor("#0EE6DA"));
        paint.setStrokeWidth(36);
        paint.setStyle(Paint.Style.STROKE);

        // 初始化 Path
        path = new Path();
        pathMeasure = new PathMeasure();

        // 初始化 RectF
        circleRect = new RectF();

        segmentPath = new Path();

        arcRect = new RectF(46, -178, getWidth() - 46, 178);

        arcBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_speed_arc);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float start;
        float stop;

        canvas.drawBitmap(arcBitmap, (getWidth() - arcBitmap.getWidth()) / 2.0f, (getHeight() - arcBitmap.getHeight()) / 2.0f, paint);

        // 获取图片所在点位置坐标参数
        start = pathLength * progressRate;
        // getPosTan pins the distance to 0..pathLength, so a rate outside 0..1 leaves the ball at
        // one end of the arc.
        pathMeasure.getPosTan(pathLength * progressRate, pos, tan);

        // 中点到当前进度的片段
        segmentPath.reset();
        // The stroke runs between the path's midpoint and the ball, ordered so start is never
        // above stop: with pathLength 400, rate 0.25 gives 100..200, rate 0.75 gives 200..300, and
        // rate 0.5 gives an empty segment.
        if (!(start < pathLength * 0.5f)) {
            start = pathLength * 0.5f;
            stop = pathLength * progressRate;
        } else {
            stop = pathLength * 0.5f;
        }
        pathMeasure.getSegment(start, stop, segmentPath, true);

        // 设置ImageView的位置
        circleRect.left = pos[0] - circleWidth / 2.0f;
        circleRect.top = pos[1] - circleHeight;
        circleRect.right = pos[0] + circleWidth / 2.0f;
        circleRect.bottom = pos[1];

        // 绘制做圆弧
        canvas.drawPath(segmentPath, paint);

        // Drawn last and centred on the progress point, so the ball covers the end of the stroke.
        canvas.drawBitmap(circleBitmap, pos[0] - circleWidth / 2f, pos[1] - circleHeight / 2.0f, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        RectF arcRect = new RectF(0, -h, w, h);

        // The oval is centred horizontally on the arc bitmap; its top and bottom are moved by
        // fixed pixel offsets from the bitmap's centred position.
        arcRect.left = (w - arcBitmap.getWidth()) / 2.0f;
        arcRect.top = (h - arcBitmap.getHeight()) / 2.0f - arcBitmap.getHeight() - 90.0f;
        arcRect.right = arcRect.left + arcBitmap.getWidth();
        arcRect.bottom = h - (h - arcBitmap.getHeight()) / 2.0f - 28.0f;

        // 将圆弧加入到Path
        path.reset();
        // Angles run clockwise from three o'clock with y pointing down, so the arc starts at 148°
        // (lower left) and sweeps back through 90° (the bottom) to 32° (lower right); distance 0
        // is the left end, and by symmetry half the length is the bottom point.
        path.addArc(arcRect, 148f, -116f);
        // forceClosed false keeps the closing chord out of the measured length.
        pathMeasure.setPath(path, false);

        // 获取路径总长度
        pathLength = pathMeasure.getLength();

        // 第一次进来,获取 xy 位置坐标[ImageView]
        pathMeasure.getPosTan(pathLength * progressRate, pos, tan);

        // 设置ImageView的位置
        circleRect.left = pos[0] - circleWidth / 2.0f;
        circleRect.top = pos[1] - circleHeight / 2.0f;
        circleRect.right = pos[0] + circleWidth / 2.0f;
        circleRect.bottom = pos[1] + circleHeight / 2.0f;

        AppLog.info("SpeedBallView", "pos[0]=" + pos[0] + ",pos[1]=" + pos[1] + ",tan[0]=" + tan[0] + ",tan[1]=" + tan[1]);
        AppLog.info("SpeedBallView", "onSizeChanged w=" + w + ",h=" + h);
        AppLog.info("SpeedBallView", "arc width = " + arcBitmap.getWidth() + ",height=" + arcBitmap.getHeight());

        this.arcRect.left = arcRect.left + 19;
        this.arcRect.top = arcRect.top - 47;
        this.arcRect.right = arcRect.right - 19;
        this.arcRect.bottom = arcRect.bottom - 47;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                touchDownX = x;
                touchDownY = y;
                setAlpha(1.0f);
                AppLog.info("speedball", "mIsTouchDrag=" + isDragging);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    break;
                }
                // Moves within 6 px horizontally of the down point change nothing, so a tap does
                // not make the ball jump.
                if (Math.abs(x - touchDownX) > 6) {
                    // Angle of the touch around (centerX, 0): straight below gives atan2(0, y) =
                    // 0, so 0.5; far right with y near 0 gives PI/2, so 1.0; far left gives 0;
                    // touches above y = 0 fall outside 0..1 and are clamped just below.
                    progressRate = (float) (Math.atan2(x - centerX, y) / Math.PI) + 0.5f;
                    if (progressRate < 0.0f) {
                        progressRate = 0.0f;
                    } else if (progressRate > 1.0f) {
                        progressRate = 1.0f;
                    }
                    setAlpha(1.0f);
                    invalidate();
                    if (progressListener != null) {
                        progressListener.onProgressRate(progressRate);
                    }
                }
                break;
            // Only ACTION_UP or ACTION_CANCEL clears isDragging; until then setSpeed is ignored.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
            default:
                break;
        }
        return true;
    }

    public interface OnProgressRateListener {
        void onProgressRate(float rate);
    }

    public void setOnProgressRateListener(OnProgressRateListener progressRateListener) {
        this.progressListener = progressRateListener;
    }

    /**
     * Linear map: speed 0 gives 0.5, 400 gives 0, -400 gives 1; speeds beyond ±400 give rates
     * outside 0..1, which this method does not clamp.
     */
    public void setSpeed(int speed) {
        if (isDragging) {
            // user draging
            return;
        }

        progressRate = (400 - speed) / 800.0f;
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }
}
