/*
 * Routes incoming video packets to one of two decoding paths, a native player reached through JNI
 * or the FPVDecoder object, and shows the result on a caller-supplied Surface. All state changes
 * run as tasks on the worker's running handler, so the fields below are changed on that one
 * thread, while the public push and config methods only post work. The current decode type, the
 * Surface and the DecoderStrategy stored for that type decide what doReset builds. When a
 * strategy's render flag is off, FPVDecoder hands decoded frames back through its observer and the
 * native player draws them.
 */
package com.briritor.media;

import android.os.Handler;
import android.util.SparseArray;
import android.view.Surface;

import com.briritor.common.foundation.Observable2;
import com.briritor.common.foundation.WorkerService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.core.AppConfig;
import app.util2.AppLog;

public class FPVPlayer extends WorkerService<FPVPlayer, FPVPlayer.Observer> {
    private static final String TAG = "FPVPlayer";
    private final FPVDecoder fpvDecoder;
    /**
     * Strategies keyed by decode type; doReset and doPushRawData both look up the entry for the
     * current decodeType.
     */
    private final SparseArray<DecoderStrategy> strategys;

    /**
     * Zero means no stream type is known yet, so doReset tears everything down and builds nothing.
     */
    private int decodeType;
    /**
     * Native player pointer from native_init, where zero means none exists; the render, decode and
     * unInit calls check it first.
     */
    private long playerHandle;
    /**
     * Geometry and colour format last reported by the decoder, passed to native_renderData; these
     * defaults apply until the first format change.
     */
    private int playerWidth = 1280;
    private int playerHeight = 720;
    private int colorFormat = 19;
    private boolean waitIDRFrame = true;
    private Surface surface;
    private byte[] yData;

    static {
        // Both libraries must be loaded before any native method below runs, which the static
        // block ensures on first use of the class.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("fpvplayer");
    }

    /**
     * Bridge from FPVDecoder output back into this player; the format and frame callbacks are
     * re-posted as tasks so they keep their order with other handler work.
     */
    private final FPVDecoder.ObserverAdapter fpvDecoderObserver = new FPVDecoder.ObserverAdapter() {
        @Override
        public void onOutputFormatChanged(FPVDecoder fpvDecoder, int width, int height, int rgbaColorFormat) {
            pushFormatChanged(width, height, rgbaColorFormat);
        }

        @Override
        public void onOutputFrameData(FPVDecoder fpvDecoder, FPVDecoder.FPVFrame fpvFrame) {
            // Empty frames are skipped, so native_renderData never gets a zero-length buffer.
            if (0 < fpvFrame.getSize()) {
                pushFrameData(fpvFrame.getData());
            }
        }

        @Override
        public void onOutputYData(byte[] yData) {
            FPVPlayer.this.yData = yData;
        }

        @Override
        public void onRenderFrameRateChanged(FPVDecoder fpvDecoder, final int fps, final float actualRenderFrameRate) {
            asyncForeachObservers(new Observable2.Callback2<Observer>() {
                @Override
                public void call(Observer observer) {
                    observer.onRenderFrameRateChanged(FPVPlayer.this, fps, actualRenderFrameRate);
                }
            });
        }
    };

    public FPVPlayer(String name) {
        super(name);

        this.fpvDecoder = new FPVDecoder("fpvDecoder");
        this.strategys = new SparseArray<>();
        this.decodeType = 0;
        this.playerHandle = 0L;

        // Defaults: decode type 1 uses the FFmpeg path, and decode type 2 is stored with type
        // SYSTEM_HART. Both have render false, so FPVDecoder never draws to the Surface itself.
        this.strategys.append(DecoderStrategy.DECODER_TYPE_FFMPEG_SOFT, new DecoderStrategy(DecoderStrategy.DECODER_TYPE_FFMPEG_SOFT, false));
        this.strategys.append(DecoderStrategy.DECODER_TYPE_SYSTEM_SOFT, new DecoderStrategy(DecoderStrategy.DECODER_TYPE_SYSTEM_HART, false));
    }

    public final float actualRenderFrameRate() {
        return this.fpvDecoder.actualRenderFrameRate();
    }

    public void configSurface(final Surface surface) {
        // decodeType is read inside the task on the handler thread, so the surface is paired with
        // whatever type is current when the task runs.
        asyncOnRunningHandler(new Runnable() {
            @Override
            public void run() {
                doReset(decodeType, surface);
            }
        });
    }

    public void decoderStrategy(final int decodeType, final DecoderStrategy decoderStrategy) {
        asyncOnRunningHandler(new Runnable() {
            @Override
            public void run() {
                doDecoderStrategy(decodeType, decoderStrategy);
            }
        });
    }

