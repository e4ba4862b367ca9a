/*
 * Draws an Android overlay for picking and showing a tracked target, and turns touches into
 * callbacks on an OverlayListener. A finger drag is drawn as a filled, outlined box with thick
 * edge bars. On release, the view reports either a tapped detected object through onRectSelected
 * or the dragged box through onDragFinished. Two sources feed the drawing. setTrackList supplies
 * detected objects, each shown as a marker at its center. updateTrack supplies one tracked box in
 * a 0..65535 coordinate space, drawn as a centered crosshair. Touch handling and updateTrack share
 * state through the touching and showTrackView flags: tracking updates are ignored while a finger
 * is down and until the first release.
 */
package com.briritor.app.x8d.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.app.x8d.R;
import com.briritor.x8sdk.entity.VcTrackRect;

import java.util.List;

import app.util2.AppLog;

import app.ack.VcTrackObjsAck;

public class X8TrackOverlayView extends View {
    private final static String tag = X8TrackOverlayView.class.getSimpleName();
    private final int minOffset = 0;
    public int selectedColor;
    private int selectErrorColor;
    private int fillLostErrorColor;
    private int fillRectColor;
    private int errorCodeColor;
    private int lostColor;
    private int lostFillColor;
    private int viewWidth;
    private int viewHeight;
    private VcTrackObjsAck trackList;
    private int trackColor;
    private boolean customOverlay = false;
    private boolean selectError = false;
    private boolean showTrackView;

    /**
     * Full scale of the coordinates passed to updateTrack; each value is divided by this and
     * multiplied by the view size to get pixels.
     */
    private final int maxCoordinate = 65535;

    private OverlayListener overlayListener = null;
    private int segmentCount = 0;
    private boolean tracking = false;
    private boolean lost = false;

    private boolean enabled = true;

    private float downX = 0;
    private float downY = 0;
    private float curX = 0;
    private float curY = 0;
    private float startX = 0;
    private float startY = 0;
    private float upX = 0;
    private float upY = 0;

    private float rectLeft = 0;
    private float rectTop = 0;
    private float rectRight = 0;
    private float rectBottom = 0;

    /**
     * A value of -1 marks that there is no tracked box; onDraw draws the crosshair only when all
     * four of these are non-negative.
     */
    private float trackLeft = -1;
    private float trackTop = -1;
    private float trackRight = -1;
    private float trackBottom = -1;
    private int trackLabel = 0;

    private int alpha = 127;

    private final RectF boundsRect = new RectF();
    private final RectF fillRect = new RectF();
    private final Paint paint = new Paint();
    private Bitmap addTrackBitmap;
    private Bitmap crosshairBitmap;

    /**
     * Sets the length of the middle bar that drawCornerMarks draws along a long edge; half of it
     * (52) is the threshold for switching to that fixed-length bar.
     */
    final int cornerLengthLimit = 104;
    private float cornerLength;
    private final Rect tmpRect = new Rect();

    public boolean touching = false;
    /**
     * Horizontal pixel shift added when drawing markers and the crosshair, and subtracted before
     * hit-testing a tap.
     */
    private int offsetX;
    private int maxWidth;

    private short trackDx;
    private short trackDy;
    private int trackFlag;

    final int textSize = 30;

    // Labels of the object classifier ids
    private final String[] classNames = new String[]{"Others", "person", "bicycle", "car", "motorbike", "aeroplan",
            "bus", "train", "truck", "boat", "van", "othercar", "bird", "cat", "dog", "horse", "sheep", "cow",
            "elephant", "bear", "zebra", "giraffe", "otheranimal", "Others"};

    /**
     * Constructor for use when instantiating views programmatically.
     *
     * @param context the context
     */
    public X8TrackOverlayView(Context context) {
        super(context);
        initResources(context);
    }

    /**
     * Constructor for use when instantiating views from XML.
     *
     * @param context     the context
     * @param attrs       the attributes from XML
     */
    public X8TrackOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    /**
     * Interface for objects that listen for events in this view.
     */
    public interface OverlayListener {
        /**
         * Called on touch up when no detected object was tapped.
         *
         * @param left      the left side of the dragged rectangle in view pixels
         * @param top       the top side of the dragged rectangle in view pixels
         * @param width     the width of the dragged rectangle in view pixels
         * @param height    the height of the dragged rectangle in view pixels
         * @param isChoosed whether the finger moved far enough to count as a drag
         */
        void onDragFinished(float left, float top,
                            float width, float height, boolean isChoosed);

        void onTrackDrawn(float left, float right,
                          float top, float bottom, int viewWidth, int viewHeight);

        void onRectSelected(float left, float top, float width, float height);

        void onTouchDown();
    }

