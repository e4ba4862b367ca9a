/*
 * Draws text with an outline by pairing this view with a hidden companion TextView whose paint
 * strokes the glyphs instead of filling them. The companion is kept in step by hand: its text is
 * copied in onMeasure, it is measured and laid out alongside this view, and it shares the layout
 * params. onDraw paints the companion's outline first and this view's normal text over it.
 */
package com.briritor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.sdk.R;

/**
 * 描述:字体加边框
 */
@SuppressLint("AppCompatCustomView")
public class StrokeTextView extends TextView {
    /**
     * Companion view that only draws the outline; it is not attached to any parent here, so every
     * measure, layout and draw call must be forwarded to it.
     */
    private TextView borderText = null;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderText = new TextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context) {
        super(context);
        borderText = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderText = new TextView(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stroke width is 4 px in stroke style, so glyphs render as outlines only. Gravity is copied
     * once here, so a later setGravity on this view does not reach the outline.
     */
    public void init() {
        TextPaint tp = borderText.getPaint();
        tp.setStrokeWidth(4);
        tp.setStyle(Paint.Style.STROKE);
        borderText.setTextColor(getResources().getColor(R.color.black_70));
        borderText.setGravity(getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline goes down first and the filled text on top, so only the outer half of each
        // stroke remains visible.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence tt = borderText.getText();
        // The text is synced lazily at measure time; postInvalidate schedules a redraw so the
        // outline picks up the new text.
        if (tt == null || !tt.equals(this.getText())) {
            borderText.setText(this.getText());
            this.postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The companion uses the same measure specs, so its glyph positions match this view's.
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderText.setLayoutParams(params);
    }
}
