/*
 * Draws a red arrow with an "N" under its tip. setNorthAngle stores the phone's heading and asks
 * for a redraw, and onDraw rotates the canvas by minus that heading about the centre before
 * drawing.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * North arrow: the phone faces up the screen, so north is drawn turned back by the phone's
 * heading.
 */
public class DeviceNorthView extends View {

    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private float northAngle;

    public DeviceNorthView(Context context) {
        this(context, null);
    }

    public DeviceNorthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arrowPaint.setColor(0xFFE53935);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setMinimumWidth((int) (32 * density));
        // Without a size from the layout the view is at least 32 dp square.
        setMinimumHeight((int) (32 * density));
    }

    /** The phone's heading in degrees, clockwise from north. */
    public void setNorthAngle(float degree) {
        this.northAngle = degree;
        invalidate();
    }

    public float getNorthAngle() {
        return northAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side, so in a view that is not square the arrow's tip, at
        // cy - r, just reaches the nearer edge.
        float r = Math.min(cx, cy);
        canvas.save();
        // Example: a heading of 90 (phone facing east) rotates by -90, which is counter-clockwise,
        // so the tip swings from up to left, where north then lies.
        canvas.rotate(-northAngle, cx, cy);
        arrow.reset();
        arrow.moveTo(cx, cy - r);
        arrow.lineTo(cx + r / 3, cy);
        arrow.lineTo(cx - r / 3, cy);
        arrow.close();
        canvas.drawPath(arrow, arrowPaint);
        canvas.drawText("N", cx, cy + textPaint.getTextSize(), textPaint);
        // Undoes the rotation, so the canvas leaves onDraw as it came in.
        canvas.restore();
    }
}
