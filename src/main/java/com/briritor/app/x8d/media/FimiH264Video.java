/*
 * Shows live video from a byte stream in a layered view: a TextureView for the decoded picture, a
 * track overlay container, an optional home-point marker and a grid on top. Once the TextureView's
 * surface exists, the view gives that surface to an FPVPlayer and registers itself with
 * UsbSessionManager, so protocol callbacks begin only then. Incoming bytes are split by FPVUnpack
 * or FPVHandler and pushed into the player in arrival order; rectangle packets are parsed and
 * reported back to the session manager instead. The player starts at construction, stops on every
 * detach and restarts on the next attach. While attached, EventBus messages toggle the home marker
 * and histogram and switch decoders.
 */
package com.briritor.app.x8d.media;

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
import android.widget.FrameLayout;

import com.briritor.app.x8d.widget.X8AiTrackContainterView;
import com.briritor.app.x8s21.widget.X8Camera9GridView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.media.FPVHandler;
import com.briritor.media.FPVPacket;
import com.briritor.media.FPVPlayer;
import com.briritor.media.FPVUnpack;
import com.briritor.media.OnX8VideoFrameBufferListener;

import app.midaro.ui.HistogramPanel;
import app.base.KeyValue;
import app.ack.TrackTarget;
import app.control.DeviceState;
import app.core.AppConfig;
import app.core.AppContextHolder;
import app.ui.panel.BitmapCallback;
import usb.session.ProtocolListener;
import usb.session.UsbSessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import listener.FrameDataListener;

import camera.CameraCallback;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.ThreadMode;
import java.util.List;

public class FimiH264Video extends FrameLayout implements FrameDataListener, OnX8VideoFrameBufferListener, ProtocolListener {

    private X8Camera9GridView gridView;
    private TextureView textureView;
    private HistogramPanel histogramView;
    private X8AiTrackContainterView trackContainerView;
    private FrameDataListener frameDataListener;
    private OnX8VideoFrameBufferListener frameBufferListener;
    private BitmapCallback bitmapListener;
    private final int width = 1280;
    private final int height = 720;
    /**
     * Allocated once per view at the fixed 1280x720 size given by the two fields above.
     */
    private final Bitmap frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    public volatile boolean running = false;
    private Thread decodeThread;

    private final FPVPlayer player = new FPVPlayer("FPlayer");
    private final FPVUnpack unpacker = new FPVUnpack();
    private final FPVHandler handler = new FPVHandler(3);
    private final SurfaceCallback surfaceCallback = new SurfaceCallback();
    /**
     * Set by stopPlayer on detach and read on attach, so start() is called again only after a
     * stop; initView makes the first start.
     */
    private boolean playerStopped = false;
    /**
     * Wraps the TextureView's SurfaceTexture between the available and destroyed callbacks and is
     * null at other times.
     */
    private Surface videoSurface;

    private HomeTrackView homeTrackView;

    public void getBitmapByteBuffer() {
    }

    @Override
    public void onNativePushTracking(TrackTarget trackTarget) {
    }

    @Override
    public void onFrame(byte[] frame) {
        // One incoming chunk may yield several packets. Lost packets are dropped, rectangle
        // packets are parsed and never reach the player, and the rest are pushed in the order the
        // unpacker returns them.
        List<FPVPacket> packets = unpacker.execute(frame);
        for (FPVPacket packet : packets) {
            if (packet.isLost()) {
                continue;
            }
            if (packet.isRect()) {
                handleRectData(packet.getData());
                continue;
            }
            player.pushRawData(packet);
        }
    }

    @Override
    public void onHeader(byte[] header) {
        // A header is forwarded only while AppConfig.firstRun is true and is ignored otherwise.
        if (!AppConfig.firstRun) {
            return;
        }
        FPVPacket packet = new FPVPacket(header);
        player.pushRawData(packet);
    }

    @Override
    public void onPayload(byte[] payload) {
        // Payloads go through the handler rather than the unpacker; every raw item it returns is
        // pushed in order.
        List<FPVHandler.FPVRawData> data = handler.execute(payload);
        for (FPVHandler.FPVRawData fpvRawData : data) {
            player.pushRawData(fpvRawData);
        }
    }

