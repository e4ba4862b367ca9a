package aoa;

import android.content.Context;
import android.hardware.usb.UsbAccessory;

import app.connect.DownloadTask;
import app.connect.PacketDispatcher;
import app.usb.host.AoaConnection;
import app.usb.host.ConnectionListener;
import usb.session.SessionManager;

/**
 * The USB accessory link: opens the accessory through an AoaConnection whose frames go to a
 * PacketDispatcher, starts its threads and makes it the primary session.
 */
public class AoaLink implements DownloadTask {
    private final AoaConnection connection;

    public AoaLink(Context context, UsbAccessory accessory, ConnectionListener listener) {
        connection = new AoaConnection(context, accessory, new PacketDispatcher(), listener);
        if (connection.isAccessoryOpened()) {
            connection.startThreads();
            SessionManager.getInstance().setPrimarySession(connection);
        }
    }

    @Override
    public void stop() {
        connection.stop();
    }
}
