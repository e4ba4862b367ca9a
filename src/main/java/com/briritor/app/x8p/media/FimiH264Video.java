/*
 * Hosts the live video feed: a TextureView whose surface is handed to an FPVPlayer, with a
 * tracking overlay, an optional home-point marker and a grid view stacked above it. Incoming bytes
 * arrive through three listener callbacks. They are unpacked, split into raw data by the shared
 * FPVHandler and pushed to the player, while rectangle packets are decoded and forwarded to the
 * USB session manager. The surface callbacks register this view as the session's protocol listener
 * when a surface is created and clear it when the surface is destroyed. Event bus messages toggle
 * the home marker and the histogram at runtime.
 */
package com.briritor.app.x8p.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.briritor.app.x8p.widget.X8AiTrackContainterView;
import com.briritor.app.x8s21.widget.X8Camera9GridView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.media.FPVHandler;
import com.briritor.media.FPVPacket;
import com.briritor.media.FPVPlayer;
import com.briritor.media.FPVUnpack;
import com.briritor.media.SubFpvUnpack;

import app.callbacks.BitmapCallback;

import app.base.KeyValue;

import ai.mode.listener.HistogramView;

import app.core.AppConfig;
import app.core.AppContextHolder;
import app.control.DeviceState;

import camera.CameraCallback;

import aidl.SurfaceAidlService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

import listener.FrameDataListener;


import usb.session.UsbSessionManager;
import usb.session.ProtocolListener;

public class FimiH264Video extends RelativeLayout implements FrameDataListener, ProtocolListener {

    /**
     * Fixed capture size for the bitmaps taken in onSurfaceTextureUpdated, independent of the
     * view's own size.
     */
    private final int videoWidth = 1280;
    private final int videoHeight = 720;

    private final FPVPlayer player = new FPVPlayer("FPlayer");
    private final FPVUnpack unpacker = new FPVUnpack();
    private final FPVHandler handler = new FPVHandler(4);
    private final SubFpvUnpack subUnpacker = new SubFpvUnpack();


    private FrameDataListener frameDataListener;

    public volatile boolean running = false;
    private Surface surface;
    private BitmapCallback bitmapListener;
    private TextureView textureView;
    private final SurfaceCallback surfaceListener = new SurfaceCallback();
    private X8Camera9GridView camera9GridView;
    private X8AiTrackContainterView aiTrackView;

    private HistogramView histogramController;
    private HomeTrackView homeTrackView;

    private Thread trackThread;


    /**
     * Decodes a rectangle from the first nine bytes: four unsigned 16-bit little-endian fields (x,
     * y, width, height), then a one-byte type. For example, bytes 0x10 0x02 give x = 0x10 + (0x02
     * << 8) = 528. Null or shorter arrays are dropped silently.
     */
    private void dispatchRectData(byte[] data) {
        if (data == null || data.length < 9) return;
        int x = (data[0] & 0xFF) + ((data[1] & 0xFF) << 8);
        int y = (data[2] & 0xFF) + ((data[3] & 0xFF) << 8);
        int width = (data[4] & 0xFF) + ((data[5] & 0xFF) << 8);
        int height = (data[6] & 0xFF) + ((data[7] & 0xFF) << 8);
        byte type = data[8];
        UsbSessionManager.getInstance().notifyStatus(x, y, width, height, type);
    }


    private void stopPlayer() {
        player.stop();
    }

