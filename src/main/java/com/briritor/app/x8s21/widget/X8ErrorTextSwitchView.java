/*
 * Shows a list of strings one at a time, with the switcher's in and out animations, switching
 * every 4000 ms. startMessages copies the list, cancels pending ticks and posts an immediate one.
 * Each tick runs showNextMessage, which shows the next entry and queues the following tick until
 * the index passes the end; at that point the finish listener is told.
 */
package com.briritor.app.x8s21.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.interfaces.MessageFinishListener;

import java.util.ArrayList;
import java.util.List;

public class X8ErrorTextSwitchView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private Context context;
    private int currentIndex = -1;
    private List<String> messages = new ArrayList<>();
    private MessageFinishListener finishListener;
    private TextView messageView;
    private int textColor = R.color.white_100;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            showNextMessage();
        }
    };

    public X8ErrorTextSwitchView(Context context) {
        super(context);
        // Set before setupSwitcher because setFactory calls makeView, which builds its TextView
        // from this field.
        this.context = context;
        setupSwitcher();
    }

    public X8ErrorTextSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupSwitcher();
    }

    private void showNextMessage() {
        currentIndex++;
        // Past the end with a listener, ticks are cleared, onFinish runs and the index goes back
        // to -1, so nothing is shown below. With no listener, no tick is queued and cycling stops.
        // An empty list lands here on the first tick.
        if (currentIndex >= messages.size()) {
            if (finishListener != null) {
                if(handler != null){
                    handler.removeCallbacksAndMessages(null);
                }
                finishListener.onFinish();
                currentIndex = -1;
            }
        }
        if (currentIndex >= 0 && currentIndex < messages.size()) {
            setText(messages.get(currentIndex));
            // E.g. three entries appear at 0, 4 and 8 s, and the finish comes at the 12 s tick.
            handler.sendEmptyMessageDelayed(0, 4000);
        }
    }

    @Override
    public View makeView() {
        messageView = new TextView(context);
        messageView.setTextSize(10);
        messageView.setTextColor(getResources().getColor(textColor));

        return messageView;
    }

    /**
     * Takes a color resource id, not a color value, and recolors both views the switcher shows
     * in turn.
     */
    public void setTextColor(int color) {
        // Both children are recolored because the switcher alternates between them.
        int value = getResources().getColor(color);
        ((TextView) getCurrentView()).setTextColor(value);
        ((TextView) getNextView()).setTextColor(value);
    }

    private void setupSwitcher() {
        setFactory(this);
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.in_animation));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.out_animation));
    }

    // 启动消息队列
    public void startMessages(List<String> messages, MessageFinishListener finishListener) {
        this.messages = new ArrayList<>(messages);
        this.finishListener = finishListener;
        // Cancels the previous run's pending tick so two cycles never interleave.
        handler.removeCallbacksAndMessages(null);
        currentIndex = -1;
        handler.sendEmptyMessage(0);
    }
}
