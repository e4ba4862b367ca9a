/*
 * Provides a push-to-talk toggle for live shouting: checking the box starts controller playback in
 * mode 0 with an animated background, and unchecking stops it and the recording. Permission is
 * checked only when turning on, and detaching from the window unchecks the box before
 * unregistering.
 */
package com.briritor.app.x8s21.ui.megaphone;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.widget.X8ToastUtil;

public class RealTimeShoutView extends FrameLayout {

    private BroadcastController controller;
    private CheckBox shoutCheckBox;
    private AnimationDrawable shoutAnimation;

    public RealTimeShoutView(Context context, BroadcastController controller) {
        super(context);
        this.controller = controller;

        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.x8s21_layout_real_time_shout, this);
        shoutCheckBox = view.findViewById(R.id.cb_speak);
        shoutCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSpeakToggled(isChecked));
        // One AnimationDrawable is reused for every shout, started and stopped along with the
        // checkbox.
        shoutAnimation = (AnimationDrawable) context.getDrawable(R.drawable.x8s21_shouting_animator);
    }

    private void onSpeakToggled(boolean isChecked) {
        if (isChecked && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PERMISSION_GRANTED) {
            X8ToastUtil.showToast(getContext(), R.string.x8s21_no_audio_permission, Toast.LENGTH_SHORT);
            // Unchecking here calls this method again with false, so the stop branch runs once.
            shoutCheckBox.setChecked(false);
            return;
        }
        if (isChecked) {
            controller.play(0, 20, 0);
            shoutCheckBox.setBackground(shoutAnimation);
            shoutAnimation.start();
        } else {
            shoutAnimation.stop();
            shoutCheckBox.setBackgroundResource(R.drawable.x8s21_shout_selector);
            // 20 matches the value passed to play when the shout started.
            controller.stop(20);
            controller.stopRecord();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // setChecked(false) fires onSpeakToggled only if the box was checked, ending the shout
        // before the controller is unregistered; stop(10) is sent in every case.
        shoutCheckBox.setChecked(false);
        controller.unregister();
        controller.stop(10);
        LogUtil.d("RealTimeShoutView", "onDetachedFromWindow");
    }

    public void setSpeaking(boolean isSpeaking) {
        // Goes through the checkbox, so the same listener starts or stops the shout, including the
        // permission check.
        shoutCheckBox.setChecked(isSpeaking);
    }
}