    @Override
    protected void doStart() {
        super.doStart();

        // Subscribing before the reset means decoder callbacks are already routed here when
        // decoding starts.
        this.fpvDecoder.subscribe(getRunningHandler(), this.fpvDecoderObserver);
        // From the initial state of type 0 and no surface this changes nothing, because
        // doReset(int, Surface) acts only on a difference.
        this.doReset(0, null);
    }

    @Override
    protected void doStop() {
        // Clearing the surface tears down both decoders before the observer is detached; a
        // restarted player stays idle until configSurface supplies a surface again.
        this.doReset(0, null);
        this.fpvDecoder.unsubscribe(this.fpvDecoderObserver);

        super.doStop();
    }

    public byte[] getYData() {
        return yData;
    }

    public final void presetRenderFrameRate(int fps) {
        this.fpvDecoder.presetRenderFrameRate(fps);
    }

    public void pushRawData(final FPVPacket fpvPacket) {
        // Packets arriving while the service is not started are dropped, not queued.
        if (isStart()) {
            asyncOnRunningHandler(new Runnable() {
                @Override
                public void run() {
                    doPushRawData(fpvPacket);
                }
            });
        }
    }

    public void pushRawData(final FPVHandler.FPVRawData fpvRawData) {

        if (isStart()) {
            asyncOnRunningHandler(new Runnable() {
                @Override
                public void run() {
                    doPushRawData(new FPVPacket(fpvRawData));
                }
            });
        }
    }

    public final int presetRenderFrameRate() {
        return fpvDecoder.presetRenderFrameRate();
    }

    @Override
    protected void onDidSubscribe(Handler handler, final Observer observer) {
        super.onDidSubscribe(handler, observer);

        // Rates are read when a subscriber arrives and sent at once, so observers get current
        // values without waiting for the next change.
        final int preset = this.fpvDecoder.presetRenderFrameRate();
        final float actual = this.fpvDecoder.actualRenderFrameRate();
        asyncForeachObservers(new Observable2.Callback2<Observer>() {
            @Override
            public void call(Observer observer) {
                observer.onRenderFrameRateChanged(FPVPlayer.this, preset, actual);
            }
        });
    }

    private void doDecoderStrategy(int decodeType, DecoderStrategy decoderStrategy) {
        DecoderStrategy stored = this.strategys.get(decodeType);
        // An equal strategy for the same key is ignored, which avoids tearing down a running
        // decoder for nothing.
        if (stored == null || stored.render != decoderStrategy.render || stored.type != decoderStrategy.type) {
            // SparseArray.append replaces the value when the key is already present.
            this.strategys.append(decodeType, decoderStrategy);
            this.doReset();
        }
    }

    private void doPushRawData(FPVPacket fpvPacket) {
        // Lost, rect, empty and unknown-type packets never reach a decoder.
        if (fpvPacket != null && fpvPacket.getSize() > 0 && !fpvPacket.isLost() && !fpvPacket.isRect() && fpvPacket.getDecode() != FPVHandler.DECODE_TYPE_UNKNOWN) {
            // The packet's decode value becomes the current decode type. A steady stream does not
            // rebuild on every packet, but a switch of type rebuilds before this packet is
            // decoded.
            this.doReset(fpvPacket.getDecode(), surface);
            byte[] fpvRawData = fpvPacket.getData();

            DecoderStrategy decoderStrategy = strategys.get(decodeType);
            if (decoderStrategy != null) {
                switch (decoderStrategy.type) {
                    case DecoderStrategy.DECODER_TYPE_FFMPEG_SOFT: {
                        // With no native player, for example before a surface is set, the FFmpeg
                        // path drops the packet.
                        if (0 != this.playerHandle) {
                            native_decodeData(fpvRawData, fpvRawData.length, this.playerHandle);
                        }
                        break;
                    }
                    case DecoderStrategy.DECODER_TYPE_SYSTEM_SOFT:
                    case DecoderStrategy.DECODER_TYPE_SYSTEM_HART: {
                        this.fpvDecoder.pushData(fpvPacket);
                        break;
                    }
                }
            }
        }
    }

    private void doReset(int decodeType, Surface surface) {

        // Called for every packet, so the comparison keeps a rebuild to actual changes; the
        // surface is compared by reference.
        if (this.decodeType != decodeType || this.surface != surface) {
            this.decodeType = decodeType;
            this.surface = surface;
            this.doReset();
            AppLog.info(TAG, "reset decodeType =" + decodeType);
        }
    }

