/*
 * Draws a white ring with two needles from its centre: a longer green one at planeOrientation and
 * a shorter orange one at headOrientation. Each setter stores its angle and asks for a redraw, and
 * drawNeedle subtracts viewAngle so both needles turn with the phone. calculateAngle only returns
 * a value; it changes no state of the view.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dial of the drone's heading and of its direction of travel, both turned by the phone's own
 * heading so that up on the dial is where the phone points. Angles are degrees clockwise from
 * north.
 */
public class PlaneAngleSeekBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint movePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float viewAngle;
    private int planeOrientation;
    private int headOrientation;

    public PlaneAngleSeekBar(Context context) {
        this(context, null);
    }

    public PlaneAngleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(density);
        headPaint.setColor(0xFFF5A623);
        headPaint.setStrokeWidth(3 * density);
        movePaint.setColor(0xFF43A047);
        movePaint.setStrokeWidth(2 * density);
        setMinimumWidth((int) (64 * density));
        setMinimumHeight((int) (64 * density));
    }

    /**
     * Direction of travel from the velocity towards north (x) and east (y), in 0..360.
     */
    public double calculateAngle(float velocityX, float velocityY) {
        // With x towards north and y towards east, atan2(y, x) measures clockwise from north: (0,
        // 1) gives 90, (-1, 0) gives 180, and (0, -1) gives -90, which the next line turns into
        // 270. With no velocity, atan2(0, 0) is 0, so standing still reads as north.
        double angle = Math.toDegrees(Math.atan2(velocityY, velocityX));
        return angle < 0 ? angle + 360 : angle;
    }

    public void setViewAngle(float degree) {
        viewAngle = degree;
        invalidate();
    }

    public void setPlaneOrientation(int degree) {
        planeOrientation = degree;
        invalidate();
    }

    public void setHeadOrientation(int degree) {
        headOrientation = degree;
        invalidate();
    }

    private void drawNeedle(Canvas canvas, float angle, float length, Paint paint) {
        // Example: a needle at 90 with viewAngle 90 gives 0 radians and points straight up.
        double rad = Math.toRadians(angle - viewAngle);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Sine gives x and minus cosine gives y, because screen y grows downward: 0 degrees points
        // up and 90 points right.
        canvas.drawLine(cx, cy, cx + (float) (Math.sin(rad) * length), cy - (float) (Math.cos(rad) * length), paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke width is taken off the radius so the ring's line stays inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f - ringPaint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, ringPaint);
        // The longer needle is drawn first, so where they overlap the shorter one lies on top of
        // it.
        drawNeedle(canvas, planeOrientation, r * 0.8f, movePaint);
        drawNeedle(canvas, headOrientation, r * 0.6f, headPaint);
    }
}
