// Stand-in for Microsoft Maps' MapScene: a location and zoom level for the view.
package com.microsoft.maps;

public class MapScene {
    private final Geopoint location;
    private final double zoomLevel;

    private MapScene(Geopoint location, double zoomLevel) {
        this.location = location;
        this.zoomLevel = zoomLevel;
    }

    public static MapScene createFromLocationAndZoomLevel(Geopoint location, double zoomLevel) {
        return new MapScene(location, zoomLevel);
    }

    public Geopoint getLocation() {
        return location;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }
}
