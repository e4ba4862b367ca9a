/*
 * Draws a signal-strength chart over a row of channels: a framed plot with y labels from -60 to
 * -130 dBm, one column per channel id, and a curve through one rssi sample per channel whose
 * pieces are colored by the horizontal band they pass through. setData stores the samples and
 * channel ids and builds the columns from plotRect, which onMeasure and onSizeChanged set from the
 * view size; onSizeChanged rebuilds the columns. onDraw rebuilds the grid list and the curve
 * points on every pass, and drawCurveSegment reads that grid list, so it only works from inside
 * onDraw. selectChannel, setHoverChannel and setAuto choose which column is highlighted, and taps
 * report a channel id to the listener only while auto is off.
 */
package com.briritor.app.x8s21.widget;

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

import com.briritor.app.x8s21.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrequencySweepView extends View {
    private String title;   // 标题
    /**
     * Listed top to bottom; eight labels give seven equal intervals of 10 dBm, which matches the
     * curve mapping in onDraw where 70 dB spans the full plot height.
     */
    private String[] labels = {"-60", "-70", "-80", "-90", "-100", "-110", "-120", "-130"};  // y 轴信号强度值范围
    /**
     * Plot area in pixels; onMeasure and onSizeChanged set it to the view bounds minus 85 left, 70
     * top, 130 right and 70 bottom.
     */
    private RectF plotRect;
    /**
     * One column per entry of channelIds, left to right and at the same index; taps and the
     * highlight find columns by that index.
     */
    private List<RectF> channelRects;
    private int viewWidth, viewHeight;
    private Paint textPaint, curvePaint,selectionPaint;    // 文字画笔 曲线画笔 选中画笔
    private List<PointF> points;    // 曲线线点
    private Paint gridPaint;       // 网格线画笔
    /**
     * Its left and right come from the chosen column and its top from that column's curve point at
     * draw time; its bottom is the plot bottom set in onMeasure.
     */
    private RectF highlightRect;
    private short[] channelIds = new short[0];
    /**
     * Index into channelIds, not a channel id, shown while auto is off; starts at 0.
     */
    private int hoverIndex;
    private GestureDetector gestureDetector;
    /**
     * Index into channelIds set by selectChannel; -1 means nothing is highlighted.
     */
    private int selectedIndex = -1;
    private OnChannelSelectedListener listener;
    /**
     * When true the highlight follows selectedIndex and taps are ignored; when false it follows
     * hoverIndex and taps notify the listener.
     */
    private boolean auto = true;
    /**
     * The array given to setData itself; the sample for column p sits at index 8 * p + 3, and
     * onDraw clamps those entries in place.
     */
    private int[] rssiValues;
    /**
     * Indexed by the band level from drawCurveSegment; level 0 is the lowest band on screen, the
     * weakest signal, and the index rises toward the top.
     */
    private final int[] levelColors = new int[]{  // 颜色范围
            Color.parseColor("#00FF1E"),    // 绿
            Color.parseColor("#86EE0E"), // 绿
            Color.parseColor("#FFDE00"),  // 黄
            Color.parseColor("#FFA600"),// 橘
            Color.parseColor("#FF6C00"),// 橘
            Color.parseColor("#FF4C00"),// 橘红
            Color.parseColor("#FF3000"),   // 红
            Color.parseColor("#FF0000"),
    };
    /**
     * Y of the seven upper grid lines in descending y, so index 0 is the lowest of them on screen
     * and index 6 is the plot top; rebuilt on each onDraw.
     */
    private List<Float> gridYs = new ArrayList<>();
    public FrequencySweepView(Context context) {
        super(context);
        initPaints(context);
    }

    public FrequencySweepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * Only a new, non-null channel array rebuilds the columns; passing the same array again, or
     * null, keeps the previous columns. A null rssi array draws no curve and no value text.
     */
    public void setData(int[] rssi, short[] channels) {
        this.rssiValues = rssi;
        if (channelIds != channels && channels != null) {
            this.channelIds =channels;
            // Rects are sized from the current plotRect and are rebuilt again on resize.
            buildChannelRects();
        }
        postInvalidate();
    }

    /***
     * 生成矩形链表
     */
    private void buildChannelRects() {
        channelRects.clear();
        int len = channelIds.length;
        // Splits the plot width evenly; e.g. width 700 and 7 channels give columns 100 wide, the
        // third spanning left + 200 to left + 300.
        float stepX = plotRect.width() / len;
        for (int i = 0; i < len; i++) {
            RectF rectF = new RectF();
            rectF.left = plotRect.left + i * stepX;
            rectF.right = plotRect.left + (i + 1) * stepX;
            rectF.top = plotRect.top;
            rectF.bottom = plotRect.bottom;
            channelRects.add(rectF);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        gridYs.clear();  // 记录网格线y值
        canvas.drawRect(plotRect, gridPaint);  // 绘制网格边框
        int labelCount = labels.length;     // y坐标数量
        // Seven intervals for eight labels; with a plot 700 high each band is 100 px.
        float yStep = plotRect.height() / (labelCount - 1);      // 网格y间隔


        // 绘制y轴
        for (int i = 0; i < labels.length - 1; i++) {
            // Only the top seven lines get a tick and a gridYs entry; the bottom line is the frame
            // edge.
            float y = plotRect.top + i * yStep;
            canvas.drawLine(plotRect.left, y, plotRect.left + 16, y, gridPaint);
            gridYs.add(y);
        }
        // Descending y lets drawCurveSegment take the first line at or above a point as that
        // point's level.
        Collections.sort(gridYs);
        Collections.reverse(gridYs);

        // Label i lands at the height of grid line i, moved down by the font descent plus 5 px.
        int offsetY = (int) (textPaint.getFontMetrics().descent);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < labels.length; i++) {
            canvas.drawText(labels[i], plotRect.left - 20, plotRect.top + offsetY + i * yStep + 5, textPaint);
        }

        // 绘制 x 坐标
        textPaint.setTextAlign(Paint.Align.CENTER);
        int channelSize = channelRects.size();
        for (int i = 0; i < channelSize; i++) {
            RectF rect = channelRects.get(i);
            float cx = rect.centerX();
            // 绘制文字
            canvas.drawText("CH" + i, cx, plotRect.bottom + 30, textPaint);
            // 绘制刻度
            canvas.drawLine(rect.right, rect.bottom, rect.right, rect.bottom - 16, gridPaint);
        }
        /***
         * 提取完整曲线
         */
        points.clear();
        // The curve starts and ends at the top corners of the plot, so with n channel samples
        // points holds n + 2 entries and point p + 1 belongs to column p.
        if (rssiValues != null && rssiValues.length > 0) {
            PointF point0 = new PointF();
            point0.x = plotRect.left;
            point0.y = plotRect.top;
            points.add(point0);
            int len = rssiValues.length;
            // Reads index 8p + 3 until either the samples or the columns run out; e.g. 40 rssi
            // values and 7 columns give indices 3, 11, 19, 27 and 35, so five points.
            for (int i = 3, p = 0; i < len && p < channelSize; i += 8, p++) {
                int stepRssi = rssiValues[i];
                // Clamped into the label range and written back into the caller's array, so the
                // value text below and later draws see the clamped number.
                if (stepRssi > -60) {
                    rssiValues[i] = -60;
                } else if (stepRssi < -130) {
                    rssiValues[i] = -130;
                }
                stepRssi = rssiValues[i];
                PointF point = new PointF();
                point.x = channelRects.get(p).centerX();
                // Maps -60 to the top and -130 to the bottom; e.g. top 70, height 700 and -95 give
                // 70 + 700 * 35 / 70 = 420.
                point.y = plotRect.top + plotRect.height() * (-60 - stepRssi) / 70;
                points.add(point);
            }
            PointF p7 = new PointF();
            p7.x = plotRect.right;
            p7.y = plotRect.top;
            points.add(p7);
        }
        // 绘制渐变曲线
        for (int i = 0; i < points.size() - 1; i++) {
            // Each neighbouring pair becomes a straight piece, split where it crosses grid lines
            // so each part takes its band's color.
            float startX = points.get(i).x;
            float startY = points.get(i).y;
            float endX = points.get(i + 1).x;
            float endY = points.get(i + 1).y;
            drawCurveSegment(canvas, startX, startY, endX, endY);
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("dBm", 20, 50, textPaint);
        // The title sits just right of the plot with its baseline on the plot bottom.
        canvas.drawText(title, plotRect.right + 10, plotRect.bottom, textPaint);
        if (selectedIndex >= 0 && selectedIndex < channelSize
                && (auto ? selectedIndex : hoverIndex) < points.size() - 2) {
            RectF selected;
            // In auto mode the externally selected index is shown. Otherwise hoverIndex is shown,
            // but only while selectedIndex is in range. Either needs its curve point, which a
            // channel that the rssi values do not reach yet lacks.
            if (auto) {
                selected = channelRects.get(selectedIndex);
                highlightRect.top = points.get(selectedIndex + 1).y;
                if (rssiValues != null) {
                    // The number shown is the clamped sample for that column, with its baseline on
                    // the plot top.
                    canvas.drawText(String.valueOf(rssiValues[selectedIndex * 8 + 3]), selected.centerX(), selected.top, textPaint);
                }
            } else {
                selected = channelRects.get(hoverIndex);
                highlightRect.top = points.get(hoverIndex + 1).y;
                if (rssiValues != null) {
                    canvas.drawText(String.valueOf(rssiValues[hoverIndex * 8 + 3]), selected.centerX(), selected.top, textPaint);
                }
            }
            // Frames the column, then fills from the curve point down to the plot bottom in
            // translucent white.
            canvas.drawRect(selected, gridPaint);
            highlightRect.left = selected.left;
            highlightRect.right = selected.right;
            canvas.drawRect(highlightRect, selectionPaint);
        }
    }

    /***
     *  获取某信号强度中线条颜色
     */
    private int colorForLevel(int level) {
        // Levels 0 to 7 index levelColors directly and any other level gives the first color;
        // drawCurveSegment only passes levels between 0 and 6.
        int color = levelColors[0];
        switch (level) {
            case 0:
                color = levelColors[0];
                break;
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
     * Returns the x where the segment reaches height y, using absolute differences, so the result
     * lies right of sx, which fits curve points that run left to right. E.g. (0,100) to (40,300)
     * at y 200 gives 0 + 100 * 40 / 200 = 20. It is only called when the ends lie in different
     * bands, so dify is not zero.
     */
    private float interpolateX(float sx, float sy, float ex, float ey, float y) {
        float difx = Math.abs(ex - sx);
        float dify = Math.abs(ey - sy);
        float disx = Math.abs(y - sy);
        float x = sx + disx * (difx / dify);
        return x;
    }

    /***
     * 绘制颜色渐变曲线
     */
    private void drawCurveSegment(Canvas canvas, float startX, float startY, float endX, float endY) {
        // A point's level is the first gridYs index whose line is at or above it, i.e. the band it
        // lies in; with gridYs 670, 570, ..., 70, y 420 gives level 3, the plot top gives 6 and a
        // point below every line keeps 0.
        int startLevel = 0;
        for (int i = 0; i < gridYs.size(); i++) {
            if (startY >= gridYs.get(i)) {
                startLevel = i;
                break;
            }
        }
        int endLevel = 0;
        for (int i = 0; i < gridYs.size(); i++) {
            if (endY >= gridYs.get(i)) {
                endLevel = i;
                break;
            }
        }
        // Rising on screen: each step draws up to line gridYs[i] in color i, and once the end lies
        // below that line it draws to the end instead; e.g. levels 2 to 4 give pieces colored 2, 3
        // and 4.
        if (startLevel < endLevel) {    // 向上走
            float rx = startX;
            float ry = startY;
            for (int i = startLevel; i <= gridYs.size() - 1; i++) {
                if (i > endLevel) {
                    break;
                }
                int color = colorForLevel(i);
                float nextY = gridYs.get(i);
                float nextX = interpolateX(startX, startY, endX, endY, nextY);
                if (endY > nextY) {
                    drawColoredLine(canvas, rx, ry, endX, endY, color);
                } else {
                    drawColoredLine(canvas, rx, ry, nextX, nextY, color);
                }
                ry = nextY;
                rx = nextX;
            }
        } else if (startLevel > endLevel) { // 向下走
            float rx = startX;
            float ry = startY;
            // When descending, the next line crossed is gridYs[i - 1]. At i = 0 the piece runs to
            // the end point.
            for (int i = startLevel; i >= 0; i--) {
                if (i < endLevel) {
                    break;
                }
                int color = colorForLevel(i);
                float nextY = i > 0 ? gridYs.get(i - 1) : endY;
                float nextX = interpolateX(startX, startY, endX, endY, nextY);
                if (endY < nextY) {
                    drawColoredLine(canvas, rx, ry, endX, endY, color);
                } else {
                    drawColoredLine(canvas, rx, ry, nextX, nextY, color);
                }
                ry = nextY;
                rx = nextX;
            }
        } else {
            // Both ends lie in one band, so one piece in that band's color.
            int color = colorForLevel(startLevel);
            drawColoredLine(canvas, startX, startY, endX, endY, color);
        }
    }

    private void drawColoredLine(Canvas canvas, float startX, float startY, float endX, float endY, int color) {
        // curvePaint is shared, so each piece sets its own color before drawing.
        curvePaint.setColor(color);
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        canvas.drawPath(path, curvePaint);
    }

    /***
     * 初始化画笔
     */
    private void initPaints(Context context) {
        // Also creates every list and rect that layout and drawing use, so each constructor runs
        // it before anything else touches the view.
        title = context.getString(R.string.x8_channel);// 标题
        plotRect = new RectF();
        channelRects = new ArrayList<>(7);
        highlightRect = new RectF();
        points = new ArrayList<>();
        textPaint = new Paint();
        selectionPaint = new Paint();
        selectionPaint.setColor(Color.argb(30,255,255,255));
        selectionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectionPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.argb(200, 255, 255, 255));
        textPaint.setTextSize(25);    // 文字初始化

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.argb(200, 255, 255, 255));
        gridPaint.setTextSize(25);

        curvePaint = new Paint();       // 渐变曲线画笔
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeJoin(Paint.Join.ROUND);
        curvePaint.setStrokeWidth(2);
        curvePaint.setColor(Color.RED);
        // Only single taps act; onDown returns true so the view keeps receiving the rest of a
        // gesture after the press.
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (auto) {
                    return false;
                }
                final float x = e.getX();
                final float y = e.getY();
                for (int i = 0; i < channelRects.size(); i++) {
                    RectF channelRect = channelRects.get(i);
                    if (channelRect.contains(x, y)) {
                        // The listener gets the channel id channelIds[i], while the log shows the
                        // column index.
                        final short clickedChannel = channelIds[i];
                        Log.d("frequency", "选择信道:" + i);
                        if (listener != null) {
                            listener.onChannelSelected(clickedChannel);
                        }
                    }
                }
                // Returns true even when no column was hit, consuming the tap.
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Fixed pixel margins; the y labels are drawn 20 px left of the plot and the x labels 30
        // px below it, inside these margins.
        plotRect.left = 85;
        plotRect.top = 70;
        plotRect.right = viewWidth - 130;
        plotRect.bottom = viewHeight - 70;
        highlightRect.top = plotRect.top;
        highlightRect.bottom = plotRect.bottom;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        plotRect.left = 85;
        plotRect.top = 70;
        plotRect.right = viewWidth - 130;
        plotRect.bottom = viewHeight - 70;
        // Columns depend on plotRect, so they are rebuilt after the new bounds are set.
        buildChannelRects();
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void setHoverChannel(int channel) {
        // Maps a channel id to its column index; an unknown id leaves hoverIndex unchanged, and no
        // redraw is requested.
        for (int i = 0; i < channelIds.length; i++) {
            if (channelIds[i] == channel) {
                hoverIndex = i;
                break;
            }
        }
    }

    public void selectChannel(int channel) {
        // Same lookup for selectedIndex; an unknown id leaves the previous selection, and the
        // change shows on the next draw.
        for (int i = 0; i < channelIds.length; i++) {
            if (channelIds[i] == channel) {
                selectedIndex = i;
                break;
            }
        }
    }

    public void setOnFrequencyChoosedListener(OnChannelSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnChannelSelectedListener {
        void onChannelSelected(int channelId);
    }

}
