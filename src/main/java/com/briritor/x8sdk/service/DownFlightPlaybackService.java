package com.briritor.x8sdk.service;

import com.briritor.network.DownFwService;
import com.briritor.network.DownloadManager;

import java.io.File;
import java.io.IOException;

/**
 * State of the flight-log sync's transfer, as the list panel stops it and the sync reads it, and
 * the download of a synced log's file, which StopDown stops.
 */
public class DownFlightPlaybackService {
    private static volatile DownFwService.DownState downState = DownFwService.DownState.UnStart;

    public static void setDownState(DownFwService.DownState state) {
        downState = state;
    }

    public static DownFwService.DownState getDownState() {
        return downState;
    }

    /** Downloads a log file from the server into its flight folder; false when stopped. */
    public static boolean downFile(String url, File target) throws IOException {
        target.getParentFile().mkdirs();
        return new DownloadManager().download(url, target, 0, null, (done, total) -> downState != DownFwService.DownState.StopDown);
    }
}