    private void doReset() {

        // Teardown runs first in every case, so each rebuild starts from a stopped decoder and a
        // zero handle.
        this.fpvDecoder.stop();

        if (0L != this.playerHandle) {
            native_unInit(this.playerHandle);
            this.playerHandle = 0L;
        }
        this.waitIDRFrame = true;

        if (0 != this.decodeType && null != this.surface) {
            DecoderStrategy decoderStrategy = this.strategys.get(decodeType);
            if (decoderStrategy == null) {
                return;
            }
            // With render true FPVDecoder draws straight to the surface. With render false it gets
            // null and a native player is created to draw the frames it returns.
            Surface render = decoderStrategy.render ? surface : null;

            // Example with the defaults: decodeType 2 finds type SYSTEM_HART with render false, so
            // render is null, native_init(surface) creates the player, and fpvDecoder.start(null,
            // 4) runs. Frames then come back through onOutputFrameData and are drawn by
            // native_renderData.
            switch (decoderStrategy.type) {
                case DecoderStrategy.DECODER_TYPE_FFMPEG_SOFT: {
                    // The FFmpeg path builds a player only for decode type 1; under other types
                    // nothing is created and doPushRawData drops the packets.
                    if (1 == this.decodeType && 0 == this.playerHandle) {
                        this.playerHandle = native_init(this.surface);
                    }
                    break;
                }
                case DecoderStrategy.DECODER_TYPE_SYSTEM_SOFT: {
                    if (1 == this.decodeType) {
                        if (null == render) {
                            this.playerHandle = native_init(this.surface);
                        }
                        this.fpvDecoder.start(render, 1);
                    } else if (2 == this.decodeType) {
                        if (null == render && 0L == this.playerHandle) {
                            this.playerHandle = native_init(this.surface);
                        }
                        this.fpvDecoder.start(render, 3);
                    }
                    break;
                }
                case DecoderStrategy.DECODER_TYPE_SYSTEM_HART: {
                    if (1 == this.decodeType) {
                        if (null == render && 0L == this.playerHandle) {
                            this.playerHandle = native_init(this.surface);
                        }
                        this.fpvDecoder.start(render, 2);
                    } else if (2 == this.decodeType) {
                        if (null == render && 0L == this.playerHandle) {
                            this.playerHandle = native_init(this.surface);
                        }
                        this.fpvDecoder.start(render, 4);
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            AppLog.info(TAG, "decodeType = " + decodeType + ", surface = " + surface);
        }
    }

    private native long native_init(Surface surface);

    private native boolean native_renderData(byte[] yuv, int length, int width, int height, int rgbaColorFormat, long playerHandle);

    private native boolean native_decodeData(byte[] fpvRawData, int length, long playerHandle);

    private native void native_unInit(long playerHandle);

    private void pushFormatChanged(final int width, final int height, final int rgbaColorFormat) {
        if (isStart()) {
            asyncOnRunningHandler(new Runnable() {
                @Override
                public void run() {
                    // These tasks run on the same handler as the pushFrameData tasks, so frames
                    // posted later are drawn with these values.
                    playerWidth = width;
                    playerHeight = height;
                    colorFormat = rgbaColorFormat;

                    AppConfig.retryCount = height;
                }
            });
        }
    }

    private void pushFrameData(final byte[] data) {
        if (isStart()) {
            asyncOnRunningHandler(new Runnable() {
                @Override
                public void run() {
                    // A frame that arrives after a reset has cleared the handle is dropped.
                    if (0L != playerHandle) {
                        native_renderData(data, data.length, playerWidth, playerHeight, colorFormat, playerHandle);
                    }
                }
            });
        }
    }//end pushFrameData()

    public interface Observer extends WorkerService.StartListener<FPVPlayer> {

        void onRenderFrameRateChanged(FPVPlayer fpvPlayer, int presetRenderFrameRate, float actualRenderFrameRate);

        @Override
        void onStartChanged(FPVPlayer service, boolean isStart);
    }

    public static abstract class ObserverAdapter extends WorkerService.AbstractStartListener<FPVPlayer> implements FPVPlayer.Observer {

        @Override
        public void onRenderFrameRateChanged(FPVPlayer fpvDecoder, int presetRenderFrameRate, float actualRenderFrameRate) {
        }
    }

    /**
     * Pairs one of the three decoder type constants with whether FPVDecoder should draw to the
     * surface directly. Instances are immutable and are compared field by field in
     * doDecoderStrategy.
     */
    public static final class DecoderStrategy {
        public static final int DECODER_TYPE_FFMPEG_SOFT = 1;
        public static final int DECODER_TYPE_SYSTEM_SOFT = 2;
        public static final int DECODER_TYPE_SYSTEM_HART = 3;

        private final int type;
        private final boolean render;

        public DecoderStrategy(@DecoderType int type, boolean render) {
            this.type = type;
            this.render = render;
        }

        public int getType() {
            return type;
        }

        public boolean isRender() {
            return render;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface DecoderType {
        }
    }
}
