package app.codec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import com.briritor.network.DownFwService;
import com.briritor.network.entity.NetModel;
import com.briritor.x8sdk.entity.X8FlightLogFile;
import com.briritor.x8sdk.service.DownFlightPlaybackService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.command2.ToggleHandler;
import app.control2.FlightRecordManager;
import app.upload.SelectionState;
import app.upload.UploadManager;
import app.upload.UploadState;
import app.util2.AppLog;
import config.AppConfig;
import firmware.callback.ResultCallback;
import firmware.callback.TransferState;

/**
 * Synchronises the flight-log list with the user's flight records on the server. The sync type
 * picks the period asked for: 0 the last month, 1 the last three months, 2 the last year, 3 all.
 * The period's logs the server lacks are uploaded, its records the phone lacks are downloaded
 * into the flight-log folder. The handler sees the progress dialog, the progress and the outcome.
 */
public class PlaybackController {
    private static final String TAG = "PlaybackSync";
    private static final int[] PERIOD_MONTHS = {1, 3, 12};
    /** Playback file names, without the collect flag, of the logs that a sync found or left on both sides. */
    private static final Set<String> SYNCED = Collections.synchronizedSet(new HashSet<String>());

    private final ToggleHandler handler;
    private SelectionState selectionState;
    private List<X8FlightLogFile> flightLogs;
    private boolean released;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int total;
    private int done;
    private boolean failed;

    public PlaybackController(Context context, ToggleHandler handler) {
        this.handler = handler;
    }

    public void setSelectionState(SelectionState selectionState) {
        this.selectionState = selectionState;
    }

    public void setFlightLogs(List<X8FlightLogFile> flightLogs) {
        this.flightLogs = flightLogs;
    }

    /** With no logs listed there is nothing to sync; otherwise the records of the period are fetched. */
    public void startSync(int type) {
        if (flightLogs == null || flightLogs.isEmpty()) {
            handler.onNoData();
            return;
        }
        released = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar end = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        if (type >= 0 && type < PERIOD_MONTHS.length) {
            start.add(Calendar.MONTH, -PERIOD_MONTHS[type]);
        } else {
            start.setTimeInMillis(0);
        }
        final String startTime = format.format(start.getTime());
        DownFlightPlaybackService.setDownState(DownFwService.DownState.Downing);
        handler.showSyncDialog();
        handler.updateSyncProgress(0);
        FlightRecordManager.getInstance().fetchFlightRecords(startTime, format.format(end.getTime()),
                new TransferState(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        NetModel answer = parseAnswer(result);
                        if (answer == null) {
                            finish(false);
                        } else {
                            transfer((JSONArray) answer.getData(), startTime);
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        AppLog.warn(TAG, "flight records: " + error);
                        finish(false);
                    }
                }));
    }

    /** The server's answer when it reports success, otherwise null. */
    private static NetModel parseAnswer(Object result) {
        try {
            NetModel answer = JSON.parseObject(String.valueOf(result), NetModel.class);
            if (answer != null && answer.isSuccess()) {
                return answer;
            }
        } catch (JSONException e) {
            // not an answer of the server
        }
        AppLog.warn(TAG, "answer: " + result);
        return null;
    }

    /** Uploads the period's logs that the records lack and downloads the records the list lacks. */
    private void transfer(JSONArray records, String startTime) {
        if (isStopped()) {
            return;
        }
        Map<String, X8FlightLogFile> local = new HashMap<>();
        for (X8FlightLogFile log : flightLogs) {
            local.put(flightName(log.getPlaybackFile().getName()), log);
        }
        final List<JSONObject> downloads = new ArrayList<>();
        for (int i = 0; records != null && i < records.size(); i++) {
            JSONObject record = records.getJSONObject(i);
            X8FlightLogFile log = local.remove(flightName(record.getString("fileName")));
            if (log == null) {
                downloads.add(record);
            } else {
                log.setFileFdsUrl(record.getString("fileUrl"));
                SYNCED.add(flightName(record.getString("fileName")));
            }
        }
        List<X8FlightLogFile> uploads = new ArrayList<>();
        for (X8FlightLogFile log : local.values()) {
            if (log.getNameShow().compareTo(startTime) >= 0) {
                uploads.add(log);
            }
        }
        total = uploads.size() + downloads.size();
        done = 0;
        failed = false;
        if (total == 0) {
            finish(true);
            return;
        }
        for (final X8FlightLogFile log : uploads) {
            log.setRunable(() -> upload(log));
            UploadManager.getInstance().addTask(log);
        }
        new Thread(() -> {
            for (int i = 0; i < downloads.size() && !isStopped(); i++) {
                download(downloads.get(i));
            }
        }, TAG).start();
    }

    /** Runs as the log's upload task; the record the server keeps gives the file's URL. */
    private void upload(X8FlightLogFile log) {
        NetModel answer = null;
        try {
            answer = parseAnswer(FlightRecordManager.getInstance().uploadFlightRecord(log.getPlaybackFile(), log.getFile().getName(), log.getNameShow()));
        } catch (IOException e) {
            AppLog.warn(TAG, "upload " + log.getFile().getName() + ": " + e);
        }
        if (answer != null) {
            log.setFileFdsUrl(((JSONObject) answer.getData()).getString("fileUrl"));
        }
        log.setState(answer != null ? UploadState.SUCCESS : UploadState.FAILED);
        step(log.getPlaybackFile().getName(), answer != null);
    }

    private void download(JSONObject record) {
        String name = record.getString("fileName");
        boolean ok = false;
        try {
            ok = DownFlightPlaybackService.downFile(record.getString("fileUrl"),
                    new File(new File(AppConfig.getInstance().getLogDir(), record.getString("folder")), name));
        } catch (IOException e) {
            AppLog.warn(TAG, "download " + name + ": " + e);
        }
        step(name, ok);
    }

    /** One file done: the progress follows, the last one ends the sync. */
    private void step(final String name, final boolean ok) {
        mainHandler.post(() -> {
            if (ok) {
                SYNCED.add(flightName(name));
            } else {
                failed = true;
            }
            done++;
            handler.updateSyncProgress(done * 100 / total);
            if (done == total) {
                finish(!failed);
            }
        });
    }

    /** Whether a sync left this playback file on both the phone and the server. */
    public static boolean isSynced(File playbackFile) {
        return SYNCED.contains(flightName(playbackFile.getName()));
    }

    /** A log and its record are one flight whatever the collect flag in their file names. */
    private static String flightName(String fileName) {
        return fileName.replace(AppConfig.getInstance().collectFlag, "");
    }

    /** A sync stopped by the user (or a released panel) transfers and reports nothing more. */
    private boolean isStopped() {
        return released || DownFlightPlaybackService.getDownState() == DownFwService.DownState.StopDown;
    }

    private void finish(boolean success) {
        if (isStopped()) {
            return;
        }
        DownFlightPlaybackService.setDownState(success ? DownFwService.DownState.Finish : DownFwService.DownState.DownFail);
        if (success && selectionState != null) {
            selectionState.setFinishedCount(flightLogs.size());
        }
        handler.updateSyncProgress(100);
        handler.onSyncFinished(success);
    }

    public void release() {
        released = true;
    }
}
