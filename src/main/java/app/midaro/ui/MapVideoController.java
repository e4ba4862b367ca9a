/*
 * Shows a map presenter and an H.264 video view inside a card that swaps them between a small slot
 * and a full-screen slot. The constructor picks the map presenter, then binds the views, registers
 * for drone path events and tells the map it is ready. Screen changes run through toggleScreen (a
 * tap on the switch layout), showFullScreen or showSmallScreen. Each sets or clears letterbox
 * padding on the video and reports to the QuadCallback. No-fly-zone events reach onDevice and are
 * drawn on the map by shape code, while the static clickEnabled flag, shared by every instance,
 * gates taps and switches.
 */
package app.midaro.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.media.FimiH264Video;
import com.briritor.app.x8d.widget.X8MapVideoCardView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.impl.NoDoubleClickListener;

import location.DroneLocationProvider;

import camera.CameraCallback;

import app.ack.AckNoFlyNormal;
import app.ack.AutoFcHeart;
import app.ack.AutoFcSignalState;

import app.core.AppConfig;
import app.core.AppContextHolder;

import app.core2.DroneHub;

import app.geo.ScreenUtils;

import app.listener2.DeviceListener;

import app.map.overlay2.MapInteractionView;

import app.state.ShapeType;

import app.ui.panel.BitmapCallback;
import app.ui.panel.MainTopBarListener;
import app.ui.panel.PanelLifecycle;
import app.ui.panel.PointCallback;
import app.ui.panel.QuadCallback;
import app.ui.panel.SnapshotListener;

import map.AmapPresenter;
import map.ChinaMapPresenter;
import map.OfflineMapPresenter;

/**
 * Covers both roles: bindView and initViews for PanelLifecycle, and onDevice for DeviceListener.
 */
public class MapVideoController implements PanelLifecycle, DeviceListener {

    private RelativeLayout switchLayout;
    private RelativeLayout fullScreenLayout;
    private RelativeLayout smallScreenLayout;
    private RelativeLayout fullScreenShotLayout;
    private FimiH264Video videoView;
    private X8MapVideoCardView mapVideoCard;
    private ViewGroup.MarginLayoutParams marginLayoutParams;
    private ViewGroup.LayoutParams originalLayoutParams;
    private ImageButton poseBallButton;
    private QuadCallback videoCallback;

    private Activity activity;
    private Context context;
    MapInteractionView mapView;
    private DroneLocationProvider overlayHelper;
    private MainTopBarListener drawingInfo;
    // Guards against overlapping screen switches
    public static volatile boolean clickEnabled = true;

