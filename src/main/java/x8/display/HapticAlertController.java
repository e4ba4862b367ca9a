/*
 * Turns the AlertSource's current actions for one level, serious or medium and fixed at
 * construction, into AlertItems and hands them back to the source for display. While it builds the
 * items, it starts a vibration and records a speech start with the ErrorMonitor, each at most once
 * per action; speakingBeans and vibratingBeans track this until a reset or removeBean.
 * submitAlerts marks the controller busy, which blocks dispatchAlerts until the main-looper
 * handler clears the mark 3000 ms later and asks the monitor to check the level.
 */
package x8.display;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.briritor.x8sdk.entity.ErrorCodeBean;

import java.util.ArrayList;
import java.util.List;

import ai.mode.listener.AlertSource;
import alert.ErrorLevel;
import app.agps.ErrorMonitor;

public class HapticAlertController {
    private Vibrator vibrator;
    private AlertSource source;
    private ErrorLevel severity;
    private ErrorMonitor player;
    private long lastSpeakTime = 0;

    private ErrorCodeBean.ActionBean lastBean;
    private volatile long inhibitStartMillis;

    private boolean stopped;
    private boolean speaking;
    /**
     * Android reads this pattern as alternating off and on durations in milliseconds: wait 50,
     * vibrate 200, repeated three times. A repeat index of -1 plays it once.
     */
    private long[] vibratePattern = {50, 200, 50, 200, 50, 200};
    private List<ErrorCodeBean.ActionBean> speakingBeans = new ArrayList<>();
    private List<ErrorCodeBean.ActionBean> vibratingBeans = new ArrayList<>();
    private int alertLevel = 0;

    /**
     * Runs on the main thread. Message 0 is the one submitAlerts posts; it ends the 3-second busy
     * window so the next dispatchAlerts call can proceed.
     */
    private Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                speaking=false;
                player.checkLevel(severity);
            }
        }
    };

    public HapticAlertController(Context context, AlertSource source, ErrorLevel severity, ErrorMonitor player) {
        this.source = source;
        this.severity = severity;
        this.player = player;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Clears the speaking or vibrating mark on each tracked action and empties both lists, so
     * those actions can speak and vibrate again on a later dispatch.
     */
    private void resetAlertFlags() {
        if (speakingBeans.size() > 0) {
            for (ErrorCodeBean.ActionBean bean : speakingBeans) {
                bean.setSpeaking(false);
            }
            speakingBeans.clear();
        }
        if (vibratingBeans.size() > 0) {
            for (ErrorCodeBean.ActionBean bean : vibratingBeans) {
                bean.setVibrating(false);
            }
            vibratingBeans.clear();
        }
    }

    private List<ErrorCodeBean.ActionBean> getAlertBeans() {
        return severity == ErrorLevel.serious ? source.getSeriousActions() : source.getMediumActions();
    }

    private boolean isAlertEnabled() {
        return severity == ErrorLevel.serious ? source.hasSeriousActions() : source.hasMediumActions();
    }

    private boolean isSpeakingBean(ErrorCodeBean.ActionBean bean) {
        return speakingBeans.contains(bean);
    }

    private boolean isVibratingBean(ErrorCodeBean.ActionBean bean) {
        return vibratingBeans.contains(bean);
    }

    private void clearPlayerFlag() {
        player.setSending(false);
    }


    public void stopAll() {
        if (vibrator != null) vibrator.cancel();
        resetAlertFlags();
    }

    public void stop() {
        stopped = true;
    }

    public long getLastSpeakTime() {
        return 0;
    }

    public int getAlertLevel() {
        return alertLevel;
    }

    /**
     * Does nothing after stop() or while a submission's 3-second window is open. When the source
     * has no actions for this level, alertLevel drops to 0, tracking is reset and the monitor is
     * told via switchLevel.
     */
    public void dispatchAlerts() {
        if (stopped) return;
        if (speaking) return;
        if (!isAlertEnabled()) {
            alertLevel = 0;
            resetAlertFlags();
            player.switchLevel(severity);
            return;
        }

        List<ErrorCodeBean.ActionBean> beans = getAlertBeans();
        List<AlertItem> items = new ArrayList<>();
        for (ErrorCodeBean.ActionBean bean : beans) {
            if (bean == null) continue;
            // Becomes 1 as soon as any non-null action is seen. It stays 1 until a dispatch finds
            // the level has no actions.
            alertLevel = 1;

            AlertItem item = new AlertItem();
            // A severity code of 2 maps to serious; every other code maps to medium.
            item.setLevel(bean.getSeverity() == 2 ? ErrorLevel.serious : ErrorLevel.medium);
            item.setText(source.resolveString(bean.getText()));
            item.setSpeak(source.resolveString(bean.getSpeak()));
            item.setShow(true);

            // Vibration is skipped while the monitor reports active. An action already in
            // vibratingBeans does not vibrate again until it is removed or the lists are reset.
            if (bean.isVibrate() && vibrator != null && !player.isActive() && !isVibratingBean(bean)) {
                vibratingBeans.add(bean);
                vibrator.vibrate(vibratePattern, -1);
            }

            // The action is remembered only when its resolved speech text is non-empty and the
            // monitor is inactive. The same timestamp goes to both lastSpeakTime and the monitor.
            if (bean.getSpeak() != 0 && !isSpeakingBean(bean)) {
                String voiceText = item.getSpeak();
                if (voiceText != null && !voiceText.equals("") && !player.isActive()) {
                    speakingBeans.add(bean);
                    lastSpeakTime = System.currentTimeMillis();
                    player.markStarted(lastSpeakTime);
                }
            }

            // This applies only when an earlier action exists and exactly one error is active. The
            // first pass records a start time. For example, with inhibition 3, items stay hidden
            // on dispatches within 3000 ms of that start; the first dispatch after that shows the
            // item and zeroes the timer, so the next pass starts a new window.
            if (lastBean != null && source.activeErrors.size() == 1 && bean.getInhibition() > 0) {
                if (inhibitStartMillis == 0) {
                    inhibitStartMillis = System.currentTimeMillis();
                }
                long timeElapsed = System.currentTimeMillis() - inhibitStartMillis;

                if (timeElapsed >= bean.getInhibition() * 1000L) {
                    item.setShow(true);
                    inhibitStartMillis = 0;
                } else {
                    item.setShow(false);
                }
            }

            lastBean = bean;
            items.add(item);
        }

        // Items are submitted even if the list is empty, for example when every action was null,
        // so the busy window still opens.
        submitAlerts(items);
    }

    /**
     * Dropping the action from both lists lets it speak and vibrate again on a later dispatch.
     */
    public void removeBean(ErrorCodeBean.ActionBean bean) {
        if (speakingBeans != null && speakingBeans.size() > 0) {
            speakingBeans.remove(bean);
        }
        if (vibratingBeans != null && vibratingBeans.size() > 0) {
            vibratingBeans.remove(bean);
        }
    }

    /**
     * The callback given to the source clears the monitor's sending flag once the source invokes
     * it.
     */
    public void submitAlerts(List<AlertItem> items) {
        speaking = true;
        source.showAlerts(items, severity,  ()->this.clearPlayerFlag());
        handler.sendEmptyMessageDelayed(0,3000);
    }
}
