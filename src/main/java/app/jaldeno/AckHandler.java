package app.jaldeno;

import usb.session.UsbSessionManager;

/**
 * Radio command replies (AR8020 commands 17 and 25), handed to the reply listener.
 */
public class AckHandler {
    public void handle(byte[] data) {
        UsbSessionManager.getInstance().notifyReply(data);
    }
}
