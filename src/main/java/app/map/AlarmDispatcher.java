/*
 * Coordinates two ErrorAlertNotifier instances, one for serious and one for medium alarms, around
 * a shared SpeechHost that holds the queued alarms. requestAlarms claims the busy flag, and
 * dispatchPending starts whichever notifier has queued work. applySeverity marks an alarm finished
 * and releases busy once the host's queue is empty. onSeverityChanged triggers the matching
 * notifier and, when the host allows, the other one as well. setTimestamp arms the dispatcher, and
 * reset stops both notifiers and clears the state.
 */
package app.map;

import android.content.Context;

import com.briritor.x8sdk.entity.ErrorCodeBean;

import x8.model.ErrorAlertNotifier;

import app.midaro.ui.SpeechHost;
import app.state.SeverityLevel;

public class AlarmDispatcher {

    private boolean enabled;
    private boolean busy;
    private long timestamp;

    private ErrorAlertNotifier seriousNotifier;
    private ErrorAlertNotifier mediumNotifier;

    private SpeechHost config;

    public AlarmDispatcher(Context context, SpeechHost speechConfig) {
        this.config = speechConfig;

        seriousNotifier = new ErrorAlertNotifier(context, config, SeverityLevel.serious, this);
        mediumNotifier = new ErrorAlertNotifier(context, config, SeverityLevel.medium, this);
    }

    /**
     * Both levels can start in one call, and busy is cleared only when neither level has anything
     * queued; for example, serious queued alone leaves busy true while its notifier plays.
     */
    private void dispatchPending() {
        boolean isProcessing = false;
        if (config.hasSeriousQueued()) {
            seriousNotifier.process();
            isProcessing = true;
        }

        if (config.hasMediumQueued()) {
            mediumNotifier.process();
        } else if (!isProcessing) {
            busy = false;
        }
    }


    public void reset() {
        seriousNotifier.stop();
        mediumNotifier.stop();
        busy = false;
        timestamp = 0;
        enabled = false;
    }

    public boolean isActive() {
        // Active only after setTimestamp with a nonzero time and before the next reset.
        return enabled && timestamp != 0;
    }

    /*
     *  按告警级别触发对应的播报
     */
    public void onSeverityChanged(SeverityLevel severity) {
        if (SeverityLevel.serious == severity) {
            // A notifier is re-triggered only when it reports no pending delay; the companion
            // level also needs status 0 and the host's permission.
            if (seriousNotifier.getPendingDelay() == 0) {
                seriousNotifier.process();
            }

            if (config.shouldPlayMediumWithSerious() && mediumNotifier.getStatus() == 0) {
                mediumNotifier.process();
            }
        } else if (SeverityLevel.medium == severity) {
            if (mediumNotifier.getPendingDelay() == 0) {
                mediumNotifier.process();
            }

            if (config.shouldPlaySeriousWithMedium() && seriousNotifier.getStatus() == 0) {
                seriousNotifier.process();
            }
        }
    }


    public void applySeverity(SeverityLevel level) {
        // finishAlarm runs first so that the queue check sees the alarm already removed.
        config.finishAlarm(level);
        if (!config.hasQueuedAlarms()) {
            busy = false;
        }
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setTimestamp(long time) {
        enabled = true;
        timestamp = time;
    }

    public void requestAlarms() {
        // While busy is set, repeated requests do nothing until applySeverity, dispatchPending or
        // reset clears it.
        if (!busy) {
            busy = true;
            dispatchPending();
        }
    }

    /*
     *  销毁AlarmDispatcher对象
     */
    public void stopAll() {
        // Disables the notifiers but leaves busy, timestamp and enabled unchanged; reset is the
        // call that clears those.
        if (seriousNotifier != null) {
            seriousNotifier.disable();
        }

        if (mediumNotifier != null) {
            mediumNotifier.disable();
        }
    }

    /**
     * Removes the given action from the medium notifier.
     */
    public void pushMediumAction(ErrorCodeBean.ActionBean action) {
        mediumNotifier.removeAction(action);
    }

    /**
     * Removes the given action from the serious notifier.
     */
    public void pushSeriousAction(ErrorCodeBean.ActionBean action) {
        seriousNotifier.removeAction(action);
    }

}
