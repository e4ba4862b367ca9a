/*
 * Holds one record parsed from a cached segment file: its header fields and its payload.
 */
package com.briritor.app.x8p.ui.album.x8s.rtplay;

public class MediaChunk {
    byte marker = (byte) 0xFC;
    byte version = 1;
    int length;
    int position;
    byte flags;
    byte[] payload;
}
