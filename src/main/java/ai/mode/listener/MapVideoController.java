/*
 * Puts a map controller and an H.264 video view into one card view and lets the user swap which of
 * them fills the screen and which sits in the small window. The constructor picks and creates the
 * map, then bindView builds the video view and pose-ball helper and places both views, and
 * initViews registers with DroneHub so that no-fly-zone data reaches onDevice and gets drawn.
 * switchScreen, showFullscreen and restoreSmallScreen set the video padding before they tell the
 * card view to switch, then report to the QuadStateCallback, so setListener must be called before
 * any of them runs. The static clickEnabled flag is shared by every instance and gates both click
 * handlers.
 */
package ai.mode.listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.ack.AckNoFlyNormal;
import app.ack.AutoFcHeart;
import app.ack.AutoFcSignalState;
import app.callbacks.BitmapCallback;
import app.callbacks.FlightState;
import app.callbacks.PointCallback;
import app.callbacks.QuadStateCallback;
import app.callbacks.SnapshotListener;
import app.callbacks.ViewLifecycle;
import camera.CameraCallback;
import com.briritor.app.x8p.R;
import com.briritor.app.x8p.media.FimiH264Video;
import com.briritor.app.x8p.widget.X8MapVideoCardView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.impl.NoDoubleClickListener;
import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.listener2.DeviceListener;
import map.BasicMapController;
import map.ComplexMapController;
import map.MicrosoftMapView;
import app.map.overlay.AbstractMapController;
import pose.BallPoseHelper;
import app.image.ScreenUtil;
import app.state.ShapeType;

public class MapVideoController implements ViewLifecycle, DeviceListener {
    private QuadStateCallback listener;
    AbstractMapController mapView;
    private FimiH264Video videoView;
    private RelativeLayout fullscreenLayout;
    private RelativeLayout smallScreenLayout;
    private RelativeLayout fullscreenShotLayout;
    private RelativeLayout switchScreenLayout;
    private X8MapVideoCardView mapCardView;
    private FlightState mapData;
    /**
     * Static, so one instance clearing it also blocks swaps and pose-ball clicks in every other
     * instance until it is set back.
     */
    public static volatile boolean clickEnabled = true;
    private ViewGroup.LayoutParams layoutParams;
    private BallPoseHelper poseBallHelper;
    private ImageButton poseBallButton;
    private ViewGroup.MarginLayoutParams marginLayoutParams;
    private Context context;
    private Activity activity;

