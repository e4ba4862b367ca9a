/*
 * Draws the rectangle in bounds as a red stroked outline each time the view draws. Both
 * constructors start bounds as an empty rectangle at the origin, so code in the same package has
 * to fill the field before any outline appears.
 */
package com.briritor.app.x8s21.tensortfloow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

@SuppressLint("WrongCall")
public class TestOverlay extends View {
    private int color = Color.RED;
    RectF bounds;

    public TestOverlay(Context context) {
        super(context);
        new ArrayList<>();
        bounds = new RectF();
    }

    public TestOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ArrayList<>();
        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null bounds draws nothing, and a new stroke paint is built on every draw.
        if (bounds != null) {
            final Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
        }
    }
}