    // Rectangle packet: four little-endian 16-bit values followed by a flag byte
    private void handleRectData(byte[] data) {
        // Fewer than 9 bytes cannot hold four 16-bit values plus the flag, so such input is
        // ignored.
        if (data == null || data.length < 9) {
            return;
        }
        // The & 0xFF masks stop sign extension: bytes 0x10, 0x02 give 16 + (2 << 8) = 528, and a
        // byte of 0x90 counts as 144, not -112.
        int x = (data[0] & 0xFF) + ((data[1] & 0xFF) << 8);
        int y = (data[2] & 0xFF) + ((data[3] & 0xFF) << 8);
        int w = (data[4] & 0xFF) + ((data[5] & 0xFF) << 8);
        int h = (data[6] & 0xFF) + ((data[7] & 0xFF) << 8);
        byte flag = data[8];
        UsbSessionManager.getInstance().notifyStatus(x, y, w, h, flag);
    }

    /**
     * Ties the player's output surface and the protocol listener registration to the lifetime of
     * the TextureView's surface.
     */
    private class SurfaceCallback implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log.i("istep", ".....surfaceCreated......." + surfaceTexture.hashCode());
            videoSurface = new Surface(surfaceTexture);
            player.configSurface(videoSurface);
            // Registering here means no protocol data is pushed into the player before it has a
            // surface to draw on.
            UsbSessionManager.getInstance().setProtocolListener(FimiH264Video.this);
            if (SPStoreManager.getInstance().getBoolean("x8d_show_histogram_view")) {
                histogramView.show();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.i("istep", ".....surfaceDestroyed.......");
            // Teardown runs in reverse: the data source is cleared first, then the player's
            // surface, and only then is the Surface released.
            UsbSessionManager.getInstance().setProtocolListener(null);
            player.configSurface(null);
            if (videoSurface != null) {
                videoSurface.release();
                videoSurface = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (bitmapListener != null && frameBitmap != null) {
                // Runs on every frame update while a listener is set; getBitmap(w, h) returns a
                // new 1280x720 bitmap each time.
                Bitmap bitmap = textureView.getBitmap(1280, 720);
                bitmapListener.onBitmap(bitmap);
            }
        }
    }

