package com.briritor.app.x8p.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.kernel.store.shared.SPStoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.connect.ConnectType;
import app.connect.DeviceLinkManager;
import app.core.AppConfig;
import core.LinkConfig;
import dronestandin.DroneStandIn;
import usb.session.SessionManager;

/**
 * Live video on the X8P flight screen: the camera's HEVC stream from the drone stand-in goes through the
 * pane (FimiH264Video.onPayload -> FPVHandler -> FPVPlayer -> FPVDecoder's MediaCodec) and the decoded
 * pictures reach the native renderer's stand-in, which draws them on the pane's surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FimiH264VideoTest.DeviceDecoder.class, FimiH264VideoTest.DeviceSurfaceView.class})
public class FimiH264VideoTest {
    private static final int PICTURE = 1280 * 720 * 3 / 2;
    private static final AtomicInteger decoded = new AtomicInteger();
    private DroneStandIn standIn;
    private ActivityController<X8sMainActivity> screen;

    /**
     * What a device's decoder gives and Robolectric's MediaCodec has not: the output format names the
     * colour format the decoder writes (planar YUV 4:2:0), and each output buffer has that format.
     */
    @Implements(MediaCodec.class)
    public static class DeviceDecoder extends ShadowMediaCodec {
        private final Map<String, Object> output = new HashMap<>();

        @Override
        @Implementation(minSdk = 27)
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
            String[] k = Arrays.copyOf(keys, keys.length + 1);
            Object[] v = Arrays.copyOf(values, values.length + 1);
            k[keys.length] = MediaFormat.KEY_COLOR_FORMAT;
            v[values.length] = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            for (int i = 0; i < k.length; i++) {
                output.put(k[i], v[i]);
            }
            super.native_configure(k, v, surface, crypto, descramblerBinder, flags);
        }

        @Implementation
        protected Map<String, Object> getOutputFormatNative(int index) {
            return new HashMap<>(output);
        }
    }

    /** A device's SurfaceView gives a canvas to draw on once its surface exists; Robolectric's gives none. */
    @Implements(SurfaceView.class)
    public static class DeviceSurfaceView extends ShadowSurfaceView {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(520, 200, Bitmap.Config.ARGB_8888));
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return canvas;
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @After
    public void tearDown() {
        SPStoreManager.getInstance().saveBoolean("x8s21_show_histogram_view", false);
        ShadowMediaCodec.clearCodecs();
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // The X8P screen saves its model; it goes back to the main screen's first page.
        SPStoreManager.getInstance().saveInt("sp_key_product_type", AppConfig.AircraftModel.X8D.ordinal());
        DeviceLinkManager.getInstance().stopLink();
        if (standIn != null) {
            standIn.stop();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        dronestandin.StandInLink.await(done, 8000);
    }

    /** An HEVC stream: parameter sets, a key picture, then further pictures, each unit after a start code. */
    private static byte[] stream(int pictures) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[][] units = {{0x40, 1, 0x0C, 1}, {0x42, 1, 1, 1}, {0x44, 1, (byte) 0xC1, 0x72}, {0x26, 1, (byte) 0xAF, 0x1D}};
        for (int i = 0; i < units.length + pictures; i++) {
            out.write(new byte[]{0, 0, 0, 1}, 0, 4);
            byte[] unit = i < units.length ? units[i] : new byte[]{2, 1, (byte) 0xD0, (byte) i};
            out.write(unit, 0, unit.length);
        }
        out.write(new byte[]{0, 0, 0, 1}, 0, 4);
        return out.toByteArray();
    }

    @Test
    public void theCameraStreamIsDecodedAndDrawnOnThePane() throws Exception {
        // The device's software HEVC decoder: one grey 1280x720 picture per slice.
        ShadowMediaCodec.addDecoder("OMX.google.hevc.decoder", new ShadowMediaCodec.CodecConfig(64 * 1024, PICTURE,
                (in, out) -> {
                    byte[] picture = new byte[PICTURE];
                    Arrays.fill(picture, (byte) 0x80);
                    out.put(picture);
                    decoded.incrementAndGet();
                }));
        try (ServerSocket s = new ServerSocket(0)) {
            LinkConfig.tcpPort = s.getLocalPort();
        }
        standIn = new DroneStandIn(LinkConfig.tcpPort);
        standIn.start();
        DeviceLinkManager.getInstance().openLink(RuntimeEnvironment.getApplication(), ConnectType.Tcp);
        await(() -> SessionManager.getInstance().hasSession());
        screen = Robolectric.buildActivity(X8sMainActivity.class).setup();
        FimiH264Video pane = (FimiH264Video) ((ViewGroup) screen.get().findViewById(R.id.rl_fullscreen)).getChildAt(0);
        TextureView view = (TextureView) pane.getChildAt(0);
        // The window hands the view its surface texture (as the compositor does on a device).
        SurfaceTexture texture = new SurfaceTexture(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1280, 720);

        standIn.pushVideo(stream(10));
        await(() -> decoded.get() >= 5 && drawn(pane.getmSurface()).contains("Bitmap (1280 x 720)"));
        // The histogram switched on in the camera's other settings draws the decoded pictures' luma: all grey (0x80).
        screen.get().findViewById(R.id.tv_bottom_sdk).performClick();
        screen.get().findViewById(R.id.x8_square_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView histogram = screen.get().findViewById(R.id.histogram_surface_view);
        // Its surface is made as it shows (as the window does on a device).
        ArrayList<SurfaceHolder.Callback> surfaceListeners = new ArrayList<>(((FakeSurfaceHolder) histogram.getHolder()).getCallbacks());
        surfaceListeners.forEach(listener -> listener.surfaceCreated(histogram.getHolder()));
        org.robolectric.shadows.ShadowCanvas bars = shadowOf(((DeviceSurfaceView) Shadow.extract(histogram)).canvas);
        await(() -> bars.getLinePaintHistoryCount() >= 256);
        assertEquals(0f, bars.getDrawnLine(0x80).stopY, 0f);
        assertEquals(bars.getDrawnLine(0x7F).startY, bars.getDrawnLine(0x7F).stopY, 0f);
        surfaceListeners.forEach(listener -> listener.surfaceDestroyed(histogram.getHolder()));
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
    }

    /** What the renderer drew on the surface's canvas so far. */
    private static String drawn(Surface surface) {
        Canvas canvas = ReflectionHelpers.getField(Shadow.extract(surface), "canvas");
        return canvas == null ? "" : shadowOf(canvas).getDescription();
    }
}
