/*
 * Wraps the two-way speed bar with a numeric readout and two buttons that step it. The bar reports
 * a fraction of its half-track and a direction. onSpeedChanged turns that into a signed speed
 * between minSpeed and maxSpeed, and onDragFinished sends that speed times speedStep to the
 * registered listener. The buttons and setSpeed2 hand the bar offsets shifted by minSpeed toward
 * zero, over a range of maxSpeed - minSpeed.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import app.util2.NumberParser;

public class X8FollowSpeedContainerView extends RelativeLayout implements View.OnClickListener,X8FollowSpeedView.SpeedChangeListener {
    private X8FollowSpeedView speedView;//速度槽
    private ImageView anticlockwiseButton;//逆时针移动 左
    private ImageView clockwiseButton;//顺时钟移动 右
    private int minSpeed = 0;//最小速度
    private int maxSpeed = 40;//最大速度
    private int speedStep = 10;//步近
    private TextView speedText;//速度显示
    private int currentSpeed;//当前速度

    private OnSendSpeedListener sendSpeedListener;

    public X8FollowSpeedContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.x8s21_ai_follow_speed_containt_layout, this, true);
        speedView = findViewById(R.id.v_speed);
        speedText = findViewById(R.id.tv_speed);
        anticlockwiseButton = findViewById(R.id.img_anti_clockwise);
        clockwiseButton = findViewById(R.id.img_clockwise);
        speedView.setOnSpeedChangeListener(this);
        anticlockwiseButton.setOnClickListener(this);
        clockwiseButton.setOnClickListener(this);
    }

    @Override
    public void onSpeedChanged(float percentage, boolean isForWard) {
        // E.g. min 0, max 40 and fraction 0.75 give 30, shown as 3.0. The sign is applied after
        // the text is set, so the readout shows only the magnitude.
        currentSpeed  = (int) ((maxSpeed-minSpeed)*percentage+minSpeed);
        float kmSpeed = (currentSpeed*1.0f)/10;
        speedText.setText(NumberParser.formatDecimal(kmSpeed, 1));
        if (!isForWard){
            currentSpeed = -currentSpeed;
        }
    }

    public void refreshSpeedText(){
        float kmSpeed = (currentSpeed*1.0f)/10;
        speedText.setText(NumberParser.formatDecimal(kmSpeed, 1));
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_anti_clockwise) {// 逆时钟 后退
            int temSpeed = currentSpeed;
            // Shifts the speed toward zero by minSpeed to get the bar's offset. minSpeed also goes
            // in as the bar's third argument, so the bar's allowed range is maxSpeed - minSpeed.
            if (temSpeed>=0){
                temSpeed = currentSpeed-minSpeed;
            }else {
                temSpeed = currentSpeed+minSpeed;
            }
            speedView.stepBackward(temSpeed, maxSpeed,minSpeed);
        } else if (id == R.id.img_clockwise) {// 顺时钟 前进
            int temSpeedX = currentSpeed;
            if (temSpeedX>=0){
                temSpeedX = currentSpeed-minSpeed;
            }else {
                temSpeedX = currentSpeed+minSpeed;
            }
            speedView.stepForward(temSpeedX, maxSpeed,minSpeed);
        }

    }

    public void setOnSendSpeedListener(OnSendSpeedListener sendSpeedListener) {
        this.sendSpeedListener = sendSpeedListener;
    }

    @Override
    public void onDragFinished() {
        if(sendSpeedListener != null){
            // Sends the signed speed scaled by speedStep, e.g. 30 with a step of 10 gives 300.
            sendSpeedListener.onSendSpeed(currentSpeed*speedStep);
        }
    }

    public void setSpeed(int roadctrl){
        // Divides by a fixed 10 with truncation, e.g. 305 gives 30, and does not subtract
        // minSpeed.
        int target = roadctrl / 10;
        speedView.setProgressTarget(target,maxSpeed-minSpeed);
    }

    public void setSpeed2(int roadctrl){
        int temSpeedX = roadctrl;
        if (temSpeedX>=0){
            temSpeedX = roadctrl-minSpeed;
        }else {
            temSpeedX = roadctrl+minSpeed;
        }
        speedView.setProgressTarget(temSpeedX,maxSpeed-minSpeed);
    }

    public void setSpeedRange(int maxSpeed, int minSpeed,int speedStep){
        // Only stored; the readout and the sent value pick up the new range at the next speed
        // change.
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.speedStep = speedStep;
    }

    public interface OnSendSpeedListener {
        void onSendSpeed(int speed);
    }

    /**
     * Ends an adjustment: the bar goes back to its slowest speed in the present direction and that
     * speed is sent, as at the end of a drag.
     */
    public void dismiss() {
        // Offset 0 on the bar stands for minSpeed. The readout and the sent value use it right
        // away instead of waiting for the bar's next draw.
        currentSpeed = currentSpeed < 0 ? -minSpeed : minSpeed;
        speedView.setProgressTarget(0, maxSpeed - minSpeed);
        refreshSpeedText();
        onDragFinished();
    }
}
