// Stand-in for Microsoft Maps' MapCamera: location and heading of the view.
package com.microsoft.maps;

public class MapCamera {
    private final Geopoint location;
    private final double heading;

    public MapCamera(Geopoint location, double heading) {
        this.location = location;
        this.heading = heading;
    }

    public Geopoint getLocation() {
        return location;
    }

    public double getHeading() {
        return heading;
    }
}
