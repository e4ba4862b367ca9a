/*
 * Plots one signal level per channel, from -60 dBm at the top to -130 at the bottom, as a polyline
 * over a labelled grid, and colours each piece of the line by the grid band it passes through.
 * onDraw rebuilds gridYs, clamps the records in channelValues and maps them to points, then hands
 * each pair of points to drawCurveSegments, which splits the segment at gridlines for drawSegment.
 * Channel columns come from channelRects, which drawing, highlighting and taps all index alongside
 * channelIds. In auto mode taps are ignored; otherwise a tap reports the id of the tapped column.
 */
package com.briritor.app.x8d.widget;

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

import com.briritor.app.x8d.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrequencySweepView extends View{
    /**
     * Eight labels cover seven equal gaps of 10 dB each, so label i sits i/7 of the plot height
     * down and -130 lies on the bottom edge.
     */
    private final String[] gridLabels = new String[]{ "-60", "-70", "-80", "-90", "-100", "-110","-120","-130"};
    private final int PLOT_TOP=70;
    private final int PLOT_LEFT=85;
    private final int PLOT_RIGHT_MARGIN=130;
    private final int PLOT_BOTTOM_MARGIN=70;
    private int lastSelectedIndex=0;
    private boolean autoMode=true;
    private short[] channelIds=new short[0];
    private int selectedIndex=-1;
    private int viewWidth;
    private int viewHeight;
    private RectF plotRect;
    private Paint textPaint;
    private Paint gridPaint;
    private List<RectF> channelRects;
    private RectF highlightRect;
    private Paint highlightPaint;
    private Paint curvePaint;
    /**
     * Flat records of 8 ints per channel. Only offset 3 of each record, the level in dBm, is read,
     * and onDraw overwrites it with its clamped value.
     */
    private int[] channelValues;
    private List<PointF> curvePoints;
    private GestureDetector gestureDetector;
    private ChannelListener channelListener;
    private String channelLabel;
    /**
     * Band colours run from green for the weakest band to red; drawCurveSegments picks among them
     * through colorAt.
     */
    private final int[] gradientColors= new int[]{
            Color.parseColor("#00FF1E"), Color.parseColor("#86EE0E"), Color.parseColor("#FFDE00"),
            Color.parseColor("#FFA600"), Color.parseColor("#FF6C00"), Color.parseColor("#FF4C00"),
            Color.parseColor("#FF3000"), Color.parseColor("#FF0000")
    };
    private List<Float> gridYs=new ArrayList<>();//网格线的y坐标
    public FrequencySweepView(Context context) {
        super(context);
        initView(context);
    }

    public FrequencySweepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Colours the segment from (xa, ya) to (xb, yb) band by band. A point's band is the first
     * index whose gridline is at or above it on screen, so with gridYs descending a point below
     * the lowest line is band 0 and one on the top line is band 6. A higher band means a stronger
     * signal and a redder colour.
     */
    private void drawCurveSegments(Canvas canvas, float xa, float ya, float xb, float yb) {

        int preGridIndex=0;
        for (int i=0;i<gridYs.size();i++){
            if(ya>=gridYs.get(i)){
                preGridIndex=i;
                break;
            }
        }
        int afterGridIndex=0;
        for(int i=0;i<gridYs.size();i++){
            if(yb>=gridYs.get(i)){
                afterGridIndex=i;
                break;
            }
        }

        // Rising segment, where the end is in a stronger band. For each band from the start's to
        // the end's, it draws up to that band's upper gridline, or straight to the end once the
        // end lies below that line, then continues from the crossing point.
        if(preGridIndex<afterGridIndex){
            float curX=xa;
            float curY=ya;
            for(int i = preGridIndex; i<=gridYs.size()-1&&i<=afterGridIndex;i++){
                int curColor=colorAt(i);

                float auxY=gridYs.get(i);
                float auxX=mapToX(xa,ya,xb,yb,auxY);
                if(yb>auxY){
                    drawSegment(canvas,curX,curY,xb,yb,curColor);
                }else {
                    drawSegment(canvas,curX,curY,auxX,auxY,curColor);
                }
                curY=auxY;
                curX=auxX;

            }

        }else if(preGridIndex>afterGridIndex){
            // Falling segment. It walks the bands downward, drawing to each band's lower gridline
            // gridYs[i-1], or to the end when the end lies above that line or band 0 is reached,
            // since band 0 has no lower line.
            float curX=xa;
            float curY=ya;
            for(int i = preGridIndex; i>=afterGridIndex;i--){
                int curColor=colorAt(i);

                float auxY=i>0?gridYs.get(i-1):yb;
                float auxX=mapToX(xa,ya,xb,yb,auxY);
                if(i==0||yb<auxY){
                    drawSegment(canvas,curX,curY,xb,yb,curColor);
                }else {
                    drawSegment(canvas,curX,curY,auxX,auxY,curColor);
                }
                curY=auxY;
                curX=auxX;

            }
        }else{
            drawSegment(canvas,xa,ya,xb,yb,colorAt(preGridIndex));
        }

    }

    /**
     * Finds x at height auxY by linear interpolation, adding magnitudes to xa. It is reached only
     * when the two ends are in different bands, so ya never equals yb here.
     */
    private float mapToX(float xa, float ya, float xb, float yb,float auxY) {
        return Math.abs(xb-xa)/Math.abs(yb-ya)*Math.abs(auxY-ya)+xa;
    }

    private int colorAt(int level){
        // 超出1..7的等级使用第一个颜色
        if(level<1||level>=gradientColors.length){
            return gradientColors[0];
        }
        return gradientColors[level];
    }

    private void initView(Context context) {
        channelLabel=context.getString(R.string.x8_channel);
        plotRect=new RectF();
        channelRects=new ArrayList<>(7);
        highlightRect=new RectF();
        curvePoints=new ArrayList<>();
        textPaint=new Paint();
        highlightPaint=new Paint();
        highlightPaint.setColor(Color.argb(30,255,255,255));
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        highlightPaint.setStrokeWidth(1);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.argb(200,255,255,255));
        textPaint.setTextSize(25);
        gridPaint=new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.argb(200,255,255,255));
        gridPaint.setTextSize(25);
        curvePaint=new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeJoin(Paint.Join.ROUND);
        curvePaint.setStrokeWidth(2);
        curvePaint.setColor(Color.RED);
        gestureDetector=new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {

                // Returning true here keeps the GestureDetector following the gesture, which
                // onSingleTapUp needs in order to fire.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Auto mode ignores taps, and returning false marks the tap as unhandled.
                if(autoMode){
                    return false;
                }
                float xPos=e.getX();
                float yPos=e.getY();
                // Every column containing the tap reports its id, and channelIds is indexed like
                // channelRects. The logged number is the column index, not the id.
                for(int i=0;i<channelRects.size();i++){
                    RectF rect=channelRects.get(i);
                    if(rect.contains(xPos,yPos)){
                        short channelId=channelIds[i];
                        Log.d("frequency","选择信道:"+i);
                        if(channelListener!=null){
                            channelListener.onChannelSelected(channelId);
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
     * Sets the shared curvePaint colour on each call, so later drawing with curvePaint uses the
     * last band's colour.
     */
    private void drawSegment(Canvas canvas,float xa, float ya, float xb, float yb,int color) {
        curvePaint.setColor(color);
        Path path=new Path();
        path.moveTo(xa,ya);
        path.lineTo(xb,yb);
        canvas.drawPath(path,curvePaint);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // gridYs is rebuilt here, before the curve is drawn, because drawCurveSegments reads it
        // and the gridlines follow the current plot height.
        gridYs.clear();
        //绘制绘图区域
        canvas.drawRect(plotRect,gridPaint);
        // With a 350 px tall plot the gap is 50 px, giving seven tick lines from top+0 to top+300,
        // with the bottom edge as the eighth level.
        float gridSpace=plotRect.height()/(gridLabels.length-1);
        //绘制纵向网格线
        for (int i=0;i<gridLabels.length-1;i++){
            float gridY=PLOT_TOP+gridSpace*i;
            //网格线
            canvas.drawLine(PLOT_LEFT,gridY,PLOT_LEFT+16,gridY,gridPaint);
            gridYs.add(gridY);
        }
        // Descending order puts the lowest line on screen, the weakest level, at index 0.
        Collections.sort(gridYs);
        Collections.reverse(gridYs);
        //绘制纵向lable
        int textPersent=(int)textPaint.getFontMetrics().descent;
        textPaint.setTextAlign(Paint.Align.RIGHT);


        for (int i=0;i<gridLabels.length;i++){
            canvas.drawText(gridLabels[i],PLOT_LEFT-20,PLOT_TOP+gridSpace*i+textPersent+5,textPaint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        int channelSize=channelRects.size();
        //绘制信道lable和刻度
        for (int i=0;i<channelSize;i++){
            RectF channelRect=channelRects.get(i);
            float centerXPos=channelRect.centerX();
            //绘制信道名称
            canvas.drawText("CH"+i,centerXPos,plotRect.bottom+30,textPaint);
            canvas.drawLine(channelRect.right,channelRect.bottom,channelRect.right,channelRect.bottom-16,gridPaint);
        }
        //绘制曲线
        curvePoints.clear();
        // The curve starts and ends at the plot's top corners, the -60 level, with one point per
        // column in between.
        if(channelValues!=null&&channelValues.length>0){
            PointF startPoint=new PointF();
            startPoint.x=plotRect.left;
            startPoint.y=plotRect.top;
            curvePoints.add(startPoint);
            int recordCount=channelValues.length;
            // Stops at whichever runs out first, records or columns, so extra records are ignored
            // and extra columns get no point.
            for(int i=3,channelIndex=0;i<recordCount&&channelIndex<channelSize;i+=8,channelIndex++){
                int dbValue=channelValues[i];

                // Clamping writes back into channelValues, so the highlight text shows the clamped
                // level too.
                if(dbValue>-60){
                    channelValues[i]=-60;
                }else if(dbValue<-130){
                    channelValues[i]=-130;
                }
                int estimateValue=channelValues[i];
                PointF pointF=new PointF();
                RectF channelRect=channelRects.get(channelIndex);
                pointF.x=channelRect.centerX();
                int assist=-60;
                // Maps -60 to the top and -130 to the bottom over 70 dB. With a 350 px plot, -95
                // lands 350*35/70 = 175 px below the top.
                pointF.y=plotRect.top+plotRect.height()*(assist-estimateValue)/70;
                curvePoints.add(pointF);

            }
            PointF endPoint=new PointF();
            endPoint.x=plotRect.right;
            endPoint.y=plotRect.top;
            curvePoints.add(endPoint);
        }
        for (int i=0;i<curvePoints.size()-1;i++){
            float xa=curvePoints.get(i).x;
            float ya=curvePoints.get(i).y;
            float xb=curvePoints.get(i+1).x;
            float yb=curvePoints.get(i+1).y;
            drawCurveSegments(canvas,xa,ya,xb,yb);
        }

        //绘制纵轴单位
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("dBm",20,50,textPaint);

        //绘制横轴单位
        canvas.drawText(channelLabel,plotRect.right+10,plotRect.bottom,textPaint);
        if(selectedIndex>=0&&selectedIndex<channelSize){
            RectF highlightRectF;
            if(autoMode){
                highlightRectF=channelRects.get(selectedIndex);
                // curvePoints holds the start point first, so column k's point is at index k+1.
                // Its y becomes the top of the translucent fill.
                highlightRect.top=curvePoints.get(selectedIndex+1).y;
                if(channelValues!=null){
                    // The text alignment is still LEFT from the unit labels, so the level text
                    // starts at the column centre, on the column's top edge.
                    canvas.drawText(String.valueOf(channelValues[selectedIndex*8+3]),highlightRectF.centerX(),highlightRectF.top,textPaint);
                }
            }else {
                highlightRectF=channelRects.get(lastSelectedIndex);
                highlightRect.top=curvePoints.get(lastSelectedIndex+1).y;
                if(channelValues!=null){
                    canvas.drawText(String.valueOf(channelValues[lastSelectedIndex*8+3]),highlightRectF.centerX(),highlightRectF.top,textPaint);
                }
            }
            //绘制选中信道的矩形边框
            canvas.drawRect(highlightRectF,gridPaint);
            highlightRect.left=highlightRectF.left;
            highlightRect.right=highlightRectF.right;
            // The fill runs from the curve point down to the bottom that onMeasure set on
            // highlightRect.
            canvas.drawRect(highlightRect,highlightPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Keeps the parent's measured size and derives plotRect from fixed margins. onSizeChanged
        // recomputes plotRect, but only this method sets highlightRect.bottom.
        viewWidth=getMeasuredWidth();
        viewHeight=getMeasuredHeight();
        plotRect.left=PLOT_LEFT;
        plotRect.top=PLOT_TOP;
        plotRect.right=viewWidth-PLOT_RIGHT_MARGIN;
        plotRect.bottom=viewHeight-PLOT_BOTTOM_MARGIN;

        highlightRect.top=PLOT_TOP;
        highlightRect.bottom=plotRect.bottom;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth=w;
        this.viewHeight=h;
        plotRect.left=PLOT_LEFT;
        plotRect.top=PLOT_TOP;
        plotRect.right=w-PLOT_RIGHT_MARGIN;
        plotRect.bottom=h-PLOT_BOTTOM_MARGIN;

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Does not redraw, so the new mode takes effect on the next draw or tap.
     */
    public void setAuto(boolean isAuto){
        this.autoMode=isAuto;
    }

    public void setOnFrequencyChoosedListener(ChannelListener listener){
        this.channelListener=listener;
    }



    public interface ChannelListener{
        void onChannelSelected(int channelId);
    }

}
