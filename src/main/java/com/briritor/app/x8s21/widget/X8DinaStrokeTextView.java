/*
 * Draws outlined text with a second TextView that is not attached to any parent. That view copies
 * this view's text during onMeasure and gets the same layout params, measure specs and bounds. It
 * is painted first with a 1 px stroke style in translucent black, and this view's normal text is
 * then drawn on top of it.
 */
package com.briritor.app.x8s21.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtil;

@SuppressLint("AppCompatCustomView")
public class X8DinaStrokeTextView extends TextView {
	private TextView strokeView = null;

	public X8DinaStrokeTextView(Context context) {
		super(context);
		strokeView = new TextView(context);
		initStroke(context);
	}

	public void initStroke(Context context) {
		// stroke
		TextPaint textPaint = strokeView.getPaint();
		textPaint.setStrokeWidth(1);
		textPaint.setStyle(Paint.Style.STROKE);
		// An alpha of 0x33 is 51 of 255, about 20 percent opacity black.
		strokeView.setTextColor(0x33000000);
		strokeView.setGravity(getGravity());
		FontUtil.setTypeface(context.getAssets(), strokeView, this);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Order matters: the outline goes down first and the filled glyphs cover its inner half.
		strokeView.draw(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		strokeView.layout(left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CharSequence s = strokeView.getText();
		// Text reaches the outline copy only here, so a change shows in the outline once a measure
		// pass runs.
		if (s == null || (!s.equals(getText()))) {
			strokeView.setText(getText());
			postInvalidate();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		strokeView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		strokeView.setLayoutParams(params);
	}

	public X8DinaStrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeView = new TextView(context, attrs);
		initStroke(context);
	}

	public X8DinaStrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		strokeView = new TextView(context, attrs, defStyle);
		initStroke(context);
	}
}
