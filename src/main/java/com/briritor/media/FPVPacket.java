/*
 * Carries one encoded video payload in a Netty ByteBuf with its pts, loss, rect and IDR flags,
 * receive timestamps and decode type. getData returns the backing array without copying when it
 * spans exactly the readable bytes. Otherwise it copies once into cacheBytes and swaps the buffer
 * for an empty one, after which getSize reports the cached length.
 */
package com.briritor.media;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Arrays;

public final class FPVPacket {
	public ByteBuf byteBuf = Unpooled.buffer();
	long pts = System.nanoTime();
	boolean isLost = false;
	boolean isRect = false;
	final long recvInDate;
	long recvOutDate;
	byte[] cacheBytes;
	int decode = FPVHandler.DECODE_TYPE_HEVC;
	boolean isIDRFrame = false;

	public FPVPacket(byte[] srcBytes) {
		byteBuf = Unpooled.wrappedBuffer(srcBytes);
		recvInDate = System.currentTimeMillis();
		recvOutDate = recvInDate;
	}

	public byte[] getData() {
		// Example: a fully readable wrapped 100-byte array is returned as is; with 4 bytes already
		// read, the remaining 96 are copied into cacheBytes.
		if (byteBuf.isReadable() && byteBuf.readableBytes() == byteBuf.array().length) {
			return byteBuf.array();
		}
		if (cacheBytes == null) {
			if (byteBuf.isReadable()) {
				cacheBytes = new byte[byteBuf.readableBytes()];
				byteBuf.getBytes(byteBuf.readerIndex(), cacheBytes);
				byteBuf = Unpooled.buffer(0);
			} else {
				cacheBytes = new byte[0];
			}
		}

		return cacheBytes;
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

	public long getRecvInDate() {
		return recvInDate;
	}

	public long getRecvOutDate() {
		return recvOutDate;
	}

	public long getRecvDuration() {
		return recvOutDate - recvInDate;
	}

	public int getSize() {
		if (byteBuf.isReadable()) {
			return byteBuf.readableBytes();
		} else if (cacheBytes != null) {
			return cacheBytes.length;
		} else {
			return 0;
		}
	}

	public boolean isIDRFrame() {
		return isIDRFrame;
	}

	public int getDecode() {
		return decode;
	}

	@Override
	public String toString() {
		return "FPVPacket{" +
				"byteBuf=" + byteBuf.readableBytes() +
				", pts=" + pts +
				", isLost=" + isLost +
				", isRect=" + isRect +
				", recvInDate=" + recvInDate +
				", recvOutDate=" + recvOutDate +
				", cacheBytes=" + Arrays.toString(cacheBytes) +
				", decode=" + decode +
				", isIDRFrame=" + isIDRFrame +
				'}';
	}

	/**
	 * Copies payload, pts, lost and IDR flags, timestamps and decode type from the raw data;
	 * isRect stays false.
	 */
	public FPVPacket(FPVHandler.FPVRawData rawData) {

		byteBuf = Unpooled.wrappedBuffer(rawData.getData());
		pts = rawData.getPts();
		isLost = rawData.isLost();
		recvInDate = rawData.getRecvInDate();
		recvOutDate = rawData.getRecvOutDate();
		decode = rawData.getDecode();
		isIDRFrame = rawData.isIDRFrame();
	}

	/**
	 * Keeps the default empty buffer and a pts taken from System.nanoTime.
	 */
	FPVPacket() {
		recvInDate = System.currentTimeMillis();
		recvOutDate = recvInDate;
	}
}
