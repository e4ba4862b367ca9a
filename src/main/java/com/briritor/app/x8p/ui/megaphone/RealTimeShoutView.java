/*
 * A live shout toggle: ticking the check box starts live voice through AudioManager2 and starts
 * the shouting animation as the box background, and unticking stops the animation, restores the
 * normal background, pauses the voice and stops recording. Attach opens the voice session, and
 * detach unticks the box before releasing the manager.
 */
package com.briritor.app.x8p.ui.megaphone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.audio.AudioManager2;

import com.briritor.app.x8p.R;
import com.briritor.widget.X8ToastUtil;

import app.util2.AppLog;

public class RealTimeShoutView extends FrameLayout {

    private CheckBox speakCheckBox;
    private AudioManager2 audioManager;
    private AnimationDrawable shoutAnimation;

    public RealTimeShoutView(Context context, AudioManager2 presenter) {
        super(context);
        this.audioManager = presenter;
        initView(context);
    }

    private void initView(Context context) {
        View contentView = View.inflate(context, R.layout.x8s21_layout_real_time_shout, this);
        speakCheckBox = contentView.findViewById(R.id.cb_speak);
        speakCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setSpeaking(isChecked);
        });
        // One AnimationDrawable instance is loaded once and reused for every shout.
        shoutAnimation = (AnimationDrawable) context.getDrawable(R.drawable.x8s21_shouting_animator);
    }

    private void setSpeaking(boolean isChecked) {
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
        // Ticking without the RECORD_AUDIO permission only shows a toast and unticks the box.
        if (isChecked && permissionCheck != PackageManager.PERMISSION_GRANTED) {
            X8ToastUtil.showToast(getContext(), R.string.x8s21_no_audio_permission, Toast.LENGTH_SHORT);
            // Unchecking re-enters setSpeaking with false, which runs the stopping branch.
            speakCheckBox.setChecked(false);
        } else {
            if (isChecked) {
                audioManager.initVoice(0, 20, 0);
                speakCheckBox.setBackground(shoutAnimation);
                shoutAnimation.start();
            } else {
                shoutAnimation.stop();
                speakCheckBox.setBackgroundResource(R.drawable.x8s21_shout_selector);
                audioManager.pauseVoice(20);
                audioManager.stopRecording();
            }
        }
    }

    public void setChecked(boolean isChecked) {
        // This goes through the checked-change listener, so callers get the same permission check
        // and start or stop path as a tap.
        speakCheckBox.setChecked(isChecked);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        audioManager.startVoiceSession();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unticking on detach runs the stopping branch, so the animation stops and recording ends
        // before the manager is released.
        speakCheckBox.setChecked(false);
        audioManager.release();
        audioManager.pauseVoice(10);
        AppLog.info("RealTimeShoutView", "onDetachedFromWindow");
    }
}
