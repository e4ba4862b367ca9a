/*
 * Stores the latest flight, safety, remote-controller and home info that callers set, and tracks
 * the connection state. Only a change in the connection state notifies the observers registered
 * through Observable. The info setters only store a value and notify no one.
 */
package app.state2;

import java.util.Observable;

import app.module.FlightModule;
import app.module.HomeModule;
import app.module.RemoteModule;
import app.module.SafetyModule;

/**
 * 飞行状态信息容器，连接状态变化时通知观察者
 */
public class DroneStateHolder extends Observable {
    private FlightModule.FlightInfo flightInfo;
    private SafetyModule.SafetyInfo safetyInfo;
    private RemoteModule.RemoteInfo remoteInfo;
    /**
     * Set through setHomeInfo, but there is no getter.
     */
    private HomeModule.HomeInfo homeInfo;
    /**
     * Starts as FALSE, so the first call with false notifies no one and the first call with true
     * does.
     */
    private Boolean connected=Boolean.FALSE;
    private boolean ready=false;

    public FlightModule.FlightInfo getFlightInfo() {
        return flightInfo;
    }

    public SafetyModule.SafetyInfo getSafetyInfo() {
        return safetyInfo;
    }

    public RemoteModule.RemoteInfo getRemoteInfo() {
        return remoteInfo;
    }

    public void setFlightInfo(FlightModule.FlightInfo flightInfo) {
        this.flightInfo = flightInfo;

    }


    /**
     * The argument is unboxed, so it must be non-null. Only a value that differs from the stored
     * one is saved and passed on.
     */
    public void setConnectedAndNotify(Boolean connected) {
        if (this.connected != null && connected.booleanValue() != this.connected.booleanValue()) {
            this.connected = connected;
            // java.util.Observable sends notifications only after setChanged, and notifyObservers
            // clears that flag again.
            setChanged();
            // Observers run after the new value is stored and receive it as the argument.
            notifyObservers(connected);
        }
    }

    public void setSafetyInfo(SafetyModule.SafetyInfo safetyInfo) {
        this.safetyInfo = safetyInfo;
    }

    public void setHomeInfo(HomeModule.HomeInfo homeInfo) {
        this.homeInfo = homeInfo;
    }

    public void setRemoteInfo(RemoteModule.RemoteInfo remoteInfo) {
        this.remoteInfo = remoteInfo;
    }
}
