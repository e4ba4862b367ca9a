/*
 * Lays out X8TrackOverlayView at 1000×500, gives it one detection rectangle in normalised
 * coordinates, and sends two synthetic taps. A tap inside the rectangle must give onTouchDown and
 * then onRectSelected with the rectangle's normalised left, top, width and height. A tap outside
 * must give onTouchDown and then onDragFinished with isChoosed false. The listener records each
 * call as a string, so the order is compared exactly.
 */
package com.briritor.app.x8d.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.x8sdk.entity.VcTrackRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ack.VcTrackObjsAck;

@RunWith(RobolectricTestRunner.class)
public class X8TrackOverlayViewTest {

    /**
     * Sends a down and an up at the same point 50 ms apart straight to onTouchEvent, with no move
     * in between, so the view sees a tap.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTapOnADetectedObjectSelectsItAndElsewhereReportsNoDrag() {
        X8TrackOverlayView overlay = new X8TrackOverlayView(RuntimeEnvironment.getApplication());
        // An exact measure and layout give the view its 1000×500 size, so normalised rectangles
        // map to pixels.
        overlay.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 1000, 500);
        VcTrackObjsAck detections = new VcTrackObjsAck();
        VcTrackRect person = new VcTrackRect();
        // Left 0.4, top 0.4, right 0.6, bottom 0.8, which in pixels covers x 400..600 and y
        // 200..400.
        person.rectF.set(0.4f, 0.4f, 0.6f, 0.8f);
        detections.getTrackRects().add(person);
        overlay.setTrackList(detections);
        List<String> events = new ArrayList<>();
        overlay.setOverlayListener(new X8TrackOverlayView.OverlayListener() {
            public void onDragFinished(float left, float top, float width, float height, boolean isChoosed) {
                events.add("drag " + isChoosed);
            }

            // Nothing is expected from drawing, so this callback records nothing.
            public void onTrackDrawn(float l, float r, float t, float b, int w, int h) {
            }

            public void onRectSelected(float left, float top, float width, float height) {
                // Width and height are multiplied by 10 and rounded, so float noise cannot matter:
                // 0.2 gives 2 and 0.4 gives 4.
                events.add("selected " + left + "," + top + " " + Math.round(width * 10) + "x" + Math.round(height * 10));
            }

            public void onTouchDown() {
                events.add("down");
            }
        });
        // (500, 300) is (0.5, 0.6) of the view, inside the detection.
        tap(overlay, 500, 300);
        // (100, 50) is (0.1, 0.1) of the view, outside the detection.
        tap(overlay, 100, 50);
        assertEquals("[down, selected 0.4,0.4 2x4, down, drag false]", events.toString());
    }
}
