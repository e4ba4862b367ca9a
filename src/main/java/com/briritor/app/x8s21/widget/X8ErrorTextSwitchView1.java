/*
 * Cycles through a list of strings in a two-view text switcher, one every 4000 ms, on the main
 * thread's looper. startMessages copies the list, cancels pending ticks and posts an immediate
 * one. Each tick advances the index, shows that entry and queues the next tick. Once the index
 * passes the end, the finish listener is told and the index returns to -1.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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

public class X8ErrorTextSwitchView1 extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private Context context;
    /**
     * -1 means nothing shown yet, so the first tick's increment shows entry 0.
     */
    private int currentIndex = -1;
    private List<String> messages = new ArrayList<>();
    private MessageFinishListener finishListener;
    private TextView messageView;

    private int textColor = R.color.x8_error_code_type1;

    /**
     * Bound to the main looper, so ticks and setText run on the UI thread whichever thread builds
     * the view.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            showNextMessage();
        }
    };

    public X8ErrorTextSwitchView1(Context context) {
        super(context);
        this.context = context;
        setupSwitcher();
    }

    public X8ErrorTextSwitchView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupSwitcher();
    }

    private void showNextMessage() {
        currentIndex++;
        // Without a listener the index stays past the end, and with no tick queued, cycling simply
        // stops.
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

    private void setupSwitcher() {
        setFactory(this);
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.in_animation));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.out_animation));
    }

    // 启动消息队列
    public void startMessages(List<String> messages,MessageFinishListener finishListener) {
        // Copied so later edits to the caller's list don't change the running cycle.
        this.messages = new ArrayList<>(messages);
        this.finishListener = finishListener;
        handler.removeCallbacksAndMessages(null);
        currentIndex = -1;
        handler.sendEmptyMessage(0);
    }
}
