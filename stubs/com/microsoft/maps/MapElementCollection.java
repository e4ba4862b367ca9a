// Stand-in for Microsoft Maps' MapElementCollection: the elements of one layer.
package com.microsoft.maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapElementCollection implements Iterable<MapElement> {
    private final List<MapElement> elements = new ArrayList<>();

    public void add(MapElement element) {
        elements.add(element);
    }

    public boolean remove(MapElement element) {
        return elements.remove(element);
    }

    public void clear() {
        elements.clear();
    }

    public int size() {
        return elements.size();
    }

    public MapElement get(int index) {
        return elements.get(index);
    }

    public boolean contains(MapElement element) {
        return elements.contains(element);
    }

    @Override
    public Iterator<MapElement> iterator() {
        return new ArrayList<>(elements).iterator();
    }
}
