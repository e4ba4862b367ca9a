/*
 * Holds four stick channels and three switch states that setStickValues and reset change, each
 * followed by a redraw. onDraw draws each stick as a dot in its own square frame, one per half of
 * the view, and puts the switch lamps and mode text along the bottom.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The remote controller of a flight-log playback: the two sticks (channel values 0..2048, centre
 * 1024; left stick x/y from the first two values, right stick from the other two), three switch
 * lamps and the stick mode's name.
 */
public class X8ProRemoteSimulatorView extends View {
    private static final int CENTER = 1024;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Indices 0 and 1 are the left stick's x and y, and 2 and 3 are the right stick's; all start
     * centred.
     */
    protected final int[] channels = {CENTER, CENTER, CENTER, CENTER};
    protected final boolean[] switches = new boolean[3];
    protected String rockerModeText = "";

    public X8ProRemoteSimulatorView(Context context) {
        this(context, null);
    }

    public X8ProRemoteSimulatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        stickPaint.setColor(Color.rgb(0x3C, 0x8D, 0xDE));
        textPaint.setColor(Color.WHITE);
        // Text size 28 is in raw pixels and is not scaled by density.
        textPaint.setTextSize(28);
    }

    public void setRockerModeText(String text) {
        rockerModeText = text;
        invalidate();
    }

    /** Left stick horizontal, left vertical, right horizontal, right vertical, then the switches. */
    public void setStickValues(int leftX, int leftY, int rightX, int rightY, boolean switchA, boolean switchB, boolean switchC) {
        channels[0] = leftX;
        channels[1] = leftY;
        channels[2] = rightX;
        channels[3] = rightY;
        switches[0] = switchA;
        switches[1] = switchB;
        switches[2] = switchC;
        invalidate();
    }

    public void reset() {
        for (int i = 0; i < channels.length; i++) {
            channels[i] = CENTER;
        }
        switches[0] = switches[1] = switches[2] = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The frame side fits half the width and 70% of the height, less 8: at 400 × 200 it is
        // min(200, 140) − 8 = 132.
        float size = Math.min(w / 2f, h * 0.7f) - 8;
        for (int s = 0; s < 2; s++) {
            float left = s * w / 2f + 4;
            float top = 4;
            canvas.drawRect(left, top, left + size, top + size, framePaint);
            // Channel 1024 puts the dot mid-frame, 0 at the left edge and 2048 at the right.
            float x = left + size * clamp(channels[s * 2]);
            // This is inverted so that a high vertical value draws the dot near the top.
            float y = top + size * (1 - clamp(channels[s * 2 + 1]));
            canvas.drawCircle(x, y, size / 10, stickPaint);
        }
        for (int i = 0; i < switches.length; i++) {
            stickPaint.setColor(switches[i] ? Color.GREEN : Color.GRAY);
            // Lamps sit at x 12, 42 and 72 with radius 10, 16 px above the bottom; the mode text
            // starts to their right at 110.
            canvas.drawCircle(12 + i * 30, h - 16, 10, stickPaint);
        }
        // The lamp loop recolours the shared stickPaint; without this line the next frame's stick
        // dots would take the last lamp's colour.
        stickPaint.setColor(Color.rgb(0x3C, 0x8D, 0xDE));
        canvas.drawText(rockerModeText, 110, h - 8, textPaint);
    }

    private static float clamp(int value) {
        // Values outside the range clamp to the frame edge: 3000 gives 1 and -50 gives 0.
        return Math.max(0f, Math.min(1f, value / (2f * CENTER)));
    }
}
