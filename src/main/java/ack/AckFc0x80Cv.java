package ack;

import app.ack.Matrix36Ack;

/**
 * The vision module's obstacle frame (CV 0x0F/0x04), which MessageDispatcher reads as
 * AckFc0x80Cv: the radar's 36 distances (see Matrix36Ack).
 */
public class AckFc0x80Cv extends Matrix36Ack {
}
