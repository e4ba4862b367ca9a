// Stand-in for Microsoft Maps' MapElement: base of icons, lines and polygons; keeps z-index and visibility.
package com.microsoft.maps;

public abstract class MapElement {
    private int zIndex;
    private boolean visible = true;

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
