/*
 * Holds shared colours as ARGB ints, alpha first, along with an ArcRouteCalculator for subclasses;
 * these are instance fields, so each subclass instance builds its own.
 */
package app.map.overlay2;

import android.graphics.Color;

import app.geo.ArcRouteCalculator;

/**
 * 颜色调色板，全局颜色
 */
public abstract class MapColorPalette {

    protected ArcRouteCalculator arcCalculator = new ArcRouteCalculator();
    protected int grayColor = Color.argb(100, 119, 119, 136);
    protected int redColor = Color.argb(255, 255, 71, 71);
    protected int softRedColor = Color.argb(128, 255, 138, 138);
    protected int softGreenColor = Color.argb(102, 0, 255, 103);
    protected int greenColor = Color.argb(255, 9, 191, 40);
}