    /**
     * Ties the player's output surface and the protocol listener to the lifetime of the
     * TextureView's surface.
     */
    private class SurfaceCallback implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Wraps the new texture so the player can render into it; the reference is kept so it
            // can be released on destruction.
            surface = new Surface(surfaceTexture);
            Log.i("istep", ".surfaceCreated.." + false);
            player.configSurface(surface);
            // Registered only after the player has a surface, so unpacked frames have somewhere to
            // be drawn.
            UsbSessionManager.getInstance().setProtocolListener(FimiH264Video.this);
            if (SPStoreManager.getInstance().getBoolean("x8s21_show_histogram_view")) {
                histogramController.show();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.i("istep", ".....surfaceDestroyed.......");
            // Teardown runs in reverse order: stop receiving data, detach the player, then release
            // the Surface, so the player no longer holds it when it is released.
            UsbSessionManager.getInstance().setProtocolListener(null);
            player.configSurface(null);
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            // Runs for every new frame drawn; a 1280x720 copy is taken only while a listener is
            // set, and clearBitmapListener stops it.
            if (bitmapListener != null) {
                Bitmap bitmap = textureView.getBitmap(videoWidth, videoHeight);
                bitmapListener.onBitmap(bitmap);
            }
        }
    }

    public X8AiTrackContainterView getX8AiTrackContainterView() {
        return aiTrackView;
    }


    public FrameDataListener getmIFrameDataListener() {
        return this.frameDataListener;
    }

    public Surface getmSurface() {
        return surface;
    }
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Sizes the grid to the given video size, then the tracking container to the same size.
        LayoutParams layoutParams = (LayoutParams) camera9GridView.getLayoutParams();
        layoutParams.width = videoWidth;
        layoutParams.height = videoHeight;
        camera9GridView.setLayoutParams(layoutParams);
        //配置追踪框容器的大小
        layoutTrackView(videoWidth, videoHeight);
    }

    public void layoutTrackView(int videoWidth, int videoHeight) {
        LayoutParams layoutParams = (LayoutParams) aiTrackView.getLayoutParams();
        layoutParams.width = videoWidth;
        layoutParams.height = videoHeight;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        aiTrackView.setLayoutParams(layoutParams);
        // A width above 800 selects the large layout: 1280 gives true, 800 gives false.
        aiTrackView.setLargeLayout(videoWidth > 800);
    }

    public void stopTrackThread() {
        // A second call finds trackThread null and does nothing.
        if (trackThread != null) {
            trackThread.interrupt();
            trackThread = null;
        }
    }

    public void setSurfaceAIDLInterface(SurfaceAidlService mIAIDLPlayerInterface) {
    }

    public void setTrackingEnabled(boolean enable) {
    }


    public void setX8TrackOverlaVisiable(int visibility) {
        aiTrackView.getViewTrackOverlay().setVisibility(visibility);
    }

    public void setmIFrameDataListener(FrameDataListener mIFrameDataListener) {
        this.frameDataListener = mIFrameDataListener;
    }

    public void getBitmapByteBuffer() {

    }

    public void clearBitmapListener() {
        if (bitmapListener != null) {
            bitmapListener = null;
        }
    }

    public void setBitmapListener(BitmapCallback bitmapListener) {
        this.bitmapListener = bitmapListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the player again after a detach stopped it; the first attach finds it started.
        player.start();
        // Registering here and unregistering on detach means eventBusFpvHomeSwitch receives events
        // only while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlayer();
        EventBus.getDefault().unregister(this);
    }

    public void init() {
        // Called by every constructor, so each instance builds its children and starts the player
        // here.
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        textureView = new TextureView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        textureView.setLayoutParams(params);
        textureView.setSurfaceTextureListener(surfaceListener);
        camera9GridView = new X8Camera9GridView(getContext());
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        camera9GridView.setLayoutParams(params1);
        aiTrackView = new X8AiTrackContainterView(getContext());
        LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        aiTrackView.setLayoutParams(params2);

        homeTrackView = new HomeTrackView(getContext());
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        homeTrackView.setLayoutParams(params3);

        // Children are stacked in add order: video at index 0, tracking overlay at 1, home marker
        // at 2 when enabled, and the grid on top.
        addView(textureView);
        addView(aiTrackView);
        //添加家的指向view
        if (SPStoreManager.getInstance().getBoolean("x8s21_show_fpv_home_point", true)) {
            addView(homeTrackView);
        }
        addView(camera9GridView);

        // Built before any surface exists; onSurfaceTextureAvailable and the event handler decide
        // when it is shown.
        histogramController = new HistogramView(this, player);

        updateVisibility(DeviceState.getInstance().getGlineOption());

        player.start();
        // A five-column setting picks DecoderStrategy(3, true) and any other count picks (2,
        // false); both are applied with the same first argument 2.
        if (AppContextHolder.columnCount == 5) {
            FPVPlayer.DecoderStrategy strategy = new FPVPlayer.DecoderStrategy(3, true);
            player.decoderStrategy(2, strategy);
        } else {
            FPVPlayer.DecoderStrategy strategy = new FPVPlayer.DecoderStrategy(2, false);
            player.decoderStrategy(2, strategy);
        }
    }


    public void updateVisibility(int type) {
        // Factory mode overrides the requested type and shows the grid as type 1. Otherwise 0
        // hides it, 3 shows type 1, 2 shows type 2, and any other value leaves the grid as it was.
        if (AppConfig.isFactoryMode()) {
            camera9GridView.setVisibility(View.VISIBLE);
            camera9GridView.setType(1);
            return;
        }
        if (type == 0) {
            camera9GridView.setVisibility(View.GONE);
        } else if (type == 3) {
            camera9GridView.setVisibility(View.VISIBLE);
            camera9GridView.setType(1);
        } else if (type == 2) {
            camera9GridView.setVisibility(View.VISIBLE);
            camera9GridView.setType(2);
        }
    }


    @Override
    public void onPayload(byte[] data) {
        // AppConfig.firstRun selects exactly one of the two inputs: payloads are used only when it
        // is false, and headers in onHeader only when it is true.
        if (AppConfig.firstRun) return;
        for (FPVHandler.FPVRawData rawData : handler.execute(data)) {
            player.pushRawData(rawData);
        }
    }

    @Override
    public void onHeader(byte[] header) {
        if (!AppConfig.firstRun) return;
        // Header bytes go through the separate SubFpvUnpack rather than the shared handler.
        for (FPVPacket rawData : subUnpacker.execute(header)) {
            player.pushRawData(rawData);
        }
    }

    @Override
    public void onFrame(byte[] frame) {
        // Each frame may yield several packets. Lost packets are skipped, rectangle packets become
        // status notifications, and the rest are split by the handler and queued on the player.
        for (FPVPacket packet : unpacker.execute(frame)) {
            if (packet.isLost()) continue;
            if (packet.isRect()) {
                dispatchRectData(packet.getData());
            } else {
                for (FPVHandler.FPVRawData rawData : handler.execute(packet)) {
                    player.pushRawData(rawData);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusFpvHomeSwitch(KeyValue keyValue) {
        // Runs on the main thread as the annotation asks, so views can be added and removed here.
        // The values for both keys are expected to be Boolean.
        if (keyValue == null) return;
        if (keyValue.getKey().equals("x8s21_show_fpv_home_point")) {
            boolean isShowFpvHome = (Boolean) keyValue.getValue();
            // Removing first avoids adding a view that already has a parent; if the marker was
            // never added, the removal does nothing. Index 2 puts it back above the video and the
            // overlay but beneath the grid.
            removeView(homeTrackView);
            if (isShowFpvHome) {
                addView(homeTrackView, 2);
            }
        } else if (keyValue.getKey().equals("x8s21_show_histogram_view")) {
            boolean show = (Boolean) keyValue.getValue();
            if (show) {
                histogramController.show();
            } else {
                histogramController.hide();
            }
        }

    }

    public FimiH264Video(Context context) {
        super(context);
        init();
    }

    public FimiH264Video(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FimiH264Video(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void initCamera(Context context, String id, CameraCallback cameraCallback) {

    }

    public void release() {

    }
}
