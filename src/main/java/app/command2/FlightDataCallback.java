package app.command2;

import app.callback.DataCallback;

public interface FlightDataCallback {
    void setBrakeStopDialog(BrakeStopDialog brakeStopDialog);

    /**
     * fetchData takes a retry count and queryData does not; both answer through DataCallback.
     */
    void fetchData(int retryCount, DataCallback callback);

    void release();

    void queryData(DataCallback callback);

    void queryByType(byte param, DataCallback callback);

    void sendByType(byte param, DataCallback callback);

    void reset();

    short readValue();

    short[] readValues();
}
