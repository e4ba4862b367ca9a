/*
 * Gives subclasses an ArcPathCalculator and five ARGB colors: gray, green and light pink are
 * translucent (alpha 100, 102, 128), while red and dark green are opaque.
 */
package app.map.overlay;

import android.graphics.Color;

import app.image.ArcPathCalculator;

public abstract class MapColorScheme {
    protected ArcPathCalculator styleHelper = new ArcPathCalculator();

    protected int colorGray = Color.argb(100, 0x77, 0x77, 0x88);
    protected int colorRed = Color.argb(255, 0xff, 0x47, 0x47);
    protected int colorPinkLight = Color.argb(128, 0xff, 0x8a, 0x8a);
    protected int colorGreen = Color.argb(102, 0x00, 0xff, 0x67);
    protected int colorDarkGreen = Color.argb(255, 0x09, 0xbf, 0x28);
}
