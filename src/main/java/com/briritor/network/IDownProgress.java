package com.briritor.network;

/**
 * Receives the firmware download's state, percent and current firmware name.
 */
public interface IDownProgress {
    void onProgress(DownFwService.DownState downState, int progress, String fwName);
}
