// Stand-in for Microsoft Maps' MapPolygon: keeps its paths (outline, then holes) or its shapes, and its colours.
package com.microsoft.maps;

import java.util.ArrayList;
import java.util.List;

public class MapPolygon extends MapElement {
    private List<Geopath> paths = new ArrayList<>();
    private List<Geoshape> shapes = new ArrayList<>();
    private int fillColor;
    private int strokeColor;
    private int strokeWidth = 1;
    private boolean strokeDashed;

    public List<Geopath> getPaths() {
        return new ArrayList<>(paths);
    }

    public void setPaths(Iterable<? extends Geopath> paths) {
        this.paths = new ArrayList<>();
        for (Geopath p : paths) {
            this.paths.add(p);
        }
    }

    public List<Geoshape> getShapes() {
        return new ArrayList<>(shapes);
    }

    public void setShapes(Iterable<? extends Geoshape> shapes) {
        this.shapes = new ArrayList<>();
        for (Geoshape s : shapes) {
            this.shapes.add(s);
        }
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    public boolean isStrokeDashed() {
        return strokeDashed;
    }

    public void setStrokeDashed(boolean dashed) {
        this.strokeDashed = dashed;
    }
}
