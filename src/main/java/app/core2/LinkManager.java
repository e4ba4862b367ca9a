package app.core2;

import app.ack.CameraStateAdvAck;
import app.ack.DisReportMotion;
import app.ack.ShortStatusAck;

/**
 * Link and camera state: the relay status word (bit 10 = aircraft signal through the relay), the
 * link mode (-1 direct, 1 through the relay), and the latest camera state pushes. flush hands a
 * new camera state to the hub's camera listeners.
 */
public class LinkManager {
    private volatile int cameraState;
    private volatile int linkMode;
    private volatile boolean directLink;
    private CameraStateAdvAck cameraStateAdv;
    private ShortStatusAck shortStatus;
    private DisReportMotion disMotion;
    private boolean cameraChanged;
    private volatile long lastCameraTime;
    /** Camera state pushes since the link came up; -1 after a disconnect or a camera reset. */
    private volatile int connectCount = -1;
    /** The camera is online (the relay's mode flag). */
    public volatile boolean online;
    /** The aircraft is one built into the app's QC-fly list (the relay's mode flag). */
    public volatile boolean inAppQcFly;

    public void updateCameraState(int status) {
        this.cameraState = status;
    }

    public int getCameraState() {
        return cameraState;
    }

    public void setLinkMode(int linkMode) {
        this.linkMode = linkMode;
    }

    public int getLinkMode() {
        return linkMode;
    }

    /** The mode state says whether a relay is in the link. */
    void setDirectLink(boolean directLink) {
        this.directLink = directLink;
    }

    public boolean isDirectLink() {
        return directLink;
    }

    public synchronized void onCameraStatus(CameraStateAdvAck ack) {
        this.cameraStateAdv = ack;
        this.cameraChanged = true;
        this.lastCameraTime = System.currentTimeMillis();
        this.connectCount = connectCount < 0 ? 1 : connectCount + 1;
    }

    public CameraStateAdvAck getCameraStateAdv() {
        return cameraStateAdv;
    }

    public void onShortStatus(ShortStatusAck ack) {
        this.shortStatus = ack;
    }

    public ShortStatusAck getShortStatus() {
        return shortStatus;
    }

    public void onDisMotion(DisReportMotion ack) {
        this.disMotion = ack;
    }

    public DisReportMotion getDisMotion() {
        return disMotion;
    }

    public void flush() {
        CameraStateAdvAck ack;
        synchronized (this) {
            if (!cameraChanged) {
                return;
            }
            cameraChanged = false;
            ack = cameraStateAdv;
        }
        DroneHub.getInstance().notifyCamera(ack);
    }

    /** The camera has pushed its state in the last 3 s. */
    public boolean isConnected() {
        return System.currentTimeMillis() - lastCameraTime < 3000;
    }

    public int getConnectCount() {
        return connectCount;
    }

    public int getConnectState() {
        return connectCount;
    }

    public int getLinkCount() {
        return connectCount;
    }

    public int getStyleIndex() {
        return connectCount;
    }

    public void setLinkState(int count) {
        this.connectCount = count;
    }

    public void setCameraStatus(int count) {
        this.connectCount = count;
    }

    public void setStyleIndex(int count) {
        this.connectCount = count;
    }

    public CameraStateAdvAck getCameraStateAdvAck() {
        return cameraStateAdv;
    }

    public CameraStateAdvAck getCameraStateAck() {
        return cameraStateAdv;
    }

    /** The camera is recording or taking a photo (state 2 or 3). */
    public boolean isCameraBusy() {
        CameraStateAdvAck ack = cameraStateAdv;
        return ack != null && (ack.getState() == 2 || ack.getState() == 3);
    }

    public boolean isPhotoBusy() {
        return isCameraBusy();
    }

    public boolean isControlLocked() {
        return isCameraBusy();
    }

    public boolean isPhotoControlLocked() {
        return isCameraBusy();
    }

    public boolean isModeLocked() {
        return isCameraBusy();
    }

    public boolean isActive() {
        return isCameraBusy();
    }

    /** A panorama is being shot (camera mode 0x13, state 4 or 5). */
    public boolean isPanoramaShooting() {
        CameraStateAdvAck ack = cameraStateAdv;
        return ack != null && ack.isSpecialState();
    }

    public boolean isPanoramaTaking() {
        return isPanoramaShooting();
    }

    public boolean isTakingPanorama() {
        return isPanoramaShooting();
    }

    public boolean isPhotoModeLocked() {
        return isCameraBusy();
    }
}
