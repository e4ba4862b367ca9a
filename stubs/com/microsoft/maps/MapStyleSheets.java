// Stand-in for Microsoft Maps' MapStyleSheets: one instance per built-in style, so styles compare by identity.
package com.microsoft.maps;

public final class MapStyleSheets {
    private static final MapStyleSheet AERIAL = new MapStyleSheet("aerial");
    private static final MapStyleSheet AERIAL_WITH_OVERLAY = new MapStyleSheet("aerialWithOverlay");
    private static final MapStyleSheet ROAD_LIGHT = new MapStyleSheet("roadLight");

    private MapStyleSheets() {
    }

    public static MapStyleSheet aerial() {
        return AERIAL;
    }

    public static MapStyleSheet aerialWithOverlay() {
        return AERIAL_WITH_OVERLAY;
    }

    public static MapStyleSheet roadLight() {
        return ROAD_LIGHT;
    }
}
