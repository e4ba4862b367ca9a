package app.map.overlay;

import app.callbacks.PanelCallback;

import map.model.MapPoint;

/**
 * Track overlay that is started, paused and stopped, and grows one point at a time through
 * addPoint.
 */
public abstract class AbstractMapTrack extends AbstractMapStyle{

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract MapPoint getCurrentPoint();

    public abstract void addPoint(double lat, double lng, int pos);

    public abstract void setTrackListener(PanelCallback cb);


    /**
     * The follow overlays draw no line of their own, so showing it changes nothing here.
     */
    @Override
    public void showLine() {
    }
}
