/*
 * Creates the top-right status bar with a null attribute set and attaches a FlightState listener
 * that logs a tag for each callback. It then clicks four icons and checks that the log holds
 * exactly the battery, RC, channel and calibration pages, in click order.
 */
package com.briritor.app.x8p.widget;

import static org.junit.Assert.assertEquals;

import com.briritor.app.x8p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.FlightState;

/** Taps on the status icons open the matching settings page of the flight screen. */
@RunWith(RobolectricTestRunner.class)
public class X8MainTopRightViewTest {

    @Test
    public void iconTapsOpenTheirSettingsPages() {
        X8MainTopRightView view = new X8MainTopRightView(RuntimeEnvironment.getApplication(), null);
        List<String> opened = new ArrayList<>();
        // Every callback logs a tag, so a tap that opened the wrong page, or opened two, would
        // change the list.
        view.setListener(new FlightState() {
            public void onRcSettings() { opened.add("rc"); }
            public void onFcSettings() { opened.add("fc"); }
            public void onStopLive() { opened.add("stopLive"); }
            public void onFlightSettings() { opened.add("flight"); }
            public void onExit() { opened.add("exit"); }
            public void onGimbalSettings() { opened.add("gimbal"); }
            public void onBatterySettings() { opened.add("battery"); }
            public void onSafetySettings() { opened.add("safety"); }
            public void onCalibration() { opened.add("calibration"); }
            public void onDroneState() { opened.add("state"); }
            public void onChannelSettings() { opened.add("channel"); }
        });

        // The click order sets the expected order: battery, handle signal (rc), FPV signal
        // (channel), GPS (calibration).
        view.findViewById(R.id.custom_progress_battery).performClick();
        view.findViewById(R.id.x8_iv_top_handle_signal).performClick();
        view.findViewById(R.id.x8_iv_top_fpv_signal).performClick();
        view.findViewById(R.id.x8_iv_top_gps).performClick();

        assertEquals("[battery, rc, channel, calibration]", opened.toString());
    }
}
