// Stand-in for Microsoft Maps' Geopath: an ordered list of positions.
package com.microsoft.maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Geopath extends Geoshape implements Iterable<Geoposition> {
    private final List<Geoposition> positions;
    private final AltitudeReferenceSystem altitudeReferenceSystem;

    public Geopath(List<Geoposition> positions) {
        this(positions, AltitudeReferenceSystem.SURFACE);
    }

    public Geopath(List<Geoposition> positions, AltitudeReferenceSystem reference) {
        this.positions = new ArrayList<>(positions);
        this.altitudeReferenceSystem = reference;
    }

    public Geoposition get(int index) {
        return positions.get(index);
    }

    public int size() {
        return positions.size();
    }

    public AltitudeReferenceSystem getAltitudeReferenceSystem() {
        return altitudeReferenceSystem;
    }

    @Override
    public Iterator<Geoposition> iterator() {
        return positions.iterator();
    }
}
