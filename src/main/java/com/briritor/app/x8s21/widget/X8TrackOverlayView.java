/*
 * Lets the user drag a selection box or tap a detected target over the view, and draws a track box
 * supplied from outside. Touch events record the press and drag points, and onDraw orders them
 * into rectLeft..rectBottom before painting a filled box with tapered edge ticks. setTrackRect
 * scales coordinates from a 0–65535 range onto the view size and stores them in
 * trackLeft..trackBottom, which onDraw draws while all four are non-negative and reports through
 * onTrackDrawn. setTrackData supplies candidate rects in 0..1 fractions of the view; these are
 * drawn as icons and hit-tested on a tap. setErrorMsg schedules reset on the view's Handler 1.5 s
 * later, which clears both boxes unless a finger is down.
 */
package com.briritor.app.x8s21.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.VcTrackRect;
import com.briritor.x8sdk.track.VcTrackData;

public class X8TrackOverlayView extends View {

    /**
     * Stroke color of the drag box, and the color reset and setTrackRect give to lostColor for the
     * ticks and the track box outline.
     */
    public int selectedColor;
    private int selectErrorColor;
    private int maxWidth;
    private int maxHeight;

    private int lostColor;
    private int trackErrorColor;
    private int fillLostColor;
    private int fillLostErrorColor;
    private int fillRectColor;
    /**
     * Scratch value that drawDashedFrame recomputes for each edge pair; it holds no state between
     * draws.
     */
    private float tickSize;
    @SuppressLint("HandlerLeak")
    private Handler handler;
    private int tickCount = 0;
    /**
     * When true, the ticks and the track box use the error colors instead of lostColor and
     * fillLostColor.
     */
    private boolean selectError = false;
    private OverlayListener overlayListener = null;
    private boolean tracking = false;
    /**
     * downX/downY and moveX/moveY are the raw corners of the drag box in either order;
     * normalizeRect sorts them into rectLeft..rectBottom.
     */
    private float downX = 0.0f;
    private float downY = 0.0f;
    private float moveX = 0.0f;
    private float moveY = 0.0f;
    /**
     * Point of the current press, zeroed on up or cancel; both the 30 px draw threshold and the
     * 100 px drag threshold measure from here.
     */
    private float pressX = 0.0f;
    private float pressY = 0.0f;
    private float upX = 0.0f;
    private float upY = 0.0f;
    private float rectLeft = 0.0f;
    private float rectTop = 0.0f;
    private float rectRight = 0.0f;
    private float rectBottom = 0.0f;

    /**
     * -1 on any side means no track box; onDraw draws it only when all four are non-negative.
     */
    private float trackLeft = -1;
    private float trackTop = -1;
    private float trackRight = -1;
    private float trackBottom = -1;

    public boolean pressed = false;
    /**
     * Coordinate that the drag box collapses to on reset and on a new press; with the value 0
     * here, the box becomes a point at the view origin.
     */
    int baseValue = 0;
    private RectF strokeRect = new RectF();
    private RectF fillRect = new RectF();
    private Paint paint = new Paint();
    /**
     * Gate for setTrackRect: set true on each touch up and false by reset, so track updates are
     * ignored after a reset until the next touch up.
     */
    private boolean showTrackView;
    private Rect rect = new Rect();
    private Bitmap addTrackIcon;
    private String errorMsg = "";
    /**
     * Candidate targets whose rectF is in 0..1 fractions of the view; drawTrackIcons multiplies by
     * the view size and findTrackAt divides by it.
     */
    private VcTrackData trackData;
    /**
     * Color choice read by the next setTrackRect; 1 picks trackErrorColor, 2 picks
     * selectErrorColor, anything else picks selectedColor.
     */
    private int trackType;

