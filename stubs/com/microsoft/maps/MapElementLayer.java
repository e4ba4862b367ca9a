// Stand-in for Microsoft Maps' MapElementLayer: its elements and its element-tap listeners.
package com.microsoft.maps;

import java.util.ArrayList;
import java.util.List;

public class MapElementLayer extends MapLayer {
    private final MapElementCollection elements = new MapElementCollection();
    private final List<OnMapElementTappedListener> tappedListeners = new ArrayList<>();

    public MapElementCollection getElements() {
        return elements;
    }

    /**
     * Listeners are only stored here; Microsoft Maps itself calls them when an element of the
     * layer is tapped.
     */
    public void addOnMapElementTappedListener(OnMapElementTappedListener listener) {
        tappedListeners.add(listener);
    }

    public void removeOnMapElementTappedListener(OnMapElementTappedListener listener) {
        tappedListeners.remove(listener);
    }

    public List<OnMapElementTappedListener> getOnMapElementTappedListeners() {
        return new ArrayList<>(tappedListeners);
    }
}
