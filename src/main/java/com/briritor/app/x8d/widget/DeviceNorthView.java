/*
 * Draws a red triangle marked N, rotated about the view's center by the negative of the set angle,
 * and redraws whenever the angle changes.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A north arrow: the phone's bearing turns it so it keeps pointing north.
 */
public class DeviceNorthView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private float northAngle;

    public DeviceNorthView(Context context) {
        this(context, null);
    }

    public DeviceNorthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFE53935);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNorthAngle(float angle) {
        northAngle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        canvas.save();
        // Turning by minus the bearing undoes the phone's turn. For example, 90 turns the arrow a
        // quarter turn counter-clockwise, so it points left.
        canvas.rotate(-northAngle, cx, cy);
        arrow.reset();
        // The tip touches the top of the inscribed circle, and the base crosses the center 2r/3
        // wide.
        arrow.moveTo(cx, cy - r);
        arrow.lineTo(cx - r / 3, cy);
        arrow.lineTo(cx + r / 3, cy);
        arrow.close();
        canvas.drawPath(arrow, paint);
        // The text size is half the radius, and the N sits below the center.
        paint.setTextSize(r / 2);
        canvas.drawText("N", cx, cy + r / 2, paint);
        // Restoring keeps the rotation from carrying over to later drawing.
        canvas.restore();
    }
}
