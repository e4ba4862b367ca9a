/*
 * A single no-argument callback that asks its listener to refresh.
 */
package app.callbacks;

public interface RefreshCallback {
    void onRefresh();
}
