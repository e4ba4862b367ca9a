/*
 * Shows a shutter button image picked from a fixed list of drawables by a state index, with a
 * frame-animation background while loading. setState records the index and a second state value.
 * That value is kept in a static field, so every instance shares it, and it is what getStateIndex
 * returns. startLoading swaps in the animated background, and stopLoading restores the plain
 * shutter background.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import com.briritor.app.x8s21.R;

public class X8ShutterImageView extends TwoStateImageView {

    private int currentState = 0;
    /**
     * Indexed by the stateIndex passed to setState; entry 0 is shown after inflation and entry 2
     * whenever state is 1.
     */
    private static final int [] stateDrawables = {
            R.drawable.x8_btn_photo_select,
            R.drawable.x8_main_record_state,
            R.drawable.x8_main_recording_state,
            R.drawable.x8_btn_delayed_photo_select,
            R.drawable.x8_btn_delayed_record_select,
            R.drawable.x8_btn_panorama_phototaking_one_select,
            R.drawable.x8_btn_panorama_phototaking_two_select,
            R.drawable.x8_btn_panorama_phototaking_three_select,
            R.drawable.x8_btn_delayed_photo_select,
            R.drawable.x8_btn_hdr_photo_select,
            R.drawable.x8_btn_hdr_record_select,
            R.drawable.x8_btn_nocturne_select
    };
    public static int shutterState;

    private AnimationDrawable loadingAnimation;


    public X8ShutterImageView(Context context) {
        this(context, null);
    }

    public X8ShutterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public X8ShutterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {

    }

    /**
     * Stops the animation only if startLoading ran before, and always resets the background to the
     * static shutter drawable.
     */
    public void stopLoading() {
        if (null != loadingAnimation) {
            loadingAnimation.stop();
        }
        this.setBackgroundResource(R.drawable.x8_main_photo_video_shutter_bg);
    }

    public int getStateIndex() {
        return shutterState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setImageResource(stateDrawables[currentState]);
    }

    /**
     * A state of 1 overrides stateIndex and shows entry 2; any other state shows the entry at
     * stateIndex, which must lie within the twelve entries.
     */
    public void setState(int stateIndex,int state) {
        currentState = stateIndex;
        shutterState = state;
        if (1 == state){
            setImageResource(stateDrawables[2]);
        } else {
            setImageResource(stateDrawables[stateIndex]);
        }
    }

    public void startLoading() {
        this.setBackgroundResource(R.drawable.x8_photo_loading_frame);
        loadingAnimation = (AnimationDrawable)getBackground();
        // The start is posted, so it runs on the UI thread after this call returns and the new
        // background is in place.
        post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });

    }
}
