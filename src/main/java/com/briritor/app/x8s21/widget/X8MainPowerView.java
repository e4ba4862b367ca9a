/*
 * Renders a battery gauge by stretching one bitmap over the view and then erasing its right-hand
 * part by an amount tied to the charge. setPercent stores the charge and redraws only when it
 * changes. onDraw composes inside an offscreen layer, reusing one Rect and one Paint.
 */
package com.briritor.app.x8s21.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.app.x8s21.R;

public class X8MainPowerView extends View {


    private Bitmap image;

    private int percent = 0;//电量，百分比


    /**
     * Reused every frame: it first spans the full view for the bitmap, then its left edge moves to
     * where erasing starts, which is why onDraw resets it first.
     */
    private Rect bounds;

    private Paint paint;

    private Xfermode xfermode;

    public X8MainPowerView(Context context) {
        this(context, null);
    }


    @SuppressLint("WrongConstant")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) return;
        // The layer confines the transparent SRC_IN draw to the bitmap; restore then composites
        // the cut result onto the view.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        //绘制目标图
        bounds.left = 0;                   //画布的左上角坐标
        bounds.top = 0;
        bounds.right = getWidth();
        bounds.bottom = getHeight();

        //dst  显示在画布区域中的哪个位置

        canvas.drawBitmap(image, null, bounds, null);
        //设置混合模式
        paint.setXfermode(xfermode);


        // Fraction of the width to erase: the visible part is 15% plus 85% of the charge, and 0
        // erases everything. Example: 50 gives 57.5% visible, so p = 0.425; 100 gives p = 0 and
        // nothing is erased.
        float p = percent == 0 ? 1.0f : (100 - (15 + ((float) percent / 100) * 85)) / 100;

        //绘制源图
        bounds.left = (int) (getWidth() - getWidth() * p);

        canvas.drawRect(bounds, paint);
        //清除混合模式
        paint.setXfermode(null);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is the bitmap's pixel height, or 0 when no image was set.
        setMeasuredDimension(widthMeasureSpec, image == null ? 0 : image.getHeight());
    }

    public void setPercent(int percent) {
        if (this.percent == percent) return;
        this.percent = percent;
        invalidate();
    }

    public X8MainPowerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public X8MainPowerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.X8MainPowerView, 0, 0);
        int drawableId = a.getResourceId(R.styleable.X8MainPowerView_image, 0);
        a.recycle();

        //初始化图片
        if (drawableId != 0) {
            image = BitmapFactory.decodeResource(getResources(), drawableId);
        }

        //初始化画笔
        paint = new Paint();
        paint.setAntiAlias(true);                   //抗锯齿
        paint.setColor(getResources().getColor(android.R.color.transparent)); //透明色

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        bounds = new Rect();
        bounds.left = 0; //画布的左上角坐标
        bounds.top = 0;
    }

}
