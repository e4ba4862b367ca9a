package app.ui.panel;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;

import java.util.HashSet;

/**
 * Points are identified by one long and two int values; selection changes carry a mode plus a set
 * of long positions.
 */
public interface TrackCallback {

    /**
     * Called when points are removed.
     */
    void onPointRemoved(long minor, int major, int third);

    /**
     * Called when the selection changes.
     *
     * @param mode selection mode identifier.
     */
    void onSelectionChanged(int mode, HashSet<Long> positions);

    void onPointUpdated(long previousMinor, int nextMinor, int nextMajor);

    void onPointAdded(X8GalbeVanPointInfo point);
}
