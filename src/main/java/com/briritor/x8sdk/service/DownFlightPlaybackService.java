package com.briritor.x8sdk.service;

import com.briritor.network.DownFwService;

/**
 * State of the flight-log sync's transfer, as the list panel stops it and the sync reads it.
 */
public class DownFlightPlaybackService {
    private static volatile DownFwService.DownState downState = DownFwService.DownState.UnStart;

    public static void setDownState(DownFwService.DownState state) {
        downState = state;
    }

    public static DownFwService.DownState getDownState() {
        return downState;
    }
}
