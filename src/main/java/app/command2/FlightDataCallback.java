package app.command2;

import app.callback.DataCallback;
import app.callbacks.BrakeStopDialog;

public interface FlightDataCallback {
    void setBrakeStopDialog(BrakeStopDialog brakeStopDialog);

    /**
     * The video radio's link (app.codec.ArPresenter): fetchData sets its frequency point, queryData
     * registers the listener of its status frames, readValue/readValues give the current and the
     * available frequency levels.
     */
    void fetchData(int index, DataCallback callback);

    void release();

    void queryData(DataCallback callback);

    void queryByType(byte param, DataCallback callback);

    void sendByType(byte param, DataCallback callback);

    void reset();

    short readValue();

    short[] readValues();
}