    /**
     * Draws the add-track marker centered on each detected object, stopping after the first ten.
     * Each rect's center is treated as a fraction of the view size and scaled to pixels. A marker
     * is skipped when its top-left corner would fall at or beyond the left or top edge.
     */
    private void drawTracks(Canvas canvas) {

        // Copies the field into a local so the whole pass uses one list, even if updateTrack
        // clears the field meanwhile.
        VcTrackObjsAck trackList = this.trackList;
        if (trackList == null) return;
        int size = trackList.getObjCount();
        for (int i = 0; i < size; i++) {

            if (i >= 10) return;
            int classifier = trackList.getTrackRects().get(i).classifier;
            RectF rect = trackList.getTrackRects().get(i).rectF;
            float x = rect.centerX() * viewWidth - addTrackBitmap.getWidth() / 2.0f;
            float y = rect.centerY() * viewHeight - addTrackBitmap.getHeight() / 2.0f;
            if (x > 0 && y > 0)
                canvas.drawBitmap(addTrackBitmap, x + offsetX, y, paint);

        }
    }

    /**
     * Returns the first detected rect, in list order, that contains the touch point, or null. The
     * point is converted to fractions of the view size to match the rects; for example, in a
     * 1000x500 view a tap at (250, 100) with no offset becomes (0.25, 0.2).
     */
    private RectF findRectAt(float x, float y) {
        if (trackList == null) {
            return null;
        }

        float centerX = (x - offsetX) / viewWidth;
        float centerY = y / viewHeight;

        List<VcTrackRect> rects = trackList.getTrackRects();
        for (VcTrackRect t : rects) {
            RectF r = t.rectF;
            if (r.contains(centerX, centerY)) {
                AppLog.info(tag, "getChoosedRect=" + r);
                return r;
            }
        }

        return null;
    }

