/*
 * Turns the host's current error actions for one severity level into alert items and hands them to
 * the host, vibrating and recording speech for each action only once while it stays tracked. Each
 * dispatch sets pending, which makes process return early until a main-thread message 3000 ms
 * later clears it and notifies the dispatcher. clearAlerts, stop and removeAction release tracked
 * actions so they can alert again.
 */
package x8.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.briritor.x8sdk.entity.ErrorCodeBean.ActionBean;

import java.util.ArrayList;
import java.util.List;

import app.midaro.ui.SpeechHost;
import app.map.AlarmDispatcher;
import app.state.SeverityLevel;
import x8.display.AlertItem;

public class ErrorAlertNotifier {
    private AlarmDispatcher controller;
    private SeverityLevel level;
    private SpeechHost host;
    private Vibrator vibrator;
    private ActionBean lastBean;
    private long lastSpeakTime = 0;
    /**
     * Played once because the repeat index is -1: three rounds of 50 ms off then 200 ms on, 750 ms
     * in all.
     */
    private long[] vibratePattern = {50, 200, 50, 200, 50, 200};
    private List<ActionBean> speakingBeans = new ArrayList<ActionBean>();
    private List<ActionBean> vibratingBeans = new ArrayList<ActionBean>();
    /**
     * disabled is never cleared in this class, so disable is permanent for the instance.
     */
    private boolean pending, disabled;
    private volatile long inhibitStart;
    /**
     * Set to 1 after process builds an item for a non-null action and to 0 after a pass with
     * alerts off; an empty action list leaves it unchanged.
     */
    private int status = 0;

    /**
     * Runs on the main looper, so the pending reset and the dispatcher callback run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                pending = false;
                controller.onSeverityChanged(level);
            }
        }
    };


    public ErrorAlertNotifier(Context context, SpeechHost speechHost, SeverityLevel severity, AlarmDispatcher dispatcher) {
        host = speechHost;
        level = severity;
        controller = dispatcher;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Resets each tracked action's flags before emptying the lists, so those actions can alert
     * again.
     */
    private void clearAlerts() {
        if (speakingBeans.size() > 0) {
            for (ActionBean bean : speakingBeans) {
                bean.setSpeaking(false);
            }
            speakingBeans.clear();
        }
        if (vibratingBeans.size() > 0) {
            for (ActionBean bean : vibratingBeans) {
                bean.setVibrating(false);
            }
            vibratingBeans.clear();
        }
    }

    private List<ActionBean> getActions() {
        return level == SeverityLevel.serious ? host.getSeriousActions() : host.getMediumActions();
    }

    private boolean isAlertEnabled() {
        return level == SeverityLevel.serious ? host.hasSeriousErrors() : host.hasMediumErrors();
    }

    private boolean isSpeaking(ActionBean bean) {
        return speakingBeans.contains(bean);
    }

    private boolean isVibrating(ActionBean bean) {
        return vibratingBeans.contains(bean);
    }

    private void resetController() {
        controller.setBusy(false);
    }

    /**
     * Leaves pending and any queued handler message untouched.
     */
    public void stop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        clearAlerts();
    }

    public void disable() {
        disabled = true;
    }

    public long getPendingDelay() {
        return 0L;
    }

    public int getStatus() {
        return status;
    }

    public void process() {
        if (disabled) {
            return;
        }
        if (pending) {
            return;
        }
        if (isAlertEnabled()) {
            List<ActionBean> actions = getActions();
            List<AlertItem> items = new ArrayList<AlertItem>();
            for (ActionBean bean : actions) {
                if (bean == null) {
                    continue;
                }
                status = 1;
                AlertItem item = new AlertItem();
                // Severity code 2 maps to serious, and any other code maps to medium.
                item.setLevel(bean.getSeverity() == 2 ? SeverityLevel.serious : SeverityLevel.medium);
                item.setText(host.getErrorString(bean.getText()));
                item.setSpeakText(host.getErrorString(bean.getSpeak()));
                item.setShow(true);
                // Vibrates only on the pass that first adds the action; later passes skip it until
                // it is removed or cleared.
                if (bean.isVibrate() && vibrator != null && !controller.isActive()) {
                    if (!isVibrating(bean)) {
                        vibratingBeans.add(bean);
                        vibrator.vibrate(vibratePattern, -1);
                    }
                }
                if (bean.getSpeak() != 0 && !isSpeaking(bean)) {
                    String speakText = item.getSpeakText();
                    if (speakText != null && !speakText.equals("") && !controller.isActive()) {
                        speakingBeans.add(bean);
                        controller.setTimestamp(lastSpeakTime = System.currentTimeMillis());
                    }
                }
                // with a single active error, only show it again once its inhibition time has passed
                if (lastBean != null && host.errorList.size() == 1) {
                    if (bean.getInhibition() > 0) {
                        if (inhibitStart == 0) {
                            inhibitStart = System.currentTimeMillis();
                        }
                        // Inhibition is in seconds. With a value of 5, the first pass at t starts
                        // the window and hides the item, and passes before t+5000 ms stay hidden.
                        // The first pass at or after t+5000 shows the item and resets the start,
                        // so the next pass opens a new window.
                        if (System.currentTimeMillis() - inhibitStart >= bean.getInhibition() * 1000L) {
                            item.setShow(true);
                            inhibitStart = 0;
                        } else {
                            item.setShow(false);
                        }
                    }
                }
                lastBean = bean;
                items.add(item);
            }
            // Called even with no items, which still sets pending for 3000 ms.
            dispatchAlerts(items);
        } else {
            status = 0;
            clearAlerts();
            controller.applySeverity(level);
        }
    }

    /**
     * Unlike clearAlerts, this leaves the action's own flags alone; removing an action that is not
     * tracked does nothing.
     */
    public void removeAction(ActionBean bean) {
        if (speakingBeans != null) {
            if (speakingBeans.size() > 0) {
                speakingBeans.remove(bean);
            }
        }
        if (vibratingBeans != null) {
            if (vibratingBeans.size() > 0) {
                vibratingBeans.remove(bean);
            }
        }
    }

    /**
     * The host may call the callback to mark the dispatcher not busy; the delayed message later
     * re-enables process.
     */
    public void dispatchAlerts(List<AlertItem> items) {
        pending = true;
        ErrorAlertNotifier notify = this;
        host.showAlerts(items, level, () -> notify.resetController());
        handler.sendEmptyMessageDelayed(0, 3000);
    }
}
