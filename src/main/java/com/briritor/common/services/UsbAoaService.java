/*
 * Background service that, when USB reports a connection, takes the first USB accessory listed by
 * UsbManager and stores its version string in AppConfig.userName. It listens for the app's
 * permission broadcast and for USB state broadcasts. It can also be asked to check at start time
 * through an intent extra. Destroying it stops the device link and unregisters the receiver.
 */
package com.briritor.common.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.util2.AppLog;

import app.core.AppConfig;

import app.connect.DeviceLinkManager;

public class UsbAoaService extends Service {

    private UsbManager usbManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // UsbHostService.onCreate sets this same flag to false.
        AppConfig.showGuide = true;
        this.usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.briritor.app.USB_PERMISSION");
        filter.addAction("android.hardware.usb.action.USB_STATE");
        // Android 13 and later take an explicit export flag. The receiver is exported, so
        // broadcasts from outside the app, such as the system USB state, reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(usbReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(usbReceiver, filter);
        }
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.info("UsbAoaService", "接收到USB广播=》" + action);
            if ("com.briritor.app.USB_PERMISSION".equals(action)) {
                // Locks the receiver object, so the two branches never run the accessory lookup at
                // the same time for this receiver.
                synchronized (this) {
                    tryOpenAccessory(false);
                }
            } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                synchronized (this) {
                    BaseBundle extras = intent.getExtras();
                    if (extras != null) {
                        // A missing "connected" extra reads as false, which only logs a
                        // disconnect.
                        boolean isConnected = extras.getBoolean("connected");
                        AppLog.info("UsbAoaService", "usb connect state : " + isConnected);
                        if (isConnected) {
                            tryOpenAccessory(true);
                        }else{
                            AppLog.info("UsbAoaService","usb disconnect");
                        }
                    }
                }
            }
        }
    };

    /**
     * 尝试打开accessory
     */
    private void tryOpenAccessory(boolean isUserAction) {
        // Uses only the first listed accessory; with none listed, or no UsbManager, nothing
        // changes.
        UsbAccessory accessory = null;
        if(usbManager!=null){
            UsbAccessory[] accessoryList = usbManager.getAccessoryList();
            if(accessoryList!=null&&accessoryList.length>0){
                accessory = accessoryList[0];
                Log.d("UsbAoaService","查找到了Usb从设备");
            }else{
                Log.d("UsbAoaService","未找到Usb从设备");
            }
        }
        if (accessory != null) {
            openAccessory(accessory);
        }
    }

    /**
     * 读取accessory的版本
     */
    private void openAccessory(UsbAccessory accessory) {
        Log.d("UsbAoaService","openAccessory: " + accessory);
        // Overwrites the shared value on every successful lookup.
        AppConfig.userName = accessory.getVersion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info("UsbAoaService","onDestroy");
        DeviceLinkManager.getInstance().stopLink();
        unregisterReceiver(usbReceiver);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Looks up the accessory only when the starting intent carries start_from_extra set to
        // true; a restart with a null intent skips it.
        if(intent != null && intent.getBooleanExtra("start_from_extra",false)){
            tryOpenAccessory(true);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
