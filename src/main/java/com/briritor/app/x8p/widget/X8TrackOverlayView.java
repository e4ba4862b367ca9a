/*
 * Custom Android view that overlays a drag-to-select rectangle, the tracking box reported through
 * updateTarget, and "add track" markers for candidate objects, on a 4:3 content area centered
 * horizontally inside the view. Touch events record start, down and move points; onDraw orders
 * them with updateRectBounds and draws the selection once it is at least 30 px on both axes. On
 * release, a tap that lands inside a candidate rect goes to onRectSelected, and anything else goes
 * to onDragEnd. updateTarget maps 65535-scaled coordinates into content-area pixels, which onDraw
 * shifts by offsetX and reports through onTrackBoundsChanged. The touching flag makes reset and
 * updateTarget return early while a finger is down.
 */
package com.briritor.app.x8p.widget;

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

import com.briritor.app.x8p.R;
import com.briritor.x8sdk.entity.VcTrackRect;

import app.util2.AppLog;

import app.ack.VcTrackObjsAck;

public class X8TrackOverlayView extends View {
    private final String TAG = X8TrackOverlayView.class.getSimpleName();

    /**
     * Callbacks to the host: onDragEnd gets view pixels, while onRectSelected gets the candidate
     * rect in normalized 0..1 content coordinates.
     */
    public interface OverlayListener {
        void onTouchDown();
        /**
         * wasDrag is true when the release point is more than 100 px from the start point on
         * either axis.
         */
        void onDragEnd(float left, float top, float width, float height, boolean wasDrag);
        void onRectSelected(float left, float top, float width, float height);
        /**
         * Edges already include offsetX; the last two arguments are the full view size from
         * getWidth and getHeight, not the 4:3 content size.
         */
        void onTrackBoundsChanged(float left, float right, float top, float bottom, int viewWidth, int viewHeight);
    }

    private OverlayListener overlayListener = null;
    private boolean customOverlay = false;

    // --- Colors from resources ---
    public int selectedColor;
    private int lostColor;
    private int fillLostColor;
    private int selectErrorColor;
    private int fillLostErrorColor;
    private int fillRectColor;

    private int trackColor;
    private int errorCodeColor;

    // --- State ---
    private boolean selectError = false;
    /**
     * Set by updateTarget and cleared on each ACTION_DOWN.
     */
    private boolean tracking = false;
    private boolean lost = false;

    // --- Active state ---
    private boolean active = true;

    // --- Selection rectangle (pixel coords) ---
    private float downX = 0, downY = 0;
    private float moveX = 0, moveY = 0;
    private float startX = 0, startY = 0;
    private float upX = 0, upY = 0;

    // Ordered bounds of the selection rect (computed from down/move)
    private float rectLeft = 0, rectTop = 0, rectRight = 0, rectBottom = 0;

    /**
     * viewWidth is the 4:3 content width derived from the height, not the full view width, which
     * is kept in maxWidth.
     */
    private int viewWidth,viewHeight;
    // --- Tracking result from SDK, scaled to pixels ---
    private float trackLeft = -1, trackTop = -1, trackRight = -1, trackBottom = -1;
    /**
     * Gate for updateTarget: set on ACTION_UP or by setShowTrackView, and cleared by reset.
     */
    private boolean showTrackView;
    private int trackClass = 0;
    private int alpha = 127;

    // --- Drawing helpers ---
    private final RectF strokeRect = new RectF();
    private final RectF fillRect = new RectF();
    private final Paint paint = new Paint();
    private final Rect textBounds = new Rect();
    public boolean touching = false;
    final int cornerSpanLimit = 104;
    private int cornerCount;
    /**
     * Scratch value in drawCornerMarks, recomputed first for the horizontal edges and then for the
     * vertical ones.
     */
    private float cornerLength;
    /**
     * Left margin of the content area in view pixels, added to content coordinates only when
     * drawing or hit-testing.
     */
    private int offsetX;
    private int maxWidth;
    /**
     * Candidate objects with normalized rects; updateTarget sets it to null, which hides the
     * markers and disables tap selection.
     */
    private VcTrackObjsAck trackData;
    private Bitmap addTrackBitmap;