    /**
     * The map presenter must exist before bindView, because bindView adds its view to the
     * small-screen layout. onCreate runs first and onMapReady last.
     */
    public MapVideoController(View rootView, Bundle savedInstance, Activity activity) {
        this.activity = activity;
        context = rootView.getContext();
        // The stored flag defaults to true, so Amap is chosen unless the flag is stored as false
        // outside factory mode. In that case a columnCount of 5 gives ChinaMapPresenter and any
        // other value gives OfflineMapPresenter.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)||AppConfig.isFactoryMode()) {
            mapView = new AmapPresenter(rootView.getContext());//高德地图
        } else {
            if (AppContextHolder.columnCount == 5) {
                mapView = new ChinaMapPresenter(rootView.getContext());
            } else {
                mapView = new OfflineMapPresenter(rootView.getContext());
            }
        }
        mapView.onCreate(savedInstance);
        bindView(rootView);
        initViews();
        mapView.onMapReady();
    }

    /**
     * The listener is never removed, so the card recomputes its layout on every global layout pass
     * of the switch layout's view tree.
     */
    private void registerLayoutListener() {
        switchLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapVideoCard.updateLayout();
            }
        });
    }

    /**
     * Letterboxes the video. It takes the gap between the real display size and
     * ScreenUtils.adjustedSize and puts half on each side. For example, a real height of 1080 and
     * an adjusted height of 1000 give 40 at the top and 40 at the bottom. Integer halving drops
     * one pixel when the gap is odd.
     */
    private void applyVideoPadding() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point outPoint = new Point();
        display.getRealSize(outPoint);

        // The large-screen check comes first, so a screen that is both large and wide gets top and
        // bottom bars, not side bars.
        if (ScreenUtils.isLargeScreen(activity)) {
            int heightDifference = (int) (outPoint.y - ScreenUtils.adjustedSize(outPoint)[1]);
            videoView.setPadding(0, heightDifference / 2, 0, heightDifference / 2);
        } else if (ScreenUtils.isWideScreen(outPoint)) {
            int widthDifference = (int) (outPoint.x - ScreenUtils.adjustedSize(outPoint)[0]);
            videoView.setPadding(widthDifference / 2, 0, widthDifference / 2, 0);
        } else {
            int heightDifference = (int) (outPoint.y - ScreenUtils.adjustedSize(outPoint)[1]);
            videoView.setPadding(0, heightDifference / 2, 0, heightDifference / 2);
        }
    }

    private void clearVideoPadding() {
        videoView.setPadding(0, 0, 0, 0);
    }

    /**
     * Codes 0 and 1 both draw a circle. Any code other than 0 to 3 draws nothing.
     */
    private void applyMapShape(AckNoFlyNormal shape) {
        int shapeType = shape.getPolygonShape();
        switch (shapeType) {
            case 0:
            case 1:
                mapView.drawNoFlyZone(shape, ShapeType.CIRCLE);
                break;
            case 2:
                mapView.drawNoFlyZone(shape, ShapeType.CANDY);
                break;
            case 3:
                mapView.drawNoFlyZone(shape, ShapeType.IRREGULAR);
                break;
        }
    }

    /**
     * The target swaps with the mode: in full screen the image goes to the full-screen shot
     * layout, otherwise to the switch layout. setFullScreenBackground does the mirror image.
     */
    public void setSmallScreenBackground(Bitmap bitmap) {
        if (isFullScreen())
            fullScreenShotLayout.setBackground(new BitmapDrawable(bitmap));
        else
            switchLayout.setBackground(new BitmapDrawable(bitmap));
    }

    /**
     * Forwards the listener only once bindView has created the overlay helper, and keeps no copy
     * of it. setMapToolCallback stores it in the field instead.
     */
    public void setToolCallback(MainTopBarListener drawingInfo) {
        if (overlayHelper != null)
            overlayHelper.updateDrawingInfo(drawingInfo);
    }

    @Override
    public void initViews() {
        // Called by the constructor after bindView, so this instance receives drone path events
        // from DroneHub.
        DroneHub.getInstance().setPathListener(this);
    }

    public void setVideoCallback(QuadCallback callback) {
        this.videoCallback = callback;
    }

    public void setFullScreenBackground(Bitmap bitmap) {
        if (isFullScreen())
            switchLayout.setBackground(new BitmapDrawable(bitmap));
        else
            fullScreenShotLayout.setBackground(new BitmapDrawable(bitmap));
    }

    public void setMapToolCallback(MainTopBarListener drawingInfo){
        this.drawingInfo = drawingInfo;
    }

    public void setGestureListener(PointCallback callback) {
        // Needs videoView, which bindView creates.
        videoView.getX8AiTrackContainterView().setX8GestureListener(callback);
    }

    public void setTrackMode(int mode){
        videoView.setX8TrackOverlaVisiable(mode);
    }

    /**
     * Unlike setToolCallback, this has no null check, so it relies on bindView having run.
     */
    public void addOverlayItem(AutoFcSignalState event) {
        overlayHelper.onSignalState(event);
    }

    public void setVideoFlag(boolean flag) {
        videoView.setDecodeEnabled(flag);
    }

    public void setMapListener(SnapshotListener listener) {
        mapView.setSnapshotListener(listener);
    }

    /**
     * A null URL is ignored and no playback starts.
     */
    public void loadVideo(String streamUrl, CameraCallback callback) {
        if (streamUrl == null) return;
        videoView.initPlayback(context, streamUrl, callback);
    }

    public void stopVideo() {
        if (videoView != null) {
            videoView.releasePlayback();
        }
    }

    /**
     * The flag is cleared and restored within this one call, so it blocks only calls that arrive
     * while the card is switching. Such a call returns with no switch and no callback.
     * videoCallback must already be set through setVideoCallback.
     */
    public void showFullScreen() {
        if (!clickEnabled) return;
        clickEnabled = false;
        clearVideoPadding();
        mapVideoCard.showFullScreen();
        clickEnabled = true;
        videoCallback.onStart();
    }

    public void resumeMap() {
        mapVideoCard.showSmallScreen();
    }

    /**
     * Mirrors showFullScreen: it applies padding before the card shrinks and reports onStop
     * instead of onStart.
     */
    public void showSmallScreen() {
        if (!clickEnabled) return;
        clickEnabled = false;
        applyVideoPadding();
        mapVideoCard.showSmallScreen();
        clickEnabled = true;
        videoCallback.onStop();
    }

    public void hideMapView() {
        mapVideoCard.hideMap();
        switchLayout.setVisibility(View.GONE);
    }

    public void pauseMap() {
        mapVideoCard.pauseMap();
    }

    /**
     * The callback and the padding choice both use the state from before the switch. The map then
     * centres on the drone, or on the phone while no drone is connected.
     */
    public void toggleScreen() {
        // setRecording receives the full-screen state as it was before the switch.
        videoCallback.setRecording(mapVideoCard.isFullScreen());
        if (!mapVideoCard.isFullScreen()) {
            applyVideoPadding();
        } else {
            clearVideoPadding();
        }
        // The map's own view is handed to the card to move between the slots.
        mapVideoCard.switchScreen(mapView.getView());
        mapView.moveToDrone();
        if (!DroneHub.getInstance().getConnectState().isConnectDrone()) {
            mapView.moveToPhone();
        }
    }

    /**
     * No-fly-zone events from the device listener are routed to applyMapShape.
     */
    @Override
    public void onDevice(AckNoFlyNormal event) {
        applyMapShape(event);
    }

    /**
     * Removes the screenshot backgrounds set by the two background setters.
     */
    public void clearBackgrounds() {
        switchLayout.setBackground(null);
        fullScreenShotLayout.setBackground(null);
    }

    /**
     * Stops only the decode thread. Unlike stopVideo, there is no null check and no playback
     * release.
     */
    public void stopPlayback() {
        videoView.stopDecodeThread();
    }

    /**
     * Only zooms the map out, and does nothing if no map exists.
     */
    public void pauseMapOverlay() {
        if (mapView != null)
            mapView.zoomOut();
    }

    /**
     * Also hides the switch layout, so its tap can no longer toggle the screens until showMap
     * makes it visible again.
     */
    public void hideMapVideo() {
        mapVideoCard.hide();
        switchLayout.setVisibility(View.GONE);
    }

    public void setPlayerListener(BitmapCallback callback) {
        videoView.setBitmapListener(callback);
    }

    public MapInteractionView getMapView() {
        return mapView;
    }

    public X8MapVideoCardView getMapVideoCard() {
        return mapVideoCard;
    }

    public RelativeLayout getFullScreenLayout() {
        return fullScreenLayout;
    }

    public RelativeLayout getSmallScreenLayout() {
        return smallScreenLayout;
    }

    public RelativeLayout getSwitchLayout() {
        return switchLayout;
    }

    public FimiH264Video getVideoView() {
        return videoView;
    }

    public boolean isFullScreen() {
        return mapVideoCard.isFullScreen();
    }

    /**
     * Releases the overlay helper, then the map. Neither is null-checked, so this needs the
     * constructor to have completed.
     */
    public void destroy() {
        overlayHelper.release();
        mapView.onDestroy();
    }

    public void addOverlayListener(AutoFcHeart listener) {
        overlayHelper.onHeart(listener);
    }

    /**
     * Creates the overlay helper first, then the layouts, the video view and both buttons. Each
     * button tap passes through a NoDoubleClickListener with 500 and then the clickEnabled check.
     */
    @Override
    public void bindView(View rootView) {
        overlayHelper = new DroneLocationProvider(rootView);
        overlayHelper.attach(activity);
        switchLayout = rootView.findViewById(R.id.rl_switchscreen);
        switchLayout.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (clickEnabled) {
                    toggleScreen();
                }
            }
        });
        fullScreenLayout = rootView.findViewById(R.id.rl_fullscreen);
        smallScreenLayout = rootView.findViewById(R.id.rl_smallscreen);
        fullScreenShotLayout = rootView.findViewById(R.id.rl_fullscreen_shot);

        // The small slot starts invisible until the card shows it.
        smallScreenLayout.setVisibility(View.INVISIBLE);

        mapVideoCard = rootView.findViewById(R.id.cv_map_video);
        videoView = new FimiH264Video(rootView.getContext());
        // The map's view goes into the small slot and the newly built video view into the
        // full-screen slot.
        smallScreenLayout.addView(mapView.getView());
        fullScreenLayout.addView(videoView);

        // addView has just given the video view layout params from its parent. Margin params are
        // kept as they are; any other kind is wrapped in new margin params.
        originalLayoutParams = videoView.getLayoutParams();
        if (originalLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) originalLayoutParams;
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(originalLayoutParams);
        }

        poseBallButton = rootView.findViewById(R.id.map_switch_pose_ball_button);
        // The pose-ball tap only asks the video callback to mute, and only while clickEnabled is
        // true.
        poseBallButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (clickEnabled) {
                    videoCallback.setMuted(true);
                }
            }
        });
        registerLayoutListener();
    }

    public void onPause() {
        mapView.onPause();
    }

    /**
     * Padding follows the card: applied in full screen, cleared otherwise. It is applied if the
     * card has not been bound, and the map resumes afterwards.
     */
    public void onResume() {
        if (mapVideoCard != null) {
            if (mapVideoCard.isFullScreen()) {
                applyVideoPadding();
            } else {
                clearVideoPadding();
            }
        } else {
            applyVideoPadding();
        }
        mapView.onResume();
    }

    /**
     * Undoes hideMapVideo by showing the card and its tap area.
     */
    public void showMap() {
        mapVideoCard.show();
        switchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaving full screen: what the card holds is back, the card shown or hidden as it is. False also
     * shows the card and its tap area; true leaves them hidden.
     */
    public void setMapVisible(boolean open) {
        mapVideoCard.showFullScreen();
        if (!open) {
            mapVideoCard.show();
            switchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the negation of the current full-screen state, whereas toggleScreen sends the state
     * read before it switches.
     */
    public void refreshLayout() {
        videoCallback.setRecording(!mapVideoCard.isFullScreen());
    }

}
