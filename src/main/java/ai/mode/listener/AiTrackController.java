/*
 * Connects the on-screen track overlay to the aircraft's vision-tracking commands. Touches and
 * selections arrive through the overlay callbacks and are checked in onTrackUpdate and throttled
 * in sendRect. They then go out through vcController, and the reply decides whether vcRectBusy
 * stays set. Status boxes come in on the USB session's status listener and are posted to a
 * main-looper handler, which draws them in updateTrackBox. The flags vcRectBusy, firstSend and
 * firstLock, together with lastSendTime, are shared by the send path and the draw path. bindView
 * and setCommander must run before startTracking, and setListener before any touch or rect reply,
 * because those paths use the fields without null checks.
 */
package ai.mode.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.briritor.app.x8p.media.FimiH264Video;
import com.briritor.app.x8p.widget.X8TrackOverlayView;

import app.ack.AckCameraCurrentParameters;
import app.ack.TrackTarget;
import app.ack.VcTrackObjsAck;
import app.ack.VcTrackingInfo;

import ai.follow.AiModeSettings;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.control2.ExtendedSender;
import app.control2.SdkCommandSender;

import app.mapconfig.MapConfigurator;

import app.util2.AppLog;

import ui.track.TrackOverlayController;

import usb.session.StatusListener;
import usb.session.UsbSessionManager;

public class AiTrackController implements TrackOverlayController.TrackListener, X8TrackOverlayView.OverlayListener {
    /**
     * Bound in bindView with this controller as its listener; startTracking asks it to fetch a
     * frame and stopTracking and onDragEnd reset or end it.
     */
    private final TrackOverlayController overlayHelper = new TrackOverlayController();
    private ExtendedSender vcController;
    private SdkCommandSender commander;
    private FimiH264Video videoView;
    private X8TrackOverlayView overlayView;
    private AiTrackListener listener;

    /**
     * Set on a successful rect reply, or preset by startTracking when status boxes are shown.
     * While true, sendRect drops every rect; while false, updateTrackBox and updateTrackBoxAlt
     * draw nothing.
     */
    private boolean vcRectBusy = false;
    /**
     * Raised by onTouchDown so that the first rect of a new touch skips the 200 ms throttle.
     */
    private boolean firstSend = true;
    /**
     * Shared by two timers: the 200 ms send throttle in sendRect and the 1500 ms lock delay in the
     * track-box updates, so a new send also pushes back the next lock report.
     */
    private long lastSendTime;
    private boolean trackEnabled;
    private final Handler handler;
    private boolean showTrackView;
    /**
     * True until the first far-distance status of a tracking session has reported a lock.
     */
    private boolean firstLock = true;

    public interface AiTrackListener {
        void setAimLocked(boolean locked);
        void onReset();
        void onDrag(float left, float right, float top, float bottom, int viewWidth, int viewHeight);
        void onTrackActive();
        void onSelectionEnd();
    }

    public AiTrackController(){
         // Bound to the main looper, so updateTrackBox runs on the UI thread whatever thread posts
         // the status message.
         handler = new Handler(Looper.getMainLooper(), this::handleTrackMessage);
    }


    /**
     * Rejects only the all-zero rect: (0,0,0,0) gives false, while (0,0,5,0) or (3,3,3,3) gives
     * true.
     */
    private boolean isValidRect(int left, int top, int width, int height) {
        return !(left == top && top == width && width == height && height == 0);
    }

    private boolean handleTrackMessage(Message msg) {
        // Only what-code 110, the code used by startTracking's status listener, is handled. Any
        // other message is still reported as consumed by returning true.
        if (msg.what == 110) {
            TrackTarget info = (TrackTarget) msg.obj;
            updateTrackBox(info);
        }
        return true;
    }

    private void onVcRectResult(CmdResult result, Object data) {
        AppLog.info("X8AiTrackController", "setVcRectF return " + result.success);
        // A failed reply clears the busy flag so the next rect can be sent, and tells the listener
        // that the aim is not locked.
        if (!result.isSuccess()) {
            vcRectBusy = false;
            listener.setAimLocked(false);
            return;
        }
        // Success leaves further rects blocked until onDragEnd with wasDrag or stopTracking clears the
        // flag.
        vcRectBusy = true;

    }

    /**
     * Reply to queryTrackState. Only a successful reply whose video quality is 0 moves
     * altitudeLevel to HIGHT and sends the start pair, and stopTracking sends the stop pair only
     * at that level.
     */
    private void onTrackStateResult(CmdResult result, Object data) {
        if (!result.isSuccess()) return;

        AckCameraCurrentParameters params = (AckCameraCurrentParameters) data;
        int quality = params.getCameraVideoQuality();

        if (quality == 0) {
            AiModeSettings.altitudeLevel = AiModeSettings.AltitudeLevel.HIGHT;
            sendTrackStartCmd();
        }
    }

