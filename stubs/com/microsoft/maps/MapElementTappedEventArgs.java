// Stand-in for Microsoft Maps' MapElementTappedEventArgs: where, and which elements, were tapped.
package com.microsoft.maps;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class MapElementTappedEventArgs {
    public final Geopoint location;
    public final Point position;
    public final List<MapElement> mapElements;

    public MapElementTappedEventArgs(Geopoint location, Point position, List<MapElement> mapElements) {
        this.location = location;
        this.position = position;
        this.mapElements = new ArrayList<>(mapElements);
    }
}
