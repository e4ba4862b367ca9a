package usb.link;

import app.device.DeviceCommand;
import net.garrobex.Request2;

/**
 * Gets every reply and every timed-out request, whichever session they belong to.
 */
public interface CommandListener {
    void onDeviceReply(int groupId, int msgId, DeviceCommand reply);

    void onCommandAck(int groupId, int msgId, Request2 request);
}
