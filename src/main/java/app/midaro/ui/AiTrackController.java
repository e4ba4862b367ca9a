/*
 * Connects touch input on the video overlay to the vision controller and draws the tracking status
 * that the aircraft reports. Touch and rectangle events arrive through the TrackingController and
 * overlay listener methods. They become rectangles scaled to 0–65535 and go out through
 * setVcRectF, at most one per 200 ms and none while rectBusy is set. Status frames from the USB
 * session are wrapped as TrackTarget objects and posted to a main-looper Handler as message 110.
 * showTargets then draws each one, colours the box by level and tells the callback whether to
 * follow. setListener, setCallback, setVcController and attachTo must run before startTrack, and
 * stopTrack undoes what startTrack sets.
 */
package app.midaro.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.briritor.app.x8d.media.FimiH264Video;
import com.briritor.app.x8d.widget.X8TrackOverlayView;

import app.util2.AppLog;

import app.control2.ExtendedSender;
import app.control2.SdkCommandSender;

import app.ack.AckCameraCurrentParameters;
import app.ack.TrackTarget;
import app.ack.VcTrackingInfo;
import app.ack.VcTrackObjsAck;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.mapconfig.MapConfigurator;

import app.tracking.TrackingController;

import usb.session.StatusListener;
import usb.session.UsbSessionManager;

import ai.follow.AiModeSettings;

/**
 * 追踪控制器
 * 管理追踪状态、追踪数据处理和视图交互
 */
public class AiTrackController implements TrackingController.TrackingListener, X8TrackOverlayView.OverlayListener {
    private boolean trackEnabled;
    private FimiH264Video videoView;
    /**
     * Handles gestures on the overlay; bind in attachTo passes this object back as its listener,
     * and the reset calls clear it between sessions.
     */
    private final TrackingController touchHelper = new TrackingController();
    private ExtendedSender vcController;
    private X8TrackOverlayView trackOverlay;
    /**
     * Set after a rectangle is accepted, and by startTrack in mode; while true, sendRect drops
     * every rectangle. A failed send, a finished drag or stopTrack clears it.
     */
    private boolean rectBusy = false;
    /**
     * True until the first rectangle of a touch is sent; onTouchDown sets it again so the first
     * rectangle of each touch skips the 200 ms limit.
     */
    private boolean firstRect = true;
    /**
     * True until the first strong target is shown, so following starts at once on that frame;
     * stopTrack sets it back.
     */
    private boolean firstTarget = true;
    private boolean trackMode;
    private SdkCommandSender listener;
    private AiTrackCallback callback;
    /**
     * Shared by the rectangle throttle in sendRect and the 1500 ms follow delay in showTargets and
     * showTargetsAlt, so a rectangle send also restarts the follow delay.
     */
    private long lastTrackTime;
    private final Handler handler;

    public AiTrackController() {
        // Status callbacks are posted to this handler so that showTargets runs on the main looper,
        // where the overlay views are changed.
        handler = new Handler(Looper.getMainLooper(), message -> handleMessage(message));
    }

    private void registerStatusListener() {
        // The reply goes to onVcStatusChanged, which may switch the high mode on.
        listener.requestSettings((result, value) -> onVcStatusChanged(result, value));
    }

    /**
     * Returns false only when all four values are 0; any non-zero value returns true, e.g.
     * (5,5,5,5) reaches height != 0 and returns true.
     */
    private boolean isRectChanged(int x, int y, int width, int height) {
        return x != y || y != width || width != height || height != 0;
    }

    private boolean handleMessage(Message message) {
        // Only message 110, built by the status listener in startTrack, carries a TrackTarget; any
        // other message is consumed with no action.
        if (message.what == 110) {
            showTargets((TrackTarget) message.obj);
        }
        return true;
    }

    private void onVcRectResult(CmdResult result, Object value) {
        AppLog.info("X8AiTrackController","setVcRectF return "+result.status);
        // On success, sending stays blocked until a finished drag or stopTrack clears rectBusy; on
        // failure, sending reopens and following is turned off.
        if (result.isSuccess()) {
            rectBusy = true;
        }else {
            rectBusy = false;
            callback.setFollowing(false);
        }
    }

    private void onVcStatusChanged(CmdResult result, Object value) {
        // The value is cast only after success is checked; a quality of 0 records HIGHT, so
        // stopTrack later sends the off pair.
        if (result.isSuccess() && ((AckCameraCurrentParameters) value).getCameraVideoQuality() == 0) {
            AiModeSettings.altitudeLevel = AiModeSettings.AltitudeLevel.HIGHT;
            setHighModeOn();
        }
    }

