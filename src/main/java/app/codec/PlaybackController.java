package app.codec;

import android.content.Context;

import com.briritor.network.DownFwService;
import com.briritor.x8sdk.entity.X8FlightLogFile;
import com.briritor.x8sdk.service.DownFlightPlaybackService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.command2.ToggleHandler;
import app.control2.FlightRecordManager;
import app.upload.SelectionState;
import app.util2.AppLog;
import firmware.callback.ResultCallback;
import firmware.callback.TransferState;

/**
 * Synchronises the flight-log list with the user's flight records on the server. The sync type
 * picks the period asked for: 0 the last month, 1 the last three months, 2 the last year, 3 all.
 * The handler sees the progress dialog, the progress and the outcome.
 */
public class PlaybackController {
    private static final String TAG = "PlaybackSync";
    private static final int[] PERIOD_MONTHS = {1, 3, 12};

    private final ToggleHandler handler;
    private SelectionState selectionState;
    private List<X8FlightLogFile> flightLogs;
    private boolean released;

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
        DownFlightPlaybackService.setDownState(DownFwService.DownState.Downing);
        handler.showSyncDialog();
        handler.updateSyncProgress(0);
        FlightRecordManager.getInstance().fetchFlightRecords(format.format(start.getTime()), format.format(end.getTime()),
                new TransferState(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        finish(true);
                    }

                    @Override
                    public void onFailure(Object error) {
                        AppLog.warn(TAG, "flight records: " + error);
                        finish(false);
                    }
                }));
    }

    private void finish(boolean success) {
        // A sync stopped by the user (or a released panel) reports nothing more.
        if (released || DownFlightPlaybackService.getDownState() == DownFwService.DownState.StopDown) {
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
