package app.midaro.ui;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.x8sdk.entity.ErrorCodeBean;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.map.AlarmDispatcher;
import app.map.ErrorCodeTable;
import app.playback.FlightStatePlayback;
import app.state.SeverityLevel;
import app.ui.adapter.ErrorCodeAdapter;
import app.util2.AppLog;
import x8.display.AlertItem;

/**
 * The error list on the left of the X8D flight screen and the spoken and vibrating alarms behind
 * it. The drone's error codes are matched against the alarm table; the matching alarms are listed
 * (serious first), and the alarm dispatcher plays them level by level, each level's notifier
 * handing its items back through {@link #showAlerts}. Tapping the list asks the owner to open the
 * drone-state page.
 */
public class SpeechHost {
    private static final String TAG = "SpeechHost";

    /** Tapping the error list. */
    public interface ToolListener {
        void onShowTools();
    }

    /** The drone's current error codes, as last reported. */
    public List<X8ErrorCodeInfo> errorList = new ArrayList<>();

    private final Context context;
    private final RecyclerView listView;
    private final ErrorCodeAdapter adapter;
    private ErrorCodeTable table;
    private AlarmDispatcher dispatcher;
    private TextToSpeech speech;
    private boolean speechReady;
    private ToolListener toolListener;
    private boolean relayConnected = true;
    private Boolean airborne;
    private boolean seriousQueued;
    private boolean mediumQueued;
    private final Map<SeverityLevel, List<AlertItem>> shown = new HashMap<>();
    private final Map<String, Runnable> pendingSpeech = new HashMap<>();
    private int utteranceCount;

    public SpeechHost(View root) {
        context = root.getContext();
        listView = root.findViewById(R.id.rv_left_error_list);
        adapter = new ErrorCodeAdapter(context);
        shown.put(SeverityLevel.serious, new ArrayList<>());
        shown.put(SeverityLevel.medium, new ArrayList<>());
    }

