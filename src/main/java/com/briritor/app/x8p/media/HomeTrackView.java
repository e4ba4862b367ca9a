/*
 * Draws a marker for the aircraft's home point over the video, at the place where that point would
 * appear in the camera image. A periodic task on the main looper runs only while the view is
 * attached. It hides the view when flight control is disconnected and otherwise calls getData.
 * getData reads the aircraft position, home location, gimbal angles and camera zoom, gets a pixel
 * offset from the view centre from projectToScreen, clamps the icon inside the view, computes an
 * arrow rotation level and requests a redraw. draw paints the icon, and near the edges also the
 * rotated arrow.
 */
package com.briritor.app.x8p.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.app.x8p.R;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.util2.AppLog;

import app.ack.AckCameraCurrentParameters;
import app.ack.FlightStatus;
import app.ack.HomeLocation;

import app.core2.GimbalState;
import app.core2.DroneHub;

public class HomeTrackView extends View {
    private final String tag = "HomeTrackView";
    private Drawable ballDrawable;
    private RotateDrawable rotateDrawable;
    private PeriodicTask refreshTask;

    private int viewWidth;
    private int viewHeight;
    private int iconX;
    private int iconY;
    /**
     * Level for rotateDrawable, derived from the icon's direction as seen from the view centre.
     */
    private int bearingLevel;
    private Rect iconRect;
    /**
     * Inner rectangle set 90 px in from each side; an icon centre outside it counts as being at an
     * edge.
     */
    private Rect marginRect;

    public HomeTrackView(Context context) {
        super(context);
        init(context);
    }

