// Stand-in for Microsoft Maps' MapTappedEventArgs: where the map was tapped.
package com.microsoft.maps;

import android.graphics.Point;

public class MapTappedEventArgs {
    public final Geopoint location;
    public final Point position;

    public MapTappedEventArgs(Geopoint location, Point position) {
        this.location = location;
        this.position = position;
    }
}
