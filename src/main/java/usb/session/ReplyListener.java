/*
 * Single-slot callback to which UsbSessionManager.notifyReply passes reply bytes.
 */
package usb.session;

public interface ReplyListener {
    void onReply(byte[] bytes);
}
