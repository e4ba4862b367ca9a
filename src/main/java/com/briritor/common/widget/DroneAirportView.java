/*
 * Draws a rotatable plane icon on a circle centred in the view, with the icon's distance from the
 * centre scaled by a warning distance. onSizeChanged sets the centre and maximum radius.
 * setAirportPosition turns the distance into a radius and stores the angle. setHeadOrientation
 * sets the icon's rotation level, and onDraw places and draws the icon from this shared state.
 * calculateBearing is a standalone helper that takes its inputs in radians and returns degrees.
 */
package com.briritor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.feimi.common.R;

public class DroneAirportView extends View{
    private int viewWidth;
    private int viewHeight;
    private double radius;
    private double angle;
    private int centerX;
    private int centerY;
    private int maxRadius;
    private RotateDrawable planeDrawable;
    private float headLevel;
    private int iconSize ;
    public DroneAirportView(Context context) {
        super(context);
        init(context);
    }

    public DroneAirportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        planeDrawable = (RotateDrawable) context.getDrawable(R.drawable.x8s_main_plane_angle);
        iconSize = 50;
    }
    /**
     * The y and x terms give the great-circle initial bearing through atan2, which is then
     * converted to degrees.
     */
    public double calculateBearing(double lat1, double lon1, double lat2, double lon2) {
        double deltaX = lon2 - lon1;
        double y = Math.sin(deltaX) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2)
                - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaX);
        double bearing = Math.atan2(y, x);
        bearing = Math.toDegrees(bearing);
        // Normalises the bearing into 0..360 and then mirrors it, so 90 becomes 270 and 0 becomes
        // 360.
        bearing = 360 - (bearing + 360) % 360;
        return bearing;

    }


    /**
     * Distances above 100 are capped at the edge circle, and smaller ones scale linearly: with
     * maxRadius 138, a distance of 50 gives 69. Before the first onSizeChanged, maxRadius is 0, so
     * the radius is 0.
     */
    public void setAirportPosition(double angle, double warnDistance) {
        if (warnDistance > 100) {
            this.radius = maxRadius;
        } else {
            this.radius = (warnDistance * maxRadius / 100);
        }
        this.angle = angle;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The angle is in degrees with 0 pointing right, and screen y grows downward, so positive
        // angles turn clockwise. For example, 90° with radius 69 puts the icon 69 px below the
        // centre.
        int x = (int) (centerX + (radius * Math.cos(Math.PI * angle / 180)));
        int y = (int) (centerY + (radius * Math.sin(Math.PI * angle / 180)));
        planeDrawable.setBounds(x  - iconSize/2, y - iconSize/2, x + iconSize/2, y + iconSize/2);
        planeDrawable.setLevel((int) headLevel);
        planeDrawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;

        viewHeight = h;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // A 300×200 view gives 100 − 12 = 88, keeping the icon centre 12 px inside the shorter
        // edge.
        maxRadius = Math.min(w, h) / 2 - 12 ;
    }

    public void setHeadOrientation(int headOrientation) {
        // RotateDrawable levels run 0..10000 across its rotation range, and dividing degrees by
        // 0.036 maps 360 to 10000, so 90 becomes 2500.
        this.headLevel = headOrientation / 0.036f;
        invalidate();
    }
}
