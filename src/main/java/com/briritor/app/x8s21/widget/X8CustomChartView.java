/*
 * Draws an adjustable power curve that is point-symmetric about the view centre, then draws a
 * scaled background bitmap over it, and lets drags change curValue in steps of 5 within
 * minLimit..maxLimit. updateValues clamps curValue and turns it into an exponent, then fills
 * values with level^exponent. The two draw methods scale those values by the largest one into y
 * offsets of up to 11 stepY from the centre. Each change calls the SeekChangeListener's
 * onSeekChanged, and lifting the finger after at least one change calls onSeekFinished.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.app.x8p.R;

import java.util.ArrayList;
import java.util.List;

public class X8CustomChartView extends View {


    // 滑动时的阈值
    private int scrollThreshold = 10;

    private double curValue = 10;
    private double maxLimit = 100;
    private double minLimit = 10;

    private int centerX;
    private int centerY;
    private Bitmap chartBitmap;

    // 曲线画笔及背景图画笔
    private Paint strokePaint;
    private Paint bitmapPaint;

    // 曲线分段数
    private int[] levels = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10,11,12};
    private int stepX;
    private int stepY;
    // 曲线各点对应的值
    private List<Integer> values = new ArrayList<>();
    private float maxValue;
    private GestureDetector gestureDetector;
    /**
     * Defaults to false, so scrolls are ignored until setEnable(true) is called.
     */
    private boolean enabled;

    private SeekChangeListener seekListener;
    /**
     * Set only when updateValues has notified a listener. A touch that changes nothing therefore
     * does not produce onSeekFinished on release.
     */
    private boolean awaitingRelease = false;

    // 滑动手势监听器
    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here is needed for GestureDetector to go on and report scroll events
            // for this gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (!enabled) {
                return true;
            }
            // distanceX is the previous x minus the current x, so a negative value means the
            // finger moved right and raises the value. On the vertical axis, an upward move
            // (positive distanceY) raises it and a downward move lowers it. Only one axis is
            // handled per event, with horizontal checked first.
            if (distanceX < -scrollThreshold) {
                if (curValue < maxLimit) {
                    // A step that overshoots the range, say from 97 set by setCurValue to 102, is
                    // clamped back to maxLimit by updateValues.
                    curValue += 5;
                    updateValues(true);
                    invalidate();
                }
            } else if (distanceX > scrollThreshold) {
                if (curValue > minLimit) {
                    curValue -= 5;
                    updateValues(true);
                    invalidate();
                }
            } else if (distanceY < -scrollThreshold) {
                if (curValue > minLimit) {
                    curValue -= 5;
                    updateValues(true);
                    invalidate();
                }
            } else if (distanceY > scrollThreshold) {
                if (curValue < maxLimit) {
                    curValue += 5;
                    updateValues(true);
                    invalidate();
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    };


    public X8CustomChartView(Context context) {
        super(context);
        init(context);
    }

    public X8CustomChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public double getCurValue() {
        return curValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRightCurve(canvas, strokePaint);
        drawLeftCurve(canvas, strokePaint);

        canvas.drawBitmap(chartBitmap, 0, 0, bitmapPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // 以整个控件的宽度高度计算值
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // step 和 封装的level数量有关
        stepX = getWidth() / 2 / (levels.length - 1);
        stepY = getHeight() / 2 / (levels.length - 1);
        super.onLayout(changed, left, top, right, bottom);
        // Replaces chartBitmap with a copy stretched to the view size. onDraw paints it at 0,0
        // after the curves, so it lies on top of them.
        chartBitmap = Bitmap.createScaledBitmap(chartBitmap, getWidth(), getHeight(), true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        gestureDetector.onTouchEvent(event);
        if (seekListener != null && awaitingRelease) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                seekListener.onSeekFinished(getId(), curValue);
                awaitingRelease = false;
            }
        }
        return true;
    }

    /**
     * Only stores the number. values and the drawn curve keep their old state until updateValues
     * runs.
     */
    public void setCurValue(double curValue) {
        this.curValue = curValue;
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    public void setOnSeekChangeListener(SeekChangeListener listener) {
        this.seekListener = listener;
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        // Runs before any listener can be set, so the initial values are built without notifying
        // and awaitingRelease stays false.
        updateValues(true);
        gestureDetector = new GestureDetector(context, gestureListener);

        bitmapPaint = new Paint();

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setDither(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(3);
        strokePaint.setColor(context.getResources().getColor(R.color.x8_fc_all_setting_blue));

        // A radius of 25 rounds the joints between the straight segments so the polyline reads as
        // a smooth curve.
        CornerPathEffect pathEffect=new CornerPathEffect(25);
        strokePaint.setPathEffect(pathEffect);
        chartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.x8_img_exp_setting);

    }

    /**
     * 画出第1象限（X轴正方向，Y轴负方向）
     *
     * @param canvas
     * @param paint
     */
    private void drawRightCurve(Canvas canvas, Paint paint) {
        Path path = new Path();
        for (int i = 0; i <= levels.length - 1; i++) {
            if (i == 0) {
                path.moveTo(centerX, valueToUpperY(values.get(0)));
            } else {
                path.lineTo(centerX + stepX * i, valueToUpperY(values.get(i)));
            }
            if (i == levels.length - 1) {
                path.lineTo(centerX + stepX * i, valueToUpperY(values.get(i)));
            }

        }
        canvas.drawPath(path,paint);
    }

    /**
     * 第1象限value换算Y坐标
     *
     * @param value
     * @return
     */
    private float valueToUpperY(int value) {
        // value is an int and maxValue a float, so the division is floating point. The largest
        // value maps to centerY minus 11 stepY, which is at or just inside the top edge.
        return centerY - ((value / maxValue) * (levels.length - 1) * stepY);
    }


    public void updateValues(boolean isSendChanged) {
        if (curValue > maxLimit) curValue = maxLimit;
        if (curValue < minLimit) curValue = minLimit;
        // Uses curValue over the range width, not its offset from minLimit. With the defaults
        // 10..100, curValue 10 gives about 2.33 and curValue 100 gives about 5.33, so a higher
        // value bends the curve more steeply.
        double x = (curValue) / (maxLimit - minLimit) * 3 + 2;

        values.clear();
        for (int i:levels) {
            // Results are truncated to int. With an exponent near 2.33, level 1 gives 1 and level
            // 12 gives about 329.
            values.add((int) (Math.pow(i, x)));
        }
        // Levels rise and the exponent stays positive, so the last entry is the largest. Dividing
        // by it keeps every normalized point within 0..1.
        maxValue = values.get(values.size() - 1);
        invalidate();
        if (isSendChanged && seekListener != null) {
            awaitingRelease = true;
            seekListener.onSeekChanged(getId(), curValue);
        }
    }

    /**
     * 画出第3象限（X轴负方向，Y轴正方向）
     *
     * @param canvas
     * @param paint
     */
    private void drawLeftCurve(Canvas canvas, Paint paint) {
        Path path = new Path();
        for (int i = 0; i <= levels.length - 1; i++) {
            if (i == 0) {
                path.moveTo(centerX, valueToLowerY(values.get(0)));
            } else {
                path.lineTo(centerX - stepX * i, valueToLowerY(values.get(i)));
            }
            if (i == levels.length - 1) {
                path.lineTo(centerX - stepX * i, valueToLowerY(values.get(i)));
            }

        }
        canvas.drawPath(path, paint);
    }

    /**
     * 第3象限value换算Y坐标
     *
     * @param value
     * @return
     */
    private float valueToLowerY(int value) {
        // Mirror of valueToUpperY: the same offset is added below the centre to draw the
        // third-quadrant half.
        return centerY + ((value / maxValue) * (levels.length - 1) * stepY);
    }

    public interface SeekChangeListener {

        void onSeekChanged(int viewId, double value);

        void onSeekFinished(int viewId, double value);
    }

}
