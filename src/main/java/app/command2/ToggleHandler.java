package app.command2;

/**
 * Told how a flight-log sync goes: its progress dialog, its progress, no data to sync, and its
 * outcome.
 */
public interface ToggleHandler {

    void onSyncFinished(boolean success);

    void showSyncDialog();

    void onNoData();

    void updateSyncProgress(int progress);

}
