/*
 * Routes messages on the given looper to the Connection carried in msg.obj. A message with what 0
 * delivers a DeviceCommand reply and what 1 delivers a Request2 result; both read the "target"
 * bundle key and pass arg1 and arg2 through unchanged.
 */
package net.garrobex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.connection.Connection;

import app.device.DeviceCommand;

public class EventHandler extends Handler {

    public EventHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data =  msg.getData();
        Connection session =  (Connection)msg.obj;
        // Any other what value is ignored.
        switch (msg.what) {
            case 0:
                DeviceCommand command =  (DeviceCommand) data.getSerializable("target");
                session.onCommandReply(msg.arg1, msg.arg2, command);
                break;
            case 1:
                Request2 response =  (Request2) data.getSerializable("target");
                session.onCommandResult(msg.arg1, msg.arg2, response);
                break;
        }
    }
}
