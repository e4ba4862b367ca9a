/*
 * Draws a marker where the home point falls in the camera image, and adds a rotated direction
 * indicator when the marker is near an edge. A PeriodicTask on the main looper runs while the view
 * is attached and hides the view whenever the aircraft is not connected. Otherwise getData reads
 * the home location, aircraft position, gimbal angles and camera zoom and hands them to
 * computeTrackPoint. That method turns them into a pixel offset from the image centre, and getData
 * clamps the marker inside the view and triggers a redraw. onSizeChanged has to run before any
 * marker is computed, since getData returns early while the size is zero and draw relies on the
 * bounds and safeRect it sets.
 */
package com.briritor.app.x8d.media;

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

import com.briritor.app.x8d.R;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.util2.AppLog;

import app.ack.AckCameraCurrentParameters;
import app.ack.FlightStatus;
import app.ack.HomeLocation;

import app.core2.DroneHub;
import app.core2.GimbalState;

public class HomeTrackView extends View {

    private Drawable arrowDrawable;
    private RotateDrawable rotateDrawable;
    /**
     * Square of 90 pixels for the marker, replaced on every update.
     */
    private Rect bounds;
    private PeriodicTask refreshTimer;
    /**
     * Marker centre in view pixels, after clamping.
     */
    private int trackX;
    private int trackY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Drawable level for rotateDrawable, on the 0 to 10000 range.
     */
    private int rotationLevel;
    /**
     * The view inset by 90 pixels on each side. The rotated indicator is drawn only when the
     * marker centre lies outside it.
     */
    private Rect safeRect;
    private final String tag = "HomeTrackView";

    public HomeTrackView(Context context) {
        super(context);
        initDrawables(context);
    }