    public MapVideoController(View rootView, Bundle savedInstanceState, Activity activity) {
        this.activity = activity;
        this.context = rootView.getContext();
        // Choose the map implementation from the stored map preference
        if (!SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)
                && !AppConfig.isFactoryMode()) {
            // This branch runs only when the stored flag is false and factory mode is off. A
            // missing preference reads as true, so ComplexMapController is the default.
            if (AppContextHolder.columnCount == 5) {
                this.mapView = new MicrosoftMapView(rootView.getContext());
            } else {
                this.mapView = new BasicMapController(rootView.getContext());
            }
        } else {
            this.mapView = new ComplexMapController(rootView.getContext());
        }
        // The order matters: mapView must exist before bindView, which adds its view to the small
        // layout, and DroneHub registration in initViews comes after both.
        this.mapView.onCreate(savedInstanceState);
        this.bindView(rootView);
        this.initViews();
        this.mapView.resetState();
    }

    private void addLayoutListener() {
        ViewTreeObserver vto = switchScreenLayout.getViewTreeObserver();
        // The listener is not removed here, so the card view is notified on every layout pass of
        // the tree.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapCardView.onLayoutChanged();
            }
        });
    }

    // Pads the video by half of the display's surplus size on each side
    private void updateVideoPadding() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        if (ScreenUtil.isLargeScreen(activity)) {
            // Example: a real height of 1600 with a fitted size of 1500 gives 100, so 50 pixels go
            // on the top and 50 on the bottom. Integer halving drops an odd pixel, so 101 also
            // gives 50 each.
            int blackBarSize = (int) (point.y - ScreenUtil.fitSize(point)[0]);
            videoView.setPadding(0, blackBarSize / 2, 0, blackBarSize / 2);
        } else if (ScreenUtil.isWideScreen(point)) {
            int blackBarSize = (int) (point.x - ScreenUtil.fitSize(point)[0]);
            videoView.setPadding(blackBarSize / 2, 0, blackBarSize / 2, 0);
        }

    }

    private void clearVideoPadding() {
        videoView.setPadding(0, 0, 0, 0);
    }

    private void applyMarkerShape(AckNoFlyNormal data) {
        switch (data.getPolygonShape()) {
            // Shape codes 0 and 1 are both drawn as a circle, and any code above 3 draws nothing.
            case 0:
            case 1:
                mapView.drawNoFlyZone(data, ShapeType.CIRCLE);
                break;
            case 2:
                mapView.drawNoFlyZone(data, ShapeType.CANDY);
                break;
            case 3:
                mapView.drawNoFlyZone(data, ShapeType.IRREGULAR);
                break;
        }
    }

    public void setShotBackground(Bitmap bitmap) {
        // setFullscreenBackground below maps the two layouts the other way round: here fullscreen
        // state targets the shot layout.
        if (isFullscreen()) {
            fullscreenShotLayout.setBackground(new BitmapDrawable(bitmap));
        } else {
            switchScreenLayout.setBackground(new BitmapDrawable(bitmap));
        }
    }

    public void setOverlay(FlightState data) {
        if (poseBallHelper != null) {
            poseBallHelper.updateFlightState(data);
        }
    }

    @Override
    public void initViews() {
        DroneHub.getInstance().setPathListener(this);
    }


    public void setListener(QuadStateCallback listener) {
        this.listener = listener;
    }

    public void setFullscreenBackground(Bitmap bitmap) {
        if (isFullscreen()) {
            switchScreenLayout.setBackground(new BitmapDrawable(bitmap));
        } else {
            fullscreenShotLayout.setBackground(new BitmapDrawable(bitmap));
        }
    }

    public void setMapData(FlightState mapData) {
        this.mapData = mapData;
    }


    public void setGestureListener(PointCallback gestureListener) {
        videoView.getX8AiTrackContainterView().setX8GestureListener(gestureListener);

    }

    public void setVideoMode(int mode) {
        videoView.updateVisibility(mode);
    }

    public void setPoseData(AutoFcSignalState params) {
        // poseBallHelper is created in bindView, so this relies on the constructor having
        // finished.
        poseBallHelper.updateSignalState(params);

    }

    public void setTrackingEnabled(boolean enabled) {
        videoView.setTrackingEnabled(enabled);
    }


    public void setMapListener(SnapshotListener listener) {
        mapView.setData(listener);
    }

    public void playVideo(String path, CameraCallback callback) {
        // A null path is ignored and the callback is never invoked.
        if (path != null) {
            videoView.initCamera(this.context, path, callback);
        }
    }


    public void releaseVideo() {
        if (videoView != null) {
            videoView.release();
        }

    }


    /**
     * Returns silently while another swap holds clickEnabled. The flag is restored before onIdle
     * is reported.
     */
    public void showFullscreen() {
        if (!clickEnabled) {
            return;
        }
        clickEnabled = false;
        clearVideoPadding();
        mapCardView.switchToMap();
        clickEnabled = true;
        listener.onIdle();
    }

    public void refreshMap() {
        // Unlike restoreSmallScreen, this switches without changing padding, without the
        // clickEnabled gate and without notifying the listener.
        mapCardView.switchToVideo();
    }

    /**
     * This mirrors showFullscreen: it pads instead of clearing, switches to video and reports
     * onBusy.
     */
    public void restoreSmallScreen() {
        if (!clickEnabled) {
            return;
        }
        clickEnabled = false;
        updateVideoPadding();
        mapCardView.switchToVideo();
        clickEnabled = true;
        listener.onBusy();
    }

    public void hideSwitchButton() {
        mapCardView.dismiss();
        switchScreenLayout.setVisibility(View.GONE);
    }


    public void startMapCard() {
        mapCardView.restore();
    }


    public void switchScreen() {
        // The listener receives the state from before the swap, while setMarker below receives the
        // state from after it.
        listener.onFirstFlag(mapCardView.isFullscreen());
        // Padding is set for the state that follows the swap: a card that is not fullscreen now
        // will be after switchView.
        if (!mapCardView.isFullscreen()) {
            updateVideoPadding();
        } else {
            clearVideoPadding();
        }
        mapCardView.switchView(mapView.getMapView());
        mapView.setMarker(mapData, mapCardView.isFullscreen());
        // The map is resumed here only while no drone is connected.
        if (!DroneHub.getInstance().getConnectState().isConnectDrone()) {
            mapView.onResume();
        }
    }


    @Override
    public void onDevice(AckNoFlyNormal data) {
        applyMarkerShape(data);
    }

    public void clearBackgrounds() {
        switchScreenLayout.setBackground(null);
        fullscreenShotLayout.setBackground(null);
    }

    public void pauseVideo() {
        videoView.clearBitmapListener();
    }

    public void stopMap() {
        if (mapView != null) {
            mapView.hide();
        }
    }

    public void hideMapCard() {
        mapCardView.hide();
        switchScreenLayout.setVisibility(View.GONE);
    }

    public void setVideoCallback(BitmapCallback callback) {
        videoView.setBitmapListener(callback);
    }

    public AbstractMapController getMapView() {
        return mapView;
    }

    public X8MapVideoCardView getMapCardView() {
        return mapCardView;
    }

    public RelativeLayout getFullscreenLayout() {
        return fullscreenLayout;
    }

    public RelativeLayout getSmallScreenLayout() {
        return smallScreenLayout;
    }

    public RelativeLayout getSwitchScreenLayout() {
        return switchScreenLayout;
    }

    public FimiH264Video getVideoView() {
        return videoView;
    }

    public boolean isFullscreen() {
        return mapCardView.isFullscreen();
    }

    /** The map's option buttons are hidden while the map sits in the small card. */
    public boolean isMapOptionsHidden() {
        return isFullscreen();
    }

    public void destroy() {
        // The map is destroyed first, then the pose-ball helper is released.
        mapView.onDestroy();
        poseBallHelper.release();
    }


    public void setPoseCallback(final AutoFcHeart poseCallback) {
        poseBallHelper.updateHeart(poseCallback);
    }

    @Override
    public void bindView(View rootView) {
        poseBallHelper = new BallPoseHelper(rootView);
        poseBallHelper.init(activity);
        switchScreenLayout = rootView.findViewById(R.id.rl_switchscreen);
        // A tap must pass both the NoDoubleClickListener with 500 and the shared clickEnabled flag
        // before the views swap.
        switchScreenLayout.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (clickEnabled) {
                    switchScreen();
                }
            }
        });
        fullscreenLayout = rootView.findViewById(R.id.rl_fullscreen);
        smallScreenLayout = rootView.findViewById(R.id.rl_smallscreen);
        fullscreenShotLayout = rootView.findViewById(R.id.rl_fullscreen_shot);
        // The starting layout has the map in the hidden small layout and the video in the
        // fullscreen layout.
        smallScreenLayout.setVisibility(View.INVISIBLE);
        mapCardView = rootView.findViewById(R.id.cv_map_video);
        videoView = new FimiH264Video(rootView.getContext());
        smallScreenLayout.addView(mapView.getMapView());
        fullscreenLayout.addView(videoView);
        // Read after addView, so these are the params RelativeLayout assigned. Those extend
        // MarginLayoutParams, so the cast branch is the one normally taken.
        layoutParams = videoView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        poseBallButton = rootView.findViewById(R.id.map_switch_pose_ball_button);
        poseBallButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (clickEnabled) {
                    // Always reports true, and only when clickEnabled is set.
                    listener.onSecondFlag(true);
                }
            }
        });
        addLayoutListener();
    }


    public void onPauseMap() {
        mapView.onPause();
    }

    public void onResumeMap() {
        // Padding follows the card's state, as in switchScreen. Without a card view the video is
        // padded as though fullscreen.
        if (mapCardView != null) {
            if (mapCardView.isFullscreen()) {
                updateVideoPadding();
            } else {
                clearVideoPadding();
            }
        } else {
            updateVideoPadding();
        }
        mapView.onResume();
    }

    public void showSwitchButton() {
        mapCardView.show();
        switchScreenLayout.setVisibility(View.VISIBLE);
    }

    public void showMapCard(boolean panelsHidden) {
        // The call does something only when panelsHidden is false.
        if (!panelsHidden) {
            mapCardView.show();
            switchScreenLayout.setVisibility(View.VISIBLE);
        }
    }

    public void syncState() {
        // Re-reports the current fullscreen state without switching anything.
        listener.onFirstFlag(mapCardView.isFullscreen());
    }

    /** The phone's own position as the flight screen's location listener keeps it (return home to the pilot). */
    public x8.display.PressureGpsInfo getPhoneLocation() {
        return x8.display.PressureGpsInfo.getInstance();
    }
}