    private void sendRect(int left, int top, int width, int height, int type) {
        // Throttle: the first send after onTouchDown always goes out; later sends within 200 ms of
        // lastSendTime are dropped. updateTrackBox also writes lastSendTime on its first lock.
        if (vcRectBusy) return;
        if (firstSend) lastSendTime = System.currentTimeMillis();
        if (!firstSend && (System.currentTimeMillis() - lastSendTime < 200)) return;

        firstSend = false;
        lastSendTime = System.currentTimeMillis();

        // The reply goes to onVcRectResult; a success there blocks further sends until the busy
        // flag is cleared.
        vcController.sendValues((CmdResult result, Object data) -> this.onVcRectResult(result, data),left, top, width, height, type);

        AppLog.info("Track", "setVcRectF send  x=" + left + ",y=" + top + ",w=" + width + ",h=" + height);
    }

    /**
     * Counterpart of sendTrackStartCmd with second value 0; it is called from stopTracking only
     * when altitudeLevel is HIGHT.
     */
    private void sendTrackStopCmd() {
        commander.sendVoicePair((byte) 52, (byte) 0, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                boolean success = result.isSuccess();

            }
        });
    }

    private void sendTrackStartCmd() {
       commander.sendVoicePair((byte) 52, (byte) 1, new ResultCallback() {
           @Override
           public void onResult(CmdResult result, Object data) {
               boolean success = result.isSuccess();
           }
       });
    }

    private void queryTrackState() {
        commander.requestSettings((result, data) -> this.onTrackStateResult(result, data));
    }

    /**
     * Entry for rects from overlayHelper and from onRectSelected; the all-zero rect is dropped
     * before it reaches the throttle.
     */
    @Override
    public void onTrackUpdate(int left, int top, int width, int height, int type) {
        if (!isValidRect(left, top, width, height)) return;
        sendRect(left, top, width, height, type);
    }

    @Override
    public void onTouchDown() {
        // The listener must already be set here, because it is called without a null check.
        listener.onReset();
        firstSend = true;
    }

    @Override
    public void onTrackBoundsChanged(float left, float right, float top, float bottom, int viewWidth, int viewHeight) {
        if (listener != null) listener.onDrag(left, right, top, bottom, viewWidth, viewHeight);
    }

    @Override
    public void onDragEnd(float left, float top, float width, float height, boolean wasDrag) {
        // For a drag, vcRectBusy is cleared before the rect is handed to overlayHelper, so
        // sendRect accepts the next rect instead of dropping it.
        if (wasDrag) {
            overlayHelper.endTrack();
            vcRectBusy = false;
            overlayHelper.onTrackRect((int) left, (int) top, (int) width, (int) height);
        }
        if (listener != null) listener.onSelectionEnd();
    }

    @Override
    public void onRectSelected(float left, float top, float width, float height) {
        // Multiplies each float by 65535 and truncates. For example, left 0.5 becomes 32767 and
        // width 0.25 becomes 16383; the rect is then sent with type 1.
        int scale = 65535;
        onTrackUpdate((int) (left * scale), (int) (top * scale), (int) (width * scale), (int) (height * scale),1);
        if (listener != null) listener.onSelectionEnd();
    }

    /**
     * Undoes startTracking and resets firstLock and vcRectBusy for the next session. Clearing the
     * status listener at the end stops new status messages, and any message already queued returns
     * early in updateTrackBox because trackEnabled is false.
     */
    public void stopTracking() {
        overlayView.reset();
        trackEnabled = false;

        overlayHelper.reset();
        videoView.setX8TrackOverlaVisiable(View.GONE);
        MapConfigurator.configReady = true;

        AiModeSettings.trackState = AiModeSettings.TrackState.ideal;
        showTrackView = false;
        vcRectBusy = false;
        firstLock = true;

        // The container view is re-checked for null here, unlike in bindView, which assumes it
        // exists.
        if (videoView.getX8AiTrackContainterView() != null) {
            videoView.getX8AiTrackContainterView().setEnableViewTrackOverlay(true);
        }
        if(AiModeSettings.altitudeLevel == AiModeSettings.AltitudeLevel.HIGHT){
            sendTrackStopCmd();
        }
        UsbSessionManager.getInstance().setStatusListener(null);
    }

    /**
     * Assumes the video view's track container is present. The overlay listener is set after
     * overlayHelper.bind, so the overlay reports to this controller.
     */
    public void bindView(MapVideoController mapVideo) {
        videoView = mapVideo.getVideoView();
        overlayView = videoView.getX8AiTrackContainterView().getViewTrackOverlay();

        overlayHelper.bind(overlayView, videoView, this);
        overlayView.setCustomOverlay(false);

        overlayView.setOverlayListener(this);
    }

    public void updateTrackBox(TrackTarget info) {
        // This runs before the enable gate, so the track view is shown even when the box is not
        // drawn.
        if (showTrackView) {
            overlayView.setShowTrackView(true);
        }

        if (!trackEnabled || !vcRectBusy || overlayView == null) return;

            // Distance decides the colour. Up to 10 gives colour 1, from 11 to 19 gives colour 2,
            // and both report no lock. At 20 or more the colour is 0 and a lock may be reported,
            // so a distance of 15 draws colour 2 with no lock.
            if (info.getDistance() <= 10) {
                overlayView.setTrackColor(1);
                listener.setAimLocked(false);
            } else  if (info.getDistance() > 10 && info.getDistance() < 20) {
                overlayView.setTrackColor(2);
                listener.setAimLocked(false);
            } else {
                if (listener != null) {
                    listener.onTrackActive();
                    // stopTracking sets firstLock back to true, so the first lock of each session
                    // is immediate. After that, lock is reported only when at least 1500 ms have
                    // passed since lastSendTime: a rect sent at t=0 gives no lock at t=1000 and a
                    // lock at t=1600.
                    if (firstLock){ lastSendTime = System.currentTimeMillis();}
                    if (!firstLock && (System.currentTimeMillis() - lastSendTime < 1500) ) {
                        listener.setAimLocked(false);
                    }else {
                        firstLock = false;
                        listener.setAimLocked(true);
                    }
                }
                overlayView.setTrackColor(0);
            }


        // Reached for every status that passes the gate, whatever the band; the track id is always
        // 0 for this source.
        overlayView.updateTarget(info.getX(), info.getY(), info.getWidth(), info.getHeight(), info.getDistance(),0);
    }

    /**
     * Same banding and lock timing as updateTrackBox, sharing firstLock and lastSendTime, but it
     * reads a VcTrackingInfo and passes its track id to the overlay.
     */
    public void updateTrackBoxAlt(VcTrackingInfo info) {

        if (showTrackView) {
            overlayView.setShowTrackView(true);
        }

        if (!trackEnabled || !vcRectBusy || overlayView == null) return;

            if (info.getDistance() <= 10) {
                overlayView.setTrackColor(1);
                listener.setAimLocked(false);
            } else if (info.getDistance() > 10 && info.getDistance() < 20) {
                overlayView.setTrackColor(2);
                listener.setAimLocked(false);
            } else {
                if (listener != null) {
                    listener.onTrackActive();
                    if (firstLock){ lastSendTime = System.currentTimeMillis();}
                    if (!firstLock && (System.currentTimeMillis() - lastSendTime < 1500) ) {
                        listener.setAimLocked(false);
                    }else {
                        firstLock = false;
                        listener.setAimLocked(true);
                    }
                }
                overlayView.setTrackColor(0);
            }

        overlayView.updateTarget(info.getX(), info.getY(), info.getWidth(), info.getHeight(), info.getDistance(),info.getTrackId());
    }

    public void showTrackObjects(VcTrackObjsAck track) {
        // Object lists are ignored unless startTracking has run and stopTracking has not.
        if (!trackEnabled) return;

        AppLog.info("aitrack", "onTrackObjs:" + track.getObjects());

        if (overlayView != null) {
            overlayView.setTrackList(track);
        }
    }

    /**
     * Turns tracking on and shows the overlay. It asks the camera for its parameters, whose reply
     * may send the start pair, and then installs the status listener that feeds updateTrackBox.
     */
    public void startTracking(boolean showTrack) {
        trackEnabled = true;
        overlayHelper.fetchFrame();
        videoView.setX8TrackOverlaVisiable(View.VISIBLE);
        MapConfigurator.configReady = false;

        queryTrackState();
        AiModeSettings.trackState = AiModeSettings.TrackState.TRACK_STATUS;

        showTrackView = showTrack;

        // Preset busy so status boxes draw without a user selection; this also blocks sendRect
        // until onDragEnd clears it.
        if (showTrack && videoView.getX8AiTrackContainterView() != null) {
            vcRectBusy = true;
            videoView.getX8AiTrackContainterView().setEnableViewTrackOverlay(false);
        }

        // Each status from the USB session is copied into a new TrackTarget and posted as
        // what-code 110, so drawing happens on the handler's main-looper thread.
        UsbSessionManager.getInstance().setStatusListener(new StatusListener() {
            @Override
            public void onStatus(int x, int y, int w, int h, int value) {
                TrackTarget info = new TrackTarget();
                info.setX(x);
                info.setY(y);
                info.setWidth(w);
                info.setHeight(h);
                info.setDistance(value);

                Message msg = handler.obtainMessage();
                msg.what = 110;
                msg.obj = info;
                msg.sendToTarget();
            }

        });
    }

    public void setCommander(SdkCommandSender commander) {
        this.commander = commander;
    }

    public void setListener(AiTrackListener listener) {
        this.listener = listener;
    }


    public void setVcController(ExtendedSender vcController) {
        this.vcController = vcController;
    }
}
