package com.briritor.app.x8d.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The attitude dial: a ring with a mark at the direction the aircraft moves and a nose arrow at
 * its heading, both turned by the view angle (the phone's own bearing) so they read relative to
 * the pilot.
 */
public class PlaneAngleSeekBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint movePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private float viewAngle;
    private int planeOrientation;
    private int headOrientation;

    public PlaneAngleSeekBar(Context context) {
        this(context, null);
    }

    public PlaneAngleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3);
        ringPaint.setColor(0x99FFFFFF);
        movePaint.setColor(0xFFF5A623);
        headPaint.setColor(0xFF1E88E5);
    }

    /**
     * The direction of motion in degrees clockwise from north, from the north (x) and east (y)
     * components; 0 when the aircraft does not move.
     */
    public double calculatePlaneAngle(double x, double y) {
        if (x == 0 && y == 0) {
            return 0;
        }
        double degrees = Math.toDegrees(Math.atan2(y, x));
        return degrees < 0 ? degrees + 360 : degrees;
    }

    public void setViewAngle(float angle) {
        viewAngle = angle;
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - 4;
        if (r <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, r, ringPaint);
        canvas.save();
        canvas.rotate(planeOrientation - viewAngle, cx, cy);
        canvas.drawCircle(cx, cy - r, 6, movePaint);
        canvas.restore();
        canvas.save();
        canvas.rotate(headOrientation - viewAngle, cx, cy);
        arrow.reset();
        arrow.moveTo(cx, cy - r / 2);
        arrow.lineTo(cx - r / 5, cy + r / 4);
        arrow.lineTo(cx + r / 5, cy + r / 4);
        arrow.close();
        canvas.drawPath(arrow, headPaint);
        canvas.restore();
    }
}
