/*
 * Runs a firmware download session on a worker thread inside a started Service. onStartCommand
 * fixes the list to fetch, resets the shared counters and starts downAll, which hands each entry
 * to DownloadManager in turn and stops the service at the end. Progress is one overall percent in
 * which each firmware owns an equal slice. The static state is polled between chunks, so setting
 * StopDown from outside ends the run at the next chunk.
 */
package com.briritor.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.briritor.host.Entity.DownloadFwSelectInfo;
import com.briritor.host.HostConstants;
import com.briritor.network.entity.UpfirewareDto;

import java.io.IOException;
import java.util.List;

import app.firmware.FirmwareListHolder;
import app.util2.AppLog;

/**
 * Downloads the picked firmware (intent extra "listDownloadFwSelectInfo") one after the other into
 * the firmware folder and reports state and overall percent through DownNoticeMananger. Setting
 * the state to StopDown stops it.
 */
public class DownFwService extends Service {
    private static final String TAG = "DownFwService";

    public enum DownState {
        UnStart,
        Downing,
        StopDown,
        DownFail,
        Finish
    }

    private static volatile DownState state = DownState.UnStart;
    /**
     * How many firmware of the current run are done.
     */
    public static volatile int checkingTaskCount = 0;
    /**
     * A start that comes while this thread is alive is ignored, extras included.
     */
    private Thread downThread;
    private final DownloadManager downloadManager = new DownloadManager();

    public static DownState getState() {
        return state;
    }

    public static void setState(DownState downState) {
        state = downState;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (downThread != null && downThread.isAlive()) {
            return START_NOT_STICKY;
        }
        @SuppressWarnings("unchecked")
        List<DownloadFwSelectInfo> selected = intent == null ? null
                : (List<DownloadFwSelectInfo>) intent.getSerializableExtra("listDownloadFwSelectInfo");
        final List<UpfirewareDto> list = HostConstants.getNeedDownFw(false, selected);
        FirmwareListHolder.setFirmwareList(list);
        checkingTaskCount = 0;
        state = DownState.Downing;
        downThread = new Thread(new Runnable() {
            @Override
            public void run() {
                downAll(list);
            }
        }, TAG);
        downThread.start();
        return START_NOT_STICKY;
    }

    private void downAll(List<UpfirewareDto> list) {
        DownNoticeMananger notice = DownNoticeMananger.getDownNoticManger();
        boolean failed = false;
        int count = list.size();
        int index = 0;
        for (UpfirewareDto dto : list) {
            // Start of this entry's slice of the overall percent: with 4 entries, the second one
            // (index 1) starts at 25.
            int base = index * 100 / count;
            try {
                // False means StopDown was seen: the run ends here, and this entry and the ones
                // after it get no downResult.
                if (!downOne(dto, base, count)) {
                    notice.onDownState(DownState.StopDown, base, dto.getSysName());
                    stopSelf();
                    return;
                }
                dto.setDownResult("0");
            } catch (IOException e) {
                AppLog.error(TAG, "download " + dto.getSysName(), e);
                dto.setDownResult("1");
                failed = true;
            }
            index++;
            checkingTaskCount = index;
        }
        // An empty list skips the loop, so nothing failed and the run reports Finish at once with
        // an empty name.
        String lastName = count > 0 ? list.get(count - 1).getSysName() : "";
        if (failed) {
            state = DownState.DownFail;
            notice.onDownState(DownState.DownFail, index * 100 / count, lastName);
        } else {
            // Listeners get a Downing notice at 100 before the Finish one, because onProgress
            // below never posts 100 itself.
            notice.onDownState(DownState.Downing, 100, lastName);
            state = DownState.Finish;
            notice.onDownState(DownState.Finish, 100, lastName);
        }
        stopSelf();
    }

    /**
     * @return false when stopped by StopDown
     */
    private boolean downOne(final UpfirewareDto dto, final int base, final int count) throws IOException {
        final int[] last = {-1};
        return downloadManager.download(dto.getFileUrl(), HostConstants.getFwFile(dto), dto.getFileSize(), dto.getFileEncode(),
                new DownloadManager.Progress() {
                    @Override
                    public boolean onProgress(long done, long total) {
                        if (state == DownState.StopDown) {
                            return false;
                        }
                        // Scales this file's share into its slice: with 4 entries, base 25 and 50
                        // of 100 bytes done gives 25 + 5000/100/4 = 37. Without a known total the
                        // percent stays at base, and only changed values below 100 are posted.
                        int percent = total > 0 ? (int) (base + done * 100 / total / count) : base;
                        if (percent != last[0] && percent < 100) {
                            last[0] = percent;
                            DownNoticeMananger.getDownNoticManger().onDownState(DownState.Downing, percent, dto.getSysName());
                        }
                        return true;
                    }
                });
    }
}
