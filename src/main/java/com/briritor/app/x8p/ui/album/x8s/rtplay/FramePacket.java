/*
 * Holds one decoder input frame: its bytes and its presentation timestamp.
 */
package com.briritor.app.x8p.ui.album.x8s.rtplay;

public class FramePacket {
    byte[] data;
    long timestamp;
}
