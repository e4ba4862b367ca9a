/*
 * A single callback that delivers a SettingsState through onSource.
 */
package app.listener2;

import app.core2.SettingsState;

public interface SourceListener {
    void onSource(SettingsState s);
}
