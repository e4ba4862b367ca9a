// Stand-in for Microsoft Maps' MapCameraChangedEventArgs.
package com.microsoft.maps;

public class MapCameraChangedEventArgs {
    public final MapCamera camera;

    public MapCameraChangedEventArgs(MapCamera camera) {
        this.camera = camera;
    }
}
