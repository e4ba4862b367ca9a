package app.jaldeno;

import usb.session.UsbSessionManager;

/**
 * Frame type 6: radio (AR8020) status packets, handed to the registered data callback.
 */
public class StatusHandler {
    public void handle(byte[] data) {
        UsbSessionManager.getInstance().notifyData(data);
    }
}
