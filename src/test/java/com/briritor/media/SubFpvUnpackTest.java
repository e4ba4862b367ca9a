/*
 * Feeds hand-built fragments to SubFpvUnpack: the payloads of one frame are joined in order and
 * handed back once its last fragment arrives, and a frame whose sequence numbers skip one is still
 * handed back but marked lost.
 */
package com.briritor.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The FPV stream's fragments are joined into whole H.264 frames; a frame missing a fragment is
 * marked lost (the player skips those).
 */
@RunWith(RobolectricTestRunner.class)
public class SubFpvUnpackTest {
    /**
     * Payload of the first fragment; it ends up at the start of the joined frame.
     */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1f};

    /**
     * Builds an 11-byte header plus the payload: byte 0 is 0x90, byte 1 holds 1 for a first
     * fragment and 2 for a last one, bytes 5–6 hold the sequence number and bytes 7–8 the
     * timestamp, both low byte first; the other header bytes stay zero.
     */
    private static byte[] fragment(boolean first, boolean last, int seq, int timestamp, byte[] payload) {
        byte[] data = new byte[11 + payload.length];
        data[0] = (byte) 0x90;
        data[1] = (byte) ((first ? 1 : 0) | (last ? 2 : 0));
        data[5] = (byte) seq;
        data[6] = (byte) (seq >> 8);
        data[7] = (byte) timestamp;
        data[8] = (byte) (timestamp >> 8);
        System.arraycopy(payload, 0, data, 11, payload.length);
        return data;
    }

    @Test
    public void joinsFragmentsAndMarksAFrameWithAGap() {
        SubFpvUnpack unpack = new SubFpvUnpack();
        // A first fragment alone completes no frame, so nothing comes back yet.
        assertTrue(unpack.execute(fragment(true, false, 1, 100, SPS)).isEmpty());
        List<FPVPacket> frames = unpack.execute(fragment(false, true, 2, 100, new byte[]{9, 8}));
        assertEquals(1, frames.size());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1f, 9, 8}, frames.get(0).getData());
        // The fragments' timestamp of 100 comes out as a pts of 9000.
        assertEquals(9000, frames.get(0).getPts());
        assertFalse(frames.get(0).isLost());

        // Fragment 4 of the next frame never comes.
        unpack.execute(fragment(true, false, 3, 200, new byte[]{1}));
        // Sequence 3 is followed by 5, so 4 is missing and the frame for timestamp 200 comes back
        // lost.
        frames = unpack.execute(fragment(false, true, 5, 200, new byte[]{2}));
        assertEquals(1, frames.size());
        assertTrue(frames.get(0).isLost());
    }
}
