/*
 * Custom view that draws a single rectangle outline. On each draw it strokes the bounds rectangle
 * in the current color, which starts as red. Because bounds is visible to the package, code in the
 * same package can set its edges, and the view shows them on its next draw.
 */
package com.briritor.app.x8p.tensortfloow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongCall")
public class TestOverlay extends View {

    private final String tag = TestOverlay.class.getSimpleName();

    public TestOverlay(Context context) {
        super(context);
    }

    public TestOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean pressed = false;
    private boolean dragging = false;

    private boolean visible = true;

    private int defaultColor = 0xFF0CD66D;
    private int color = Color.RED;
    private int left = 0;
    private int top = 0;
    private int right = 0;
    private int bottom = 0;
    private int width = 0;
    private int height = 0;
    private int startX = 0;
    private int startY = 0;
    private int endX = 0;
    private int endY = 0;

    private List<RectF> rects = new ArrayList<>();

    /**
     * Starts as an empty rectangle at zero, so nothing visible is drawn until its edges are set.
     * The edges are in this view's own pixel coordinates.
     */
    RectF bounds = new RectF();


    @Override
    protected void onDraw(Canvas canvas) {
        // A null bounds skips drawing and leaves the view blank.
        if (bounds != null) {
            Paint paint = new Paint();
            paint.setColor(this.color);
            // STROKE draws only the outline, so whatever lies under the rectangle stays visible.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);

        }
    }
}
