/*
 * Turns live shouting on and off from a checkbox and sends through the shared AudioManager2
 * controller while the view is attached. Checking the box, by a tap or through setShouting, starts
 * the voice with initVoice(0, 20, 0) and shows a looping animation as the background. Unchecking
 * stops the animation, restores the selector, and calls pauseSpeaker(20) and then stopRecord.
 */
package com.briritor.app.x8d.ui.megaphone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.briritor.app.x8d.R;
import com.briritor.widget.X8ToastUtil;

import app.audio2.AudioManager2;

import app.util2.AppLog;

public class RealTimeShoutView extends FrameLayout {

    private CheckBox shoutCheckBox;
    private AnimationDrawable shoutAnimation;
    private AudioManager2 controller;

    public RealTimeShoutView(Context context, AudioManager2 controller) {
        super(context);
        this.controller = controller;
        initView(context);
    }

    private void initView(Context context) {
        View root = inflate(context, R.layout.x8d_layout_real_time_shout, this);
        shoutCheckBox = root.findViewById(R.id.cb_speak);
        shoutCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckedChanged(buttonView, isChecked));
        // One animation instance is kept so that the same drawable can be stopped later.
        shoutAnimation = (AnimationDrawable) context.getDrawable(R.drawable.x8s21_shouting_animator);
    }

    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        applyShoutState(isChecked);
    }

    public void setShouting(boolean shouting) {
        // Goes through the checked-change listener, so a change made in code gets the same
        // permission check; setting the current value fires no listener and does nothing.
        shoutCheckBox.setChecked(shouting);
    }

    private void applyShoutState(boolean shouting) {
        int checkRet = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
        // Ticking without the permission sends nothing and unticks the box.
        if (shouting && checkRet != PackageManager.PERMISSION_GRANTED) {
            X8ToastUtil.showToast(getContext(), R.string.x8s21_no_audio_permission, Toast.LENGTH_SHORT);
            // Unchecking here re-enters the listener with false and runs the stop branch as well.
            shoutCheckBox.setChecked(false);
            return;
        }
        if (shouting) {
            // 开始喊话
            controller.initVoice(0, 20, 0);
            shoutCheckBox.setBackground(shoutAnimation);
            shoutAnimation.start();
        } else {
            // 结束喊话
            shoutAnimation.stop();
            shoutCheckBox.setBackgroundResource(R.drawable.x8s21_shout_selector);
            controller.pauseSpeaker(20);
            controller.stopRecord();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.startSend();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // If the box was checked, this runs the stop branch before release; pauseSpeaker(10) then
        // comes after the release.
        shoutCheckBox.setChecked(false);
        controller.release();
        controller.pauseSpeaker(10);
        AppLog.info("RealTimeShoutView", "onDetachedFromWindow");
    }
}
