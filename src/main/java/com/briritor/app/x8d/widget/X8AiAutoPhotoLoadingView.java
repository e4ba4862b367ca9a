/*
 * Loading indicator that inflates a layout with an icon and a hint text and spins the icon with a
 * repeating rotation animator. The public state field tracks the animator: 3 means not started or
 * ended, 1 running, 2 paused; toggleAnimation and stopAnimation move between these values.
 */
package com.briritor.app.x8d.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8d.R;

public class X8AiAutoPhotoLoadingView extends RelativeLayout {

    private ObjectAnimator animator;
    /**
     * Any value other than 1, 2 or 3 makes toggleAnimation do nothing.
     */
    public int state;
    private ImageView loadingIcon;
    private TextView hintView;

    public X8AiAutoPhotoLoadingView(Context context) {
        super(context);
        initView();
    }

    private void setupAnimator() {
        state = 3;
        animator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, 360f);
        // One full turn every 1500 ms at constant speed, repeating without end until paused or
        // ended.
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    public X8AiAutoPhotoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public X8AiAutoPhotoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.x8d_ai_auto_photo_loading_layout, this, true);
        loadingIcon = (ImageView) findViewById(R.id.img_loading);
        hintView = (TextView) findViewById(R.id.x8_tv_loading_hint);
        // Runs after inflation because the animator targets loadingIcon.
        setupAnimator();
    }

    /**
     * From 3 it starts at 0°, and from 2 it resumes. From 1 it pauses and sets the state to 2.
     */
    public void toggleAnimation() {
        if (state == 3) {
            animator.start();
            state = 1;
        } else if (state == 2) {
            animator.resume();
            state = 1;
        } else if (state == 1) {
            animator.pause();
            state = 2;
        }
    }

    public void stopAnimation() {
        // end() jumps the rotation to its 360° end value, which looks the same as 0°, and state 3
        // lets the next toggle start it again.
        animator.end();
        state = 3;
    }

    public void setX8TvLoadingHint(String text) {
        hintView.setText(text);
    }
}
