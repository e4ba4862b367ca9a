/*
 * Plots signal samples in dBm as a line over a labelled grid with fixed frequency end labels.
 * onDraw first runs drawAxes, which draws the labels, grid lines and side axes and rebuilds
 * linePositions, the grid lines' y values sorted so that index 0 is lowest on screen. drawSpectrum
 * then relies on that list to place the polyline and clamp it. drawColoredLine splits each segment
 * where it crosses grid lines and colours each piece by the band it lies in, with band indices
 * rising toward the top. setData replaces the samples and asks for a redraw through a
 * single-thread executor, which is shut down on detach and recreated on attach.
 */
package com.briritor.app.x8d.widget;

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

    private Paint strokePaint;
    private Paint textPaint;

    private Rect sampleTextBounds;
    private Rect unitTextBounds;
    private Rect freqTextBounds;
    private Rect labelBounds;
    private int unitWidth;
    private int viewWidth, viewHeight;
    /**
     * The active label set. Its length fixes the number of grid lines, bands and vertical steps
     * used by the drawing math.
     */
    private String[] labels;
    /**
     * Every drawAxes call rebuilds this list, and drawSpectrum and drawColoredLine read it. It is
     * kept in descending y order.
     */
    private ArrayList<Float> linePositions;
    private ArrayList<String> labelList;
    /**
     * Each sample is a dBm value. setData replaces the whole array, and it starts out empty.
     */
    private short[] data;
    private ExecutorService executor;
    private final Random random = new Random();
    private String[] dbmLabels = {"-130", "-120", "-110", "-100", "-90", "-80", "-70", "-60"};
    private String[] dbmLabelsShort = {"-110", "-100", "-90", "-80", "-70", "-60"};
    private float scale = 1.2f;
    /**
     * The top and bottom of the plotted range. The 50 dB gap between them sets the vertical scale,
     * and samples outside it are clamped to the grid edges.
     */
    private int maxDbm = -60;
    private int minDbm = -110;


    /**
     * Band colours indexed by linePositions band, from index 0 at the bottom upward.
     */
    private int[] colors = new int[]{
            Color.parseColor("#00FF1E"),
            Color.parseColor("#86EE0E"),
            Color.parseColor("#FFDE00"),
            Color.parseColor("#FFA600"),
            Color.parseColor("#FF6C00"),
            Color.parseColor("#FF4C00"),
            Color.parseColor("#FF3000"),
            Color.parseColor("#FF0000")};


    public FimiSpectrumView(Context context) {
        this(context, null);
    }

    public FimiSpectrumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FimiSpectrumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(context, attrs);

    }

    private void drawAxes(Canvas canvas) {
        // Integer math: pad is truncated before it is widened to float. An axis height of 405 with
        // 6 labels gives 67, not 67.5.
        int spectrumAxisHeight = (viewHeight - freqTextBounds.height() * 3);

        // The frequency labels sit with their baseline on the view's bottom edge. The right one is
        // right-aligned using the measured width of the same text.
        canvas.drawText("2406MHZ", 30, viewHeight, textPaint);
        canvas.drawText("2470MHZ", viewWidth - freqTextBounds.width(), viewHeight, textPaint);

        canvas.drawText("dBm", 0, freqTextBounds.height(), textPaint);
        // The unit label's baseline matches the bottom grid line.
        canvas.drawText("MHz", viewWidth - unitWidth, (viewHeight - freqTextBounds.height() * 2), textPaint);

        float pad = spectrumAxisHeight / labels.length;

        linePositions.clear();
        for (int i = 0; i < labels.length; i++) {
            labelBounds = new Rect();
            textPaint.getTextBounds(labels[i], 0, labels[i].length(), labelBounds);

            // Labels are right-aligned 10 px left of the left axis and stacked upward from the
            // bottom line, so labels[0] sits lowest.
            canvas.drawText(labels[i], sampleTextBounds.width() - labelBounds.width() - 10, (viewHeight - freqTextBounds.height() * 2) - i * pad, textPaint);
            // Only the first, middle ((6−1)/2 = 2) and last lines span the full width. The others
            // are short ticks. The middle line and the ticks are shifted down by half the text
            // height.
            if (i == 0) {
                // The i == 0 branch draws the top line, (labels.length − 1) pads above the axis
                // base, even though labels[0] is drawn at the bottom.
                canvas.drawLine(sampleTextBounds.width(), (viewHeight - freqTextBounds.height() * 3) - ((labels.length - 1) * pad), viewWidth - unitWidth * scale,
                        (viewHeight - freqTextBounds.height() * 3) - ((labels.length - 1) * pad), textPaint);
                linePositions.add((viewHeight - freqTextBounds.height() * 3) - ((labels.length - 1) * pad));
            } else if (i == labels.length - 1) {
                canvas.drawLine(sampleTextBounds.width(), (viewHeight - freqTextBounds.height() * 2), viewWidth - unitWidth * scale,
                        (viewHeight - freqTextBounds.height() * 2), textPaint);
                linePositions.add((float) (viewHeight - freqTextBounds.height() * 2));
            } else if (i == (labels.length - 1) / 2) {
                canvas.drawLine(sampleTextBounds.width(), (viewHeight - freqTextBounds.height() * 3) - (((labels.length - 1) / 2) * pad) + (sampleTextBounds.height() >> 1),
                        viewWidth - unitWidth * scale,
                        (viewHeight - freqTextBounds.height() * 3) - (((labels.length - 1) / 2) * pad) + (sampleTextBounds.height() >> 1), textPaint);
                linePositions.add((viewHeight - freqTextBounds.height() * 3) - (((labels.length - 1) / 2) * pad) + (sampleTextBounds.height() >> 1));
            } else {
                canvas.drawLine(sampleTextBounds.width(), (viewHeight - freqTextBounds.height() * 3) - i * pad + (sampleTextBounds.height() >> 1), sampleTextBounds.width() * scale,
                        (viewHeight - freqTextBounds.height() * 3) - i * pad + (sampleTextBounds.height() >> 1), textPaint);
                linePositions.add((viewHeight - freqTextBounds.height() * 3) - i * pad + (sampleTextBounds.height() >> 1));
            }
        }

        // Sorting and then reversing leaves y in descending order, so index 0 is the lowest line
        // on screen. drawColoredLine's band search relies on this order.
        Collections.sort(linePositions);
        Collections.reverse(linePositions);
        // The left and right vertical axes run from the bottom line up to the top line.
        canvas.drawLine(sampleTextBounds.width(), (viewHeight - freqTextBounds.height() * 2), sampleTextBounds.width(), (viewHeight - freqTextBounds.height() * 3) - (labels.length - 1) * pad, textPaint);
        canvas.drawLine(viewWidth - unitWidth * scale, (viewHeight - freqTextBounds.height() * 2), viewWidth - unitWidth * scale, (viewHeight - freqTextBounds.height() * 3) - (labels.length - 1) * pad, textPaint);


    }

    /**
     * The band of each endpoint is the first index whose line lies at or above the point on
     * screen, that is, whose y is at most the point's y. A point on the bottom line is band 0, and
     * each line above it that is passed adds one. If no line qualifies, the index stays 0.
     */
    private void drawColoredLine(Canvas canvas, float x1, float y1, float x2, float y2) {
        int startNo = 0;
        int endNo = 0;
        for (int i = 0; i < linePositions.size(); i++) {
            float yVal = linePositions.get(i);
            if (y1 < yVal) {
                continue;
            }
            startNo = i;
            break;
        }

        for (int i = 0; i < linePositions.size(); i++) {
            float yVal = linePositions.get(i);
            if (y2 < yVal) {
                continue;
            }
            endNo = i;
            break;
        }

        // Split the segment at each grid line it crosses, coloring each part by its band
        if (startNo < endNo) {
            // Rising segment. Each pass crosses line i, draws the piece up to that crossing in
            // band i's colour and moves the start to the crossing. At endNo it draws to the
            // endpoint instead, unless the endpoint lies exactly on that line.
            float xFrom = x1;
            float yFrom = y1;
            for (int i = startNo; i <= linePositions.size() - 1; i++) {
                if (i > endNo) {
                    return;
                }
                float yVal = linePositions.get(i);
                // For example, from (100, 200) to (110, 150) with a line at y = 180, the crossing
                // is at x = 104.
                float xVal = interpolateY(x1, y1, x2, y2, yVal);

                if (y2 > yVal) {
                    drawPathLine(canvas, xFrom, yFrom, x2, y2, getColor(i));
                } else {
                    drawPathLine(canvas, xFrom, yFrom, xVal, yVal, getColor(i));
                }

                xFrom = xVal;
                yFrom = yVal;
            }
        } else if (startNo > endNo) {
            // Falling segment. Each pass crosses the line below the current band (index i − 1) and
            // colours that piece with band i. At i == endNo the endpoint lies above that line, so
            // the piece ends at the endpoint.
            float xFrom = x1;
            float yFrom = y1;
            for (int i = startNo; i > 0; i--) {
                if (i < endNo) {
                    return;
                }
                float yVal = linePositions.get(i - 1);
                float xVal = interpolateY(x1, y1, x2, y2, yVal);

                if (y2 < yVal) {
                    drawPathLine(canvas, xFrom, yFrom, x2, y2, getColor(i));
                } else {
                    drawPathLine(canvas, xFrom, yFrom, xVal, yVal, getColor(i));
                }

                xFrom = xVal;
                yFrom = yVal;
            }
        } else {
            // When both ends share a band the segment is drawn as one piece. This is also why
            // interpolateY never gets y1 equal to y2.
            drawPathLine(canvas, x1, y1, x2, y2, getColor(startNo));
        }


    }

    private void drawPathLine(Canvas canvas, float x1, float y1, float x2, float y2, int color) {
        // Each piece gets its own Paint and Path so it can carry its own colour.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2);
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, paint);
    }

    //Y已知，根据三角形相同比例求X
    private float interpolateY(float x1, float y1, float x2, float y2, float y) {
        // Solves for the x where the segment reaches height y by similar triangles. The absolute
        // values assume x2 ≥ x1, which holds because sample x grows with index. For (100, 200) to
        // (110, 150) and y = 180, the slope is 10/50 = 0.2, giving 0.2·20 + 100 = 104.
        float slope = Math.abs(x2 - x1) / Math.abs(y2 - y1);
        return slope * Math.abs(y - y1) + x1;
    }

    private void drawSpectrum(Canvas canvas) {
        // This pad is truncated in the same way as in drawAxes, so the plot lines up with the
        // drawn grid.
        float pad = (viewHeight - freqTextBounds.height() * 3) / labels.length;
        int freqAxisHeight = freqTextBounds.height() + (int) pad * (labels.length - 1);

        float lineWidth = viewWidth - unitWidth * scale - sampleTextBounds.width();
        // Samples are spread evenly so the first lands on the left axis and the last on the right
        // axis.
        float scaleX = 1f * lineWidth / (data.length - 1);
        float offsetX = 0;
        // freqAxisHeight equals the distance from the top line to the bottom line, and offsetY
        // spreads it over the 50 dB range. A dbm of 0 lands on the top line and 50 on the bottom
        // line, so data −85 gives 25 and sits halfway.
        float offsetY = (float) freqAxisHeight / Math.abs(maxDbm - minDbm);
        // The y of the top grid line, the same value drawAxes uses for i == 0.
        float marginTop = (viewHeight - freqTextBounds.height() * 3) - pad * (labels.length - 1);
        float x1 = 0, y1 = 0;
        float x2, y2;
        for (int i = 0; i < data.length; i++) {
            // Clamped to 0..50 below maxDbm. For example, −130 becomes 50 and −50 becomes 0.
            float dbm = maxDbm - data[i];
            if (dbm > (maxDbm - minDbm)) {
                dbm = maxDbm - minDbm;
            } else if (dbm < 0) {
                dbm = 0;
            }
            x2 = offsetX + i * scaleX + sampleTextBounds.width();
            y2 = marginTop + dbm * offsetY;
            // linePositions.get(0) is the bottom line. This needs drawAxes to have filled the list
            // first, which onDraw's call order ensures.
            if (y2 > linePositions.get(0)) {
                y2 = linePositions.get(0);
            }
            // The first sample only seeds the start point. Each later sample draws one segment
            // from the previous point, and an empty array draws nothing.
            if (i == 0) {
                x1 = x2;
                y1 = y2;
            }
            if (x1 != x2) {
                drawColoredLine(canvas, x1, y1, x2, y2);
                x1 = x2;
                y1 = y2;
            }
        }
    }

    /**
     * Maps a band index to a colour. Any index outside 1–7, negatives included, gets colors[0].
     */
    private int getColor(int i) {
        int colorVal = colors[0];
        switch (i) {
            case 1:
                colorVal = colors[1];
                break;
            case 2:
                colorVal = colors[2];
                break;
            case 3:
                colorVal = colors[3];
                break;
            case 4:
                colorVal = colors[4];
                break;
            case 5:
                colorVal = colors[5];
                break;
            case 6:
                colorVal = colors[6];
                break;
            case 7:
                colorVal = colors[7];
                break;
        }
        return colorVal;
    }

    private void initPaints(Context context, AttributeSet attrs) {

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setDither(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.argb(200, 255, 255, 255));
        strokePaint.setTextSize(15);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.argb(200, 255, 255, 255));
        // Text sizes here are raw pixels, not scaled for screen density.
        textPaint.setTextSize(25);

        sampleTextBounds = new Rect();
        // The width of this five-character sample sets the left margin where the left axis and
        // grid start. Its height sets the downward shift of the middle line and the ticks.
        textPaint.getTextBounds("-1300", 0, 5, sampleTextBounds);

        unitTextBounds = new Rect();
        textPaint.getTextBounds("MHz", 0, 3, unitTextBounds);
        unitWidth = unitTextBounds.width();

        freqTextBounds = new Rect();
        // The height of this text is the unit for the vertical margins. The bottom line sits two
        // text heights above the view's bottom, and the grid spans the height minus three text
        // heights.
        textPaint.getTextBounds("2470MHZ", 0, 7, freqTextBounds);

        // Starts empty, so until setData is called onDraw draws only the axes.
        data = new short[0];
        executor = Executors.newFixedThreadPool(1);
        linePositions = new ArrayList<>();
        labelList = new ArrayList<>();
        // Six labels, so six grid lines and bands 0–5.
        labels = dbmLabelsShort;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawAxes must run before drawSpectrum because it rebuilds the linePositions that
        // drawSpectrum reads.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawAxes(canvas);
        drawSpectrum(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both onMeasure and onSizeChanged record the size, and all the drawing math reads these
        // two fields.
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
        // onDetachedFromWindow shuts the executor down, so a reattached view needs a new one
        // before setData can schedule redraws again.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        executor.shutdown();
        super.onDetachedFromWindow();
    }

    public void setData(short[] data) {
        // The samples are stored even when the executor is shut down. They then appear only when a
        // redraw is triggered some other way.
        this.data = data;
        if (executor.isShutdown()) {
            return;
        }
        // The task only calls postInvalidate, which may be called from any thread. The drawing
        // itself still happens in onDraw.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        });
    }

}
