package app.midaro.ui;

import android.content.Context;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.x8sdk.entity.ErrorCodeBean;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import app.map.AlarmDispatcher;
import app.map.ErrorCodeTable;
import app.playback.FlightStatePlayback;
import app.state.SeverityLevel;
import x8.display.AlertItem;

/**
 * The left-hand alert area of the x8d flight screen. It maps the drone's error codes to alarm
 * actions through the ErrorCodeTable, keeps the levels (serious, medium) that still have alarms to
 * play, lets the AlarmDispatcher's notifiers play them, and shows and speaks what they hand back.
 * A tap on the area goes to the tool listener.
 */
public class SpeechHost {

    /** A tap on the alert area. */
    public interface ToolListener {
        void onToolClick();
    }

    /** The error codes last reported, as the notifiers read them. */
    public List<X8ErrorCodeInfo> errorList = new ArrayList<>();

    private final ViewGroup container;
    private final Context context;
    private ErrorCodeTable table;
    private AlarmDispatcher dispatcher;
    private TextToSpeech speech;
    private boolean speechReady;
    private ToolListener toolListener;
    private FlightStatePlayback toolInfo;
    private boolean relay;
    private final Set<SeverityLevel> queued = EnumSet.noneOf(SeverityLevel.class);
    private final List<AlertItem> seriousShown = new ArrayList<>();
    private final List<AlertItem> mediumShown = new ArrayList<>();

    public SpeechHost(View root) {
        context = root.getContext();
        container = root.findViewById(R.id.main_left_tools);
        if (container != null) {
            container.setOnClickListener(v -> {
                if (toolListener != null) {
                    toolListener.onToolClick();
                }
            });
        }
    }

    /** Loads the alarm table and starts the speech engine. */
    public void start() {
        table = new ErrorCodeTable(context);
        dispatcher = new AlarmDispatcher(context, this);
        speech = new TextToSpeech(context, status -> speechReady = status == TextToSpeech.SUCCESS);
    }

    public void setToolListener(ToolListener listener) {
        toolListener = listener;
    }

    public void setToolInfo(FlightStatePlayback info) {
        toolInfo = info;
    }

    public FlightStatePlayback getToolInfo() {
        return toolInfo;
    }

    public void onRelayChanged(boolean show) {
        relay = show;
    }

    /** New error codes: the actions are matched again and every level that has some is queued. */
    public void setErrorCodes(List<X8ErrorCodeInfo> data) {
        errorList = data == null ? new ArrayList<>() : data;
        if (table == null) {
            return;
        }
        table.update(errorList);
        queued.clear();
        if (table.hasSeriousActions()) {
            queued.add(SeverityLevel.serious);
        }
        if (table.hasMediumActions()) {
            queued.add(SeverityLevel.medium);
        }
        if (queued.isEmpty()) {
            seriousShown.clear();
            mediumShown.clear();
            render();
        }
        dispatcher.requestAlarms();
    }

    /** Clears the shown alarms and stops the notifiers. */
    public void resetTools() {
        errorList = new ArrayList<>();
        queued.clear();
        seriousShown.clear();
        mediumShown.clear();
        if (dispatcher != null) {
            dispatcher.reset();
        }
        if (speech != null) {
            speech.stop();
        }
        toolInfo = null;
        render();
    }

    public boolean hasSeriousQueued() {
        return queued.contains(SeverityLevel.serious);
    }

    public boolean hasMediumQueued() {
        return queued.contains(SeverityLevel.medium);
    }

    public boolean hasQueuedAlarms() {
        return !queued.isEmpty();
    }

    public boolean shouldPlayMediumWithSerious() {
        return hasMediumQueued();
    }

    public boolean shouldPlaySeriousWithMedium() {
        return hasSeriousQueued();
    }

    /** A level has no alarms left: it leaves the queue and its shown items go. */
    public void finishAlarm(SeverityLevel level) {
        queued.remove(level);
        (level == SeverityLevel.serious ? seriousShown : mediumShown).clear();
        render();
    }

    public List<ErrorCodeBean.ActionBean> getSeriousActions() {
        return table == null ? new ArrayList<>() : table.getSeriousActions();
    }

    public List<ErrorCodeBean.ActionBean> getMediumActions() {
        return table == null ? new ArrayList<>() : table.getMediumActions();
    }

    public boolean hasSeriousErrors() {
        return table != null && table.hasSeriousActions();
    }

    public boolean hasMediumErrors() {
        return table != null && table.hasMediumActions();
    }

    /** The text of an alarm text or speech id in the app's language; null when unknown. */
    public String getErrorString(int id) {
        return table == null ? null : table.lookupText(id);
    }

    /** Shows the items of a level (serious ones first), speaks their speech texts, then calls done. */
    public void showAlerts(List<AlertItem> items, SeverityLevel level, Runnable done) {
        List<AlertItem> shown = level == SeverityLevel.serious ? seriousShown : mediumShown;
        shown.clear();
        for (AlertItem item : items) {
            if (item.isShow()) {
                shown.add(item);
            }
            String text = item.getSpeakText();
            if (speech != null && speechReady && !TextUtils.isEmpty(text)) {
                speech.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(text.hashCode()));
            }
        }
        render();
        if (done != null) {
            done.run();
        }
    }

    public List<AlertItem> getShownAlerts() {
        List<AlertItem> all = new ArrayList<>(seriousShown);
        all.addAll(mediumShown);
        return all;
    }

    private void render() {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        for (AlertItem item : getShownAlerts()) {
            TextView view = new TextView(context);
            view.setText(item.getText());
            view.setTextColor(item.getLevel() == SeverityLevel.serious ? Color.RED : Color.rgb(255, 165, 0));
            container.addView(view);
        }
    }
}