    /**
     * Loads the palette colors and the two bitmaps once, at construction; the draw methods rely on
     * both bitmaps being non-null.
     */
    private void initResources(Context context) {
        selectedColor = getContext().getResources().getColor(R.color.x8_track_select);
        lostColor = getContext().getResources().getColor(R.color.x8_track_lost);
        lostFillColor = getContext().getResources().getColor(R.color.x8_track_fill_lost);
        selectErrorColor = getContext().getResources().getColor(R.color.x8_track_select_error);
        fillLostErrorColor = getContext().getResources().getColor(R.color.x8_track_fill_lost_error);
        fillRectColor = getContext().getResources().getColor(R.color.x8_track_fill_rect);
        errorCodeColor = getContext().getResources().getColor(R.color.x8_error_code_type2);
        paint.setTextSize(textSize);
        paint.setColor(Color.RED);

        addTrackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_add_track);
        crosshairBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_follow_crosshair);
    }

    /**
     * Orders the drag's down and current points into left<=right and top<=bottom, so a drag toward
     * the upper left still gives a positive-size box.
     */
    public void normalizeRect() {
        if (downX <= curX) {
            rectLeft = downX;
            rectRight = curX;
        } else {
            rectLeft = curX;
            rectRight = downX;
        }

        if (downY <= curY) {
            rectTop = downY;
            rectBottom = curY;
        } else {
            rectTop = curY;
            rectBottom = downY;
        }
    }

    /**
     * Clears the drag box and the tracked box and turns off tracking updates, but only when no
     * finger is down, so an active drag is never wiped out. The -1 track values stop onDraw from
     * drawing the crosshair.
     */
    public void reset() {
        if (!touching) {
            chooseText = "";
            rectLeft = 0;
            rectTop = 0;
            rectRight = 0;
            rectBottom = 0;
            downX = 0;
            downY = 0;
            curX = 0;
            curY = 0;
            trackTop = -1;
            trackBottom = -1;
            trackLeft = -1;
            trackRight = -1;
            setLostColor(selectedColor);
            postInvalidate();
            // postInvalidate only queues a redraw, so clearing the flag after it still takes
            // effect before any later updateTrack call.
            showTrackView = false;
        }

    }

    /**
     * Fills the box, then strokes its outline over the fill. The paint is shared with the other
     * draw methods, so each one sets the color, style and stroke width it needs first. Setting the
     * text size to 0 here also changes the paint for any later text drawing.
     */
    public void drawSelectionBox(Canvas canvas, float left, float right,
                                 float top, float bottom) {
        paint.setColor(fillRectColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);

        fillRect.left = left;
        fillRect.right = right;
        fillRect.top = top;
        fillRect.bottom = bottom;
        canvas.drawRect(fillRect, paint);

        // The outline uses the selection color, drawn with a 3 px stroke.
        paint.setColor(selectedColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setTextSize(0);
        boundsRect.left = left;
        boundsRect.right = right;
        boundsRect.top = top;
        boundsRect.bottom = bottom;
        canvas.drawRect(boundsRect, paint);
    }

    /**
     * Centers the crosshair bitmap on the middle of the given box; no paint is used, so the bitmap
     * is drawn as is.
     */
    public void drawCrosshair(Canvas canvas, float left, float right,
                              float top, float bottom) {
        canvas.drawBitmap(crosshairBitmap, (left + right) / 2 - crosshairBitmap.getWidth() / 2.0f,
                (top + bottom) / 2 - crosshairBitmap.getHeight() / 2.0f, null);
    }

    private String chooseText = "";

    public int getMaxHeight() {
        return viewHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public boolean getTracking() {
        return tracking;
    }

    /**
     * Draws a six-row band along each edge, built from lines that get 1.5 px shorter at each end
     * per row. When a side is under twice the limit, each bar leaves a quarter of that side clear
     * at both ends. For example, width 80 gives a clearance of 20 px and a bar 40 px long. For
     * longer sides the clearance is (side - 104) / 2, so width 240 gives a clearance of 68 px and
     * a centered bar 104 px long.
     */
    public void drawCornerMarks(Canvas canvas, float left, float right,
                                float top, float bottom) {
        cornerLength = (right - left) / 4;
        if (cornerLength >= cornerLengthLimit / 2) {
            cornerLength = ((right - left) - cornerLengthLimit) / 2;
        }

        if (!selectError) {
            paint.setColor(lostColor);
        } else
            paint.setColor(selectErrorColor);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        // Thin boxes get fewer rows so the top and bottom bands do not overlap; for example, a
        // height of 10 gives 5 rows.
        if ((bottom - top) > 12) {
            segmentCount = 6;
        } else {
            segmentCount = (int) (bottom - top) / 2;
        }
        for (int i = 0; i < segmentCount; i++) {
            // Skips a row once the tapering has made its ends meet or cross.
            if (left + cornerLength + 1.5f * i < right - cornerLength - 1.5f * i)
                canvas.drawLine(left + cornerLength + 1.5f * i, top + i,
                        right - cornerLength - 1.5f * i, top + i, paint);
        }
        for (int i = 0; i < segmentCount; i++) {
            if (left + cornerLength + 1.5f * i < right - cornerLength - 1.5f * i)
                canvas.drawLine(left + cornerLength + 1.5f * i, bottom
                                - i, right - cornerLength - 1.5f * i, bottom - i,
                        paint);// 顶点线
        }
        // Repeats the same sizing for the left and right bars, using the height for the bar length
        // and the width for the row count.
        cornerLength = (bottom - top) / 4;
        if (cornerLength >= cornerLengthLimit / 2) {
            cornerLength = ((bottom - top) - cornerLengthLimit) / 2;
        }
        if ((right - left) > 12) {
            segmentCount = 6;
        } else {
            segmentCount = (int) (right - left) / 2;
        }

        for (int i = 0; i < segmentCount; i++) {
            if (top + cornerLength + 1.5f * i < bottom - cornerLength - 1.5f * i)
                canvas.drawLine(left + i, top + cornerLength + 1.5f * i,
                        left + i, bottom - cornerLength - 1.5f * i, paint);
        }
        for (int i = 0; i < segmentCount; i++) {
            if (top + cornerLength + 1.5f * i < bottom - cornerLength - 1.5f * i)
                canvas.drawLine(right - i, top + cornerLength + 1.5f * i,
                        right - i, bottom - cornerLength - 1.5f * i, paint);// 侧面线
        }
    }

    public void setTrackList(VcTrackObjsAck trackList) {
        this.trackList = trackList;
        postInvalidate();
    }

    /**
     * Takes a tracked box in 0..65535 units and stores it in view pixels. For example, in a 1000
     * px wide view a left value of 32768 becomes about 500 px. The call does nothing while a
     * finger is down, before tracking display is enabled, or before the view has a size. The
     * trackColor setting chooses the bar color: 1 gives the error-code color, 2 gives the
     * select-error color, and any other value gives the selected color.
     */
    public void updateTrack(int trackLeft, int trackTop, int trackWidth,
                            int trackHeight, int trackLabel, int alpha, short trackDx, short trackDy, int trackFlag) {
        if (touching) {
            return;
        }
        if (!showTrackView) {
            return;
        }
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        tracking = true;
        if (trackColor == 1) {
            lostColor = errorCodeColor;
        } else if (trackColor == 2) {
            lostColor = selectErrorColor;
        } else {
            lostColor = selectedColor;
        }
        this.trackLeft = trackLeft * 1.0f / maxCoordinate * viewWidth;
        this.trackRight = this.trackLeft + trackWidth * 1.0f / maxCoordinate
                * viewWidth;
        this.trackTop = trackTop * 1.0f / maxCoordinate * viewHeight;
        this.trackBottom = this.trackTop + trackHeight * 1.0f / maxCoordinate
                * viewHeight;
        this.alpha = alpha;
        this.trackLabel = trackLabel;
        // Drops the detected-object list, so its markers stop being drawn once a tracked box
        // arrives.
        this.trackList = null;
        this.trackDx = trackDx;
        this.trackDy = trackDy;
        this.trackFlag = trackFlag;

        postInvalidate();
    }

    /**
     * Recomputes the drag box on every frame. The box is drawn only when the finger is at least 30
     * px from its start point on both axes. The crosshair, and the listener's onTrackDrawn call,
     * happen only when a tracked box is set. Detected-object markers are drawn last, on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        normalizeRect();

        if (!(Math.abs(startX - curX) < 30) && !(Math.abs(startY - curY) < 30)) {
            drawSelectionBox(canvas, rectLeft, rectRight, rectTop, rectBottom);
            drawCornerMarks(canvas, rectLeft, rectRight, rectTop, rectBottom);
        }
        if (this.trackLeft >= 0 && this.trackRight >= 0 && this.trackTop >= 0
                && this.trackBottom >= 0) {
            drawCrosshair(canvas, trackLeft + offsetX, trackRight + offsetX, trackTop,
                    trackBottom);
            if (overlayListener != null) {
                overlayListener.onTrackDrawn(trackLeft + offsetX, trackRight + offsetX,
                        trackTop, trackBottom, getWidth(), getHeight());
            }
        }
        drawTracks(canvas);
    }

    /**
     * maxWidth and viewWidth always take the same new width; touch clamping reads maxWidth and
     * coordinate scaling reads viewWidth.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            maxWidth = w;
            viewHeight = h;
            viewWidth = w;
        }
    }

    /**
     * Consumes every event, so the view receives the whole gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On down, this clears the previous box and tracking state and records the start point.
        // Setting touching makes updateTrack and reset ignore calls until the finger lifts or the
        // gesture is cancelled.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touching = true;
            tracking = false;
            this.chooseText = "";
            lostColor = selectedColor;

            this.rectLeft = 0;
            this.rectTop = 0;
            this.rectRight = 0;
            this.rectBottom = 0;
            if (overlayListener != null)
                overlayListener.onTouchDown();

            this.downX = this.curX = event.getX();
            this.downY = this.curY = event.getY();
            this.startX = event.getX();
            this.startY = event.getY();
            this.selectError = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // X is clamped to 0..maxWidth but Y is not. A redraw is requested only once the finger
            // is more than 100 px from the start on either axis, so small movements leave the
            // drawn box unchanged.
            if (event.getX() <= 0) {
                curX = 0;
            } else if (event.getX() > getMaxWidth()) {
                curX = getMaxWidth();
            } else {
                curX = event.getX();
            }
            this.curY = event.getY();
            if (Math.abs(startX - event.getX()) > 100 || Math.abs(startY - event.getY()) > 100) {
                this.invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            this.upX = event.getX();
            this.upY = event.getY();
            // The gesture counts as a drag once the finger ends more than 100 px from the start on
            // either axis. Anything shorter is treated as a tap and hit-tested against the
            // detected objects.
            boolean choosed = Math.abs(startX - upX) > 100 || Math.abs(startY - upY) > 100;
            RectF rect;
            // A tap on a detected object selects it; anything else reports the dragged rectangle
            if (!choosed && (rect = findRectAt(upX, upY)) != null && overlayListener != null) {
                overlayListener.onRectSelected(rect.left, rect.top, rect.width(), rect.height());
            } else if (overlayListener != null) {
                // The reported box holds the values normalizeRect last computed in onDraw, not the
                // lift point itself.
                overlayListener.onDragFinished(rectLeft, rectTop, rectRight
                                - rectLeft, rectBottom - rectTop,
                        choosed);
            }

            touching = false;
            // Enables updateTrack from now on; reset turns it off again.
            this.showTrackView = true;

            startX = 0;
            startY = 0;
            curX = 0;
            curY = 0;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            startX = 0;
            startY = 0;
            curX = 0;
            curY = 0;
            invalidate();
        }
        return true;
    }

    public void setCustomOverlay(boolean customOverlay) {
        this.customOverlay = customOverlay;
    }

    public void setLost(boolean lost) {
        this.lost = lost;
    }

    public void setLostColor(int lostColor) {
        this.lostColor = lostColor;
    }

    public void setOverlayListener(OverlayListener listener) {
        overlayListener = listener;
    }


    public void setSelectError(boolean selectError) {
        this.selectError = selectError;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setShowTrackView(boolean show) {
        this.showTrackView = show;
    }

    /**
     * Read only in updateTrack, where 1 and 2 pick the error colors and any other value picks the
     * selected color.
     */
    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }


}
