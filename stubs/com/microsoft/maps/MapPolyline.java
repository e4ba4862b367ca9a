// Stand-in for Microsoft Maps' MapPolyline: keeps its path and stroke.
package com.microsoft.maps;

public class MapPolyline extends MapElement {
    private Geopath path;
    private int strokeColor;
    private int strokeWidth = 1;
    private boolean strokeDashed;

    public Geopath getPath() {
        return path;
    }

    public void setPath(Geopath path) {
        this.path = path;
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