    private void sendRect(int x, int y, int width, int height, int id) {
        if (rectBusy) {
            return;
        }

        // The first rectangle of a touch sets the timer to now, and the check below then lets it
        // through.
        if (firstRect) {
            lastTrackTime = System.currentTimeMillis();
        }

        // 限制发送频率：200ms 内只发送一次
        if (!firstRect && System.currentTimeMillis() - lastTrackTime < 200) {
            return;
        }

        // Example: after a send at 0 ms, a rectangle at 150 ms is dropped, and one at 250 ms is
        // sent and moves the timer to 250 ms.
        firstRect = false;
        lastTrackTime = System.currentTimeMillis();
        // The result arrives in onVcRectResult.
        vcController.setVcRectF((result, value) -> onVcRectResult(result, value), x, y, width, height, id);
        AppLog.info("Track", "setVcRectF send  x=" + x + ",y=" + y + ",w=" + width + ",h=" + height);
    }

    private void setHighModeOff() {
        listener.sendVoicePair((byte) 0x34, (byte) 0x00, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object value) {
                result.isSuccess();
            }
        });
    }

    private void setHighModeOn() {
        listener.sendVoicePair((byte) 0x34, (byte) 0x01, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object value) {
                result.isSuccess();
            }
        });
    }

    // ========== OverlayListener 接口实现 ==========
    @Override
    public void onRegionChanged(int left, int top, int width, int height, int type) {
        // Only an all-zero rectangle is skipped, as isRectChanged shows.
        if (isRectChanged(left, top, width, height)) {
            sendRect(left, top, width, height, type);
        }
    }

    // ========== TrackingListener 接口实现 ==========
    @Override
    public void onTrackingData(TrackTarget value) {
        showTargets(value);
    }

    @Override
    public void onTouchDown() {
        // Also rearms firstRect, so the next rectangle is sent without waiting.
        callback.onReset();
        firstRect = true;
    }

    @Override
    public void onTrackDrawn(float left, float right, float top, float bottom, int viewWidth, int viewHeight) {
        if (callback != null) {
            callback.onMove(left, right, top, bottom, viewWidth, viewHeight);
        }
    }

    @Override
    public void onDragFinished(float left, float top, float width, float height, boolean wasDrag) {
        // Only a drag finished with wasDrag true clears tracking, reopens sending and pushes the
        // final rect.
        if (wasDrag) {
            touchHelper.resetTracking();
            rectBusy = false;
            touchHelper.updateTrack(left, top, width, height);
        }
        if (callback != null) callback.onTouchEnd();
    }

    /**
     * Values are scaled and truncated to int, e.g. left 0.25 gives 16383 (from 16383.75) and width
     * 1.0 gives 65535; the rectangle is sent with type 1.
     */
    @Override
    public void onRectSelected(float left, float top, float width, float height) {
        // 归一化坐标转换为 0~65535
        onRegionChanged((int) (left * 65535), (int) (top * 65535), (int) (width * 65535), (int) (height * 65535), 1);
        if (callback != null) callback.onTouchEnd();
    }

    // ========== 公开方法 ==========
    public void stopTrack() {
        // Reverses startTrack: it hides the overlay, restores configReady and the ideal state, and
        // clears the send and follow flags so the next session starts fresh.
        trackOverlay.reset();
        trackEnabled = false;
        touchHelper.reset();
        videoView.setX8TrackOverlaVisiable(View.GONE);
        MapConfigurator.configReady = true;
        AiModeSettings.trackState = AiModeSettings.TrackState.ideal;

        trackMode = false;
        rectBusy = false;
        firstTarget = true;

        if (videoView.getX8AiTrackContainterView() != null)
            videoView.getX8AiTrackContainterView().setEnableViewTrackOverlay(true);

        // The off pair is sent only when the altitude level is HIGHT, as onVcStatusChanged sets
        // it.
        if (AiModeSettings.altitudeLevel == AiModeSettings.AltitudeLevel.HIGHT) {
            setHighModeOff();
        }

        // Removing the listener stops new 110 messages; any that are still queued reach
        // showTargets, which returns early because trackEnabled is now false.
        UsbSessionManager.getInstance().setStatusListener(null);
    }

    public void attachTo(MapVideoController param) {
        // Must run before startTrack or stopTrack, which use videoView and trackOverlay without
        // null checks.
        videoView = param.getVideoView();
        trackOverlay = videoView.getX8AiTrackContainterView().getViewTrackOverlay();
        touchHelper.bind(trackOverlay, videoView, this);
        trackOverlay.setCustomOverlay(false);
        trackOverlay.setOverlayListener(this);
    }

    /**
     * Level 10 or less gives colour 1 and level 11 to 19 gives colour 2, both with following off.
     * Level 20 or more gives colour 0 and calls onLost, and the first such frame turns following
     * on at once. Later frames keep following off until 1500 ms have passed since lastTrackTime,
     * e.g. first frame at 0 ms follows, 800 ms does not, 1600 ms does.
     */
    public void showTargets(TrackTarget value) {
        if (trackMode) {
            trackOverlay.setShowTrackView(true);
        }

        if (!trackEnabled) {
            return;
        }

        if (trackOverlay != null) {
            if (value.getLevel() <= 10) {
                trackOverlay.setTrackColor(1);
                callback.setFollowing(false);
            } else if (value.getLevel() > 10 && value.getLevel() < 20) {
                trackOverlay.setTrackColor(2);
                callback.setFollowing(false);
            } else {
                if (callback != null) {
                    callback.onLost();
                    if (firstTarget) {
                        lastTrackTime = System.currentTimeMillis();
                    }
                    if (!firstTarget && System.currentTimeMillis() - lastTrackTime < 1500) {
                        callback.setFollowing(false);
                    } else {
                        firstTarget = false;
                        callback.setFollowing(true);
                    }
                }
                trackOverlay.setTrackColor(0);
            }
            // A TrackTarget carries no type, offset or flag, so zeros are passed for those.
            trackOverlay.updateTrack(value.getX(), value.getY(), value.getWidth(), value.getHeight(), value.getLevel(), 0, (short) 0, (short) 0, 0);
        }
    }

    /**
     * Uses the same colour and follow rules as showTargets, but VcTrackingInfo also supplies type,
     * dx, dy and flag to the overlay.
     */
    public void showTargetsAlt(VcTrackingInfo value) {
        if (trackMode) {
            trackOverlay.setShowTrackView(true);
        }

        if (!trackEnabled) {
            return;
        }

        if (trackOverlay != null) {
            if (value.getLevel() <= 10) {
                trackOverlay.setTrackColor(1);
                callback.setFollowing(false);
            } else if (value.getLevel() > 10 && value.getLevel() < 20) {
                trackOverlay.setTrackColor(2);
                callback.setFollowing(false);
            } else {
                if (callback != null) {
                    callback.onLost();
                    if (firstTarget) {
                        lastTrackTime = System.currentTimeMillis();
                    }
                    if (!firstTarget && System.currentTimeMillis() - lastTrackTime < 1500) {
                        callback.setFollowing(false);
                    } else {
                        firstTarget = false;
                        callback.setFollowing(true);
                    }
                }
                trackOverlay.setTrackColor(0);
            }
            trackOverlay.updateTrack(value.getX(), value.getY(), value.getWidth(), value.getHeight(), value.getLevel(), value.getType(), value.getDx(), value.getDy(), value.getFlag());
        }
    }

    public void showObjects(VcTrackObjsAck value) {
        if (!trackEnabled) {
            return;
        }
        AppLog.info("aitrack", "onTrackObjs:" + value.getCount());
        if (trackOverlay != null) {
            trackOverlay.setTrackList(value);
        }
    }

    /**
     * With isMode true, rectangle sending is blocked from the start and the container's own track
     * overlay is turned off until stopTrack turns it back on.
     */
    public void startTrack(boolean isMode) {
        trackEnabled = true;
        touchHelper.captureFrame();
        videoView.setX8TrackOverlaVisiable(View.VISIBLE);
        // configReady stays false for the whole session; stopTrack sets it true again.
        MapConfigurator.configReady = false;
        registerStatusListener();
        AiModeSettings.trackState = AiModeSettings.TrackState.TRACK_STATUS;
        trackMode = isMode;

        if (isMode && null != videoView.getX8AiTrackContainterView()) {
            rectBusy = true;
            videoView.getX8AiTrackContainterView().setEnableViewTrackOverlay(false);
        }

        // Each status frame is copied into a new TrackTarget and posted to the main-looper
        // handler, not drawn here.
        UsbSessionManager.getInstance().setStatusListener(new StatusListener() {
            @Override
            public void onStatus(int x, int y, int width, int height, int level) {
                TrackTarget event = new TrackTarget();
                event.setX(x);
                event.setY(y);
                event.setWidth(width);
                event.setHeight(height);
                event.setLevel(level);
                Message message = handler.obtainMessage();
                message.what = 110;
                message.obj = event;
                message.sendToTarget();
            }
        });
    }

    // ========== Setter 方法 ==========
    public void setListener(SdkCommandSender param) {
        // Used for the settings request and the 0x34 pairs, so it must be set before startTrack.
        listener = param;
    }

    public void setCallback(AiTrackCallback callback) {
        this.callback = callback;
    }

    public void setVcController(ExtendedSender vcController) {
        this.vcController = vcController;
    }

    // ========== 回调接口 ==========
    public interface AiTrackCallback {
        /**
         * Receives the drawn box edges and the view size from onTrackDrawn.
         */
        void onMove(float left, float right, float top, float bottom, int viewWidth, int viewHeight);

        /**
         * Called with false on a weak target, a failed rectangle send, or before the 1500 ms delay
         * ends, and with true once it has ended.
         */
        void setFollowing(boolean param);

        /**
         * Called on every frame whose level is 20 or more.
         */
        void onLost();

        /**
         * Called on each touch down.
         */
        void onReset();

        /**
         * Called after any finished drag or selected rectangle.
         */
        void onTouchEnd();
    }
}
