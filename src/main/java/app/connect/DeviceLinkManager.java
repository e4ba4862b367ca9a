/*
 * A single shared instance owns the device's communication links. It holds one stream link, Aoa or
 * Tcp, opened by openLink and released by stopLink. It can also run two USB host connections, each
 * started with a fresh PacketDispatcher as its sink and registered as the primary session. A
 * connection event from a link stops that link. close stops only the USB host connections.
 */
package app.connect;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import app.usb.host.ConnectionListener;
import app.usb.host.HostConnection;
import app.usb.host.UsbHostConnection;
import app.util2.AppLog;

import tcp.TcpLink;

import aoa.AoaLink;

import usb.session.SessionManager;

/**
 * 负责管理通信硬件链路
 */
public class DeviceLinkManager implements ConnectionListener {
    /**
     * Set only while stopLink is tearing a link down. Because the lock is reentrant, a stop that
     * calls back into stopLink on the same thread gets back in, and this flag makes that nested
     * call return.
     */
    private boolean switching;

    private static final DeviceLinkManager instance = new DeviceLinkManager();

    public static DeviceLinkManager getInstance() {
        return instance;
    }

    private DeviceLinkManager() {
    }

    private DownloadTask link;
    private UsbAccessory accessory;

    @Override
    public void onConnectionEvent(int errorCode) {
        // Every error code is handled the same way: the link is dropped so a later openLink can
        // build a new one.
        stopLink();
        AppLog.info("Communication", "onAoaIoError " + errorCode);
    }

    @Override
    public void onConnectionError(int error) {

    }

    @Override
    public void onConnected(int type) {
        AppLog.info("Communication", "onConnected " + type);
    }

    public void close() {
        // Each field is read once into a local. The fields are not cleared, so a later close stops
        // the same connections again.
        UsbHostConnection connection = multiEndpointLink;
        if (null != connection) {
            connection.stop();
        }
        HostConnection connection1 = usbLink;
        if (null != connection1) {
            connection1.stop();
        }
    }

    public void setAccessory(UsbAccessory accessory) {
        this.accessory = accessory;
    }

    /**
     * An existing link is kept, so a later call does nothing until stopLink clears it, even with
     * another type. Host matches no case. Call setAccessory before opening an Aoa link, because
     * the accessory is captured when the link is constructed. A link that ends by itself reports
     * onConnectionEvent, which clears it, so the next openLink opens a new one.
     */
    public synchronized void openLink(Context context, ConnectType type) {
        switch (type) {
            case Aoa:
                if (null == link) {
                    link = new AoaLink(context, accessory, this);
                }
                break;
            case Tcp:
                if (null == link) {
                    link = new TcpLink(context, this);
                }
                break;
        }
    }

    private HostConnection usbLink;
    private UsbHostConnection multiEndpointLink;

    /**
     * Each call replaces usbLink, and the new connection becomes the primary session.
     */
    public void startUsbLink(UsbDeviceConnection usbConn, UsbEndpoint epIn, UsbEndpoint epOut) {
        usbLink = new HostConnection(usbConn, epIn, epOut);
        usbLink.setSink(new PacketDispatcher());
        usbLink.startSession();
        SessionManager.getInstance().setPrimarySession(usbLink);
    }

    public void startMultiEndpointLink(UsbDeviceConnection usbConn, UsbEndpoint cmdIn, UsbEndpoint cmdOut,
                                       UsbEndpoint cameraIn, UsbEndpoint cameraOut, UsbEndpoint cameraBaseIn,
                                       UsbEndpoint cameraBaseOut, UsbEndpoint fileIn) {
        // The seven endpoints are handed on unchanged. This connection also replaces any earlier
        // one as the primary session.
        multiEndpointLink = new UsbHostConnection(usbConn, cmdIn, cmdOut, cameraIn,
                cameraOut, cameraBaseIn, cameraBaseOut, fileIn);
        multiEndpointLink.setSink(new PacketDispatcher());
        multiEndpointLink.start6();
        SessionManager.getInstance().setPrimarySession(multiEndpointLink);
    }

    public synchronized void stopLink() {
        if (link == null) {
            return;
        }
        if (switching) {
            return;
        }
        switching = true;
        link.stop();
        // Clearing link is what lets the next openLink create a new link of any type.
        link = null;
        switching = false;
    }
}
