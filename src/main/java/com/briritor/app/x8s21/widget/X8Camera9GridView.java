/*
 * Draws a rule-of-thirds guide over its area, with two horizontal and two vertical lines at thirds
 * of the size cached in onSizeChanged. Type 1 adds both diagonals, plus full centre lines when
 * KernelConfig enables them. Any other type, including the default 2, adds a small centre cross.
 * setType redraws through postInvalidate.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.app.x8p.R;
import com.briritor.kernel.KernelConfig;

public class X8Camera9GridView extends View {
	private Paint gridPaint;

	private float height;
	private float width;
	private int cellWidth;
	private int cellHeight;
	/**
	 * Starts at 2, so the centre cross is shown until setType(1) selects the diagonals.
	 */
	private int type = 2;

	public X8Camera9GridView(Context mContext) {
		super(mContext);
		initPaint();
	}

	private void initPaint() {
		gridPaint = new Paint();
		gridPaint.setColor(getResources().getColor(R.color.white_100));
		gridPaint.setAlpha(153);//60%
		gridPaint.setStrokeWidth(1);
		gridPaint.setAntiAlias(true);
	}

	public int getType() {
		return type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawLine(0, cellHeight, width, cellHeight, gridPaint);
		canvas.drawLine(0, cellHeight * 2, width, cellHeight * 2, gridPaint);
		canvas.drawLine(cellWidth, 0, cellWidth, height, gridPaint);
		canvas.drawLine(cellWidth * 2, 0, cellWidth * 2, height, gridPaint);
		if (type == 1){
			canvas.drawLine(0,0,width,height,gridPaint);
			canvas.drawLine(width,0,0,height,gridPaint);
			if (KernelConfig.isCenterLineEnabled()) {
				canvas.drawLine(width / 2, 0, width / 2, height, gridPaint);
				canvas.drawLine(0, height / 2, width, height / 2, gridPaint);
			}
		} else {
			// Each arm of the cross runs 20 px either side of the centre, so the cross is 40 px
			// wide and 40 px tall whatever the view size.
			canvas.drawLine(width / 2, height / 2 -20, width / 2, height / 2 + 20, gridPaint);
			canvas.drawLine(width / 2 - 20, height / 2, width / 2 + 20, height / 2, gridPaint);
		}
	}

	/**
	 * Description 布局确定之后，调用此方法。可以获取控件的宽和高。
	 * 
	 * @param w
	 *            变化之后的宽
	 * @param h
	 *            变化之后的高
	 * @param oldw
	 *            变化之前的宽
	 * @param oldh
	 *            变化之前的高
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			this.width = w;
			this.height = h;
			// Cell sizes are truncated to int, so lines can sit a pixel short of the true third: a
			// width of 1000 gives cellWidth 333 and vertical lines at 333 and 666.
			this.cellWidth = (int) (this.width / 3F);
			this.cellHeight = (int) (this.height / 3F);
		}

	}

	public void setType(int type) {
		this.type = type;
		postInvalidate();
	}

	public X8Camera9GridView(Context mContext, AttributeSet attrs, int defStyleAttr) {
		super(mContext, attrs, defStyleAttr);
		initPaint();
	}

	public X8Camera9GridView(Context mContext, AttributeSet attrs) {
		super(mContext, attrs);
		initPaint();
	}
}
