// Stand-in for Microsoft Maps' MapLayers: the layers of a MapView.
package com.microsoft.maps;

import java.util.ArrayList;
import java.util.List;

public class MapLayers {
    private final List<MapLayer> layers = new ArrayList<>();

    public void add(MapLayer layer) {
        layers.add(layer);
    }

    public void remove(MapLayer layer) {
        layers.remove(layer);
    }

    public int size() {
        return layers.size();
    }

    public MapLayer get(int index) {
        return layers.get(index);
    }
}
