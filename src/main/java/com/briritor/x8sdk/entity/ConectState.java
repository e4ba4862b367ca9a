/*
 * Two independent flags with plain accessors. Both start false, and neither setter changes the
 * other, so the drone flag can be true while the relay flag is false. toString shows both for
 * logging.
 */
package com.briritor.x8sdk.entity;

/**
 * Whether the relay (remote controller side) and the aircraft are connected.
 */
public class ConectState {
    private boolean connectRelay;
    private boolean connectDrone;

    public boolean isConnectRelay() {
        return connectRelay;
    }

    public void setConnectRelay(boolean connectRelay) {
        this.connectRelay = connectRelay;
    }

    public boolean isConnectDrone() {
        return connectDrone;
    }

    public void setConnectDrone(boolean connectDrone) {
        this.connectDrone = connectDrone;
    }

    @Override
    public String toString() {
        return "ConectState{relay=" + connectRelay + ", drone=" + connectDrone + '}';
    }
}
