package app.jaldeno;

import listener.ErrorListener;
import usb.session.UsbSessionManager;

/**
 * Frame type 7: media data for the megaphone and camera side, handed to the control listener.
 */
public class ConfigHandler {
    private ErrorListener errorListener;

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void handle(byte[] data) {
        UsbSessionManager.getInstance().notifyControl(data);
    }
}
