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
}
