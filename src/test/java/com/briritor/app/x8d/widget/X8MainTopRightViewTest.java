/*
 * Builds X8MainTopRightView with no attribute set and checks which MainTopBarListener callback
 * each status icon fires. A click made before any listener exists must record nothing. Six icons
 * are then clicked in order, and the recorded names show this mapping: battery to onBatteryClick,
 * GPS to onCompassClick, FPV signal to onChannelClick, mode to onSettingClick, handle signal to
 * onRcClick and avoidance to onFcAdvancedClick.
 */
package com.briritor.app.x8d.widget;

import static org.junit.Assert.assertEquals;

import com.briritor.app.x8d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ui.panel.MainTopBarListener;

@RunWith(RobolectricTestRunner.class)
public class X8MainTopRightViewTest {

    @Test
    public void statusIconsOpenTheirToolPages() {
        X8MainTopRightView view = new X8MainTopRightView(RuntimeEnvironment.getApplication(), null);
        // Collects tags in call order; its toString gives the bracketed form compared at the end.
        List<String> opened = new ArrayList<>();
        // Clicks are dropped until a listener is set.
        view.findViewById(R.id.custom_progress_battery).performClick();
        // Each callback appends a short tag; the tags for live, exit, gimbal, imu and droneState
        // must not appear.
        view.setListener(new MainTopBarListener() {
            public void onRcClick() { opened.add("rc"); }
            public void onSettingClick() { opened.add("fc"); }
            public void onStopLive() { opened.add("live"); }
            public void onCompassClick() { opened.add("compass"); }
            public void onBackClick() { opened.add("exit"); }
            public void onGimbalClick() { opened.add("gimbal"); }
            public void onBatteryClick() { opened.add("battery"); }
            public void onImuClick() { opened.add("imu"); }
            public void onFcAdvancedClick() { opened.add("fcAdvanced"); }
            public void onStateClick() { opened.add("droneState"); }
            public void onChannelClick() { opened.add("channel"); }
        });
        int[] ids = {R.id.custom_progress_battery, R.id.x8_iv_top_gps, R.id.x8_iv_top_fpv_signal,
                R.id.x8_iv_top_mode, R.id.x8_iv_top_handle_signal, R.id.x8_iv_top_avoidance};
        for (int id : ids) {
            view.findViewById(id).performClick();
        }
        // Exactly six entries, with battery first, show that the click before setListener added
        // nothing.
        assertEquals("[battery, compass, channel, fc, rc, fcAdvanced]", opened.toString());
    }
}
