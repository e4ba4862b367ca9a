package com.briritor.app.x8p.map.view.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The map's scale bar: a line as long as a round distance on the ground, with that distance
 * written above it. The maps call updateScale whenever their camera moves.
 */
public class FimiGMapScaleView extends View {
    /** Ground metres per pixel at zoom 0 on the equator, for 256-pixel Web-Mercator tiles. */
    private static final double METERS_PER_PIXEL_ZOOM0 = 156543.03392;
    private static final int[] STEPS = {1, 2, 5};

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxBarWidth;
    private float barWidth;
    private String scaleText = "";

    public FimiGMapScaleView(Context context) {
        this(context, null);
    }

    public FimiGMapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        maxBarWidth = 80 * density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * density);
    }

    /**
     * Picks the longest 1, 2 or 5 times a power of ten metres that fits the bar at this zoom and
     * latitude (one dp of the view is one pixel of the map's tiles).
     */
    public void updateScale(float zoom, double latitude) {
        float density = getResources().getDisplayMetrics().density;
        double metersPerPixel = METERS_PER_PIXEL_ZOOM0 * Math.cos(Math.toRadians(latitude))
                / Math.pow(2, zoom) / density;
        double maxMeters = metersPerPixel * maxBarWidth;
        double meters = 1;
        for (double power = 1; power <= maxMeters; power *= 10) {
            for (int step : STEPS) {
                if (step * power <= maxMeters) {
                    meters = step * power;
                }
            }
        }
        barWidth = (float) (meters / metersPerPixel);
        scaleText = meters >= 1000 ? ((int) meters / 1000) + "km" : ((int) meters) + "m";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - linePaint.getStrokeWidth();
        canvas.drawLine(0, y, barWidth, y, linePaint);
        canvas.drawText(scaleText, 0, y - linePaint.getStrokeWidth() * 2, textPaint);
    }
}
