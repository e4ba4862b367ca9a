/*
 * Callback interface for video frame data in three forms and for TrackTarget values; the raw-data
 * method passes the buffer with its size as a separate int.
 */
package com.briritor.media;

import java.nio.ByteBuffer;

import app.ack.TrackTarget;

public interface OnX8VideoFrameBufferListener {
    void onFrameBuffer(byte[] frameBuffer);

    void onH264Frame(ByteBuffer byteBuffer);
    /**
     * 图传数据
     *
     * @param buffer 缓冲区
     * @param size   大小
     */
    void onH264RawData(byte[] buffer, int size);

    void onNativePushTracking(TrackTarget trackTarget);
}
