/*
 * Singleton that opens the device link, over TCP when the stored mode type selects it, otherwise
 * over a USB accessory. For the accessory, connect looks at the first attached one and asks for
 * permission if it is missing. Once permission is held, it matches the accessory's version string
 * against the map type index, hands the accessory to DeviceLinkManager and opens an Aoa link.
 * start and stop simply forward to connect and disconnect.
 */
package app.control2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import app.connect.ConnectType;
import app.connect.DeviceLinkManager;
import app.control.DeviceState;
import app.core.AppConfig;
import app.mapconfig.MapConfigurator;
import app.util2.AppLog;

/**
 * AOA 连接器
 */
public class AoaConnector {



    private static final AoaConnector instance = new AoaConnector();
    /**
     * Guards connect against a nested call while one is in progress; both of connect's return
     * paths reset it to false.
     */
    private boolean connecting;

    private AoaConnector() {
    }

    public static AoaConnector getInstance() {
        return instance;
    }

    //aoa权限
    private boolean permissionRequested = false;

    /**
     * Connect accessory.
     * 连接配件
     *
     * @param context the context
     */
    public synchronized void connect(Context context) {
        AppLog.info("AOA","connectRC isTryConnect"+connecting);
        if (connecting) {
            return;
        }
        connecting = true;

        // The connect-type setting may select the TCP link instead of the accessory.
        if (DeviceState.getInstance().getModeType() == ConnectType.Tcp) {
            // TCP mode skips every USB check and clears the guard before returning, so the
            // accessory is never looked up.
            DeviceLinkManager.getInstance().openLink(context, ConnectType.Tcp);
            connecting = false;
            return;
        }

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // The permission result comes back as a broadcast of this action, and Android requires an
        // explicit mutability flag on PendingIntents in newer versions.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.google.android.DemoKit.action.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
        if (usbManager != null) {
            UsbAccessory[] accessories = usbManager.getAccessoryList();
            // Only the first listed accessory is examined; any others are ignored.
            UsbAccessory accessory = (accessories == null ? null : accessories[0]);
            AppLog.info("AOA","accessory info=>" + accessory);
            if (accessory != null) {
                //判断是否有权限
                if (usbManager.hasPermission(accessory)) {

                    //获取信息
                    AppLog.info("[AOA]","ACCESSORY_VERSION："+accessory.getVersion());
                    // The version is stored in AppConfig.userName before any matching, so it is
                    // recorded even when no link is opened.
                    AppConfig.userName=accessory.getVersion();
                    // Each of the two version strings pairs with one map type index; e.g. index 2
                    // with the R103 string matches neither branch, fails the 0.1 check and ends in
                    // the log-only else, opening no link.
                    if ("V020SP11B160602R103".equals(accessory.getVersion()) && MapConfigurator.defaultMapTypeIndex == 1) {
                        DeviceLinkManager.getInstance().setAccessory(accessory);
                        DeviceLinkManager.getInstance().openLink(context, ConnectType.Aoa);

                    } else if (MapConfigurator.defaultMapTypeIndex == 2 && "V020SP11B160602R104".equals(accessory.getVersion())) {

                        DeviceLinkManager.getInstance().setAccessory(accessory);
                        DeviceLinkManager.getInstance().openLink(context, ConnectType.Aoa);

                    } else if ("0.1".equalsIgnoreCase(accessory.getVersion())) {
                        AppLog.debug("[AOA]","AR8030设备");
                        // A version of 0.1, compared case-insensitively, switches the app into
                        // offline mode before the link opens, whatever the map type index is.
                        AppConfig.offlineMode=true;
                        DeviceLinkManager.getInstance().setAccessory(accessory);
                        DeviceLinkManager.getInstance().openLink(context, ConnectType.Aoa);

                    } else {
                        AppLog.debug("[AOA]","不是X8Pro/x8d设备");
                    }


                } else {
                    // The flag is never cleared, so permission is requested at most once for the
                    // life of the singleton; once granted, a later connect call takes the
                    // hasPermission branch instead.
                    if (!permissionRequested) {
                          /*
                          权限请求
                         */
                        usbManager.requestPermission(accessory, permissionIntent);
                        AppLog.info("usb","请求usb权限");
                        permissionRequested = true;
                    }

                }
            } else {
                AppLog.info("usb", "has no accessory device");
            }
        }

        connecting = false;



    }





    public void disconnect() {
        // Stops whatever link DeviceLinkManager holds, TCP or accessory; the connecting guard is
        // left as it is.
        DeviceLinkManager.getInstance().stopLink();

    }

    /** Opens the accessory link (the flight screens' name for connect). */
    public void start(Context context) {
        connect(context);
    }

    public void stop() {
        disconnect();
    }
}
