/*
 * Acts as the transport sink for the links. Outgoing blocks go to UsbSessionManager. Each incoming
 * frame goes to one handler chosen by its type, which comes either from the caller or, for
 * typeCommand -1, from the frame's own header. The listener setters wire listeners into the config
 * and camera handlers.
 */
package app.connect;

import com.briritor.host.CmdLogBack;

import app.jaldeno.AckHandler;
import app.jaldeno.ConfigHandler;
import app.jaldeno.FileHandler;
import app.jaldeno.GpsHandler;
import app.jaldeno.MessageDispatcher;
import app.jaldeno.StatusHandler;
import app.util2.ByteConverter;

import net.garrobex.Transport;

import listener.ByteStreamListener;
import listener.ErrorListener;
import listener.MessageHandler;

import usb.session.UsbSessionManager;

public class PacketDispatcher implements Transport {
    private final GpsHandler gpsHandler = new GpsHandler();
    private final MessageDispatcher cameraHandler = new MessageDispatcher();
    private final ConfigHandler configHandler = new ConfigHandler();
    private final StatusHandler statusHandler = new StatusHandler();
    private final AckHandler ackHandler = new AckHandler();
    private final FileHandler fileHandler = new FileHandler();

    @Override
    public void send(byte[] block) {
        UsbSessionManager.getInstance().notifyChunks(block);
    }

    @Override
    public void setStateListener(ErrorListener listener) {
        configHandler.setErrorListener(listener);
    }

    @Override
    public void setDataListener(ByteStreamListener listener) {
        cameraHandler.setStatusListener(listener);
    }

    @Override
    public void setConnectListener(MessageHandler listener) {
        cameraHandler.setListener(listener);
    }

    @Override
    public void sendFrame(byte[] data, int typeCommand) {
        // Frames of five bytes or fewer are dropped before any routing.
        if (data.length <= 5) {
            return;
        }

        // If no header can be parsed, the whole frame goes to the GPS handler as type 2.
        int type = 2;
        byte[] p = data;
        switch (typeCommand) {
            case -1:
                // a framed packet starts with 0xAE; the type is taken from its header
                if (data[0] == -82) {
                    // The length is the short read at offset 1, shifted right by 4. A read of 320
                    // gives len 20, so p becomes bytes 5 to 19 (15 bytes).
                    final int len = ByteConverter.readUnsignedShort(data, 1) >> 4;
                    // A length below 5 or longer than the buffer leaves p as the whole frame and
                    // the type as 2.
                    if (len >= 5 && data.length >= len) {
                        p = new byte[len - 5];
                        System.arraycopy(data, 5, p, 0, len - 5);
                        // The type is a signed byte, so header values of 128 and up turn negative
                        // and match no case. Type 4377 can arrive only through typeCommand.
                        type = data[3];
                    }
                }
                break;
            default:
                type = typeCommand;
                break;
        }

        // Frames routed as type 2 are the only ones not logged.
        if (type != 2) {
            logRawPacket(data);
        }
        // A type with no case here is logged but not handled.
        switch (type) {
            case 0:
            case 5:
                cameraHandler.onReceive(p);
                break;
            case 11:
                UsbSessionManager.getInstance().notifyHeader(p);
                break;
            case 4377:
                ackHandler.handle(p);
                break;
            case 2:
            case 3:
                gpsHandler.handle(p);
                break;
            case 6:
                statusHandler.handle(p);
                break;
            case 7:
                configHandler.handle(p);
                break;
            case 8:
                fileHandler.handle(p);
                break;
            case 9:
                UsbSessionManager.getInstance().notifyPayload(p);
                break;
        }
    }

    public void logRawPacket(byte[] data) {
        CmdLogBack.getInstance().writeLog(data, false);
    }
}