    /**
     * Loads the alarm table, binds the list and starts the speech engine. Alarms are listed
     * before the engine is ready; they are only spoken once it is.
     */
    public void start() {
        table = new ErrorCodeTable(context);
        dispatcher = new AlarmDispatcher(context, this);
        if (listView != null) {
            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.setAdapter(adapter);
            listView.setOnClickListener(v -> {
                if (toolListener != null) {
                    toolListener.onShowTools();
                }
            });
            listView.setVisibility(View.GONE);
        }
        speech = new TextToSpeech(context, status -> speechReady = status == TextToSpeech.SUCCESS);
        speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                finishSpeech(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                finishSpeech(utteranceId);
            }
        });
    }

    public void setToolListener(ToolListener listener) {
        toolListener = listener;
    }

    /**
     * Matches the codes to alarms, lists them and asks the dispatcher to play what is queued. An
     * empty report clears the list and the queues.
     */
    public void setErrorCodes(List<X8ErrorCodeInfo> codes) {
        errorList = codes == null ? new ArrayList<>() : new ArrayList<>(codes);
        if (table == null || !relayConnected) {
            return;
        }
        List<AlertItem> alarms = table.update(errorList);
        if (errorList.isEmpty() || !table.hasActions()) {
            seriousQueued = false;
            mediumQueued = false;
            shown.get(SeverityLevel.serious).clear();
            shown.get(SeverityLevel.medium).clear();
            showList(new ArrayList<>());
            return;
        }
        seriousQueued = table.hasSeriousActions();
        mediumQueued = table.hasMediumActions();
        shown.get(SeverityLevel.serious).clear();
        shown.get(SeverityLevel.medium).clear();
        showList(alarms);
        dispatcher.requestAlarms();
    }

    /**
     * The alarm table matches on whether the drone is in the air, so the last codes are matched
     * again when that changes.
     */
    public void setToolInfo(FlightStatePlayback info) {
        if (info == null) {
            return;
        }
        boolean nowAirborne = info.isAirborne();
        if (airborne == null || airborne != nowAirborne) {
            airborne = nowAirborne;
            setErrorCodes(errorList);
        }
    }

    /** Without the relay the errors are stale: the list is cleared until it comes back. */
    public void onRelayChanged(boolean connected) {
        relayConnected = connected;
        if (!connected) {
            resetTools();
        }
    }

    /** Clears the list, the queues and any alarm being played. */
    public void resetTools() {
        errorList = new ArrayList<>();
        seriousQueued = false;
        mediumQueued = false;
        shown.get(SeverityLevel.serious).clear();
        shown.get(SeverityLevel.medium).clear();
        showList(new ArrayList<>());
        if (dispatcher != null) {
            dispatcher.reset();
        }
        if (speech != null) {
            speech.stop();
        }
        runPendingSpeech();
    }

    /** Shuts the speech engine down; the screen calls it when it is destroyed. */
    public void release() {
        speechReady = false;
        if (speech != null) {
            speech.shutdown();
        }
    }

    // ---- what the alarm notifiers and the dispatcher read ----

    public List<ErrorCodeBean.ActionBean> getSeriousActions() {
        return table.getSeriousActions();
    }

    public List<ErrorCodeBean.ActionBean> getMediumActions() {
        return table.getMediumActions();
    }

    public boolean hasSeriousErrors() {
        return table != null && table.hasSeriousActions();
    }

    public boolean hasMediumErrors() {
        return table != null && table.hasMediumActions();
    }

    public String getErrorString(int code) {
        return table == null ? null : table.getText(code);
    }

    public boolean hasSeriousQueued() {
        return seriousQueued;
    }

    public boolean hasMediumQueued() {
        return mediumQueued;
    }

    public boolean hasQueuedAlarms() {
        return seriousQueued || mediumQueued;
    }

    /** A serious alarm also plays the medium ones waiting. */
    public boolean shouldPlayMediumWithSerious() {
        return mediumQueued;
    }

    /** A medium alarm also plays the serious ones waiting. */
    public boolean shouldPlaySeriousWithMedium() {
        return seriousQueued;
    }

    public void finishAlarm(SeverityLevel level) {
        if (level == SeverityLevel.serious) {
            seriousQueued = false;
        } else {
            mediumQueued = false;
        }
    }

    /**
     * Lists the level's items that are to be shown (serious before medium) and speaks the first
     * one with speech text; done runs when that is spoken, or at once if nothing is.
     */
    public void showAlerts(List<AlertItem> items, SeverityLevel level, Runnable done) {
        List<AlertItem> levelItems = shown.get(level);
        levelItems.clear();
        String speakText = null;
        for (AlertItem item : items) {
            if (!item.isShow()) {
                continue;
            }
            levelItems.add(item);
            if (speakText == null && !TextUtils.isEmpty(item.getSpeakText())) {
                speakText = item.getSpeakText();
            }
        }
        List<AlertItem> all = new ArrayList<>(shown.get(SeverityLevel.serious));
        all.addAll(shown.get(SeverityLevel.medium));
        showList(all);
        if (speakText != null && speechReady) {
            String id = TAG + (utteranceCount++);
            synchronized (pendingSpeech) {
                pendingSpeech.put(id, done);
            }
            speech.speak(speakText, TextToSpeech.QUEUE_ADD, null, id);
        } else if (done != null) {
            done.run();
        }
    }

    private void showList(List<AlertItem> items) {
        adapter.setErrors(items);
        if (listView != null) {
            listView.setVisibility(adapter.hasErrors() ? View.VISIBLE : View.GONE);
        }
    }

    private void finishSpeech(String utteranceId) {
        Runnable done;
        synchronized (pendingSpeech) {
            done = pendingSpeech.remove(utteranceId);
        }
        if (done != null) {
            listViewPost(done);
        }
    }

    private void runPendingSpeech() {
        List<Runnable> waiting;
        synchronized (pendingSpeech) {
            waiting = new ArrayList<>(pendingSpeech.values());
            pendingSpeech.clear();
        }
        for (Runnable r : waiting) {
            if (r != null) {
                r.run();
            }
        }
    }

    private void listViewPost(Runnable r) {
        if (listView != null) {
            listView.post(r);
        } else {
            AppLog.debug(TAG, "alarm spoken with no list view");
            r.run();
        }
    }
}
