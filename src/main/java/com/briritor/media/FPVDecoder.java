/*
 * Decodes FPV video packets with an Android MediaCodec in asynchronous callback mode. Each frame
 * is either rendered to a Surface or copied out as bytes. Pushed packets are posted to the running
 * handler and wait in decodeCache. They are queued into input indices that the codec callback
 * reports as idle, and a FrameInfo keyed by pts links each decoded output back to its packet.
 * Output buffers are released at once, or held in renderCache and paced to presetRenderFrameRate
 * by doRender, which a periodic task also drives. A second task turns renderFrameCount into a
 * measured frame rate for observers.
 */
package com.briritor.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import com.briritor.common.foundation.Observable2.Callback2;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.common.foundation.WorkerService;

import app.core.AppContextHolder;
import app.util2.AppLog;
import handler.HandlerPoster;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class FPVDecoder extends WorkerService<FPVDecoder, FPVDecoder.Observer> {

	private static final String TAG = "FPVDecoder";
	/**
	 * Cap for decodeCache: doPushData drops the oldest packet only when more than this are held,
	 * so the cache can reach 11 entries just after an add.
	 */
	private static final int DECODE_CACHE_LIMTE = 10;
	/**
	 * With more than this many outputs waiting, doRender releases the oldest without waiting for
	 * the frame interval.
	 */
	private static final int RENDER_CACHE_LIMTE = 2;
	/**
	 * Selectors read by makeCodec and makeFormat. The soft types request a codec by name; the HART
	 * types let the platform pick a decoder for the MIME type.
	 */
	public static final int DECODE_TYPE_H264_SOFT   = 1;
	public static final int DECODE_TYPE_H264_HART   = 2;
	public static final int DECODE_TYPE_HEVC_SOFT   = 3;
	public static final int DECODE_TYPE_HEVC_HART   = 4;


	private static final int VIDEO_WIDTH = 1280;
	private static final int VIDEO_HEIGHT = 720;

	@Retention(RetentionPolicy.SOURCE)
	public @interface DecodeType {}


	/**
	 * Pairs a queued packet with the time it entered the codec. It is stored in frameInfos under
	 * the packet's pts, so the output callback can find it from presentationTimeUs.
	 */
	private static final class FrameInfo {
		private FPVPacket packet;
		private long inDate;
	}

	/**
	 * Input buffer indices offered by the codec and not yet filled; being a HashSet, doDecode
	 * takes them in no fixed order.
	 */
	private final HashSet<Integer> idleIndexs = new HashSet<>();
	private final ArrayList<FPVPacket> decodeCache = new ArrayList<>();
	private final HashMap<Long, FrameInfo> frameInfos = new HashMap<>();
	private final ArrayList<Integer> renderCache = new ArrayList<>();

	private MediaFormat format;

	private MediaCodec codec;
	private Surface surface;
	private boolean waitIDRFrame = true;

	private PeriodicTask renderTimer;
	private PeriodicTask renderFrameCountTimer;

	private int type=DECODE_TYPE_HEVC_HART;

	/**
	 * Time of the last paced release, compared with 1000 / rate in doRender.
	 */
	private long renderDatePre = System.currentTimeMillis();

	private volatile int presetRenderFrameRate = 30;
	private volatile float actualRenderFrameRate = 0;

	private long renderFrameCountDate = System.currentTimeMillis();
	private int renderFrameCount = 0;
	private long prefixOutDecodeDate = System.currentTimeMillis();



	/**
	 * Per-frame report for observers: data is filled only when no Surface is set, and the timing
	 * fields come from the matching packet and FrameInfo.
	 */
	public static final class FPVFrame {

		private byte[] data;
		private long pts = 0L;
		private boolean isLost = false;
		private boolean isRect = false;
		private boolean isIDRFrame = false;
		private long recvInDate = 0L;
		private long recvOutDate = 0L;
		private long size = 0L;
		private long decodeInDate = 0L;
		private long decodeOutDate = 0L;

		public byte[] getData() {
			return data;
		}

		public long getPts() {
			return pts;
		}

		public boolean isLost() {
			return isLost;
		}

		public boolean isRect() {
			return isRect;
		}

		public boolean isIDRFrame() {
			return isIDRFrame;
		}

		public long getRecvInDate() {
			return recvInDate;
		}

		public long getRecvOutDate() {
			return recvOutDate;
		}

		public long getRecvDuration() {
			return recvOutDate - recvInDate;
		}

		public long getSize() {
			return size;
		}

		public long getDecodeInDate() {
			return decodeInDate;
		}

		public long getDecodeOutDate() {
			return decodeOutDate;
		}

		public long getDecodeDuration() {
			return decodeOutDate - decodeInDate;
		}
	}

	public interface Observer extends StartListener<FPVDecoder> {

		void onRenderFrameRateChanged(FPVDecoder source, int presetRate, float actualRate);
		void onOutputFormatChanged(FPVDecoder source, int width, int height, int colorFormat);
		void onOutputFrameData(FPVDecoder source, FPVFrame frame);
		void onOutputYData(byte[] yData);

		@Override
		void onStartChanged(FPVDecoder source, boolean started);
	}

	/**
	 * Supplies empty defaults for three callbacks; onOutputYData has none here, so concrete
	 * subclasses must implement it.
	 */
	public abstract static class ObserverAdapter extends WorkerService.AbstractStartListener<FPVDecoder>
			implements Observer {

		@Override
		public void onOutputFormatChanged(FPVDecoder source, int width, int height, int colorFormat) {}

		@Override
		public void onOutputFrameData(FPVDecoder source, FPVFrame frame) {}

		@Override
		public void onRenderFrameRateChanged(FPVDecoder source, int presetRate, float actualRate) {}
	}

	public FPVDecoder(String name) {
		super(name);
	}

	

	/**
	 * A recoverable codec error rebuilds the session through doStartCodec, and an error that is
	 * only transient is ignored. Any other codec error resets the codec and clears every queue.
	 */
	private void onException(Exception e) {
		if (e instanceof MediaCodec.CodecException) {
			MediaCodec.CodecException e1 = (MediaCodec.CodecException)e;
			if (e1.isRecoverable() || e1.isTransient()) {
				if (e1.isRecoverable()) {
					doStartCodec();
				}
			} else {
				doResetCodec();
			}
		} else if (e instanceof IllegalStateException) {
		}
	}

	/**
	 * Feeds packets in arrival order into idle input buffers until either side runs out. A packet
	 * leaves decodeCache, and its index leaves idleIndexs, only after queueInputBuffer succeeds,
	 * so on failure both stay and the loop stops. An index that yields no buffer is dropped and
	 * the next one is tried.
	 */
	private void doDecode() {
		while (!decodeCache.isEmpty() && !idleIndexs.isEmpty()) {
			Integer index = idleIndexs.iterator().next();
			ByteBuffer inputBuffer = null;
			try {
				inputBuffer = codec.getInputBuffer(index);
			} catch (Exception e) {
				AppLog.error(TAG, "get input buffer exception", e);
			}
			if (inputBuffer == null) {
				idleIndexs.remove(index);
				continue;
			}
			FPVPacket packet = decodeCache.get(0);
			byte[] data = packet.getData();
			inputBuffer.clear();
			inputBuffer.put(data);
			try {
				codec.queueInputBuffer(index, 0, data.length, packet.getPts(), 0);
				decodeCache.remove(0);
				idleIndexs.remove(index);

				FrameInfo frameInfo = new FrameInfo();
				frameInfo.packet = packet;
				frameInfo.inDate = System.currentTimeMillis();
				// The output callback looks frames up by this pts, so a second queued packet with
				// the same pts replaces the earlier entry.
				frameInfos.put(packet.getPts(), frameInfo);
			} catch (Exception e) {
				AppLog.error(TAG, "queue input buffer exception", e);
				break;
			}
		}
	}

	// Releases the oldest cached buffer once the frame interval has passed,
	// the cache is over its limit, or no input buffer is idle.
	private void doRender(Integer index) {
		if (index != null) {
			renderCache.add(index);
		}
		long now = System.currentTimeMillis();
		int rate = presetRenderFrameRate;
		// Example: rate 30 gives 1000 / 30 = 33 ms by integer division, so a frame arriving 20 ms
		// after the last release waits unless three are held or no input is idle. Rate 0 or below
		// releases at once.
		if (!renderCache.isEmpty() && 
			(rate <= 0 || now - renderDatePre >= 1000 / rate
			|| renderCache.size() > RENDER_CACHE_LIMTE
			|| idleIndexs.isEmpty()
			)
		) {
			Integer outputIndex = renderCache.remove(0);
			try {
				// true sends the buffer to the configured Surface; the count and timestamp still
				// advance if this throws.
				codec.releaseOutputBuffer(outputIndex, true);
			} catch (Exception e) {
				AppLog.error(TAG, "doRender releaseOutputBuffer", e);
			}
			renderFrameCount += 1;
			renderDatePre = now;
		}
	}

	/**
	 * Oldest packets are dropped to honour the cap and null or empty packets are skipped. doDecode
	 * then queues as many as idle inputs allow, and a null list still triggers it.
	 */
	private void doPushData(ArrayList<FPVPacket> packets) {
		if (packets != null) {
			for (FPVPacket packet : packets) {
				if (decodeCache.size() > DECODE_CACHE_LIMTE) {
					decodeCache.remove(0);
					AppLog.info(TAG, "decodeCache.size() > DECODE_CACHE_LIMTE, remove 0");
				}
				if (packet != null && packet.getData().length > 0) {
					decodeCache.add(packet);
				}
			}
		}
		doDecode();
	}

	/**
	 * reset returns the codec to its uninitialized state and doStartCodec configures it again; the
	 * queues are cleared even if that fails.
	 */
	private void doResetCodec() {
		try {
			codec.reset();
			doStartCodec();
		} catch (Exception e) {
			AppLog.error(TAG, "reset media codec exception", e);
		}
		idleIndexs.clear();
		frameInfos.clear();
		decodeCache.clear();
		renderCache.clear();
		waitIDRFrame = true;
	}

	/**
	 * Stops first so configure starts from a known state, and sets the callback before configure
	 * as asynchronous mode requires. Returns false if any step throws.
	 */
	private boolean doStartCodec() {
		doStopCodec();
		try {
			codec.setCallback(codecCallback);
			codec.configure(format, surface, null, 0);
			codec.start();
		} catch (Exception e) {
			AppLog.debug(TAG, "start media codec exception:"+e.getMessage());
			return false;
		}
		waitIDRFrame = true;
		return true;
	}

	private void doStopCodec() {
		try {
			codec.stop();
		} catch (Exception e) {
			AppLog.error(TAG, "stop media codec exception", e);
		}
		// Indices from a stopped session are no longer valid, so every queue and pending FrameInfo
		// is discarded.
		idleIndexs.clear();
		frameInfos.clear();
		decodeCache.clear();
		renderCache.clear();
		waitIDRFrame = true;
	}

	private void doReleaseCodec() {
		try {
			codec.release();
		} catch (Exception e) {
			AppLog.error(TAG, "release media codec exception", e);
		}
		idleIndexs.clear();
		frameInfos.clear();
		decodeCache.clear();
		renderCache.clear();
		waitIDRFrame = true;
	}

	private void doResetActualRenderFrameRate(float frameRate) {
		actualRenderFrameRate = frameRate;
		asyncForeachObservers(new Callback2<Observer>() {
			@Override
			public void call(Observer observer) {
				observer.onRenderFrameRateChanged(FPVDecoder.this, presetRenderFrameRate, actualRenderFrameRate);
			}
		});
	}

	/**
	 * Codec callbacks share idleIndexs, decodeCache, renderCache and frameInfos with the methods
	 * above.
	 */
	private final MediaCodec.Callback codecCallback = new MediaCodec.Callback() {

		@Override
		public void onInputBufferAvailable(MediaCodec codec, int index) {
			idleIndexs.add(index);
			doDecode();
		}

		@Override
		public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
			boolean isRender = surface != null;
			FPVFrame frame = new FPVFrame();

			if (!isRender) {
				// Reads from position 0 up to offset plus size, so any leading offset bytes are
				// included.
				ByteBuffer buffer = codec.getOutputBuffer(index);
				buffer.position(0);
				buffer.limit(info.offset + info.size);
				frame.data = new byte[buffer.remaining()];
				buffer.get(frame.data);
			}
			frame.pts = info.presentationTimeUs;
			byte[] bytes=null;
			// When columnCount equals 5 no Y-data array is built and observers receive null from
			// onOutputYData; release handling is the same in both branches.
			if(AppContextHolder.columnCount==5)
			{
				if (isRender && presetRenderFrameRate > 0) {
					doRender(index);
				} else {
					// Without pacing, frames still held in renderCache are released first, so the
					// current frame never overtakes an older one.
					while (!renderCache.isEmpty()) {
						int i = renderCache.remove(0);
						codec.releaseOutputBuffer(i, isRender);
						renderFrameCount += 1;
						AppLog.info(TAG, "Render cache frame, index: " + i);
					}
					try {
						codec.releaseOutputBuffer(index, isRender);
					} catch (IllegalStateException e) {

					}

					renderFrameCount += 1;
				}
			}
			else {
				try {
					// Read while the index is still dequeued, before the release below. The first
					// width × height bytes are copied, for example 1280 × 720 = 921600. When
					// rendering to a Surface, frame.data is null and the array is left unfilled.
					int y_size = codec.getOutputFormat(index).getInteger("width") * codec.getOutputFormat(index).getInteger("height");
					bytes = new byte[y_size];
					if (frame.data != null) {
						System.arraycopy(frame.data, 0, bytes, 0, y_size);
					}
				} catch (IllegalStateException e) {
					AppLog.error(TAG, "getOutputFormat IllegalStateException", e);
				}
				if (isRender && presetRenderFrameRate > 0) {
					doRender(index);
				} else {
					while (!renderCache.isEmpty()) {
						int i = renderCache.remove(0);
						codec.releaseOutputBuffer(i, isRender);
						renderFrameCount += 1;
						AppLog.info(TAG, "Render cache frame, index: " + i);
					}
					try {
						codec.releaseOutputBuffer(index, isRender);
					} catch (IllegalStateException e) {

					}

					renderFrameCount += 1;
				}
			}



			// Removing the entry keeps frameInfos bounded; an output with no matching pts is still
			// released but reaches no observer.
			FrameInfo frameInfo = frameInfos.remove(info.presentationTimeUs);
			if (frameInfo == null) {
				AppLog.info(TAG, "No find frameInfo, index: " + index + ", pts: " + info.presentationTimeUs);
				return;
			}

			FPVPacket packet = frameInfo.packet;
			frame.isLost = packet.isLost();
			frame.isRect = packet.isRect();
			frame.isIDRFrame = packet.isIDRFrame();
			frame.recvInDate = packet.getRecvInDate();
			frame.recvOutDate = packet.getRecvOutDate();
			frame.size = packet.getSize();
			frame.decodeInDate = frameInfo.inDate;
			frame.decodeOutDate = System.currentTimeMillis();

			prefixOutDecodeDate = frame.decodeOutDate;
			final byte[] finalYData = bytes;
			asyncForeachObservers(new Callback2<Observer>() {
				@Override
				public void call(Observer observer) {
					observer.onOutputFrameData(FPVDecoder.this, frame);
					observer.onOutputYData(finalYData);

				}
			});
		}
		@Override
		public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            AppLog.info(TAG, "onOutputFormatChanged, format: " + format.toString());
			int width = format.getInteger("width");
			int height = format.getInteger("height");
			int colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);

			AppLog.info(TAG, "video width=" + width + ", height=" + height + ", colorFormat=" + colorFormat);

			asyncForeachObservers(new Callback2<Observer>() {
				@Override
				public void call(Observer observer) {
					observer.onOutputFormatChanged(FPVDecoder.this, width, height, colorFormat);
				}
			});
		}

		@Override
		public void onError(MediaCodec codec, MediaCodec.CodecException e) {
			AppLog.error(TAG, "decode onError", e);
			onException(e);
		}
	};


	/**
	 * Used by the next doRender or output callback; zero or less disables pacing. Observers are
	 * told at once, along with the last measured rate.
	 */
	public void presetRenderFrameRate(int frameRate) {
		this.presetRenderFrameRate = frameRate;
		asyncForeachObservers(new Callback2<Observer>() {
			@Override
			public void call(Observer observer) {
				observer.onRenderFrameRateChanged(FPVDecoder.this, frameRate, actualRenderFrameRate);
			}
		});
	}

	public int presetRenderFrameRate() {
		return presetRenderFrameRate;
	}

	public float actualRenderFrameRate() {
		return actualRenderFrameRate;
	}

	/**
	 * Unlike the list overload, packets flagged rect or lost are discarded here; nothing is posted
	 * unless the service is started.
	 */
	public void pushData(FPVPacket packet) {
		if (isStart() && packet != null && packet.getData().length > 0) {
			if (packet.isRect() || packet.isLost()) {
				return ;
			}
			asyncOnRunningHandler(new Runnable() {
				@Override
				public void run() {
					ArrayList<FPVPacket> packets  = new ArrayList<>();
					packets.add(packet);
					doPushData(packets);
				}
			});
		}
	}

	public void pushData(ArrayList<FPVPacket> packets) {
		if (isStart() && packets != null && !packets.isEmpty()) {
			asyncOnRunningHandler(new Runnable() {
				@Override
				public void run() {
					doPushData(packets);
				}
			});
		}
	}

	/**
	 * If building the format or codec throws, the error is logged and super.doStart is skipped,
	 * yet both timers are still created. Each timer is made only when null, so repeated starts do
	 * not stack tasks.
	 */
	@Override
	protected void doStart() {
		try {
			format=makeFormat(type);
			codec=makeCodec(type);
			doStartCodec();
			super.doStart();
		} catch (Exception e) {
			AppLog.error(TAG, "create media codec exception", e);
		}

		if (renderTimer == null) {
			renderTimer = PeriodicTask.builder().setInitialDelay(0).setPeriod(0.005)
					.setEndless(true).setHandlerTask(getRunningHandler(), new Runnable() {
						@Override
						public void run() {
							// null only re-checks pacing, so a held frame is released once its
							// interval passes even if no new output arrives.
							doRender(null);
						}
					}).build();
			renderTimer.start();
		}

		if (renderFrameCountTimer == null) {
			renderFrameCountTimer =  PeriodicTask.builder().setInitialDelay(0).setPeriod(1).setEndless(true).setHandlerTask(getRunningHandler(), new Runnable() {
				@Override
				public void run() {
					long now = System.currentTimeMillis();
					// Divides by the real elapsed time: 31 frames over 1.03 s gives about 30.1.
					float t = (now - renderFrameCountDate) / 1000f;
					doResetActualRenderFrameRate(renderFrameCount / t);
					renderFrameCountDate = now;
					renderFrameCount = 0;
				}
			}).build();
			renderFrameCountTimer.start();
		}
	}

	@Override
	protected void doStop() {
		if (renderFrameCountTimer != null) {
			renderFrameCountTimer.stop();
			renderFrameCountTimer = null;
			doResetActualRenderFrameRate(0);
		}

		if (renderTimer != null) {
			renderTimer.stop();
			renderTimer = null;
		}

		// The render timer calls releaseOutputBuffer, so both timers are stopped before the codec
		// is released and set to null.
		doReleaseCodec();
		renderFrameCount = 0;
		format = null;
		codec = null;
		surface = null;
		prefixOutDecodeDate = System.currentTimeMillis();
		super.doStop();
	}

	public final synchronized void start(Surface surface) {
		start(surface,DECODE_TYPE_HEVC_HART);
	}
	/**
	 * With no surface, decoded frames are copied into FPVFrame data instead of being rendered.
	 */
	public final synchronized void start(int type) {
		start(null,type);
	}

	public final synchronized void start(Surface surface,int type) {
		this.surface = surface;
		this.type=type;
		start();
	}

	@Override
	protected void onDidSubscribe(Handler handler, final Observer observer) {
		super.onDidSubscribe(handler, observer);
		final FPVDecoder self = this;
		final int preset = presetRenderFrameRate;
		final float actual = actualRenderFrameRate;
		HandlerPoster.post(handler, new Runnable() {
			@Override
			public void run() {
				observer.onRenderFrameRateChanged(self, preset, actual);
			}
		});
	}

	private static MediaCodec makeCodec(int type) throws IOException {
		switch (type) {
			case DECODE_TYPE_H264_SOFT:
				return MediaCodec.createByCodecName("OMX.google.h264.decoder");
			case DECODE_TYPE_H264_HART:
				return MediaCodec.createDecoderByType("video/avc");
			case DECODE_TYPE_HEVC_SOFT:
				return MediaCodec.createByCodecName("OMX.google.hevc.decoder");
			case DECODE_TYPE_HEVC_HART:
				return MediaCodec.createDecoderByType("video/hevc");
			default:
				AppLog.info(TAG, "doStart makeCodec type=" + type );
				return  null;
		}
	}
	/**
	 * Soft and hard variants of one codec share a format; unknown types leave it null.
	 */
	private static MediaFormat makeFormat(int type) {
		MediaFormat format=null;
		switch (type) {
			case DECODE_TYPE_H264_SOFT:
			case DECODE_TYPE_H264_HART:
				format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, VIDEO_WIDTH, VIDEO_HEIGHT);
				break;
			case DECODE_TYPE_HEVC_SOFT:
			case DECODE_TYPE_HEVC_HART:
				format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, VIDEO_WIDTH, VIDEO_HEIGHT);
				break;
			default:
				break;
		}
		AppLog.info(TAG, "doStart MediaFormat=" + type );
		return format;
	}
}
