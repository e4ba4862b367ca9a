// Stand-in for AMap's AMapUtils: the great-circle distance in metres between two coordinates.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

import mapstandin.Viewport;

public final class AMapUtils {
    private AMapUtils() {
    }

    public static float calculateLineDistance(LatLng a, LatLng b) {
        return (float) Viewport.distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }
}