    public HomeTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ballDrawable = context.getDrawable(R.drawable.x8s21_ic_home_track);
        rotateDrawable = (RotateDrawable) context.getDrawable(R.drawable.x8s21_home_track_rotate);
        // Starts after 0.2 and repeats every 0.2 on the main looper, so visibility changes happen
        // on the UI thread.
        refreshTask = PeriodicTask.builder().setInitialDelay(0.2).setPeriod(0.2).setHandlerTask(new Handler(Looper.getMainLooper()), new Runnable() {
            @Override
            public void run() {
                if (DroneHub.getInstance().getAircraft().isFlightControlConnected()) {
                    setVisibility(VISIBLE);
                    getData();
                } else {
                    setVisibility(GONE);
                }
            }
        }).build();
        marginRect = new Rect();
    }

    private void getData() {
        // Size stays zero until onSizeChanged has run, so no projection is attempted before
        // layout.
        if (viewWidth == 0 || viewHeight == 0) return;
        HomeLocation homeLocation = DroneHub.getInstance().getAircraft().getHomeLocation();
        // No home point reported yet: the marker keeps its last place (as the attitude ball's airport does).
        if (homeLocation == null) return;

        FlightStatus flightStatus = DroneHub.getInstance().getAircraft().getFlightStatus();

        GimbalState gimbalState = DroneHub.getInstance().getGimbalState();

        double centerLat = flightStatus.getLatitude();
        double centerLon = flightStatus.getLongitude();
        double locationLat = homeLocation.getLatitude();
        double locationLon = homeLocation.getLongitude();
        double locationHeight = homeLocation.getAltitude();
        double droneHeight = flightStatus.getHeight();
        // Gimbal angles are divided by 100 and then treated as degrees, since projectToScreen
        // multiplies them by π/180.
        double ea = gimbalState.getYawAngle() / 100d;
        double el = gimbalState.getPitchAngle() / 100d;
        double ba = 0;
        double bl = 0;
        double FOV_W = 64;
        double FOV_H = 38;
        AckCameraCurrentParameters ackCameraCurrentParameters = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        double scale = 1;
        if (ackCameraCurrentParameters != null) {
            // Zoom enlarges the projected offset: zoom 0 gives scale 1.0 and zoom 20 gives 2.0.
            // Without camera parameters the scale stays 1.
            scale = (ackCameraCurrentParameters.getCameraImageZoom() / 20.0 + 1.0);
        }
        // Home is passed as the origin and the aircraft as the second position, so offsets inside
        // projectToScreen run from home to the aircraft.
        PointF pointF = projectToScreen(locationLon, locationLat, locationHeight, centerLon, centerLat, droneHeight, ea, el, ba, bl, viewWidth, viewHeight, FOV_W, FOV_H, scale);
        // Projected y grows upward while screen y grows downward, hence the subtraction.
        iconX = (int) (viewWidth / 2 + pointF.x);
        iconY = (int) (viewHeight / 2 - pointF.y);
        //根据x y 算出 图标的旋转角度

        //根据反正切函数换算角度
        double r = Math.atan2(pointF.y, pointF.x) * 180 / Math.PI;
        //根据90度的位置（方向箭头朝左）换算成10000的level (顺时针加大)
        double res = (90 - r) * (10000.0 / 360);
        // Examples: an offset straight up gives r = 90 and level 0, straight right gives r = 0 and
        // level 2500, straight down gives r = -90 and level 5000.
        bearingLevel = (int) res;
        // Keeps the 90 px icon fully inside the view by limiting its centre to 45..size-45. For
        // example, width 1280 and iconX 1300 become 1235, giving a rect from 1190 to 1280.
        if (iconX > viewWidth - 45) {
            iconX = viewWidth - 45;
        } else if (iconX <= 45) {
            iconX = 45;
        }
        if (iconY >= viewHeight - 45) {
            iconY = viewHeight - 45;
        } else if (iconY <= 45) {
            iconY = 45;
        }
        iconRect = new Rect(iconX - 45, iconY - 45, iconX + 45, iconY + 45);
        postInvalidate();
    }

    /**
     * Returns the pixel offset from the image centre at which the first position appears for a
     * camera at the second position. Latitude and longitude differences count 100000 units per
     * degree, with east-west scaled by the cosine of latitude, and the horizontal part is weighted
     * by the constant before the squared height difference is added.
     */
    public PointF projectToScreen(double originLon, double originLat, double originAlt, double longitude, double latitude, double alt, double ea, double el, double ba, double bl, double iWidth, double iHeight, double FOV_W, double FOV_H, double extScale) {
        double Alreal, Aup;
        PointF point = new PointF();

        //目标与无人机距离
        double dLat = latitude - originLat;
        double dLon = longitude - originLon;
        double d_alt = alt - originAlt;
        double d_lat = Math.cos(Math.abs(latitude) * 0.0174532925) * dLon * 100000;
        double d_lon = 100000 * dLat;
        double d = Math.sqrt((d_lat * d_lat + d_lon * d_lon) * 1.239203 + d_alt * d_alt);

        //计算deg_A
        double pitch = d == 0 ? 0 : Math.asin(d_alt / d);
        double cosLatitude = Math.cos(latitude * (Math.PI / 180));
        double beta = -dLat;
        double alfa = -dLon;
        // homeNorth and homeEast flag whether home lies north and east of the drone. The swap keeps the atan
        // argument at most 1, and the sign cases turn it into a bearing clockwise from north in
        // (-π, π]. Zero offsets in both directions give -π/2.
        double homeNorth = beta > 0 ? 1 : 0;
        double homeEast = alfa > 0 ? 1 : 0;
        double deg;
        double larger = Math.abs(beta);
        double smaller = Math.abs(alfa) * cosLatitude;
        boolean eastWestLarger;
        if (smaller > larger) {
            eastWestLarger = true;
            double tmp = larger;
            larger = smaller;
            smaller = tmp;
        } else {
            eastWestLarger = false;
        }

        // Example: home due east gives beta 0, so after the swap larger holds the east-west part
        // and atan(0) = 0. The swap correction turns this into π/2, and the homeNorth 0, homeEast
        // 1 case gives π - π/2 = π/2. Home due north gives 0.
        deg = larger != 0 ? Math.atan(smaller / larger) : Math.PI / 2;

        if (eastWestLarger == true) {
            deg = Math.PI / 2 - deg;
        }

        if (homeNorth == 1 && homeEast == 0) {
            deg = 0.0 - deg;
        }
        if (homeNorth == 0 && homeEast == 0) {
            deg -= Math.PI;
        }
        if (homeNorth == 0 && homeEast == 1) {
            deg = Math.PI - deg;
        }
        double degAcft = -deg;
        double degPitch = -pitch;

        //计算无人机朝向的矩阵M1
        double[][] M1 = new double[3][3];
        // roll is always 0
        double Cr = Math.cos(0), Sr = Math.sin(0);
        double Ca = Math.cos(degAcft), Sa = Math.sin(degAcft), Cp = Math.cos(degPitch), Sp = Math.sin(degPitch);

        // M1 is a yaw-pitch-roll rotation matrix built from the negated bearing and pitch, with
        // roll fixed at zero. M2 below has the same form, built from gimbal pitch and negated
        // gimbal yaw.
        M1[0][0] = Cp * Ca;
        M1[0][1] = -Cr * Sa + Sr * Sp * Ca;
        M1[0][2] = Sr * Sa + Cr * Sp * Ca;
        M1[1][0] = Cp * Sa;
        M1[1][1] = Cr * Ca + Sr * Sp * Sa;
        M1[1][2] = -Sr * Ca + Cr * Sp * Sa;
        M1[2][0] = -Sp;
        M1[2][1] = Sr * Cp;
        M1[2][2] = Cr * Cp;

        //计算无人机待转向旋转角degMa
        double da = (el + ba) * (Math.PI / 180);
        double dl = -(bl + ea) * (Math.PI / 180);
        //计算相机矩阵
        double[][] M2 = new double[3][3];
        Cp = Math.cos(da);
        Sp = Math.sin(da);
        Ca = Math.cos(dl);
        Sa = Math.sin(dl);
        M2[0][0] = Cp * Ca;
        M2[0][1] = -Cr * Sa + Sr * Sp * Ca;
        M2[0][2] = Sr * Sa + Cr * Sp * Ca;
        M2[1][0] = Cp * Sa;
        M2[1][1] = Cr * Ca + Sr * Sp * Sa;
        M2[1][2] = -Sr * Ca + Cr * Sp * Sa;
        M2[2][0] = -Sp;
        M2[2][1] = Sr * Cp;
        M2[2][2] = Cr * Cp;

        //计算目标转向旋转矩阵=M1^T*M2
        double[][] MT = new double[3][3];
        int i;
        // Indexing M1[k][i] reads M1 transposed, so no separate transpose is built.
        for (i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                MT[i][j] = 0;//初始化为0
                for (int k = 0; k < 3; k++)
                    MT[i][j] += M1[k][i] * M2[k][j];
            }
        }

        //计算目标旋转后角度
        double deg_Ea, deg_El, deg_Ma;
        // Euler angles are read back from MT. Within 0.001 rad of ±90° elevation, yaw and roll
        // cannot be separated, so roll is set to zero and yaw is taken from the third column.
        deg_El = Math.asin(-MT[2][0]);

        if (Math.abs(deg_El - Math.PI / 2) < 0.001) {
            deg_Ma = Math.atan2(MT[1][2], MT[0][2]);
            deg_Ea = 0;
        } else if (Math.abs(deg_El + Math.PI / 2) < 0.001) {
            deg_Ma = Math.atan2(-MT[1][2], -MT[0][2]);
            deg_Ea = 0;
        } else {
            deg_Ea = Math.atan2(MT[2][1], MT[2][2]);
            deg_Ma = Math.atan2(MT[1][0], MT[0][0]);
        }

        //将弧度转成像素
        if (Math.abs(deg_Ma) < Math.PI / 2) {
            Alreal = deg_Ma;
            Aup = deg_El;
        } else {
            Alreal = deg_Ma;
            Aup = deg_El;
            Aup = -Aup;
            if (Aup < FOV_H * (Math.PI / 180) && Aup >= 0)
                Aup = FOV_H * (Math.PI / 180);
            else if (Aup > -FOV_H * (Math.PI / 180) && Aup <= 0)
                Aup = -FOV_H * (Math.PI / 180);
            Alreal = -Alreal;
        }
        // clamp angles between 88° and 92° (in radians) to 88°
        if (Alreal > 1.53588974175501 && Alreal < 1.6057029118347832)
            Alreal = 1.53588974175501;
        else if (Alreal < -1.53588974175501 && Alreal > -1.6057029118347832)
            Alreal = -1.53588974175501;
        // Pinhole projection: the focal length in pixels is half the width over the tangent of
        // half the field of view. With width 1280 and FOV_W 64 it is 640 / tan 32° ≈ 1024, so an
        // angle of 32° lands at 640, the edge, before zoom scaling.
        Alreal = (iWidth * 0.5 / Math.tan(FOV_W * (Math.PI / 180) * 0.5) * Math.tan(Alreal)) * (extScale);
        if (Aup > 1.53588974175501 && Aup < 1.6057029118347832)
            Aup = 1.53588974175501;
        else if (Aup < -1.53588974175501 && Aup > -1.6057029118347832)
            Aup = -1.53588974175501;
        // The vertical projection works the same way, using FOV_H and a flipped sign.
        Aup = (-(iHeight * 0.5 / Math.tan(FOV_H * (Math.PI / 180) * 0.5) * (Math.tan(Aup)) * (extScale)));
        // The offset is rotated by the roll angle deg_Ea so the marker follows the tilted image.
        point.x = (float) (Alreal * Math.cos(deg_Ea) + Aup * Math.sin(deg_Ea));
        point.y = (float) (-Alreal * Math.sin(deg_Ea) + Aup * Math.cos(deg_Ea));
        return point;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        ballDrawable.setBounds(iconRect);
        ballDrawable.draw(canvas);
        // A centre less than 90 px from the left or top edge, or 90 px or less from the right or
        // bottom edge, lies outside marginRect and gets the arrow; centres clamped to 45 always
        // do.
        if (!marginRect.contains(iconX, iconY)) {
            rotateDrawable.setBounds(iconRect);
            rotateDrawable.setLevel(bearingLevel);
            rotateDrawable.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Polling runs only while the view is attached; detaching stops it.
        refreshTask.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        refreshTask.stop();
        AppLog.info(tag, "onDetachedFromWindow");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Placeholder until getData first runs: a 90 px square whose top-left corner is the view
        // centre.
        iconRect = new Rect(w / 2, h / 2, w / 2 + 90, h / 2 + 90);
        AppLog.info(tag, "onSizeChanged : WIDTH=" + viewWidth + ", HEIGHT: " + viewHeight);

        //判断是否在四周
        marginRect.left = 90;
        marginRect.top = 90;
        marginRect.right = w - 90;
        marginRect.bottom = h - 90;
    }
}
