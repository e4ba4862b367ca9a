/*
 * Draws a signal-strength chart: a plot rectangle with dBm labels from -60 down to -130 on the
 * left, one equal-width column per channel along the bottom, and a polyline through one reading
 * per column whose pieces are colored from green to red by the band they fall in. setData stores
 * the readings and channel numbers and rebuilds the columns, and onSizeChanged rebuilds them from
 * the new plot rectangle. onDraw rebuilds the tick positions that drawSegment then uses to split
 * and color the curve. In auto mode the focused channel is highlighted; otherwise a tap on a
 * column reports that column's channel number to the listener, and the index set by
 * setSelectedChannel is highlighted.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.app.x8p.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrequencySweepView extends View {

    private Paint textPaint;
    private Paint highlightPaint;
    private Paint gridPaint;
    private Paint curvePaint;
    private RectF highlightRect;
    /**
     * Eight labels spread over seven equal steps, so the first sits on the plot's top edge and the
     * last on its bottom edge; tick lines are drawn only for the first seven.
     */
    private final String[] yLabels = {"-60", "-70", "-80", "-90", "-100", "-110", "-120", "-130"};
    /**
     * Pixel margins around plotRect; the right margin leaves room for the channel name drawn at
     * plotRect.right + 10.
     */
    private final int topMargin = 70;
    private final int leftMargin = 85;
    private final int rightMargin = 130;
    private final int bottomMargin = 70;
    /**
     * An index into channels, not a channel number; setSelectedChannel does the conversion.
     */
    private int selectedChannel = 0;
    private boolean autoMode = true;
    private String channelName;
    private List<PointF> points;
    /**
     * Y of each tick line, rebuilt in every onDraw and kept largest y first, so position i is the
     * level that drawSegment passes to colorForLevel.
     */
    private List<Float> tickPositions = new ArrayList<>();
    private int viewWidth;
    private int viewHeight;
    private short[] channels = new short[]{};
    private GestureDetector gestureDetector;

    /**
     * Indexed by level: entry 0 is green for the band nearest the bottom and colors turn to red as
     * readings rise; the seven ticks give levels 0 to 6.
     */
    private final int[] levelColors = new int[]{
            Color.parseColor("#00FF1E"),
            Color.parseColor("#86EE0E"),
            Color.parseColor("#FFDE00"),
            Color.parseColor("#FFA600"),
            Color.parseColor("#FF6C00"),
            Color.parseColor("#FF4C00"),
            Color.parseColor("#FF3000"),
            Color.parseColor("#FF0000")
    };

    /**
     * Stays -1 until setFocusedChannel finds a match, and while it is -1 onDraw draws no highlight
     * in either mode.
     */
    private int focusedChannel = -1;
    private RectF plotRect;
    private List<RectF> channelRects;

    // 数据
    private int[] sweepData;

    public FrequencySweepView(Context context) {
        super(context);
        initPaints(context);
    }

    public FrequencySweepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * Splits one curve segment at each tick line it crosses and draws every piece in its band's
     * color. A point's level is the index of the first tick, bottom first, at or above it: with
     * ticks at y 670, 570, ..., 70, a point at y 420 passes 670, 570 and 470 and stops at 370,
     * giving level 3.
     */
    private void drawSegment(Canvas canvas, float startX, float startY, float endX, float endY) {
        int startLevel = 0;
        for (int i = 0; i < tickPositions.size(); i++) {
            if (startY >= tickPositions.get(i)) {
                startLevel = i;
                break;
            }
        }
        int endLevel = 0;
        for (int i = 0; i < tickPositions.size(); i++) {
            if (endY >= tickPositions.get(i)) {
                endLevel = i;
                break;
            }
        }
        // Rising segment, with the end higher on screen: walks up from the start's level, drawing
        // to each next tick, or straight to the end once the end lies below that tick.
        if (startLevel < endLevel) {
            float tempX = startX, tempY = startY;
            int i = startLevel;
            while (i <= tickPositions.size() - 1 && i <= endLevel) {
                int color = colorForLevel(i);
                float tickY = tickPositions.get(i);
                i++;
                float tickX = interpolateX(startX, startY, endX, endY, tickY);
                if (endY > tickY) {
                    drawSegmentLine(canvas, tempX, tempY, endX, endY, color);
                } else {
                    drawSegmentLine(canvas, tempX, tempY, tickX, tickY, color);
                }
                tempX = tickX;
                tempY = tickY;
            }
        } else if (startLevel > endLevel) {
            float tempX = startX, tempY = startY;
            int i = startLevel;
            while (i >= endLevel) {
                int color = colorForLevel(i);
                i--;
                float tickY = i >= 0 ? tickPositions.get(i) : endY;
                float tickX = interpolateX(startX, startY, endX, endY, tickY);
                if (endY < tickY) {
                    drawSegmentLine(canvas, tempX, tempY, endX, endY, color);
                } else {
                    drawSegmentLine(canvas, tempX, tempY, tickX, tickY, color);
                }
                tempX = tickX;
                tempY = tickY;
            }
        } else {
            // Both ends lie in the same band, so one piece in one color.
            drawSegmentLine(canvas, startX, startY, endX, endY, colorForLevel(startLevel));
        }
    }

    /**
     * Returns the x where the segment reaches targetY, taking x to grow from start to end, as
     * points are added left to right. Example: start (100, 400), end (200, 200) and targetY 300
     * give 100 + (100 / 200) * 100 = 150.
     */
    private float interpolateX(float startX, float startY, float endX, float endY, float targetY) {
        return startX + (Math.abs(endX - startX) / Math.abs(startY - endY)) * Math.abs(targetY - startY);
    }

    /**
     * Levels 1 to 7 pick their own color; 0 and any other value fall back to the green first
     * entry.
     */
    private int colorForLevel(int level) {
        int color = levelColors[0];
        switch (level) {
            case 1:
                color = levelColors[1];
                break;
            case 2:
                color = levelColors[2];
                break;
            case 3:
                color = levelColors[3];
                break;
            case 4:
                color = levelColors[4];
                break;
            case 5:
                color = levelColors[5];
                break;
            case 6:
                color = levelColors[6];
                break;
            case 7:
                color = levelColors[7];
                break;
        }
        return color;
    }

    /**
     * Besides the paints, creates the rectangles and point list that onDraw and updateChannelRects
     * reuse, reads the channel label from resources and sets up tap handling.
     */
    private void initPaints(Context context) {
        channelName = context.getString(R.string.x8_channel);
        plotRect = new RectF();
        channelRects = new ArrayList<RectF>(7);
        highlightRect = new RectF();
        points = new ArrayList<>();
        textPaint = new Paint();
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.argb(30, 255, 255, 255));
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        highlightPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.argb(200, 255, 255, 255));
        textPaint.setTextSize(25);
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.argb(200, 255, 255, 255));
        gridPaint.setTextSize(25);
        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeJoin(Paint.Join.ROUND);
        curvePaint.setStrokeWidth(2);
        curvePaint.setColor(Color.RED);

        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here lets the detector keep the rest of the gesture so a tap can
                // be reported.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // In auto mode taps are ignored and reported as unhandled.
                if (autoMode) {
                    return false;
                }
                final float x = e.getX(), y = e.getY();
                // 遍历矩形列表，找到被点击的矩形
                for (int i = 0; i < channelRects.size(); i++) {
                    RectF rect = channelRects.get(i);
                    if (rect.contains(x, y)) {
                        // The column index maps back to a channel number through channels, which
                        // updateChannelRects keeps the same length as channelRects.
                        int channel = channels[i];
                        Log.d("frequency", "选择信道:" + i);
                        if (listener != null) {
                            listener.onChannelChosen(channel);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    /**
     * Builds equal-width columns across plotRect, one per channel; with no channels the list stays
     * empty. setData and onSizeChanged call this, so the columns follow the plotRect size.
     */
    private void updateChannelRects() {
        channelRects.clear();
        int count = channels.length;
        float width = plotRect.width() / count;
        for (int i = 0; i < count; i++) {
            RectF rect = new RectF();
            rect.left = plotRect.left + i * width;
            rect.right = plotRect.left + (i + 1) * width;
            rect.top = plotRect.top;
            rect.bottom = plotRect.bottom;
            channelRects.add(rect);
        }
    }

    /**
     * Recolors the shared curvePaint on every call, so each piece carries only the color passed
     * in.
     */
    private void drawSegmentLine(Canvas canvas, float startX, float startY, float endX, float endY, int color) {
        curvePaint.setColor(color);
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        canvas.drawPath(path, curvePaint);
    }


    /**
     * Stores the array index of the given channel number; with no match the previous index stays,
     * and no redraw is requested.
     */
    public void setSelectedChannel(int selectedChannel) {
        // 先找到选中信道号在数组中的下标
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] == selectedChannel) {
                this.selectedChannel = i;
                break;
            }
        }
    }

    /**
     * Keeps a reference to data, which onDraw clamps in place. Columns are rebuilt only when a
     * different, non-null channels array arrives; null keeps the old channels. postInvalidate
     * allows calls from outside the UI thread.
     */
    public void setData(int[] data, short[] channels) {
        this.sweepData = data;
        if (this.channels != channels && channels != null) {
            this.channels = channels;
            updateChannelRects();
        }
        postInvalidate();
    }

    /**
     * Same lookup as setSelectedChannel, for the index highlighted in auto mode; no match leaves
     * the old value.
     */
    public void setFocusedChannel(int channel) {
        // 先找到选中信道号在数组中的下标
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] == channel) {
                this.focusedChannel = i;
                break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // drawSegment reads tickPositions, so they must be rebuilt here before the curve is drawn.
        tickPositions.clear();

        // 画主矩形
        canvas.drawRect(plotRect, gridPaint);
        // 画纵坐标刻度文字和短线
        float displayHeight = plotRect.height();
        // Seven steps between eight labels: a 700-pixel-high plot gives 100 pixels per step.
        float unitY = (displayHeight / (yLabels.length - 1));
        for (int i = 0; i < yLabels.length - 1; i++) {
            float y = topMargin + i * unitY;
            canvas.drawLine(leftMargin, y, leftMargin + 16, y, gridPaint);
            tickPositions.add(y);
        }
        // Sorting then reversing puts the largest y, the -120 tick lowest on screen, first; that
        // tick defines level 0.
        Collections.sort(tickPositions);
        Collections.reverse(tickPositions);

        int textOffset = (int) textPaint.getFontMetrics().descent;
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < yLabels.length; i++) {
            canvas.drawText(yLabels[i], leftMargin - 20, topMargin + i * unitY + textOffset + 5, textPaint);
        }
        // 画横坐标
        textPaint.setTextAlign(Paint.Align.CENTER);
        int channelCount = channelRects.size();
        for (int i = 0; i < channelCount; i++) {
            RectF rect = channelRects.get(i);
            float x = rect.centerX();
            // Labels use the column index, not the channel number held in channels.
            canvas.drawText("CH" + i, x, plotRect.bottom + 30, textPaint);
            // 画短线
            canvas.drawLine(rect.right, rect.bottom, rect.right, rect.bottom - 16, gridPaint);
        }

        points.clear();
        // 画曲线
        if (sweepData != null && sweepData.length > 0) {
            // 左侧虚拟点
            PointF point = new PointF();
            // Anchors at the top-left and top-right corners make the curve start and end on the
            // -60 line.
            point.x = plotRect.left;
            point.y = plotRect.top;
            points.add(point);

            int dataCount = sweepData.length;
            // Each channel's reading is the fourth of every eight ints (indices 3, 11, 19, ...);
            // the loop stops when either the data or the columns run out, so columns past the data
            // get no point.
            for (int i = 3, x = 0; i < dataCount && x < channelCount; i += 8, x++) {
                // 限制在 -130 到 -60 之间
                if (sweepData[i] > -60) {
                    // The clamped value is written back into the array passed to setData.
                    sweepData[i] = -60;
                } else if (sweepData[i] < -130) {
                    sweepData[i] = -130;
                }
                int level = sweepData[i];
                point = new PointF();
                point.x = channelRects.get(x).centerX();
                // Maps -60 to plotRect.top and -130 to plotRect.bottom across 70 dB: with a
                // 700-pixel plot starting at 70, -95 gives 70 + 700 * 35 / 70 = 420.
                point.y = plotRect.top + plotRect.height() * (-60 - level) / 70;
                points.add(point);
            }

            // 右侧虚拟点
            point = new PointF();
            point.x = plotRect.right;
            point.y = plotRect.top;
            points.add(point);
        }

        // Consecutive points form the segments; with fewer than two points nothing is drawn.
        for (int i = 0; i < points.size() - 1; i++) {
            float startX = points.get(i).x;
            float startY = points.get(i).y;
            float endX = points.get(i + 1).x;
            float endY = points.get(i + 1).y;
            drawSegment(canvas, startX, startY, endX, endY);
        }

        // 画文字标注
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("dBm", leftMargin - 65, topMargin - 20, textPaint);
        canvas.drawText(channelName, plotRect.right + 10, plotRect.bottom, textPaint);

        // 绘制选中信道选择背景
        // Channel k's point is points[k + 1] because index 0 is the left anchor; a channel that the
        // sweep data does not reach yet has no point and gets no highlight.
        if (focusedChannel >= 0 && focusedChannel < channelCount
                && (autoMode ? focusedChannel : selectedChannel) < points.size() - 2) {
            RectF highlight;
            if (autoMode) {
                highlight = channelRects.get(focusedChannel);
                // The translucent fill starts at the channel's curve point and runs down to the
                // bottom set in onMeasure.
                highlightRect.top = points.get(focusedChannel + 1).y;
                if (sweepData != null) {
                    // Shows the clamped reading for that column at the column's top edge.
                    canvas.drawText(String.valueOf(sweepData[focusedChannel * 8 + 3]), highlight.centerX(), highlight.top, textPaint);
                }
            } else {
                highlight = channelRects.get(selectedChannel);
                highlightRect.top = points.get(selectedChannel + 1).y;
                if (sweepData != null) {
                    canvas.drawText(String.valueOf(sweepData[selectedChannel * 8 + 3]), highlight.centerX(), highlight.top, textPaint);
                }
            }
            // Outlines the whole column, then fills the part below the curve.
            canvas.drawRect(highlight, gridPaint);
            highlightRect.left = highlight.left;
            highlightRect.right = highlight.right;
            canvas.drawRect(highlightRect, highlightPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Recomputes plotRect from the measured size; the columns are rebuilt in onSizeChanged,
        // not here.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // 计算矩形的边界
        plotRect.left = leftMargin;
        plotRect.top = topMargin;
        plotRect.right = viewWidth - rightMargin;
        plotRect.bottom = viewHeight - bottomMargin;

        // onDraw later moves only the top, left and right of highlightRect, so this bottom stays.
        highlightRect.top = topMargin;
        highlightRect.bottom = plotRect.bottom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // 计算矩形的边界
        plotRect.left = leftMargin;
        plotRect.top = topMargin;
        plotRect.right = viewWidth - rightMargin;
        plotRect.bottom = viewHeight - bottomMargin;
        // Column widths depend on plotRect, so they are rebuilt after every size change.
        updateChannelRects();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, whose result decides whether this view keeps the
        // gesture.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Chooses which index onDraw highlights and whether taps are reported; no redraw is requested.
     */
    public void setAuto(boolean auto) {
        autoMode = auto;
    }


    private FrequencyChoosedListener listener;

    public void setOnFrequencyChoosedListener(FrequencyChoosedListener callback) {
        listener = callback;
    }

    public interface FrequencyChoosedListener {
        void onChannelChosen(int channel);
    }
}