    public X8TrackOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        errorMsg = "";
        final String[] clazzs = {"Others", "person", "bicycle", "car", "motorbike", "aeroplan", "bus", "train", "truck",
                "boat", "van", "othercar", "bird", "cat", "dog", "horse", "sheep", "cow", "elephant", "bear", "zebra",
                "giraffe", "otheranimal", "Others"};
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                reset();
            }
        };
        initResources(context);
    }

    public X8TrackOverlayView(Context context) {
        super(context);
        errorMsg = "";
        final String[] clazzs = {"Others", "person", "bicycle", "car", "motorbike", "aeroplan", "bus", "train", "truck",
                "boat", "van", "othercar", "bird", "cat", "dog", "horse", "sheep", "cow", "elephant", "bear", "zebra",
                "giraffe", "otheranimal", "Others"};
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                reset();
            }
        };
        initResources(context);
    }

    /**
     * The single Paint is shared by every draw method, so each one sets its own color and style
     * before drawing rather than relying on these defaults.
     */
    private void initResources(Context context) {

        selectedColor = getContext().getResources().getColor(R.color.x8_track_select);
        lostColor = getContext().getResources().getColor(R.color.x8_track_lost);
        fillLostColor = getContext().getResources().getColor(R.color.x8_track_fill_lost);
        selectErrorColor = getContext().getResources().getColor(R.color.x8_track_select_error);
        fillLostErrorColor = getContext().getResources().getColor(R.color.x8_track_fill_lost_error);
        fillRectColor = getContext().getResources().getColor(R.color.x8_track_fill_rect);
        trackErrorColor = getContext().getResources().getColor(R.color.x8_error_code_type2);
        paint.setTextSize(30);
        paint.setColor(Color.RED);
        addTrackIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_add_track);
    }

    /**
     * Returns early while a finger is down, so a pending timer from setErrorMsg cannot wipe a box
     * that is still being drawn.
     */
    public void reset() {
        if (pressed) {
            return;
        }
        errorMsg = "";
        rectLeft = baseValue;
        rectTop = baseValue;
        rectRight = baseValue;
        rectBottom = baseValue;
        // Setting the down and move corners to the same value as the rect leaves normalizeRect
        // with a zero-size box on the next draw.
        downX = rectLeft;
        downY = rectTop;
        moveX = rectRight;
        moveY = rectBottom;
        trackLeft = -1;
        trackTop = -1;
        trackRight = -1;
        trackBottom = -1;
        setLostColor(selectedColor);
        postInvalidate();
        showTrackView = false;

    }


    /**
     * Draws a thick tick centered on each side of the box, as stacked one-pixel rows that shrink
     * inward. For width 200, tickSize is 50 and the top tick spans the middle 100 px. For width
     * 300, 75 reaches 52, so tickSize becomes (300-104)/2 = 98 and the tick spans 104 px. From
     * width 208 up, the tick is always 104 px long.
     */
    public void drawDashedFrame(Canvas canvas, float left, float right, float top, float bottom) {

        float size1 = 1.5f;
        float size2 = 52;
        int size3 = 6;
        float width = right - left;
        float height = bottom - top;

        tickSize = ((width) / 4.0f);
        if (tickSize >= size2) {
            tickSize = ((width) - (size2 * 2)) / 2.0f;
        }

        if (!selectError) {
            paint.setColor(lostColor);
        } else {
            paint.setColor(selectErrorColor);
        }

        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(0);
        // The row count is capped by the other side so ticks on opposite edges do not overlap: a
        // height of 10 gives 5 rows from the top and 5 from the bottom.
        if (height > 12) {
            tickCount = size3;
        } else {
            tickCount = (int) height / 2;
        }

        for (int i = 0; i < tickCount; i++) {
            // Each inner row is shortened by 1.5 on both ends, which tapers the tick. Rows whose
            // ends would cross are skipped.
            float leftX = left + tickSize + (i * size1);
            float rightX = right - tickSize - (i * size1);
            if (leftX < rightX) {
                canvas.drawLine(leftX, top + i, rightX, top + i, paint);
            }
        }
        // Mirror of the top tick, with rows stepping upward from the bottom edge.
        for (int i = 0; i < tickCount; i++) {
            float leftX = left + tickSize + (i * size1);
            float rightX = right - tickSize - (i * size1);
            if (leftX < rightX) {
                canvas.drawLine(leftX, bottom - i, rightX, bottom - i, paint);
            }
        }

        // The same length and row rules, now driven by height for the left and right ticks and by
        // width for their row count.
        tickSize = ((height) / 4.0f);
        if (tickSize >= size2) {
            tickSize = ((height) - (size2 * 2)) / 2.0f;
        }

        if (width > 12) {
            tickCount = size3;
        } else {
            tickCount = (int) width / 2;
        }
        for (int i = 0; i < tickCount; i++) {
            float topY = top + tickSize + (i * size1);
            float bottomY = bottom - tickSize - (i * size1);
            if (topY < bottomY) {
                canvas.drawLine(left + i, topY, left + i, bottomY, paint);
            }
        }
        for (int i = 0; i < tickCount; i++) {
            float topY = top + tickSize + (i * size1);
            float bottomY = bottom - tickSize - (i * size1);
            if (topY < bottomY) {
                canvas.drawLine(right - i, topY, right - i, bottomY, paint);
            }
        }
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public boolean getTracking() {
        return tracking;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        normalizeRect();
        // only draw the selection box once the finger has moved far enough on both axes
        if (!(Math.abs(pressX - moveX) < 30) && !(Math.abs(pressY - moveY) < 30)) {
            // After a touch up or cancel, pressX and moveX are both zeroed, so this test fails and
            // the drag box disappears on the next draw.
            drawRectFill(canvas, rectLeft, rectRight, rectTop, rectBottom);
            drawDashedFrame(canvas, rectLeft, rectRight, rectTop, rectBottom);
        }
        if (trackLeft >= 0 && trackRight >= 0 && trackTop >= 0 && trackBottom >= 0) {
            drawTrackRect(canvas, trackLeft, trackRight, trackTop, trackBottom);
            drawDashedFrame(canvas, trackLeft, trackRight, trackTop, trackBottom);
            // Fires on every draw while a track box is shown, not only once when it changes.
            if (overlayListener != null) {
                overlayListener.onTrackDrawn(trackLeft, trackRight, trackTop, trackBottom, getWidth(), getHeight());
            }
        }

        // Icons are drawn last so they sit above both boxes.
        drawTrackIcons(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stored size scales setTrackRect input and candidate rects; until the first call it
        // is 0, and setTrackRect does nothing.
        if ((w != oldw) || (h != oldh)) {
            maxWidth = w;
            maxHeight = h;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new press clears any error state, collapses the drag box and notifies the listener
        // before the press coordinates are recorded.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            tracking = false;
            errorMsg = "";
            lostColor = selectedColor;
            rectLeft = baseValue;
            rectTop = baseValue;
            rectRight = baseValue;
            rectBottom = baseValue;
            if (overlayListener != null) {
                overlayListener.onTouchDown();
            }
            downX = event.getX();
            downY = event.getY();
            moveX = downX;
            moveY = downY;

            pressX = event.getX();
            pressY = event.getY();
            selectError = false;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only X is clamped to [0, maxWidth]; Y is taken as reported, even outside the view.
            if (event.getX() <= 0) {
                moveX = 0;
            } else if (event.getX() > getMaxWidth()) {
                moveX = getMaxWidth();
            } else {
                moveX = event.getX();
            }
            moveY = event.getY();
            // Small moves update moveX/moveY without redrawing; the box only starts repainting
            // once the finger is more than 100 px from the press on either axis.
            if (Math.abs(pressX - event.getX()) > 100 || Math.abs(pressY - event.getY()) > 100) {
                invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = event.getX();
            upY = event.getY();
            // A drag is more than 100 px on either axis from the press; anything shorter counts as
            // a tap.
            boolean isDrag = Math.abs(pressX - upX) > 100 || Math.abs(pressY - upY) > 100;
            boolean selectTrack = true;
            // A tap inside a candidate rect reports that rect, in 0..1 view fractions, through
            // onRectSelected and skips onRectDragged. When several rects overlap, the first one in
            // list order wins.
            if (!isDrag) {
                RectF trackRectF = findTrackAt(upX, upY);
                if (trackRectF != null && overlayListener != null) {
                    overlayListener.onRectSelected(trackRectF.left,
                            trackRectF.top, trackRectF.width(), trackRectF.height());
                    selectTrack = false;
                }
            }
            // Otherwise the box is reported in view pixels as x, y, width and height, using the
            // values normalizeRect last set during onDraw.
            if (selectTrack
                    && overlayListener != null) {
                overlayListener.onRectDragged(rectLeft, rectTop,
                        rectRight - rectLeft, rectBottom - rectTop, isDrag);
            }

            pressed = false;
            // Lets setTrackRect start updating the track box again after the gesture ends.
            showTrackView = true;
            pressX = 0;
            pressY = 0;
            moveX = 0;
            moveY = 0;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            pressX = 0;
            pressY = 0;
            moveX = 0;
            moveY = 0;
            invalidate();
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Each call drops any pending message and starts a new 1500 ms wait, so reset runs 1.5 s after
     * the latest call only.
     */
    public void setErrorMsg(String msg) {
        errorMsg = msg;
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1500);
    }

    public void setLostColor(int color) {
        lostColor = color;
    }

    public void setOverlayListener(X8TrackOverlayView.OverlayListener listener) {
        overlayListener = listener;
    }

    public void setSelectError(boolean s) {
        selectError = s;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setShowTrackView(boolean value) {
        showTrackView = value;
    }

    public void setTrackColor(int trackType) {
        this.trackType = trackType;
    }

    public void setTracking(boolean s) {
        tracking = s;
    }

    /**
     * Ignored while a finger is down, while showTrackView is false, or before the view has a size.
     * Example: left 32767 and width 16384 with maxWidth 1080 give trackLeft ≈ 0.49999·1080 ≈ 540.0
     * and trackRight ≈ 540.0 + 0.25·1080 ≈ 810.0.
     */
    public void setTrackRect(int left, int top, int width, int height,
                             int mode, int err) {
        if (pressed) return;
        if (!showTrackView) {
            return;
        }

        if (maxWidth == 0 || maxHeight == 0) return;
        tracking = true;
        if (trackType == 1) {
            lostColor = trackErrorColor;
        } else if (trackType == 2) {
            lostColor = selectErrorColor;
        } else {
            lostColor = selectedColor;
        }
        trackLeft = ((left * 1.0f) / 65535) * (maxWidth * 1.0f);

        trackRight = ((width * 1.0f) / 65535) * (maxWidth * 1.0f) + trackLeft;

        trackTop = ((top * 1.0f) / 65535) * (maxHeight * 1.0f);

        trackBottom = ((height * 1.0f) / 65535) * (maxHeight * 1.0f) + trackTop;
        // Clearing the candidates removes their icons, and a tap then falls through to
        // onRectDragged because findTrackAt finds nothing.
        trackData = null;
        postInvalidate();

    }

    /**
     * Fills first and then strokes a 3 px outline over it, so the outline is not covered by the
     * fill; both colors switch to error colors when selectError is set.
     */
    public void drawTrackRect(Canvas canvas, float left, float right, float top, float bottom) {
        if (!selectError) {
            paint.setColor(fillLostColor);
        } else {
            paint.setColor(fillLostErrorColor);
        }
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(0);
        fillRect.left = left;
        fillRect.right = right;
        fillRect.top = top;
        fillRect.bottom = bottom;
        canvas.drawRect(fillRect, paint);
        if (!selectError) {
            paint.setColor(lostColor);
        } else {
            paint.setColor(selectErrorColor);
        }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setTextSize(0);
        strokeRect.left = left;
        strokeRect.right = right;
        strokeRect.top = top;
        strokeRect.bottom = bottom;
        canvas.drawRect(strokeRect, paint);
    }

    /**
     * Orders the corners so that left ≤ right and top ≤ bottom whatever the drag direction: down
     * (300,200) and move (100,50) give left 100, right 300, top 50 and bottom 200.
     */
    public void normalizeRect() {
        if (downX <= moveX) {
            rectLeft = downX;
            rectRight = moveX;
        } else {
            rectLeft = moveX;
            rectRight = downX;
        }
        if (downY <= moveY) {
            rectTop = downY;
            rectBottom = moveY;

        } else {
            rectTop = moveY;
            rectBottom = downY;
        }
    }

    public void setCustomOverlay(boolean co) {

    }

    public void setLost(boolean i) {
    }

    /**
     * Unlike drawTrackRect, this always uses fillRectColor and selectedColor, whatever selectError
     * is.
     */
    public void drawRectFill(Canvas canvas, float left, float right, float top, float bottom) {
        paint.setColor(fillRectColor);
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(0);
        fillRect.left = left;
        fillRect.right = right;
        fillRect.top = top;
        fillRect.bottom = bottom;
        canvas.drawRect(fillRect, paint);
        paint.setColor(selectedColor);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setTextSize(0);
        strokeRect.left = left;
        strokeRect.right = right;
        strokeRect.top = top;
        strokeRect.bottom = bottom;
        canvas.drawRect(strokeRect, paint);
    }


    /**
     * Draws at most the first 10 candidates, each icon centered on its rect's center scaled to
     * pixels. Any icon whose top-left corner would land at or past the left or top edge is
     * skipped.
     */
    private void drawTrackIcons(final Canvas canvas) {
        if (trackData == null) return;
        final int size = trackData.getCount();
        for (int i = 0; i < size; i++) {
            if (i >= 10) return;
            int clas = trackData.getRects().get(i).classifier;

            RectF rectF = trackData.getRects().get(i).rectF;
            float left = rectF.centerX() * maxWidth - addTrackIcon.getWidth() / 2f;
            float top = rectF.centerY() * maxHeight - addTrackIcon.getHeight() / 2f;
            if (left > 0 && top > 0) {
                canvas.drawBitmap(addTrackIcon, left, top, paint);
            }
        }
    }

    /**
     * Converts the touch point into 0..1 fractions of the view and returns the first candidate
     * rect in list order that contains it, or null when there are no candidates.
     */
    private RectF findTrackAt(float x, float y) {
        if (trackData == null) return null;
        float offx = x / maxWidth;
        float offy = y / maxHeight;
        for (VcTrackRect track : trackData.getRects()) {
            RectF trackRectF = track.rectF;
            if (trackRectF.contains(offx, offy)) {
                return trackRectF;
            }
        }
        return null;
    }

    /**
     * Replaces the candidate list and schedules a redraw so the icons update; postInvalidate lets
     * this be called off the UI thread.
     */
    public void setTrackData(VcTrackData trackData) {
        this.trackData = trackData;
        postInvalidate();
    }


    /**
     * Outgoing events from the overlay. Drag results are in view pixels, tapped candidates are in
     * 0..1 fractions, and track-box reports include the view size so the receiver can rescale.
     */
    public interface OverlayListener {
        /**
         * 选框绘制完成
         *
         * @param isDrag true 画选框  false 点选跟踪
         */
        void onRectDragged(float x, float y, float w, float h, boolean isDrag);

        /**
         * Called at the start of every press, before any coordinates are recorded.
         */
        void onTouchDown();

        /**
         * Receives the tapped candidate's rect as left, top, width and height in 0..1 view
         * fractions.
         */
        void onRectSelected(float x, float y, float w, float h);

        /**
         * 跟踪绘制完成
         */
        void onTrackDrawn(float left, float right, float top, float bottom, int width, int height);


    }


}
