/*
 * Listener for map point edits: a point added, a point moved or removed by pid with latE7 and
 * lngE7 coordinates, and the selection count with its pids.
 */
package app.callbacks;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;

import java.util.HashSet;

public interface GalbeVanCallback {
    void onPointAdded(X8GalbeVanPointInfo point);

    void onPointMoved(long pid, int latE7, int lngE7);

    void onPointRemoved(long pid, int latE7, int lngE7);

    void onSelectionChanged(int count, HashSet<Long> pids);
}