    public FimiH264Video(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public FimiH264Video(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FimiH264Video(Context context) {
        super(context);
        initView();
    }

    public void setDecodeEnabled(boolean enabled) {
    }

    public void updateGridType(int type) {
        //set gridview mode
        if (AppConfig.isFactoryMode()) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setType(2);
            return;
        }
        if (type == 0) {
            gridView.setVisibility(View.GONE);
        } else if (type == 3) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setType(3);
        } else if (type == 2) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setType(2);
        } else if (type == 1) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setType(1);
        }
    }

    public void setmIFrameDataListener(FrameDataListener mIFrameDataListener) {
        this.frameDataListener = mIFrameDataListener;
    }

    public FrameDataListener getmIFrameDataListener() {
        return frameDataListener;
    }

    public void setX8VideoFrameBufferListener(OnX8VideoFrameBufferListener mIFrameDataListener) {
        this.frameBufferListener = mIFrameDataListener;
    }

    public X8AiTrackContainterView getX8AiTrackContainterView() {
        return trackContainerView;
    }

    /**
     * Gives the grid and the track container the same size, since setTrackSize is called with the
     * same values.
     */
    public void setVideoSize(int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gridView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        gridView.setLayoutParams(layoutParams);
        setTrackSize(width, height);
    }

    public void setTrackSize(int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) trackContainerView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        trackContainerView.setLayoutParams(layoutParams);
        // Large-screen mode needs a width above 800: 1280 turns it on, while 800 leaves it off.
        trackContainerView.setLargeScreen(width > 800);
    }

    public void initView() {

        // Children are added in z-order: the texture at the bottom, then the track container, then
        // the home marker when enabled, with the grid last and on top.
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        textureView = new TextureView(getContext());
        LayoutParams textureParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textureParams.gravity = Gravity.CENTER;
        textureView.setLayoutParams(textureParams);
        textureView.setSurfaceTextureListener(surfaceCallback);

        gridView = new X8Camera9GridView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        gridView.setLayoutParams(layoutParams);

        trackContainerView = new X8AiTrackContainterView(getContext());
        LayoutParams trackParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        trackParams.gravity = Gravity.CENTER;
        trackContainerView.setLayoutParams(trackParams);

        homeTrackView = new HomeTrackView(getContext());
        LayoutParams homeParm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        homeParm.gravity = Gravity.CENTER;
        homeTrackView.setLayoutParams(homeParm);
        //set each components to parent
        addView(textureView);
        addView(trackContainerView);
        // The preference defaults to true, so the marker is added unless it was turned off.
        if (SPStoreManager.getInstance().getBoolean("x8d_show_fpv_home_point", true)) {
            addView(homeTrackView);
        }
        addView(gridView);
        // The histogram panel gets both this view and the player, after all the children are in
        // place.
        histogramView = new HistogramPanel(this, player);
        updateGridType(DeviceState.getInstance().getGlineOption());
        // The player is started before its decoder strategy is set.
        player.start();
        // A column count of 5 forces DECODER_TYPE_SYSTEM_HART with the flag true. Any other count
        // reads the stored preference, which defaults to false and so picks the SYSTEM_SOFT
        // strategy.
        if (AppContextHolder.columnCount == 5) {
            FPVPlayer.DecoderStrategy strategy = new FPVPlayer.DecoderStrategy(FPVPlayer.DecoderStrategy.DECODER_TYPE_SYSTEM_HART, true);
            player.decoderStrategy(FPVHandler.DECODE_TYPE_HEVC, strategy);
        } else {
            configureDecoder(SPStoreManager.getInstance().getBoolean("x8d_enable_hard_decode", false));
        }
    }

    private void configureDecoder(boolean hardware) {
        // Both branches pass the HEVC decode type to decoderStrategy; they differ only in the
        // strategy's decoder type.
        if (hardware) {
            FPVPlayer.DecoderStrategy strategy = new FPVPlayer.DecoderStrategy(FPVPlayer.DecoderStrategy.DECODER_TYPE_SYSTEM_HART, false);
            player.decoderStrategy(FPVHandler.DECODE_TYPE_HEVC, strategy);
        } else {
            FPVPlayer.DecoderStrategy strategy = new FPVPlayer.DecoderStrategy(FPVPlayer.DecoderStrategy.DECODER_TYPE_SYSTEM_SOFT, false);
            player.decoderStrategy(FPVHandler.DECODE_TYPE_HEVC, strategy);
        }
    }

    /**
     * The argument is passed straight through as a View visibility constant such as View.VISIBLE
     * or View.GONE.
     */
    public void setX8TrackOverlaVisiable(int visiable) {
        trackContainerView.getViewTrackOverlay().setVisibility(visiable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach nothing was stopped, because initView already started the player.
        if (playerStopped) {
            player.start();
            playerStopped = false;
        }
        // Paired with the unregister in onDetachedFromWindow, so EventBus reaches
        // eventBusFpvHomeSwitch only while the view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlayer();
        EventBus.getDefault().unregister(this);
    }

    public void initPlayback(Context context, String fileName, CameraCallback
            mCameraCallback) {
    }

    public void releasePlayback() {
    }

    private void stopPlayer() {
        player.stop();
        playerStopped = true;
    }

    @Override
    public void onFrameBuffer(byte[] bytes) {

    }

    public void stopDecodeThread() {
        // Interrupts the thread and drops the reference; does nothing when no thread is set.
        if (decodeThread != null) {
            decodeThread.interrupt();
            decodeThread = null;
        }
    }

    @Override
    public void onH264Frame(ByteBuffer byteBuffer) {

    }

    @Override
    public void onH264RawData(byte[] bytes, int offset) {

    }

    public void clearBitmapListener() {
        if (bitmapListener != null) {
            bitmapListener = null;
        }
    }

    public void setBitmapListener(BitmapCallback bitmapListener) {
        this.bitmapListener = bitmapListener;
    }

    /**
     * Runs on the main thread, so view changes can be made directly. Each key expects a Boolean
     * value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusFpvHomeSwitch(KeyValue keyValue) {
        if (keyValue == null) {
            return;
        }
        if (keyValue.getKey().equals("x8d_show_fpv_home_point")) {
            Boolean isShow = (Boolean) keyValue.getValue();
            // The marker is removed first so it is never added twice. Re-adding it at index 2 puts
            // it above the texture and track container and below the grid, which restores the
            // order set up in initView.
            removeView(homeTrackView);
            if (isShow)
                addView(homeTrackView, 2);
        } else if (keyValue.getKey().equals("x8d_show_histogram_view")) {
            if ((Boolean) keyValue.getValue()) {
                histogramView.show();
            } else {
                histogramView.hide();
            }

        } else if (keyValue.getKey().equals("x8_change_decode_type")) {
            boolean hardware = (Boolean) keyValue.getValue();
            // Switches the decoder strategy at runtime through the same path that initView uses
            // for the stored preference.
            configureDecoder(hardware);
        }
    }
}
