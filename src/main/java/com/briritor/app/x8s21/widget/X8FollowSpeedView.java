/*
 * Draws a horizontal speed bar whose progress grows from the center: rightwards when forward,
 * leftwards when not. It has a round thumb at the progress end and a fixed cursor in the middle.
 * Dragging, the step methods and setProgressTarget all set progressOffset (the thumb's pixel
 * distance from the center) and the direction flag, then request a redraw. Each draw reports the
 * fraction of the half-track to the listener, and after a touch release or a step it also signals
 * that the change finished. Targets set before the view has a width are held and applied on the
 * first draw.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.app.x8p.R;

public class X8FollowSpeedView extends View {
    private Paint paint;
    private RectF trackRect;// 线条
    private int lineBgColor = R.color.x8_follow_speed_line_bg;// 速度槽背景线条
    private int lineProgressColor = R.color.x8_follow_speed_line_progess;// 线条颜色
    private int cursorColor = R.color.x8_follow_speed_line_cursor;// 游标颜色
    private int lineHeight;//线条高度
    private int cursorWidth;// 游标宽度
    private int cursorHeight;// 游标 线条高度
    private int viewWidth;
    /**
     * Pixels from the center to the thumb, from 0 up to half the width minus thumbRadius.
     */
    private float progressOffset;// 进度需偏移的偏移量
    private boolean forward = true;// 速度 真为前进 假为后退
    private int thumbWidth;
    private SpeedChangeListener speedChangeListener;
    public X8FollowSpeedView(Context context) {
        super(context);
        init(context);
    }

    private int thumbRadius;

    /**
     * Holds a signed speed, not pixels, with targetRange as its full scale. It is kept for a
     * deferred apply and for an exact report on the next draw.
     */
    private int targetOffset;
    private int targetRange;
    /**
     * False until the first draw with a nonzero width, since the pixel offset depends on
     * viewWidth.
     */
    private boolean initialized;
    private boolean hasPendingTarget;
    private boolean pendingEndNotify;


    public X8FollowSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public X8FollowSpeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    public void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        lineHeight = context.getResources().getDimensionPixelSize(R.dimen.x8_follow_speed_line_h);
        cursorWidth = context.getResources().getDimensionPixelSize(R.dimen.x8_follow_speed_cursor_w);
        cursorHeight = context.getResources().getDimensionPixelSize(R.dimen.x8_follow_speed_cursor_h);
        thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.x8_follow_speed_thum_w);
        thumbRadius = thumbWidth/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth > 0){
            if (!initialized) {
                // Applies a target set before layout, now that the half-track width is known.
                setProgressFromSpeed(targetOffset, targetRange);
                initialized = true;
            }
            // 绘制完整背景线条
            trackRect = new RectF(thumbRadius+0,viewHeight/2-lineHeight/2,viewWidth-thumbRadius,lineHeight/2+viewHeight/2);
            paint.setColor(getContext().getResources().getColor(lineBgColor));
            canvas.drawRoundRect(trackRect,3,3,paint);

            // 绘制进度线条 从中间位置开始
            if (forward){
                trackRect = new RectF((viewWidth/2),viewHeight/2-lineHeight/2,viewWidth/2+progressOffset,lineHeight/2+viewHeight/2);
            }else {
                trackRect = new RectF((viewWidth/2 - progressOffset),viewHeight/2-lineHeight/2,(viewWidth/2),lineHeight/2+viewHeight/2);
            }
            paint.setColor(getContext().getResources().getColor(lineProgressColor));
            canvas.drawRect(trackRect,paint);

            // 绘制进度末端的小圆头
            paint.setColor(getContext().getResources().getColor(cursorColor));
            if (forward){
                canvas.drawCircle(trackRect.right,viewHeight/2,thumbWidth/2,paint);
            }else {
                canvas.drawCircle(trackRect.left,viewHeight/2,thumbWidth/2,paint);
            }
            // 游标 视图中间长方形
            trackRect = new RectF(viewWidth/2-cursorWidth/2,viewHeight/2-cursorHeight/2,(viewWidth/2)+cursorWidth/2, viewHeight/2+cursorHeight/2);
            paint.setColor(getContext().getResources().getColor(cursorColor));
            canvas.drawRoundRect(trackRect,3f,3f,paint);

            if(speedChangeListener != null){
                if(hasPendingTarget){
                    // A stored target is reported from its own numbers rather than from pixels,
                    // avoiding rounding; e.g. -20 of 40 gives 0.5 backward. The flag is then
                    // cleared so later draws use the pixel offset.
                    float targetPercentage = targetRange == 0 ? 0f : (Math.abs(targetOffset) * 1f / targetRange);
                    speedChangeListener.onSpeedChanged(targetPercentage, forward);
                    hasPendingTarget = false;
                }else {
                    // E.g. width 400 and thumbRadius 10 give a half-track of 190, so an offset of
                    // 95 reports 0.5. Both branches run on every draw, so the listener hears each
                    // redraw.
                    float percentage = (progressOffset * 1f) / ((viewWidth / 2) - thumbRadius);
                    speedChangeListener.onSpeedChanged(percentage, forward);
                }
            }

            // Set by the step buttons and on touch release, so the finish callback fires after the draw that reported
            // the new value.
            if(pendingEndNotify){
                pendingEndNotify = false;
                if(speedChangeListener != null){
                    speedChangeListener.onDragFinished();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            // Down only claims the gesture; returning true below is what brings the following move
            // and up events.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                moveCursorTo(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                pendingEndNotify = true;
                postInvalidate();
                break;
        }

        return true;
    }

    private void moveCursorTo(float x) {
        float newOffset;
        
        // 首先确定是前进还是后退区域
        if (x >= viewWidth / 2) {
            // 前进区域
            forward = true;
            // 确保在有效范围内
            if (x > viewWidth - thumbRadius) {
                // E.g. width 400 and thumbRadius 10: x 395 clamps to 390, giving offset 190, the
                // full half-track.
                newOffset = viewWidth - thumbRadius;
            } else {
                newOffset = x;
            }
            progressOffset = newOffset - viewWidth / 2;
        } else {
            // 后退区域
            forward = false;
            // 确保在有效范围内
            if (x < thumbRadius) {
                newOffset = thumbRadius;
            } else {
                newOffset = x;
            }
            progressOffset = viewWidth / 2 - newOffset;
        }

        postInvalidate();
    }

    /**
     * Steps by a fixed 10. The third argument is subtracted from maxSpeed to give the allowed
     * range, e.g. 40 and 0 cap forward speed at 40.
     */
    public void stepForward(int speed, int maxSpeed, int step) {
        int newSpeed = speed;
        if (forward) {
            newSpeed += 10;

            // 确保不超过最大值
            int maxAllowedSpeed = maxSpeed - step;
            if (newSpeed > maxAllowedSpeed) {
                newSpeed = maxAllowedSpeed;
            }
        } else {
            // 从后退状态减小速度绝对值
            if (Math.abs(newSpeed) < step) {
                // 接近零点时切换为前进
                forward = true;
            }
            // E.g. -20 becomes -10. setProgressFromSpeed then sets the direction from the sign, so
            // the bar stays backward while the result is negative.
            newSpeed = newSpeed + 10;
        }

        int maxAllowedSpeed = maxSpeed - step;
        storeTarget(newSpeed, maxAllowedSpeed);
        setProgressFromSpeed(newSpeed, maxAllowedSpeed);
        pendingEndNotify = true;
        postInvalidate();
    }

    public void stepBackward(int speed, int maxSpeed, int step) {
        int newSpeed = speed;
        if (forward) {
            // 从前进状态减小速度
            if (newSpeed < step) {
                // 接近零点时切换为后退
                forward = false;
            }
            // From the forward side this can cross zero, e.g. 5 becomes -5 and the bar turns
            // backward. The backward branch caps the magnitude at the range.
            newSpeed = newSpeed - 10;
        } else {
            newSpeed = newSpeed - 10;

            // 确保不超过最小值（绝对值）
            if (Math.abs(newSpeed) > (maxSpeed - step)) {
                newSpeed = -(maxSpeed - step);
            }
        }

        int maxAllowedSpeed = maxSpeed - step;
        storeTarget(newSpeed, maxAllowedSpeed);
        setProgressFromSpeed(newSpeed, maxAllowedSpeed);
        pendingEndNotify = true;
        postInvalidate();
    }

    private void setProgressFromSpeed(int speed, int range) {
        int absSpeed;
        if (speed >= 0) {
            forward = true;
            absSpeed = speed;
        } else {
            forward = false;
            absSpeed = -speed;
        }

        float halfTrack = (viewWidth / 2) - thumbRadius;
        // E.g. half-track 190, speed -20 and range 40 give 95 pixels left of center; a zero range
        // gives no progress.
        progressOffset = range == 0 ? 0f : halfTrack * absSpeed / range;
    }

    public void setProgressTarget(int speed, int range) {
        storeTarget(speed, range);
        if (initialized) {
            setProgressFromSpeed(speed, range);
            postInvalidate();
        }
    }

    public void setOnSpeedChangeListener(SpeedChangeListener listener) {
        speedChangeListener = listener;
    }

    public interface SpeedChangeListener {
        void onSpeedChanged(float percentage, boolean isForward);

        void onDragFinished();
    }

    private void storeTarget(int speed, int range) {
        targetOffset = speed;
        targetRange = range;
        hasPendingTarget = true;
    }
}
