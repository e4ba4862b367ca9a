package app.connection;

import app.device.DeviceCommand;
import net.garrobex.Request2;

/**
 * The session a request was sent from: it gets the reply to that request, or the request back
 * when it timed out.
 */
public interface Connection {
    void onCommandReply(int groupId, int msgId, DeviceCommand reply);

    void onCommandResult(int groupId, int msgId, Request2 request);
}
