/*
 * Draws a progress bar from bitmaps. An empty frame is drawn first, and for any positive percent a
 * fill bitmap is laid over it, cut off at a slanted edge at that fraction of the width. The fill
 * is the full image above 50 percent and the middle image otherwise. The bitmaps are decoded in
 * the constructor and drawn unscaled at the origin.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.utils.DisplayUtils;

public class X8MainTopReturnTimeView extends View {
    private Bitmap emptyImage;//底框图片
    private Bitmap middleImage;//中间颜色图片
    private Bitmap fullImage;//满框图片

    /**
     * Horizontal shift of the cut's top end relative to its bottom end, 2 dp, which slants the
     * edge.
     */
    private int edgeOffset;//斜边偏移


    private int emptyImageId = 0;
    private int middleImageId = 0;
    private int fullImageId = 0;

    private int percent = 0;//百分比

    private Paint paint;

    public X8MainTopReturnTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.x8_mask_image, 0, 0);
        emptyImageId = a.getResourceId(R.styleable.x8_mask_image_empty_image, 0);
        middleImageId = a.getResourceId(R.styleable.x8_mask_image_middle_image, 0);
        fullImageId = a.getResourceId(R.styleable.x8_mask_image_full_image, 0);
        a.recycle();


        //初始化图片
        if (emptyImageId != 0) {
            emptyImage = BitmapFactory.decodeResource(getResources(), emptyImageId);
        }
        if (middleImageId != 0) {
            middleImage = BitmapFactory.decodeResource(getResources(), middleImageId);
        }
        if (fullImageId != 0) {
            fullImage = BitmapFactory.decodeResource(getResources(), fullImageId);
        }
        //初始化画笔
        paint = new Paint();
        paint.setAntiAlias(true);                   //抗锯齿
        paint.setColor(getResources().getColor(android.R.color.transparent)); //透明色

        edgeOffset = (int) DisplayUtils.dpToPx(context, 2.f);
    }

    public void drawMask(Canvas canvas, int p) {
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // Capped at 100, where the cut sits on the right edge and the whole fill shows.
        if (p > 100) p = 100;

        Path path = new Path();
        // The path covers everything right of the cut at x = width - width*(100-p)/100. Example:
        // width 200 and p 30 give 200 - 140 = 60, so the fill stays visible up to 60 at the bottom
        // and up to 60 plus edgeOffset at the top.
        path.moveTo(getWidth() - getWidth() * (100 - p) / 100 + edgeOffset, 0);
        path.lineTo(getWidth() - getWidth() * (100 - p) / 100, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), 0);
        path.close();

        if (p > 50) {
            canvas.drawBitmap(fullImage, 0, 0, null);
        } else {
            canvas.drawBitmap(middleImage, 0, 0, null);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The transparent paint in SRC_IN mode clears the fill inside the path; the layer keeps
        // this from erasing the empty frame beneath.
        canvas.drawPath(path, paint);
        // 清除混合模式
        paint.setXfermode(null);
        canvas.restore();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(emptyImage, 0, 0, null);

        if (percent > 0) {
            drawMask(canvas, percent);
        }

    }

    public void setPercent(int percent) {
        if (this.percent == percent) return;
        this.percent = percent;
        invalidate();
    }
}