    public HomeTrackView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(context);
    }

    private void initDrawables(Context context) {
        arrowDrawable = context.getDrawable(R.drawable.x8s21_ic_home_track);
        rotateDrawable = (RotateDrawable) context.getDrawable(R.drawable.x8s21_home_track_rotate);
        // The task posts to a main-looper Handler, so setVisibility and getData run on the UI
        // thread. Its initial delay and period are both 0.2.
        refreshTimer = PeriodicTask.builder().setInitialDelay(0.2).setPeriod(0.2).setHandlerTask(new Handler(Looper.getMainLooper()), new Runnable() {
            @Override
            public void run() {
                if (DroneHub.getInstance().getAircraft().isConnected()) {
                    setVisibility(VISIBLE);
                    getData();
                } else {
                    setVisibility(GONE);
                }
            }
        }).build();
        safeRect = new Rect();
    }

    private void getData() {
        // Both values stay 0 until the first onSizeChanged, so no marker is computed before
        // layout.
        if (viewWidth == 0 || viewHeight == 0)
            return;

        HomeLocation home = DroneHub.getInstance().getAircraft().getHomeLocation();
        // No home point reported yet: the marker keeps its last place (as the attitude ball's airport does).
        if (home == null)
            return;
        FlightStatus motion = DroneHub.getInstance().getAircraft().getFlightStatus();
        GimbalState gimbal = DroneHub.getInstance().getSensorState();
        AckCameraCurrentParameters camera = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();

        double droneLat = motion.getLatitude();
        double droneLng = motion.getLongitude();
        double droneAlt = motion.getAltitude();
        // Gimbal angles are divided by 100 into the degree values that computeTrackPoint converts
        // to radians, so 4500 becomes 45.0.
        double gimbalYaw = gimbal.getYawAngle() / 100.0;
        double gimbalPitch = gimbal.getPitchAngle() / 100.0;
        double zoomRatio = 1.0;

        if (camera != null) {
            // A zoom value of 0 gives a factor of 1.0 and 20 gives 2.0. Without camera parameters
            // the factor stays at 1.0.
            zoomRatio = 1 + (camera.getCameraImageZoom() / 20.0);
        }

        // The two offsets are zero, and 64 and 38 fill the horizontal and vertical field-of-view
        // parameters in degrees.
        PointF pos = computeTrackPoint(home.getLongitude(), home.getLatitude(), home.getAltitude(), droneLng, droneLat, droneAlt, gimbalYaw, gimbalPitch, 0.0, 0.0, viewWidth, viewHeight, 64.0, 38.0, zoomRatio);
        // pos is measured from the image centre with y pointing up, and screen y grows downward,
        // hence the subtraction. In a 1280x720 view, pos (100, 50) gives (740, 310).
        trackX = (int) (viewWidth/2 + pos.x);
        trackY = (int) (viewHeight/2 - pos.y);
        // Gives the angle clockwise from screen-up: pos (0, 1) gives 0 and pos (1, 0) gives 90. A
        // value of 90 maps to level 2500.
        double angleDeg = 90 - (Math.atan2(pos.y, pos.x) * 180 / Math.PI);
        // map degrees onto the drawable level range 0..10000
        rotationLevel = (int)(angleDeg * (10000.0 / 360));
        // Half of the 90-pixel marker size used in onSizeChanged.
        int halfMarker = 45;
        // keep the marker inside the view
        if (trackX > viewWidth - halfMarker) {
            trackX  = viewWidth - halfMarker;
        } else if (trackX <= halfMarker) {
            trackX = halfMarker;
        }

        if (trackY >= viewHeight - halfMarker) {
            trackY  = viewHeight - halfMarker;
        } else if (trackY <= halfMarker) {
            trackY = halfMarker;
        }

        bounds = new Rect(trackX - halfMarker, trackY - halfMarker, trackX + halfMarker, trackY + halfMarker);
        // Schedules draw on the UI thread.
        postInvalidate();
    }

    /**
     * Takes angles in degrees and returns the home point's pixel offset from the image centre,
     * with x to the right and y up, scaled by zoomMultiple.
     */
    public PointF computeTrackPoint(double homeLongitude, double homeLatitude, double homeAltitude, double droneLongitude, double droneLatitude, double droneAltitude, double cameraYaw, double cameraPitch, double pitchOffset, double yawOffset, double videoWidth, double videoHeight, double cameraHorizontalFOV, double cameraVerticalFOV, double zoomMultiple){

        double diffLatitude = droneLatitude - homeLatitude;
        double diffLongitude = droneLongitude - homeLongitude;
        double altitudeDifference = droneAltitude - homeAltitude;

        // Local east and north offsets: the longitude difference is shrunk by the cosine of the
        // drone's latitude, and both are scaled by 100000.
        double A = Math.cos(Math.abs(droneLatitude) * 0.0174532925) * diffLongitude * 100000;
        double B = 100000 * diffLatitude;
        // Slant distance from the horizontal span, under a fixed scale, and the altitude
        // difference.
        double distance = Math.sqrt((A*A + B*B) * 1.239203 + altitudeDifference * altitudeDifference);

        // vertical angle
        double verticalAngle = 0;
        boolean homeNorth = false;
        boolean homeEast = false;
        if (distance != 0)
            verticalAngle = Math.asin(altitudeDifference/distance);
        double alfa = -diffLongitude;
        double beta = -diffLatitude;
        // alfa and beta point from the drone to home. homeNorth means home lies north (beta
        // above 0) and homeEast that it lies east (alfa above 0).
        if (beta > 0)
            homeNorth = true;
        if (alfa > 0)
            homeEast = true;

        // horizontal angle
        double thetaRealAngle = 0;
        double betaAbs = Math.abs(beta);
        double alfaAbs = Math.abs(alfa);
        // Compares the east-west span, scaled by the cosine of latitude, with the north-south
        // span, so atan below always gets a ratio of at most 1.
        boolean eastWestLarger = alfaAbs*Math.cos(droneLatitude * (Math.PI / 180)) > betaAbs;
        double larger,smaller;
        if (eastWestLarger) {
            larger = alfaAbs*Math.cos(droneLatitude * (Math.PI / 180));
            smaller = betaAbs;
        } else {
            larger = betaAbs;
            smaller = alfaAbs*Math.cos(droneLatitude * (Math.PI / 180));
        }

        if (larger != 0)                                                                   // 判断分母不为0
            thetaRealAngle =  Math.atan(smaller/larger);                                        // 0->90
        else
            thetaRealAngle = Math.PI / 2;

        // The sign fixes map the bearing onto -pi..pi, clockwise from north with east positive.
        // When home and drone coincide, larger is 0 and the result is -pi/2.
        if (eastWestLarger)
            thetaRealAngle = Math.PI/2 - thetaRealAngle;
        if (homeNorth && !homeEast)
            thetaRealAngle = 0 - thetaRealAngle;
        if (!homeNorth && !homeEast)
            thetaRealAngle = thetaRealAngle - Math.PI;
        if (!homeNorth && homeEast)
            thetaRealAngle = Math.PI - thetaRealAngle;

        // Both angles are negated before they build the line-of-sight rotation.
        double relativeVerticalAngle = -verticalAngle;
        double relativeHorizontalAngle = -thetaRealAngle;

        // rotation matrix of the line of sight (roll 0)
        double[][] sightMatrix = new double[3][3];
        double cosRoll = Math.cos(0.0);
        double sinRoll = Math.sin(0.0);
        double cosPitch = Math.cos(relativeVerticalAngle);
        double sinPitch = Math.sin(relativeVerticalAngle);
        double cosYaw = Math.cos(relativeHorizontalAngle);
        double sinYaw = Math.sin(relativeHorizontalAngle);
        sightMatrix[0][0] = cosPitch * cosYaw;
        sightMatrix[0][1] = -cosRoll * sinYaw + sinRoll * sinPitch * cosYaw;
        sightMatrix[0][2] = sinRoll * sinYaw + cosRoll * sinPitch * cosYaw;
        sightMatrix[1][0] = cosPitch * sinYaw;
        sightMatrix[1][1] = cosRoll * cosYaw + sinRoll * sinPitch * sinYaw;
        sightMatrix[1][2] = -sinRoll * cosYaw + cosRoll * sinPitch * sinYaw;
        sightMatrix[2][0] = -sinPitch;
        sightMatrix[2][1] = sinRoll * cosPitch;
        sightMatrix[2][2] = cosRoll * cosPitch;

        // rotation matrix of the camera (roll 0)
        double cameraPitchAngle = (cameraPitch + pitchOffset) * (Math.PI / 180);
        // The camera yaw is negated, matching the negated horizontal angle of the sight line.
        double cameraYawAngle = -(yawOffset + cameraYaw) * (Math.PI / 180);
        double[][] cameraMatrix = new double[3][3];
        double cosCameraRoll = Math.cos(0.0);
        double sinCameraRoll = Math.sin(0.0);
        double cosCameraPitch = Math.cos(cameraPitchAngle);
        double sinCameraPitch = Math.sin(cameraPitchAngle);
        double cosCameraYaw = Math.cos(cameraYawAngle);
        double sinCameraYaw = Math.sin(cameraYawAngle);
        cameraMatrix[0][0] = cosCameraPitch * cosCameraYaw;
        cameraMatrix[0][1] = -cosCameraRoll * sinCameraYaw + sinCameraRoll * sinCameraPitch * cosCameraYaw;
        cameraMatrix[0][2] = sinCameraRoll * sinCameraYaw + cosCameraRoll * sinCameraPitch * cosCameraYaw;
        cameraMatrix[1][0] = cosCameraPitch * sinCameraYaw;
        cameraMatrix[1][1] = cosCameraRoll * cosCameraYaw + sinCameraRoll * sinCameraPitch * sinCameraYaw;
        cameraMatrix[1][2] = -sinCameraRoll * cosCameraYaw + cosCameraRoll * sinCameraPitch * sinCameraYaw;
        cameraMatrix[2][0] = -sinCameraPitch;
        cameraMatrix[2][1] = sinCameraRoll * cosCameraPitch;
        cameraMatrix[2][2] = cosCameraRoll * cosCameraPitch;

        // T_NED = transpose(sightMatrix) * cameraMatrix
        double[][] T_NED = new double[3][3];
        for(int i=0; i<3;i++)
        {
            for(int j=0; j<3;j++) {
                for(int k=0; k<3; k++) {
                    T_NED[i][j] += sightMatrix[k][i] * cameraMatrix[k][j];
                }
            }
        }

        // extract the Euler angles
        double p = Math.asin(-T_NED[2][0]);
        double y, r;
        double hpPositive = Math.PI / 2;

        double err = 0.001;
        if (Math.abs(p - hpPositive) < err) {
            r = 0;
            y = Math.atan2(T_NED[1][2], T_NED[0][2]);
        } else if (Math.abs(p + hpPositive) < err) {
            r = 0;
            y = Math.atan2(-T_NED[1][2], -T_NED[0][2]);
        } else {                                                                       // 一般情况
            y = Math.atan2(T_NED[1][0], T_NED[0][0]);
            r = Math.atan2(T_NED[2][1], T_NED[2][2]);
        }

        // target behind the camera: mirror the angles and push the pitch at least to the edge of the field of view
        if (!(Math.abs(y) < (Math.PI / 2))) {
            p = -p;
            double pitchLimit = cameraVerticalFOV * (Math.PI / 180);
            if (p < pitchLimit && p >= 0) {
                p = pitchLimit;
            } else if (p > -pitchLimit && p <= 0) {
                p = -pitchLimit;
            }
            y = -y;
        }

        // keep the angles away from +-90 degrees, where tan() diverges
        double xPoint,yPoint;
        // Only values inside the narrow band around plus or minus pi/2 are pinned to the band's
        // inner bound; values outside it pass unchanged.
        if (y > 1.53588974175501 && y < 1.6057029118347832) {
            y = 1.53588974175501;
        } else if (y < -1.53588974175501 && y > -1.6057029118347832) {
            y = -1.53588974175501;
        }
        // Pinhole projection: the focal length in pixels is half the width over tan(half FOV).
        // With a width of 1280 and FOV 64 that is about 1024, so a yaw of 0.1 rad at zoom 1 gives
        // about 103 px.
        xPoint = (videoWidth*0.5 / Math.tan((cameraHorizontalFOV * (Math.PI / 180))*0.5)) * Math.tan(y) * zoomMultiple;
        if (p > 1.53588974175501 && p < 1.6057029118347832) {
            p = 1.53588974175501;
        } else if (p < -1.53588974175501 && p > -1.6057029118347832) {
            p = -1.53588974175501;
        }
        // The minus sign makes a positive pitch give a negative yPoint, which moves the marker
        // down on screen.
        yPoint = (-(videoHeight*0.5 / Math.tan((cameraVerticalFOV *(Math.PI / 180))*0.5)) * Math.tan(p)) * zoomMultiple;

        // 通过滚转角修正
        double xPointEnd = Math.cos(r)*xPoint + Math.sin(r)*yPoint;
        double yPointEnd = -Math.sin(r)*xPoint + Math.cos(r)*yPoint;

        return new PointF((float)xPointEnd, (float)yPointEnd);
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        // The marker is always drawn at the bounds from the last getData, or from onSizeChanged
        // before any update.
        arrowDrawable.setBounds(bounds);
        arrowDrawable.draw(canvas);

        // Clamping keeps the centre at least 45 pixels inside the view while safeRect is inset by
        // 90, so the indicator appears once the centre comes within 90 pixels of an edge. A
        // clamped trackX of 1235 in a 1280-wide view shows it.
        if (!safeRect.contains(trackX, trackY)) {
            rotateDrawable.setBounds(bounds);
            rotateDrawable.setLevel(rotationLevel);
            rotateDrawable.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Polling runs only while the view is attached, and the stop on detach ends it.
        refreshTimer.start();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        refreshTimer.stop();
        AppLog.info(tag, "onDetachedFromWindow");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        int markerSize = 90;
        // Initial bounds start at the view centre until the first getData replaces them.
        bounds = new Rect(w/2, h/2, w/2 + markerSize, h/2 + markerSize);
        AppLog.info(tag, "onSizeChanged : WIDTH=" + viewWidth + ", HEIGHT: " + viewHeight);
        safeRect.left = markerSize;
        safeRect.top = markerSize;
        safeRect.right = w - markerSize;
        safeRect.bottom = h - markerSize;
    }
}
