// Stand-in for AMap's CameraUpdate: a target, zoom or bearing to apply to the stand-in map's camera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final Float bearing;

    CameraUpdate(LatLng target, float zoom) {
        this(target, zoom, null);
    }

    CameraUpdate(LatLng target, float zoom, Float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }
}
