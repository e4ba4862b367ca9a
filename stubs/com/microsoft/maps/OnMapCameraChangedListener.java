// Stand-in for Microsoft Maps' OnMapCameraChangedListener.
package com.microsoft.maps;

public interface OnMapCameraChangedListener {
    boolean onMapCameraChanged(MapCameraChangedEventArgs args);
}
