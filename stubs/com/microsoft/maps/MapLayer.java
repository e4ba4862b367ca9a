// Stand-in for Microsoft Maps' MapLayer: base of the layers a MapView holds.
package com.microsoft.maps;

public abstract class MapLayer {
    private float zIndex;

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
