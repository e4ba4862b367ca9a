/*
 * Extends the presenter with controller state: an interactive flag that subclasses read, one
 * MapCallback to tell when an action is done, and abstract hooks for the aircraft marker, bearing
 * reset, mode, data source and flown track.
 */
package app.map.overlay;

import android.content.Context;

import app.callbacks.FlightState;
import app.callbacks.SnapshotListener;

public abstract class AbstractMapController extends AbstractMapPresenter {

    /**
     * Starts true, and setInteractive only stores the new value, so any effect comes from
     * subclasses reading this flag.
     */
    protected boolean interactive = true;
    protected MapCallback callback;

    protected AbstractMapController(Context context) {
        super(context);
    }


    public void setInteractive(boolean editable) {
        interactive = editable;
    }

    public abstract void setMarker(FlightState currentAircraft, boolean isHide);

    public abstract void resetBearing();

    public abstract void setMode(int mode);

    public void setCallback(MapCallback callback) {
        this.callback = callback;
    }

    public abstract void setData(SnapshotListener listener);

    public interface MapCallback {
        void onActionDone();
    }

    /** Adds the aircraft's position to the flown path the map draws behind it. */
    public abstract void addTrackPoint(double latitude, double longitude);
}
