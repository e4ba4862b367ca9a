package app.jaldeno;

import usb.session.UsbSessionManager;

/**
 * Frame type 8: media file blocks, handed to the download observers.
 */
public class FileHandler {
    public void handle(byte[] data) {
        UsbSessionManager.getInstance().notifyBytes(data);
    }
}
