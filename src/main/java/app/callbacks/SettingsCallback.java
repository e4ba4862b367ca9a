/*
 * Listener for a camera settings page: title, progress, option, value, chosen current parameters,
 * reset, enabled state and index changes.
 */
package app.callbacks;

import app.ack.AckCameraCurrentParameters;

public interface SettingsCallback {
    void onTitleChanged(String title);

    void onProgressChanged(int current);

    void onOptionSelected(int option);

    void onValueChanged(int value);

    void onItemChosen(AckCameraCurrentParameters parameters);

    void onReset();

    void onEnabledChanged(boolean enabled);

    void onIndexChanged(int index);
}
