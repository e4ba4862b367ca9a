/*
 * Plots a row of dBm samples as a coloured line over a labelled grid spanning 2406 to 2470 MHz.
 * Each onDraw clears the view, then runs drawAxes, which draws labels and grid lines and rebuilds
 * linePositions. It then runs drawSpectrum, which maps samples to points and passes neighbouring
 * pairs to drawTrace. drawTrace splits each segment where it crosses a grid line, so every piece
 * takes its band's colour, from green at the bottom to red at the top. setData replaces the
 * samples and requests a redraw through a one-thread executor that is shut down on detach and
 * rebuilt on attach.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FimiSpectrumView extends View {

    private Paint gridPaint;
    private Paint textPaint;
    private Rect labelBounds;
    private String[] defaultLabels = new String[]{"-130", "-120", "-110", "-100", "-90", "-80", "-70", "-60"};
    private String[] shortLabels = new String[]{"-110",  "-100", "-90", "-80", "-70", "-60"};
    /**
     * Labels on the y axis, bottom first. initView selects shortLabels, whose -110 to -60 range
     * matches minDb and maxDb.
     */
    private String[] labels;

    private ArrayList<String> labelList = new ArrayList<>();

    /**
     * Y of each grid line, kept in descending order so index 0 is the bottom line. An index here
     * is also the colour level used by drawTrace.
     */
    private ArrayList<Float> linePositions;

    private Rect unitBounds;

    private int unitWidth;
    private Rect freqBounds;

    /**
     * One dBm value per sample, spread evenly across the plot width. It starts empty, so a draw
     * before setData plots no trace.
     */
    private short[] spectrumData;

    private float scale = 1.2f;
    /**
     * Samples are clamped into this range, so -60 maps to the top line and -110 to the bottom.
     */
    private int maxDb = -60;
    private int minDb = -110;

    private int[] colors = new int[]{
            Color.parseColor("#00FF1E"),
            Color.parseColor("#86EE0E"),
            Color.parseColor("#FFDE00"),
            Color.parseColor("#FFA600"),
            Color.parseColor("#FF6C00"),
            Color.parseColor("#FF4C00"),
    Color.parseColor("#FF3000"),
    Color.parseColor("#FF0000")};

    private final Random random = new Random();

    private int viewWidth;
    private int viewHeight;

    private ExecutorService executor;

    public FimiSpectrumView(Context context) {
        this(context, null);
    }

    public FimiSpectrumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FimiSpectrumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void drawAxes(Canvas canvas) {
        int realAvailableHeight = viewHeight - freqBounds.height() * 3;
        canvas.drawText("2406MHZ", 30, viewHeight, textPaint);
        canvas.drawText("2470MHZ", viewWidth - freqBounds.width(), viewHeight, textPaint);
        canvas.drawText("dBm", 0, freqBounds.height(), textPaint);
        canvas.drawText("MHz", viewWidth - unitWidth, viewHeight - freqBounds.height() * 2, textPaint);


        // Integer division: a 300-pixel view with 20-pixel-high frequency text gives (300 - 60) /
        // 6 = 40.
        float yGap = realAvailableHeight / labels.length;
        linePositions.clear();
        for (int i = 0; i < labels.length; i++) {
            tempBounds = new Rect();
            textPaint.getTextBounds(labels[i], 0, labels[i].length(), tempBounds);
            canvas.drawText(labels[i], labelBounds.width() - tempBounds.width() - 10,
                    viewHeight - freqBounds.height() * 2 - i * yGap, textPaint);
            if (i == 0) {
                canvas.drawLine(labelBounds.width(), viewHeight - freqBounds.height() * 3 - (labels.length - 1) * yGap,
                        viewWidth - unitWidth * scale, viewHeight - freqBounds.height() * 3 - (labels.length - 1) * yGap, textPaint);
                linePositions.add((float) (viewHeight - freqBounds.height() * 3 - (labels.length - 1) * yGap));
            } else if (i == labels.length - 1) {
                canvas.drawLine(labelBounds.width(), viewHeight - freqBounds.height() * 2
                        , viewWidth - unitWidth * scale, viewHeight - freqBounds.height() * 2, textPaint);
                linePositions.add((float) (viewHeight - freqBounds.height() * 2));
            } else if (i == (labels.length - 1) / 2) {
                canvas.drawLine(labelBounds.width(), viewHeight - freqBounds.height() * 3 - (labels.length - 1) / 2 * yGap + (labelBounds.height() >> 1),
                        viewWidth - unitWidth * scale, viewHeight - freqBounds.height() * 3 - (labels.length - 1) / 2 * yGap + (labelBounds.height() >> 1), textPaint);
                linePositions.add((float) (viewHeight - freqBounds.height() * 3 - (labels.length - 1) / 2 * yGap + (labelBounds.height() >> 1)));
            } else {
                canvas.drawLine(labelBounds.width(), viewHeight - freqBounds.height() * 3 - i * yGap + (labelBounds.height() >> 1),
                        labelBounds.width() * scale, viewHeight - freqBounds.height() * 3 - i * yGap + (labelBounds.height() >> 1), textPaint);
                linePositions.add((float) (viewHeight - freqBounds.height() * 3 - i * yGap + (labelBounds.height() >> 1)));
            }
        }
        // Positions are added out of screen order, so sorting and then reversing puts the bottom
        // line first.
        Collections.sort(linePositions);
        Collections.reverse(linePositions);
        canvas.drawLine(labelBounds.width(), viewHeight - freqBounds.height() * 2,
                labelBounds.width(), viewHeight - freqBounds.height() * 3 - (labels.length - 1) * yGap, textPaint);
        canvas.drawLine(viewWidth - unitWidth * scale, viewHeight - freqBounds.height() * 2,
                viewWidth - unitWidth * scale, viewHeight - freqBounds.height() * 3 - yGap * (labels.length - 1), textPaint);


    }

    private void drawTrace(Canvas canvas, float x1, float y1, float x2, float y2) {
        //确定colorI

        int currentLevelI = 0;
        // The level is the index of the nearest grid line at or above the point. With lines at
        // 260, 220 and 180, a point at y 230 gets level 1; a point above every line keeps level 0.
        for (int i = 0; i < linePositions.size(); i++) {
            if (y1 < linePositions.get(i)) {
                //不处理
            } else {
                currentLevelI = i;
                break;
            }
        }
        int nextLevelI = 0;
        for (int i = 0; i < linePositions.size(); i++) {
            if (y2 < linePositions.get(i)) {

            } else {
                nextLevelI = i;
                break;
            }
        }
        if (currentLevelI < nextLevelI) {
            //当前点低于下一个点
            float tempX = x1;
            float tempY = y1;
            // Climbs one level per pass, drawing each piece in its level's colour up to that
            // level's line, or to the end point if the end point lies below the line.
            while (currentLevelI <= linePositions.size() - 1) {
                if (currentLevelI > nextLevelI) {
                    break;
                }
                int color = colorForLevel(currentLevelI);
                float lineY = linePositions.get(currentLevelI);
                currentLevelI++;
                float xPredict = interpolateX(x1, y1, x2, y2, lineY);
                if (y2 > lineY) {
                    drawSegmentPath(canvas, tempX, tempY, x2, y2, color);
                } else {
                    drawSegmentPath(canvas, tempX, tempY, xPredict, lineY, color);
                }
                tempY = lineY;
                tempX = xPredict;
            }

        } else if (currentLevelI > nextLevelI) {
            //当前点高于下一个点
            float tempX = x1;
            float tempY = y1;
            // Descends one level per pass, ending each piece at the line below, or at the end
            // point if the end point lies above that line. The loop also stops at level 0.
            while (currentLevelI > 0) {
                if (currentLevelI < nextLevelI) {
                    break;
                }
                int color = colorForLevel(currentLevelI);
                currentLevelI--;
                float lineY = linePositions.get(currentLevelI);
                float xPredict = interpolateX(x1, y1, x2, y2, lineY);
                if (y2 < lineY) {
                    drawSegmentPath(canvas, tempX, tempY, x2, y2, color);
                } else {
                    drawSegmentPath(canvas, tempX, tempY, xPredict, lineY, color);
                }
                tempY = lineY;
                tempX = xPredict;
            }

        } else {
            //绘制currentLevelI的点
            drawSegmentPath(canvas, x1, y1, x2, y2, colorForLevel(currentLevelI));

        }

    }

    private Rect tempBounds;

    private void drawSpectrum(Canvas canvas) {
        // This is the same truncated gap as in drawAxes, so realXValue is the y of the top grid
        // line.
        float yGap = (viewHeight - freqBounds.height() * 3) / labels.length;
        int realAvailableHeight = freqBounds.height() + (int) yGap * (labels.length - 1);
        float realAvailableWidth = viewWidth - unitWidth * scale - labelBounds.width();

        // Pixels per dB. With a gap of 40, 20-pixel text and six labels, this is 220 / 50 = 4.4.
        float yScale = realAvailableHeight / Math.abs((maxDb - minDb) * 1.0f);
        float xGap = realAvailableWidth / ((spectrumData.length - 1) * 1.0f);
        float realXValue = viewHeight - freqBounds.height() * 3 - yGap * (labels.length - 1);

        float tempX = 0;
        float tempY = 0;
        for (int i = 0; i < spectrumData.length; i++) {
            // The value is the distance below maxDb, clamped to 0..50. With the numbers above, -80
            // dBm gives y = 20 × 4.4 + 40 = 128, -50 dBm lands at the top (y 40) and -120 dBm at
            // the bottom (y 260).
            float vForThisPoint = maxDb - spectrumData[i];
            if (vForThisPoint > maxDb - minDb) {
                vForThisPoint = maxDb - minDb;
            }
            if (vForThisPoint < 0) {
                vForThisPoint = 0;
            }
            float xValueForThisPoint = labelBounds.width() + i * xGap;
            float yValueForThisPoint = vForThisPoint * yScale + realXValue;

            //不能大于viewHeight
            if (yValueForThisPoint > linePositions.get(0)) {
                // drawAxes must have filled linePositions first, or get(0) throws.
                yValueForThisPoint = linePositions.get(0);
            }
            //绘制前后两个点之间的的曲线，如果是第一次绘制，则点其实重合的
            if (i == 0) {
                tempX = xValueForThisPoint;
                tempY = yValueForThisPoint;
            }
            // Skipped for the first sample. Each later sample lies xGap further right, so every
            // neighbouring pair is drawn once.
            if (tempX != xValueForThisPoint) {
                drawTrace(canvas, tempX, tempY, xValueForThisPoint, yValueForThisPoint);
                tempX = xValueForThisPoint;
                tempY = yValueForThisPoint;
            }

        }
    }

    /**
     * Finds the x where the segment meets height y3, by similar triangles. For example, (100, 230)
     * to (120, 190) at y3 = 220 gives 20 / 40 × 10 + 100 = 105. drawTrace calls this only when the
     * end points fall in different levels, so y1 and y2 differ.
     */
    private float interpolateX(float x1, float y1, float x2, float y2, float y3) {
        return Math.abs(x2 - x1) / Math.abs(y2 - y1) * Math.abs(y3 - y1) + x1;
    }

    /**
     * Levels 1 to 7 pick the matching colour; level 0 and any other value fall back to colors[0].
     */
    private int colorForLevel(int currentLevelI) {
        int currentColor = colors[0];
        switch (currentLevelI) {
            case 1: {
                currentColor = colors[1];
                break;
            }
            case 2: {
                currentColor = colors[2];
                break;
            }
            case 3: {
                currentColor = colors[3];
                break;
            }
            case 4: {
                currentColor = colors[4];
                break;
            }
            case 5: {
                currentColor = colors[5];
                break;
            }
            case 6: {
                currentColor = colors[6];
                break;
            }
            case 7: {
                currentColor = colors[7];
                break;
            }

        }
        return currentColor;
    }

    private void initView(Context context, AttributeSet attrs) {
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setDither(true);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.argb(200, 255, 255, 255));
        gridPaint.setTextSize(15);// 字体大小

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.argb(200, 255, 255, 255));
        textPaint.setTextSize(25);// 字体大小
        labelBounds = new Rect();
        // The width of "-1300" sets the left margin for the y labels. The height of "2470MHZ" is
        // the row unit for the bottom text band.
        textPaint.getTextBounds("-1300", 0, 5, labelBounds);

        unitBounds = new Rect();
        textPaint.getTextBounds("MHz", 0, 3, unitBounds);
        unitWidth = unitBounds.width();

        freqBounds = new Rect();
        textPaint.getTextBounds("2470MHZ", 0, 7, freqBounds);
        spectrumData = new short[]{};
        executor = Executors.newFixedThreadPool(1);
        linePositions = new ArrayList<>();
        labels = shortLabels;
    }

    public void setData(short[] data) {
        // Keeps the caller's array itself, so later changes to it show in the next draw.
        spectrumData = data;
        // After detach, the data is still stored but no redraw is requested.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // postInvalidate may be called off the UI thread; the drawing itself still runs on
                // the UI thread.
                postInvalidate();
            }
        });
    }

    private void drawSegmentPath(Canvas canvas, float x1, float y1, float x2, float y2, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2f);

        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Must run before drawSpectrum, which reads the linePositions rebuilt here.
        drawAxes(canvas);
        drawSpectrum(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replaces an executor shut down at the previous detach, so setData can request redraws
        // again.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        executor.shutdown();
        super.onDetachedFromWindow();
    }


}
