package app.jaldeno;

import usb.session.UsbSessionManager;

/**
 * Frame types 2 and 3: the H.264 preview stream, handed to the protocol listener (the video view).
 */
public class GpsHandler {
    public void handle(byte[] data) {
        UsbSessionManager.getInstance().notifyFrame(data);
    }
}
