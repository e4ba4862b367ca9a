/*
 * Background service that finds a USB peer and hands an opened connection to DeviceLinkManager.
 * Each trigger (USB state, device attach, permission result) first tries the accessory path
 * through AoaConnector, which also covers the Tcp connect mode. Only when that path does not apply
 * does it scan the attached USB devices by vendor ID. For a matching device it opens the device,
 * claims every interface and collects the endpoints with the expected numbers: one vendor needs an
 * IN and an OUT endpoint numbered 1, the others need seven numbered endpoints. Permission is
 * requested only for triggers other than the permission result itself, and detaching any device
 * stops the link.
 */
package com.briritor.common.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;

import app.connect.ConnectType;
import app.connect.DeviceLinkManager;
import app.control.DeviceState;

import app.util2.AppLog;

import app.control2.AoaConnector;

import app.core.AppConfig;

public class UsbHostService extends Service {

    private UsbManager usbManager;
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.info("UsbHostService", "接收到USB广播=》" + action);
            // The permission result calls connectIfNeeded(false), so a denial does not open
            // another permission dialog; the full lookup and device scan run again.
            if ("com.briritor.app.x8p.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    boolean success = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    AppLog.info("UsbHostService", "usb granted " + success);
                    connectIfNeeded(false);
                }
            } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                // Any USB state broadcast with extras starts a connect attempt, whatever the
                // connected and host_connected values are.
                BaseBundle extras = intent.getExtras();
                if (extras != null) {
                    boolean deviceConnected = extras.getBoolean("connected");
                    boolean isDeviceConnected = extras.getBoolean("host_connected");
                    AppLog.info("UsbHostService", "usb connect state : " + deviceConnected);
                    AppLog.info("UsbHostService", "usb is host : " + isDeviceConnected);
                    AppLog.info("UsbHostService", "USB INFO=>" + extras);
                    connectIfNeeded(true);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Stops the link for any detached device, without checking which device it was.
                DeviceLinkManager.getInstance().stopLink();
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                AppLog.info("UsbHostService", "usb host device attached");
                connectIfNeeded(true);
            }
        }
    };


    /**
     * Handles the vendor whose link uses one IN and one OUT endpoint, both numbered 1. Without
     * permission it asks only when isAction is true. The grant comes back as the permission
     * broadcast, which retries with isAction false.
     */
    private void setupSingleEndpointDevice(UsbDevice usbDevice, boolean isAction) {
        if (usbDevice == null) {
            AppLog.debug("UsbHostService", "Can not found usb devices!");
        } else {
            Intent intent = new Intent("com.briritor.app.x8p.USB_PERMISSION");
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            if (!usbManager.hasPermission(usbDevice)) {
                AppLog.debug("UsbHostService", "没有权限");
                if (isAction) {
                    usbManager.requestPermission(usbDevice, mPermissionIntent);
                }

            } else {
                // openDevice returns null on failure; nothing is open then, so there is nothing to
                // close.
                UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);
                if (usbDeviceConnection == null) {
                    return;
                }
                int interfaceCount = usbDevice.getInterfaceCount();
                AppLog.info("UsbHostService", "interfaceCount is:" + interfaceCount);
                if (interfaceCount < 1) {
                    AppLog.debug("UsbHostService", "没有找到接口");
                    usbDeviceConnection.close();
                    return;
                }
                UsbInterface usbInterface;
                UsbEndpoint endpointIn = null;
                UsbEndpoint endpointOut = null;
                for (int i = 0; i < interfaceCount; i++) {
                    usbInterface = usbDevice.getInterface(i);
                    // claimInterface with force true detaches any kernel driver from the
                    // interface; an interface that cannot be claimed is skipped along with its
                    // endpoints.
                    boolean rc = usbDeviceConnection.claimInterface(usbInterface, true);
                    if (rc) {
                        int interfaceEndpointCount = usbInterface.getEndpointCount();
                        AppLog.info("UsbHostService", "usb interface " + i + " endpoint count " + interfaceEndpointCount);
                        for (int j = 0; j < interfaceEndpointCount; j++) {
                            UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                            AppLog.info("UsbHostService", "intface: " + i + "  ep Direction: " + endpoint.getDirection() + "  getEndpointNumber:" + endpoint.getEndpointNumber());
                            // If several interfaces have an endpoint 1 in the same direction, the
                            // last one found is kept.
                            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                                if (endpoint.getEndpointNumber() == 1) {
                                    endpointIn = endpoint;
                                }
                            } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                if (endpoint.getEndpointNumber() == 1) {
                                    endpointOut = endpoint;
                                }
                            }
                        }

                    }
                }
                // Every failure after openDevice closes the connection, so only a complete IN/OUT
                // pair leaves it open.
                if (endpointIn == null || endpointOut == null) {
                    usbDeviceConnection.close();
                    return;
                }

                // Sets offline mode before the link starts, then passes the open connection and
                // the two endpoints to the link manager.
                AppConfig.offlineMode = true;
                DeviceLinkManager.getInstance().startUsbLink(usbDeviceConnection, endpointIn, endpointOut);
            }
        }
    }


    /**
     * 尝试打开accessory
     */
    private boolean tryOpenAccessory() {
        // Returns true when the accessory path was taken, which stops connectIfNeeded from
        // scanning host devices. The current link is closed before AoaConnector connects, so any
        // existing device link is replaced.
        if (usbManager != null) {
            UsbAccessory[] accessoryList = usbManager.getAccessoryList();
            // The connector also opens the link the connect-type setting picks (Tcp) without an accessory.
            if (accessoryList != null && accessoryList.length > 0 || DeviceState.getInstance().getModeType() == ConnectType.Tcp) {
                Log.d("UsbHostService", "查找到了Usb从设备");
                DeviceLinkManager.getInstance().close();
                AoaConnector.getInstance().connect(this);
                return true;
            } else {
                Log.d("UsbHostService", "未找到Usb从设备");
            }
        }
        return false;
    }

    /**
     * Needs seven endpoints: IN 3, 4 or 8, 5 and 6, and OUT 1, 3 and 6. Unlike the single-endpoint
     * path it does not set offline mode.
     */
    private void setupMultiEndpointDevice(UsbDevice usbDevice, boolean isAction) {
        if (usbDevice == null) {
            AppLog.debug("UsbHostService", "Can not found usb devices!");
        } else {
            Intent intent = new Intent("com.briritor.app.x8p.USB_PERMISSION");
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            if (!usbManager.hasPermission(usbDevice)) {
                AppLog.debug("UsbHostService", "没有权限");
                if (isAction) {
                    usbManager.requestPermission(usbDevice, mPermissionIntent);
                }
                return;
            }
            UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);
            if (usbDeviceConnection == null) {
                return;
            }
            int interfaceCount = usbDevice.getInterfaceCount();
            AppLog.info("UsbHostService", "interfaceCount is:" + interfaceCount);
            if (interfaceCount < 1) {
                AppLog.debug("UsbHostService", "没有找到接口");
                usbDeviceConnection.close();
                return;
            }
            UsbInterface usbInterface;
            UsbEndpoint inEndpoint3 = null;
            UsbEndpoint inEndpoint4 = null;
            UsbEndpoint inEndpoint5 = null;
            UsbEndpoint inEndpoint6 = null;
            UsbEndpoint outEndpoint1 = null;
            UsbEndpoint outEndpoint3 = null;
            UsbEndpoint outEndpoint6 = null;
            // Every claimed interface is searched. Endpoints with other numbers are ignored, and a
            // later endpoint with the same direction and number replaces an earlier one.
            for (int i = 0; i < interfaceCount; i++) {
                usbInterface = usbDevice.getInterface(i);
                boolean rc = usbDeviceConnection.claimInterface(usbInterface, true);
                if (rc) {
                    int interfaceEndpointCount = usbInterface.getEndpointCount();
                    AppLog.info("UsbHostService", "usb interface " + i + " endpoint count " + interfaceEndpointCount);
                    for (int j = 0; j < interfaceEndpointCount; j++) {
                        UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                        AppLog.info("UsbHostService", "intface: " + i + "  ep Direction: " + endpoint.getDirection() + "  getEndpointNumber:" + endpoint.getEndpointNumber());
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            switch (endpoint.getEndpointNumber()) {
                                case 3:
                                    inEndpoint3 = endpoint;
                                    break;
                                // 输入端点4和8共用同一个位置
                                case 4:
                                case 8:
                                    inEndpoint4 = endpoint;
                                    break;
                                case 5:
                                    inEndpoint5 = endpoint;
                                    break;
                                case 6:
                                    inEndpoint6 = endpoint;
                                    break;
                            }
                        } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                            switch (endpoint.getEndpointNumber()) {
                                case 1:
                                    outEndpoint1 = endpoint;
                                    break;
                                case 3:
                                    outEndpoint3 = endpoint;
                                    break;
                                case 6:
                                    outEndpoint6 = endpoint;
                                    break;
                            }
                        }
                    }

                }
            }
            // Any missing endpoint closes the connection and aborts. With all seven present, the
            // arguments go in the order IN 6, 4, 3, 5, then OUT 6, 1, 3.
            if (inEndpoint6 == null || inEndpoint4 == null || inEndpoint3 == null || inEndpoint5 == null || outEndpoint3 == null || outEndpoint1 == null || outEndpoint6 == null) {
                usbDeviceConnection.close();
                return;
            }
            DeviceLinkManager.getInstance().startMultiEndpointLink(usbDeviceConnection, inEndpoint6, inEndpoint4, inEndpoint3, inEndpoint5, outEndpoint6, outEndpoint1, outEndpoint3);
        }
    }

    /**
     * Checks every attached device. Vendor IDs in the first list get the seven-endpoint setup and
     * 7531 gets the single pair; the lists do not overlap, so each device gets at most one setup
     * and others are skipped. Every matching device is tried, so one scan can start more than one
     * link.
     */
    private void scanDeviceList(boolean isAction) {
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Log.i("UsbHostService", "usb device:" + deviceList.size());
        for (UsbDevice device : deviceList.values()) {
            if (device.getVendorId() == 0 || device.getVendorId() == 1204 || device.getVendorId() == 2385 || device.getVendorId() == 1155 || device.getVendorId() == 43690) {
                Log.i("UsbHostService", "Found devices");
                setupMultiEndpointDevice(device, isAction);
            }
            if (device.getVendorId() == 7531) {
                setupSingleEndpointDevice(device, isAction);
            }

        }
    }

    /**
     * Accessory and Tcp mode take priority; the device scan runs only when tryOpenAccessory
     * returns false.
     */
    private void connectIfNeeded(boolean isAction) {
        if (!tryOpenAccessory()) {
            scanDeviceList(isAction);
        }
    }

    /**
     * Starting a service that is already running only delivers another start command, so onCreate
     * and the receiver registration happen once per instance.
     */
    public static void startHost(Context context) {
        Intent intent = new Intent(context, UsbHostService.class);
        context.startService(intent);
    }

    public static void stopHost(Context context) {
        Intent intent = new Intent(context, UsbHostService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // UsbAoaService.onCreate sets the same flag to true.
        AppConfig.showGuide = false;
        this.usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.briritor.app.x8p.USB_PERMISSION");
        filter.addAction("android.hardware.usb.action.USB_STATE");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        // Android 13 and later take an explicit export flag. The receiver is exported so that the
        // system USB broadcasts and the permission result reach it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            registerReceiver(usbReceiver,filter,Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(usbReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info("UsbHostService", "onDestroy");
        // Closes the link, where UsbAoaService calls stopLink, then unregisters the receiver
        // registered in onCreate.
        DeviceLinkManager.getInstance().close();
        unregisterReceiver(usbReceiver);
    }

}
