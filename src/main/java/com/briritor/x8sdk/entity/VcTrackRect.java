package com.briritor.x8sdk.entity;

import android.graphics.RectF;

/**
 * One tracked object in normalised frame coordinates, with its class.
 */
public class VcTrackRect {
    public final RectF rectF = new RectF();
    public int classifier;
}
