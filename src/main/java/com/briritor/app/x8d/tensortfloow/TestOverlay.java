/*
 * A custom View that, on each draw pass, strokes the outline of the rectangle held in its rect
 * field using paintColor.
 */
package com.briritor.app.x8d.tensortfloow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongCall")
public class TestOverlay extends View {
    private final String tag = TestOverlay.class.getSimpleName();
    private boolean selected = false;
    private boolean dragging = false;
    private boolean visible = true;

    private int strokeColor = 0xff0cd66d;
    private int paintColor= 0xFFFF0000;

    private int startX = 0;
    private int startY = 0;
    private int endX = 0;
    private int endY = 0;
    private int offsetX = 0;
    private int offsetY = 0;

    private int gridCount = 0;
    private int padding = 0;
    private int cellSize = 0;
    private int cornerRadius = 0;

    private List<RectF> rects = new ArrayList<RectF>();

    /**
     * Package-private and mutable, so code in the same package can change its bounds. A new RectF
     * starts with all four edges at 0. After the bounds change, the view has to be invalidated
     * before onDraw shows them.
     */
    RectF rect = new RectF();

    public TestOverlay(Context context) {
        super(context);
    }

    public TestOverlay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // rect is not final, so same-package code can set it to null; in that case nothing is
        // drawn.
        if (rect != null) {
        Paint paint = new Paint();
        paint.setColor(paintColor);
        // STROKE draws only the edges, so anything under the rectangle stays visible.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }
    }
}