    public X8TrackOverlayView(Context context) {
        super(context);
        initResources(context);
    }

    public X8TrackOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    /**
     * The single paint object is shared by all draw methods, so each method sets its own color,
     * style and stroke width before drawing.
     */
    private void initResources(Context context) {

        selectedColor = getContext().getResources().getColor(R.color.x8_track_select);
        lostColor = getContext().getResources().getColor(R.color.x8_track_lost);
        fillLostColor = getContext().getResources().getColor(R.color.x8_track_fill_lost);
        selectErrorColor = getContext().getResources().getColor(R.color.x8_track_select_error);
        fillLostErrorColor = getContext().getResources().getColor(R.color.x8_track_fill_lost_error);
        fillRectColor = getContext().getResources().getColor(R.color.x8_track_fill_rect);

        errorCodeColor = getContext().getResources().getColor(R.color.x8_error_code_type2);
        paint.setTextSize(30f);
        paint.setColor(Color.RED);
        addTrackBitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_add_track);

    }

    // ----------------------------------------------------------------
    // Public accessors
    // ----------------------------------------------------------------
    public int getMaxHeight() { return viewHeight; }
    /**
     * Full view width, used by onTouchEvent to clamp the horizontal drag position.
     */
    public int getMaxWidth() { return maxWidth; }
    public boolean getTracking() { return tracking; }

    // ----------------------------------------------------------------
    // updateRectBounds — compute ordered left/top/right/bottom from down/move
    // ----------------------------------------------------------------
    public void updateRectBounds() {
        // Orders the corners so that left ≤ right and top ≤ bottom; for example, down (200,50) and
        // move (80,150) give left 80, right 200, top 50, bottom 150.
        if (downX <= moveX) { rectLeft = downX; rectRight = moveX; }
        else                { rectLeft = moveX; rectRight = downX; }

        if (downY <= moveY) { rectTop = downY; rectBottom = moveY; }
        else                { rectTop = moveY; rectBottom = downY; }
    }

    // ----------------------------------------------------------------
    // Cleanup
    // ----------------------------------------------------------------
    public void reset() {
        // Ignored during a gesture so that an in-progress selection is not wiped out.
        if(touching) return;
        label = "";
        rectLeft = downX = 0;
        rectTop = downY = 0;
        rectRight = moveX = 0;
        rectBottom = moveY = 0;
        // -1 fails onDraw's ≥ 0 check, which hides the tracking box.
        trackTop = trackBottom = trackLeft = trackRight = -1;
        setLostColor(selectedColor);
        postInvalidate();
        // Later updateTarget calls are dropped until the next ACTION_UP or setShowTrackView(true).
        showTrackView=false;

    }

    // ----------------------------------------------------------------
    // Rectangle drawing
    // ----------------------------------------------------------------
    public void drawSelectRect(Canvas canvas, float aL, float aR, float aT, float aB) {

        // The translucent fill is drawn first, then a 3 px stroke in selectedColor over the same
        // bounds.
        paint.setColor(fillRectColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0.0f);

        fillRect.left = aL;
        fillRect.right = aR;
        fillRect.top = aT;
        fillRect.bottom = aB;
        canvas.drawRect(fillRect, paint);
        paint.setColor(selectedColor);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        paint.setTextSize(0.0f);
        strokeRect.left = aL;
        strokeRect.right = aR;
        strokeRect.top = aT;
        strokeRect.bottom = aB;

        canvas.drawRect(strokeRect, paint);


    }
    public void drawLostRect(Canvas canvas, float aL, float aR, float aT, float aB) {
        // selectError switches both the fill and the stroke to the error palette.
        if (!selectError) {
            paint.setColor(fillLostColor);

        } else {
            paint.setColor(fillLostErrorColor);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0.0f);

        fillRect.left = aL;
        fillRect.right = aR;
        fillRect.top = aT;
        fillRect.bottom = aB;
        canvas.drawRect(fillRect, paint);
        if (!selectError) {
            paint.setColor(lostColor);
        } else {
            paint.setColor(selectErrorColor);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        paint.setTextSize(0.0f);
        strokeRect.left = aL;
        strokeRect.right = aR;
        strokeRect.top = aT;
        strokeRect.bottom = aB;

        canvas.drawRect(strokeRect, paint);
    }


    // Draws thickened bars along the middle of each edge
    public void drawCornerMarks(Canvas canvas, float aL, float aR, float aT, float aB) {
        // Along each edge, draws up to six stacked lines that shrink by 1.5 px at each end per
        // row, forming a bar centered on that edge.
        int i = 0;
        float dx = aR - aL;
        // When the side is under 208 px, the gap at each end is a quarter of the side (160 → 40,
        // leaving an 80 px bar). Otherwise the bar is held at 104 px (300 → gap 98, bar 98..202).
        cornerLength = dx / 4.0f;
        if (cornerLength >= 52.0f) {
            cornerLength = (dx - 104.0f) / 2.0f;
        }
        if (!selectError) {
            paint.setColor(lostColor);

        } else {
            paint.setColor(selectErrorColor);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0.0f);
        float dy = aB - aT;
        // Bar thickness is 6 rows, unless the perpendicular side is 12 px or less; then it is half
        // that side, for example dy 10 gives 5 rows.
        if (dy > 12.0f) {
            cornerCount = 6;
        } else {
            cornerCount = ((int) dy) / 2;
        }
        for (int k = 0; k < cornerCount; k++) {
            float left = aL + (this.cornerLength + (k * 1.5f));
            float right = aR - (this.cornerLength + (k * 1.5f));
            // Skips rows whose taper has crossed over, so very narrow rects get fewer or no lines.
            if (left < right && left < aR && right > aL) {

                float startYC = aT + k;
                canvas.drawLine(left, startYC, right, startYC, paint);
            }
        }
        for (int k2 = 0; k2 < cornerCount; k2++) {
            float left2 = aL + cornerLength + (k2 * 1.5f);
            float right2 = aR - (this.cornerLength + (k2 * 1.5f));

            if (left2 < right2 && left2 < aR && right2 > aL) {
                // Bottom bar rows stack upward from the bottom edge, mirroring the top bar, which
                // stacks downward.
                float startYC2 = aB - k2;
                canvas.drawLine(left2, startYC2, right2, startYC2, paint);
            }
        }
        // The same bar sizing is repeated for the left and right edges, with the roles of dx and
        // dy swapped.
        cornerLength = dy / 4.0f;
        if (cornerLength >= 52.0f) {
            cornerLength = (dy - 104.0f) / 2.0f;
        }
        if (dx > 12.0f) {
            cornerCount = 6;
        } else {
            cornerCount = ((int) dx) / 2;
        }
        for (int k3 = 0; k3 < cornerCount; k3++) {
            float top = aT + cornerLength + (k3 * 1.5f);
            float bottom = aB - (this.cornerLength + (k3 * 1.5f));
            if (top < bottom && top < aB && bottom > aT) {
                float startXC = aL + k3;
                canvas.drawLine(startXC, top, startXC, bottom, paint);
            }
        }
        while (i < cornerCount) {
            float top2 = aT + cornerLength + (i * 1.5f);
            float bottom2 = aB - (this.cornerLength + (i * 1.5f));
            if (top2 < bottom2 && top2 < aB && bottom2 > aT) {
                float startXC2 = aR - i;
                canvas.drawLine(startXC2, top2, startXC2, bottom2, paint);
            }
            i++;
        }
    }
    /**
     * postInvalidate lets this be called off the UI thread.
     */
    public void setTrackList(VcTrackObjsAck trackList) {
        this.trackData = trackList;
        postInvalidate();
    }
    // Draws an "add track" marker at the center of each of the first 10 candidates
    private void drawTracks(Canvas canvas) {
        if (trackData == null) {
            return;
        }
        int size = trackData.getCount();
        for (int i = 0; i < size; i++) {
            // Only the first 10 candidates get markers; the loop returns at index 10.
            if (i < 10) {
                float left=0;
                float top=0;
                int classifier=trackData.getRects().get(i).classifier;
                RectF rectF = trackData.getRects().get(i).rectF;
                // The normalized center is scaled to content pixels, then shifted by half the
                // bitmap size so that the icon is centered on the object.
                left = (rectF.centerX() * viewWidth) - (addTrackBitmap.getWidth() / 2.0f);
                top = (rectF.centerY() * viewHeight) - (addTrackBitmap.getHeight() / 2.0f);
                // Icons whose top-left corner would fall at or before the content origin on either
                // axis are not drawn.
                if(left>0&&top>0){
                    canvas.drawBitmap(addTrackBitmap, left + offsetX, top, paint);

                }

            } else {
                return;
            }
        }
    }
    /**
     * Cleared on reset and on each touch down.
     */
    private String label="";
    final int textSize=30;
    private final String[] classNames = {
            "Others","person","bicycle","car","motorbike","aeroplan","bus",
            "train","truck","boat","van","othercar","bird","cat","dog","horse","sheep","cow","elephant","bear",
            "zebra", "giraffe", "otheranimal","Others"};

    // Returns the candidate rect (normalized coords) containing the touch point, if any
    private RectF findRectAt(float touchX, float touchY) {

        if(trackData== null) {
            return null;
        }
        // Converts the touch point to normalized content coordinates; for example, offsetX 240,
        // viewWidth 1440 and touch x 960 give rx 0.5.
        float rx = (touchX - offsetX) / viewWidth;
        float ry = (touchY) / viewHeight;

        // Scans every candidate, not only the 10 that get markers; the first rect containing the
        // point wins.
        for (VcTrackRect icon : trackData.getRects()) {
            RectF icRect = icon.rectF;
            if (icRect.contains(rx, ry)) {
                AppLog.info(TAG,"getChoosedRect="+icRect);

                return icRect;
            }
        }
        return null;
    }
    // ----------------------------------------------------------------
    // SDK tracking result update
    // ----------------------------------------------------------------
    public void updateTarget(int left, int top, int width, int height, int targetClass, int targetScale) {
        // Results are dropped during a gesture, before any release has enabled display, and before
        // onSizeChanged has set a content size.
        if(touching) return;
        if(!showTrackView) return;
        if (viewWidth == 0 || viewHeight == 0) return;
        tracking = true;
        // trackColor 1 selects the error-code color and 2 the select-error color; any other value
        // selects selectedColor. This lostColor is used by drawCornerMarks and by drawLostRect's
        // stroke.
        if(trackColor==1){
            lostColor=errorCodeColor;
        }else if(trackColor==2){
            lostColor =selectErrorColor;
        }else{
            lostColor =selectedColor;
        }

        // SDK coordinates are fractions of 65535 of the 4:3 content area, and width and height are
        // sizes, not edges. For example, left=32768 and width=16384 on a viewWidth of 1440 give
        // trackLeft of about 720 and trackRight of about 1080. offsetX is added only at draw time.
        float rateH = 65535F;
        trackLeft = (left*1f/rateH)*viewWidth;
        trackRight = trackLeft+((width*1f/rateH)*viewWidth);
        trackTop = (top*1f/rateH)*viewHeight;
        trackBottom = trackTop+((height*1f/rateH)*viewHeight);
        // targetScale is stored in alpha.
        alpha = targetScale;
        trackClass =targetClass;
        // Once a target is set, the candidate markers disappear and taps fall through to
        // onDragEnd.
        trackData=null;
        postInvalidate();

    }

    // ----------------------------------------------------------------
    // onDraw
    // ----------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {

        // Recomputed on every frame from the latest down and move points.
        updateRectBounds();

        //Draw the selection rect only when it is large enough in both directions
        boolean isTooSmall = Math.abs(startX - moveX) < 30 || Math.abs(startY - moveY) < 30;
        if(!isTooSmall ){
            drawSelectRect(canvas, rectLeft, rectRight, rectTop, rectBottom);
            drawCornerMarks(canvas, rectLeft, rectRight, rectTop, rectBottom);
        }
        //Draw tracking result from SDK
        if (trackLeft >= 0 && trackRight >= 0 && trackTop >= 0 && trackBottom >= 0) {

            // Track bounds are relative to the content area, so offsetX is added here to place
            // them in view pixels.
            drawLostRect(canvas, trackLeft+offsetX, trackRight+offsetX, trackTop, trackBottom);
            drawCornerMarks(canvas, trackLeft+offsetX, trackRight+offsetX, trackTop, trackBottom);

            if (overlayListener != null) {
                // Fires on every frame in which the tracking box is visible, not only when it
                // moves.
                overlayListener.onTrackBoundsChanged(trackLeft+offsetX,trackRight+offsetX, trackTop, trackBottom,getWidth(),getHeight());
            }
        }
        drawTracks(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a 1920x1080 view gives viewWidth 1440 and offsetX 240; a view narrower than 4:3
        // gives a negative offsetX.
        if(w!=oldw||h!=oldh) {
            maxWidth=w;
            viewHeight=h;
            // Content area is 4:3, centered horizontally
            viewWidth=viewHeight*4/3;
            offsetX=(w-viewWidth)/2;

        }
    }
    // ----------------------------------------------------------------
    // Touch handling
    // ----------------------------------------------------------------
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A new gesture clears the error state, tracking flag, label and previous bounds, and
        // restores the normal stroke color.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching=true;
            tracking=false;

            label="";
            lostColor=selectedColor;
            rectLeft = rectTop = rectRight = rectBottom = 0;
            if(overlayListener!=null){
                overlayListener.onTouchDown();
            }
            // With move equal to down, the rect has zero size until the finger moves.
            downX  = moveX  = event.getX();
            downY  = moveY  = event.getY();
            startX = event.getX();
            startY = event.getY();
            selectError = false;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only X is clamped, to the range 0..maxWidth; Y is taken unchanged.
            if (event.getX() <= 0) {
                moveX = 0.0f;
            } else if (event.getX() > getMaxWidth()) {
                moveX = getMaxWidth();
            } else {
                moveX = event.getX();
            }
            moveY = event.getY();
            // No redraw happens until the finger is more than 100 px from the start on either
            // axis; after that, every move redraws.
            if (Math.abs(startX - event.getX()) > 100 || Math.abs(startY - event.getY()) > 100) {
                invalidate();
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            upX = event.getX();
            upY = event.getY();

            // Was this a drag or a tap?
            boolean isDrag = Math.abs(startX - upX) > 100 || Math.abs(startY - upY) > 100;

            RectF rect;
            // A tap inside a candidate selects that candidate. Otherwise onDragEnd reports the
            // bounds computed by the last onDraw, which stay at zero for a tap that never
            // triggered a redraw.
            if (!isDrag && (rect = findRectAt(upX, upY)) != null){
                if(overlayListener!=null){
                    overlayListener.onRectSelected(rect.left, rect.top, rect.width(), rect.height());
                }
            }else{
                if(overlayListener!=null){
                    overlayListener.onDragEnd( rectLeft, rectTop, rectRight-rectLeft, rectBottom-rectTop,isDrag);
                }
            }
            touching=false;
            // From now on, updateTarget results are drawn.
            showTrackView=true;

            // Zeroing these hides the selection rect on the next draw; downX and downY are kept.
            startX = startY = moveX = moveY = 0;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancel sends no listener callback and leaves showTrackView unchanged.
            touching=false;
            startX = startY = moveX = moveY = 0;
            invalidate();
        }
        // Every event is consumed so that the view receives the whole gesture.
        return true;
    }


    public void setCustomOverlay(boolean customOverlay) {
        this.customOverlay = customOverlay;
    }
    public void setLost(boolean lost) {
        this.lost = lost;
    }
    /**
     * The next updateTarget overwrites this value according to trackColor.
     */
    public void setLostColor(int lostColor) {
        this.lostColor = lostColor;
    }
    public void setOverlayListener(OverlayListener overlayListener) {
        this.overlayListener = overlayListener;
    }
    public void setSelectError(boolean selectError) {
        this.selectError = selectError;
    }
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
    public void setShowTrackView(boolean showTrackView) {
        this.showTrackView = showTrackView;
    }
    /**
     * Takes effect at the next updateTarget call, where it chooses lostColor.
     */
    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
    }
    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }
}
